/*
 * Finishes an operation on the handler thread. It dismisses the wait dialog, leaves selection
 * mode, stores -1 as the last scroll offset, clears the current position and rebuilds the media
 * list. Each of the two blocks swallows every exception, so a missing dialog does not stop the
 * rebuild.
 */
package com.velsania.photo_organizer;

import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

class ScrollResetTask implements Runnable {
    final ResultCallback callback;

    ScrollResetTask(final ResultCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        try {
            ((UtilityDialogFragment)this.callback.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        }
        catch (Exception ex) {}
        try {
            this.callback.owner.setSelectionMode(false);
            this.callback.owner.getArguments().putInt("LAST_MEDIALIST_SCROLL", -1);
            this.callback.owner.getArguments().remove("CURTRENT_POSITION");
            this.callback.owner.setupMediaList((ViewGroup)this.callback.owner.getView().findViewById(Ids.fragment_media_list_media_list_panel));
        }
        catch (Exception ex2) {}
    }
}
