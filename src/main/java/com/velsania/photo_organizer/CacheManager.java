package com.velsania.photo_organizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Service that queues messages in a shared static container and handles them one at a time,
 * stopping itself once the queue is empty.
 */
public class CacheManager extends Service {
	private static MessageContainer messages = null;
	private static boolean processing = false;

	/**
	 * Get the message container
	 * @param context Context object
	 * @return MessageContainer object
	 */
	synchronized private static MessageContainer obtainMessages(Context context) {
		// The new container is returned without being stored; callers assign the result to
		// messages themselves.
		if (messages == null) {
			MessageContainer container = new MessageContainer();
			return container;
		} else {
			return messages;
		}
	}

	/**
	 * Add new message to the queue
	 * @param what Message type
	 * @param colors Data to be processed
	 */
	private void enqueueMessage(int what, HashMap colors) {
		messages = obtainMessages(getApplicationContext());
		messages.addMessage(what, colors);
		// The processing flag keeps a second message from starting while one is in progress.
		if (processing == false) {
			processNextMessage();
		}
	}

	/**
	 * Remove specified message from the queue
	 * @param message Message to be removed
	 */
	void finishMessage(Bundle message) {
		messages = obtainMessages(getApplicationContext());
		messages.removeMessage(message);
		// The flag is cleared before the next message is taken, or processNextMessage would return
		// without doing anything.
		processing = false;
		if (messages.getRemainMessageCount() > 0) {
			processNextMessage();
		} else {
			try {
				Intent service = new Intent(getApplicationContext(), CacheManager.class);
				stopService(service);
			} catch (Exception e) {
				/* do nothing */
			}
		}
	}
	
	/**
	 * Parse specified message and process
	 * @param message Message to be processed
	 */
	private void dispatchMessage(Bundle message) {
		try {
			BundleActionCallback callback = new BundleActionCallback(this, new Handler(), message);
			MainActivity.getDatabaseHelper(getApplicationContext()).startFullScan(getApplicationContext(), callback);
		} catch (Exception e) {
			finishMessage(message);
		}
	}
	
	/**
	 * Process next message
	 */
	public void processNextMessage() {
		if (processing == false) {
			messages = obtainMessages(getApplicationContext());
			Bundle msg = messages.getFirstMessage();
			/* start processing next message if the queue has messages */
			if (msg != null) {
				try {
					processing = true;
					int what = msg.getInt("MESSAGE_WHAT");
					// Only type 7 is handed to the database helper; any other type is removed from
					// the queue at once.
					if (what == 7) {
						dispatchMessage(msg);
					} else {
						finishMessage(msg);
					}
				} catch (Exception e) {
					processing = false;
				}
			} else {
				processing = false;
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Start Service and process queued messages
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		messages = obtainMessages(getApplicationContext());
		if (processing == false) {
			processNextMessage();
		}
	}

	/**
	 * On Service started
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start requests arriving while a message is being processed are dropped, not queued.
		if (processing == false) {
			try {
				Bundle extras = intent.getExtras();
				// A missing WHAT extra gives -1 and nothing is queued.
				int what = extras.getInt("WHAT", -1);
				if (what != -1) {
					HashMap<Integer, Integer> colors = new HashMap<Integer, Integer>();
					enqueueMessage(what, colors);
				}
			} catch (Exception e) {
				/* do nothing */
			}
		}
		return Service.START_STICKY;
	}
	
}
