/*
 * Drives the app's album list through Robolectric, starting each test from a new process. Setup
 * writes one red picture into Camera/Family and three blue ones into Camera/Holiday under DCIM.
 * Each test launches the main activity and acts through AppDriver's clicks, menus and dialogs. It
 * then checks both the folders on disk and the titles, counts and cover pixels in the view tree.
 * Most tests go through start(), which accepts the terms before launch; the two first-start tests
 * launch without it. Media scans are answered by the shadow scanner below, so code waiting on scan
 * callbacks can go on.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsania.resources.Ids;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The album list: first-start terms, albums with counts and covers, search, and the album jobs
 * reached from the title panel and an album's long-click menu. Native graphics, so that covers are
 * the pictures' own pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AlbumListTest.AnsweringScanner.class)
public class AlbumListTest {
	/** The system's media scanner answers each scanned path on its own thread (Robolectric's never answers). */
	@Implements(MediaScannerConnection.class)
	public static class AnsweringScanner {
		/**
		 * Replaces the platform scanFile for every test in this class. Each path is answered with
		 * a content URI under the external files collection whose id is always 1. With a null
		 * callback nothing happens at all.
		 */
		@Implementation
		protected static void scanFile(Context context, final String[] paths, String[] mimeTypes, final OnScanCompletedListener callback) {
			if (callback != null) {
				// Callbacks arrive on a separate thread rather than the main looper, so the code
				// under test gets them off the UI thread.
				new Thread(new Runnable() {
					public void run() {
						for (String path : paths) {
							callback.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1));
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Camera folder under the DCIM directory; every album in these tests is made below it.
	 */
	private File camera;
	/**
	 * Main activity of the current test, set by start() or by a direct launch.
	 */
	private BaseActivity main;

	@Before
	public void pictures() throws Exception {
		AppDriver.newProcess();
		AppDriver.usePathMediaStore();
		camera = new File(AppDriver.dcim(), "Camera");
		// One picture in Family and three in Holiday. The counts 1 and 3, the red and blue covers
		// and the two entries of camera.list() in later tests all rest on this layout.
		AppDriver.picture(new File(camera, "Family/kids.png"), Color.RED);
		for (String name : new String[] {"a.png", "b.png", "c.png"}) {
			AppDriver.picture(new File(camera, "Holiday/" + name), Color.BLUE);
		}
	}

	// --- First start

	@Test
	public void termsAcceptOpensAlbumList() {
		main = AppDriver.launchMain();
		// Until the terms are answered the list is not filled, so no album title is in the view
		// tree yet.
		assertNull(AppDriver.findText(main, "Holiday"));
		AppDriver.press(AppDriver.dialog(main, "TermsConditionsDialog"), Dialog.BUTTON_POSITIVE);
		assertNotNull(AppDriver.findText(main, "Holiday"));
		// Accepting must keep the activity alive, the counterpart of the decline test below.
		assertFalse(main.isFinishing());
	}

	@Test
	public void termsDeclineClosesApp() {
		main = AppDriver.launchMain();
		AppDriver.press(AppDriver.dialog(main, "TermsConditionsDialog"), Dialog.BUTTON_NEGATIVE);
		// Declining finishes the main activity rather than only closing the dialog.
		assertTrue(main.isFinishing());
	}

	// --- The list

	@Test
	public void albumsShowCountAndCover() {
		start();
		assertEquals("1", count("Family"));
		assertEquals("3", count("Holiday"));
		assertColor(Color.RED, coverPixel("Family"));
		assertColor(Color.BLUE, coverPixel("Holiday"));
		// The album store kept in the activity's saved state under ALBUM_INFO must record a scan
		// that ran to the end.
		assertFalse(((PhotoLibraryStore) main.state.getSerializable("ALBUM_INFO")).scanAborted);
	}

	@Test
	public void searchShowsOnlyMatchingAlbums() {
		start();
		// Opening search shows the search area. The query is typed straight into its field, and
		// the list filters once the looper settles.
		AppDriver.click(main.findViewById(Ids.title_panel_start_search_button));
		assertEquals(View.VISIBLE, main.findViewById(Ids.title_panel_search_area).getVisibility());
		((EditText) main.findViewById(Ids.title_panel_search_text_area)).setText("Holi");
		AppDriver.settle();
		assertNotNull(AppDriver.findText(main, "Holiday"));
		assertNull(AppDriver.findText(main, "Family"));
		((EditText) main.findViewById(Ids.title_panel_search_text_area)).setText("holi");
		AppDriver.settle();
		assertNotNull(AppDriver.findText(main, "Holiday"));
		// Stopping search brings back the albums the filter had hidden.
		AppDriver.click(main.findViewById(Ids.title_panel_stop_search_button));
		assertNotNull(AppDriver.findText(main, "Family"));
	}

	// --- Title panel: create

	@Test
	public void createAlbumFromTitlePanel() {
		start();
		AppDriver.click(main.findViewById(Ids.title_panel_add_album_button));
		enterName("Trip");
		// The album is a new folder directly under Camera, and the list shows it without a manual
		// refresh.
		assertTrue(new File(camera, "Trip").isDirectory());
		assertNotNull(AppDriver.findText(main, "Trip"));
	}

	@Test
	public void invalidAlbumNamesCreateNothing() {
		start();
		// An empty name, a slash and a leading dot all get the same character message; an existing
		// album name gets the Invalid message instead.
		String[] names = {"", "a/b", ".dot", "Family"};
		String[] messages = {"These characters cannot be used: . /", "These characters cannot be used: . /",
				"These characters cannot be used: . /", "Invalid: Family"};
		AppDriver.click(main.findViewById(Ids.title_panel_add_album_button));
		// The dialog is opened once. After each refusal it must still be showing, so the next name
		// goes into the same dialog.
		for (int i = 0; i < names.length; i++) {
			enterName(names[i]);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			assertNotNull(AppDriver.dialog(main, "InputAlbumNameDialog"));
		}
		// Only Family and Holiday remain under Camera, and the duplicate-name attempt left
		// Family's picture untouched.
		assertEquals(2, camera.list().length);
		assertTrue(new File(camera, "Family/kids.png").exists());
	}

	// --- Album menu

	@Test
	public void createSubAlbum() {
		start();
		menu("Holiday", "Create sub album");
		enterName("Beach");
		// A sub album is a folder inside the album that was long-clicked.
		assertTrue(new File(camera, "Holiday/Beach").isDirectory());
	}

	@Test
	public void renameAlbum() {
		start();
		menu("Holiday", "Rename");
		// The rename dialog starts filled with the current name.
		assertEquals("Holiday", nameField().getText().toString());
		enterName("Summer");
		assertFalse(new File(camera, "Holiday").exists());
		// Renaming moves the folder with all three pictures, and the list drops the old title.
		assertEquals(3, new File(camera, "Summer").list().length);
		assertNotNull(AppDriver.findText(main, "Summer"));
		assertNull(AppDriver.findText(main, "Holiday"));
	}

	@Test
	public void moveAlbumIntoAnother() {
		start();
		menu("Holiday", "Move");
		// The target is picked by its title in the chooser that Move opens. The whole folder then
		// moves inside Family under its own name.
		AppDriver.chooseText(main, "Family");
		assertFalse(new File(camera, "Holiday").exists());
		assertEquals(3, new File(camera, "Family/Holiday").list().length);
	}

	@Test
	public void makeSecretThenNormal() {
		start();
		menu("Holiday", "Make secret");
		// Making an album secret renames its folder with a leading dot and puts a .nomedia file
		// inside.
		File secret = new File(camera, ".Holiday");
		assertTrue(new File(secret, "a.png").exists());
		assertTrue(new File(secret, ".nomedia").exists());
		assertFalse(new File(camera, "Holiday").exists());
		// Secret albums are left out of the list until secret mode is on.
		assertNull(AppDriver.findText(main, "Holiday"));
		showSecretAlbums();
		// In secret mode the album is listed without its dot, and Make normal reverses the rename.
		menu("Holiday", "Make normal");
		assertTrue(new File(camera, "Holiday/a.png").exists());
		assertFalse(secret.exists());
	}

	@Test
	public void makeSecretOntoATakenNameIsRefusedAndTheListStillUpdates() {
		// A folder named .Holiday already exists, so the rename that Make secret needs has a taken
		// target.
		assertTrue(new File(camera, ".Holiday").mkdirs());
		start();
		menu("Holiday", "Make secret");
		assertEquals("The operation failed.", ShadowToast.getTextOfLatestToast());
		// The refused job leaves the pictures where they were.
		assertTrue(new File(camera, "Holiday/a.png").exists());
		// Creating another album afterwards checks that the list still refreshes after the failed
		// job.
		AppDriver.click(main.findViewById(Ids.title_panel_add_album_button));
		enterName("Trip");
		assertNotNull(AppDriver.findText(main, "Trip"));
	}

	@Test
	public void excludeAlbumDropsItFromTheList() {
		start();
		menu("Holiday", "Exclude");
		assertTrue(new File(camera, "Holiday/a.png").exists());
		assertNull(AppDriver.findText(main, "Holiday"));
		// Excluding only records the folder: the files stay, and the stored exclude set holds its
		// absolute path in lower case.
		assertTrue(PhotoLibraryStore.getExcludeDirectories(main, true).contains(new File(camera, "Holiday").getAbsolutePath().toLowerCase()));
	}

	@Test
	public void deleteAlbumAsksTwice() {
		start();
		menu("Holiday", "Delete");
		// The menu's Delete entry alone leaves the folder alone. A further Delete choice and two
		// message dialogs follow.
		assertTrue(new File(camera, "Holiday").exists());
		AppDriver.chooseText(main, "Delete");
		AppDriver.press(AppDriver.dialog(main, "MessageDialog1"), Dialog.BUTTON_POSITIVE);
		// The folder survives the first confirmation; only the second deletes it.
		assertTrue(new File(camera, "Holiday").exists());
		AppDriver.press(AppDriver.dialog(main, "MessageDialog2"), Dialog.BUTTON_POSITIVE);
		assertFalse(new File(camera, "Holiday").exists());
		assertNull(AppDriver.findText(main, "Holiday"));
	}

	@Test
	public void setAndRemoveAlbumCover() throws Exception {
		start();
		// A green picture outside any album, later handed back as the picker's result.
		File green = AppDriver.picture(new File(AppDriver.app().getCacheDir(), "green.png"), Color.GREEN);
		View frame = item("Holiday").findViewById(Ids.album_list_adapter_frame);
		frame.performClick();
		AppDriver.click(frame);
		// Clicks on the cover frame must end in an ACTION_GET_CONTENT request. The test answers it
		// with a file URI to the green picture.
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(green)));
		AppDriver.settle();
		assertColor(Color.GREEN, coverPixel("Holiday"));
		String holiday = new File(camera, "Holiday").getAbsolutePath();
		// The chosen cover is stored as a file path for the album folder, and that file must
		// exist.
		assertTrue(new File(PhotoLibraryStore.getAlbumCoverPath(main, holiday)).exists());
		// A new process and launch must still show green, so the choice outlives the activity.
		AppDriver.newProcess();
		main = AppDriver.launchMain();
		assertColor(Color.GREEN, coverPixel("Holiday"));
		frame = item("Holiday").findViewById(Ids.album_list_adapter_frame);
		// A long-click on the frame removes the custom cover. The path lookup then yields null and
		// the cover returns to a blue Holiday picture.
		AppDriver.longClick(frame);
		assertNull(PhotoLibraryStore.getAlbumCoverPath(main, holiday));
		assertColor(Color.BLUE, coverPixel("Holiday"));
	}

	// --- Rules the album jobs rest on

	@Test
	public void albumTitlesFollowFolderPathsInOrder() throws Exception {
		// Adds a nested album, an album that sorts before Family, and a secret album holding a
		// secret sub album.
		AppDriver.picture(new File(camera, "Holiday/Beach/d.png"), Color.BLACK);
		AppDriver.picture(new File(camera, "Art/e.png"), Color.BLACK);
		AppDriver.picture(new File(camera, ".Secret/.Kept/f.png"), Color.BLACK);
		start();
		// Two fixed entries come first, then albums sorted by their path below Camera, with a sub
		// album titled parent/child right after its parent. The secret albums are absent.
		assertEquals(Arrays.asList("Uncategorized", "Outside albums", "Art", "Family", "Holiday", "Holiday/Beach"), titles());
		showSecretAlbums();
		// In secret mode the secret albums take their sorted place, with the leading dot dropped
		// from every part of the path.
		assertEquals(Arrays.asList("Uncategorized", "Outside albums", "Art", "Family", "Holiday", "Holiday/Beach", "Secret", "Secret/Kept"), titles());
	}

	@Test
	public void mainPhotoDirectoryIsBusiestDcimFolder() throws Exception {
		File dcim = AppDriver.dcim();
		AppDriver.picture(new File(dcim, "Screenshots/s.png"), Color.BLACK);
		// Camera holds four pictures against one in Screenshots, so Camera is the main directory.
		assertEquals(camera.getAbsolutePath(), PhotoLibraryStore.findMainPhotoDirectory(AppDriver.app()));
		// Empties every album folder, so no DCIM sub folder has pictures left.
		for (File album : new File[] {new File(camera, "Family"), new File(camera, "Holiday"), new File(dcim, "Screenshots")}) {
			for (File file : album.listFiles()) {
				file.delete();
			}
		}
		// With no pictures below it, the result falls back to DCIM itself, which is also among the
		// home directories.
		assertEquals(dcim.getAbsolutePath(), PhotoLibraryStore.findMainPhotoDirectory(AppDriver.app()));
		assertTrue(PhotoLibraryStore.getHomeDirectories(AppDriver.app()).contains(dcim.getAbsolutePath()));
	}

	@Test
	public void hiddenPathRule() throws Exception {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String kids = new File(camera, "Family/kids.png").getAbsolutePath();
		// No .nomedia exists yet, so the picture counts as visible.
		assertFalse(MediaFiles.isHiddenFromMedia(AppDriver.app(), root, kids));
		new File(root, ".nomedia").createNewFile();
		// A .nomedia in the root given as the second argument does not hide paths below it.
		assertFalse(MediaFiles.isHiddenFromMedia(AppDriver.app(), root, kids));
		new File(camera, ".nomedia").createNewFile();
		// A .nomedia in Camera hides files in its sub folders and the sub folders themselves, but
		// not Camera's parent DCIM.
		assertTrue(MediaFiles.isHiddenFromMedia(AppDriver.app(), root, kids));
		assertTrue(MediaFiles.isHiddenFromMedia(AppDriver.app(), root, new File(camera, "Holiday").getAbsolutePath()));
		assertFalse(MediaFiles.isHiddenFromMedia(AppDriver.app(), root, AppDriver.dcim().getAbsolutePath()));
	}

	// --- helpers

	private void start() {
		// Terms are accepted before launch so the list opens without the dialog.
		AppDriver.acceptTerms();
		main = AppDriver.launchMain();
	}

	/** Turns on "Show secret albums" in the title panel's sub menu (no PIN is set). */
	private void showSecretAlbums() {
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_secret_mode);
	}

	/** The titles of the list's entries, in the order shown. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Walks the whole window from the decor view; tree order gives the order on screen.
		collectTitles(main.getWindow().getDecorView(), titles);
		return titles;
	}

	private static void collectTitles(View view, List<String> titles) {
		// Only visible name views count, so entries whose title view is hidden add nothing.
		if (view.getId() == Ids.album_list_adapter_name && view.getVisibility() == View.VISIBLE) {
			titles.add(((TextView) view).getText().toString());
		}
		// Depth-first over children; a view that is not a group ends the recursion.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collectTitles(((ViewGroup) view).getChildAt(i), titles);
		}
	}

	/** The album's cell in the list (the row that holds its title). */
	private View item(String title) {
		// The title's text view must sit directly in the row. findText gives null for an absent
		// title, so this throws for an album that is not listed.
		return (View) AppDriver.findText(main, title).getParent();
	}

	private String count(String title) {
		return ((TextView) item(title).findViewById(Ids.album_list_adapter_count)).getText().toString();
	}

	private int coverPixel(String title) {
		ImageView image = (ImageView) item(title).findViewById(Ids.album_list_adapter_image);
		// Reads pixel (2, 2) near the corner; the covers here are plain colours, so any pixel will
		// do.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(2, 2);
	}

	/** The colours agree within what JPEG leaves of a plain colour. */
	private static void assertColor(int expected, int actual) {
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// Each colour channel may differ by at most 7; alpha is not compared.
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 8);
		assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 8);
		assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	/** Long-clicks the album and picks the entry of its menu. */
	private void menu(String album, String entry) {
		// The long-click opens the album menu, and the entry is then chosen by its text.
		AppDriver.longClick(item(album));
		AppDriver.chooseText(main, entry);
	}

	private EditText nameField() {
		// The name field is looked up in the dialog's custom view, so the dialog must be showing.
		return (EditText) AppDriver.dialog(main, "InputAlbumNameDialog").getCustomView().findViewById(Ids.edit1);
	}

	private void enterName(String name) {
		nameField().setText(name);
		// The positive button submits the name; refused names leave the dialog open.
		AppDriver.press(AppDriver.dialog(main, "InputAlbumNameDialog"), Dialog.BUTTON_POSITIVE);
	}
}
