/*
 * Finishes the media scan started by FolderCreateTask. When the scan of the new folder reports
 * back, it deletes the MediaStore image row pointing at the folder's dummy.jpg, then executes the
 * creation callback on that callback's own handler with no arguments.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DummyFileCleaner implements MediaScannerConnection.OnScanCompletedListener {
    private final ContentResolver resolver;
    private final NativeFile folder;
    private final HandlerTask callback;
    final FolderCreateTask owner;


    DummyFileCleaner(FolderCreateTask owner, ContentResolver resolver, NativeFile folder, HandlerTask callback) {
        this.owner = owner;
        this.resolver = resolver;
        this.folder = folder;
        this.callback = callback;
    }


    @Override
    public void onScanCompleted(String path2, Uri uri) {
        // The row is matched on its DATA column, using the same value FolderCreateTask inserted.
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + " = ?", new String[] {folder.getAbsolutePath() + File.separator + "dummy.jpg"});
        callback.execute(callback.getHandler(), null);
    }
}
