/*
 * Called by the media scanner once a path has been scanned. If the file no longer exists, the
 * media entry at the returned URI is deleted through the application's content resolver.
 */
package com.velsania.photo_organizer;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

	// The enclosing Task
	final ScanFileRunnable parent;

	/*package*/ ScanCompletedListener( ScanFileRunnable parent ) {
		this.parent = parent;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (!new File(path).exists()) {
			parent.owner.getActivity().getApplicationContext().getContentResolver().delete(uri, null, null);
		}
	}

}
