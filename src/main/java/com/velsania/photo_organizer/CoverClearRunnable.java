/*
 * When run, checks whether the adapter's pendingPath still names this file; if so it clears
 * pendingPath and shows a short, centered toast with the double-tap-to-set-cover message, and
 * otherwise does nothing. Any exception is swallowed.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.velsania.resources.StringResources;

import java.io.File;

class CoverClearRunnable implements Runnable {
	final PhotoAlbumAdapter activity;
	private final File file;
	private final Context context;
	
	CoverClearRunnable(PhotoAlbumAdapter activity, File file, Context context) {
		this.activity = activity;
		this.file = file;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			if (activity.pendingPath != null)
				if (activity.pendingPath.equals(file.getAbsolutePath())) {
					activity.pendingPath = null;
					Toast toast = Toast.makeText(context, StringResources.message_common_double_tap_to_set_cover, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
		} catch (Exception e) {}
	}
}
