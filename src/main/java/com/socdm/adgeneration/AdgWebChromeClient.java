/*
 * Chrome client for ad WebViews that sends page console output to the ADG log tag and serves
 * pop-up window requests. For each request it creates a fresh WebView wired to the client the
 * subclass supplies.
 */
package com.socdm.adgeneration;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract class AdgWebChromeClient extends WebChromeClient {

    @SuppressLint("NewApi")
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so only this ADG log line records it.
        Log.d("ADG", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // consume
        return true;
    }

    /**
     * Subclasses supply the client that each pop-up WebView created in onCreateWindow will use.
     */
    abstract public WebViewClient getWebViewClient();

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(getWebViewClient());
        // The transport in resultMsg.obj hands newWebView back to the page that asked for a
        // window, and sendToTarget delivers it.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        boolean isSuper = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        // From API 19 the result is always true, meaning a window was created; below that, super's
        // result is returned.
        return Build.VERSION.SDK_INT >= 19 ? true : isSuper;
    }
}
