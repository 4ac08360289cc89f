/*
 * MainActivity builds its whole screen in code: a title bar, a directory-path strip, a fragment
 * host with a bottom action panel, and an overlaid sub-menu host. It swaps fragments in
 * fragment_panel by tag ("Album", "Thumbnail", "MediaList", "Media", "Crop", "Home", "Exclude"),
 * handing each the shared `state` Bundle as its arguments, so album info, media info and positions
 * flow through that one Bundle. It also answers sub-menu, dialog and file callbacks, returns
 * picked files to GET_CONTENT and PICK callers, and builds share intents. A process-wide SQLite
 * database and its helper live in static fields behind synchronized methods. onCreate migrates
 * preferences and builds the layout, then either calls initializeScreen or shows a terms dialog
 * whose positive button calls it later.
 */
package com.velsania.photo_organizer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.photo_organizer.R.color;
import com.velsania.photo_organizer.R.drawable;
import com.velsania.photo_organizer.R.id;
import com.velsania.photo_organizer.R.string;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * アプリケーション本体(アルバムリストアクティビティを相当)
 *
 */
public class MainActivity extends FragmentActivity implements	OnDialogButtonListener, MenuOptionListener, FileCallback3, FileProcessCallback {
	/**
	 * データベースヘルパー
	 */
	private static MediaScanner databaseHelper = null;
	/**
	 * データベース
	 */
	private static SQLiteDatabase mediaDatabase = null;

	/**
	 * テキストの強調係数
	 */
	private float textScale;

	/**
	 * 引数
	 */
	Bundle state = new Bundle();

	/**
	 * dpをピクセルに変換する。
	 * 
	 * @param scale 基準密度
	 * @param dp dp値
	 * @return ピクセル値を返す。
	 */
	public static int dpToPixels(final float scale, final float dp) {
		// Multiplies by the density and adds 0.5 before the int cast, which rounds non-negative
		// values to the nearest pixel. For example, density 1.5 and 40dp gives 60.5, which becomes
		// 60. Density 3 and 13.333333dp gives 39.999999 + 0.5, which also truncates to 40.
		return ((int) ((dp * scale) + 0.5f));
	}


	/**
	 * データベースヘルパーを取得する。
	 * @param context コンテキストを指定する。
	 * @return データベースヘルパーを返す。
	 */
	static protected synchronized MediaScanner getDatabaseHelper(final Context context) {
		// Rebuilds the helper when it is missing or when the shared database is null or closed. A
		// closed database therefore also throws away the old helper. closeDatabases runs first so
		// that both static fields are released and nulled before the new MediaScanner is stored.
		if (MainActivity.databaseHelper == null
				|| MainActivity.mediaDatabase == null || !MainActivity.mediaDatabase.isOpen()) {
			// closeDatabases tolerates null fields because each close sits in its own try and a
			// finally block, so it can be called on a fresh process.
			MainActivity.closeDatabases();
			// Callers share this one instance across the process because the field is static and
			// all access goes through synchronized static methods of this class.
			MainActivity.databaseHelper = new MediaScanner(context);
		}
		return MainActivity.databaseHelper;
	}
	/**
	 * メディアデータベースを開く。
	 * @param context コンテキストを指定する。
	 * @return メディアデータベースを返す。
	 */
	static protected synchronized SQLiteDatabase openMediaDatabase(
			final Context context) {
		try {
			// Reopens when the cache copy "media.db" is missing or the shared handle is null or
			// closed. If the file is present and the handle is open, the existing handle is
			// returned untouched.
			if (!(new File(context.getCacheDir().getAbsolutePath()
					+ File.separator + "media.db").exists())
					|| MainActivity.mediaDatabase == null
					|| !MainActivity.mediaDatabase.isOpen()) {
				// Closing first guarantees that mediaDatabase is null when getDatabaseHelper runs
				// next. That call therefore always creates a fresh MediaScanner before
				// openDatabase is invoked on it.
				MainActivity.closeDatabases();
				MainActivity.mediaDatabase = MainActivity.getDatabaseHelper(
						context).openDatabase(context);
			}
		} catch (Exception e) {
		}
		// Any exception during the reopen is swallowed, so callers can receive null and must check
		// for it.
		return MainActivity.mediaDatabase;
	}
	/**
	 * メディアデータベースを保存する。
	 * @param context コンテキストを指定する。
	 * @return 保存できた場合にtrueを返す。
	 */
	static protected synchronized boolean saveMediaDatabase(
			final Context context) {
		try {
			// Backs up only when the cache file exists and the shared handle is open. In every
			// other case, and on any exception, the method reports false without touching the
			// file.
			if ((new File(context.getCacheDir().getAbsolutePath()
					+ File.separator + "media.db").exists())
					&& MainActivity.mediaDatabase != null
					&& MainActivity.mediaDatabase.isOpen()
					) {
				// backupToCache receives the shared database handle and decides the boolean result
				// that this method passes back to the caller.
				return MainActivity.getDatabaseHelper(context)
						.backupToCache(context, MainActivity.mediaDatabase);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * バックスタックが空になるまで取り除く。
	 */
	private void executePendingTransactions() {
		// Pops back-stack entries one at a time until popBackStackImmediate returns false because
		// nothing is left. Any exception leaves tx false, so the loop also ends on failure instead
		// of spinning. initializeScreen relies on this to start from an empty stack.
		boolean tx = true;
		while(tx){
			tx = false;
			try{
				tx = this.getSupportFragmentManager().popBackStackImmediate();
			}catch(Exception e){
			}
		}
	}

	/**
	 * データベース関連を閉じる。
	 */
	static protected synchronized void closeDatabases() {
		try {
			// The database and the helper are closed in separate try blocks, so a null or failing
			// database does not stop the helper from closing. Each finally block nulls its field,
			// so the next getDatabaseHelper or openMediaDatabase call builds new ones.
			MainActivity.mediaDatabase.close();
		} catch (Exception e) {
		} finally {
			MainActivity.mediaDatabase = null;
		}
		try {
			MainActivity.databaseHelper.close();
		} catch (Exception e) {
		} finally {
			MainActivity.databaseHelper = null;
		}
	}

	/**
	 * タイトルバーを生成する。
	 * 
	 * @return タイトルバーを返す。
	 */
	private View createTitlePanel() {
		// Builds the horizontal title bar. Every child gets a fixed id, because initializeScreen
		// and other code show, hide or enable the children by id after the layout has been
		// attached.
		LinearLayout title_panel_layout = new LinearLayout(this);
		title_panel_layout.setId(id.title_panel);
		title_panel_layout.setOrientation(LinearLayout.HORIZONTAL);
		title_panel_layout.setBackgroundColor(getResources().getColor(color.panel));

		LinearLayout sub_menu_button = new LinearLayout(this);
		sub_menu_button.setId(id.title_panel_sub_menu_button);
		sub_menu_button.setOrientation(LinearLayout.HORIZONTAL);
		// Only the container takes clicks. The two images inside are set non-clickable, so a tap
		// anywhere on them reaches SubMenuClickListener.
		sub_menu_button.setOnClickListener(new SubMenuClickListener(this));

		float scale = this.getResources().getDisplayMetrics().density;
		// a3 is 13.333333dp wide, about a third of the 40dp button size, and holds the narrow
		// sub-menu glyph. a3dash is 40dp plus 20 raw pixels and holds the launcher icon.
		LinearLayout.LayoutParams a3 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 13.333333f), LayoutParams.MATCH_PARENT);
		a3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams a3dash = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f) + 20, LayoutParams.MATCH_PARENT);
		a3dash.gravity = Gravity.CENTER;

		ImageView part1 = new ImageView(this);
		part1.setId(id.title_panel_sub_menu_button_part1);
		part1.setImageResource(drawable.ic_sub_menu);
		part1.setScaleType(ImageView.ScaleType.FIT_START);
		part1.setClickable(false);
		ImageView part2 = new ImageView(this);
		part2.setId(id.title_panel_sub_menu_button_part2);
		part2.setImageResource(drawable.ic_launcher);
		part2.setScaleType(ImageView.ScaleType.FIT_CENTER);
		part2.setClickable(false);
		part2.setPadding(0, 10, 0, 10);
		sub_menu_button.addView(part1, a3);
		sub_menu_button.addView(part2, a3dash);

