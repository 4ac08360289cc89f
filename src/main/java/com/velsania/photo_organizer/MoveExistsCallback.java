package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class MoveExistsCallback implements BooleanListener{
    /**
     * {@link HandlerTask} instance which is a callback method for this operation
     */
    private final HandlerTask callback;
    /**
     * Parent {@link MoveFileRunnable} instance
     */
    final MoveFileRunnable owner;

    /**
     * Constructor
     * @param owner           Parent {@link MoveFileRunnable} instance
     * @param callback        Callback method for this operation
     */
    MoveExistsCallback(MoveFileRunnable owner, HandlerTask callback){
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onValueChanged(boolean flg) {
        // Reports failure with only the flag, so the receiver's list update is skipped entirely.
        callback.execute(callback.getHandler(), false);
    }
}
