package com.velsania.photo_organizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velsania.resources.Ids;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Intents from other apps: GET_CONTENT / PICK of a picture (with and without a crop size) and
 * VIEW of a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalIntentTest {
	/**
	 * The media store of the app's era: it takes a row for any path and answers it by id or by
	 * path (Robolectric's fake one refuses _data, as Android 10 and later do).
	 */
	public static class PathMediaStore extends ContentProvider {
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < paths.size(); i++) {
				if (String.valueOf(i + 1).equals(uri.getLastPathSegment()) || args != null && paths.get(i).equals(args[0])) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						row[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? (Object) (i + 1) : paths.get(i);
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private File picture;

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
		Robolectric.setupContentProvider(PathMediaStore.class, "media");
		picture = AppDriver.picture(new File(AppDriver.dcim(), "Camera/Holiday/a.jpg"), Color.RED);
		AppDriver.acceptTerms();
	}

	@Test
	public void getContentReturnsChosenPicture() {
		BaseActivity activity = choose(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(picture.getPath(), MediaFiles.resolvePath(activity, shadowOf(activity).getResultIntent().getData(), null));
	}

	@Test
	public void pickReturnsChosenPicture() {
		BaseActivity activity = choose(new Intent(Intent.ACTION_PICK).setType("image/*"));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(picture.getPath(), MediaFiles.resolvePath(activity, shadowOf(activity).getResultIntent().getData(), null));
	}

	@Test
	public void getContentWithOutputSizeReturnsCroppedPicture() {
		BaseActivity activity = choose(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true").putExtra("outputX", 20).putExtra("outputY", 10));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Crop"));
		assertFalse(activity.isFinishing());

		AppDriver.click(AppDriver.find(activity, Ids.title_panel_cut_button));
		AppDriver.press(AppDriver.dialog(activity, "TrimmedBitmapPreviewDialog"), Dialog.BUTTON_POSITIVE);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap cropped = shadowOf(activity).getResultIntent().getParcelableExtra("data");
		assertEquals(20, cropped.getWidth());
		assertEquals(10, cropped.getHeight());
		assertEquals(0xFF, Color.red(cropped.getPixel(10, 5)), 8);
	}

	@Test
	public void viewOfPictureOpensItInViewer() {
		BaseActivity activity = AppDriver.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture), "image/jpeg")).get();

		ViewPager pager = (ViewPager) AppDriver.find(activity, Ids.fragment_media_viewer_view_pager);
		assertEquals(picture.getPath(), ((ImageTrimLayout) pager.findViewWithTag(pager.getCurrentItem())).getImagePath());
		assertEquals("(1/1) ", ((TextView) activity.findViewById(Ids.title_panel_sub_text_area)).getText().toString());
	}

	/** Starts the app for the request and taps the album, then the picture. */
	private static BaseActivity choose(Intent request) {
		BaseActivity activity = AppDriver.launch(request).get();
		AppDriver.clickText(activity, "Holiday");
		AppDriver.click(activity.getWindow().getDecorView().findViewWithTag("photo0"));
		return activity;
	}
}