		TextView sub_text = new TextView(this);
		sub_text.setId(id.title_panel_sub_text_area);
		sub_text.setTextAppearance(getApplicationContext(),
				android.R.style.TextAppearance_Small);
		// textScale must already be set, which onCreate does before it calls this method. It is
		// 1.2 on screens with a diagonal over 6 inches and 1.0 otherwise, and it is applied to the
		// small text appearance size in pixels.
		sub_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, sub_text.getTextSize() * this.textScale);
		sub_text.setTextColor(this.getResources().getColor(color.text));
		sub_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		sub_text.setSingleLine(true);

		TextView main_text = new TextView(this);
		main_text.setId(id.title_panel_main_text_area);
		main_text.setText(string.app_name);
		main_text.setTextAppearance(getApplicationContext(),
				android.R.style.TextAppearance_Small);
		main_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, main_text.getTextSize() * this.textScale);
		main_text.setTextColor(this.getResources().getColor(color.text));
		main_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		main_text.setSingleLine(true);
		// The main title is ellipsized at the end, because it shares the weighted space with the
		// search area and can be squeezed.
		main_text.setEllipsize(TruncateAt.END);

		LinearLayout search_area = new LinearLayout(this);
		search_area.setId(id.title_panel_search_area);
		search_area.setOrientation(LinearLayout.HORIZONTAL);
		search_area.setPadding(0, 10, 0, 0);

		// The search field is single-line with horizontal scrolling, so long queries scroll
		// sideways instead of wrapping and growing the 40dp bar.
		EditText search_text = new EditText(this);
		search_text.setId(id.title_panel_search_text_area);
		search_text.setTextAppearance(getApplicationContext(),
				android.R.style.TextAppearance_Small);
		search_text.setTextColor(this.getResources().getColor(color.text));
		search_text.setSingleLine(true);
		search_text.setHorizontallyScrolling(true);
		search_text.setGravity(Gravity.CENTER_VERTICAL);
		search_text.setBackgroundResource(android.R.drawable.edit_text);
		
		// Typing goes to SearchTextWatcher. Focus changes go to HideKeyboardFocusListener. Both
		// are constructed with this activity.
		search_text.addTextChangedListener(new SearchTextWatcher(this));
		search_text.setOnFocusChangeListener(new HideKeyboardFocusListener(this));

		// Each image button below pairs a click listener with a long-click listener, all built
		// with this activity. The listener classes are attached exactly as written, whatever the
		// view ids suggest.
		ImageView stop_search_button = new ImageView(this);
		stop_search_button.setId(id.title_panel_stop_search_button);
		stop_search_button.setImageResource(drawable.ic_cancel);
		stop_search_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		stop_search_button.setPadding(0, 5, 0, 15);
		stop_search_button.setOnClickListener(new SearchCloseListener(this));
		stop_search_button.setOnLongClickListener(new CancelButtonLongClickListener(this));

		ImageView start_search_button = new ImageView(this);
		start_search_button.setId(id.title_panel_start_search_button);
		start_search_button.setImageResource(drawable.ic_search);
		start_search_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		start_search_button.setPadding(0, 10, 0, 10);
		start_search_button.setOnClickListener(new SearchOpenListener(this));
		start_search_button.setOnLongClickListener(new SearchButtonLongClickListener(this));

		ImageView add_album_button = new ImageView(this);
		add_album_button.setId(id.title_panel_add_album_button);
		add_album_button.setImageResource(drawable.ic_add);
		add_album_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		add_album_button.setPadding(0, 10, 0, 10);
		add_album_button.setOnClickListener(new AlbumButtonClickListener(this));
		add_album_button.setOnLongClickListener(new CreateAlbumLongClickListener(this));

		ImageView cancel_all_button = new ImageView(this);
		cancel_all_button.setId(id.title_panel_cancel_all_button);
		cancel_all_button.setImageResource(drawable.ic_cancel_all);
		cancel_all_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cancel_all_button.setPadding(0, 10, 0, 10);
		cancel_all_button.setOnClickListener(new ModeToggleClickListener(this));
		cancel_all_button.setOnLongClickListener(new CancelAllLongClickListener(this));

		ImageView select_all_button = new ImageView(this);
		select_all_button.setId(id.title_panel_select_all_button);
		select_all_button.setImageResource(drawable.ic_select_all);
		select_all_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		select_all_button.setPadding(0, 10, 0, 10);
		select_all_button.setOnClickListener(new RefreshClickListener(this));
		select_all_button.setOnLongClickListener(new SelectAllLongClickListener(this));


		ImageView sort_button = new ImageView(this);
		sort_button.setId(id.title_panel_sort_button);
		sort_button.setImageResource(drawable.ic_sort);
		sort_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		sort_button.setPadding(0, 10, 0, 10);
		sort_button.setOnClickListener(new ModeSwitchClickListener(this));
		sort_button.setOnLongClickListener(new SortOrderLongClickListener(this));

		ImageView rotate_button = new ImageView(this);
		rotate_button.setId(id.title_panel_rotate_button);
		rotate_button.setImageResource(drawable.ic_rotate);
		rotate_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rotate_button.setPadding(0, 10, 0, 10);
		rotate_button.setOnClickListener(new MediaSortClickListener(this));
		rotate_button.setOnLongClickListener(new OrientationLongClickListener(this));

		ImageView crop_button = new ImageView(this);
		crop_button.setId(id.title_panel_crop_button);
		crop_button.setImageResource(drawable.ic_crop);
		crop_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		crop_button.setPadding(0, 10, 0, 10);
		crop_button.setOnClickListener(new MediaRefreshClickListener(this));
		crop_button.setOnLongClickListener(new TrimLongClickListener(this));

		// One FrameLayout.LayoutParams instance, 40dp plus 10 pixels wide and centred, is reused
		// for the icons inside the three FrameLayout buttons that follow.
		FrameLayout.LayoutParams a2dash = new FrameLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f) + 10, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		// These three buttons are FrameLayouts that wrap an ImageView, unlike the plain ImageView
		// buttons around them. Their click and long-click listeners sit on the frame.
		FrameLayout change_ratio_button = new FrameLayout(this);
		change_ratio_button.setId(id.title_panel_change_ratio_button);
		change_ratio_button.setOnClickListener(new MediaTrimClickListener(this));
		change_ratio_button.setOnLongClickListener(new AspectRatioLongClickListener(this));
		ImageView change_ratio_button_icon = new ImageView(this);
		change_ratio_button_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		change_ratio_button_icon.setPadding(5, 10, 5, 10);
		change_ratio_button.addView(change_ratio_button_icon, a2dash);


		FrameLayout cut_button = new FrameLayout(this);
		cut_button.setId(id.title_panel_cut_button);
		cut_button.setOnClickListener(new MediaCropClickListener(this));
		cut_button.setOnLongClickListener(new TrimDoLongClickListener(this));
		ImageView cut_button_icon = new ImageView(this);
		cut_button_icon.setImageResource(drawable.ic_cut);
		cut_button_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cut_button_icon.setPadding(5, 10, 5, 10);
		cut_button.addView(cut_button_icon, a2dash);

		FrameLayout cancel_button = new FrameLayout(this);
		cancel_button.setId(id.title_panel_cancel_button);
		cancel_button.setOnClickListener(new OrientationClickListener(this));
		cancel_button.setOnLongClickListener(new CancelLongClickListener(this));
		ImageView cancel_button_icon = new ImageView(this);
		cancel_button_icon.setImageResource(drawable.ic_cancel);
		cancel_button_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cancel_button_icon.setPadding(5, 10, 5, 10);
		cancel_button.addView(cancel_button_icon, a2dash);



		ImageView share_button = new ImageView(this);
		share_button.setId(id.title_panel_share_button);
		share_button.setImageResource(drawable.ic_share);
		share_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		share_button.setPadding(0, 10, 0, 10);
		share_button.setOnClickListener(new MediaSaveClickListener(this));
		share_button.setOnLongClickListener(new ShareLongClickListener(this));

		// add_directory_button gets a click listener only, and no long-click listener.
		ImageView add_directory_button = new ImageView(this);
		add_directory_button.setId(id.title_panel_add_directory_button);
		add_directory_button.setImageResource(drawable.ic_add);
		add_directory_button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		add_directory_button.setPadding(0, 10, 0, 10);
		add_directory_button.setOnClickListener(new ExcludeHomeClickListener(this));



		LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		a2.gravity = Gravity.CENTER_VERTICAL;
		// Width 0 with weight 1.0 lets main_text and search_area split whatever space the
		// fixed-width buttons leave. When one of them is GONE, the other takes all of that space.
		LinearLayout.LayoutParams a2weight = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,  1.0f);
		a2weight.gravity = Gravity.CENTER_VERTICAL;
		// a3dash3 is 40dp with 5-pixel side margins. a3dash2 is 40dp minus 10 pixels with a right
		// margin only. a3dash1 is 40dp plus 10 pixels for the FrameLayout buttons. Each of these
		// instances is shared by every view added with it.
		LinearLayout.LayoutParams a3dash3 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f), LayoutParams.MATCH_PARENT);
		a3dash3.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		a3dash3.setMargins(5, 0, 5, 0);
		LinearLayout.LayoutParams a3dash2 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f) - 10, LayoutParams.MATCH_PARENT);
		a3dash2.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
		a3dash2.setMargins(0, 0, 5, 0);
		LinearLayout.LayoutParams a3dash1 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f) + 10, LayoutParams.MATCH_PARENT);
		a3dash1.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;


		search_area.addView(search_text, a2weight);
		search_area.addView(stop_search_button, a3dash2);

		// The order of the addView calls fixes the left-to-right order of the bar. Hidden buttons
		// use GONE elsewhere, so they take no room and the rest close up.
		title_panel_layout.addView(sub_menu_button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		title_panel_layout.addView(sub_text, a2);
		title_panel_layout.addView(main_text, a2weight);
		title_panel_layout.addView(search_area, a2weight);
		title_panel_layout.addView(start_search_button, a3dash3);
		title_panel_layout.addView(add_album_button, a3dash3);
		title_panel_layout.addView(cancel_all_button, a3dash3);
		title_panel_layout.addView(select_all_button, a3dash3);
		title_panel_layout.addView(sort_button, a3dash3);
		title_panel_layout.addView(rotate_button, a3dash3);
		title_panel_layout.addView(crop_button, a3dash3);
		title_panel_layout.addView(change_ratio_button, a3dash1);
		title_panel_layout.addView(cut_button, a3dash1);
		title_panel_layout.addView(cancel_button, a3dash1);
		title_panel_layout.addView(share_button, a3dash3);
		title_panel_layout.addView(add_directory_button, a3dash3);


		return title_panel_layout;
	}

	/**
	 * ディレクトリパスを表示するパネルを生成する。
	 * 
	 * @return ディレクトリパスを表示するパネルを返す。
	 */
	private View createDirectoryPathPanel() {
		// The vertical strip draws a 5-pixel line, the path text, and another 5-pixel line.
		// onCreate places it directly below the title bar.
		LinearLayout directory_path_panel = new LinearLayout(this);
		directory_path_panel.setId(id.directory_path_panel);
		directory_path_panel.setOrientation(LinearLayout.VERTICAL);
		directory_path_panel.setBackgroundColor(getResources().getColor(color.panel)); 

		View line1 = new View(this);
		line1.setBackgroundColor(getResources().getColor(color.holo_blue));

		TextView directory_text_area = new TextView(this);
		directory_text_area.setId(id.directory_path_panel_text_area);
		directory_text_area.setTextAppearance(getApplicationContext(),
				android.R.style.TextAppearance_Small);
		directory_text_area.setTextColor(this.getResources().getColor(color.text));
		// The path text is 0.8 times the scaled small size. An example is 14px × 1.2 × 0.8 =
		// 13.44px on a large screen.
		directory_text_area.setTextSize(TypedValue.COMPLEX_UNIT_PX, directory_text_area.getTextSize() * this.textScale * 0.8f);
		directory_text_area.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		directory_text_area.setSingleLine(true);
		// A MARQUEE ellipsis only scrolls while the TextView is focused or selected, so the view
		// is made focusable in touch mode. The same pattern appears on the other marquee labels.
		directory_text_area.setFocusableInTouchMode(true);
		directory_text_area.setEllipsize(TruncateAt.MARQUEE);

		View line2 = new View(this);
		line2.setBackgroundColor(getResources().getColor(color.holo_blue));

		LinearLayout.LayoutParams a1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a1.gravity = Gravity.CENTER_VERTICAL;

		directory_path_panel.addView(line1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
		directory_path_panel.addView(directory_text_area, a1);
		directory_path_panel.addView(line2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));

		return directory_path_panel;
	}

	/**
	 * メディアリストのアクションパネルを作成する。
	 * 
	 * @return メディアリストのアクションパネルを返す。
	 */
	private View createMediaListActionPanel() {
		// Builds the bottom action panel: a 5-pixel line above three equal-width buttons, each an
		// icon over a label. updateActionPanel later finds these views by id to enable them and to
		// show or hide the whole panel.
		LinearLayout action_panel = new LinearLayout(this);
		action_panel.setOrientation(LinearLayout.VERTICAL);
		action_panel.setId(id.media_list_action_panel);

		View line = new View(this.getApplicationContext());
		line.setBackgroundColor(this.getResources().getColor(color.holo_blue));

		action_panel.addView(line, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 5));


		LinearLayout action_buttons = new LinearLayout(this);
		action_buttons.setOrientation(LinearLayout.HORIZONTAL);
		action_buttons.setBackgroundColor(this.getResources().getColor(color.panel));


		LinearLayout action_button_remove = new LinearLayout(this);
		// Only the remove button carries a tag, and it starts as Boolean false.
		action_button_remove.setTag(Boolean.valueOf(false));
		action_button_remove.setId(id.media_list_action_panel_remove_button);
		action_button_remove.setOrientation(LinearLayout.VERTICAL);
		action_button_remove.setOnClickListener(new DoubleTapClickListener(this));

		TextView  remove_textView = new TextView(this);
		remove_textView.setId(id.media_list_action_panel_remove_button_text);
		remove_textView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
		remove_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, remove_textView.getTextSize() * this.textScale * 0.6f);
		remove_textView.setClickable(false);
		// The text colour is a ColorStateList, so it can change with the enabled state that
		// updateActionPanel sets on the label.
		remove_textView.setTextColor(this.getResources().getColorStateList(color.desctiption_color));
		remove_textView.setSingleLine(true);
		remove_textView.setFocusableInTouchMode(true);
		remove_textView.setEllipsize(TruncateAt.MARQUEE);
		remove_textView.setText(string.menu_common_delete);
		remove_textView.setGravity(Gravity.CENTER);



		ImageView remove_icon = new ImageView(this);
		remove_icon.setId(id.media_list_action_panel_remove_button_icon);
		remove_icon.setImageResource(drawable.ic_remove);
		remove_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		remove_icon.setPadding(0, 10, 0, 10);
		remove_icon.setClickable(false);

		float scale = this.getResources().getDisplayMetrics().density;
		// a1 makes each icon a 40dp square. a2 gives each label full width with a 5-pixel bottom
		// margin. Both instances are reused by all three buttons.
		LinearLayout.LayoutParams a1 = new LinearLayout.LayoutParams(MainActivity.dpToPixels(scale, 40f), MainActivity.dpToPixels(scale, 40f));
		a1.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a2.gravity = Gravity.CENTER;
		a2.setMargins(0, 0, 0, 5);

		action_button_remove.addView(remove_icon, a1);
		action_button_remove.addView(remove_textView, a2);


		LinearLayout action_button_move = new LinearLayout(this);
		action_button_move.setId(id.media_list_action_panel_move_button);
		action_button_move.setOrientation(LinearLayout.VERTICAL);
		action_button_move.setOnClickListener(new ViewModeClickListener(this));



		TextView  move_textView = new TextView(this);
		move_textView.setId(id.media_list_action_panel_move_button_text);
		move_textView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
		move_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, move_textView.getTextSize() * this.textScale * 0.6f);
		move_textView.setClickable(false);
		move_textView.setTextColor(this.getResources().getColorStateList(color.desctiption_color));
		move_textView.setSingleLine(true);
		move_textView.setFocusableInTouchMode(true);
		move_textView.setEllipsize(TruncateAt.MARQUEE);
		move_textView.setText(string.menu_common_move);
		move_textView.setGravity(Gravity.CENTER);

		ImageView move_icon = new ImageView(this);
		move_icon.setId(id.media_list_action_panel_move_button_icon);
		move_icon.setImageResource(drawable.ic_move);
		move_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		move_icon.setPadding(0, 10, 0, 10);
		move_icon.setClickable(false);


		action_button_move.addView(move_icon, a1);
		action_button_move.addView(move_textView, a2);





		LinearLayout action_button_share = new LinearLayout(this);
		action_button_share.setId(id.media_list_action_panel_share_button);
		action_button_share.setOrientation(LinearLayout.VERTICAL);
		action_button_share.setOnClickListener(new ViewStateClickListener(this));




		TextView  share_textView = new TextView(this);
		share_textView.setId(id.media_list_action_panel_share_button_text);
		share_textView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Small);
		share_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, share_textView.getTextSize() * this.textScale * 0.6f);
		share_textView.setClickable(false);
		share_textView.setTextColor(this.getResources().getColorStateList(color.desctiption_color));
		share_textView.setSingleLine(true);
		share_textView.setFocusableInTouchMode(true);
		share_textView.setEllipsize(TruncateAt.MARQUEE);
		share_textView.setText(string.menu_media_share);
		share_textView.setGravity(Gravity.CENTER);

		ImageView share_icon = new ImageView(this);
		share_icon.setId(id.media_list_action_panel_share_button_icon);
		share_icon.setImageResource(drawable.ic_share);
		share_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		share_icon.setPadding(0, 10, 0, 10);
		share_icon.setClickable(false);


		action_button_share.addView(share_icon, a1);
		action_button_share.addView(share_textView, a2);



		// Width 0 with weight 1 on each of the three buttons splits the row into equal thirds.
		action_buttons.addView(action_button_remove, new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1));
		action_buttons.addView(action_button_move, new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1));
		action_buttons.addView(action_button_share, new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1));

		action_panel.addView(action_buttons, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		return action_panel;
	}

	/**
	 * 旧バージョンの設定やファイルを現在の形式に移行する。
	 */
	private void upgradePreferences() {
		// Reads PREFERENCE_VERSION, which counts as 0 when absent, for example on a fresh install.
		// Each step whose threshold is above that value then runs, in ascending order. This method
		// never writes the version. initializeScreen stores 27825, so until it has run these steps
		// are checked again on every onCreate.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Stored versions of 27825 or higher skip every migration. Lower values run all the later
		// blocks, not just the first matching one.
		if (preferences.getInt("PREFERENCE_VERSION", 0) < 27825) {
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 10800) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_SHOW_SECRET");
				// The old ROOT_PATH value is carried over as PREFERENCE_HOME_DIR. The DCIM default
				// is unreachable because of the contains check. The 26100 step later moves that
				// value into PhotoLibraryStore.
				if (preferences.contains("ROOT_PATH")) {
					editor.putString("PREFERENCE_HOME_DIR", preferences.getString("ROOT_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()));
				}
				editor.remove("ROOT_PATH");
				editor.remove("PREFERENCE_SORT_ORDER");
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 11200) {
				this.deleteDatabase("image.db");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 15650) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_SORT_ORDER");
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 16250) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("PREFERENCE_NONTIME_LAST", false);
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 16500) {
				// Deletes these app-private files and the media database. Each deleteFile and
				// deleteDatabase call returns quietly when the item does not exist.
				this.deleteFile("strages.dat");
				this.deleteFile("orders.dat");
				this.deleteDatabase("media.db");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 18100) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("PREFERENCE_LOAD_RULE", 0);
				editor.putBoolean("PREFERENCE_NONTIME_LAST", false);
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 18250) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_NONTIME_LAST");
				editor.remove("PREFERENCE_LOAD_RULE");
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 19500) {
				// Copies the value from the old key spelled "PREFERENCE_ROTETE_DISPLAY" into
				// "PREFERENCE_ROTATE_DISPLAY", using true when the old key is absent, and then
				// removes the old key.
				boolean rotateDisplay = preferences.getBoolean("PREFERENCE_ROTETE_DISPLAY", true);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_ROTETE_DISPLAY");
				editor.putBoolean("PREFERENCE_ROTATE_DISPLAY", rotateDisplay);
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 20400) {
				this.deleteFile("covers.dat");
				try {
					// Removes every file in the private files directory whose name starts with
					// "cover" and ends with ".jpg". When listFiles returns null, the resulting
					// exception is caught and the step is skipped.
					File[] files = this.getFilesDir().listFiles();
					for (int i = 0; i <= files.length - 1; i++) {
						if (files[i].getName().startsWith("cover") && files[i].getName().endsWith(".jpg")) {
							this.deleteFile(files[i].getName());
						}
					}
				} catch (Exception e) {
				}
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 22000) {
				// Moves media.db from the databases directory into the cache directory, where
				// openMediaDatabase and saveMediaDatabase look for it. The target is deleted first
				// so renameTo can succeed. The deleteDatabase calls then clear whatever stayed
				// behind.
				File databasePath = this.getDatabasePath("media.db");
				if (databasePath.exists()) {
					File file = new File(this.getCacheDir().getAbsolutePath() + File.separator + "media.db");
					file.delete();
					databasePath.renameTo(file);
				}
				this.deleteDatabase("media.db");
				this.deleteDatabase("tmp.db");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 23000) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_BACKGROUND");
				editor.commit();
				this.deleteFile("background.jpg");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 24000) {
				try {
					// A stored version below 22000 also reaches this step. The file moved into the
					// cache just above is therefore deleted here as well, for example when the
					// stored version is 21000.
					new File(this.getCacheDir().getAbsolutePath() + File.separator + "media.db").delete();
				} catch (Exception e) {
				}
			}
			// The contains check leaves out fresh installs, where the version only defaults to 0,
			// so the MEDIA_SCAN broadcast goes out only when a real older version was stored.
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 24100 && preferences.contains("PREFERENCE_VERSION")) {
				try {
					this.sendBroadcast(new Intent("com.velsania.intent.action.MEDIA_SCAN"));
				} catch (Exception e) {
				}
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 24300) {
				SharedPreferences.Editor editor = preferences.edit();
				// Turns on the two-column album list for screens with a diagonal over 6 inches, as
				// measured by getScreenDiagonalInches.
				editor.putBoolean("PREFERENCE_TWO_COLUMN_LIST", this.getScreenDiagonalInches() > 6.0);
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 25000) {
				// The old HIDE_TITLEBAR flag defaults to true, so showTitlebar becomes false when
				// it is absent. bit1 tests bit value 1. bit2 tests bit value 2 on the even part.
				// The new 4 bit is set when the old filter was below 4.
				boolean showTitlebar = !preferences.getBoolean("PREFERENCE_HIDE_TITLEBAR", true);
				int filter = preferences.getInt("PREFERENCE_FILTER", 7);
				boolean bit1 = filter > 0 && filter % 2 != 0;
				boolean bit2 = filter - filter % 2 > 0 && (filter - filter % 2) % 4 != 0;
				boolean bit4 = filter < 4;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("PREFERENCE_SHOW_TITLEBAR", showTitlebar);
				// Worked values: the default 7 gives bit1 true, bit2 true (6 % 4 = 2) and bit4
				// false, so 3 is stored. An old 3 gives 7. An old 4 gives 0. An old 5 gives 1.
				editor.putInt("PREFERENCE_FILTER", (bit4 ? 4 : 0) | ((bit1 ? 1 : 0) | (bit2 ? 2 : 0)));
				editor.remove("PREFERENCE_HIDE_TITLEBAR");
				editor.remove("PREFERENCE_LOAD_SUBDIR");
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 26000) {
				this.deleteFile("exclude.dat");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 26100) {
				this.deleteFile("include.dat");
				if (preferences.contains("PREFERENCE_HOME_DIR")) {
					try {
						// Registers the old home directory through
						// PhotoLibraryStore.addHomeDirectory. A stored null value makes new File
						// throw, and that exception is caught, so only the preference key is
						// removed.
						File file = new File(preferences.getString("PREFERENCE_HOME_DIR", null));
						PhotoLibraryStore.addHomeDirectory(getApplicationContext(), file.getAbsolutePath());
					} catch (Exception e) {
					}
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("PREFERENCE_HOME_DIR");
				editor.commit();
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 26105) {
				this.deleteFile("container.dat");
			}
			if (preferences.getInt("PREFERENCE_VERSION", 0) < 27825) {
				// THUMBNAIL_SIZE is a quarter of the shorter display side, clamped to the range 96
				// to 384. For example, 1080x1920 gives 270, 480x800 gives 120, and 2160x3840 gives
				// 540, which is clamped to 384.
				Display display = this.getWindowManager().getDefaultDisplay();
				SharedPreferences.Editor editor = preferences.edit();
				// Below API 13 the size is read with getWidth and getHeight, because
				// Display.getSize was added in API 13.
				if (Build.VERSION.SDK_INT < 13) {
					editor.putInt("THUMBNAIL_SIZE", (int) Math.max(96.0, Math.min(384.0, Math.min((double) display.getWidth(), (double) display.getHeight()) / 4.0)));
				} else {
					Point point = new Point();
					display.getSize(point);
					editor.putInt("THUMBNAIL_SIZE", (int) Math.max(96.0, Math.min(384.0, Math.min((double) point.x, (double) point.y) / 4.0)));
				}
				editor.commit();
				// A Handler created without arguments binds to the current thread's looper, here
				// the UI thread running onCreate. The callback given to the worker thread can
				// therefore post back to the UI.
				StartCacheServiceCallback callback = new StartCacheServiceCallback(this, new Handler());
				new Thread(new DeleteThumbnailsRunnable(this, callback)).start();
			}
		}
	}

	/**
	 * サブメニューの項目がタップされた場合を処理する。
	 */
	@Override
	public void onOptionChanged(View view, Object... args) {
		// Dispatches sub-menu changes by the id of the tapped view. args[0] is cast to Boolean or
		// Integer depending on the item, so each caller must pass the matching type.
		int viewId = view.getId();
		if (viewId == id.fragment_sub_menu_select_home) {
			// One back-stack entry is popped first, the same pop closeSubMenu uses when a
			// "SubMenu" fragment exists. The new screen is then pushed under the back-stack name
			// "Album".
			this.getSupportFragmentManager().popBackStackImmediate();
			Fragment fragment = new HomeDirectoryFragment();
			fragment.setArguments(this.state);
			this.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(id.fragment_panel, fragment, "Home").commit();
		} else if (viewId == id.fragment_sub_menu_secret_mode) {
			// When a key exists and hidden items are being switched on, a PIN check starts with
			// request code 0. onActivityResult then flips the show-hidden flag on RESULT_OK.
			// Switching off, or having no key, applies the value directly.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("PREFERENCE_KEY") && (Boolean) args[0]) {
				this.startActivityForResult(new Intent(getApplicationContext(), PinCheckActivity.class).setAction("ACTION_CHECK_KEY"), 0);
			} else {
				AppPreferences.setShowHidden(getApplicationContext(), ((Boolean) args[0]).booleanValue());
				try {
					// Removing ALBUM_INFO makes the album list rebuild its data. A missing "Album"
					// fragment causes a null cast call, and that exception is ignored.
					this.state.remove("ALBUM_INFO");
					((AlbumListFragment) this.getSupportFragmentManager().findFragmentByTag("Album")).showAlbumList();
				} catch (Exception e) {
				}
			}
		} else if (viewId == id.fragment_sub_menu_set_key) {
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("PREFERENCE_KEY")) {
				// Picks the PinCheckActivity action by whether PREFERENCE_KEY exists. The strings
				// are passed exactly as written, including "ACTION_CANGE_KEY".
				this.startActivity(new Intent(getApplicationContext(), PinCheckActivity.class).setAction("ACTION_CANGE_KEY"));
			} else {
				this.startActivity(new Intent(getApplicationContext(), PinCheckActivity.class).setAction("ACTION_SET_KEY"));
			}
		} else if (viewId == id.fragment_sub_menu_remove_key) {
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("PREFERENCE_KEY")) {
				this.startActivity(new Intent(getApplicationContext(), PinCheckActivity.class).setAction("ACTION_DELETE_KEY"));
			}
		} else if (viewId == id.fragment_sub_menu_two_column_list) {
			AppPreferences.setTwoColumnList(getApplicationContext(), ((Boolean) args[0]).booleanValue());
			try {
				((AlbumListFragment) this.getSupportFragmentManager().findFragmentByTag("Album")).showAlbumList();
			} catch (Exception e) {
			}
		} else if (viewId == id.fragment_sub_menu_exclude_directory) {
			this.getSupportFragmentManager().popBackStackImmediate();
			Fragment fragment = new ExcludeDirectoryFragment();
			fragment.setArguments(this.state);
			this.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(id.fragment_panel, fragment, "Exclude").commit();
		} else if (viewId == id.fragment_sub_menu_media_list_mode) {
			try {
				// Toggles PREFERENCE_MODE between 0 and 1. Mode 0 pushes PhotoListFragment as
				// "Thumbnail" and mode 1 pushes MediaListFragment as "MediaList". The label of the
				// menu item's first child is set to name the mode that is not current. Two entries
				// are popped first.
				this.state.putBoolean("SHOW_ALBUMLIST", false);
				this.getSupportFragmentManager().popBackStackImmediate();
				this.getSupportFragmentManager().popBackStackImmediate();
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("PREFERENCE_MODE", 1).commit();
					((TextView) ((ViewGroup) view).getChildAt(0)).setText(string.menu_media_switch_to_thmubnail);
					Fragment fragment = new MediaListFragment();
					fragment.setArguments(this.state);
					this.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(id.fragment_panel, fragment, "MediaList").commit();
				} else {
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("PREFERENCE_MODE", 0).commit();
					((TextView) ((ViewGroup) view).getChildAt(0)).setText(string.menu_media_switch_to_list);
					Fragment fragment = new PhotoListFragment();
					fragment.setArguments(this.state);
					this.getSupportFragmentManager().beginTransaction().addToBackStack("Album").replace(id.fragment_panel, fragment, "Thumbnail").commit();
				}
			} catch (Exception e) {
			}
		} else if (viewId == id.fragment_sub_menu_column_portrait) {
			try {
				((PhotoListFragment) this.getSupportFragmentManager().findFragmentByTag("Thumbnail")).onPreferenceChanged("PREFERENCE_COLUMN_PORTRAIT");
			} catch (Exception e) {
			}
		} else if (viewId == id.fragment_sub_menu_column_landscape) {
			try {
				((PhotoListFragment) this.getSupportFragmentManager().findFragmentByTag("Thumbnail")).onPreferenceChanged("PREFERENCE_COLUMN_LANDSCAPE");
			} catch (Exception e) {
			}
		} else if (viewId == id.fragment_sub_menu_filter_image
				|| viewId == id.fragment_sub_menu_filter_video
				|| viewId == id.fragment_sub_menu_filter_unsupported) {
			// Stores the new filter value, then passes the same integer to the fragment for the
			// current mode. That is applyColumnCount on "Thumbnail" in mode 0 and
			// runBatchOperation on "MediaList" otherwise.
			AppPreferences.setFilter(getApplicationContext(), ((Integer) args[0]).intValue());
			try {
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
					((PhotoListFragment) this.getSupportFragmentManager().findFragmentByTag("Thumbnail")).applyColumnCount(((Integer) args[0]).intValue());
				} else {
					((MediaListFragment) this.getSupportFragmentManager().findFragmentByTag("MediaList")).runBatchOperation(((Integer) args[0]).intValue());
				}
			} catch (Exception e) {
			}
		} else if (viewId == id.fragment_sub_menu_hide_titlebar) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("PREFERENCE_SHOW_TITLEBAR", (Boolean) args[0]).commit();
			try {
				// Rebuilds inner_layout's parameters to match the title bar's visibility. It is
				// placed below directory_path_panel when the bar is shown and pinned to the parent
				// top when it is hidden. The other rules match those set in onCreate.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("PREFERENCE_SHOW_TITLEBAR", false)) {
					params.addRule(RelativeLayout.BELOW, id.directory_path_panel);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.findViewById(id.inner_layout).setLayoutParams(params);
			} catch (Exception e) {
			}
			// The title bar uses GONE rather than INVISIBLE, so it gives up its 40dp of height.
			this.findViewById(id.title_panel).setVisibility(((Boolean) args[0]).booleanValue() ? LinearLayout.VISIBLE : LinearLayout.GONE);
		} else if (viewId == id.fragment_sub_menu_rotate_display) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("PREFERENCE_ROTATE_DISPLAY", (Boolean) args[0]).commit();
			if ((Boolean) args[0]) {
				// When the setting is on, the sensor drives the orientation. When it is off, the
				// viewer's default orientation is used. This branch sits outside a try, so the
				// "Media" fragment must exist when the option is switched off.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				this.setRequestedOrientation(((MediaViewerFragment) this.getSupportFragmentManager().findFragmentByTag("Media")).getDefaultOrientation());
			}
		} else if (viewId == id.fragment_sub_menu_rotate_image) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("PREFERENCE_ROTATE_IMAGE", (Boolean) args[0]).commit();
			try {
				((MediaViewerFragment) this.getSupportFragmentManager().findFragmentByTag("Media")).refreshViewer();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ユーティリティダイアログのボタンがタップされた場合を処理する。
	 */
	@Override
	public void onDialogButton(UtilityDialogFragment dialog, int which) {
		// Dispatches dialog buttons by the tag each dialog was shown with. These tags must stay in
		// step with the show calls in this class.
		if (dialog.getTag().equals("TermsConditionsDialog")) {
			dialog.dismiss();
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Accepting stores PREFERENCE_ACCEPTED, so later launches skip the dialog, and
				// then builds the first screen. Any other button closes the activity.
				PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putBoolean("PREFERENCE_ACCEPTED", true).commit();
				this.initializeScreen();
			} else {
				finish();
			}
		} else if (dialog.getTag().equals("DirectorySelector")) { // ディレクトリ選択
			// -1 is the value of DialogInterface.BUTTON_POSITIVE.
			if (which == -1) {
				// ディレクトリを選択して開く
				File selectedDirectory = null;
				try {
					// Finds the directory list through the structure that showDirectorySelector
					// builds. The ViewPager with id android.R.id.content gives the current page,
					// that page index picks a path from the "storages" argument, the adapter's
					// view map returns that page, and the child tagged "ListView" holds the
					// DirectoryListAdapter.
					ListView listView  = (ListView) ((View) ((AlbumPagerAdapter) ((ViewPager) dialog.getCustomView().findViewById(android.R.id.content)).getAdapter()).getViewMap().get(dialog.getArguments().getStringArray("storages")[((ViewPager) dialog.getCustomView().findViewById(android.R.id.content)).getCurrentItem()])).findViewWithTag("ListView");
					selectedDirectory = ((DirectoryListAdapter) listView.getAdapter()).getCurrentDir();
				} catch (Exception e) {
				}
				if (selectedDirectory == null) {
					try {
						// The fallback reads the adapter from the AlertDialog's own list view when
						// the pager lookup yields nothing.
						ListView listView  = ((AlertDialog) dialog.getDialog()).getListView();
						selectedDirectory = ((DirectoryListAdapter) listView.getAdapter()).getCurrentDir();
					} catch (Exception e) {
					}
				}
				// Only an existing, writable directory is loaded. A non-cancelable "WaitDialog" is
				// shown, and AlbumInfoLoader runs on a new thread with a DismissWaitCallback bound
				// to the UI thread.
				if (selectedDirectory != null && selectedDirectory.exists() && selectedDirectory.canWrite()) {
					String directoryPath = selectedDirectory.getAbsolutePath();
					Bundle arg = new Bundle();
					arg.putInt("TYPE", 1);
					arg.putBoolean("CANCELABLE", false);
					arg.putString("MESSAGE", this.getString(string.message_common_wait));
					UtilityDialogFragment wait = new UtilityDialogFragment();
					wait.setArguments(arg);
					try {
						// show throws IllegalStateException after the activity has saved its
						// state. Here it is ignored, so the loader still starts without the wait
						// dialog.
						wait.show(this.getSupportFragmentManager(), "WaitDialog");
					} catch (IllegalStateException e) {
					}
					DismissWaitCallback callback = new DismissWaitCallback(this, new Handler());
					new Thread(new AlbumInfoLoader(this, directoryPath, callback)).start();
				}
			}
			// The selector is dismissed after every button, including the negative one and a
			// failed directory lookup.
			dialog.dismiss();
		} else if (dialog.getTag().equals("InputAlbumNameDialog")) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss();
			} else {
				// The id edit1 is the one given to the EditText in showAlbumNameDialog.
				EditText albumNameEdit = (EditText) dialog.getCustomView().findViewById(id.edit1);
				String albumName = MediaScanner.trimTrailing(albumNameEdit.getText().toString());

				String parent = dialog.getArguments().getString("parent");

				// Creation runs only when there is no "path" argument, or when that path does not
				// exist. showCreateAlbumDialog never sets "path". When "path" points at an
				// existing file, the positive button does nothing here and the dialog stays open.
				if (!dialog.getArguments().containsKey("path") || dialog.getArguments().getString("path") == null
						|| !new File(dialog.getArguments().getString("path")).exists()) {
					// Names that are empty, start with a dot, or contain the path separator are
					// rejected. The toast shows ". /" as the characters that are not allowed.
					if (albumName.length() != 0 && !albumName.startsWith(".") && !albumName.contains(File.separator)) {
						// The plain name and the dot-prefixed name must both be free under parent.
						// For example, "Trip" is refused if "parent/.Trip" already exists. The
						// dialog stays open on refusal so the name can be edited.
						if (!new File(parent + File.separator + albumName).exists() && !new File(parent + File.separator + "." + albumName).exists()) {
							dialog.dismiss();
							final NativeFile newFile = new NativeFile(parent + File.separator + albumName);
							Bundle waitArgs = new Bundle();
							waitArgs.putInt("TYPE", 1);
							waitArgs.putBoolean("CANCELABLE", false);
							waitArgs.putString("MESSAGE", this.getString(string.message_common_wait));
							UtilityDialogFragment waitDialog = new UtilityDialogFragment();
							waitDialog.setArguments(waitArgs);
							try {
								waitDialog.show(this.getSupportFragmentManager(), "WaitDialog");
							} catch (IllegalStateException e) {
							}
							FileCheckCallback callback = new FileCheckCallback(this, new Handler(), newFile);
							// The NativeFile and the FileCheckCallback are handed to
							// CreateDummyFileTask on a new thread. The callback's Handler is bound
							// to the UI thread.
							new Thread(new CreateDummyFileTask(this, newFile, callback)).start();
						} else {
							Toast.makeText(getApplicationContext(), getString(string.message_common_invalid, albumName), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(string.message_common_disabled, ". /"), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * ファイルがタップ（クリック）された場合を処理する。
	 */
	@Override
	public void accept(File file) {
		// accept has three modes chosen by the launch action: GET_CONTENT, PICK, and everything
		// else. The first two return a result to the caller and finish.
		if (this.getIntent() != null && this.getIntent().getAction() != null && this.getIntent().getAction().equals(Intent.ACTION_GET_CONTENT)) {
			int x = 0;
			int y = 0;
			try {
				// Missing extras throw, and that exception is caught, so x and y stay 0 and the
				// plain return path below is used.
				if (this.getIntent().getExtras().containsKey("outputX")) x = this.getIntent().getExtras().getInt("outputX");
			} catch (Exception e) {
			}
			try {
				if (this.getIntent().getExtras().containsKey("outputY")) y = this.getIntent().getExtras().getInt("outputY");
			} catch (Exception e) {
			}
			// Only when both outputX and outputY are non-zero is the file routed to the crop
			// screen instead of being returned at once.
			if (x != 0 && y != 0) {
				// MEDIA_INFO is read outside any try, so this branch expects media info to be
				// present in state.
				MediaInfo mediaInfo = (MediaInfo) this.state.getSerializable("MEDIA_INFO");
				int position = mediaInfo.indexOf(file.getAbsolutePath());
				if (MediaFiles.getMimeType(file.getName()).startsWith("image/")
						&& mediaInfo.isLocal(position)) {
					
					// Only local image entries can be cropped. TARGET_POSITION tells
					// CropRotateFragment which entry to use. The back-stack name follows
					// PREFERENCE_MODE, so Back returns to the list that is open.
					this.state.putInt("TARGET_POSITION", position);
					Fragment fragment = new CropRotateFragment();
					fragment.setArguments(this.state);
					if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
						this.getSupportFragmentManager().beginTransaction().addToBackStack("Thumbnail").replace(id.fragment_panel, fragment, "Crop").commit();
					} else {
						this.getSupportFragmentManager().beginTransaction().addToBackStack("MediaList").replace(id.fragment_panel, fragment, "Crop").commit();
					}
				} else {
					Toast.makeText(getApplicationContext(), string.message_media_not_supported, Toast.LENGTH_LONG).show();
				}
			} else {
				try {
					// A media-store URI is preferred, and a file URI is used when none exists. For
					// folders hidden from the media store, the resolved path gets a delete entry
					// 600000 ms (10 minutes) ahead. It is also sent to MessageSequencer with WHAT
					// 5, but only when it lies inside the external cache directory; otherwise an
					// empty array is sent.
					Uri uri = MediaFiles.toMediaUri(getApplicationContext(), file);
					if (uri == null) {
						uri = Uri.fromFile(file);
					} else {
						if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), file.getParent())) {
							String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
							PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
							Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
							intent.putExtra("WHAT", 5);
							intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
							startService(intent);
						}
					}
					Intent intent = getIntent();
					intent.setData(uri);
					// The result reuses the launching intent with the new data URI. If anything
					// above threw, no result is set but the activity still finishes.
					this.setResult(RESULT_OK, intent);
				} catch(Exception e) {
				}
				this.finish();
			}
		} else if (this.getIntent() != null && this.getIntent().getAction() != null && this.getIntent().getAction().equals(Intent.ACTION_PICK)) {
			try {
				Uri uri = MediaFiles.toMediaUri(getApplicationContext(), file);
				if (uri == null) {
					uri = Uri.fromFile(file);
				} else {
					if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), file.getParent())) {
						String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
						PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
						Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 5);
						intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
						startService(intent);
					}
				}
				Intent intent = getIntent();
				intent.setData(uri);
				this.setResult(RESULT_OK, intent);
			} catch (Exception e) {
			}
			this.finish();
		} else {
			// When MEDIA_INFO is missing or cannot resolve the file, the built-in viewer has no
			// position to open, so the file is handed to an associated app instead.
			boolean b = false;
			int position = -1;
			try {
				MediaInfo mediaInfo = (MediaInfo) this.state.getSerializable("MEDIA_INFO");
				position = mediaInfo.indexOf(file.getAbsolutePath());
				b = mediaInfo.isLocal(position);
			} catch (Exception e) {
				b = MediaFiles.isMedia(file);
			}
			if (b && position >= 0) {
				// The key is spelled "CURTRENT_POSITION", which the viewer fragment shares through
				// state. ON_AUTO_PAGING is removed so the viewer does not open in auto-paging
				// mode.
				this.state.putInt("CURTRENT_POSITION", position);
				this.state.remove("ON_AUTO_PAGING");
				MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
				mediaViewerFragment.setArguments(this.state);
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
					this.getSupportFragmentManager().beginTransaction().addToBackStack("Thumbnail").replace(id.fragment_panel, mediaViewerFragment, "Media").commit();
				} else {
					this.getSupportFragmentManager().beginTransaction().addToBackStack("MediaList").replace(id.fragment_panel, mediaViewerFragment, "Media").commit();
				}
			} else {
				// 関連づけアプリを探して起動する
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW is sent with a file URI. When no app handles it, the
				// ActivityNotFoundException path opens the built-in viewer at the file's index in
				// MEDIA_INFO.
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.fromFile(file));
				try {
					this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					this.state.putInt("CURTRENT_POSITION", ((MediaInfo) this.state.getSerializable("MEDIA_INFO")).indexOf(file.getAbsolutePath()));
					this.state.remove("ON_AUTO_PAGING");
					FragmentTransaction ft = null;
					MediaViewerFragment mediaViewerFragment = new MediaViewerFragment();
					mediaViewerFragment.setArguments(this.state);

					if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
						ft = this.getSupportFragmentManager().beginTransaction();
						ft.addToBackStack("Thumbnail").replace(id.fragment_panel, mediaViewerFragment, "Media");
					} else {
						ft = this.getSupportFragmentManager().beginTransaction();
						ft.addToBackStack("MediaList").replace(id.fragment_panel, mediaViewerFragment, "Media");
					}
					ft.commit();
				}
			}
		}
	}

	/**
	 * アルバムのディレクトリが選択された場合に、メディアの一覧を表示する。
	 */
	@Override
	public void onFileProcessed(File file, MediaInfo mediaInfo) {
		// Clears the per-album state: position, both scroll offsets, column count and media info.
		// This keeps the new list fragment from reusing the previous album's values.
		this.state.remove("CURTRENT_POSITION");
		if (file != null) {
			this.state.putString("PARENT_PATH", file.getAbsolutePath());
		} else {
			// A null file stores a null PARENT_PATH. updateActionPanel treats that as removable,
			// and showAlbumSelector compares rows against it.
			this.state.putString("PARENT_PATH", null);
		}
		this.state.remove("LAST_THUMBNAIL_SCROLL");
		this.state.remove("LAST_THUMBNAIL_COLUMN");
		this.state.remove("LAST_MEDIALIST_SCROLL");
		this.state.remove("MEDIA_INFO");
		// MEDIA_INFO is stored only when at least one entry is visible. For an empty album the key
		// stays absent, which steers accept into its catch and fallback branches.
		if (mediaInfo != null && mediaInfo.getVisibleCount() != 0) {
			this.state.putSerializable("MEDIA_INFO", mediaInfo);
		}

		// Stops the album list's loads before it is replaced. Only IllegalStateException is caught
		// here.
		try {
			((AlbumListFragment) getSupportFragmentManager().findFragmentByTag("Album")).cancelLoads();
		} catch (IllegalStateException e) {
		}

		// 画面切替
		try {
			// Pushes the list fragment for the current PREFERENCE_MODE under the back-stack name
			// "Album", so Back returns to the album list.
			FragmentTransaction ft = null;
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
				Fragment fragment = new PhotoListFragment();
				fragment.setArguments(this.state);
				ft = this.getSupportFragmentManager().beginTransaction();
				ft.addToBackStack("Album").replace(id.fragment_panel, fragment, "Thumbnail");
			} else {
				Fragment fragment = new MediaListFragment();
				fragment.setArguments(this.state);
				ft = this.getSupportFragmentManager().beginTransaction();
				ft.addToBackStack("Album").replace(id.fragment_panel, fragment, "MediaList");
			}
			ft.commit();

		} catch (IllegalStateException e) {
		}
	}

	/**
	 * アルバム名の入力ダイアログを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 * @param args 引数を指定する。
	 */
	public void showAlbumNameDialog(final String tag, final Bundle args) {
		// Builds a single EditText with id edit1, which onDialogButton reads back. The hint and
		// the initial text come from args, and args become the dialog's arguments, so "parent" and
		// any "path" reach onDialogButton.
		LinearLayout dialogLayout = new LinearLayout(this);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setPadding(5, 5, 5, 5);

		EditText edit1 = new EditText(this);
		edit1.setBackgroundResource(android.R.drawable.edit_text);
		edit1.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium_Inverse);
		edit1.setInputType(InputType.TYPE_CLASS_TEXT);
		edit1.setId(id.edit1);
		edit1.setSingleLine(true);
		edit1.setHorizontallyScrolling(true);
		edit1.setHint(args.getString("EditText1_Hint"));
		String edit1_text = args.getString("EditText1_Text");
		if (edit1_text != null) {
			edit1.setText(edit1_text);
			// Places the cursor after any prefilled text.
			edit1.setSelection(edit1_text.length());
		}

		dialogLayout.addView(edit1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		UtilityDialogFragment inputAlbumNameDialog = new UtilityDialogFragment();
		if (tag != null) {
			// Request code 3 identifies this dialog to the target fragment found by tag. A null
			// tag leaves the dialog without a target.
			inputAlbumNameDialog.setTargetFragment(this.getSupportFragmentManager().findFragmentByTag(tag), 3);
		}
		inputAlbumNameDialog.setCustomView(dialogLayout);
		inputAlbumNameDialog.setArguments(args);
		try {
			// The tag "InputAlbumNameDialog" is the one onDialogButton matches.
			inputAlbumNameDialog.show(this.getSupportFragmentManager(), "InputAlbumNameDialog");
		} catch(IllegalStateException e) {
		}
	}

	/**
	 * アルバムセレクタを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 * @param args 引数を指定する。
	 * @param allowHidden 移動元のディレクトリも候補に含める場合はtrue。
	 */
	public void showAlbumSelector(final String tag, Bundle args, boolean allowHidden) {
		// ALBUM_INFO must be present in state, because its paths are read without a null check.
		PhotoLibraryStore albumInfo = (PhotoLibraryStore) this.state.getSerializable("ALBUM_INFO");
		ArrayList<String> storageList = new ArrayList<String>();

		storageList.addAll(albumInfo.getPaths());
		for(int index = storageList.size() - 1; index >= 0; index--) {
			// Only writable paths that pass isPathWritable are kept as destinations.
			if (!(new File(storageList.get(index))).canWrite() || !((PhotoLibraryStore) this.state.getSerializable("ALBUM_INFO")).isPathWritable(this.getApplicationContext(), storageList.get(index))) {
				storageList.remove(index);
			}
		}
		// When no storage survives the filter, a toast is shown and no dialog opens.
		if (storageList.size() == 0) {
			Toast.makeText(this.getApplicationContext(), getString(string.message_common_storage_not_found), Toast.LENGTH_LONG).show();
			return;
		}
		UtilityDialogFragment dialogFragment = new UtilityDialogFragment();
		args.putString("TITLE", this.getString(string.dialog_common_title_move_to));

		LinearLayout alertdialogBuilderView = new LinearLayout(this);
		alertdialogBuilderView.setOrientation(LinearLayout.VERTICAL);
		int layout;
		// Below API 11 the list uses select_dialog_item with an inverse background flag; later
		// versions use simple_list_item_1. Text colours are read from an inflated copy of that
		// layout, so labels match the list, with a plain TextView's colours as fallback.
		if (Build.VERSION.SDK_INT < 11) {
			args.putBoolean("INVERSE_BACKGROUND", true);
			layout = android.R.layout.select_dialog_item;
		} else {
			layout = android.R.layout.simple_list_item_1;
		}

		ColorStateList colorStateList = new TextView(this).getTextColors();
		try {
			colorStateList = ((TextView) this.getLayoutInflater().inflate(layout, null)).getTextColors();
		} catch (Exception e) {
		}

		int current = 0;
		FrameLayout.LayoutParams a1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		a1.gravity = Gravity.CENTER;

		HashMap<String, View> directoryListMap = new HashMap<String, View>();

		for (int count1 = 0; count1 <= storageList.size() - 1; count1++) {
			try {
				// current ends as the index of the storage equal to STORAGE_PATH. A null
				// STORAGE_PATH throws, which is caught, and leaves 0.
				current = this.state.getString("STORAGE_PATH").equals(storageList.get(count1)) ? count1 : current;
			} catch (Exception e) {
			}
			List<File> directoryList = new ArrayList<File>();
			directoryList.addAll(albumInfo.getDirectoryItemNames(storageList.get(count1)));
			// The first two entries from getDirectoryItemNames are dropped. Index 1 is removed
			// before index 0, because removing 0 first would shift the original second entry into
			// slot 0. The list needs at least two entries.
			directoryList.remove(1);
			directoryList.remove(0);
			Collections.sort(directoryList, new AlbumPathComparator(this, albumInfo));
			// After sorting with AlbumPathComparator, the storage root is inserted as row 0, so
			// every page starts with its root.
			directoryList.add(0, new File(storageList.get(count1)));

			List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
			List<String> itemPathList = new ArrayList<String>();
			List<String> itemLabelList = new ArrayList<String>();
			for(int index1 = 0; index1 <= directoryList.size() - 1; index1++) {
				Map<String, String> item = new HashMap<String, String>();
				// For the "Album" tag, the root row is offered only when oldpath is not directly
				// inside this root, and oldpath itself is skipped unless allowHidden. Other tags
				// skip any row equal to PARENT_PATH, the root included, unless allowHidden.
				if (tag.equals("Album")) {
					if (index1 == 0) {
						if (!new File(args.getString("oldpath")).getParent().equals(storageList.get(count1))) {
							// The root label is the home_directory string, the root's index in
							// getPaths, a newline, and the root folder name in parentheses. For
							// example, it ends "0\n(DCIM)" for the first home path.
							String itemLabel = this.getString(string.home_directory) + String.valueOf(albumInfo.getPaths().indexOf(storageList.get(count1))) + "\n(" + (new File(storageList.get(count1))).getName() + ")";
							item.put("item", itemLabel);
							itemList.add(item);
							itemPathList.add(storageList.get(count1));
							itemLabelList.add(itemLabel);
						}
					} else if (allowHidden
							|| !directoryList.get(index1).getAbsolutePath().equals(args.getString("oldpath"))) {
						String itemLabel = albumInfo.getMappedName(directoryList.get(index1).getAbsolutePath());
						item.put("item", itemLabel);
						itemList.add(item);
						itemPathList.add(directoryList.get(index1).getAbsolutePath());
						itemLabelList.add(itemLabel);
					}
				} else if (allowHidden
						|| !directoryList.get(index1).getAbsolutePath().equals(this.state.get("PARENT_PATH"))) {
					String itemLabel = albumInfo.getMappedName(directoryList.get(index1).getAbsolutePath());
					item.put("item", itemLabel);
					itemList.add(item);
					itemPathList.add(directoryList.get(index1).getAbsolutePath());
					itemLabelList.add(itemLabel);
				}
			}

			// "paths" plus the page index and "labels" plus the page index hold arrays parallel to
			// that page's rows. They go into the dialog arguments so that a row position on a
			// given page maps back to a directory.
			args.putStringArray("paths" + String.valueOf(count1), itemPathList.toArray(new String[0]));
			args.putStringArray("labels" + String.valueOf(count1), itemLabelList.toArray(new String[0]));


			FrameLayout directory_list_box = new FrameLayout(this);
			ListView listView = null;
			// Below API 11 the platform "select_dialog" layout is inflated by name. Later versions
			// read the list layout from the theme's alertDialogStyle through reflection on the
			// internal styleable fields. Any failure leaves null and falls through to a plain
			// ListView.
			if (Build.VERSION.SDK_INT < 11) {
				try {
					listView = (ListView) this.getLayoutInflater().inflate(this.getResources().getIdentifier("select_dialog", "layout", "android"), null);
				} catch (Exception e) {
				}
			} else {
				TypedArray a = null;
				try {
					Field alertDialogStyle = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog");
					Field listLayoutField = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog_listLayout");
					alertDialogStyle.setAccessible(true);
					listLayoutField.setAccessible(true);
					a = this.obtainStyledAttributes(null, (int[]) alertDialogStyle.get(null), this.getResources().getIdentifier("alertDialogStyle", "attr", "android"), 0);
					listView = (ListView) this.getLayoutInflater().inflate(a.getResourceId((Integer) listLayoutField.get(null), this.getResources().getIdentifier("select_dialog", "layout", "android")), null);
				} catch (Exception e) {
					listView = null;
				} finally {
					try {
						// recycle runs in finally so the TypedArray is returned even when
						// inflation fails. If obtainStyledAttributes never ran, the resulting
						// exception is caught.
						a.recycle();
					} catch (Exception e) {
					}
				}
			}
			if (listView == null){
				listView = new ListView(this);
				// A fully transparent cache colour hint keeps a plain ListView from painting a
				// solid background while it scrolls over the dialog.
				listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
			}

			// resId stays 0 when the reflective lookup fails. The adapter below then switches to a
			// SimpleAdapter using the layout chosen earlier.
			int resId = 0;
			if (Build.VERSION.SDK_INT < 11) {
				resId = android.R.layout.select_dialog_item;
			} else {
				TypedArray a = null;
				try {
					Field alertDialogStyle = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog");
					alertDialogStyle.setAccessible(true);
					Field listItemLayoutField = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog_listItemLayout");
					listItemLayoutField.setAccessible(true);
					a = this.obtainStyledAttributes(null, (int[]) alertDialogStyle.get(null), this.getResources().getIdentifier("alertDialogStyle", "attr", "android"), 0);
					resId = a.getResourceId((Integer) listItemLayoutField.get(null), this.getResources().getIdentifier("select_dialog_item", "layout", "android"));
				} catch (Exception e) {
				} finally {
					try {
						a.recycle();
					} catch (Exception Ex) {
					}
				}
			}

			// With a resolved item layout, an ArrayAdapter shows the label strings in text1.
			// Otherwise a SimpleAdapter maps each row's "item" value into text1. Both show
			// itemLabelList in the same order.
			listView.setAdapter(resId > 0 ? new ArrayAdapter<String>(this.getApplicationContext(), resId, android.R.id.text1, (String[]) itemLabelList.toArray(new String[0])) : new SimpleAdapter(this.getApplicationContext(), itemList, layout, new String[] {"item"}, new int[] {android.R.id.text1}));
			listView.setOnItemClickListener(new ListItemClickListener(this, tag, dialogFragment));

			TextView empty_textView = new TextView(this);
			empty_textView.setTextAppearance(getApplicationContext(), android.R.style.TextAppearance_Medium);
			empty_textView.setTextColor(colorStateList);
			empty_textView.setText(string.message_common_no_item);
			empty_textView.setGravity(Gravity.CENTER);
			// Both views fill the same FrameLayout. The ListView shows empty_textView in its place
			// when a page has no rows.
			listView.setEmptyView(empty_textView);

			directory_list_box.addView(listView, a1);
			directory_list_box.addView(empty_textView, a1);
			directoryListMap.put(storageList.get(count1), directory_list_box);
		}

		// PhotoPager serves as a drawable behind the storage labels. It has one column per storage
		// and starts at the current storage's index. Alpha 0 hides it when there is a single
		// storage; otherwise alpha is 221. PhotoPagerListener receives it so page changes can
		// update it.
		PhotoPager viewPagerBalloonTail = new PhotoPager();
		viewPagerBalloonTail.setColumns(storageList.size());
		viewPagerBalloonTail.setIndex(this.state.getString("STORAGE_PATH") != null ? Math.max(storageList.indexOf(this.state.getString("STORAGE_PATH")), 0) : 0);
		viewPagerBalloonTail.setColor(this.getResources().getColor(color.holo_blue));
		viewPagerBalloonTail.setAntiAlias(true);
		viewPagerBalloonTail.setStyle(Paint.Style.FILL_AND_STROKE);
		viewPagerBalloonTail.setFractions(0.66f, 1.0f);
		viewPagerBalloonTail.setAlpha(storageList.size() <= 1 ? 0 : 221);


		LinearLayout viewPagerLayout = new LinearLayout(this);
		viewPagerLayout.setOrientation(LinearLayout.VERTICAL);

		if (Build.VERSION.SDK_INT < 16) {
			viewPagerLayout.setBackgroundDrawable(viewPagerBalloonTail);
		} else {
			viewPagerLayout.setBackground(viewPagerBalloonTail);
		}



		View line1 = new View(this);
		line1.setBackgroundColor(getResources().getColor(color.holo_blue));

		LinearLayout directorylabelLayout = new LinearLayout(this);
		directorylabelLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams a2dash6 = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f);
		a2dash6.gravity = Gravity.CENTER;
		
		// One weighted, equal-width label per storage shows the storage folder's name, in the same
		// order as the pager pages.
		for(int index1 = 0; index1 <= storageList.size() - 1; index1++) {
			TextView label = new TextView(this);
			label.setTextAppearance(this.getApplicationContext(), android.R.style.TextAppearance_Small);
			label.setTextColor(colorStateList);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() * this.textScale * 0.8f);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine(true);
			label.setFocusableInTouchMode(true);
			label.setEllipsize(TruncateAt.END);
			label.setText(new File(storageList.get(index1)).getName());
			directorylabelLayout.addView(label, a2dash6);
		}


		View line3 = new View(this);
		line3.setBackgroundColor(getResources().getColor(color.holo_blue));

		LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a2.gravity = Gravity.CENTER_VERTICAL;

		viewPagerLayout.addView(line1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
		viewPagerLayout.addView(directorylabelLayout, a2);
		viewPagerLayout.addView(line3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));

		ViewPager viewPager = new ViewPager(this);
		viewPager.setId(android.R.id.content);
		// AlbumPagerAdapter gets the storage list and the map of per-storage list pages built
		// above. The page order follows storageList.
		viewPager.setAdapter(new AlbumPagerAdapter(storageList, directoryListMap));
		viewPager.setCurrentItem(current);
		viewPager.setOnPageChangeListener(new PhotoPagerListener(this, viewPagerBalloonTail));

		View line2 = new View(this);
		line2.setBackgroundColor(getResources().getColor(color.holo_blue));

		TextView createAlbumButton = new TextView(this);
		createAlbumButton.setText(string.menu_album_create_new);
		createAlbumButton.setTextAppearance(this.getApplicationContext(), android.R.style.TextAppearance_Medium_Inverse);
		createAlbumButton.setTextColor(this.getResources().getColor(color.holo_blue));
		createAlbumButton.setGravity(Gravity.CENTER);
		createAlbumButton.setPadding(0, 10, 0, 10);
		// The create-album button gets the dialog, the pager, args, the storage list and the tag,
		// so its listener can work with the page in view.
		createAlbumButton.setOnClickListener(new MoveDialogClickListener(this, dialogFragment, viewPager, args, storageList, tag));


		LinearLayout.LayoutParams a2dash5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.dpToPixels(this.getResources().getDisplayMetrics().density, 40f));
		a2dash5.setMargins(0, 15, 0, 15);
		a2dash5.gravity = Gravity.CENTER;

		// The storage label strip is added only when there is more than one storage. The pager
		// always takes the remaining height through weight 1.
		if (storageList.size() > 1) {
			alertdialogBuilderView.addView(viewPagerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		alertdialogBuilderView.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		alertdialogBuilderView.addView(line2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		alertdialogBuilderView.addView(createAlbumButton, a2dash5);

		if (tag != null) {
			// Request code 1 identifies this selector to the target fragment. "AlbumSelector" is
			// the fragment tag it is shown under.
			dialogFragment.setTargetFragment(this.getSupportFragmentManager().findFragmentByTag(tag), 1);
		}

		dialogFragment.setCustomView(alertdialogBuilderView);
		dialogFragment.setArguments(args);

		try {
			dialogFragment.show(this.getSupportFragmentManager(), "AlbumSelector");
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * シェアダイアログを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 * @param sharePathList ファイルパスのリストを指定する。
	 */
	public void showShareDialog(String tag, ArrayList<File> sharePathList) {
		// An empty list only shows a toast.
		if (sharePathList.size() == 0) {
			Toast.makeText(this.getApplicationContext(), string.message_common_no_item, Toast.LENGTH_LONG).show();
		} else {
			boolean appLINEIsInstalled = false;
			boolean appTwitterIsInstalled = false;
			boolean appFbIsInstalled = false;
			boolean canShareToTwitter = false;
			String lineTitle = null;
			String twitterTitle = null;
			String fbTitle = null;
			// Scans installed apps for three package-name prefixes and keeps each app's label,
			// using a string resource when the label is null. The scan stops early once all three
			// are found.
			for (ApplicationInfo appInfo : this.getPackageManager().getInstalledApplications(0)) {
				if (appInfo.packageName.startsWith("com.twitter.android")) {
					appTwitterIsInstalled = true;
					if (this.getPackageManager().getApplicationLabel(appInfo) != null) {
						twitterTitle = this.getPackageManager().getApplicationLabel(appInfo).toString();
					} else {
						twitterTitle = getString(string.twitter);
					}
				} 
				if (appInfo.packageName.startsWith("com.facebook")) {
					appFbIsInstalled = true;
					if (this.getPackageManager().getApplicationLabel(appInfo) != null) {
						fbTitle = this.getPackageManager().getApplicationLabel(appInfo).toString();
					} else {
						fbTitle = getString(string.facebook);
					}
				}
				if(appInfo.packageName.startsWith("jp.naver.line.android")){
					appLINEIsInstalled = true;
					if (this.getPackageManager().getApplicationLabel(appInfo) != null) {
						lineTitle = this.getPackageManager().getApplicationLabel(appInfo).toString();
					} else {
						lineTitle = getString(string.line);
					}
				}
				if (appTwitterIsInstalled && appFbIsInstalled && appLINEIsInstalled) {
					break;
				}
			}
			// Twitter is offered only for a single image. Any video in a multi-file share removes
			// the Facebook and LINE entries. canShareToTwitter stays false for more than one file.
			if (sharePathList.size() == 1) {
				if (appTwitterIsInstalled) {
					if (MediaFiles.getMimeType(sharePathList.get(0).getName()).startsWith("image/")) {
						canShareToTwitter = true;
					}
				}
			} else if (sharePathList.size() > 1) {
				int videoNumber = 0;
				for (int i = 0; i <= sharePathList.size() - 1; i++) {
					if (MediaFiles.getMimeType(sharePathList.get(i).getName()).startsWith("video/")) {
						videoNumber++;
					}
				}
				if (videoNumber != 0) {
					appFbIsInstalled = false;
					appLINEIsInstalled = false;
				}
			}

			// When at least one target remains, the targets, icons and labels lists are built in
			// parallel, with "Other" always last. The "targets" array tells the dialog's receiver
			// what each row means. With no target, the generic share runs at once.
			if (canShareToTwitter || appFbIsInstalled || appLINEIsInstalled) {
				List<String> targetList = new ArrayList<String>();
				List<Drawable> iconList = new ArrayList<Drawable>();
				List<String> labelList = new ArrayList<String>();
				if (canShareToTwitter) {
					targetList.add("Twitter");
					iconList.add(this.getResources().getDrawable(drawable.ic_twitter_logo_blue));
					labelList.add(twitterTitle);
				}
				if (appFbIsInstalled) {
					targetList.add("Facebook");
					iconList.add(this.getResources().getDrawable(drawable.ic_facebook_logo_blue));
					labelList.add(fbTitle);
				}
				if (appLINEIsInstalled) {
					targetList.add("Line");
					iconList.add(this.getResources().getDrawable(drawable.ic_line_logo));
					labelList.add(lineTitle);
				} 
				targetList.add("Other");
				iconList.add(this.getResources().getDrawable(android.R.drawable.ic_menu_share));
				labelList.add(getString(string.menu_media_share_to_others));



				Bundle args = new Bundle();
				args.putStringArray("targets", targetList.toArray(new String[0]));
				args.putString("TITLE", this.getString(string.dialog_media_title_share));
				args.putInt("MODE", 1);
				args.putInt("CHECKED_ITEM", -1);

				UtilityDialogFragment shareDialog = new UtilityDialogFragment();
				if (tag != null) {
					// Request code 5 identifies the share menu to the target fragment.
					// CHECKED_ITEM -1 starts with no row selected.
					shareDialog.setTargetFragment(this.getSupportFragmentManager().findFragmentByTag(tag), 5);
				}
				shareDialog.setAdapter(new IconLabelAdapter(iconList.toArray(new Drawable[0]), labelList.toArray(new String[0])));
				shareDialog.setArguments(args);
				try {
					shareDialog.show(this.getSupportFragmentManager(), "ShareMenuDialog");
				} catch (IllegalStateException e) {
				}
			} else {
				this.shareGeneric(sharePathList);
			}
		}
	}

	/**
	 * Twitterにシェアする。
	 * 
	 * @param sharePathList ファイルパスのリストを指定する。
	 */
	public void shareSingleImageToTwitter(ArrayList<File> sharePathList) {
		// Acts only on a single file whose MIME type is an image. Any other input returns without
		// feedback.
		if (sharePathList.size() == 1 && MediaFiles.getMimeType(sharePathList.get(0).getAbsolutePath()).startsWith("image/")) {
			Uri uri = null;
			// Chooses the URI in the same way as accept: a media-store URI when one exists, a file
			// URI otherwise. For folders hidden from the media store, a 10-minute delete entry is
			// recorded and the path is passed to MessageSequencer if it lies in the external
			// cache.
			try {
				uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(0));
				if (uri == null) {
					uri = Uri.fromFile(sharePathList.get(0));
				} else {
					if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(0).getParent())) {
						String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
						PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
						Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 5);
						intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
						startService(intent);
					}
				}
			} catch(Exception e) {
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(MediaFiles.getMimeType(sharePathList.get(0).getAbsolutePath()));
			boolean appIsInstalled = false;
			// Takes the first default-capable activity whose package starts with the prefix and
			// pins the intent to it explicitly. When none matches, or the launch fails, the same
			// "application not found" toast is shown.
			for (ResolveInfo info : this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
				if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					appIsInstalled = true;
					break;
				}
			}
			if (appIsInstalled) {
				try {
					this.startActivity(intent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * アルバム作成ダイアログを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 */
	public void showCreateAlbumDialog(final String tag) {
		Bundle args = new Bundle();
		// The new album goes under STORAGE_PATH. No "path" argument is set, so onDialogButton
		// treats a positive press as a request to create.
		args.putString("parent", this.state.getString("STORAGE_PATH"));
		args.putString("TITLE", this.getString(string.menu_album_create_new));
		args.putString("BUTTON_POSITIVE", this.getString(string.create));
		args.putString("BUTTON_NEGATIVE", this.getString(android.R.string.cancel));
		args.putString("EditText1_Hint", this.getString(string.albums));
		args.putString("EditText1_Text", "");
		this.showAlbumNameDialog(tag, args);
	}

	/**
	 * ディレクトリ選択ダイアログを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 * @param args 引数を指定する。
	 * @param allowHidden ストレージ一覧の取得方法を切り替える場合はtrue。
	 */
	public void showDirectorySelector(String tag, Bundle args, boolean allowHidden) {
		ArrayList<String> storageList = new ArrayList<String>();

		// allowHidden selects the getStoragePaths overload with true. Unreadable roots are then
		// dropped.
		if (allowHidden) {
			storageList.addAll(MediaFiles.getStoragePaths(getApplicationContext(), true));
		} else {
			storageList.addAll(MediaFiles.getStoragePaths(getApplicationContext()));
		}
		for(int index = storageList.size() - 1; index >= 0; index--) {
			if (!(new File(storageList.get(index))).canRead()) {
				storageList.remove(index);
			}
		}

		if (storageList.size() == 0) {
			Toast.makeText(this.getApplicationContext(), getString(string.message_common_storage_not_found), Toast.LENGTH_LONG).show();
			return;
		}
		// "storages" keeps the page order that onDialogButton uses to turn the current page into a
		// storage path.
		args.putStringArray("storages", storageList.toArray(new String[0]));

		Map<String, String> directoryLabelNameArray = new HashMap<String, String>();

		int sdCount = 0;
		int usbCount = 0;
		// The first storage is labelled internal when it is the external storage root, USB when
		// its path contains "usb" or "USB", and SD card otherwise. A label is stored only when
		// listFiles succeeds, while the counters advance either way.
		if (MediaFiles.isExternalStorageRoot(getApplicationContext(), storageList.get(0))) {
			if (new File(storageList.get(0)).listFiles() != null) {
				directoryLabelNameArray.put(storageList.get(0), this.getString(string.internal_storage));
			}
		} else if (storageList.get(0).contains("usb") || storageList.get(0).contains("USB")) {
			if (new File(storageList.get(0)).listFiles() != null) {
				directoryLabelNameArray.put(storageList.get(0), this.getString(string.usb_storage));
			}
			usbCount++;
		} else { 
			if (new File(storageList.get(0)).listFiles() != null) {
				directoryLabelNameArray.put(storageList.get(0), this.getString(string.sd_card));
			}
			sdCount++;
		}
		// Later storages get a numbered label once their type has been seen. For example,
		// [internal, sd1, sd2] labels sd1 as sd_card (count 0 to 1) and sd2 as sd_card1 (count 1
		// to 2).
		for(int index = 1; index <= storageList.size() - 1; index++) {
			if (storageList.get(index).contains("usb") || storageList.get(index).contains("USB")) {
				if (new File(storageList.get(index)).listFiles() != null && usbCount > 0) {
					directoryLabelNameArray.put(storageList.get(index), this.getString(string.usb_storage) + String.valueOf(usbCount));
				} else if (new File(storageList.get(index)).listFiles() != null) {
					directoryLabelNameArray.put(storageList.get(index), this.getString(string.usb_storage));
				}
				usbCount++;
			} else {
				if (new File(storageList.get(index)).listFiles() != null && sdCount > 0) {
					directoryLabelNameArray.put(storageList.get(index), this.getString(string.sd_card) + String.valueOf(sdCount));
				} else if (new File(storageList.get(index)).listFiles() != null) {
					directoryLabelNameArray.put(storageList.get(index), this.getString(string.sd_card));
				}
				sdCount++;
			}
		}
		String[] directoryLabelNameKeyArray = directoryLabelNameArray.keySet().toArray(new String[0]);
		// When more than one SD card was counted, the one still carrying the bare label is renamed
		// with a "0" suffix. In the example above, sd1 becomes sd_card0, matching sd_card1. USB
		// labels get the same treatment below.
		if (sdCount > 1) {
			for (int index = 0; index <= directoryLabelNameKeyArray.length - 1; index++) {
				if (directoryLabelNameArray.get(directoryLabelNameKeyArray[index]).equals(this.getString(string.sd_card))) {
					directoryLabelNameArray.put(directoryLabelNameKeyArray[index], this.getString(string.sd_card) + String.valueOf(0));
				}
			}

		}
		if (usbCount > 1) {
			for (int index = 0; index <= directoryLabelNameKeyArray.length - 1; index++) {
				if (directoryLabelNameArray.get(directoryLabelNameKeyArray[index]).equals(this.getString(string.usb_storage))) {
					directoryLabelNameArray.put(directoryLabelNameKeyArray[index], this.getString(string.usb_storage) + String.valueOf(0));
				}
			}
		}
		LinearLayout LinearLayout2 = new LinearLayout(this);
		LinearLayout2.setOrientation(LinearLayout.VERTICAL);
		// The item layout is only inflated to copy its text colours and horizontal padding. Below
		// API 11 the dialog is also flagged for an inverse background.
		int resId = Build.VERSION.SDK_INT < 11 ? android.R.layout.select_dialog_item : android.R.layout.simple_list_item_1;
		if (Build.VERSION.SDK_INT < 11) args.putBoolean("INVERSE_BACKGROUND", true);

		int paddingLeft = 0;
		int paddingRight = 0;
		ColorStateList colorStateList = new TextView(this).getTextColors();
		try {
			TextView textView =  (TextView) this.getLayoutInflater().inflate(resId, null);
			colorStateList = textView.getTextColors();
			paddingLeft = textView.getPaddingLeft();
			paddingRight = textView.getPaddingRight();
		} catch (Exception e) {
		}


		LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a2.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams a2dash = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		a2dash.gravity = Gravity.CENTER;


		HashMap<String, View> directoryListMap = new HashMap<String, View>();

		int current = 0;
		for(int index = 0; index <= storageList.size() - 1; index++) {
			try {
				current = this.state.getString("STORAGE_PATH").equals(storageList.get(index)) ? index : current;
			} catch (Exception e) {
			}
			LinearLayout list_item = new LinearLayout(this);
			list_item.setOrientation(LinearLayout.VERTICAL);

			TextView label = new TextView(this);
			// When the theme's item layout reports no left padding, 15 pixels is used so the path
			// title does not touch the edge.
			label.setPadding(paddingLeft == 0 ? 15 : paddingLeft, 0, paddingRight, 0);
			label.setTextColor(colorStateList);
			label.setGravity(Gravity.CENTER_VERTICAL);
			label.setText(directoryLabelNameArray.get(storageList.get(index)) + File.separator);
			// Ellipsizing at the start keeps the end of a long path visible.
			label.setEllipsize(TruncateAt.START);

			View line = new View(this);
			line.setBackgroundColor(this.getResources().getColor(color.holo_blue));

			ListView listView = null;
			if (Build.VERSION.SDK_INT < 11) {
				try {
					listView = (ListView) this.getLayoutInflater().inflate(this.getResources().getIdentifier("select_dialog", "layout", "android"), null);
				} catch (Exception e) {
				}
			} else {
				// Resolves the dialog list layout from the theme by reflection, as in
				// showAlbumSelector. Here it inflates only when a positive resource id comes back.
				int listLayout = 0;
				TypedArray a = null;
				try {
					Field alertDialogStyle = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog");
					Field listLayoutField = this.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog_listLayout");
					alertDialogStyle.setAccessible(true);
					listLayoutField.setAccessible(true);
					a = this.obtainStyledAttributes(null, (int[]) alertDialogStyle.get(null), this.getResources().getIdentifier("alertDialogStyle", "attr", "android"), 0);
					listLayout = a.getResourceId((Integer) listLayoutField.get(null), this.getResources().getIdentifier("select_dialog", "layout", "android"));
					if (listLayout > 0) {
						listView = (ListView) this.getLayoutInflater().inflate(listLayout, null);
					}
				} catch (Exception e) {
				} finally {
					try {
						a.recycle();
					} catch (Exception e) {
					}
				}
			}
			if (listView == null){
				listView = new ListView(this);
				// The divider is read before the cache colour hint is changed and set again
				// afterwards.
				Drawable divider = listView.getDivider();
				listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
				listView.setDivider(divider);
			}

			// The "ListView" tag is what onDialogButton searches for to reach this page's
			// DirectoryListAdapter.
			listView.setTag("ListView");
			DirectoryListAdapter DirectoryListAdapter = new DirectoryListAdapter(this.getApplicationContext(), new File(storageList.get(index)));
			// The adapter is bound to the title label and to this storage's base label, so it can
			// show where it is while browsing. CreateDirectoryListener receives its selections.
			DirectoryListAdapter.bindTitle(label, directoryLabelNameArray.get(storageList.get(index)) + File.separator);
			DirectoryListAdapter.setSelectListener(new CreateDirectoryListener(this));
			listView.setAdapter(DirectoryListAdapter);

			list_item.addView(label, a2);
			list_item.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			list_item.addView(listView, a2dash);

			directoryListMap.put(storageList.get(index), list_item);
		}

		PhotoPager viewPagerBalloonTail = new PhotoPager();
		viewPagerBalloonTail.setColumns(storageList.size());
		viewPagerBalloonTail.setIndex(this.state.getString("STORAGE_PATH") != null ? Math.max(storageList.indexOf(this.state.getString("STORAGE_PATH")), 0) : 0);
		viewPagerBalloonTail.setColor(this.getResources().getColor(color.holo_blue));
		viewPagerBalloonTail.setAntiAlias(true);
		viewPagerBalloonTail.setStyle(Paint.Style.FILL_AND_STROKE);
		viewPagerBalloonTail.setFractions(0.66f, 1.0f);
		viewPagerBalloonTail.setAlpha(storageList.size() <= 1 ? 0 : 221);


		LinearLayout viewPagerLayout = new LinearLayout(this);
		viewPagerLayout.setOrientation(LinearLayout.VERTICAL);

		if (Build.VERSION.SDK_INT < 16) {
			viewPagerLayout.setBackgroundDrawable(viewPagerBalloonTail);
		} else {
			viewPagerLayout.setBackground(viewPagerBalloonTail);
		}

		View line1 = new View(this);
		line1.setBackgroundColor(getResources().getColor(color.holo_blue));

		LinearLayout directorylabelLayout = new LinearLayout(this);
		directorylabelLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams a2dash6 = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT, 1.0f);
		a2dash6.gravity = Gravity.CENTER;
		for(int index = 0; index <= storageList.size() - 1; index++) {

			// Storages that canWriteDirectory reports as not writable get a second label line with
			// the read_only text. The label then allows two lines instead of one.
			boolean canwrite = MediaFiles.canWriteDirectory(getApplicationContext(), new File(storageList.get(index)));
			TextView label = new TextView(this);
			label.setTextAppearance(this.getApplicationContext(), android.R.style.TextAppearance_Small);
			label.setTextColor(colorStateList);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize() * this.textScale * 0.8f);
			label.setGravity(Gravity.CENTER);
			if (canwrite) {
				label.setSingleLine(true);
			} else {
				label.setMaxLines(2);
			}
			label.setFocusableInTouchMode(true);
			label.setText(directoryLabelNameArray.get(storageList.get(index)) + (canwrite ? "" : "\n" + this.getString(string.read_only)));
			directorylabelLayout.addView(label, a2dash6);
		}


		View line3 = new View(this);
		line3.setBackgroundColor(getResources().getColor(color.holo_blue));

		LinearLayout.LayoutParams a1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a1.gravity = Gravity.CENTER_VERTICAL;

		viewPagerLayout.addView(line1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
		viewPagerLayout.addView(directorylabelLayout, a1);
		viewPagerLayout.addView(line3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));




		ViewPager viewPager = new ViewPager(this);
		viewPager.setId(android.R.id.content);
		viewPager.setAdapter(new AlbumPagerAdapter(storageList, directoryListMap));
		viewPager.setCurrentItem(current);
		// MediaPagerListener gets the balloon drawable to follow page changes. Only this selector
		// uses it; showAlbumSelector uses PhotoPagerListener.
		viewPager.setOnPageChangeListener(new MediaPagerListener(this, viewPagerBalloonTail));

		LinearLayout.LayoutParams a2dash4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);

		LinearLayout2.addView(viewPagerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout2.addView(viewPager, a2dash4);

		UtilityDialogFragment directorySelector = new UtilityDialogFragment();
		if (tag != null) {
			directorySelector.setTargetFragment(this.getSupportFragmentManager().findFragmentByTag(tag), 2);
		}

		// The "set home automatically" button and its divider are added for every caller except
		// the "Exclude" screen. HomeNavigationClickListener gets the selector so it can act on the
		// dialog.
		if (tag == null || !tag.equals("Exclude")) {
			View line2 = new View(this);
			line2.setBackgroundColor(this.getResources().getColor(color.holo_blue));

			TextView homeNavigationButton = new TextView(this);
			homeNavigationButton.setText(string.menu_album_set_home_automatically);
			homeNavigationButton.setTextAppearance(this.getApplicationContext(), android.R.style.TextAppearance_Medium_Inverse);
			homeNavigationButton.setTextColor(this.getResources().getColor(color.holo_blue));
			homeNavigationButton.setGravity(Gravity.CENTER);
			homeNavigationButton.setPadding(0, 10, 0, 10);
			homeNavigationButton.setOnClickListener(new HomeNavigationClickListener(this, directorySelector));

			LinearLayout.LayoutParams a2dash5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.dpToPixels(this.getResources().getDisplayMetrics().density, 40f));
			a2dash5.setMargins(0, 15, 0, 15);
			a2dash5.gravity = Gravity.CENTER;
			LinearLayout2.addView(line2, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			LinearLayout2.addView(homeNavigationButton, a2dash5);
		}
		directorySelector.setCustomView(LinearLayout2);
		directorySelector.setArguments(args);

		try {
			// "DirectorySelector" must match the tag checked in onDialogButton.
			directorySelector.show(this.getSupportFragmentManager(), "DirectorySelector");
		} catch(IllegalStateException e) {
		}
	}

	/**
	 * Facebookにシェアする。
	 * 
	 * @param sharePathList ファイルパスのリストを指定する。
	 */
	public void shareToFacebook(ArrayList<File> sharePathList) {
		// A single file of any type is sent with ACTION_SEND, pinned to the first matching
		// activity. Several files are sent only when none of them is a video. When videos are
		// present, nothing happens.
		if (sharePathList.size() == 1) {
			File file = sharePathList.get(0);
			String filePath = file.getAbsolutePath();

			Uri uri = null;
			try {
				uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(0));
				if (uri == null) {
					uri = Uri.fromFile(sharePathList.get(0));
				} else {
					if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(0).getParent())) {
						String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
						PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
						Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 5);
						intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
						startService(intent);
					}
				}
			} catch(Exception e) {
			}

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(MediaFiles.getMimeType(filePath));
			boolean appIsInstalled = false;
			for (ResolveInfo info : this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
				if (info.activityInfo.packageName.startsWith("com.facebook")) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					appIsInstalled = true;
					break;
				}
			}
			if (appIsInstalled) {
				try {
					this.startActivity(intent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();
			}
		} else if (sharePathList.size() > 1) {
			int videoNumber = 0;
			for (int i = 0; i <= sharePathList.size() - 1; i++) {
				if (MediaFiles.getMimeType(sharePathList.get(i).getName()).startsWith("video/")) {
					videoNumber++;
				}
			}
			if (videoNumber == 0) {
				// Collects one URI per file. Paths from hidden folders that fall inside the
				// external cache directory are gathered and sent to MessageSequencer in a single
				// WHAT 5 call, even when that array is empty.
				ArrayList<Uri> list = new ArrayList<Uri>();
				List<String> pathList = new ArrayList<String>();
				for (int i = 0; i <= sharePathList.size() - 1; i++) {
					Uri uri = null;
					try {
						uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(i));
						if (uri == null) {
							uri = Uri.fromFile(sharePathList.get(i));
						} else {
							if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(i).getParent())) {
								String path = MediaFiles.resolvePath(getApplicationContext(), uri, null);
								PhotoLibraryStore.addDeleteEntry(getApplicationContext(), path, System.currentTimeMillis() + 10 * 60 * 1000 * 1);
								if (path.startsWith(getExternalCacheDir().getAbsolutePath() + File.separator)) {
									pathList.add(path);
								}
							}
						}
					} catch(Exception e) {
					}
					list.add(uri);
				}
				Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
				intent.putExtra("WHAT", 5);
				intent.putExtra("FILE_PATH", pathList.toArray(new String[0]));
				startService(intent);

				Intent intent1 = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent1.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
				intent1.setType("image/*");
				boolean appIsInstalled = false;
				for (ResolveInfo info : this.getApplicationContext().getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY)) {
					if (info.activityInfo.packageName.startsWith("com.facebook")) {
						intent1.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						appIsInstalled = true;
						break;
					}
				}
				if (appIsInstalled) {
					try {
						this.startActivity(intent1);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
					}
				} else {
					Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * メディアリストのアクションパネルを操作可能にする。
	 * 
	 * @param enable 有効にする場合はtrue。
	 */
	public void updateActionPanel(boolean enable) {
		// enableRemove stays true unless the panel is enabled and PARENT_PATH is set but not
		// writable according to ALBUM_INFO. Any exception while checking also leaves it true.
		boolean enableRemove = true;
		if (enable) {
			try {
				enableRemove = state.getString("PARENT_PATH") == null ||
						((PhotoLibraryStore) this.state.getSerializable("ALBUM_INFO")).isPathWritable(getApplicationContext(), state.getString("PARENT_PATH"));
			} catch (Exception e){
			}
		}
		LinearLayout move_button = (LinearLayout) this.findViewById(id.media_list_action_panel_move_button);
		move_button.setEnabled(enable);
		move_button.setClickable(enable);
		LinearLayout remove_button = (LinearLayout) this.findViewById(id.media_list_action_panel_remove_button);
		remove_button.setEnabled(enable && enableRemove);
		remove_button.setClickable(enable && enableRemove);
		LinearLayout share_button = (LinearLayout) this.findViewById(id.media_list_action_panel_share_button);
		share_button.setEnabled(enable);
		share_button.setClickable(enable);

		((ImageView) this.findViewById(id.media_list_action_panel_move_button_icon)).setEnabled(enable);
		((ImageView) this.findViewById(id.media_list_action_panel_remove_button_icon)).setEnabled(enable && enableRemove);
		((ImageView) this.findViewById(id.media_list_action_panel_share_button_icon)).setEnabled(enable);


		TextView move_button_text = (TextView) this.findViewById(id.media_list_action_panel_move_button_text);
		if (enable) {
			// When removal is not allowed, the move label reads the platform "copy" string,
			// because moving out of a read-only folder can only copy. While the panel is disabled,
			// the label text is left unchanged.
			move_button_text.setText(enableRemove ? string.menu_common_move : android.R.string.copy);
		}
		move_button_text.setEnabled(enable);
		((TextView) this.findViewById(id.media_list_action_panel_remove_button_text)).setEnabled(enable && enableRemove);
		((TextView) this.findViewById(id.media_list_action_panel_share_button_text)).setEnabled(enable);

		// The whole panel uses GONE when disabled, so the fragment panel above it grows to fill
		// the space.
		this.findViewById(id.media_list_action_panel).setVisibility(enable ? LinearLayout.VISIBLE : LinearLayout.GONE);
	}

	/**
	 * 並び順の選択ダイアログを表示する。
	 * 
	 * @param tag フラグメントのタグを指定する。
	 */
	public void showSortOrderDialog(String tag) {
		// The six titles are paired by position with the ids 0 to 5. The dialog receives them as
		// "ITEMS" and "list".
		List<String> menuTitleList = new ArrayList<String>();
		menuTitleList.add(this.getString(string.menu_media_sort_order_path_asc));
		menuTitleList.add(this.getString(string.menu_media_sort_order_path_desc));
		menuTitleList.add(this.getString(string.menu_media_sort_order_size_asc));
		menuTitleList.add(this.getString(string.menu_media_sort_order_size_desc));
		menuTitleList.add(this.getString(string.menu_media_sort_order_time_asc));
		menuTitleList.add(this.getString(string.menu_media_sort_order_time_desc));
		List<Object> menuIdList = new ArrayList<Object>();
		menuIdList.add(Integer.valueOf(0));
		menuIdList.add(Integer.valueOf(1));
		menuIdList.add(Integer.valueOf(2));
		menuIdList.add(Integer.valueOf(3));
		menuIdList.add(Integer.valueOf(4));
		menuIdList.add(Integer.valueOf(5));

		Bundle options = new Bundle();
		int[] menuIDArray = new int[]{0, 1, 2, 3, 4, 5};
		options.putIntArray("list", menuIDArray);

		options.putString("TITLE", this.getString(string.menu_media_sort_order));
		options.putString("BUTTON_NEGATIVE", this.getString(android.R.string.cancel));
		options.putStringArray("ITEMS", menuTitleList.toArray(new String[0]));		
		options.putInt("MODE", 1);
		// Preselects the row whose id equals the stored sort order for PARENT_PATH. indexOf
		// returns -1 when the stored value is not among 0 to 5, which leaves no row checked.
		options.putInt("CHECKED_ITEM", menuIdList.indexOf(PhotoLibraryStore.getSortOrder(this.getApplicationContext(), state.getString("PARENT_PATH"))));

		UtilityDialogFragment sortDialog = new UtilityDialogFragment();

		if (tag != null) {
			// Request code 4 identifies this dialog to the target fragment. It is shown with the
			// tag "SortOrderSelecter".
			sortDialog.setTargetFragment(this.getSupportFragmentManager().findFragmentByTag(tag), 4);
		}
		sortDialog.setArguments(options);
		try {
			sortDialog.show(this.getSupportFragmentManager(), "SortOrderSelecter");
		} catch(IllegalStateException e) {
		}
	}

	/**
	 * LINEにシェアする。
	 * 
	 * @param sharePathList ファイルパスのリストを指定する。
	 */
	public void shareToLine(ArrayList<File> sharePathList) {
		// This method follows shareToFacebook step for step but matches the
		// "jp.naver.line.android" package prefix. A single file of any type may be sent; several
		// files are sent only when none is a video.
		if (sharePathList.size() == 1) {
			File file = sharePathList.get(0);
			String filePath = file.getAbsolutePath();
			Uri uri = null;
			try {
				uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(0));
				if (uri == null) {
					uri = Uri.fromFile(sharePathList.get(0));
				} else {
					if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(0).getParent())) {
						String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
						PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
						Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 5);
						intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
						startService(intent);
					}
				}
			} catch(Exception e) {
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(MediaFiles.getMimeType(filePath));
			boolean appIsInstalled = false;
			for (ResolveInfo info : this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
				if (info.activityInfo.packageName.startsWith("jp.naver.line.android")) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					appIsInstalled = true;
					break;
				}
			}
			if (appIsInstalled) {
				try {
					this.startActivity(intent);
				} catch(ActivityNotFoundException e) {
					Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();
			}
		} else if (sharePathList.size() > 1) {
			int videoNumber = 0;
			for (int i = 0; i <= sharePathList.size() - 1; i++) {
				if (MediaFiles.getMimeType(sharePathList.get(i).getName()).startsWith("video/")) {
					videoNumber++;
				}
			}
			if (videoNumber == 0) {
				ArrayList<Uri> list = new ArrayList<Uri>();
				List<String> pathList = new ArrayList<String>();
				for (int i = 0; i <= sharePathList.size() - 1; i++) {
					Uri uri = null;
					try {
						uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(i));
						if (uri == null) {
							uri = Uri.fromFile(sharePathList.get(i));
						} else {
							if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(i).getParent())) {
								String path = MediaFiles.resolvePath(getApplicationContext(), uri, null);
								PhotoLibraryStore.addDeleteEntry(getApplicationContext(), path, System.currentTimeMillis() + 10 * 60 * 1000 * 1);
								if (path.startsWith(getExternalCacheDir().getAbsolutePath() + File.separator)) {
									pathList.add(path);
								}
							}
						}
					} catch(Exception e) {
					}
					list.add(uri);
				}
				Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
				intent.putExtra("WHAT", 5);
				intent.putExtra("FILE_PATH", pathList.toArray(new String[0]));
				startService(intent);

				Intent intent1 = new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent1.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
				intent1.setType("image/*");
				boolean appIsInstalled = false;
				for (ResolveInfo info : this.getApplicationContext().getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY)) {
					if (info.activityInfo.packageName.startsWith("jp.naver.line.android")) {
						intent1.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						appIsInstalled = true;
						break;
					}
				}
				if (appIsInstalled) {
					try {
						this.startActivity(intent1);
					} catch(ActivityNotFoundException e) {
						Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
					}
				} else {
					Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * 共通のシェアメニュー
	 * 
	 * @param sharePathList ファイルパスのリストを指定する。
	 */
	public void shareGeneric(ArrayList<File> sharePathList) {
		if (sharePathList.size() == 1) {
			Uri uri = null;
			try {
				uri = MediaFiles.toMediaUri(getApplicationContext(), sharePathList.get(0));
				if (uri == null) {
					uri = Uri.fromFile(sharePathList.get(0));
				} else {
					if (MediaFiles.isPathHiddenFromMedia(getApplicationContext(), sharePathList.get(0).getParent())) {
						String[] pathArray = new String[] {MediaFiles.resolvePath(getApplicationContext(), uri, null)};
						PhotoLibraryStore.addDeleteEntry(getApplicationContext(), pathArray[0], System.currentTimeMillis() + 10 * 60 * 1000 * 1);
						Intent intent = new Intent(getApplicationContext(), MessageSequencer.class);
						intent.putExtra("WHAT", 5);
						intent.putExtra("FILE_PATH", pathArray[0].startsWith(getExternalCacheDir().getAbsolutePath() + File.separator) ? pathArray : new String[0]);
						startService(intent);
					}	
				}
			} catch(Exception e) {
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(uri);
			intent.putExtra(Intent.EXTRA_TEXT, sharePathList.get(0).getAbsolutePath());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharePathList.get(0)));
			intent.setType(MediaFiles.getMimeType(sharePathList.get(0).getAbsolutePath()));
			try {
				this.startActivity(intent);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
			}
		} else if (sharePathList.size() > 1) {	
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			ArrayList<Uri> list = new ArrayList<Uri>();
			for (int i = 0; i <= sharePathList.size() - 1; i++) {
				list.add(Uri.fromFile(sharePathList.get(i)));
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
			intent.setType("*/*");
			try {
				this.startActivity(intent);
			} catch(ActivityNotFoundException e) {
				Toast.makeText(this.getApplicationContext(), string.message_common_application_not_found, Toast.LENGTH_LONG).show();	
			}
		} 
	}

	/**
	 * 起動時のアクションに応じて最初の画面を表示する。<br>
	 * MAIN、GET_CONTENT、PICKの場合はアルバムリストを、SEND、VIEWの場合は画像単体を表示する。
	 */
	public void initializeScreen() {
		// Stores 27825 as PREFERENCE_VERSION so upgradePreferences skips every step on later
		// launches. This runs only once the terms have been accepted.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("PREFERENCE_VERSION", 27825).commit();
		try {
			// Empties the back stack so the first fragment is added to a clean stack, for example
			// when this runs again after the terms dialog.
			this.executePendingTransactions();
			// アルバムリスト表示
			if (this.getIntent() != null && this.getIntent().getAction() != null && (this.getIntent().getAction().equals(Intent.ACTION_MAIN) || this.getIntent().getAction().equals(Intent.ACTION_GET_CONTENT) || this.getIntent().getAction().equals(Intent.ACTION_PICK))) {
				Fragment fragment = new AlbumListFragment();
				fragment.setArguments(this.state);
				// The album list is added without a back-stack entry, so it is the bottom screen
				// and Back from it leaves the activity.
				this.getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(id.fragment_panel, fragment, "Album").commit();
			} 
			// 画像単体表示
			else if (this.getIntent() != null && this.getIntent().getAction() != null && (this.getIntent().getAction().equals(Intent.ACTION_SEND) || this.getIntent().getAction().equals(Intent.ACTION_VIEW))) {

				// SEND and VIEW open a single item. The title bar follows the saved setting. Only
				// the sub-menu, title text, rotate, crop and share controls stay visible, and the
				// path strip and action panel are hidden.
				if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("PREFERENCE_SHOW_TITLEBAR", false)) {
					this.findViewById(id.title_panel).setVisibility(LinearLayout.VISIBLE);
				} else {
					this.findViewById(id.title_panel).setVisibility(LinearLayout.GONE);
				}

				this.findViewById(id.title_panel_sub_menu_button).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_sub_menu_button).setClickable(true);
				this.findViewById(id.title_panel_sub_menu_button_part1).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_main_text_area).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_search_area).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_start_search_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_add_album_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_cancel_all_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_select_all_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_sort_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_rotate_button).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_crop_button).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_change_ratio_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_cut_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_cancel_button).setVisibility(LinearLayout.GONE);
				this.findViewById(id.title_panel_share_button).setVisibility(LinearLayout.VISIBLE);
				this.findViewById(id.title_panel_add_directory_button).setVisibility(LinearLayout.GONE);


				this.findViewById(id.directory_path_panel).setVisibility(LinearLayout.GONE);

				this.findViewById(id.directory_path_panel).setVisibility(LinearLayout.GONE);
				this.findViewById(id.media_list_action_panel).setVisibility(LinearLayout.GONE);


				Uri uri = null;
				try {
					try {
						// The URI comes from EXTRA_STREAM first and from the intent data second.
						// With no URI, the raw data path is used. A null data then throws a
						// NullPointerException, which finishes the activity.
						uri = this.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					} catch (Exception e) {
					}
					if (uri == null) {

						try {
							uri = Uri.parse(this.getIntent().getData().toString());
						} catch (Exception e) {
						}
					}

					File tmpFile = null;
					if (uri != null) {
						// resolvePath receives the "tmp_file" stream path as a fallback target.
						// onDestroy deletes "tmp_file".
						tmpFile = new File(MediaFiles.resolvePath(getApplicationContext(), uri, this.getFileStreamPath("tmp_file")));
					} else {
						tmpFile = new File(this.getIntent().getData().getPath());
					}
					String tmpFileParentPath = MediaFiles.getWritableAlternative(getApplicationContext(), tmpFile.getParent());
					List<String> paths = PhotoLibraryStore.getHomeDirectories(getApplicationContext());
					boolean isBaseDirectory = false;
					for (int i = 0; i <= paths.size() - 1; i++) {
						// A separator is appended to both sides before the prefix test. This makes
						// "/a/DCIM2/x" not count as inside "/a/DCIM", while "/a/DCIM/x" does.
						if (!isBaseDirectory && tmpFileParentPath != null && (tmpFileParentPath + File.separator).startsWith(paths.get(i) + File.separator)) {
							isBaseDirectory = true;
						}
					}
					// Files under a home directory open their album through OpenAlbumRunnable. Any
					// other file opens alone through OpenMediaRunnable. Both run on a new thread
					// with a callback bound to the UI thread.
					if (tmpFileParentPath != null && isBaseDirectory) {
						File dir = new File(tmpFileParentPath);
						PanelSwapCallback callback = new PanelSwapCallback(this, new Handler());
						new Thread(new OpenAlbumRunnable(this, tmpFileParentPath, dir, tmpFile, callback)).start();
					} else {
						ShowAlbumListCallback callback = new ShowAlbumListCallback(this, new Handler());
						new Thread(new OpenMediaRunnable(this, tmpFile, callback)).start();
					}
				}catch (NullPointerException e) {
					this.finish();
				}
			}
		} catch (IllegalStateException e) {
			// Any failure while building the first screen closes the activity instead of leaving
			// an empty one. Actions other than the five handled above add no fragment.
			this.finish();
		} catch (Exception e) {
			this.finish();
		}
	}

	/**
	 * サブメニューパネルを閉じる。
	 */
	public void closeSubMenu() {
		// Pops one back-stack entry only while a "SubMenu" fragment exists. Any exception from the
		// pop is ignored.
		if (this.getSupportFragmentManager().findFragmentByTag("SubMenu") != null) {
			try {
				this.getSupportFragmentManager().popBackStackImmediate();
			} catch (IllegalStateException e) {
			} catch(Exception e) {
			}
		}
	}

	/**
	 * インチのスクリーンの対角を取得する。
	 * 
	 * @return スクリーンの対角
	 */
	public double getScreenDiagonalInches() {
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixels divided by dots per inch gives inches per axis, and the diagonal follows from
		// Pythagoras. For example, 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, for about 5.0
		// inches in total.
		double gx = metrics.widthPixels / metrics.xdpi;
		double gy = metrics.heightPixels / metrics.ydpi;
		double gz = Math.sqrt(gx*gx + gy*gy);
		return gz;
	}

	/**
	 * 他のアクティビティの処理が終わった後に呼ばれる。
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the PIN check started in onOptionChanged. On RESULT_OK the
		// show-hidden flag is inverted, not set, and ALBUM_INFO is cleared so the album list
		// reloads.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				AppPreferences.setShowHidden(this.getApplicationContext(), !AppPreferences.isShowHidden(this.getApplicationContext()));
				try {
					this.state.remove("ALBUM_INFO");
					AlbumListFragment frag = (AlbumListFragment) this.getSupportFragmentManager().findFragmentByTag("Album");
					frag.showAlbumList();
				} catch (IllegalStateException e) {
				} catch (Exception e) {
				}
			}
		}
		try {
			// The sub-menu is closed after every result, whatever the request code.
			this.closeSubMenu();
		} catch (Exception e) {
		}
	}

	/**
	 * アクティビティの生成時に呼ばれる。<br>
	 * 画面を構築し、利用規約に同意済みであれば最初の画面を表示する。
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Migration runs before anything reads preferences or builds views, so the later steps
		// already see the renamed keys.
		this.upgradePreferences();


		File[] sharedList = null;
		try {
			// Files left in the external cache that match ShareFileFilter are passed to
			// MessageSequencer with WHAT 5. A missing external cache directory throws, which is
			// caught and skips this step.
			sharedList = this.getExternalCacheDir().listFiles(new ShareFileFilter(this));
			if (sharedList.length > 0) {
				String paths[] = new String[sharedList.length];
				for (int i = 0; i <= sharedList.length - 1; i++) {
					paths[i] = sharedList[i].getAbsolutePath();
				}
				Intent intent = new Intent(this.getApplicationContext(), MessageSequencer.class);
				intent.putExtra("WHAT", 5);
				intent.putExtra("FILE_PATH", paths);
				this.startService(intent);
			}
		} catch (Exception e) {
		}

		// textScale must be set before the panel builders below run, because they multiply text
		// sizes by it.
		this.textScale = this.getScreenDiagonalInches() > 6.0 ? 1.2f : 1.0f;
		if (savedInstanceState == null) {
			// A fresh start always turns hidden items off. A recreated activity keeps the current
			// flag.
			AppPreferences.setShowHidden(this.getApplicationContext(), false);
		}

		RelativeLayout base_layout = new RelativeLayout(this);
		base_layout.setId(id.base_layout);
		// Launches that browse albums use the panel colour. Single-item views use black.
		if (this.getIntent() != null && this.getIntent().getAction() != null && (this.getIntent().getAction().equals(Intent.ACTION_MAIN) || this.getIntent().getAction().equals(Intent.ACTION_GET_CONTENT) || this.getIntent().getAction().equals(Intent.ACTION_PICK))) {
			base_layout.setBackgroundColor(this.getResources().getColor(color.panel));
		} else {
			base_layout.setBackgroundColor(Color.BLACK);
		}

		LinearLayout inner_currentNavigation = new LinearLayout(this);
		inner_currentNavigation.setId(id.inner_layout);
		inner_currentNavigation.setOrientation(LinearLayout.VERTICAL);

		View title_panel_layout = this.createTitlePanel();
		View directory_path_panel_layout = this.createDirectoryPathPanel();
		FrameLayout fragment_panel = new FrameLayout(this);
		fragment_panel.setId(id.fragment_panel);
		FrameLayout sub_menu_fragment_panel = new FrameLayout(this);
		sub_menu_fragment_panel.setId(id.sub_menu_fragment_panel);
		View media_list_action_panel_layout = this.createMediaListActionPanel();

		float scale = this.getResources().getDisplayMetrics().density;
		// The fragment panel takes all height left over by the action panel below it, through
		// width MATCH_PARENT, height 0 and weight 1.
		LinearLayout.LayoutParams a2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		LinearLayout.LayoutParams a1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		inner_currentNavigation.addView(fragment_panel, a2);
		inner_currentNavigation.addView(media_list_action_panel_layout, a1);

		// The title bar is 40dp tall at the top, and the path strip sits below it. The content
		// fills the space from below the strip to the bottom. onOptionChanged rewrites the
		// content's rules when the title bar is toggled.
		RelativeLayout.LayoutParams a3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, MainActivity.dpToPixels(scale, 40f));
		a3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		a3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		a3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams a1dash = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		a1dash.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		a1dash.addRule(RelativeLayout.BELOW, id.title_panel);
		a1dash.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RelativeLayout.LayoutParams a2dash1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		a2dash1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		a2dash1.addRule(RelativeLayout.BELOW, id.directory_path_panel);
		a2dash1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		a2dash1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams a3dash1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		a3dash1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		a3dash1.addRule(RelativeLayout.BELOW, id.directory_path_panel);
		a3dash1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		a3dash1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		base_layout.addView(inner_currentNavigation, a2dash1);
		base_layout.addView(title_panel_layout, a3);
		base_layout.addView(directory_path_panel_layout, a1dash);
		// The sub-menu host is added last. In a RelativeLayout, later children draw on top, so the
		// sub-menu overlays the content below the path strip.
		base_layout.addView(sub_menu_fragment_panel, a3dash1);



		this.setContentView(base_layout);


		if (savedInstanceState == null) {
			// 初回起動の場合、利用規約に同意する
			if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("PREFERENCE_ACCEPTED", false)) {
				this.initializeScreen();
			} else {
				// Until the terms are accepted, the panels are hidden and only the dialog is
				// shown. onDialogButton calls initializeScreen on acceptance.
				title_panel_layout.setVisibility(LinearLayout.GONE);
				directory_path_panel_layout.setVisibility(LinearLayout.GONE);
				media_list_action_panel_layout.setVisibility(LinearLayout.GONE);

				UtilityDialogFragment utilityDialog = new UtilityDialogFragment();
				Bundle args = new Bundle();
				args.putString("TITLE", this.getString(string.dialog_common_title_terms_conditions));
				args.putString("BUTTON_POSITIVE", this.getString(string.accept));
				args.putString("BUTTON_NEGATIVE", this.getString(string.decline));
				args.putString("MESSAGE", this.getString(string.message_common_terms_conditions));
				utilityDialog.setArguments(args);
				try {
					utilityDialog.show(this.getSupportFragmentManager(), "TermsConditionsDialog");
				} catch (IllegalStateException e) {
				}
			}
		} else {
			// On recreation the shared state comes back from "COMMON_BUNDLE". The fragment manager
			// restores the fragments themselves, so initializeScreen is not called again.
			this.state.putAll(savedInstanceState.getBundle("COMMON_BUNDLE"));
		}
	}

	/**
	 * アクティビティの終了時に呼ばれる。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// state is nulled after the super call, so nothing should read it once the activity is
		// destroyed.
		this.state = null;
		this.deleteFile("tmp_file");
		// Backs up the shared media database to the cache file, then asks CacheManager to run its
		// WHAT 7 task.
		MainActivity.saveMediaDatabase(this.getApplicationContext());
		Intent intent = new Intent(this.getApplicationContext(), CacheManager.class);
		intent.putExtra("WHAT", 7);
		this.startService(intent);
		System.gc();
	}

	/**
	 * アクティビティの状態の保存。<br>
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shared Bundle under "COMMON_BUNDLE", the key onCreate reads back on
		// recreation.
		outState.putBundle("COMMON_BUNDLE", this.state);
	}

	/**
	 * アクティビティの表示が終了するときに呼ばれる。<br>
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Writes the writable-folder table to "writable.dat" each time the activity leaves the
		// screen, not just on destroy.
		MediaFiles.getWritableTable(this.getApplicationContext()).save(this.getFileStreamPath("writable.dat"));
	}
}
