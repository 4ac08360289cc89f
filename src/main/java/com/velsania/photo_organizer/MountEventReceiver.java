package com.velsania.photo_organizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives media mounted and the app's own MEDIA_SCAN broadcast, and starts a ServiceNotifier
 * run unless one is still running (ServiceNotifier clears the flag when it ends).
 */
public class MountEventReceiver extends BroadcastReceiver {
	/**
	 * Shared by all receiver instances. It is set here and cleared by ServiceNotifier.
	 */
	static boolean running = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!running) {
			running = true;
			new Thread(new ServiceNotifier(this, context)).start();
		}
	}
}
