/*
 * Stand-in for the appC cloud ad SDK, which cannot be had. It never delivers an ad: the views
 * handed over stay as they are and no MatchApp is ever made.
 */
package net.app_c.cloud.sdk;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Match-app ads shown in views the app hands over.
 */
public class AppCMatchApp {

    public interface OnAppCMatchAppsListener {
        void onMatchAppsCreateLayout(List matchApps);
    }

    public interface MatchApp {
        Bitmap getIcon();

        String getCaption();
    }

    AppCMatchApp() {
    }

    /**
     * Fills nothing.
     */
    public void setMatchAppViews(List views) {
    }
}
