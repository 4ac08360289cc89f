/*
 * Applies the given value as the filter on the cached MediaInfo, then calls the callback on its
 * handler with null parameters. A missing cache, or any other exception, skips the filter step but
 * not the callback.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

class SetPositionTask implements Runnable {
    final MediaListFragment owner;
    private final int mPosition;
    private final HandlerTask mCallback;

    SetPositionTask(final MediaListFragment owner, final int mPosition, final HandlerTask mCallback) {
        this.owner = owner;
        this.mPosition = mPosition;
        this.mCallback = mCallback;
    }
    
    @Override
    public void run() {
        try {
            ((MediaInfo)this.owner.getArguments().getSerializable("MEDIA_INFO")).applyFilter(this.mPosition);
        }
        catch (Exception ex) {}
        this.mCallback.execute(this.mCallback.getHandler(), null);
    }
}
