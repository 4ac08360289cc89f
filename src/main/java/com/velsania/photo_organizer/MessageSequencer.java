/*
 * Runs queued work one message at a time as a started service, keeping the queue in a
 * MessageContainer saved to container.dat in the app files directory. onStartCommand copies known
 * String-array extras into a map and passes the WHAT code to handleMessage. handleMessage
 * schedules a delayed MediaReindexRunnable for code 5 or calls processNextTask for code 3;
 * otherwise it queues and saves the message and starts processNextMessage if nothing is running.
 * processNextMessage takes the oldest message, sets processing and dispatches it by code to a
 * worker; completeMessage then removes it, saves, and either runs the next one or decides whether
 * to stop the service. All state is static, so every call shares one queue and one set of flags.
 */
package com.velsania.photo_organizer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;

public class MessageSequencer extends Service {
	/**
	 * Once set, loadContainer returns this object, so container.dat is read only while it is null.
	 */
	static MessageContainer cachedContainer = null;
	/**
	 * True from dispatch until completeMessage; while it is set, processNextMessage returns at
	 * once, so only one message runs.
	 */
	static boolean processing = false;
	/**
	 * sequenceActive and restartNeeded are set by the code in handleMessage and read when the
	 * queue drains in completeMessage.
	 */
	private static boolean sequenceActive = false;
	private static boolean restartNeeded = false;
	/**
	 * Replaced by each scheduleDelayedScan; while the newest token is active, a drained queue
	 * leaves the service running.
	 */
	private static ActiveToken cancelToken = new ActiveToken(false);
	private void handleMessage(final int what, final HashMap extras) {
		if (what == 5) {
			// Passes a 660000 ms delay to postDelayed; a code 5 arriving here is not queued.
			this.scheduleDelayedScan((String[]) extras.get("FILE_PATH"),
					660000L);
		} else if (what == 3) {
			this.processNextTask();
		} else {
			if (what == 4) {
				MessageSequencer.sequenceActive = true;
				MessageSequencer.restartNeeded = false;
			}
			// Code 4 clears restartNeeded while 0, 1 and 2 set it; any other queued code leaves
			// both flags as they were.
			if (what == 2 || what == 0 || what == 1) {
				MessageSequencer.sequenceActive = true;
				MessageSequencer.restartNeeded = true;
			}
			// queue the message and persist the queue
			MessageSequencer.cachedContainer = MessageSequencer
					.loadContainer(this.getApplicationContext());
			MessageSequencer.cachedContainer.addMessage(what, extras);
			final File file = new File(this.getFilesDir().getAbsolutePath()
					+ File.separator + "container.dat");
			MessageSequencer.cachedContainer.save(file);
			if (!MessageSequencer.processing) {
				this.processNextMessage();
			}
		}
	}
	/**
	 * Must get the Bundle that getFirstMessage returned, because removal keys on its MESSAGE_ID.
	 */
	final void completeMessage(final Bundle extras) {
		MessageSequencer.cachedContainer = MessageSequencer
				.loadContainer(this.getApplicationContext());
		MessageSequencer.cachedContainer.removeMessage(extras);
		final File file = new File(this.getFilesDir().getAbsolutePath()
				+ File.separator + "container.dat");
		MessageSequencer.cachedContainer.save(file);
		// Cleared before processNextMessage, which would otherwise return without running
		// anything.
		MessageSequencer.processing = false;
		if (MessageSequencer.cachedContainer.getRemainMessageCount() > 0) {
			this.processNextMessage();
		} else {
			// When the queue is empty, code 6 stops the service. Otherwise, and only with no
			// active cancel token, code 5 stops it, a non-3 code with sequenceActive calls
			// processNextTask, a pending restart queues code 6 once, and anything else stops it.
			try {
				final int what = extras
						.getInt(MessageContainer.KEY_MESSAGE_WHAT);
				if (what == 6) {
					this.stopService(new Intent(this.getApplicationContext(),
							MessageSequencer.class));
				} else if (!MessageSequencer.cancelToken.isActive()) {
					if (what == 5) {
						this.stopService(new Intent(this.getApplicationContext(),
								MessageSequencer.class));
					} else if (what != 3 && MessageSequencer.sequenceActive) {
						this.processNextTask();
					} else if (MessageSequencer.restartNeeded) {
						MessageSequencer.restartNeeded = false;
						// Null extras still queue a message, as addMessage stores the id and code
						// even when copying extras fails.
						this.handleMessage(6, null);
					} else {
						this.stopService(new Intent(this.getApplicationContext(),
								MessageSequencer.class));
					}
				}
			} catch (final Exception e) {
				this.stopService(new Intent(this.getApplicationContext(),
						MessageSequencer.class));
			}
		}
	}
	private void scheduleDelayedScan(final String[] filePaths, final long delay) {
		// The field now points at this new token, so completeMessage tests only the most recent
		// one.
		final ActiveToken token = MessageSequencer.cancelToken = new ActiveToken(
				true);
		new Handler().postDelayed(new MediaReindexRunnable(this, filePaths,
				token), delay);
	}
	static synchronized MessageContainer loadContainer(
			final Context context) {
		if (MessageSequencer.cachedContainer != null) {
			return MessageSequencer.cachedContainer;
		}
		final File file = new File(context.getFilesDir().getAbsolutePath()
				+ File.separator + "container.dat");
		return MessageContainer.getMessageContainer(file);
	}
	private void startCopyTask(final Bundle extras) {
		final ContentResolver r = this.getContentResolver();
		new Thread(new MediaScanRunnable(this,
				extras, r)).start();
	}
	private void startRenameTask(final Bundle extras) {
		final ContentResolver r = this.getContentResolver();
		new Thread(new ScanTask2(this,
				extras, r)).start();
	}
	private void processNextTask() {
		final PhotoLibraryStore alb = new PhotoLibraryStore();
		alb.scanLibrary(
				this.getApplicationContext(),
				new MediaIndexTask(this, alb));
	}
	private void startDeleteTask(final Bundle extras) {
		final ContentResolver r = this.getContentResolver();
		if (extras.getInt(MessageContainer.KEY_MESSAGE_WHAT) == 3) {
			MessageSequencer.sequenceActive = false;
		}
		new Thread(new ScanTask2(this,
				extras, r)).start();
	}
	private void startMoveTask(final Bundle extras) {
		final ContentResolver r = this.getContentResolver();
		new Thread(new MediaSyncRunnable(this,
				extras, r)).start();
	}
	private void scanFiles(final Bundle extras) {
		final Counter cnt = new Counter();
		// Makes one scanFile call per path, all sharing a Counter and the full path list through
		// ScanBatchCompleteListener; with no paths the message completes at once.
		final String[] files = (String[]) MediaFiles.getStoragePaths(this.getApplicationContext(), true).toArray(new String[0]);
		if (files.length == 0) {
			this.completeMessage(extras);
		} else {
			try {
				for (int i = 0; i <= files.length - 1; i++) {
					MediaScannerConnection.scanFile(this.getApplicationContext(),
							new String[] { files[i] },
							new String[] { "*/*" }, new ScanBatchCompleteListener(this, cnt,
									files, extras));
				}
			} catch (final Exception e) {
				this.completeMessage(extras);
			}
		}
	}
	public void processNextMessage() {
		if (MessageSequencer.processing) {
			return;
		}
		MessageSequencer.cachedContainer = MessageSequencer
				.loadContainer(this.getApplicationContext());
		final Bundle extras = MessageSequencer.cachedContainer
				.getFirstMessage();
		if (extras != null) {
			try {
				MessageSequencer.processing = true;
				final int what = extras
						.getInt(MessageContainer.KEY_MESSAGE_WHAT);
				if (what == 0) {
					this.startCopyTask(extras);
				} else if (what == 2 || what == 3 || what == 5) {
					this.startDeleteTask(extras);
				} else if (what == 1) {
					this.startRenameTask(extras);
				} else if (what == 4) {
					this.startMoveTask(extras);
				} else if (what == 6
						&& MessageSequencer.cachedContainer
								.getRemainMessageCount() == 1) {
					this.scanFiles(extras);
				} else {
					this.completeMessage(extras);
				}
			} catch (final Exception e) {
				// The message stays queued; clearing the flag lets the next processNextMessage
				// retry it.
				MessageSequencer.processing = false;
			}
		} else {
			MessageSequencer.processing = false;
		}
	}
	@Override
	public IBinder onBind(final Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		MessageSequencer.cachedContainer = MessageSequencer
				.loadContainer(this.getApplicationContext());
		// Resumes any queue saved before the process ended.
		if (!MessageSequencer.processing) {
			this.processNextMessage();
		}
	}
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		try {
			final Bundle extras = intent.getExtras();
			// -1 marks a missing WHAT, and such intents queue nothing.
			final int what = extras.getInt("WHAT", -1);
			final HashMap keys = new HashMap();
			if (extras.containsKey("FILE_PATH")) {
				keys.put("FILE_PATH",
						intent.getStringArrayExtra("FILE_PATH"));
			}
			if (extras.containsKey("OLD_FILE_PATH")) {
				keys.put("OLD_FILE_PATH",
						intent.getStringArrayExtra("OLD_FILE_PATH"));
			}
			if (extras.containsKey("NEW_FILE_PATH")) {
				keys.put("NEW_FILE_PATH",
						intent.getStringArrayExtra("NEW_FILE_PATH"));
			}
			if (extras.containsKey("FILE_TIME")) {
				keys.put("FILE_TIME",
						intent.getStringArrayExtra("FILE_TIME"));
			}
			if (extras.containsKey("FILE_ORIENTATION")) {
				keys.put("FILE_ORIENTATION",
						intent.getStringArrayExtra("FILE_ORIENTATION"));
			}
			if (what != -1) {
				this.handleMessage(what, keys);
			}
		} catch (final Exception e) {
		}
		// On a sticky restart the intent may be null; the resulting exception is caught above,
		// while onCreate has already resumed the saved queue.
		return Service.START_STICKY;
	}
}
