package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

/**
 * Delete task handler class
 */
class DeleteHandler extends HandlerTask {
	/**
	 * Parent {@link MediaViewerFragment} instance
	 */
    final MediaViewerFragment fragment;

    /**
     * Constructor
     * @param fragment	Parent {@link MediaViewerFragment} instance
     * @param handler   Handler
     */
    DeleteHandler(MediaViewerFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void execute(Handler handler, Object ... results) {
        // Posts the results to run on the handler's thread.
        handler.post(new DeleteRunnable(this, results));
    }
}
