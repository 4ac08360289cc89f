/*
 * Fills the first count row views in activity.adViews with match-app icons and captions, and
 * restyles each row for an app entry: the frame and image are shown, the secret stamp is hidden,
 * the count text is cleared, and the caption is centred vertically with 10 px left padding. If the
 * result is incomplete, it finishes the current AppCCloud instance and starts a new one,
 * registering the same views again.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.app_c.cloud.sdk.AppCCloud;
import net.app_c.cloud.sdk.AppCMatchApp;

class MatchAppViewsUpdater implements Runnable {
    final private int count;
    final private List matchApps;
    final BaseActivity activity;

    MatchAppViewsUpdater(BaseActivity main_activity, int current_count, List matchapps) {
        activity = main_activity;
        count = current_count;
        matchApps = matchapps;
    }

    @Override
    public void run() {
        // Having fewer apps than PhotoAlbumAdapter.sharedValue already forces a reset; for
        // example, count 2 with sharedValue 3 sets reset to true.
        boolean reset = count < PhotoAlbumAdapter.sharedValue ? true : false;
        for (int i = 0; i <= count - 1; i++) {
            // An exception stops only the current row, so later rows are still filled, and any
            // reset flag set earlier is kept.
            try {
                FrameLayout frame = (FrameLayout) ((ViewGroup) activity.adViews.get(i)).findViewById(R.id.album_list_adapter_frame);
                ImageView image = (ImageView) ((ViewGroup) activity.adViews.get(i)).findViewById(R.id.album_list_adapter_image);
                ImageView stamp = (ImageView) ((ViewGroup) activity.adViews.get(i)).findViewById(R.id.album_list_adapter_secret_stamp);
                // This local TextView shadows the count field inside the loop body; the loop bound
                // is evaluated outside the body, so it still reads the field.
                TextView count = (TextView) ((ViewGroup) activity.adViews.get(i)).findViewById(R.id.album_list_adapter_count);
                TextView text = (TextView) ((ViewGroup) activity.adViews.get(i)).findViewById(R.id.album_list_adapter_name);
                Bitmap icon = ((AppCMatchApp.MatchApp) matchApps.get(i)).getIcon();
                // A missing icon forces a reset, and so does a null or empty caption two steps
                // below.
                reset = reset || icon == null;
                image.setImageBitmap(icon);
                frame.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                stamp.setVisibility(View.INVISIBLE);
                count.setText(null);
                reset = reset || ((AppCMatchApp.MatchApp) matchApps.get(i)).getCaption() == null || ((AppCMatchApp.MatchApp) matchApps.get(i)).getCaption().length() == 0;
                text.setText(((AppCMatchApp.MatchApp) matchApps.get(i)).getCaption());
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setPadding(10, 0, 0, 0);
                // The cast requires the caption's parent to be a LinearLayout, otherwise this row
                // is skipped by the catch.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
                params.gravity = Gravity.CENTER_VERTICAL;
                text.setLayoutParams(params);
            } catch (Exception exception) {}
        }
        if (reset) {

            // finish and the restart are guarded separately, so a failing finish still lets a new
            // instance start below.
            try {
                activity.cloud.finish();
                activity.cloud = null;
            } catch (Exception exception) {}
            try {
                activity.cloud = new AppCCloud(activity).start();
                activity.cloud.Ad.setMatchAppViews(activity.adViews);
            } catch (Exception exception) {

            }
        }
    }
}
