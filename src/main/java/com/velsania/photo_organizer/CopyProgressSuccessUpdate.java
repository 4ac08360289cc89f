/*
 * Rewrites the progress dialog text during a transfer. FileTransferTask posts one after each
 * verified move in its hidden-from-media group, with the counts fixed at posting time.
 */
package com.velsania.photo_organizer;

import android.app.ProgressDialog;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class CopyProgressSuccessUpdate implements Runnable {
    final FileTransferTask task;
    private final int successCount;
    private final ArrayList files;
    private final int failureCount;
    private final UtilityDialogFragment progressFragment;

    CopyProgressSuccessUpdate(final FileTransferTask task, final int successCount, final ArrayList files, final int failureCount, final UtilityDialogFragment progressFragment) {
        this.task = task;
        this.successCount = successCount;
        this.files = files;
        this.failureCount = failureCount;
        this.progressFragment = progressFragment;
    }
    @Override
    public void run() {
        String msg = task.fragment.getString(StringResources.message_common_wait);
        // Only nonzero counts get a line. With 3 succeeded and 0 failed out of 5 files, the text
        // is the wait message plus one "succeeded" line built from 3 and 5.
        if(successCount != 0){
            msg = msg + "\n(" + task.fragment.getString(StringResources.succeeded) + " : " + task.fragment.getString(StringResources.num_of_items, successCount, files.size()) + " )";
        }
        if(failureCount != 0){
            msg = msg + "\n(" + task.fragment.getString(StringResources.failed) + " : " + task.fragment.getString(StringResources.num_of_items, failureCount, files.size()) + " )";
        }
        // Setting the message is skipped silently if the dialog is null or not a ProgressDialog.
        try{
            ((ProgressDialog)progressFragment.getDialog()).setMessage(msg);
        }catch(Exception ignored){
        }
    }
}
