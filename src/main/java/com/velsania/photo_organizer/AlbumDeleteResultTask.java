package com.velsania.photo_organizer;

import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.StringResources;

/**
 * Checks whether creation worked by testing that the folder exists. On success it reports the
 * path, clears the exclusion, and drops the cached ALBUM_INFO so showAlbumList() rebuilds the list.
 */
class AlbumDeleteResultTask implements Runnable {
    private final NativeFile albumFile;
    final AlbumDeleteCallback owner;


    AlbumDeleteResultTask(AlbumDeleteCallback owner, NativeFile albumFile) {
        this.owner = owner;
        this.albumFile = albumFile;
    }


    @Override
    public void run() {
        if (albumFile.exists() == true) {
            Toast.makeText(owner.owner.getActivity(), owner.owner.getString(StringResources.message_album_cleated, albumFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
            try {
                PhotoLibraryStore.removeExcludeDirectory(owner.owner.getActivity(), albumFile.getAbsolutePath());
            } catch (Exception e) {

            }
            owner.owner.getArguments().remove("ALBUM_INFO");
            owner.owner.showAlbumList();
        } else {
            Toast.makeText(owner.owner.getActivity(), owner.owner.getString(StringResources.message_album_create_failed), Toast.LENGTH_LONG).show();
        }
        // The wait dialog may already be gone, so failing to close it is ignored.
        try {
            ((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        } catch (Exception e) {

        }
    }
}
