package com.op5.op5monitor;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * WebView client that decides how page loads react to certificate errors. A certificate whose only
 * problem is an untrusted issuer is accepted when isSelfSignedSSLAllowed is true; every other
 * error is logged, reported through MainActivity and passed to Cordova's default handling.
 */
public class MyWebViewClient extends SystemWebViewClient {
	
	/**
	 * False by default, so every certificate error takes the fallback branch until this is set.
	 */
	public Boolean isSelfSignedSSLAllowed = false;

	public MyWebViewClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
	}

    @Override
    /**
     *  When selfSignedSSLAllowed == true - allow a cert whose only error is an untrusted (self-signed) issuer
     *  Otherwise - notify the page and fall back to the default handling
     * */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// Example: a self-signed certificate that is within its dates and matches the host has
		// SSL_UNTRUSTED as its primary and only error, so it proceeds; if it is also expired,
		// hasError(SSL_EXPIRED) sends it to the else branch.
		if(isSelfSignedSSLAllowed && error.getPrimaryError() == SslError.SSL_UNTRUSTED && !error.hasError(SslError.SSL_NOTYETVALID)
				&& !error.hasError(SslError.SSL_EXPIRED) && !error.hasError(SslError.SSL_IDMISMATCH)) {
			Log.e("allow selfSignedSSLAllowed: ", "allow");
			handler.proceed();
			return;
		} else {
			Log.e("don't allow selfSignedSSLAllowed: ", error.toString());
			// Runs before the superclass call, so MainActivity is notified first.
			MainActivity.sendJavascriptCommand(this);
			super.onReceivedSslError(view, handler, error);
		}
    }
}
