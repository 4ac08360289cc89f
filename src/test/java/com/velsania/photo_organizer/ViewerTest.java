/*
 * Tests the media viewer by writing JPEG, GIF or MP4 files into Camera albums and opening an
 * album's thumbnail. The pager and image views are then driven with raw touch events and AppDriver
 * clicks. Pages are found in the pager by their position tag, and the title panel's counter shows
 * page and total. Long-clicking a page shows the panels that the delete, move, share, slideshow,
 * rotate and trim tests start from. Time mostly runs through the paused main looper, while GIF
 * loading and drawing also wait in real time. The last tests patch bytes in a generated GIF's
 * control blocks to check how GifDecoder reads delays, transparency and disposal.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsania.library.media.gif.GifDecoder;
import com.velsania.resources.Ids;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer opened from an album's grid: paging, zoom and pan, rotation, trimming, the action
 * panel (delete, move, share, slideshow), GIF animation and video playback; and GifDecoder's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
	/**
	 * Camera folder under DCIM; albums are its sub folders.
	 */
	private File camera;

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
		camera = new File(AppDriver.dcim(), "Camera");
		// Accepting first lets launchMain open straight onto the album list.
		AppDriver.acceptTerms();
	}

	// ---- the viewer and its gestures ----

	@Test
	public void opensGridItemAndSwipesToNext() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg", "b.jpg");
		ViewPager pager = pager(activity);
		// openViewer colours the first name red and the second green; pixel (16, 12) of the shown
		// bitmap is sampled.
		assertColor(Color.RED, color(shown(page(pager, 0)), 16, 12));
		// The counter reads (position/total) with a trailing space.
		assertEquals("(1/2) ", title(activity));

		long t = SystemClock.uptimeMillis();
		// A leftward drag of 280 px, far and fast enough for the pager to turn to the next page.
		// It goes down at x 300, makes ten moves of 28 px 10 ms apart, and ends with an up at x 20
		// at 110 ms.
		touch(pager, t, t, MotionEvent.ACTION_DOWN, 300, 200);
		for (int i = 1; i <= 10; i++) {
			touch(pager, t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, 200);
		}
		touch(pager, t, t + 110, MotionEvent.ACTION_UP, 20, 200);
		AppDriver.settle();

		assertEquals(1, pager.getCurrentItem());
		assertEquals("(2/2) ", title(activity));
		assertColor(Color.GREEN, color(shown(page(pager, 1)), 16, 12));
	}

	@Test
	public void doubleTapZoomsAndDragPans() throws Exception {
		ImageView image = page(pager(openViewer("Holiday", "a.jpg")), 0).getImageView();
		// Scale of the image matrix at fit, the base the zoom is measured from.
		float fit = scale(image);
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point 100 ms apart form a double tap.
		touch(image, t, t, MotionEvent.ACTION_DOWN, 160, 235);
		touch(image, t, t + 50, MotionEvent.ACTION_UP, 160, 235);
		touch(image, t + 100, t + 100, MotionEvent.ACTION_DOWN, 160, 235);
		touch(image, t + 100, t + 150, MotionEvent.ACTION_UP, 160, 235);
		ImageTrimLayout page = (ImageTrimLayout) image.getParent();
		// The zoom is animated. The loop waits until the layout's animating flag clears, settling
		// the looper each round.
		while (page.animating) {
			AppDriver.sleep(10);
			AppDriver.settle();
		}
		// A double tap zooms to 2.5 times the fit scale.
		assertEquals(2.5f * fit, scale(image), 0.01f);

		float[] before = values(image);
		t = SystemClock.uptimeMillis();
		touch(image, t, t, MotionEvent.ACTION_DOWN, 160, 235);
		// A move 30 px left and 20 px up with no UP after it. The translation must shift by
		// exactly the finger's travel, so panning is one to one at this zoom.
		touch(image, t, t + 20, MotionEvent.ACTION_MOVE, 130, 215);
		float[] after = values(image);
		assertEquals(-30, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
		assertEquals(-20, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.01f);
	}

	@Test
	public void rotateWritesOrientationAndTurnsPicture() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg");
		showPanel(activity, 0);
		AppDriver.click(AppDriver.find(activity, Ids.title_panel_rotate_button));
		AppDriver.clickText(activity, "90\u00b0");
		AppDriver.press(AppDriver.dialog(activity, "RotateSelectDialog"), Dialog.BUTTON_POSITIVE);

		File file = new File(camera, "Holiday/a.jpg");
		// The rotation is written to the file's EXIF orientation tag, and the page reports a 90
		// degree turn.
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
		assertEquals(90f, page(pager(activity), 0).getRotate(), 0f);
	}

	@Test
	public void trimToRatioSavesTrimmedCopyIntoAlbum() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg");
		showPanel(activity, 0);
		AppDriver.click(AppDriver.find(activity, Ids.title_panel_crop_button));
		// Picking the 1 : 1 ratio and cutting writes the trimmed copy into the external cache dir,
		// named after the source with _trim.
		AppDriver.clickText(activity, "1 : 1");
		AppDriver.click(AppDriver.find(activity, Ids.title_panel_cut_button));

		Bitmap trimmed = BitmapFactory.decodeFile(new File(activity.getExternalCacheDir(), "a_trim.jpg").getPath());
		assertEquals(trimmed.getWidth(), trimmed.getHeight());
		// The result is square and its centre still shows the red picture.
		assertColor(Color.RED, trimmed.getPixel(trimmed.getWidth() / 2, trimmed.getHeight() / 2));

		// Confirming the preview asks for an album; the copy then lands there under the same name.
		AppDriver.press(AppDriver.dialog(activity, "TrimmedBitmapPreviewDialog"), Dialog.BUTTON_POSITIVE);
		AppDriver.chooseText(activity, "Holiday");
		assertTrue(new File(camera, "Holiday/a_trim.jpg").exists());
	}

	// ---- the action panel (long-click on the picture) ----

	@Test
	public void deleteFromPanelRemovesFile() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg", "b.jpg");
		showPanel(activity, 0);
		// deleteConfirmed carries the delete button through its confirmation, unlike the single
		// click tested below.
		AppDriver.deleteConfirmed(activity, AppDriver.find(activity, Ids.media_viewer_action_panel_remove_button));

		assertFalse(new File(camera, "Holiday/a.jpg").exists());
		// The page that remains becomes 1 of 1.
		assertEquals("(1/1) ", title(activity));
	}

	@Test
	public void deletingTheLastPageCountsWhatIsLeft() throws Exception {
		AppDriver.picture(new File(camera, "Holiday/a.jpg"), Color.RED);
		AppDriver.picture(new File(camera, "Holiday/b.jpg"), Color.GREEN);
		// Opens the second thumbnail directly, so the deleted page is the last one.
		BaseActivity activity = openGrid("Holiday", 1);
		showPanel(activity, 1);
		AppDriver.deleteConfirmed(activity, AppDriver.find(activity, Ids.media_viewer_action_panel_remove_button));

		assertFalse(new File(camera, "Holiday/b.jpg").exists());
		// After the last page is deleted, the counter points to the page left, not past the end.
		assertEquals("(1/1) ", title(activity));
	}

	@Test
	public void singleTapOnDeleteOnlyHints() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg");
		showPanel(activity, 0);
		AppDriver.click(AppDriver.find(activity, Ids.media_viewer_action_panel_remove_button));
		// 600 ms of looper time lets the pending single tap resolve; it only shows a hint toast
		// and opens no confirmation dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		assertEquals("Double tap to delete.", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.dialog(activity, "MessageDialog1"));
		assertTrue(new File(camera, "Holiday/a.jpg").exists());
	}

	@Test
	public void moveFromPanelMovesFileToChosenAlbum() throws Exception {
		// Family must exist as an album to be offered as a move target.
		AppDriver.picture(new File(camera, "Family/x.jpg"), Color.BLUE);
		BaseActivity activity = openViewer("Holiday", "a.jpg", "b.jpg");
		showPanel(activity, 0);
		AppDriver.clickText(activity, "Move");
		// The file keeps its name in the new album, and the viewer drops the moved page.
		AppDriver.chooseText(activity, "Family");

		assertFalse(new File(camera, "Holiday/a.jpg").exists());
		assertTrue(new File(camera, "Family/a.jpg").exists());
		assertEquals("(1/1) ", title(activity));
	}

	@Test
	public void shareFromPanelSendsPicture() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg");
		showPanel(activity, 0);
		AppDriver.clickText(activity, "Share");

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		// Share sends the file itself as a file URI in EXTRA_STREAM, typed image/jpeg.
		assertEquals(Uri.fromFile(new File(camera, "Holiday/a.jpg")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void slideshowMovesOnAfterChosenInterval() throws Exception {
		BaseActivity activity = openViewer("Holiday", "a.jpg", "b.jpg");
		showPanel(activity, 0);
		AppDriver.clickText(activity, "Slideshow");
		// Slideshow starts PagingTimeSettingActivity for a result. The test builds that activity
		// from the same intent, keys in 2 and Start, and hands its result back to the viewer.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		PagingTimeSettingActivity keypad = Robolectric.buildActivity(PagingTimeSettingActivity.class, asked.intent).setup().get();
		AppDriver.clickText(keypad, "2");
		AppDriver.clickText(keypad, "Start");
		shadowOf(activity).receiveResult(asked.intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());

		ViewPager pager = pager(activity);
		// At 1.9 s the pager is still on the first page and by 2.1 s it has moved on, so the keyed
		// 2 means two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void slideshowKeypadRefusesZeroInterval() {
		// Built without an intent, since only the keypad is under test.
		PagingTimeSettingActivity keypad = Robolectric.buildActivity(PagingTimeSettingActivity.class).setup().get();
		AppDriver.clickText(keypad, "0");
		AppDriver.clickText(keypad, "Start");

		// A zero interval keeps the keypad open and names the refused value in a toast.
		assertFalse(keypad.isFinishing());
		assertEquals("Invalid: 0", ShadowToast.getTextOfLatestToast());
	}

	// ---- GIF and video ----

	@Test
	public void gifShowsItsFramesInTurn() throws Exception {
		AppDriver.gif(new File(camera, "Anim/a.gif"));
		// A GIF page's image view is an AnimatedGifView.
		AnimatedGifView image = (AnimatedGifView) page(pager(openGrid("Anim", 0)), 0).getImageView();
		// Waiting for blue and then red proves the view moves between frames rather than holding
		// one.
		assertEquals(Color.BLUE, drawUntil(image, Color.BLUE));
		assertEquals(Color.RED, drawUntil(image, Color.RED));
	}

	/** Draws the view, as the screen does, until it shows the colour (or 5 s have passed). */
	private static int drawUntil(AnimatedGifView image, int color) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		long end = System.currentTimeMillis() + 5000;
		do {
			// Each round advances looper time by 50 ms, draws, then also lets 20 ms of real time
			// pass; the 5 s limit is measured by the wall clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			image.draw(canvas);
			AppDriver.sleep(20);
		} while (color(image.getDrawable(), 1, 1) != color && System.currentTimeMillis() < end);
		// Returns the last colour seen, so a timeout fails the caller's assertEquals showing the
		// actual colour.
		return color(image.getDrawable(), 1, 1);
	}

	@Test
	public void videoShowsFrameAndPlaysOnTap() throws Exception {
		File clip = new File(camera, "Clips/clip.mp4");
		clip.getParentFile().mkdirs();
		// Only a short header is written. The shadow retriever and media player take their data
		// from the registrations below, keyed by path.
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.YELLOW);
		// The yellow frame is registered at 1 000 000 microseconds, one second into the two-second
		// clip.
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, frame);
		// Every source reports a 20 s duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));

		// Video pages are found by position tag like image pages, but they are VideoPlayerView.
		VideoPlayerView video = (VideoPlayerView) pager(openGrid("Clips", 0)).findViewWithTag(0);
		assertEquals(Color.YELLOW, color(video.getImageView().getDrawable(), 8, 8));
		// Before any tap the page shows the retrieved still frame and the player is only
		// initialized.
		assertEquals(ShadowMediaPlayer.State.INITIALIZED, shadowOf(video.mediaPlayer).getState());

		AppDriver.click(video.getImageView());
		// Tapping the still image starts playback.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(video.mediaPlayer).getState());

		// Restarted half a second back, then paused and resumed with the controller's button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		video.rewind();
		AppDriver.settle();
		AppDriver.click(video.getImageView());
		AppDriver.click(video);
		// The pause button is looked up by the platform MediaController's internal id.
		View pause = video.mediaController.findViewById(com.android.internal.R.id.pause);
		pause.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(video.mediaPlayer).getState());
		int paused = video.mediaPlayer.getCurrentPosition();
		// After a second of play and the rewind, the position must still be above 500 ms.
		assertTrue(paused > 500);
		// The same button resumes, and playback goes on from the paused position, not before it.
		pause.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(video.mediaPlayer).getState());
		assertTrue(video.mediaPlayer.getCurrentPosition() >= paused);
	}

	// ---- GifDecoder's rules ----

	@Test
	public void gifDecoderReadsFramesColoursAndDelays() throws Exception {
		byte[] gif = gifBytes();
		// control returns the packed byte's index. The next two bytes hold the frame delay in
		// hundredths of a second, low byte first, so 5 means 50 ms.
		gif[control(gif, 0) + 1] = 5;
		// A zero delay on frame 1 is reported as 100 ms, as the assertion below shows.
		gif[control(gif, 1) + 1] = 0;
		GifDecoder decoder = decode(gif);

		assertEquals(2, decoder.getFrameCount());
		assertEquals(4, decoder.getWidth());
		assertEquals(50, decoder.getDelay(0));
		assertEquals(100, decoder.getDelay(1));
		// Frame 0 is red and frame 1 blue at pixel (3, 3) of the 4-pixel-wide image.
		assertEquals(Color.RED, decoder.getBitmap(0).getPixel(3, 3));
		assertEquals(Color.BLUE, decoder.getBitmap(1).getPixel(3, 3));
	}

	@Test
	public void gifDecoderDrawsTransparentPixelsOverWhatDisposalLeft() throws Exception {
		byte[] gif = gifBytes();
		// Packed byte 1 sets only the transparency flag on frame 1, and the byte at offset 3 makes
		// colour index 1 its transparent index.
		gif[control(gif, 1)] = 1;
		gif[control(gif, 1) + 3] = 1;
		// With no disposal on frame 0, its red stays visible where frame 1 is transparent.
		assertEquals(Color.RED, decode(gif).getBitmap(1).getPixel(2, 2));

		// Disposal method 2, in bits 2 to 4, restores frame 0's area to background before frame 1
		// is drawn, so the pixel turns transparent. The edits to frame 1 above are still in the
		// array.
		gif[control(gif, 0)] = 2 << 2;
		assertEquals(Color.TRANSPARENT, decode(gif).getBitmap(1).getPixel(2, 2));
	}

	@Test
	public void gifDecoderRejectsFileThatIsNoGif() throws Exception {
		// A PNG written under a .gif name.
		File bad = AppDriver.picture(new File(camera, "Anim/no.gif"), Color.RED);
		try {
			// load must throw IOException for content that is not a GIF.
			new GifDecoder().load(bad);
			fail("a PNG loaded as GIF");
		} catch (IOException expected) {
		}
	}

	// ---- helpers ----

	/** Writes the pictures into the album, opens it and clicks the first thumbnail. */
	private BaseActivity openViewer(String album, String... names) throws IOException {
		// One colour per name, so at most two names can be passed.
		int[] colors = {Color.RED, Color.GREEN};
		for (int i = 0; i < names.length; i++) {
			AppDriver.picture(new File(camera, album + "/" + names[i]), colors[i]);
		}
		return openGrid(album, 0);
	}

	private static BaseActivity openGrid(String album, int item) {
		BaseActivity activity = AppDriver.launchMain();
		AppDriver.clickText(activity, album);
		// Thumbnails carry the tag photo followed by their index in the grid.
		AppDriver.click(activity.getWindow().getDecorView().findViewWithTag("photo" + item));
		return activity;
	}

	private static ViewPager pager(BaseActivity activity) {
		return (ViewPager) AppDriver.find(activity, Ids.fragment_media_viewer_view_pager);
	}

	private static ImageTrimLayout page(ViewPager pager, int position) {
		// Pages are tagged with their pager position.
		return (ImageTrimLayout) pager.findViewWithTag(position);
	}

	/** A long-click on the picture shows the action panel and the title panel. */
	private static void showPanel(BaseActivity activity, int position) {
		AppDriver.longClick(page(pager(activity), position).getImageView());
	}

	private static String title(BaseActivity activity) {
		return ((TextView) activity.findViewById(Ids.title_panel_sub_text_area)).getText().toString();
	}

	private static BitmapDrawable shown(ImageTrimLayout page) {
		return (BitmapDrawable) page.getImageView().getDrawable();
	}

	private static int color(Object drawable, int x, int y) {
		return ((BitmapDrawable) drawable).getBitmap().getPixel(x, y);
	}

	/** JPEG keeps a colour only nearly (the codec may differ a little by platform). */
	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift <= 24; shift += 8) {
			// Compares all four bytes, alpha included, allowing up to 8 per byte.
			if (Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) > 8) {
				fail(String.format("colour %08x, expected %08x", actual, expected));
			}
		}
	}

	private static float scale(ImageView image) {
		// Horizontal scale entry of the image matrix.
		return values(image)[Matrix.MSCALE_X];
	}

	private static float[] values(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	private static void touch(View view, long down, long time, int action, float x, float y) {
		// Single-pointer event with no meta state; the shared down time ties moves and the up to
		// their gesture.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch, since obtained events come from a pool.
		event.recycle();
	}

	private byte[] gifBytes() throws IOException {
		// Fresh bytes of the generated two-frame GIF, so each rule test edits its own copy.
		return Files.readAllBytes(AppDriver.gif(new File(camera, "Anim/a.gif")).toPath());
	}

	/** Where the packed byte of the frame's graphic control extension (21 F9 04) is. */
	private static int control(byte[] gif, int frame) {
		// Scans for the extension introducer 0x21, label 0xF9 and block size 4. frame counts down
		// on each match, so the block of the asked frame is the one returned.
		for (int i = 0; i + 2 < gif.length; i++) {
			if (gif[i] == 0x21 && gif[i + 1] == (byte) 0xF9 && gif[i + 2] == 4 && frame-- == 0) {
				// i + 3 skips the three header bytes to reach the packed byte.
				return i + 3;
			}
		}
		// Reached when the file has fewer control blocks than the frame asked for.
		throw new AssertionError("no control block");
	}

	private GifDecoder decode(byte[] gif) throws IOException {
		File file = new File(camera, "Anim/rule.gif");
		// Each call overwrites the same rule.gif.
		Files.write(file.toPath(), gif);
		GifDecoder decoder = new GifDecoder();
		decoder.load(file);
		// Loading goes on in the background, so the test polls isLoading before reading frames.
		while (decoder.isLoading()) {
			AppDriver.sleep(5);
		}
		return decoder;
	}
}
