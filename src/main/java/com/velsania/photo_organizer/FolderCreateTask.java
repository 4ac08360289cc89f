/*
 * Creates an album folder, makes it known to the media store, then executes the callback. On
 * success it inserts a MediaStore image row whose DATA points at dummy.jpg inside the folder and
 * scans the folder. DummyFileCleaner then removes that row and runs the callback. When mkdirs
 * returns false, which also happens for a folder that already exists, the callback runs at once
 * instead.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class FolderCreateTask implements Runnable {
    private final NativeFile folder;
    private final HandlerTask callback;
    final AlbumListFragment owner;


    FolderCreateTask(AlbumListFragment owner, NativeFile folder, HandlerTask callback) {
        this.owner = owner;
        this.folder = folder;
        this.callback = callback;
    }


    @Override
    public void run() {
        if (folder.mkdirs() == true) {
            ContentResolver resolver;

            resolver = owner.getActivity().getContentResolver();

            final ContentValues values;

            values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, folder.getAbsolutePath() + File.separator + "dummy.jpg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            //メディア・データベースとして登録
            MediaScannerConnection.scanFile(owner.getActivity().getApplicationContext(), new String[] {folder.getAbsolutePath()}, new String[] {"*/*"}, new DummyFileCleaner(this, resolver, folder, callback));
        } else {
            callback.execute(callback.getHandler(), null);
        }
    }
}
