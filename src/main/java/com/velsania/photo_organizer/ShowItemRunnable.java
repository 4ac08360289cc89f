/*
 * Sorts the MediaInfo kept under "MEDIA_INFO" in the fragment's arguments using the value at index
 * in the dialog's "list" int array, then runs the callback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.tasks.HandlerTask;

class ShowItemRunnable implements Runnable {

    final PhotoListFragment owner;

    private final UtilityDialogFragment dialog;

    private final int index;

    private final HandlerTask callback;


    ShowItemRunnable(PhotoListFragment owner, UtilityDialogFragment dialog, int index, HandlerTask callback) {

        this.owner = owner;
        this.dialog = dialog;
        this.index = index;
        this.callback = callback;
    }


    @Override
    public void run() {

        // A failed sort, such as a missing key or an index out of range, is swallowed; the
        // callback below still runs.
        try {

            ((MediaInfo)owner.getArguments().getSerializable("MEDIA_INFO")).sort(owner.getActivity(), dialog.getArguments().getIntArray("list")[index]);
        }
        catch (Exception e) {}

        // execute runs on this runnable's own thread with a null varargs array. Callbacks such as
        // ReloadCallback then post their follow-up to their handler.
        callback.execute(callback.getHandler(), null);
    }
}
