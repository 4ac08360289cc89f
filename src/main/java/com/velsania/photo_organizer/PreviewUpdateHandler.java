/*
 * Starts the preview dialog's image load once LayoutWaiter reports back. Each execute call ignores
 * the handler and params it is given and posts a new ImageViewerLoader, which receives the
 * dialog's view and fragment, through the Handler this task was built with.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.tasks.HandlerTask;

class PreviewUpdateHandler extends HandlerTask {
	final CropRotateFragment owner;
	private final View targetView;
	private final UtilityDialogFragment dialogFragment;
	
	
	PreviewUpdateHandler(CropRotateFragment owner, Handler handler, View targetView, UtilityDialogFragment dialogFragment) {
		super(handler);
		this.owner = owner;
		this.targetView = targetView;
		this.dialogFragment = dialogFragment;
	}
	
	@Override
	public void execute(Handler handler, Object... params) {
		getHandler().post(new ImageViewerLoader(this, targetView, dialogFragment));
	}
}
