/*
 * Drives the app through Robolectric as a user would. albums() starts a fresh process, creates the
 * files folder and writes four pictures in the Holiday, Work and .Secret folders under
 * DCIM/Camera, then accepts the terms. Each test then launches the main activity or builds a
 * keypad activity itself. Screens the app starts do not run on their own: the started intent is
 * taken from the shadow, the activity is built from it, and its result is handed back with
 * receiveResult. The last tests call the home and exclude tables directly to check their path
 * rules.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.resources.Ids;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings reached from the album list's sub-menu: its switches, the home and exclude
 * directory screens with the directory selector, the secret-album PIN, and the slideshow interval.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private File camera;
	/**
	 * Set by launchMain, either in the test or through openHome; the keypad-only and table tests
	 * never set it.
	 */
	private BaseActivity main;

	@Before
	public void albums() throws Exception {
		AppDriver.newProcess();
		AppDriver.app().getFilesDir(); // made, as an installed app has it, so settings written before a start are kept
		camera = new File(AppDriver.dcim(), "Camera");
		AppDriver.picture(new File(camera, "Holiday/a.jpg"), Color.RED);
		AppDriver.picture(new File(camera, "Holiday/b.jpg"), Color.GREEN);
		AppDriver.picture(new File(camera, "Work/c.jpg"), Color.BLUE);
		// The PIN tests expect this dot-folder album to stay hidden until secret mode is unlocked
		// or no PIN is set.
		AppDriver.picture(new File(camera, ".Secret/d.jpg"), Color.BLACK);
		AppDriver.acceptTerms();
	}

	// --- Sub-menu switches

	@Test
	public void twoColumnSwitchPutsAlbumsSideBySide() {
		main = AppDriver.launchMain();
		// Rows are compared by identity: in one column each album has its own list row, while with
		// two columns Holiday and Work share one.
		assertTrue(row("Holiday") != row("Work"));
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_two_column_list);
		// This switch closes the sub-menu, unlike the filter switches, which keep it open.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("SubMenu"));
		assertTrue(AppPreferences.isTwoColumnList(main));
		assertTrue(row("Holiday") == row("Work"));
		AppDriver.click(main.findViewById(Ids.title_panel_sub_menu_button));
		// The reopened sub-menu shows the switch state through the view's tag.
		assertEquals(true, main.findViewById(Ids.fragment_sub_menu_two_column_list).getTag());
	}

	@Test
	public void viewerSwitchesKeepTitleBarAndRotateDisplay() {
		main = AppDriver.launchMain();
		openPicture();
		View image = pageImage();
		// Before any change, the orientation follows the sensor and a long press shows the title
		// panel.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		AppDriver.longClick(image);
		assertEquals(View.VISIBLE, main.findViewById(Ids.title_panel).getVisibility());
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_hide_titlebar);
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_rotate_display);
		AppDriver.longClick(image);
		assertEquals(View.VISIBLE, main.findViewById(Ids.title_panel).getVisibility());
		// With rotation switched off, the activity asks for an unspecified orientation instead of
		// the sensor one.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
		// Each preference is read with a default opposite to the expected value, so the assertion
		// fails if the key was never written.
		assertTrue(prefs().getBoolean("PREFERENCE_SHOW_TITLEBAR", false));
		assertFalse(prefs().getBoolean("PREFERENCE_ROTATE_DISPLAY", true));
	}

	@Test
	public void filterSwitchesStayOpenAndHideTheTurnedOffKind() {
		main = AppDriver.launchMain();
		AppDriver.clickText(main, "Holiday");
		// photo0 is the tag of the first tile in the opened album.
		assertNotNull(main.findViewById(Ids.fragment_panel).findViewWithTag("photo0"));
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_filter_image);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SubMenu"));
		assertEquals(false, main.findViewById(Ids.fragment_sub_menu_filter_image).getTag());
		// With images switched off the filter is 2, and Holiday holds only images, so its first
		// tile is gone.
		assertEquals(2, AppPreferences.getFilter(main));
		assertNull(main.findViewById(Ids.fragment_panel).findViewWithTag("photo0"));
	}

	// --- Home directories

	@Test
	public void homeDirectoryAddedWithTheDirectorySelector() {
		// Pictures sits beside DCIM, at the storage root.
		File pictures = new File(camera.getParentFile().getParentFile(), "Pictures");
		pictures.mkdirs();
		openHome();
		AppDriver.click(main.findViewById(Ids.title_panel_add_directory_button));
		AppDriver.clickText(main, "Pictures");
		// The selector shows the chosen folder with the storage root named Internal storage.
		assertTrue(AppDriver.texts(main).contains("Internal storage/Pictures"));
		AppDriver.press(AppDriver.dialog(main, "DirectorySelector"), Dialog.BUTTON_POSITIVE);
		// Camera is already a home when the screen opens, and the added folder goes after it.
		assertEquals(Arrays.asList(camera.getPath(), pictures.getPath()), homeRows());
	}

	@Test
	public void homeDirectoryRemoved() {
		openHome();
		AppDriver.click(deleteIcon(camera.getPath()));
		// Removal asks for confirmation first; once the list is empty, the screen shows its empty
		// text.
		AppDriver.press(AppDriver.dialog(main, "MessageDialog"), Dialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(), homeRows());
		assertNotNull(AppDriver.findText(main, "No items."));
	}

	@Test
	public void homeDirectoriesReorderedByDragging() {
		File pictures = new File(camera.getParentFile().getParentFile(), "Pictures");
		pictures.mkdirs();
		// Both are added directly so their order is known before the drag.
		PhotoLibraryStore.addHomeDirectory(AppDriver.app(), camera.getPath());
		PhotoLibraryStore.addHomeDirectory(AppDriver.app(), pictures.getPath());
		openHome();
		assertEquals(Arrays.asList(camera.getPath(), pictures.getPath()), homeRows());
		ListView list = homeList();
		View first = list.getChildAt(0);
		// The drag keeps x 10 px in from the list's right edge and runs from the middle of the
		// first row to the bottom of the second, swapping them.
		drag(list, list.getWidth() - 10, first.getTop() + first.getHeight() / 2, list.getChildAt(1).getBottom());
		assertEquals(Arrays.asList(pictures.getPath(), camera.getPath()), homeRows());
	}

	@Test
	public void setHomeAutomaticallyFindsTheCameraFolder() {
		openHome();
		// Once the only home is removed, "Set home automatically" finds Camera again and names it
		// in a toast.
		AppDriver.click(deleteIcon(camera.getPath()));
		AppDriver.press(AppDriver.dialog(main, "MessageDialog"), Dialog.BUTTON_POSITIVE);
		AppDriver.click(main.findViewById(Ids.title_panel_add_directory_button));
		AppDriver.clickText(main, "Set home automatically");
		assertEquals(Arrays.asList(camera.getPath()), homeRows());
		assertEquals("Home directory : " + camera.getPath(), ShadowToast.getTextOfLatestToast());
	}

	// --- Exclude directories

	@Test
	public void excludedFolderDisappearsFromTheAlbumList() {
		main = AppDriver.launchMain();
		assertNotNull(AppDriver.findText(main, "Holiday"));
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_exclude_directory);
		AppDriver.click(main.findViewById(Ids.title_panel_add_directory_button));
		// The selector is walked one folder at a time from the storage root down to Holiday.
		AppDriver.clickText(main, "DCIM");
		AppDriver.clickText(main, "Camera");
		AppDriver.clickText(main, "Holiday");
		AppDriver.press(AppDriver.dialog(main, "DirectorySelector"), Dialog.BUTTON_POSITIVE);
		assertNotNull(AppDriver.findText(main, new File(camera, "Holiday").getPath()));
		// Going back to the album list and settling reloads it: Holiday is gone and Work remains.
		main.onBackPressed();
		AppDriver.settle();
		assertNull(AppDriver.findText(main, "Holiday"));
		assertNotNull(AppDriver.findText(main, "Work"));
	}

	@Test
	public void excludeDirectoryRemoved() {
		String work = new File(camera, "Work").getPath();
		main = AppDriver.launchMain();
		// Added straight to the table after launch, so the exclude screen lists it; the view
		// tagged with the path opens the removal dialog.
		PhotoLibraryStore.addExcludeDirectory(main, work);
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_exclude_directory);
		AppDriver.click(main.findViewById(android.R.id.content).findViewWithTag(work));
		AppDriver.press(AppDriver.dialog(main, "MessageDialog"), Dialog.BUTTON_POSITIVE);
		assertNull(AppDriver.findText(main, work));
		main.onBackPressed();
		AppDriver.settle();
		assertNotNull(AppDriver.findText(main, "Work"));
	}

	// --- Secret albums behind a PIN

	@Test
	public void pinSetThenAskedBeforeSecretAlbumsShow() {
		main = AppDriver.launchMain();
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_set_key);
		Activity pin = startedPinScreen("ACTION_SET_KEY");
		// Setting takes the PIN twice: 1234 and 1234.
		keys(pin, "12341234");
		assertTrue(pin.isFinishing());
		assertEquals("PIN code set.", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.findText(main, "Secret"));
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_secret_mode);
		// peek leaves the intent queued for startedPinScreen, and check is kept so the result can
		// be matched to its request.
		Intent check = shadowOf(main).peekNextStartedActivity();
		pin = startedPinScreen("ACTION_CHECK_KEY");
		keys(pin, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		// The keypad's result is handed to main, which then shows the dot-folder album.
		shadowOf(main).receiveResult(check, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		AppDriver.settle();
		assertNotNull(AppDriver.findText(main, "Secret"));
	}

	@Test
	public void wrongPinGivesTheMessageAndDoesNotUnlock() {
		// The PIN is set through the keypad before launch, so main starts with a key stored.
		keys(pinScreen("ACTION_SET_KEY"), "12341234");
		main = AppDriver.launchMain();
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_secret_mode);
		Activity pin = startedPinScreen("ACTION_CHECK_KEY");
		keys(pin, "9999");
		assertEquals("Invalid PIN code.", ShadowToast.getTextOfLatestToast());
		// A wrong PIN keeps the screen open and leaves secret mode off.
		assertFalse(pin.isFinishing());
		assertFalse(AppPreferences.isShowHidden(main));
		assertNull(AppDriver.findText(main, "Secret"));
	}

	@Test
	public void pinChanged() {
		keys(pinScreen("ACTION_SET_KEY"), "12341234");
		main = AppDriver.launchMain();
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_set_key);
		// With a key stored, the same sub-menu item starts a change instead of a set.
		Activity pin = startedPinScreen("ACTION_CANGE_KEY");
		// The old PIN 1234, then the new PIN 5678 twice.
		keys(pin, "123456785678");
		assertTrue(pin.isFinishing());
		Activity check = pinScreen("ACTION_CHECK_KEY");
		// The old PIN no longer passes and the screen stays open; 5678 typed on the same screen
		// then returns OK.
		keys(check, "1234");
		assertFalse(check.isFinishing());
		keys(check, "5678");
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	@Test
	public void pinCleared() {
		keys(pinScreen("ACTION_SET_KEY"), "12341234");
		main = AppDriver.launchMain();
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_remove_key);
		Activity pin = startedPinScreen("ACTION_DELETE_KEY");
		keys(pin, "1234");
		assertEquals("PIN code cleared.", ShadowToast.getTextOfLatestToast());
		// The stored key is removed, so secret mode starts no PIN screen and shows the album at
		// once.
		assertFalse(prefs().contains("PREFERENCE_KEY"));
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_secret_mode);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(AppDriver.findText(main, "Secret"));
	}

	// --- Slideshow interval

	@Test
	public void slideshowIntervalStartsTheViewersSlideshow() {
		main = AppDriver.launchMain();
		openPicture();
		AppDriver.longClick(pageImage());
		AppDriver.click(AppDriver.find(main, Ids.media_viewer_action_panel_slide_show_button));
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(PagingTimeSettingActivity.class.getName(), request.getComponent().getClassName());
		Activity interval = Robolectric.buildActivity(PagingTimeSettingActivity.class, request).setup().get();
		// keys taps 5 and then Start; the result carries interval 5.
		keys(interval, "5Start");
		assertEquals(5L, shadowOf(interval).getResultIntent().getLongExtra("interval", 0));
		shadowOf(main).receiveResult(request, shadowOf(interval).getResultCode(), shadowOf(interval).getResultIntent());
		AppDriver.settle();
		// The viewer fragment's arguments are marked for auto paging.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("Media").getArguments().getBoolean("ON_AUTO_PAGING"));
		ViewPager pager = (ViewPager) main.findViewById(Ids.fragment_media_viewer_view_pager);
		// With interval 5, the pager is still on page 0 after 4000 ms and on page 1 after 5100 ms,
		// so the page turns between the two, consistent with 5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void zeroIntervalIsRefused() {
		// Built from a plain intent, since only the keypad's own check is tested here.
		Activity interval = Robolectric.buildActivity(PagingTimeSettingActivity.class, new Intent(AppDriver.app(), PagingTimeSettingActivity.class)).setup().get();
		// Two zeros give interval 0, which is refused with a toast while the screen stays open.
		keys(interval, "00Start");
		assertEquals("Invalid: 0", ShadowToast.getTextOfLatestToast());
		assertFalse(interval.isFinishing());
	}

	// --- Rules

	@Test
	public void excludeMatchingIgnoresCaseAndCoversSubfolders() throws Exception {
		// Beach lies inside Holiday, and Holidays only shares its prefix.
		AppDriver.picture(new File(camera, "Holiday/Beach/e.jpg"), Color.YELLOW);
		AppDriver.picture(new File(camera, "Holidays/f.jpg"), Color.CYAN);
		PhotoLibraryStore.addHomeDirectory(AppDriver.app(), camera.getPath());
		PhotoLibraryStore.addExcludeDirectory(AppDriver.app(), new File(camera, "HOLIDAY").getPath());
		PhotoLibraryStore library = new PhotoLibraryStore();
		library.scanLibrary(AppDriver.app(), null);
		AppDriver.settle();
		// No Holiday and no Beach appear, so the upper-case HOLIDAY matched both the folder and
		// its subfolder, while Holidays stays.
		assertEquals(new HashSet<Object>(Arrays.asList("Uncategorized", "Holidays", "Work")), new HashSet<Object>(library.getItemNameMap().values()));
	}

	@Test
	public void unexcludingASubfolderUnexcludesItsExcludedParents() {
		ExcludeDirectoryTable table = new ExcludeDirectoryTable().addExcludeDirectory("/s/A").addExcludeDirectory("/s/Ab");
		// true gives the paths lower-cased.
		assertEquals(Arrays.asList("/s/a", "/s/ab"), table.getExcludeDirectories(true));
		// Removing /s/A/c, a folder inside /s/A, also removes /s/A, while /s/Ab, which only shares
		// the prefix, stays in its stored case.
		table.removeExcludeDirectory("/s/A/c");
		assertEquals(Arrays.asList("/s/Ab"), table.getExcludeDirectories(false));
	}

	@Test
	public void homeTableSkipsFoldersInsideAHomeIgnoringCase() {
		// The second path is inside Camera, differing only in case, so it is skipped.
		HomeDirectoryTable table = new HomeDirectoryTable().addHomeDirectory(camera.getPath()).addHomeDirectory(new File(camera.getPath().toUpperCase(), "x").getPath());
		String dcim2 = camera.getParent() + "2";
		new File(dcim2).mkdirs();
		// Index 0 puts DCIM first, even though Camera lies inside it; index 5 is past the end, yet
		// dcim2 is still added last; dcim2/x is skipped as inside dcim2.
		table.addHomeDirectory(0, camera.getParent()).addHomeDirectory(5, dcim2).addHomeDirectory(dcim2 + "/x");
		assertEquals(Arrays.asList(camera.getParent(), camera.getPath(), dcim2), table.getHomeDirectories());
		// Removal by the upper-case path still matches Camera.
		table.removeHomeDirectory(camera.getPath().toUpperCase());
		assertEquals(Arrays.asList(camera.getParent(), dcim2), table.getHomeDirectories());
	}

	// --- Helpers

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppDriver.app());
	}

	private void openHome() {
		main = AppDriver.launchMain();
		AppDriver.clickSubMenu(main, Ids.fragment_sub_menu_select_home);
	}

	private void openPicture() {
		AppDriver.clickText(main, "Holiday");
		AppDriver.click(main.findViewById(Ids.fragment_panel).findViewWithTag("photo0"));
	}

	private View pageImage() {
		// Finds the pager page for position 0 by its tag; its first child is the view the tests
		// long-press.
		return ((ViewGroup) main.findViewById(Ids.fragment_media_viewer_view_pager).findViewWithTag(0)).getChildAt(0);
	}

	/** The list row (a direct child of the album ListView) that shows the text. */
	private View row(String text) {
		return AppDriver.listRow(AppDriver.findText(main, text));
	}

	private ListView homeList() {
		return findList(main.getSupportFragmentManager().findFragmentByTag("Home").getView());
	}

	/**
	 * Depth-first search that returns the first ListView found, or null when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The paths the home directory screen lists, in order. */
	private List<String> homeRows() {
		return paths(homeList(), new ArrayList<String>());
	}

	private static List<String> paths(View view, List<String> paths) {
		// Only texts starting with / count as paths, so labels and empty text are skipped.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("/")) {
			paths.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			paths(((ViewGroup) view).getChildAt(i), paths);
		}
		return paths;
	}

	private View deleteIcon(String path) {
		// Each row's delete view is tagged with its path.
		return AppDriver.find(main, Ids.fragment_panel).findViewWithTag(path);
	}

	private static void drag(View list, int x, int fromY, int toY) {
		// Every event shares one time. Moves run in 5 px steps from fromY up to toY inclusive, so
		// 30 to 100 makes 15 moves, and the UP lands exactly on toY.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int y = fromY; y <= toY; y += 5) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, toY, 0));
		AppDriver.settle();
	}

	/** Builds the PIN screen from the intent the app started, as the system would. */
	private Activity startedPinScreen(String action) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		return Robolectric.buildActivity(PinCheckActivity.class, intent).setup().get();
	}

	/** Taps the keypad keys: digits one by one, then "Start" if given (the keypads start no threads). */
	private static void keys(Activity keypad, String keys) {
		// The pattern splits after each digit that is followed by anything, so "5Start" gives 5
		// and Start, and "00Start" gives 0, 0 and Start; each piece is a key's view tag.
		for (String key : keys.split("(?<=\\d)(?=.)")) {
			keypad.getWindow().getDecorView().findViewWithTag(key).performClick();
		}
	}

	private static Activity pinScreen(String action) {
		// Unlike startedPinScreen, this builds from a fresh intent carrying only the action, so a
		// key can be set before main is launched.
		return Robolectric.buildActivity(PinCheckActivity.class, new Intent(AppDriver.app(), PinCheckActivity.class).setAction(action)).setup().get();
	}
}
