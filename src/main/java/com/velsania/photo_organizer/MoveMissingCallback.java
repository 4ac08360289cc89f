package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class MoveMissingCallback implements BooleanListener{
    /**
     * {@link HandlerTask} instance which is a callback method for this operation
     */
    private final HandlerTask callback;
    /**
     * Source path
     */
    private final String sourcePath;
    /**
     * Parent {@link MoveFileRunnable} instance
     */
    final MoveFileRunnable owner;

    /**
     * Constructor
     * @param owner           Parent {@link MoveFileRunnable} instance
     * @param callback        Callback method for this operation
     * @param sourcePath      Source path
     */
    MoveMissingCallback(MoveFileRunnable owner, HandlerTask callback, String sourcePath){
        this.owner = owner;
        this.callback = callback;
        this.sourcePath = sourcePath;
    }

    @Override
    public void onValueChanged(boolean flg) {
        // Reports failure with the source path only; no File is passed, so the new-file handling
        // is skipped.
        callback.execute(callback.getHandler(), false, sourcePath);
    }
}
