/*
 * Runnable that fixes a container view at its current size and then loads the image named by the
 * dialog's 'path' argument. The image goes into the ImageTrimLayout tagged 'ImageViewerView'
 * inside that container.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.FrameLayout;

import com.velsania.library.dialogs.UtilityDialogFragment;

class ImageViewerLoader implements Runnable{
	
	private final View view;
	final PreviewUpdateHandler host;
	private final UtilityDialogFragment dialog;
	
	ImageViewerLoader(PreviewUpdateHandler Host,View ViewContainer,UtilityDialogFragment Dialog){
		host=Host;
		view=ViewContainer;
		dialog=Dialog;
	}



	@Override
	public void run() {
		
		try{
			// Width and height are read when this runs, so it has to run after layout; a zero size
			// would pin the view at 0x0.
			view.setLayoutParams(new FrameLayout.LayoutParams(view.getWidth(), view.getHeight()));
			((ImageTrimLayout) view.findViewWithTag("ImageViewerView")).setImageWithRotation(dialog.getArguments().getString("path"),0, false);
			// The image was loaded with rotation 0; the tag is then replaced by the 'rotate'
			// float, so later lookups by 'ImageViewerView' no longer find this view.
			view.findViewWithTag("ImageViewerView").setTag(dialog.getArguments().getFloat("rotate"));
		} catch (Exception e) {
		}
	}
	
}
