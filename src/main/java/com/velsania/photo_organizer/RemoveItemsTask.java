/*
 * Applies the outcome of a batch removal on the handler thread. It drops the listed paths from the
 * MediaInfo cached in the fragment arguments, closes the wait dialog, unlocks orientation, leaves
 * selection mode and rebuilds the media list at its saved scroll offset. If any items failed, it
 * then shows an alert with the failure count.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class RemoveItemsTask implements Runnable {
    final ListUpdateCallback callback;
    /**
     * Parameters from the callback: index 0 is the ArrayList of removed paths, index 1 the failure
     * count as an Integer, and index 2 the total used in the failure message.
     */
    private final Object[] array;

    RemoveItemsTask(final ListUpdateCallback callback, final Object[] array) {
        this.callback = callback;
        this.array = array;
    }
    
    @Override
    public void run() {
        final ArrayList<String> list = (ArrayList<String>)this.array[0];
        final MediaInfo mediaInfo = (MediaInfo)this.callback.owner.getArguments().getSerializable("MEDIA_INFO");
        // An empty list removes nothing, but the cached object is still written back and the UI is
        // still refreshed.
        for (int i = 0; i <= list.size() - 1; ++i) {
            mediaInfo.remove(list.get(i));
        }
        this.callback.owner.getArguments().putSerializable("MEDIA_INFO", mediaInfo);
        try {
            ((UtilityDialogFragment)this.callback.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        }
        catch (Exception ex2) {}
        // A NullPointerException or IllegalStateException, for example from a detached view,
        // silently skips the remaining refresh steps; the failure alert below is still attempted.
        try {
            this.callback.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
            this.callback.owner.getActivity().setRequestedOrientation(this.callback.owner.getArguments().getInt("DEFAULT_ORIENTATION"));
            this.callback.owner.setSelectionMode(false);
            final MediaListView scroller = (MediaListView)this.callback.owner.getView().findViewById(Ids.fragment_media_list_media_list_view);
            // Records the list's current scroll offset under LAST_MEDIALIST_SCROLL before the list
            // is rebuilt.
            this.callback.owner.getArguments().putInt("LAST_MEDIALIST_SCROLL", scroller.getScrollY());
            this.callback.owner.getArguments().remove("CURTRENT_POSITION");
            this.callback.owner.setupMediaList((ViewGroup)this.callback.owner.getView().findViewById(Ids.fragment_media_list_media_list_panel));
        }
        catch (NullPointerException ex3) {}
        catch (IllegalStateException ex4) {}
        // The cast unboxes the failure count. For example, 2 failures out of 5 shows the failure
        // text with num_of_items formatted from 2 and 5; zero failures shows no alert.
        if ((int)this.array[1] > 0) {
            final UtilityDialogFragment utilityDialogFragment = new UtilityDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putString("TITLE", this.callback.owner.getString(android.R.string.dialog_alert_title));
            bundle.putString("BUTTON_POSITIVE", this.callback.owner.getString(android.R.string.ok));
            bundle.putString("MESSAGE", this.callback.owner.getString(StringResources.message_common_operation_failed) + " : " + this.callback.owner.getString(StringResources.num_of_items, this.array[1], this.array[2]));
            utilityDialogFragment.setTargetFragment(this.callback.owner, 10);
            utilityDialogFragment.setArguments(bundle);
            try {
                // If the fragment manager refuses the transaction with an IllegalStateException,
                // for example after state was saved, the alert is dropped without error.
                utilityDialogFragment.show(this.callback.owner.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
            }
            catch (IllegalStateException ex) {}
        }
    }
}
