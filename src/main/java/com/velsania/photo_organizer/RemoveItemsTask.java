package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

/**
 * Drops deleted paths from MEDIA_INFO, refreshes the list and reports failures.
 */
class RemoveItemsTask implements Runnable {
    final ListUpdateCallback callback;
    private final Object[] array;

    RemoveItemsTask(final ListUpdateCallback callback, final Object[] array) {
        this.callback = callback;
        this.array = array;
    }
    
    @Override
    public void run() {
        // array[0] holds the removed paths; array[1] and array[2] the fail count and total shown
        // in the message.
        final ArrayList<String> list = (ArrayList<String>)this.array[0];
        final MediaInfo mediaInfo = (MediaInfo)this.callback.owner.j().getSerializable("MEDIA_INFO");
        for (int i = 0; i <= list.size() - 1; ++i) {
            mediaInfo.remove(list.get(i));
        }
        // Stored again so the saved state keeps the trimmed list.
        this.callback.owner.j().putSerializable("MEDIA_INFO", mediaInfo);
        try {
            ((UtilityDialogFragment)this.callback.owner.n().a("WaitDialog")).a();
        }
        catch (Exception ex2) {}
        try {
            this.callback.owner.j().putBoolean("ORIENTATION_LOCKED", false);
            this.callback.owner.l().setRequestedOrientation(this.callback.owner.j().getInt("DEFAULT_ORIENTATION"));
            this.callback.owner.setSelectionMode(false);
            final MediaListView scroller = (MediaListView)this.callback.owner.s().findViewById(Ids.fragment_media_list_media_list_view);
            this.callback.owner.j().putInt("LAST_MEDIALIST_SCROLL", scroller.getScrollY());
            this.callback.owner.j().remove("CURTRENT_POSITION");
            this.callback.owner.setupMediaList((ViewGroup)this.callback.owner.s().findViewById(Ids.fragment_media_list_media_list_panel));
        }
        catch (NullPointerException ex3) {}
        catch (IllegalStateException ex4) {}
        // A fail count of 0 shows no dialog.
        if ((int)this.array[1] > 0) {
            final UtilityDialogFragment utilityDialogFragment = new UtilityDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("TITLE", this.callback.owner.a(android.R.string.dialog_alert_title));
            bundle.putString("BUTTON_POSITIVE", this.callback.owner.a(android.R.string.ok));
            bundle.putString("MESSAGE", this.callback.owner.a(StringResources.message_common_operation_failed) + " : " + this.callback.owner.a(StringResources.num_of_items, this.array[1], this.array[2]));
            // The request code 10 lets the owner tell this dialog's result apart.
            utilityDialogFragment.a(this.callback.owner, 10);
            utilityDialogFragment.g(bundle);
            try {
                // Showing after the state is saved throws IllegalStateException; the message is
                // then dropped.
                utilityDialogFragment.a(this.callback.owner.l().f(), "FailureMessageDialog");
            }
            catch (IllegalStateException ex) {}
        }
    }
}
