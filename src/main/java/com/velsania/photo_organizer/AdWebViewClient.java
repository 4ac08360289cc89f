/*
 * WebViewClient for the ad WebViews. When a page finishes, it applies the frame size that matches
 * the location id saved in lastText and then clears lastText. When a load fails, it rebuilds the
 * title panel.
 */
package com.velsania.photo_organizer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.socdm.adgeneration.ADG;

final class AdWebViewClient extends WebViewClient {
    final BaseActivity activity;

    AdWebViewClient(BaseActivity main_activity) {
        activity = main_activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // lastText is null after the first finished page, or before any location task has run; the
        // resulting exception is caught and resizing is skipped.
        try {

            if (activity.lastText.equals("ADG_LOCATION_ID_SP")) activity.adView.setAdFrameSize(ADG.AdFrameSize.SP);
            if (activity.lastText.equals("ADG_LOCATION_ID_LARGE")) activity.adView.setAdFrameSize(ADG.AdFrameSize.LARGE);
            activity.lastText = null;
        } catch (Exception exception) {}
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.createTitlePanel();
    }
}
