package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

// Image Preview Load Call Order Handler Task
class LoadCallback extends HandlerTask {

	// Image Switch Runnable Task
	final ImageSwitchTask starter;

	// Class Constructor
	LoadCallback(ImageSwitchTask starter, Handler handler) {

		// Inherit from Handler Task
		super(handler);

		// Initialize Image Switch Runnable Task
		this.starter = starter;

	}

	// Handler Task Execute Method
	@Override
	public void execute(Handler handler, Object... objects) {

		// Post Display Runnable Task
		handler.post(new ImageResultDisplayer(this, objects));

	}

}
