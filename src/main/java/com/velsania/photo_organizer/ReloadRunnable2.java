/*
 * Runs after a reload: closes the "WaitDialog", leaves selection mode and reloads the thumbnails
 * from the top.
 */
package com.velsania.photo_organizer;

import android.view.ViewGroup;

import com.velsania.resources.Ids;
import com.velsania.library.dialogs.UtilityDialogFragment;

class ReloadRunnable2 implements Runnable {

    final ReloadCallback owner;


    ReloadRunnable2(ReloadCallback owner) {

        this.owner = owner;
    }


    @Override
    public void run() {

        try {

            ((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        }
        catch (Exception e) {}

        try {

            owner.owner.setSelectionMode(false);

            // Scroll -1 and no saved column make the scroll-restore check in
            // ThumbnailUpdateRunnable fail, because it needs a positive scroll and a matching
            // column, so the list starts at the top. Any exception, such as a missing view, is
            // swallowed.
            owner.owner.getArguments().putInt("LAST_THUMBNAIL_SCROLL", -1);
            owner.owner.getArguments().remove("LAST_THUMBNAIL_COLUMN");
            owner.owner.getArguments().remove("CURTRENT_POSITION");

            owner.owner.loadThumbnails((ViewGroup)owner.owner.getView().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
        }
        catch (Exception e) {}
    }
}
