/*
 * Rewrites the progress dialog text during a transfer. FileTransferTask posts one after each
 * verified move in its visible group, with the counts fixed at posting time.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class MoveProgressSuccessUpdate implements Runnable {
    final FileTransferTask task;
    private final int successCount;
    private final ArrayList files;
    private final int failureCount;
    private final UtilityDialogFragment progressFragment;

    MoveProgressSuccessUpdate(final FileTransferTask task, final int successCount, final ArrayList files, final int failureCount, final UtilityDialogFragment progressFragment) {
        this.task = task;
        this.successCount = successCount;
        this.files = files;
        this.failureCount = failureCount;
        this.progressFragment = progressFragment;
    }
    @Override
    public void run() {
        String msg = task.fragment.getString(StringResources.message_common_wait);
        // Counts of zero add no line. With 2 succeeded and 0 failed out of 2 files, only the
        // "succeeded" line is added, formatted with 2 and 2.
        if(successCount != 0){
            msg = msg + "\n(" + task.fragment.getString(StringResources.succeeded) + " : " + task.fragment.getString(StringResources.num_of_items, successCount, files.size()) + " )";
        }
        if(failureCount != 0){
            msg = msg + "\n(" + task.fragment.getString(StringResources.failed) + " : " + task.fragment.getString(StringResources.num_of_items, failureCount, files.size()) + " )";
        }
        // Setting the message is skipped silently if getDialog returns null or a dialog of another
        // type.
        try{
            ((ProgressDialog)progressFragment.getDialog()).setMessage(msg);
        }catch(Exception ignored){
        }
    }
}
