/*
 * Bridges the JavaScript action "setDynamicOverflowItems" to MainActivity so the page can change
 * the overflow items. The activity reference captured in initialize is used later from a Runnable
 * posted to the UI thread, where the update runs before the callback reports success.
 */
package com.op5.op5monitor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class DynamicOverflowItemsPlugin extends CordovaPlugin {

	private MainActivity activity = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.activity = (MainActivity) cordova.getActivity();
	}

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		
		if(action.equals("setDynamicOverflowItems")) {
			// execute returns before this Runnable runs, so the JavaScript success callback fires
			// asynchronously.
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					activity.setDynamicOverflowItems(args);
                    callbackContext.success();
				}
			});
			
			result = true;
		}
		
		return result;
	}
}
