package com.velsania.photo_organizer;

import android.view.ViewGroup;

import com.velsania.R.Ids;
import com.velsania.library.dialogs.UtilityDialogFragment;

class ReloadRunnable2 implements Runnable {

    final ReloadCallback owner;


    ReloadRunnable2(ReloadCallback owner) {

        this.owner = owner;
    }


    /**
     * Dismisses the wait dialog, then reloads from the top. A scroll of -1 fails the "> 0" check
     * in ThumbnailUpdateRunnable, so no position is restored.
     */
    @Override
    public void run() {

        try {

            ((UtilityDialogFragment)owner.owner.n().a("WaitDialog")).a();
        }
        catch (Exception e) {}

        try {

            owner.owner.setSelectionMode(false);

            owner.owner.j().putInt("LAST_THUMBNAIL_SCROLL", -1);
            owner.owner.j().remove("LAST_THUMBNAIL_COLUMN");
            owner.owner.j().remove("CURTRENT_POSITION");

            owner.owner.loadThumbnails((ViewGroup)owner.owner.s().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
        }
        catch (Exception e) {}
    }
}
