/*
 * Deletes one file and reports through a HandlerTask callback, as (true, path) on success or
 * (false) on failure, the shape DeleteRunnable reads.
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * File delete task class
 */
@SuppressWarnings("SpellCheckingInspection")
class DeleteFileRunnable implements Runnable {
    /**
     * Parent {@link MediaViewerFragment} instance
     */
    final MediaViewerFragment fragment;
    /**
     * Target File instance
     */
    private final File file;
    /**
     * Callback method
     */
    private final HandlerTask callback;

    /**
     * Constructor
     *
     * @param fragment {@link MediaViewerFragment} instance
     * @param file     File data
     * @param callback Callback method
     */
    DeleteFileRunnable(MediaViewerFragment fragment, File file, HandlerTask callback) {
        this.fragment = fragment;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The path is read first so it can still be sent after the file is gone.
        String filePath = file.getAbsolutePath();
        // A file that is already absent counts as deleted, so a second delete of the same path
        // still reports success.
        if (NativeFile.fromFile(file).delete() || !file.exists()) {
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
            // The service is told about the removed path with message code 2 before the callback
            // runs.
            intent.putExtra("WHAT", 2);
            intent.putExtra("FILE_PATH", new String[]{filePath});
            fragment.getActivity().startService(intent);

            callback.execute(callback.getHandler(), true, filePath);
        } else {
            callback.execute(callback.getHandler(), false);
        }
    }
}
