/*
 * Abstract unit of work keeping a replaceable Handler; execute receives a Handler plus arguments.
 */
package com.velsania.library.tasks;

import android.os.Handler;

public abstract class HandlerTask {

	private Handler handler;

	public HandlerTask(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public abstract void execute(Handler handler, Object... objects);

}
