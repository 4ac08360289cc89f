package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

/**
 * Create album handler class
 */
class CreateAlbumHandler extends HandlerTask {
    /**
     * Album folder
     */
    private final NativeFile folder;
    /**
     * Album choice dialog Fragment instance
     */
    private final UtilityDialogFragment dialog;
    /**
     * Parent {@link MediaViewerFragment} instance
     */
    final MediaViewerFragment fragment;

    /**
     * Constructor
     *
     * @param fragment {@link MediaViewerFragment} instance
     * @param handler  Handler
     * @param folder   Folder metadata
     * @param dialog   {@link UtilityDialogFragment} instance
     */
    CreateAlbumHandler(MediaViewerFragment fragment, Handler handler, NativeFile folder, UtilityDialogFragment dialog) {
        super(handler);
        this.fragment = fragment;
        this.folder = folder;
        this.dialog = dialog;
    }

    @Override
    public void execute(Handler h, Object... results) {
        // Ignores the task results; the folder state is checked again in the posted runnable.
        h.post(new CreateAlbumRunnable(this, folder, dialog));
    }
}
