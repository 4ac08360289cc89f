/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad: the banner is an
 * empty frame whose two WebViews load nothing, and the listener is never called.
 */
package com.socdm.adgeneration;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.e;

/**
 * Banner ad view. Children 0 and 1 are the WebViews the app gives its own clients.
 */
public class ADG extends FrameLayout {

    public enum AdFrameSize {
        SP,
        LARGE
    }

    private String locationId;

    public ADG(Context context) {
        super(context);
        addView(new WebView(context));
        addView(new WebView(context));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * No ad is ever shown, so the frame keeps its empty size.
     */
    public void setAdFrameSize(AdFrameSize adFrameSize) {
    }

    /**
     * The listener is never called: no ad is loaded and no load fails.
     */
    public void setAdListener(e listener) {
    }

    /**
     * Requests nothing.
     */
    public void start() {
    }
}
