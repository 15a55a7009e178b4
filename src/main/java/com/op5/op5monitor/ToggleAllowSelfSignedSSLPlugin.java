/*
 * Cordova plugin that lets the web page pass a boolean to the host activity's
 * setIsSelfSignedSSLAllowed. initialize caches the activity, and execute hands the call to the UI
 * thread, reporting success through the callback.
 */
package com.op5.op5monitor;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ToggleAllowSelfSignedSSLPlugin extends CordovaPlugin {

    private MainActivity activity = null;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast assumes the hosting activity is MainActivity; execute's runnable reuses this
        // reference.
        this.activity = (MainActivity) cordova.getActivity();
    }

    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

	Log.e("toggleexec", "!!!!!!!!!!!!!!!!!!!!!!!!");
        if (action.equals("setIsSelfSignedSSLAllowed")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
			                  // Index 0 of args holds the flag; success is sent only after the
			                  // setter has run.
			                  activity.setIsSelfSignedSSLAllowed(args.getBoolean(0));
			                  callbackContext.success();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Returning true at once tells Cordova the action was recognised; the callback
            // completes later on the UI thread.
            return true;
        }

        return false;
    }
}
