package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Media scan listener class
 */
@SuppressWarnings("SpellCheckingInspection")
class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * {@link ContentResolver} instance
     */
    private final ContentResolver resolver;
    /**
     * {@link NativeFile} instance
     */
    private final NativeFile folder;
    /**
     * Callback method
     */
    private final HandlerTask callback;
    /**
     * Parent {@link CreateFolderRunnable} instance
     */
    final CreateFolderRunnable owner;

    /**
     * Constructor
     *
     * @param owner    Parent {@link CreateFolderRunnable} instance
     * @param resolver {@link ContentResolver} instance
     * @param folder   {@link NativeFile} instance
     * @param callback Callback method
     */
    MediaScanListener(CreateFolderRunnable owner, ContentResolver resolver, NativeFile folder, HandlerTask callback) {
        this.owner = owner;
        this.resolver = resolver;
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Deletes the placeholder row inserted before the scan, matching the same dummy.jpg path.
        resolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Files.FileColumns.DATA + " = ?",
                new String[]{folder.getAbsolutePath() + File.separator + "dummy.jpg"});
        // The callback runs only after this cleanup.
        callback.execute(callback.getHandler(), (Object) null);
    }
}
