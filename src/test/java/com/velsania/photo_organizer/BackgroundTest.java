package com.velsania.photo_organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The background jobs: MessageSequencer's queue of media store work (persisted in container.dat),
 * CacheManager's thumbnail cache rebuild and the MEDIA_SCAN broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundTest.RecordingScanner.class)
public class BackgroundTest {

	/**
	 * Robolectric's own MediaScannerConnection shadow drops the listener and never answers. This
	 * one keeps each scan request so the test can answer it as the system's media scanner does.
	 */
	@Implements(MediaScannerConnection.class)
	public static class RecordingScanner {
		/**
		 * Every path asked for since setUp, answered or not. pending holds only the ones not yet
		 * answered.
		 */
		static final List<String> requested = new ArrayList<String>();
		static final List<Object[]> pending = new ArrayList<Object[]>();

		@Implementation
		protected static synchronized void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
			for (String path : paths) {
				requested.add(path);
				pending.add(new Object[] {path, callback});
			}
		}

		/**
		 * Takes and clears under the class lock, so a scan asked for meanwhile from another thread
		 * lands in the next batch.
		 */
		static synchronized List<Object[]> take() {
			List<Object[]> taken = new ArrayList<Object[]>(pending);
			pending.clear();
			return taken;
		}
	}

	/**
	 * Answers the pending scans until none is left, as the media scanner of the app's era does: on
	 * its own thread, one path after another, each with the uri of the path's media store row (null
	 * when it has none), also for a file that is gone, whose row the app then deletes. Like the
	 * system for apps below Android R, it ignores an exception thrown by the app's listener.
	 */
	private static void answerScans() throws InterruptedException {
		List<Object[]> batch;
		// Answering can make the app ask for more scans, so batches repeat until one comes back
		// empty.
		while (!(batch = RecordingScanner.take()).isEmpty()) {
			final List<Object[]> scans = batch;
			Thread scanner = new Thread(new Runnable() {
				public void run() {
					for (Object[] scan : scans) {
						try {
							((OnScanCompletedListener) scan[1]).onScanCompleted((String) scan[0], row((String) scan[0]));
						} catch (Throwable ignored) {
						}
					}
				}
			});
			scanner.start();
			// Joined before settling, so all listener calls are done before the app's follow-up
			// work runs.
			scanner.join();
			AppDriver.settle();
		}
	}

	/** The uri of the media store's image row for that path, or null. */
	private static Uri row(String path) {
		// Matches on the path in _data. No matching row gives null.
		Cursor cursor = AppDriver.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[] {path}, null);
		try {
			return cursor.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))) : null;
		} finally {
			cursor.close();
		}
	}

	/** The media store's row for a picture taken into DCIM/relativePath, as the camera adds it. */
	private static File picture(String relativePath, String name) throws Exception {
		ContentValues values = new ContentValues();
		// The store derives the file's path from RELATIVE_PATH and DISPLAY_NAME. It is read back
		// from _data, and only then is the picture written there.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + relativePath + "/");
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.ORIENTATION, 0);
		Cursor cursor = AppDriver.app().getContentResolver().query(AppDriver.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), null, null, null, null);
		cursor.moveToFirst();
		File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
		cursor.close();
		return AppDriver.picture(file, Color.RED);
	}

	/** The system killed the app: a new process, whose scans asked before are never answered. */
	private static void newProcess() {
		AppDriver.newProcess();
		// Drops the pending requests, so their listeners are never called.
		RecordingScanner.take();
	}

	@Before
	public void setUp() {
		AppDriver.dcim();
		newProcess();
		RecordingScanner.requested.clear();
		// listFiles gives null while the folder does not exist yet.
		File[] thumbnails = new File(MediaFiles.thumbnailDir).listFiles();
		for (int i = 0; thumbnails != null && i < thumbnails.length; i++) {
			thumbnails[i].delete();
		}
		AppDriver.acceptTerms();
	}

	/** Sends a message as the app's file operations do: WHAT and a path for each extra named. */
	private static void startSequencer(int what, Object... extras) {
		Intent message = new Intent(AppDriver.app(), MessageSequencer.class);
		message.putExtra("WHAT", what);
		// Extras come in pairs of a name and a File. Each path is sent as a one-element String[].
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra((String) extras[i], new String[] {((File) extras[i + 1]).getAbsolutePath()});
		}
		AppDriver.app().startService(message);
	}

	/** The messages MessageSequencer keeps in container.dat. */
	private static int queued() {
		return MessageContainer.getMessageContainer(AppDriver.app().getFileStreamPath("container.dat")).getRemainMessageCount();
	}

	private static boolean sequencerStopped() {
		Intent stopped;
		boolean found = false;
		// Drains every stopped-service record, so a second call sees only stops made since the
		// first.
		while ((stopped = shadowOf(AppDriver.app()).getNextStoppedService()) != null) {
			found |= stopped.getComponent().getClassName().equals(MessageSequencer.class.getName());
		}
		return found;
	}

	/** The md5 the media index keeps for a file, or null when it has no row. */
	private static String indexedMd5(File file) {
		Cursor cursor = MainActivity.openMediaDatabase(AppDriver.app()).query("media_data", new String[] {"md5"}, "path=?", new String[] {file.getAbsolutePath()}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static void elevenMinutesLater() {
		// Moves the main looper clock 11 minutes ahead, running every delayed message due by then,
		// and then lets the work they start finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		AppDriver.settle();
	}

	@Test
	public void sharedCopiesLeftInTheCacheAreDeletedElevenMinutesLater() throws Exception {
		File shared = AppDriver.picture(new File(AppDriver.app().getExternalCacheDir(), "share_1.jpg"), Color.RED);
		AppDriver.launchMain();
		assertTrue(shared.exists());

		elevenMinutesLater();
		assertFalse(shared.exists());
		assertEquals(0, queued());
		assertTrue(sequencerStopped());
	}

	@Test
	public void deletedFilesAreScannedThenTheLibraryAndTheStorage() throws Exception {
		File gone = picture("Camera/Trip", "a.jpg");
		assertTrue(gone.delete());
		startSequencer(2, "FILE_PATH", gone);
		AppDriver.settle();
		// The message stays queued until its scan is answered.
		assertEquals(1, queued());

		answerScans();
		assertNull(row(gone.getAbsolutePath()));
		// The file itself is scanned first; the whole storage is scanned later in the same run.
		assertEquals(gone.getAbsolutePath(), RecordingScanner.requested.get(0));
		assertTrue(RecordingScanner.requested.contains(Environment.getExternalStorageDirectory().getAbsolutePath()));
		assertEquals(0, queued());
		assertTrue(sequencerStopped());
	}

	@Test
	public void aRenamedFileIsScannedUnderItsNewNameAndInItsFolder() throws Exception {
		File old = picture("Camera/Trip", "a.jpg");
		File renamed = new File(old.getParent(), "b.jpg");
		assertTrue(old.renameTo(renamed));
		// RenameFileTask's messages for a rename outside a storage root.
		startSequencer(1, "OLD_FILE_PATH", old, "NEW_FILE_PATH", renamed);
		startSequencer(2, "FILE_PATH", old);
		startSequencer(0, "FILE_PATH", renamed);
		AppDriver.settle();

		answerScans();
		// The order is asserted: the new name, then the old name, then the folder.
		assertEquals(Arrays.asList(renamed.getAbsolutePath(), old.getAbsolutePath(), renamed.getParent()), RecordingScanner.requested.subList(0, 3));
		assertNull(row(old.getAbsolutePath()));
		assertEquals(0, queued());
		assertTrue(sequencerStopped());
	}

	@Test
	public void theQueueIsResumedWhenTheSystemRestartsTheService() throws Exception {
		File gone = picture("Camera/Trip", "a.jpg");
		assertTrue(gone.delete());
		startSequencer(2, "FILE_PATH", gone);
		AppDriver.settle();
		// The queue survives in container.dat while the process state is reset.
		newProcess();
		assertEquals(1, queued());

		// START_STICKY: the system creates the service again in a new process.
		Robolectric.buildService(MessageSequencer.class).create();
		AppDriver.settle();
		answerScans();
		assertNull(row(gone.getAbsolutePath()));
		assertEquals(0, queued());
	}

	@Test
	public void theMediaScanBroadcastRestoresIndexedOrientationsOnce() throws Exception {
		Application app = AppDriver.app();
		File shared = AppDriver.picture(new File(app.getExternalCacheDir(), "share_1.jpg"), Color.RED);
		File picture = picture("Camera/Trip", "a.jpg");
		MainActivity.getDatabaseHelper(app).putEntry(MainActivity.openMediaDatabase(app), picture.getAbsolutePath(), "5D41402ABC4B2A76B9719D911017C592", picture.length(), 0, "90");
		// The notifier waits at the media index, so it still runs when the second broadcast comes.
		synchronized (MainActivity.class) {
			app.sendBroadcast(new Intent("com.velsania.intent.action.MEDIA_SCAN"));
			app.sendBroadcast(new Intent("com.velsania.intent.action.MEDIA_SCAN"));
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits up to 2000 × 10 ms = 20 s for the receiver to stop running.
		for (int i = 0; MountEventReceiver.running && i < 2000; i++) {
			AppDriver.sleep(10);
		}
		int syncs = 0;
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			// Two broadcasts were sent, but only one message with WHAT 4 may be started.
			syncs += intent.getIntExtra("WHAT", -1) == 4 ? 1 : 0;
		}
		assertEquals(1, syncs);

		AppDriver.settle();
		assertFalse(shared.exists());
		// The index entry's "90" must end up as the file's EXIF orientation.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(picture.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
		elevenMinutesLater();
		assertEquals(0, queued());
		assertTrue(sequencerStopped());
	}

	@Test
	public void theFirstStartRebuildsTheThumbnailCache() throws Exception {
		// A thumbnail whose name matches no indexed file; the rebuild must delete it.
		File old = AppDriver.picture(new File(AppDriver.dcim(), ".thumbnails/0123456789ABCDEF0123456789ABCDEF.jpg"), Color.BLUE);
		File picture = AppDriver.picture(new File(AppDriver.dcim(), "Camera/Trip/a.jpg"), Color.RED);
		AppDriver.launchMain();

		assertFalse(old.exists());
		// Thumbnails are named by the md5 the index keeps for the file.
		assertTrue(new File(MediaFiles.thumbnailDir, indexedMd5(picture) + ".jpg").exists());
	}

	@Test
	public void closingTheAppDropsIndexRowsAndThumbnailsOfDeletedFiles() throws Exception {
		File picture = AppDriver.picture(new File(AppDriver.dcim(), "Camera/Trip/a.jpg"), Color.RED);
		AppDriver.picture(new File(AppDriver.dcim(), "Camera/Trip/b.jpg"), Color.BLUE);
		ActivityController<BaseActivity> controller = AppDriver.launch(AppDriver.launcherIntent());
		File thumbnail = new File(MediaFiles.thumbnailDir, indexedMd5(picture) + ".jpg");
		assertTrue(thumbnail.exists());

		assertTrue(picture.delete());
		// Goes through pause and stop before destroy, as the system does.
		controller.pause().stop().destroy();
		AppDriver.settle();
		assertNull(indexedMd5(picture));
		assertFalse(thumbnail.exists());
	}
}
