package com.velsania.photo_organizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric as Android would: builds BaseActivity from an intent, runs the
 * main looper until the app's own threads are done, and hands each service intent the app starts
 * to its service, as the system does. Also finds and clicks the app's own controls.
 */
final class AppDriver {
	/**
	 * Threads alive when this class is first loaded, such as the test runner's own, never count as
	 * the app's work in settle.
	 */
	private static final Set<Thread> known = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	/**
	 * One controller per service class name, so repeated starts reach the same instance until it
	 * stops itself. launch and newProcess empty this map.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Grows over the whole run and is never reset, so each start gets a larger start id than every
	 * start before it.
	 */
	private static int startId;

	private AppDriver() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The terms are accepted, as after a first start, so the album list opens at once. */
	static void acceptTerms() {
		// commit() writes synchronously, so the flag is stored before the next launch reads it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("PREFERENCE_ACCEPTED", true).commit();
	}

	static ActivityController<BaseActivity> launch(Intent intent) {
		// Services of an earlier launch are dropped, so this launch creates its own.
		services.clear();
		// DCIM is placed under external storage before the activity is created.
		dcim();
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
		settle();
		return controller;
	}

	/** The intent the launcher starts the app with (MAIN/LAUNCHER). */
	static Intent launcherIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	static BaseActivity launchMain() {
		return launch(launcherIntent()).get();
	}

