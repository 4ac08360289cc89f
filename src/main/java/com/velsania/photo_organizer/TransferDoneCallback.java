/*
 * Ends a transfer once the library scan reports back. Any onValueChanged call, whatever its
 * boolean, runs the HandlerTask's execute on its own Handler with the path list, the failure count
 * and the total count, in that order.
 */
package com.velsania.photo_organizer;

import com.velsania.library.tasks.HandlerTask;

import java.util.ArrayList;

class TransferDoneCallback implements BooleanListener {
    final FileTransferTask task;
    private final HandlerTask handler;
    private final ArrayList paths;
    private final int failureCount;
    private final int totalCount;

    TransferDoneCallback(final FileTransferTask task, final HandlerTask handler, final ArrayList paths, final int failureCount, final int totalCount) {
        this.task = task;
        this.handler = handler;
        this.paths = paths;
        this.failureCount = failureCount;
        this.totalCount = totalCount;
    }
    @Override
    public void onValueChanged(boolean value) {
        handler.execute(handler.getHandler(), paths, failureCount, totalCount);
    }
}
