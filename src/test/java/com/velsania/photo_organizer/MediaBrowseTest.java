/*
 * Tests browsing an album and the jobs on its selection. The UI tests build albums as folders of
 * generated pictures under DCIM/Camera. They set the view mode in preferences, open the album from
 * the album list and act on the grid or the list through view ids and tags. They check the files
 * on disk, the shown cells or names, and the stored preferences. The rule tests at the end fill
 * MediaInfo directly and check the sort and filter order through its visible paths. No UI is
 * involved there.
 */
package com.velsania.photo_organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing an album as a grid or a list, and the jobs on its selection. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {
	private File camera;

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
		// Each album is a subfolder of this one, and path builds every expected absolute path from
		// it.
		camera = new File(AppDriver.dcim(), "Camera");
		AppDriver.acceptTerms();
	}

	// ---- opening an album ----

	@Test
	public void opensAlbumAsGridOfThumbnails() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		BaseActivity activity = open("Holiday");
		assertEquals(Arrays.asList(path("Holiday", "a.jpg"), path("Holiday", "b.jpg")), cells(activity));
		for (ImageView image : images(activity)) {
			assertTrue(image.getDrawable() instanceof BitmapDrawable);
		}
		// The title shows the album's picture count, here two.
		assertNotNull(AppDriver.findText(activity, "(2) "));
	}

	@Test
	public void opensAlbumAsListOfFileNames() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		listMode();
		BaseActivity activity = open("Holiday");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MediaList"));
		assertNotNull(AppDriver.findText(activity, "a.jpg"));
		assertNotNull(AppDriver.findText(activity, "b.jpg"));
	}

	@Test
	public void subMenuSwitchesGridToListAndBack() throws IOException {
		pictures("Holiday", "a.jpg");
		BaseActivity activity = open("Holiday");
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_media_list_mode);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MediaList"));
		assertNotNull(AppDriver.findText(activity, "a.jpg"));
		// PREFERENCE_MODE is 1 for the list and 0 for the grid. Each default passed to getInt is
		// the value the check does not expect, so a missing key fails the test.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("PREFERENCE_MODE", 0));
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_media_list_mode);
		assertEquals(Arrays.asList(path("Holiday", "a.jpg")), cells(activity));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("PREFERENCE_MODE", 1));
	}

	// ---- selection and the action panel (grid) ----

	@Test
	public void longPressSelectsOneThumbnail() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		BaseActivity activity = open("Holiday");
		// A cell is the image's parent, and index 1 is b.jpg in the default order. Long-pressing
		// it selects that file alone.
		AppDriver.longClick((View) images(activity).get(1).getParent());
		assertEquals(Arrays.asList(new File(path("Holiday", "b.jpg"))), grid(activity).getSelectedFiles());
		assertEquals(View.VISIBLE, activity.findViewById(Ids.media_list_action_panel).getVisibility());
		assertTrue(activity.findViewById(Ids.media_list_action_panel_share_button).isEnabled());
	}

	@Test
	public void selectAllThenCancelAll() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		BaseActivity activity = open("Holiday");
		AppDriver.click(activity.findViewById(Ids.title_panel_select_all_button));
		assertEquals(2, grid(activity).getSelectedFiles().size());
		assertEquals(View.VISIBLE, activity.findViewById(Ids.media_list_action_panel).getVisibility());
		AppDriver.click(activity.findViewById(Ids.title_panel_cancel_all_button));
		assertEquals(0, grid(activity).getSelectedFiles().size());
		assertEquals(View.GONE, activity.findViewById(Ids.media_list_action_panel).getVisibility());
	}

	@Test
	public void deleteRemovesSelectionFromDiskAndGrid() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		BaseActivity activity = open("Holiday");
		AppDriver.longClick((View) images(activity).get(0).getParent());
		delete(activity);
		assertFalse(new File(path("Holiday", "a.jpg")).exists());
		assertTrue(new File(path("Holiday", "b.jpg")).exists());
		assertEquals(Arrays.asList(path("Holiday", "b.jpg")), cells(activity));
	}

	@Test
	public void moveTakesSelectionToAnotherAlbum() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		pictures("Family", "c.jpg");
		BaseActivity activity = open("Holiday");
		AppDriver.longClick((View) images(activity).get(0).getParent());
		AppDriver.click(activity.findViewById(Ids.media_list_action_panel_move_button));
		AppDriver.chooseText(activity, "Family");
		assertFalse(new File(path("Holiday", "a.jpg")).exists());
		assertTrue(new File(path("Family", "a.jpg")).exists());
		assertEquals(Arrays.asList(path("Holiday", "b.jpg")), cells(activity));
	}

	@Test
	public void shareToOthersSendsSelection() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		installLine();
		BaseActivity activity = open("Holiday");
		AppDriver.click(activity.findViewById(Ids.title_panel_select_all_button));
		AppDriver.click(activity.findViewById(Ids.media_list_action_panel_share_button));
		AppDriver.chooseText(activity, "Share to other apps");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	// ---- sort, columns and filters (grid) ----

	@Test
	public void sortDialogOrdersGridBySizeDescending() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg", "c.jpg");
		// a.jpg is left as it is and b.jpg grows the most, so descending size gives b, c, a.
		AppDriver.grow(new File(path("Holiday", "b.jpg")), 3000);
		AppDriver.grow(new File(path("Holiday", "c.jpg")), 1000);
		BaseActivity activity = open("Holiday");
		AppDriver.click(activity.findViewById(Ids.title_panel_sort_button));
		AppDriver.chooseText(activity, "Size (descending)");
		assertEquals(Arrays.asList(path("Holiday", "b.jpg"), path("Holiday", "c.jpg"), path("Holiday", "a.jpg")), cells(activity));
	}

	@Test
	public void portraitColumnsSetTheGridsRowLength() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg", "c.jpg");
		BaseActivity activity = open("Holiday");
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_column_portrait);
		AppDriver.chooseText(activity, "2");
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("PREFERENCE_COLUMN_PORTRAIT", null));
		// Three pictures in two columns make two table rows: two cells, then one.
		assertEquals(2, grid(activity).getColumn());
		assertEquals(2, ((TableLayout) grid(activity).findViewById(Ids.thumbnails_view_thumbnails)).getChildCount());
	}

	@Test
	public void landscapeColumnsSetTheGridsRowLengthInLandscape() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg", "c.jpg");
		RuntimeEnvironment.setQualifiers("land");
		BaseActivity activity = open("Holiday");
		// Before any choice, landscape shows six columns.
		assertEquals(6, grid(activity).getColumn());
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_column_landscape);
		AppDriver.chooseText(activity, "2");
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getString("PREFERENCE_COLUMN_LANDSCAPE", null));
		assertEquals(2, grid(activity).getColumn());
	}

	@Test
	public void gridFiltersFollowTheSubMenuSwitches() throws IOException {
		pictures("Holiday", "a.jpg");
		// Holds text bytes under a video name, so the app cannot index it as media.
		junk(path("Holiday", "b.mp4"));
		BaseActivity activity = open("Holiday");
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_filter_unsupported);
		AppDriver.click(AppDriver.find(activity, Ids.fragment_sub_menu_filter_image));
		// The stored filter 6 is the value that applyFilter(6) in
		// unsupportedFiltersShowMediaOfTheirKindIndexedOrNot shows as the unindexed video alone.
		// So the grid keeps only b.mp4.
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("PREFERENCE_FILTER", 0));
		assertEquals(Arrays.asList(path("Holiday", "b.mp4")), cells(activity));
	}

	// ---- the list ----

	@Test
	public void listFiltersFollowTheSubMenuSwitches() throws IOException {
		pictures("Holiday", "a.jpg");
		junk(path("Holiday", "b.mp4"));
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.clickSubMenu(activity, Ids.fragment_sub_menu_filter_video);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).getInt("PREFERENCE_FILTER", 0));
		// Filter 1 keeps only indexed images, as applyFilter(1) does in
		// localFiltersShowOnlyIndexedMediaOfTheirKind. The junk video is hidden.
		assertEquals(Arrays.asList("a.jpg"), names(activity));
	}

	@Test
	public void listSortDialogOrdersByTimeDescending() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg", "c.jpg");
		// Times in milliseconds: a is the newest and b the oldest, so descending time gives a, c,
		// b.
		new File(path("Holiday", "a.jpg")).setLastModified(1500000000000L);
		new File(path("Holiday", "b.jpg")).setLastModified(1300000000000L);
		new File(path("Holiday", "c.jpg")).setLastModified(1400000000000L);
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.click(activity.findViewById(Ids.title_panel_sort_button));
		AppDriver.chooseText(activity, "Time (descending)");
		assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), names(activity));
	}

	@Test
	public void listDeleteRemovesSelection() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		listMode();
		BaseActivity activity = open("Holiday");
		// Rows are tagged row0, row1 and so on in shown order, so row 1 is b.jpg.
		AppDriver.longClick(row(activity, 1));
		delete(activity);
		assertFalse(new File(path("Holiday", "b.jpg")).exists());
		assertEquals(Arrays.asList("a.jpg"), names(activity));
	}

	@Test
	public void listMoveNumbersAClashingName() throws IOException {
		pictures("Holiday", "a.jpg");
		// Family already holds a.jpg and a(1).jpg, so the moved a.jpg must take the next free
		// number, a(2).jpg. Family's own a.jpg stays.
		pictures("Family", "a.jpg", "a(1).jpg");
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.longClick(row(activity, 0));
		AppDriver.click(activity.findViewById(Ids.media_list_action_panel_move_button));
		AppDriver.chooseText(activity, "Family");
		assertFalse(new File(path("Holiday", "a.jpg")).exists());
		assertTrue(new File(path("Family", "a.jpg")).exists());
		assertTrue(new File(path("Family", "a(2).jpg")).exists());
	}

	@Test
	public void listItemMenuRenamesAndRedatesAFile() throws IOException {
		pictures("Holiday", "a.jpg");
		new File(path("Holiday", "a.jpg")).setLastModified(1600000005000L);
		listMode();
		BaseActivity activity = open("Holiday");
		// A list row's child 1 holds the name, child 2 opens the item menu and child 3 is the
		// selection checkbox.
		AppDriver.click(row(activity, 0).getChildAt(2));
		UtilityDialogFragment dialog = AppDriver.dialog(activity, "InputFileNameDialog");
		((EditText) dialog.getCustomView().findViewById(Ids.edit1)).setText("beach");
		((DatePicker) dialog.getCustomView().findViewById(Ids.datepicker)).updateDate(2020, Calendar.JUNE, 15);
		((TimePicker) dialog.getCustomView().findViewById(Ids.timepicker)).setHour(10);
		((TimePicker) dialog.getCustomView().findViewById(Ids.timepicker)).setMinute(30);
		AppDriver.press(dialog, Dialog.BUTTON_POSITIVE);
		File beach = new File(path("Holiday", "beach.jpg"));
		assertTrue(beach.exists());
		assertFalse(new File(path("Holiday", "a.jpg")).exists());
		Calendar date = Calendar.getInstance();
		date.clear();
		// The dialog sets only the date, the hour and the minute. The seconds come from the
		// earlier time: 1600000005000 ms is 1600000005 s, and that value mod 60 is 45.
		date.set(2020, Calendar.JUNE, 15, 10, 30, 45);
		assertEquals(date.getTimeInMillis(), beach.lastModified());
		// EXIF DateTime uses the yyyy:MM:dd HH:mm:ss form with the same local time as the file's
		// new date.
		assertEquals("2020:06:15 10:30:45", new ExifInterface(beach.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME));
		assertEquals(Arrays.asList("beach.jpg"), names(activity));
	}

	@Test
	public void listSelectAllThenCancelAll() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.click(activity.findViewById(Ids.title_panel_select_all_button));
		assertTrue(((CheckBox) row(activity, 1).getChildAt(3)).isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(Ids.media_list_action_panel).getVisibility());
		AppDriver.click(activity.findViewById(Ids.title_panel_cancel_all_button));
		assertFalse(((CheckBox) row(activity, 1).getChildAt(3)).isChecked());
		assertEquals(View.GONE, activity.findViewById(Ids.media_list_action_panel).getVisibility());
	}

	@Test
	public void listShareToOthersSendsTheOneSelectedFile() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		installLine();
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.longClick(row(activity, 1));
		AppDriver.click(activity.findViewById(Ids.media_list_action_panel_share_button));
		AppDriver.chooseText(activity, "Share to other apps");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(Uri.fromFile(new File(path("Holiday", "b.jpg"))), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void renameOntoATakenNameIsRefused() throws IOException {
		pictures("Holiday", "a.jpg", "b.jpg");
		listMode();
		BaseActivity activity = open("Holiday");
		AppDriver.click(row(activity, 0).getChildAt(2));
		UtilityDialogFragment dialog = AppDriver.dialog(activity, "InputFileNameDialog");
		((EditText) dialog.getCustomView().findViewById(Ids.edit1)).setText("b");
		AppDriver.press(dialog, Dialog.BUTTON_POSITIVE);
		// The typed name b gets the .jpg extension and clashes with the existing b.jpg. The app
		// shows a toast, leaves a.jpg in place and keeps the dialog open.
		assertEquals("Invalid: b.jpg", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(path("Holiday", "a.jpg")).exists());
		assertTrue(dialog.getDialog().isShowing());
	}

	// ---- rules ----

	@Test
	public void sortByPathAscendingAndDescending() {
		// All three entries are added as indexed, with equal sizes and times, so only the path
		// decides the order.
		MediaInfo info = media(new String[] {"/s/b.jpg", "/s/c.jpg", "/s/a.jpg"}, new long[] {1, 1, 1}, new long[] {1, 1, 1});
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_FILENAME_ASCENDING);
		assertEquals(Arrays.asList("/s/a.jpg", "/s/b.jpg", "/s/c.jpg"), paths(info));
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_FILENAME_DESCENDING);
		assertEquals(Arrays.asList("/s/c.jpg", "/s/b.jpg", "/s/a.jpg"), paths(info));
	}

	@Test
	public void sortBySizeBreaksTiesByAscendingPathBothWays() {
		// Sizes 20, 10, 20. Ascending gives b (10), then a and c. Descending gives a and c, then
		// b. Both ways the tied 20s stay in ascending path order, a before c.
		MediaInfo info = media(new String[] {"/s/c.jpg", "/s/b.jpg", "/s/a.jpg"}, new long[] {20, 10, 20}, new long[] {0, 0, 0});
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_FILESIZE_ASCENDING);
		assertEquals(Arrays.asList("/s/b.jpg", "/s/a.jpg", "/s/c.jpg"), paths(info));
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_FILESIZE_DESCENDING);
		assertEquals(Arrays.asList("/s/a.jpg", "/s/c.jpg", "/s/b.jpg"), paths(info));
	}

	@Test
	public void sortByTimeBreaksTiesByPathInTheSameDirection() {
		// Times 200, 100, 200. Ascending gives b, a, c. Descending gives c, a, b, so here the tie
		// between a and c flips with the direction.
		MediaInfo info = media(new String[] {"/s/c.jpg", "/s/b.jpg", "/s/a.jpg"}, new long[] {0, 0, 0}, new long[] {200, 100, 200});
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_TIME_CREATED_ASCENDING);
		assertEquals(Arrays.asList("/s/b.jpg", "/s/a.jpg", "/s/c.jpg"), paths(info));
		info.sort(AppDriver.app(), MediaSortComparator.SORT_MODE_TIME_CREATED_DESCENDING);
		assertEquals(Arrays.asList("/s/c.jpg", "/s/a.jpg", "/s/b.jpg"), paths(info));
	}

	@Test
	public void localFiltersShowOnlyIndexedMediaOfTheirKind() {
		// Filter 3 at start shows the indexed image and video. c.jpg, added without md5 and with
		// false, is hidden but still counts in the total of 3.
		MediaInfo info = new MediaInfo(3);
		info.add("/s/a.jpg", null, "md5", 1, 1, "0", true);
		info.add("/s/b.mp4", null, "md5", 1, 1, "0", true);
		info.add("/s/c.jpg", null, null, 1, 1, "0", false);
		assertEquals(Arrays.asList("/s/a.jpg", "/s/b.mp4"), paths(info));
		assertEquals(3, info.getTotalCount());
		assertEquals(1, info.getVideoCount());
		info.applyFilter(1);
		assertEquals(Arrays.asList("/s/a.jpg"), paths(info));
		info.applyFilter(2);
		assertEquals(Arrays.asList("/s/b.mp4"), paths(info));
		// Filter 4 shows only the entry that the others hide, c.jpg.
		info.applyFilter(4);
		assertEquals(Arrays.asList("/s/c.jpg"), paths(info));
		info.applyFilter(3);
		info.remove("/s/b.mp4");
		// Removing the only video drops the video count to 0. After clear, the total is 0 and no
		// filter shows anything.
		assertEquals(0, info.getVideoCount());
		info.clear();
		info.applyFilter(4);
		assertEquals(0, info.getTotalCount());
		assertEquals(Arrays.asList(), paths(info));
	}

	@Test
	public void unsupportedFiltersShowMediaOfTheirKindIndexedOrNot() {
		// Filter 5 shows only a.jpg, the one indexed entry. The unindexed video and the text file
		// stay hidden.
		MediaInfo info = new MediaInfo(5);
		info.add("/s/a.jpg", null, "md5", 1, 1, "0", true);
		info.add("/s/b.mp4", null, null, 1, 1, "0", false);
		info.add("/s/c.txt", null, null, 1, 1, "0", false);
		assertEquals(Arrays.asList("/s/a.jpg"), paths(info));
		info.applyFilter(6);
		assertEquals(Arrays.asList("/s/b.mp4"), paths(info));
		// Filter 7 adds indexed images to the unindexed videos that filter 6 shows. Filter 0 shows
		// every entry, the .txt too.
		info.applyFilter(7);
		assertEquals(Arrays.asList("/s/a.jpg", "/s/b.mp4"), paths(info));
		info.applyFilter(0);
		assertEquals(Arrays.asList("/s/a.jpg", "/s/b.mp4", "/s/c.txt"), paths(info));
		// b.mp4 was added without md5 and with false, and the video count stays 0 with it present.
		assertEquals(0, info.getVideoCount());
	}

	// ---- helpers ----

	private void pictures(String album, String... names) throws IOException {
		// The colour grows by 0x101010 before each picture, so the files differ: the first is
		// 0xff203040, the second 0xff304050.
		int color = 0xff102030;
		for (String name : names) {
			AppDriver.picture(new File(new File(camera, album), name), color += 0x101010);
		}
	}

	private String path(String album, String name) {
		return new File(new File(camera, album), name).getAbsolutePath();
	}

	/** Starts at the album list and taps the album's row. */
	private BaseActivity open(String album) {
		BaseActivity activity = AppDriver.launchMain();
		AppDriver.clickText(activity, album);
		return activity;
	}

	private static MediaInfo media(String[] paths, long[] sizes, long[] dates) {
		// Filter 0 shows every entry, as unsupportedFiltersShowMediaOfTheirKindIndexedOrNot
		// checks, so paths lists them all in sort order.
		MediaInfo info = new MediaInfo(0);
		for (int i = 0; i < paths.length; i++) {
			info.add(paths[i], null, null, sizes[i], dates[i], "0", true);
		}
		return info;
	}

	private static List<String> paths(MediaInfo info) {
		List<String> paths = new ArrayList<String>();
		// Reads only the visible entries, so the result follows the current filter and sort.
		for (int i = 0; i < info.getVisibleCount(); i++) {
			paths.add(info.getPath(i));
		}
		return paths;
	}

	/** With a share app of its own list installed, sharing asks where to (else it goes to the system at once). */
	private static void installLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		line.applicationInfo = new ApplicationInfo();
		line.applicationInfo.packageName = line.packageName;
		shadowOf(AppDriver.app().getPackageManager()).installPackage(line);
	}

	private static void listMode() {
		// commit writes at once, so the mode is stored before the activity reads it at launch.
		PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putInt("PREFERENCE_MODE", 1).commit();
	}

	private TableRow row(BaseActivity activity, int index) {
		return (TableRow) activity.findViewById(Ids.fragment_media_list_media_list_view).findViewWithTag("row" + index);
	}

	/** The file names the list shows, in order. */
	private List<String> names(BaseActivity activity) {
		List<String> names = new ArrayList<String>();
		TableLayout table = (TableLayout) activity.findViewById(Ids.fragment_media_list_media_list_view).findViewById(Ids.media_list_view_media_list);
		for (int r = 0; table != null && r < table.getChildCount(); r++) {
			// A row's child 1 is a group whose first child is the name's TextView.
			names.add(((TextView) ((ViewGroup) ((TableRow) table.getChildAt(r)).getChildAt(1)).getChildAt(0)).getText().toString());
		}
		return names;
	}

	/** Taps the list's Delete twice and confirms both questions. */
	private void delete(BaseActivity activity) {
		AppDriver.deleteConfirmed(activity, activity.findViewById(Ids.media_list_action_panel_remove_button));
	}

	private static void junk(String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write("not a video".getBytes("US-ASCII"));
		out.close();
	}

	private ThumbnailsView grid(BaseActivity activity) {
		return (ThumbnailsView) activity.findViewById(Ids.fragment_thumbnail_thumbnail_view);
	}

	private List<ImageView> images(BaseActivity activity) {
		List<ImageView> images = new ArrayList<ImageView>();
		// The grid is a table of rows. Each cell is a group whose first child is the ImageView,
		// tagged with the file's path, which cells reads.
		TableLayout table = (TableLayout) grid(activity).findViewById(Ids.thumbnails_view_thumbnails);
		for (int r = 0; table != null && r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				images.add((ImageView) ((ViewGroup) row.getChildAt(c)).getChildAt(0));
			}
		}
		return images;
	}

	/** The paths the grid's cells show, in order. */
	private List<String> cells(BaseActivity activity) {
		List<String> paths = new ArrayList<String>();
		for (ImageView image : images(activity)) {
			paths.add((String) image.getTag());
		}
		return paths;
	}
}
