/*
 * Cordova plugin that forwards a boolean from the web page to MainActivity's toggleApplicationBar
 * on the UI thread, then signals success.
 */
package com.op5.op5monitor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ToggleApplicationBar extends CordovaPlugin {

    private MainActivity activity = null;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.activity = (MainActivity) cordova.getActivity();
    }

    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        // This is read before the action check, so any call without a boolean at index 0 throws
        // JSONException.
        final boolean shouldBeOpen = args.getBoolean(0);

        if (action.equals("toggleApplicationBar")) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    activity.toggleApplicationBar(shouldBeOpen);
                    callbackContext.success();
                }
            });
            result = true;
        }

        // The result stays false for any other action name, so Cordova reports it as unrecognised.
        return result;
    }
}
