/*
 * Checks, under Robolectric, the rules the media index and the saved settings keep. Before each
 * test, setUp starts a fresh simulated process, fetches the index helper and opens its database.
 * Each test then writes picture files under DCIM/Camera/Trip. The helper indexed writes a file and
 * its media_data row together, and md5 reads that row back by absolute path, so assertions compare
 * md5 strings, or null for a missing row. Tests that call scanLibrary or removeFromIndex call
 * AppDriver.settle before reading results, and the two persistence tests call AppDriver.newProcess
 * again to check what survives a restart.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the background jobs rest on: the media index (MediaScanner's media_data rows, keyed by
 * path, with the md5 that names each thumbnail) and the settings tables kept in the files folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaIndexTest {
	private Application app;
	private File trip;
	private MediaScanner index;
	/**
	 * Reassigned after the second newProcess in the cache test, so md5 reads the database as it
	 * was loaded in the new process.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		app = AppDriver.app();
		trip = new File(AppDriver.dcim(), "Camera/Trip");
		// newProcess runs before the helper and database are fetched, so each test gets them from
		// a fresh process rather than from the previous test's state.
		AppDriver.newProcess();
		index = MainActivity.getDatabaseHelper(app);
		db = MainActivity.openMediaDatabase(app);
	}

	/**
	 * Writes a red picture and gives it a row with the file's real length and time 1000, so
	 * growing the file later makes the row's size stale.
	 */
	private File indexed(String name, String md5) throws IOException {
		File file = AppDriver.picture(new File(trip, name), Color.RED);
		index.putEntry(db, file.getAbsolutePath(), md5, file.length(), 1000, "0");
		return file;
	}

	private String md5(File file) {
		Cursor cursor = db.query("media_data", new String[] {"md5"}, "path=?", new String[] {file.getAbsolutePath()}, null, null, null);
		try {
			// The path is the row key, so two rows for one path fail the test.
			assertTrue(cursor.getCount() <= 1);
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** A media store that keeps its dates in seconds, as some devices do. */
	public static class SecondsMediaStore extends AppDriver.PathMediaStore {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row with both date columns at 1700000000, a count of seconds;
			// the uri, projection, selection and order are not read.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED});
			cursor.addRow(new Object[] {"1700000000", "1700000000"});
			return cursor;
		}
	}

	@Test
	public void aDateTakenStoredInSecondsIsReadAsMilliseconds() throws IOException {
		// Registers under the authority "media", so the app's MediaStore queries reach
		// SecondsMediaStore.
		Robolectric.setupContentProvider(SecondsMediaStore.class, "media");
		File file = AppDriver.picture(new File(trip, "a.png"), Color.RED);
		// The file time differs on purpose: 1700000000 seconds times 1000 gives the expected
		// 1700000000000 ms, while 1800000000000 would mean the file time was used instead.
		assertTrue(file.setLastModified(1800000000000L));
		assertEquals(1700000000000L, MediaFiles.getDateTaken(app, file));
	}

	@Test
	public void rowsAreReplacedMovedWithTheirFolderAndDroppedWhenTheFileChanges() throws IOException {
		File a = indexed("a.jpg", "11111111111111111111111111111111");
		// A second putEntry for the same path replaces the md5; a duplicate row would fail md5's
		// count check.
		index.putEntry(db, a.getAbsolutePath(), "22222222222222222222222222222222", a.length(), 1000, "0");
		assertEquals("22222222222222222222222222222222", md5(a));

		File moved = new File(trip.getParentFile(), "Moved");
		// The folder is renamed on disk first, then moveEntries rewrites the row paths, so the old
		// path has no row and the new one keeps its md5.
		assertTrue(trip.renameTo(moved));
		index.moveEntries(db, trip, moved);
		assertNull(md5(a));
		File b = new File(moved, "a.jpg");
		assertEquals("22222222222222222222222222222222", md5(b));

		// A file whose size changed no longer matches its row: the row is dropped, not updated.
		AppDriver.grow(b, 16);
		index.updateTime(db, b.getAbsolutePath(), 5000);
		assertNull(md5(b));
	}

	@Test
	public void anAlbumScanReadsChangedFilesAgainAndLeavesOutGoneOnes() throws IOException {
		File same = indexed("a.jpg", "11111111111111111111111111111111");
		File changed = indexed("b.jpg", "22222222222222222222222222222222");
		File gone = indexed("c.jpg", "33333333333333333333333333333333");
		// Three cases: a.jpg unchanged, b.jpg 16 bytes longer than its row says, and c.jpg deleted
		// while its row remains.
		AppDriver.grow(changed, 16);
		assertTrue(gone.delete());
		// The library scan over Trip's parent runs first because scanFolder takes the scanned
		// library; the listener ignores every value it gets.
		PhotoLibraryStore.addHomeDirectory(app, trip.getParent());
		PhotoLibraryStore library = new PhotoLibraryStore();
		library.scanLibrary(app, new BooleanListener() {
			public void onValueChanged(boolean value) {
			}
		});
		AppDriver.settle();

		MediaInfo album = index.scanFolder(app, db, library, trip.getAbsolutePath(), 3, null);
		// The album opener then shows it with the user's filter, here images and videos.
		album.applyFilter(7);
		// The deleted file is left out. The unchanged file keeps its stored md5 as caption, while
		// the changed one has no caption and reports its new length, so it was read again.
		assertEquals(2, album.getVisibleCount());
		int a = album.indexOf(same.getAbsolutePath());
		int b = album.indexOf(changed.getAbsolutePath());
		assertEquals("11111111111111111111111111111111", album.getCaption(a));
		assertNull(album.getCaption(b));
		assertEquals(changed.length(), album.getSize(b));
	}

	@Test
	public void removingAFileOrFolderDropsItsRowsAndThumbnails() throws IOException {
		File a = indexed("a.jpg", "11111111111111111111111111111111");
		File b = indexed("Day/b.jpg", "22222222222222222222222222222222");
		// Thumbnails are named by md5 inside MediaFiles.thumbnailDir, which is how a row leads to
		// its thumbnail.
		File thumbnailA = AppDriver.picture(new File(MediaFiles.thumbnailDir, "11111111111111111111111111111111.jpg"), Color.RED);
		File thumbnailB = AppDriver.picture(new File(MediaFiles.thumbnailDir, "22222222222222222222222222222222.jpg"), Color.RED);

		// Removing one path drops only its row and thumbnail; b.jpg in the Day subfolder is
		// untouched.
		index.removePathFromIndex(app, db, a.getAbsolutePath());
		assertNull(md5(a));
		assertFalse(thumbnailA.exists());
		assertEquals("22222222222222222222222222222222", md5(b));

		index.removeFromIndex(app, db, b.getParentFile());
		AppDriver.settle();
		assertNull(md5(b));
		assertFalse(thumbnailB.exists());
	}

	@Test
	public void theIndexSavedInTheCacheFolderIsLoadedBackInANewProcess() throws IOException {
		File a = indexed("a.jpg", "11111111111111111111111111111111");
		// Only a.jpg is indexed when the database is saved; b.jpg is added after, so its missing
		// row after the restart shows the reopened database is the saved copy.
		assertTrue(MainActivity.saveMediaDatabase(app));
		File b = indexed("b.jpg", "22222222222222222222222222222222");

		AppDriver.newProcess();
		db = MainActivity.openMediaDatabase(app);
		assertEquals("11111111111111111111111111111111", md5(a));
		assertNull(md5(b));
	}

	@Test
	public void settingsTablesAreSavedAndLoadedBackInANewProcess() throws IOException {
		File cover = AppDriver.picture(new File(app.getFilesDir(), "cover_trip.jpg"), Color.RED);
		trip.mkdirs();
		PhotoLibraryStore.saveSortOrder(app, trip.getAbsolutePath(), 3);
		PhotoLibraryStore.addExcludeDirectory(app, trip.getAbsolutePath());
		PhotoLibraryStore.addHomeDirectory(app, trip.getParent());
		PhotoLibraryStore.saveAlbumCover(app, trip.getAbsolutePath(), cover.getAbsolutePath());

		AppDriver.newProcess();
		assertEquals(3, PhotoLibraryStore.getSortOrder(app, trip.getAbsolutePath()));
		// A folder with no saved order reads back as 0.
		assertEquals(0, PhotoLibraryStore.getSortOrder(app, trip.getParent()));
		// false gives the paths in the case they were added; SettingsTest shows that true
		// lower-cases them.
		assertEquals(Arrays.asList(trip.getAbsolutePath()), PhotoLibraryStore.getExcludeDirectories(app, false));
		assertEquals(Arrays.asList(trip.getParent()), PhotoLibraryStore.getHomeDirectories(app));
		assertEquals(cover.getAbsolutePath(), PhotoLibraryStore.getAlbumCoverPath(app, trip.getAbsolutePath()));
	}
}
