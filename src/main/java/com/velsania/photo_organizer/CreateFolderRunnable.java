/*
 * Creates an album folder and registers it with the media store before reporting back. After
 * mkdirs succeeds it inserts a placeholder image row for dummy.jpg inside the folder and scans the
 * folder. MediaScanListener deletes that row when the scan completes, and only then calls the
 * callback. The callback receives a single null whether or not creation worked, so callers must
 * check the folder themselves.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Create folder runnable class
 */
class CreateFolderRunnable implements Runnable {
    /**
     * Parent {@link MediaViewerFragment} instance
     */
    final MediaViewerFragment fragment;
    /**
     * {@link NativeFile} instance
     */
    private final NativeFile folder;
    /**
     * Callback method
     */
    private final HandlerTask callback;

    /**
     * Constructor
     *
     * @param fragment {@link MediaViewerFragment} instance
     * @param folder   {@link NativeFile} instance
     * @param callback Callback method
     */
    CreateFolderRunnable(MediaViewerFragment fragment, NativeFile folder, HandlerTask callback) {
        this.fragment = fragment;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void run() {
        // mkdirs returns false when the folder already exists, so an existing folder skips the
        // media store step and goes straight to the callback.
        if (folder.mkdirs()) {
            final ContentResolver resolver = fragment.getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(
                    MediaStore.Files.FileColumns.DATA,
                    folder.getAbsolutePath() + File.separator + "dummy.jpg");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            MediaScannerConnection.scanFile(
                    fragment.getActivity().getApplicationContext(), new String[]{folder.getAbsolutePath()},
                    new String[]{"*/*"},
                    new MediaScanListener(this, resolver, folder, callback));
        } else {
            callback.execute(callback.getHandler(), (Object) null);
        }
    }
}
