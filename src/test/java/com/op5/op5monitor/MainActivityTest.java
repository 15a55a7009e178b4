/*
 * Robolectric tests that start MainActivity, play through a page load to obtain the bridge secret,
 * and then call each plugin by service and action with JSON arguments. They check the native state
 * the calls leave and the javascript: URLs sent back to the page. startApp runs before every test,
 * and exec idles the main looper so that work a plugin posts to the UI thread is done before the
 * assertions. Certificate handling is tested by calling the client's onReceivedSslError directly
 * with a handler that records whether it proceeded or cancelled.
 */
package com.op5.op5monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts MainActivity and reaches each plugin as cordova.js does: through the web view's
 * _cordovaNative bridge, which hands each call to Cordova's PluginManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page the activity must load first; it is also the URL reported in the certificate errors
     * below.
     */
    private static final String LAUNCH_URL = "https://localhost/index.html";

    private MainActivity activity;
    private WebView webView;
    private MyWebViewClient client;
    private ExposedJsApi bridge;
    private int bridgeSecret;
    /**
     * Increases with every exec so that each call gets its own callback id, for example
     * "DynamicMenuItems3".
     */
    private int callbackId = 0;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web view is the first child of the container frame, where createViews added it.
        webView = (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // The cast proves onCreate replaced Cordova's client with MyWebViewClient.
        client = (MyWebViewClient) shadowOf(webView).getWebViewClient();

        // What the page's load does: it starts, cordova.js opens the bridge, it finishes
        // (which also stops Cordova's load timeout).
        client.onPageStarted(webView, LAUNCH_URL, null);
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "https://localhost/", "", "gap_init:3", prompt);
        // The prompt's string result is the secret that every later bridge.exec call must present.
        bridgeSecret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        client.onPageFinished(webView, LAUNCH_URL);
    }

    /** Returns Cordova's answer to the page, encoded as the bridge sends it. */
    private String exec(String service, String action, String args) throws Exception {
        // The callback id joins the service name and the counter.
        String answer = bridge.exec(bridgeSecret, service, action, service + (callbackId++), args);
        // Runs what the plugin posted to the main thread, so UI changes are visible to the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        // A null answer becomes "" so that contains checks in the tests never throw.
        return answer == null ? "" : answer;
    }

    @Test
    public void startShowsWebViewInDrawerLayoutAndAsksForLaunchPage() {
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.navigation_drawer) instanceof ListView);
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void titleIsSetFromPage() throws Exception {
        // Each call replaces the title, so the second assertion proves the later value wins.
        exec("PluginActionBarTitle", "setPluginActionBarTitle", "[\"Hosts\"]");
        assertEquals("Hosts", activity.getSupportActionBar().getTitle());
        exec("PluginActionBarTitle", "setPluginActionBarTitle", "[\"Services\"]");
        assertEquals("Services", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void actionBarIsHiddenAndShown() throws Exception {
        exec("ToggleApplicationBar", "toggleApplicationBar", "[false]");
        assertFalse(activity.getSupportActionBar().isShowing());
        exec("ToggleApplicationBar", "toggleApplicationBar", "[true]");
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void drawerListsItemsAndTellsPageWhichWasTapped() throws Exception {
        exec("DynamicMenuItems", "setDynamicMenuItems", "[\"Hosts\", \"Services\", \"Groups\"]");
        // The second array replaces the first, so the count is 2, not 5.
        exec("DynamicMenuItems", "setDynamicMenuItems", "[\"Alerts\", \"Hosts\"]");
        ListView list = activity.findViewById(R.id.navigation_drawer);
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Hosts", row.getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(list, false);
        // Position 1 is "Hosts", whose number is its index in the second array.
        list.performItemClick(row, 1, 1);
        // Advancing the clock lets the drawer's timed close steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // Robolectric draws no frames: move the closing drawer by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:dynamicMenuItemClicked(1)", shadowOf(webView).getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(list));
    }

    @Test
    public void overflowMenuListsItemsAndTellsPageWhichWasChosen() throws Exception {
        exec("DynamicOverflowItemsPlugin", "setDynamicOverflowItems", "[\"Old\"]");
        // Replaces the "Old" entry, so the menu ends with 2 items.
        exec("DynamicOverflowItemsPlugin", "setDynamicOverflowItems", "[\"Refresh\", \"Log out\"]");
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals(2, menu.size());
        // Ids are indexes, so id 1 is the second name sent.
        assertEquals("Log out", menu.findItem(1).getTitle().toString());

        // Selecting id 1 goes through onOptionsItemSelected, which reports the id to the page.
        menu.performIdentifierAction(1, 0);
        assertEquals("javascript:dynamicOverflowItemClicked(1)", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void certificateErrorIsAllowedOnlyWhenPageSaysSo() throws Exception {
        // The flag starts false, so the error is cancelled and the page is told.
        assertEquals("cancel", sslError());
        assertEquals("javascript:selfSignedSSLNotAllowed()", shadowOf(webView).getLastLoadedUrl());

        exec("ToggleAllowSelfSignedSSLPlugin", "setIsSelfSignedSSLAllowed", "[true]");
        // Loading the launch page again resets the last URL, so the assertion after the next error
        // shows that an allowed error sends nothing to the page.
        webView.loadUrl(LAUNCH_URL);
        assertEquals("proceed", sslError());
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
        SslError wrongHost = new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, LAUNCH_URL);
        wrongHost.addError(SslError.SSL_IDMISMATCH);
        // Even while allowed, an error that includes a host mismatch is cancelled.
        assertEquals("cancel", sslError(wrongHost));

        exec("ToggleAllowSelfSignedSSLPlugin", "setIsSelfSignedSSLAllowed", "[false]");
        assertEquals("cancel", sslError());
    }

    /** Reports a self-signed certificate's error to the web view's client; returns what the client did. */
    private String sslError() {
        return sslError(new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, LAUNCH_URL));
    }

    /** Reports the given certificate error to the web view's client; returns what the client did. */
    private String sslError(SslError error) {
        // An array lets the anonymous handler write the result; "none" remains if the client
        // neither proceeds nor cancels.
        final String[] answer = {"none"};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        client.onReceivedSslError(webView, handler, error);
        return answer[0];
    }

    @Test
    public void unknownActionIsRefusedByEveryPlugin() throws Exception {
        String[] services = {"PluginActionBarTitle", "ToggleApplicationBar", "DynamicMenuItems",
                "DynamicOverflowItemsPlugin", "ToggleAllowSelfSignedSSLPlugin"};
        for (String service : services) {
            // The service name is the failure message, so a failing plugin is named.
            assertTrue(service, exec(service, "unknown", "[true]").contains("Invalid action"));
        }
    }

    @Test
    public void missingArgumentIsAJsonErrorOrLeavesScreenAsItWas() throws Exception {
        // An empty array gives a JSON error, and the bar stays shown.
        assertTrue(exec("ToggleApplicationBar", "toggleApplicationBar", "[]").contains("JSON error"));
        assertTrue(activity.getSupportActionBar().isShowing());

        exec("PluginActionBarTitle", "setPluginActionBarTitle", "[\"Hosts\"]");
        exec("PluginActionBarTitle", "setPluginActionBarTitle", "[]");
        // setActionBarTitle catches the JSON error itself, so the earlier title stays.
        assertEquals("Hosts", activity.getSupportActionBar().getTitle());

        exec("ToggleAllowSelfSignedSSLPlugin", "setIsSelfSignedSSLAllowed", "[true]");
        exec("ToggleAllowSelfSignedSSLPlugin", "setIsSelfSignedSSLAllowed", "[]");
        // A call with no argument does not reset the allowance set just before.
        assertEquals("proceed", sslError());
    }
}