	/** Runs the main looper, the started services and waits for the app's threads, until all is quiet. */
	static void settle() {
		// Gives up after 20 seconds without failing, so work that never ends shows up as failed
		// assertions rather than a hung test.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		// Quiet means three rounds in a row with no looper work, no service start and no busy
		// thread. One busy round resets the count.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			boolean busy = false;
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			if (!main.isIdle()) {
				main.idle();
				busy = true;
			}
			// Advances the looper clock by 100 ms each round, so delayed messages due within that
			// time run too. Longer delays need an explicit idleFor.
			main.idleFor(Duration.ofMillis(100));
			Intent intent;
			// Starting a service can start more, so intents are handed on until none is left.
			while ((intent = shadowOf(app()).getNextStartedService()) != null) {
				startService(intent);
				busy = true;
			}
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The app's own threads (new Thread: "Thread-N") count while they run or sleep; pool
				// and looper threads of the framework only while they run.
				Thread.State state = t.getState();
				// Daemon threads and threads in plain WAITING never count.
				if (!known.contains(t) && !t.isDaemon() && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
						|| state == Thread.State.TIMED_WAITING && t.getName().startsWith("Thread-"))) {
					busy = true;
				}
			}
			quiet = busy ? 0 : quiet + 1;
			// Quiet rounds pause only 5 ms, so the three closing rounds add about 15 ms.
			sleep(busy ? 20 : 5);
		}
	}

	/**
	 * Delivers a started intent as the system would: creates the service on first use, or after it
	 * stopped itself (destroying the stopped one first), then runs onStartCommand. The intent must
	 * name its component class.
	 */
	@SuppressWarnings("unchecked")
	private static void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
			if (controller != null) {
				controller.destroy();
			}
			try {
				// A class name that cannot be loaded ends the test with IllegalStateException.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller; the sleep just ends early.
			Thread.currentThread().interrupt();
		}
	}

	static void click(View view) {
		view.performClick();
		settle();
	}

	static void longClick(View view) {
		view.performLongClick();
		settle();
	}

	static UtilityDialogFragment dialog(FragmentActivity activity, String tag) {
		return (UtilityDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static UtilityDialogFragment dialog(Fragment fragment, String tag) {
		return (UtilityDialogFragment) fragment.getFragmentManager().findFragmentByTag(tag);
	}

	/** Presses a button (Dialog.BUTTON_POSITIVE, BUTTON_NEGATIVE) of a shown dialog. */
	static void press(UtilityDialogFragment dialog, int which) {
		// The fragment's dialog must be an AlertDialog that is already shown.
		click(((AlertDialog) dialog.getDialog()).getButton(which));
	}

	/** The view in the activity's window or a shown dialog whose text is the given one. */
	static View findText(FragmentActivity activity, String text) {
		for (View root : roots(activity)) {
			View found = findText(root, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View findText(View view, String text) {
		// A hidden view hides its whole subtree, as on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches the whole text exactly, case included. The first match in depth-first order
		// wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view with that id in the activity's window or a shown dialog. */
	static View find(FragmentActivity activity, int id) {
		for (View root : roots(activity)) {
			View found = root.findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The visible texts of the activity's window and its shown dialogs. */
	static List<String> texts(FragmentActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (View root : roots(activity)) {
			collect(root, texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static List<View> roots(FragmentActivity activity) {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		// Only dialogs still showing count. The window's decor view is always first, which
		// chooseText relies on.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(dialog.getWindow().getDecorView());
			}
		}
		return roots;
	}

	/** Draws the window and its shown dialogs into a PNG. */
	static void screenshot(FragmentActivity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, as before the first layout, so each side is
		// at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : roots(activity)) {
			canvas.save();
			// The window is drawn at the top, and each dialog is centred on it.
			canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, root == decor ? 0 : (bitmap.getHeight() - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Clicks the control that shows the text: the text's nearest clickable ancestor (or itself), as a tap would. */
	static void clickText(FragmentActivity activity, String text) {
		View view = findText(activity, text);
		if (view == null) {
			throw new AssertionError("No text \"" + text + "\" in " + texts(activity));
		}
		// Climbs until it reaches a clickable view or the view whose parent is not a View; that
		// top view is then clicked.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		click(view);
	}

	/** The row (the direct child of a ListView) that holds the view. */
	static View listRow(View view) {
		// The view must lie inside a ListView row; each step up casts the parent to View.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Clicks the row of a shown dialog's list that shows the text, as a tap on it would. */
	static void chooseText(FragmentActivity activity, String text) {
		View view = null;
		List<View> roots = roots(activity);
		// Index 0 is the window itself, so only the shown dialogs are searched. The first dialog
		// holding the text wins.
		for (View root : roots.subList(1, roots.size())) {
			view = view != null ? view : findText(root, text);
		}
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" in " + texts(activity));
		}
		View row = listRow(view);
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick reaches the list's OnItemClickListener with the row's position and id,
		// as a tap on the row does.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Opens the title panel's sub-menu and taps the item or switch with that id. */
	static void clickSubMenu(FragmentActivity activity, int item) {
		// The item is searched in the window and in every shown dialog.
		click(activity.findViewById(Ids.title_panel_sub_menu_button));
		click(find(activity, item));
	}

	/** Taps a Delete button twice (it wants a double tap) and confirms both questions. */
	static void deleteConfirmed(FragmentActivity activity, View remove) {
		// No settle after the first tap, so the second tap lands before any posted work runs, as
		// in a quick double tap.
		remove.performClick();
		click(remove);
		// The second dialog is looked up only after the first was answered and the looper settled.
		press(dialog(activity, "MessageDialog1"), Dialog.BUTTON_POSITIVE);
		press(dialog(activity, "MessageDialog2"), Dialog.BUTTON_POSITIVE);
	}

	/** Robolectric keeps the public folders apart from external storage: put DCIM under it, as on a device. */
	static File dcim() {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// Called again on every launch; an existing folder is left as it is.
		dcim.mkdirs();
		return dcim;
	}

	/** Writes a small picture in one colour: PNG or JPEG by the file's ending. */
	static File picture(File file, int color) throws IOException {
		// 32x24 pixels. Any name not ending in ".png", including ".PNG", is written as JPEG.
		Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Appends that many zero bytes to the file. */
	static void grow(File file, int bytes) throws IOException {
		// Append mode. A file that does not exist yet is created holding only the zeros.
		FileOutputStream out = new FileOutputStream(file, true);
		out.write(new byte[bytes]);
		out.close();
	}

	/** Writes a GIF of two 4x4 frames (red, then blue) with 100 ms delays. */
	static File gif(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("GIF89a".getBytes("US-ASCII"));
		out.write(new byte[] {4, 0, 4, 0, (byte) 0x80, 0, 0});
		out.write(new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255});
		for (int frame = 0; frame < 2; frame++) {
			out.write(new byte[] {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0});
			out.write(new byte[] {0x2C, 0, 0, 0, 0, 4, 0, 4, 0, 0});
			// Minimum code size 2: clear code 4, end code 5; each pixel is sent as a 3-bit literal
			// after a clear code, so the code size never grows.
			int bits = 0;
			int count = 0;
			List<Integer> bytes = new ArrayList<Integer>();
			// Seventeen steps: for each of the 16 pixels a clear code and the colour index (0 in
			// the first frame, 1 in the second), then the end code. That is 16 × 6 + 3 = 99 bits.
			for (int pixel = 0; pixel <= 16; pixel++) {
				int[] codes = pixel < 16 ? new int[] {4, frame} : new int[] {5};
				for (int code : codes) {
					// Codes are packed low bits first, and each full byte is moved out as soon as
					// 8 bits are collected.
					bits |= code << count;
					count += 3;
					while (count >= 8) {
						bytes.add(bits & 0xFF);
						bits >>= 8;
						count -= 8;
					}
				}
			}
			// The last 3 of the 99 bits make a 13th, partly filled byte.
			if (count > 0) {
				bytes.add(bits & 0xFF);
			}
			out.write(2);
			// All data goes into one sub-block. write(int) keeps only the low 8 bits, so this
			// length must stay at most 255; here it is 13.
			out.write(bytes.size());
			for (int b : bytes) {
				out.write(b);
			}
			out.write(0);
		}
		out.write(0x3B);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(out.toByteArray());
		fos.close();
		return file;
	}

	/**
	 * The media store of the app's era: it takes a row for any path and answers it by id or by
	 * path (Robolectric's fake one refuses _data, as Android 10 and later do). A path it never took
	 * has no row, as for files the media scanner never scanned.
	 */
	public static class PathMediaStore extends ContentProvider {
		/**
		 * A row's _ID is its index here plus one. Rows are only ever added, so ids never change or
		 * repeat.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without a projection, rows carry _ID and _data.
			String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < paths.size(); i++) {
				// Matches by id when the uri ends in one, or by the path in the first selection
				// argument; the selection text itself is ignored. A path inserted twice yields two
				// rows.
				if (String.valueOf(i + 1).equals(uri.getLastPathSegment()) || args != null && paths.get(i).equals(args[0])) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						// Every column other than _ID is filled with the path.
						row[c] = columns[c].equals(MediaStore.MediaColumns._ID) ? (Object) (i + 1) : paths.get(i);
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// The new id is the list's new size, matching query's i + 1.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed or changed: delete and update report 0 rows.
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

	/** Puts PathMediaStore in the place of the system's media store (authority "media"). */
	static void usePathMediaStore() {
		// Stays registered for the rest of the test under the authority that MediaStore uris use.
		Robolectric.setupContentProvider(PathMediaStore.class, "media");
	}

	/**
	 * A new process: the app's static state starts over, as after the system killed it. Robolectric
	 * keeps statics between the tests of a run, so e.g. the settings tables cached in
	 * PhotoLibraryStore would still name the previous test's folders.
	 */
	static void newProcess() {
		// Dropping the controllers makes the next start create each service anew, as in a fresh
		// process.
		services.clear();
		PhotoLibraryStore.sortOrderTable = null;
		PhotoLibraryStore.excludeDirectoryTable = null;
		PhotoLibraryStore.albumCoverTable = null;
		PhotoLibraryStore.deleteTable = null;
		PhotoLibraryStore.homeDirectoryTable = null;
		MediaFiles.writableDirectoryTable = null;
		AlbumListFragment.albumPaths.clear();
		AlbumListFragment.pendingPaths.clear();
		AlbumListFragment.albumAdapters.clear();
		AlbumListFragment.active = false;
		MediaScanner.backgroundTaskRunning = false;
		MountEventReceiver.running = false;
		MainActivity.closeDatabases();
		try {
			// These fields are set by name. A renamed field fails the test with
			// IllegalStateException.
			setStatic(MessageSequencer.class, "cachedContainer", null);
			setStatic(MessageSequencer.class, "processing", false);
			setStatic(MessageSequencer.class, "sequenceActive", false);
			setStatic(MessageSequencer.class, "restartNeeded", false);
			setStatic(MessageSequencer.class, "cancelToken", new ActiveToken(false));
			setStatic(CacheManager.class, "messages", null);
			setStatic(CacheManager.class, "processing", false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		// Finds only fields declared in that class itself. The target is null because the field is
		// static.
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
