/*
 * Runs on the posted handler after folder creation, then either passes the new folder on to the
 * album choice flow or shows a failure toast. On success it writes the folder as "path" and the
 * file being moved as "filePath" into the choice dialog's own argument Bundle. It then wraps that
 * Bundle in a fresh UtilityDialogFragment and hands it to onDialogButton with button 0.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.StringResources;

/**
 * Create album runnable class
 */
class CreateAlbumRunnable implements Runnable {
    /**
     * Parent {@link CreateAlbumHandler} instance
     */
    final CreateAlbumHandler handler;
    /**
     * Album folder
     */
    private final NativeFile folder;
    /**
     * Album choice dialog Fragment instance
     */
    private final UtilityDialogFragment dialog;

    /**
     * Constructor
     *
     * @param handler Parent {@link CreateAlbumHandler} instance
     * @param folder  Folder metadata
     * @param dialog  {@link UtilityDialogFragment} instance
     */
    CreateAlbumRunnable(CreateAlbumHandler handler, NativeFile folder, UtilityDialogFragment dialog) {
        this.handler = handler;
        this.folder = folder;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // CreateAlbumHandler ignores its results, so success is judged only by the folder now
        // being on disk.
        if (folder.exists()) {
            UtilityDialogFragment f = new UtilityDialogFragment();
            // This is the same Bundle the original dialog holds, so the keys put below also change
            // that dialog's arguments.
            Bundle b = dialog.getArguments();
            b.putString("path", folder.getAbsolutePath());
            // An open preview dialog supplies the file; otherwise it is the pager's current item,
            // position 0 when none is stored.
            if(handler.fragment.getFragmentManager().findFragmentByTag(
                    "TrimmedBitmapPreviewDialog") != null) {
                b.putString("filePath", ((UtilityDialogFragment) handler.fragment.getFragmentManager().findFragmentByTag(
                        "TrimmedBitmapPreviewDialog")).getArguments().getString("path"));
            } else {
                b.putString("filePath",
                        ((MediaInfo) handler.fragment.getArguments().getSerializable("MEDIA_INFO")).
                                getPath(handler.fragment.getArguments().getInt("CURTRENT_POSITION", 0)));
            }
            f.setArguments(b);
            handler.fragment.onDialogButton(f, 0);
        } else {
            Toast.makeText(
                    handler.fragment.getActivity(), handler.fragment.getString(StringResources.message_album_create_failed),
                    Toast.LENGTH_LONG).show();
        }

        // Runs in both branches; when no wait dialog is found, the null dismiss throws and is
        // ignored.
        try{
            ((UtilityDialogFragment) handler.fragment.getFragmentManager()
                    .findFragmentByTag("WaitDialog")).dismiss();
        } catch(Exception ignore){
            //Ignore if exception occurred
        }
    }
}
