/*
 * Receives BitmapSaveTask's result on its worker thread and posts a TrimResultRunnable with the
 * same params through the Handler it is given.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class TrimResultHandler extends HandlerTask {
	final CropRotateFragment owner;
	
	TrimResultHandler(CropRotateFragment owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	@Override
	public void execute(Handler handler, Object... params) {
		handler.post(new TrimResultRunnable(this, params));
	}
}
