/*
 * Runnable that registers the activity's adViews list with the cloud SDK's Ad object again; any
 * failure, such as a null cloud, is ignored.
 */
package com.velsania.photo_organizer;

class MatchAppViewsRefresher implements Runnable {
    final BaseActivity activity;

    MatchAppViewsRefresher(BaseActivity main_activity) {
        activity = main_activity;
    }

    @Override
    public void run() {
        try {
            activity.cloud.Ad.setMatchAppViews(activity.adViews);
        } catch (Exception exception) {

        }
    }
}
