package com.op5.op5monitor;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MyWebViewClient extends SystemWebViewClient {
	
	public Boolean isSelfSignedSSLAllowed = false;

	public MyWebViewClient(SystemWebViewEngine parentEngine) {
		super(parentEngine);
	}

    @Override
    /**
     *  When selfSignedSSLAllowed == true - allow all ssl cert
     *  When selfSignedSSLAllowed == false - notify the page and fall back to the default handling
     * */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if(isSelfSignedSSLAllowed) {
			Log.e("allow selfSignedSSLAllowed: ", "allow");
			handler.proceed();
			return;
		} else {
			Log.e("don't allow selfSignedSSLAllowed: ", error.toString());
			MainActivity.sendJavascriptCommand(this);
			super.onReceivedSslError(view, handler, error);
		}
    }
}
