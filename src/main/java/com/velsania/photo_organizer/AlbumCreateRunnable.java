/*
 * Finishes an album creation on the Handler's thread. If the new folder exists, its path goes to
 * the list fragment as a dialog result; otherwise a failure toast is shown. In both cases the wait
 * dialog is then dismissed.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.StringResources;

class AlbumCreateRunnable implements Runnable {
    final AlbumOpenHandler handler;
    private final NativeFile file;
    private final UtilityDialogFragment progressFragment;

    AlbumCreateRunnable(final AlbumOpenHandler handler, final NativeFile file, final UtilityDialogFragment progressFragment) {
        this.handler = handler;
        this.file = file;
        this.progressFragment = progressFragment;
    }
    @Override
    public void run() {
        if(file.exists()){
            UtilityDialogFragment utilityDialog = new UtilityDialogFragment();
            // The progress dialog's own argument bundle gains a "path" entry and is attached to a
            // new dialog, which is handed to onDialogButton as button 0.
            Bundle arg = progressFragment.getArguments();
            arg.putString("path", file.getAbsolutePath());
            utilityDialog.setArguments(arg);
            handler.fragment.onDialogButton(utilityDialog, 0);
        }else{
            Toast.makeText(handler.fragment.getActivity(), handler.fragment.getString(StringResources.message_album_create_failed), Toast.LENGTH_LONG).show();
        }
        try{
            // If no fragment has the tag "WaitDialog", the lookup returns null and the resulting
            // exception is ignored.
            UtilityDialogFragment dialogFragment = (UtilityDialogFragment)handler.fragment.getFragmentManager().findFragmentByTag("WaitDialog");
            dialogFragment.dismiss();
        }catch(Exception ignored){
        }
    }
}
