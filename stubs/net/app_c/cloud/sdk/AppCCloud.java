/*
 * Stand-in for the appC cloud ad SDK, which cannot be had. It never delivers an ad: no match
 * apps are fetched and onMatchAppsCreateLayout is never called.
 */
package net.app_c.cloud.sdk;

import android.app.Activity;

/**
 * Session of the ad cloud for one activity.
 */
public class AppCCloud {

    public final AppCMatchApp Ad = new AppCMatchApp();

    public AppCCloud(Activity activity) {
    }

    /**
     * Connects to nothing.
     */
    public AppCCloud start() {
        return this;
    }

    public void finish() {
    }
}
