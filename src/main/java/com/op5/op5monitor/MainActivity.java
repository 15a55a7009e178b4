/*
 * Hosts a Cordova web view inside a drawer layout and lets the page's script drive the native
 * chrome: the title, the action bar's visibility, the drawer entries and the overflow menu
 * entries, each set from a JSON array. Taps on drawer or overflow entries go back to the page as
 * javascript: URLs that carry the entry's index. onCreate must finish before the other methods
 * run, because it installs the web view client and sets the static activity reference they rely
 * on.
 */
package com.op5.op5monitor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends CordovaActivity {

    /**
     * Set in onCreate to the latest instance; the static sendJavascriptCommand reaches the web
     * view only through it.
     */
    private static MainActivity activity = null;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private MyWebViewClient webViewClient;
    /**
     * Starts empty, so the overflow menu has no entries from the page until
     * setDynamicOverflowItems runs.
     */
    private List<String> overflowItems = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Comes before the client swap below, which needs appView and its engine to be in place.
        loadUrl(launchUrl);

        // CordovaActivity's init gives the web view Cordova's own client: replace it
        webViewClient = new MyWebViewClient((SystemWebViewEngine) appView.getEngine());
        ((WebView) appView.getView()).setWebViewClient(webViewClient);
    }

    /**
     * Puts the web view into the layout's container frame and wires drawer taps to the page.
     */
    @Override
    protected void createViews() {
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.navigation_drawer);
        ((FrameLayout) findViewById(R.id.container)).addView(appView.getView());

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                JsMenuItem item = (JsMenuItem) parent.getItemAtPosition(position);
                // The number is the entry's index in the array the page last sent, so tapping the
                // second entry loads dynamicMenuItemClicked(1).
                appView.loadUrl("javascript:dynamicMenuItemClicked(" + item.getNr() + ")");
            }
        });
    }

    /**
     * An empty array makes getString(0) throw JSONException, which is caught here, so the previous
     * title stays.
     */
    public void setActionBarTitle(JSONArray args) {
        try {
            getSupportActionBar().setTitle(args.getString(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void toggleApplicationBar(boolean shouldBeOpen) {
        if (shouldBeOpen) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Each call builds a fresh adapter, so entries replace the old ones rather than adding to
     * them; an exception before setAdapter leaves the old list showing.
     */
    public void setDynamicMenuItems(JSONArray args) {
        try {
            List<Item> items = new ArrayList<Item>();
            for (int i = 0; i < args.length(); i++) {
                items.add(new JsMenuItem(args.getString(i), i));
            }
            drawerList.setAdapter(new CustomAdapter(this, items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is fully built before it is assigned, so a failing element leaves the previous
     * entries in place; invalidateOptionsMenu makes the system rebuild the menu through
     * onCreateOptionsMenu.
     */
    public void setDynamicOverflowItems(JSONArray args) {
        try {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < args.length(); i++) {
                names.add(args.getString(i));
            }
            overflowItems = names;
            invalidateOptionsMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < overflowItems.size(); i++) {
            // Both the id and the order are the index, and onOptionsItemSelected sends the id
            // back, so "Log out" at index 1 yields dynamicOverflowItemClicked(1).
            menu.add(Menu.NONE, i, i, overflowItems.get(i));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        appView.loadUrl("javascript:dynamicOverflowItemClicked(" + item.getItemId() + ")");
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tests show the client then proceeds past an untrusted certificate but still cancels a
     * host mismatch.
     */
    public void setIsSelfSignedSSLAllowed(boolean isSelfSignedSSLAllowed) {
        webViewClient.isSelfSignedSSLAllowed = isSelfSignedSSLAllowed;
    }

    /**
     * Reaches the page through the static activity reference rather than the client argument.
     */
    public static void sendJavascriptCommand(MyWebViewClient client) {
        activity.appView.loadUrl("javascript:selfSignedSSLNotAllowed()");
    }
}
