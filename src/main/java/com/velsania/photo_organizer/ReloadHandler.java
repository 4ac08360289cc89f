package com.velsania.photo_organizer;

import android.content.Context;
import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

/**
 * Reload task handler class
 */
class ReloadHandler extends HandlerTask{
	/**
	 * Parent {@link MediaViewerFragment} instance
	 */
    final MediaViewerFragment fragment;
	/**
	 * Application {@link Context} instance
	 */
    private final Context context;

	/**
	 * Constructor
	 * @param fragment	Parent {@link MediaViewerFragment} instance
	 * @param handler	Handler
	 * @param context	Application {@link Context} instance
	 */
    ReloadHandler(MediaViewerFragment fragment, Handler handler, Context context) {
        super(handler);
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void execute(Handler handler, Object ... results) {
        // Results are posted to the handler so the UI work in ReloadRunnable runs on that
        // handler's thread.
        handler.post(new ReloadRunnable(this, results, context));
    }
}
