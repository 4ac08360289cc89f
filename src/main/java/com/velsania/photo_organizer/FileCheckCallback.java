/*
 * HandlerTask for the end of a file operation. execute ignores its params and posts a
 * RefreshListOrToast for the stored file to the handler it receives, so the follow-up runs on that
 * handler's thread.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

/* Photo Organizer */
class FileCheckCallback extends HandlerTask {
	final MainActivity activity;
	private final NativeFile file;

	FileCheckCallback(MainActivity activity, Handler handler, NativeFile file) {
		super(handler);
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void execute(Handler handler, Object... params) {
		handler.post(new RefreshListOrToast(this, this.file));
	}
}
