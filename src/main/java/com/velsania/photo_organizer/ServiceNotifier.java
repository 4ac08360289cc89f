/*
 * Runnable that clears the external cache, then sends MessageSequencer three start intents (WHAT
 * 4, 5 and 3) before resetting the receiver's running flag. Each step has its own catch, so one
 * failure does not stop the steps after it.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

class ServiceNotifier implements Runnable {
	final MountEventReceiver receiver;
	private final Context context;
	
	ServiceNotifier(MountEventReceiver r, Context c) {
		receiver = r;
		context = c;
	}

	@Override
	public void run() {
		// With no context nothing is sent, but running is still reset so the receiver is not left
		// marked busy.
		if (context == null) {
			receiver.running = false;
			return;
		}
		try {
			MediaFiles.deleteFile(context, context.getExternalCacheDir(), null, true);
		} catch (Exception ignored) { }
		try {
			HashMap<String, String[]> mediaEntries = MediaScanner.loadAllEntries(context);
			String[] paths = mediaEntries.keySet().toArray(new String[0]);
			String[] times = new String[paths.length];
			String[] orients = new String[paths.length];
			// Each entry's array gives the time at index 3 and the orientation at index 4. Both
			// are stored at the same position as the entry's key, which keeps the three arrays
			// aligned.
			for (int i = 0; i <= paths.length - 1; i++) {
				times[i] = mediaEntries.get(paths[i])[3];
				orients[i] = mediaEntries.get(paths[i])[4];
			}
			Intent intent = new Intent(context, MessageSequencer.class);
			intent.putExtra("WHAT", 4);
			intent.putExtra("FILE_PATH", paths);
			intent.putExtra("FILE_TIME", times);
			intent.putExtra("FILE_ORIENTATION", orients);
			context.startService(intent);
		} catch (Exception ignored) { }
		try {
			// Message 5 is sent with an empty path list.
			String[] paths = new String[0];
			Intent intent = new Intent(context, MessageSequencer.class);
			intent.putExtra("WHAT", 5);
			intent.putExtra("FILE_PATH", paths);
			context.startService(intent);
		} catch (Exception ignored) { }
		try {
			Intent intent = new Intent(context, MessageSequencer.class);
			intent.putExtra("WHAT", 3);
			context.startService(intent);
		} catch (Exception ignored) { }
		// Reached after every step, whatever failed.
		receiver.running = false;
	}
}
