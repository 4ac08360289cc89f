/*
 * Closes the sub menu, then asks the "Media" viewer to save its trimmed bitmap and the "Crop"
 * fragment to start trimming, in that order.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MediaCropClickListener implements View.OnClickListener {
	final MainActivity activity;
	MediaCropClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		activity.closeSubMenu();

		MediaViewerFragment mediaFragment;
		CropRotateFragment cropRotateFragment;
		try {
			mediaFragment = (MediaViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("Media");
			mediaFragment.saveTrimmedBitmap();
		} catch (Exception ex) {}
		
		// A separate try block keeps a missing or failing Media fragment from stopping this step;
		// a missing fragment comes back null and the call throws, which is ignored.
		try {
			cropRotateFragment = (CropRotateFragment) activity.getSupportFragmentManager().findFragmentByTag("Crop");
			cropRotateFragment.startTrim();
		} catch (Exception ex) {}
	}
}
