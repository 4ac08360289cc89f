/*
 * Drives the app through intents that other apps send. Each test starts a new process and puts one
 * red picture in the album Holiday under DCIM/Camera, then accepts the terms and launches the
 * activity with the request. choose opens the album by its text and taps the first cell. The
 * result code, the result intent or the shown views are then read through Robolectric's shadow of
 * the activity.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.velsania.resources.Ids;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Intents from other apps: GET_CONTENT / PICK of a picture (with and without a crop size) and
 * VIEW of a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalIntentTest {
	private File picture;

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
		AppDriver.usePathMediaStore();
		// The album folder is named Holiday, which is the text choose taps, and the picture
		// becomes its only cell, tagged photo0.
		picture = AppDriver.picture(new File(AppDriver.dcim(), "Camera/Holiday/a.jpg"), Color.RED);
		AppDriver.acceptTerms();
	}

	@Test
	public void getContentReturnsChosenPicture() {
		BaseActivity activity = choose(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// resolvePath turns the returned uri back into a file path, so the check holds whatever
		// uri form the app puts in the result.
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
		// With crop set and an output size of 20 by 10, the app shows a Crop fragment instead of
		// answering at once. The test then cuts and confirms the preview dialog.
		BaseActivity activity = choose(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra("crop", "true").putExtra("outputX", 20).putExtra("outputY", 10));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Crop"));
		assertFalse(activity.isFinishing());

		AppDriver.click(AppDriver.find(activity, Ids.title_panel_cut_button));
		AppDriver.press(AppDriver.dialog(activity, "TrimmedBitmapPreviewDialog"), Dialog.BUTTON_POSITIVE);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap cropped = shadowOf(activity).getResultIntent().getParcelableExtra("data");
		assertEquals(20, cropped.getWidth());
		assertEquals(10, cropped.getHeight());
		// The pixel at (10, 5) is the centre of the 20 by 10 result. The red channel may be up to
		// 8 below 0xFF, which allows for JPEG loss in the red picture.
		assertEquals(0xFF, Color.red(cropped.getPixel(10, 5)), 8);
	}

	@Test
	public void viewOfPictureOpensItInViewer() {
		BaseActivity activity = AppDriver.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture), "image/jpeg")).get();

		ViewPager pager = (ViewPager) AppDriver.find(activity, Ids.fragment_media_viewer_view_pager);
		// The pager's page views are tagged with their item index, so the current page is found by
		// getCurrentItem.
		assertEquals(picture.getPath(), ((ImageTrimLayout) pager.findViewWithTag(pager.getCurrentItem())).getImagePath());
		// The subtitle gives the position and the count, 1 of 1, with the trailing space the app
		// writes.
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
