package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Move success callback class
 */
class MoveSuccessCallback implements BooleanListener{
    /**
     * {@link HandlerTask} instance which is a callback method for this operation
     */
    private final HandlerTask callback;
    /**
     * Source path
     */
    private final String sourcePath;
    /**
     * Destination path
     */
    private final String targetPath;
    /**
     * Parent {@link MoveFileRunnable} instance
     */
    final MoveFileRunnable owner;

    /**
     * Constructor
     * @param owner           Parent {@link MoveFileRunnable} instance
     * @param callback        Callback method for this operation
     * @param sourcePath      Source path
     * @param targetPath      Destination path
     */
    MoveSuccessCallback(MoveFileRunnable owner, HandlerTask callback, String sourcePath, String targetPath){
        this.owner = owner;
        this.callback = callback;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void onValueChanged(boolean flg) {
        // Result layout read by ReloadRunnable: success flag, old path, new File. The scan flag is
        // ignored.
        callback.execute(callback.getHandler(), true, sourcePath, new File(targetPath));
    }
}
