/*
 * Builds the current text of a deletion progress dialog. It starts from the common wait message,
 * then adds succeeded and failed counts measured against the total item count, with strings read
 * through the deletion task's parent.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class ProgressMessageUpdater implements Runnable {
    final FileDeleteTask task;
    private final int mProcessed;
    private final ArrayList mItems;
    private final int mFailCount;
    private final UtilityDialogFragment mHolder;

    ProgressMessageUpdater(final FileDeleteTask task, final int mProcessed, final ArrayList mItems, final int mFailCount, final UtilityDialogFragment mHolder) {
        this.task = task;
        this.mProcessed = mProcessed;
        this.mItems = mItems;
        this.mFailCount = mFailCount;
        this.mHolder = mHolder;
    }
    
    @Override
    public void run() {
        String s = this.task.parent.getString(StringResources.message_common_wait);
        // A zero count leaves out its line. For example, 3 processed of 10 with no failures adds
        // only the succeeded line, with num_of_items formatted from 3 and 10.
        if (this.mProcessed != 0) {
            s = s + "\n(" + this.task.parent.getString(StringResources.succeeded) + " : " + this.task.parent.getString(StringResources.num_of_items, this.mProcessed, this.mItems.size()) + " )";
        }
        String s2 = s;
        if (this.mFailCount != 0) {
            s2 = s + "\n(" + this.task.parent.getString(StringResources.failed) + " : " + this.task.parent.getString(StringResources.num_of_items, this.mFailCount, this.mItems.size()) + " )";
        }
        // Any failure to cast or update the dialog, including a null dialog, is swallowed and
        // leaves the message unchanged.
        try {
            ((ProgressDialog) this.mHolder.getDialog()).setMessage(s2);
        }
        catch (Exception ex) {}
    }
}
