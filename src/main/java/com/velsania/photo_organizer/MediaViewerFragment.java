/*
 * Shows a list of media files in a swipeable pager and runs actions on the current item from the
 * activity's shared title panel: rotating, trimming to a fixed ratio, moving to another album,
 * deleting, sharing and a timed slideshow. Most state lives in the fragment's arguments bundle
 * rather than in fields. That includes the MediaInfo list, the current position, the parent album
 * path, a lock flag and the default and current screen orientation. Each action opens a
 * UtilityDialogFragment, and onDialogButton branches on the dialog's tag to run the next step.
 * Long work runs on new threads that report back through handler objects. Before such work the
 * screen is pinned to its measured orientation, and it is freed again afterwards.
 */
package com.velsania.photo_organizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.library.io.NativeFile;
import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.OnDialogViewListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;
import com.velsania.resources.StyleResources;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment provides interface to show medias in a swipeable viewer.
 * 
 */
public class MediaViewerFragment extends Fragment implements
		OnDialogButtonListener, OnDialogViewListener, PhotoActionListener {
	/**
	 * Set while the trim ratio bar replaces the normal title buttons; it keeps the title panel
	 * shown during a slideshow and makes onResume() rebuild the trim layout.
	 */
	private boolean ratioApplied = false;

	/**
	 * Builds a white filler view that draws the thin grid lines of the trim ratio dialog. Its size
	 * comes entirely from the layout params it is added with: 2 px wide inside a row, 2 px high
	 * between rows or above and below the table.
	 */
	private View createSpacerView() {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	/**
	 * Builds one cell of the ratio grid, with the icon above its label. When dialog is null no
	 * click listener is attached, and showTrimRatioDialog relies on this to make its empty sixth
	 * cell inert.
	 */
	private View createRatioItem(final UtilityDialogFragment dialog,
			final float ratio, final int id, final String tag) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The ratio, label and icon id are handed to RatioClickListener together with the dialog,
		// so a tap on the cell carries the choice back through that listener.
		if (dialog != null) {
			layout.setOnClickListener(new RatioClickListener(this, dialog,
					ratio, tag, id));
		}

		ImageView imageView = new ImageView(getActivity());
		// The icon and label are not clickable, so a tap on them falls through to the cell layout
		// that owns the listener.
		imageView.setClickable(false);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setPadding(0, 10, 0, 0);
		imageView.setImageResource(id);

		TextView textView = new TextView(getActivity());
		textView.setClickable(false);
		textView.setEnabled(true);
		textView.setTextColor(getResources().getColorStateList(
				Colors.dialog_desctiption_color));
		textView.setText(tag);
		textView.setGravity(Gravity.CENTER);
		// The icon gets height 0 with weight 1, so it fills whatever height the wrap-content label
		// leaves inside the square cell.
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1.0f);
		param1.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.gravity = Gravity.CENTER;

		layout.addView(imageView, param1);
		layout.addView(textView, param2);
		return layout;
	}

	/**
	 * Get default orientation which is change by application.
	 * 
	 * @return default orientation.
	 */
	public int getDefaultOrientation() {
		// Returns the requested orientation that onCreateView captured before the fragment changed
		// it. Call this only after the view exists; before that the key is not in the arguments
		// bundle.
		return getArguments().getInt("DEFAULT_ORIENTATION");
	}

	/**
	 * Refresh pager and title with current media info.
	 */
	public void refreshViewer() {
		System.gc();
		try {
			// The orientation lock is cleared here and the free orientation is applied again. That
			// is the sensor when the rotate-display preference is on, and otherwise the default
			// captured in onCreateView. The NullPointerException catch covers a detached fragment,
			// where getActivity() returns null.
			getArguments().putBoolean("ORIENTATION_LOCKED", false);
			if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					"PREFERENCE_ROTATE_DISPLAY", false)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				getActivity().setRequestedOrientation(
						getArguments().getInt("DEFAULT_ORIENTATION"));
			}
		} catch (NullPointerException e) {

		}

		// Refresh pager and title with current media info.
		final MediaInfo mediaInfo = (MediaInfo) getArguments().getSerializable(
				"MEDIA_INFO");

		// When every item has gone, for example after the last visible file was deleted or moved,
		// the viewer pops itself off the back stack at once and does not show an empty pager.
		if (mediaInfo.getVisibleCount() == 0) {
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		} else {
			// The pager position is clamped to the new last index before the reload. With the
			// pager on item 4 and only 4 visible items left, the stored position becomes min(4, 3)
			// = 3, the new last item.
			ViewPager viewPager = (ViewPager) getView()
					.findViewById(Ids.fragment_media_viewer_view_pager);

			// Give current position to keep current item and page.
			getArguments().putInt("CURTRENT_POSITION", Math.min(
					viewPager.getCurrentItem(),
					mediaInfo.getVisibleCount() - 1));

			MediaPagerAdapter pagerAdapter = (MediaPagerAdapter) viewPager
					.getAdapter();

			// The same adapter is reloaded with the changed MediaInfo and set again, which makes
			// the pager rebuild its pages. The clamped position must therefore be applied after
			// setAdapter and not before it.
			pagerAdapter.reloadSettings(getActivity(), mediaInfo);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(2);
			// The counter text is the 1-based position over the visible count. Position 3 of 4
			// items reads "(4/4) ".
			viewPager.setCurrentItem(Math.min(
					getArguments().getInt("CURTRENT_POSITION"),
					mediaInfo.getVisibleCount() - 1));
			((TextView) getActivity().findViewById(
					Ids.title_panel_sub_text_area))
					.setText("("
							+ String.valueOf(getArguments().getInt(
									"CURTRENT_POSITION", 0) + 1)
							+ "/"
							+ String.valueOf(mediaInfo
									.getVisibleCount()) + ") ");

			// Show current album name.
			if (getArguments().getString("PARENT_PATH") == null) {
				((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
						.setText(StringResources.outsides);
			} else {
				// When the album name lookup fails, for example because ALBUM_INFO is absent, the
				// main title is set to an empty string and no exception escapes.
				try {
					((TextView) getActivity().findViewById(
							Ids.title_panel_main_text_area))
							.setText(((PhotoLibraryStore) getArguments()
									.getSerializable("ALBUM_INFO"))
									.getMappedName(getArguments()
											.getString("PARENT_PATH")));
				} catch (Exception e) {
					((TextView) getActivity().findViewById(
							Ids.title_panel_main_text_area)).setText("");
				}
			}
		}
	}

	/**
	 * Get list containing the current media file.
	 * 
	 * @return list of files.
	 */
	public ArrayList getCurrentFileList() {
		// Returns a one-element list holding the current file. Any failure in the lookup gives an
		// empty list instead of an exception. The share branches of onDialogButton pass this list
		// to the activity.
		ArrayList array = new ArrayList();
		try {
			File file = new File(((MediaInfo) getArguments().getSerializable("MEDIA_INFO")).getPath(getArguments().getInt(
					"CURTRENT_POSITION", 0)));
			array.add(file);
		} catch (Exception e) {

		}
		return array;
	}

	/**
	 * Show rotate dialog for current media.
	 */
	public void showRotateDialogForCurrent() {
		final MediaInfo mediaInfo = (MediaInfo) getArguments().getSerializable("MEDIA_INFO");
		// The current item's description is parsed as the rotation angle in degrees.
		// onDialogButton stores it in that form through setDescription with
		// String.valueOf(rotate), for example "90.0".
		showRotateDialog(mediaInfo.getPath(getArguments().getInt(
				"CURTRENT_POSITION", 0)), Float.parseFloat(mediaInfo
				.getDescription(getArguments().getInt("CURTRENT_POSITION", 0))), null);
	}

	/**
	 * Show select ratio dialog to trim bitmap.
	 */
	public void showTrimRatioDialog() {
		// The dialog targets this fragment with request code 5. A chosen cell arrives in
		// onDialogButton under the tag "TrimRatioSelectDialog".
		final UtilityDialogFragment dialog = new UtilityDialogFragment();

		Bundle bundle = new Bundle();
		try {
			// The dialog theme falls back to -1 when the style resource cannot be read.
			bundle.putInt("THEME",
					StyleResources.Theme_Dialog_NoBackground);
		} catch (Exception e) {
			bundle.putInt("THEME", -1);
		}
		dialog.setTargetFragment(MediaViewerFragment.this, 5);
		dialog.setArguments(bundle);

		Integer width = 0;
		Integer height = 0;
		// Below HONEYCOMB_MR2 the display size comes from the older getWidth/getHeight calls,
		// because Display.getSize(Point) is only available from that level on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = new Integer(getActivity()
					.getWindowManager().getDefaultDisplay().getWidth());
			height = new Integer(getActivity()
					.getWindowManager().getDefaultDisplay().getHeight());
		} else {
			Point point = new Point();
			getActivity()
					.getWindowManager().getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;
		}

		// Each grid cell is a square a quarter of the shorter screen side. On a 1080 x 1920
		// display that is 1080 / 4 = 270 px.
		int dimension = Math.min(Math.min(width, height) / 4,
				Math.min(width, height) / 4);

		// Create layout to select ratio.
		LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);

		TableLayout tableLayout = new TableLayout(getActivity());
		// Cells get a 5 px margin on every side, so each one takes dimension + 10 px of the row.
		// params2 makes the 2 px vertical separators and params3 the full-width 2 px horizontal
		// line.
		TableRow.LayoutParams params1 = new TableRow.LayoutParams(dimension,
				dimension);
		params1.setMargins(5, 5, 5, 5);
		TableRow.LayoutParams params2 = new TableRow.LayoutParams(2,
				TableRow.LayoutParams.MATCH_PARENT);
		TableRow.LayoutParams params3 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, 2);

		TableRow tableRow1 = new TableRow(getActivity());
		tableRow1.addView(createSpacerView(), params2);
		// The landscape icons are paired with ratios below 1 (0.75 = 3/4 and 0.5625 = 9/16). The
		// portrait icons get the inverses (4/3 and 16/9), and 1 : 1 uses 1.0.
		tableRow1.addView(createRatioItem(dialog, 1.0f,
				Drawables.ic_ratio_1_1, "1 : 1"), params1);
		tableRow1.addView(createSpacerView(), params2);
		tableRow1.addView(createRatioItem(dialog, 0.75f,
				Drawables.ic_ratio_4_3_landscape, "4 : 3"), params1);
		tableRow1.addView(createSpacerView(), params2);
		tableRow1.addView(createRatioItem(dialog, 4.0f / 3.0f,
				Drawables.ic_ratio_4_3_portrait, "4 : 3"), params1);
		tableRow1.addView(createSpacerView(), params2);

		TableRow tableRow2 = new TableRow(getActivity());
		tableRow2.addView(createSpacerView(), params2);
		tableRow2.addView(createRatioItem(dialog, 0.5625f,
				Drawables.ic_ratio_16_9_landscape, "16 : 9"), params1);
		tableRow2.addView(createSpacerView(), params2);
		tableRow2.addView(createRatioItem(dialog, 16.0f / 9.0f,
				Drawables.ic_ratio_16_9_portrait, "16 : 9"), params1);
		tableRow2.addView(createSpacerView(), params2);
		// The sixth cell has a null dialog, ratio 0, icon 0 and an empty label. It is an inert
		// placeholder that fills the grid to three cells per row.
		tableRow2.addView(createRatioItem(null, 0.0f, 0, ""), params1);
		tableRow2.addView(createSpacerView(), params2);

		// This row only holds a 2 px white line that separates the two rows of ratio cells.
		TableRow tableRow3 = new TableRow(getActivity());
		tableRow3.setBackgroundColor(Color.WHITE);
		tableRow3.addView(new View(getActivity()), params3);

		// The table width is three cells with margins plus four 2 px separators. With dimension
		// 270 that is (270 + 10) * 3 + 8 = 848 px.
		TableLayout.LayoutParams params4 = new TableLayout.LayoutParams(
				(dimension + 10) * 3 + 8, dimension);
		TableRow.LayoutParams params5 = new TableRow.LayoutParams(
				(dimension + 10) * 3 + 8, 2);

		tableLayout.addView(tableRow1, params4);
		tableLayout.addView(tableRow3, params5);
		tableLayout.addView(tableRow2, params4);

		LinearLayout.LayoutParams param6 = new LinearLayout.LayoutParams(
				(dimension + 10) * 3 + 8, 2);
		// The table height holds two rows plus the 2 px divider. With dimension 270 that is (270 +
		// 10) * 2 + 2 = 562 px. The white lines above and below it use the same 848 px width.
		LinearLayout.LayoutParams param7 = new LinearLayout.LayoutParams(
				(dimension + 10) * 3 + 8, (dimension + 10) * 2 + 2);
		mainLayout.addView(createSpacerView(), param6);
		mainLayout.addView(tableLayout, param7);
		mainLayout.addView(createSpacerView(), param6);

		// Set layout to dialog and show it.
		dialog.setCustomView(mainLayout);

		// DialogFragment.show throws IllegalStateException once the activity has saved its state.
		// In that case the dialog is simply not shown.
		try {
			dialog.show(getActivity().getSupportFragmentManager(), "TrimRatioSelectDialog");
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Reset title panel layout.
	 */
	public void resetTitlePanel() {
		// Leaves trim mode. The title panel's visibility follows the show-titlebar preference, and
		// the standard viewer buttons come back: rotate, crop and share. The trim buttons are
		// hidden: change ratio, cut and cancel. Clearing ratioApplied first lets
		// setSlideshowPaused hide the panel again during a slideshow. onResume will also build the
		// normal layout.
		ratioApplied = false;
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				"PREFERENCE_SHOW_TITLEBAR", false)) {
			getActivity().findViewById(Ids.title_panel)
					.setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(Ids.title_panel)
					.setVisibility(View.GONE);
		}

		getActivity().findViewById(Ids.title_panel).setBackgroundColor(
				getResources().getColor(Colors.panel));
		getActivity().findViewById(Ids.title_panel_sub_menu_button)
				.setClickable(true);
		getActivity().findViewById(Ids.title_panel_sub_menu_button)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_menu_button_part1)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_text_area)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_main_text_area)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_search_area)
				.setVisibility(View.GONE);
		getActivity().findViewById(
				Ids.title_panel_start_search_button)
				.setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_add_album_button)
				.setVisibility(View.GONE);
		getActivity().findViewById(
				Ids.title_panel_cancel_all_button)
				.setVisibility(View.GONE);
		getActivity().findViewById(
				Ids.title_panel_select_all_button).setVisibility(
				View.GONE);
		getActivity().findViewById(Ids.title_panel_sort_button)
				.setVisibility(View.GONE);

		getActivity().findViewById(Ids.title_panel_rotate_button)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_crop_button)
				.setVisibility(View.VISIBLE);
		getActivity().findViewById(
				Ids.title_panel_change_ratio_button)
				.setBackgroundColor(Color.TRANSPARENT);
		getActivity().findViewById(
				Ids.title_panel_change_ratio_button).setVisibility(
				View.GONE);
		getActivity().findViewById(Ids.title_panel_cut_button)
				.setBackgroundColor(Color.TRANSPARENT);
		getActivity().findViewById(Ids.title_panel_cut_button)
				.setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_cancel_button)
				.setBackgroundColor(Color.TRANSPARENT);
		getActivity().findViewById(Ids.title_panel_cancel_button)
				.setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_share_button)
				.setVisibility(View.VISIBLE);

		((MediaPagerAdapter) ((ViewPager) getView()
				.findViewById(Ids.fragment_media_viewer_view_pager)).getAdapter()).pauseCurrentPage();

		// refreshViewer may throw once the view or activity is gone. Resetting the panel must not
		// fail for that reason.
		try {
			refreshViewer();
		} catch (Exception e) {
		}
	}

	/**
	 * Save trimmed bitmap.
	 */
	public void saveTrimmedBitmap() {
		// A TYPE 1 wait dialog with the common wait message is shown while the trimmed image is
		// saved. When show throws because state was already saved, the save still goes ahead
		// without the dialog.
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", 1);
		bundle.putString("MESSAGE",
				getString(StringResources.message_common_wait));
		final UtilityDialogFragment dialog = new UtilityDialogFragment();
		dialog.setArguments(bundle);
		try {
			dialog.show(getActivity().getSupportFragmentManager(),
					"WaitDialog");
		} catch (IllegalStateException e) {
		}

		// The bitmap is taken from the adapter here, on the calling thread, before the worker
		// starts. The worker receives only this reference.
		Bitmap bitmap = ((MediaPagerAdapter) ((ViewPager) getView().findViewById(
				Ids.fragment_media_viewer_view_pager)).getAdapter()).getCurrentBitmap();
		// The Handler is created on the calling thread, so it binds to that thread's looper.
		// TrimBitmapRunnable reports back through ImageLoadHandler on that looper.
		final ImageLoadHandler handler = new ImageLoadHandler(this, new Handler());

		// Execute background process to trim and save current bitmap.
		new Thread(new TrimBitmapRunnable(this, bitmap, handler)).start();

		// The panel leaves trim mode as soon as the worker starts and does not wait for the save
		// to finish.
		resetTitlePanel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A garbage collection is requested before the pager and its image pages are built.
		System.gc();

		// A lock flag left over from an earlier view is removed, so refreshOrientation can measure
		// the current orientation afresh.
		getArguments().remove("ORIENTATION_LOCKED");

		// Keep default orientation to restore it later.
		getArguments().putInt("DEFAULT_ORIENTATION", getActivity()
				.getRequestedOrientation());
		// This records CURRENT_ORIENTATION after the default has been captured. The requested
		// orientation is changed only after both values are stored, so onPause and the unlock
		// paths can return to the original default.
		refreshOrientation();
		try {
			if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					"PREFERENCE_ROTATE_DISPLAY", false)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				getActivity().setRequestedOrientation(
						getArguments().getInt("DEFAULT_ORIENTATION"));
			}
		} catch (NullPointerException e) {

		}
		// Thumbnail and media-list scroll keys are removed from these arguments. No method here
		// reads them.
		getArguments().remove("SHOW_THUMBNAIL");
		getArguments().remove("LAST_THUMBNAIL_SCROLL");
		getArguments().remove("LAST_THUMBNAIL_COLUMN");
		getArguments().remove("SHOW_MEDIALIST");
		getArguments().remove("LAST_MEDIALIST_SCROLL");

		FrameLayout base = new FrameLayout(getActivity());
		base.setBackgroundColor(Color.BLACK);

		final MediaPagerAdapter pagerAdapter = new MediaPagerAdapter(getActivity(),
				(MediaInfo) getArguments().getSerializable("MEDIA_INFO"));
		final boolean isAlbum;
		// The rotate button and page moving are disabled only for a parent path that is set and
		// not writable; with no parent path or a writable one both stay enabled.
		if (getArguments().getString("PARENT_PATH") != null) {
			// Do not allow to rotate if this is album.
			if (!((PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO"))
					.isPathWritable(getActivity().getApplicationContext(),
							getArguments().getString("PARENT_PATH"))) {
				// isAlbum is true only for a set parent path that PhotoLibraryStore reports as not
				// writable. In that case pages cannot be moved and the rotate button is disabled.
				isAlbum = true;
			} else {
				isAlbum = false;
			}
		} else {
			isAlbum = false;
		}
		// The catch covers an activity whose layout lacks the title panel buttons, so the pager is
		// still built.
		try {
			pagerAdapter.setMoveEnabled(!isAlbum);

			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setEnabled(!isAlbum);
			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setClickable(!isAlbum);
		} catch (Exception e) {

		}

		pagerAdapter.setPanelListener(MediaViewerFragment.this);
		// The pager's fixed id lets every other method find it through getView().findViewById. An
		// offscreen limit of 2 keeps two pages on each side of the current one alive. The start
		// page comes from CURTRENT_POSITION, or 0 when that key is absent.
		ViewPager viewPager = new SwipeControlViewPager(getActivity());
		viewPager.setId(Ids.fragment_media_viewer_view_pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(getArguments().getInt(
				"CURTRENT_POSITION", 0));
		base.addView(viewPager);

		return base;
	}

	@Override
	public void startSlideshow() {
		// Opens the interval picker with request code 0. The result is handled in
		// onActivityResult.
		Intent intent = new Intent(getActivity(),
				PagingTimeSettingActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Start slideshow with the selected interval.
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The interval extra is taken in seconds and passed to the adapter in
				// milliseconds, so 5 becomes 5000. Zero or negative values start nothing.
				long interval = data.getExtras().getLong("interval");
				if (interval > 0) {
					ViewPager viewPager = ((ViewPager) getView().findViewById(
							Ids.fragment_media_viewer_view_pager));
					((MediaPagerAdapter) viewPager.getAdapter()).startSlideShow(
							viewPager, interval * 1000);

					// Keeps the screen on only while the automatic paging runs; stopSlideshow and
					// onPause() clear the flag.
					getActivity().getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// ON_AUTO_PAGING records that the slideshow is running. stopSlideshow sets it
					// back to false.
					getArguments().putBoolean("ON_AUTO_PAGING", true);
				}
			}
			break;
		}
	}

	@Override
	public void onDialogButton(UtilityDialogFragment dialog, int type) {
		// Branches on the dialog tag. A null tag shares the album selector branch, and the
		// DirectorySelector branch re-enters this method with an untagged dialog for that reason.
		// type is either a DialogInterface button constant or an item index, depending on the
		// dialog.
		if (dialog.getTag() == null
				|| dialog.getTag()
						.equals("AlbumSelector")) {
			// Move file into different album if selected.
			int position = 0;
			// The position passed to the move is the current page of the dialog's own pager when
			// its custom view has one. It stays 0 when the custom view has no pager, and it is -1
			// when there is no custom view at all.
			if (dialog.getCustomView() != null) {
				if (dialog.getCustomView().findViewById(
						android.R.id.content) != null) {
					position = ((ViewPager) dialog.getCustomView()
							.findViewById(android.R.id.content))
							.getCurrentItem();
				}
			} else {
				position = -1;
			}

			try {
				// Dismissing may throw for a dialog that was never shown, as with the one
				// DirectorySelector builds. The move goes on regardless.
				dialog.dismiss();
			} catch (Exception e) {

			}

			// Every type other than the negative button proceeds. That includes the 0 passed by
			// the DirectorySelector branch.
			if (type != AlertDialog.BUTTON_NEGATIVE) {
				// Move file into selected album if exists.
				if (new File(dialog.getArguments()
						.getString("filePath")).exists()) {
					// The activity is captured before the worker starts, so ReloadHandler holds it
					// even if the fragment is detached later.
					final FragmentActivity activity = getActivity();

					// The screen is pinned for the move. refreshOrientation updates
					// CURRENT_ORIENTATION only when no lock is set. After the lock is set,
					// updateOrientation(true) measures again regardless, and that value is then
					// requested.
					refreshOrientation();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);
					updateOrientation(true);
					getActivity().setRequestedOrientation(
							getArguments().getInt("CURRENT_ORIENTATION"));

					Bundle bundle = new Bundle();
					bundle.putInt("TYPE", 1);
					bundle.putString("MESSAGE",
							getString(StringResources.message_common_wait));
					final UtilityDialogFragment dialog1 = new UtilityDialogFragment();
					dialog1.setArguments(bundle);
					try {
						dialog1.show(getActivity()
								.getSupportFragmentManager(), "WaitDialog");
					} catch (IllegalStateException e) {
					}

					// Both the Handler and ReloadHandler are created on the calling thread.
					// MoveFileRunnable receives the selector dialog, the page position and the
					// button type.
					final ReloadHandler handler = new ReloadHandler(this, new Handler(), activity);

					// Start background process to move file.
					new Thread(new MoveFileRunnable(MediaViewerFragment.this,
							dialog, position, type, handler)).start();
				} else {
					// Drop the entry if the file has already been deleted.
					((MediaInfo) getArguments().getSerializable("MEDIA_INFO")).remove(dialog
							.getArguments().getString("filePath"));

					// A missing view or adapter must not stop the title refresh that follows.
					try {
						((MediaPagerAdapter) ((ViewPager) getView().findViewById(
								Ids.fragment_media_viewer_view_pager))
								.getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {

					}

					try {
						refreshViewer();
					} catch (Exception e) {

					}
				}
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag()
						.equals("DirectorySelector")) {
			// Continue with the selected directory as target album.
			if (type == AlertDialog.BUTTON_POSITIVE) {
				File dir = null;
				try {
					// The target directory is read from the list inside the dialog's current pager
					// page. The dialog's "storages" array, indexed by the page number, gives the
					// key into the adapter's view map, and the ListView tagged "ListView" in that
					// page supplies the DirectoryListAdapter. Any failure along this chain leaves
					// dir null.
					dir = ((DirectoryListAdapter) ((ListView) ((View) ((AlbumPagerAdapter) ((ViewPager) dialog
							.getCustomView().findViewById(android.R.id.content))
							.getAdapter()).getViewMap().get(
							dialog.getArguments()
									.getStringArray("storages")[((ViewPager) dialog
									.getCustomView().findViewById(
											android.R.id.content))
									.getCurrentItem()])).findViewWithTag(
							"ListView")).getAdapter())
							.getCurrentDir();
				} catch (Exception e) {

				}

				// The fallback reads the directory from the AlertDialog's own list view, for a
				// dialog without the paged layout.
				if (dir == null) {
					try {
						dir = ((DirectoryListAdapter) ((AlertDialog) dialog.getDialog())
								.getListView().getAdapter()).getCurrentDir();
					} catch (Exception e) {

					}
				}

				// Only an existing, writable directory continues. Otherwise this branch just
				// dismisses the dialog.
				if (dir != null && dir.exists() && dir.canWrite()) {
					try {
						// The directory is passed to PhotoLibraryStore.removeExcludeDirectory
						// before moving. A failure there does not stop the move.
						PhotoLibraryStore.removeExcludeDirectory(getActivity(),
								dir.getAbsolutePath());
					} catch (Exception e) {
					}

					UtilityDialogFragment albumSelector = new UtilityDialogFragment();
					// The directory dialog's own arguments bundle is reused and extended with
					// "path" and "filePath" for the untagged selector.
					Bundle bundle = dialog.getArguments();
					bundle.putString("path", dir.getAbsolutePath());
					// The file to move is the trimmed preview's file while that preview dialog is
					// still registered. Otherwise it is the current media item.
					if (getFragmentManager()
							.findFragmentByTag("TrimmedBitmapPreviewDialog") != null) {
						bundle.putString(
								"filePath",
								((UtilityDialogFragment) getFragmentManager()
										.findFragmentByTag(
												"TrimmedBitmapPreviewDialog"))
										.getArguments().getString("path"));
					} else {
						bundle.putString("filePath", ((MediaInfo) getArguments()
								.getSerializable("MEDIA_INFO")).getPath(getArguments()
								.getInt("CURTRENT_POSITION", 0)));
					}
					albumSelector.setArguments(bundle);
					// An untagged dialog is handled as album selector.
					onDialogButton(albumSelector, 0);
				}
			}
			// The directory dialog is dismissed on every button, after any move has started.
			dialog.dismiss();
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"InputAlbumNameDialog")) {
			// Create new directory which has entered name if valid.
			if (type == AlertDialog.BUTTON_NEGATIVE) {
				dialog.dismiss();
			} else {
				// The entered name passes through MediaScanner.trimTrailing. It is then rejected
				// when empty, when it starts with a dot or when it contains a path separator. The
				// dialog stays open so the name can be corrected.
				String inputName = MediaScanner.trimTrailing(((EditText) dialog
						.getCustomView().findViewById(Ids.edit1))
						.getText().toString());
				String parent = dialog.getArguments().getString("parent");
				// A name counts as taken when either the plain or the dot-prefixed directory
				// exists in the parent. "Trip" is refused if "Trip" or ".Trip" is already there.
				if (inputName.length() == 0 || inputName.startsWith(".")
						|| inputName.contains(File.separator)) {
					// Show message if new name is invalid.
					Toast.makeText(
							getActivity(),
							getString(
									StringResources.message_common_disabled,
									new Object[] { ". /" }),
							Toast.LENGTH_LONG).show();
				} else if (new File(parent + File.separator + inputName)
						.exists()
						|| new File(parent + File.separator + "." + inputName)
								.exists()) {
					// This directory has already exists.
					Toast.makeText(
							getActivity(),
							getString(
									StringResources.message_common_invalid,
									new Object[] { inputName }),
							Toast.LENGTH_LONG).show();
				} else {
					// The name dialog is dismissed only on valid input. It is still passed to
					// CreateAlbumHandler below.
					dialog.dismiss();

					final NativeFile pathFile = new NativeFile(
							parent + File.separator + inputName);

					Bundle bundle = new Bundle();
					bundle.putInt("TYPE", 1);
					// This wait dialog cannot be cancelled. Unlike the other wait dialogs here, it
					// is shown through getFragmentManager().
					bundle.putBoolean("CANCELABLE", false);
					bundle.putString("MESSAGE",
							getString(StringResources.message_common_wait));
					final UtilityDialogFragment dialog1 = new UtilityDialogFragment();
					dialog1.setArguments(bundle);
					try {
						dialog1.show(getFragmentManager(),
								"WaitDialog");
					} catch (IllegalStateException e) {
					}

					// CreateAlbumHandler receives the new path and the name dialog.
					// CreateFolderRunnable reports to it through the Handler made on this thread.
					final CreateAlbumHandler handler = new CreateAlbumHandler(
							this, new Handler(), pathFile, dialog);

					// Run background process to create new directory.
					new Thread(new CreateFolderRunnable(MediaViewerFragment.this,
							pathFile, handler)).start();
				}
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"RotateSelectDialog")) {
			// Rotate media by input angle which is selected.
			dialog.dismiss();

			// The rotate dialog frees the orientation on every button, including cancel.
			getArguments().putBoolean("ORIENTATION_LOCKED", false);
			if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					"PREFERENCE_ROTATE_DISPLAY", false)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				getActivity().setRequestedOrientation(
						getArguments().getInt("DEFAULT_ORIENTATION"));
			}

			if (type != AlertDialog.BUTTON_NEGATIVE) {
				String filePath = dialog.getArguments().getString("path");

				final int tempOrientation;
				float rotate = dialog.getArguments().getFloat("rotate");
				// The angle maps to an EXIF orientation constant. Only exactly 0, 90, 180 and 270
				// match, and any other value gives -1.
				if (rotate == 0) {
					tempOrientation = ExifInterface.ORIENTATION_NORMAL;
				} else if (rotate == 90) {
					tempOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				} else if (rotate == 180) {
					tempOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				} else if (rotate == 270) {
					tempOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				} else {
					tempOrientation = -1;
				}

				// The list and pager change only when the angle differs from the one the dialog
				// opened with. The new angle is stored as the item's description, so 90f becomes
				// "90.0", which showRotateDialogForCurrent parses back.
				if (dialog.getArguments().getFloat("rotate") != dialog
						.getArguments().getFloat("initial")) {
					MediaInfo mediaInfo = (MediaInfo) getArguments().getSerializable(
							"MEDIA_INFO");
					mediaInfo.setDescription(
							mediaInfo.indexOf(filePath),
							String.valueOf(rotate));
					try {
						((MediaPagerAdapter) ((ViewPager) getView().findViewById(
								Ids.fragment_media_viewer_view_pager))
								.getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {

					}

					try {
						refreshViewer();
					} catch (Exception e) {

					}
				}

				// The orientation is written to the media database for every non-cancel button,
				// even when the angle did not change.
				MainActivity.getDatabaseHelper(getActivity()).setOrientation(
						getActivity(), MainActivity.openMediaDatabase(getActivity()),
						new File(filePath), tempOrientation);
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"TrimRatioSelectDialog")) {
			// Trim distortion into selected ratio.
			if (type != AlertDialog.BUTTON_NEGATIVE) {
				// The screen is pinned in the same way as for a move. The trim frame must keep the
				// orientation it was opened in.
				refreshOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				updateOrientation(true);
				getActivity().setRequestedOrientation(
						getArguments().getInt("CURRENT_ORIENTATION"));

				// Change visibility for title panel's children.
				float ratio = dialog.getArguments()
						.getFloatArray("ratios")[type];
				String tag = dialog.getArguments()
						.getStringArray("tags")[type];
				int imageId = dialog.getArguments()
						.getIntArray("icons")[type];

				// ratioApplied keeps the title panel visible through setSlideshowPaused. It also
				// tells onResume to rebuild this trim layout.
				ratioApplied = true;
				if (PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("PREFERENCE_SHOW_TITLEBAR", false)) {
					getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(false);
					getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_album_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_select_all_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_sort_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
					((ImageView) ((FrameLayout) getActivity().findViewById(
							Ids.title_panel_change_ratio_button)).getChildAt(0)).setImageResource(imageId);
					// The label of the chosen ratio, such as "16 : 9", is kept as the tag of the
					// change-ratio button.
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setTag(tag);
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cut_button).setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cancel_button).setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);
				} else {
					// Without the title bar, the panel becomes a transparent overlay that is shown
					// only for trimming. Its texts are INVISIBLE rather than GONE, so they keep
					// their space. The trim buttons get the transparent button drawable so they
					// still show press feedback.
					getActivity().findViewById(Ids.title_panel).setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(false);
					getActivity().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_album_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_select_all_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_sort_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
					((ImageView) ((FrameLayout) getActivity().findViewById(
							Ids.title_panel_change_ratio_button)).getChildAt(0)).setImageResource(imageId);
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setBackgroundResource(Drawables.transparent_button_background);
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setTag(tag);
					getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cut_button).setBackgroundResource(Drawables.transparent_button_background);
					getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cancel_button).setBackgroundResource(Drawables.transparent_button_background);
					getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
					// The panel is switched first. The chosen ratio then goes to the adapter's
					// current page through seekCurrentPage.
					getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);
				}

				// Set ratio into selected layout.
				((MediaPagerAdapter) ((ViewPager) getView().findViewById(
						Ids.fragment_media_viewer_view_pager)).getAdapter()).seekCurrentPage(
						ratio);
			} else {
				// On cancel the panel leaves trim mode and the orientation is freed again.
				resetTitlePanel();
				getArguments().putBoolean("ORIENTATION_LOCKED", false);
				if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
						"PREFERENCE_ROTATE_DISPLAY", false)) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					getActivity().setRequestedOrientation(
							getArguments().getInt("DEFAULT_ORIENTATION"));
				}
			}

			// The trim dialog is dismissed after both paths.
			dialog.dismiss();
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"TrimmedBitmapPreviewDialog")) {
			// Apply rotation to the trimmed file or delete it.
			if (type == AlertDialog.BUTTON_NEGATIVE) {
				// On cancel the trimmed file is deleted through NativeFile and the orientation is
				// freed.
				dialog.dismiss();

				NativeFile file = new NativeFile(dialog.getArguments().getString("path"));
				file.delete();

				getArguments().putBoolean("ORIENTATION_LOCKED", false);
				if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
						"PREFERENCE_ROTATE_DISPLAY", false)) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					getActivity().setRequestedOrientation(
							getArguments().getInt("DEFAULT_ORIENTATION"));
				}
			} else {
				float rotate = dialog.getArguments().getFloat("rotate");
				File file = new File(dialog.getArguments().getString("path"));
				// On confirm, the chosen angle is written to the trimmed file as EXIF orientation
				// through MediaFiles. Angles other than 0, 90, 180 and 270 write nothing.
				if (rotate == 0) {
					MediaFiles.setOrientation(getActivity(), file,
							ExifInterface.ORIENTATION_NORMAL);
				} else if (rotate == 90) {
					MediaFiles.setOrientation(getActivity(), file,
							ExifInterface.ORIENTATION_ROTATE_90);
				} else if (rotate == 180) {
					MediaFiles.setOrientation(getActivity(), file,
							ExifInterface.ORIENTATION_ROTATE_180);
				} else if (rotate == 270) {
					MediaFiles.setOrientation(getActivity(), file,
							ExifInterface.ORIENTATION_ROTATE_270);
				}

				// The trimmed file then goes to the album selector through moveFile. The
				// DirectorySelector branch looks this preview dialog up by tag to find the same
				// file.
				moveFile(new File(dialog.getArguments().getString("path")));
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"ShareMenuDialog")) {
			// Share with application which is selected by user.
			String[] identifiers = dialog.getArguments().getStringArray("targets");
			// Share targets are read from the dialog's "targets" array before dismissing. The
			// button type is used as the index into it.
			dialog.dismiss();

			if (type != AlertDialog.BUTTON_NEGATIVE) {
				try {
					// Identifiers other than the four known ones do nothing. A type outside the
					// array, such as a negative button constant, is caught and ignored.
					if (identifiers[type].equals("Twitter")) {
						((MainActivity) getActivity())
								.shareSingleImageToTwitter(getCurrentFileList());
					} else if (identifiers[type].equals("Facebook")) {
						((MainActivity) getActivity()).shareToFacebook(getCurrentFileList());
					} else if (identifiers[type].equals("Line")) {
						((MainActivity) getActivity()).shareToLine(getCurrentFileList());
					} else if (identifiers[type].equals("Other")) {
						((MainActivity) getActivity()).shareGeneric(getCurrentFileList());
					}
				} catch (IndexOutOfBoundsException e) {

				}
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"MessageDialog1")) {
			// The first confirmation only leads to a second one, "MessageDialog2", with request
			// code 3. It carries the same path along. Deletion happens only after both are
			// confirmed.
			dialog.dismiss();

			if (type == AlertDialog.BUTTON_POSITIVE) {
				Bundle bundle = new Bundle();
				bundle.putString("path", dialog.getArguments().getString("path"));
				bundle.putString(
						"TITLE",
						getString(StringResources.dialog_common_title_confirm));
				bundle.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
				bundle.putString("BUTTON_NEGATIVE",
						getString(android.R.string.cancel));
				bundle.putString("MESSAGE",
						getString(StringResources.message_common_confirm_final));
				bundle.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
				UtilityDialogFragment messageDialog = new UtilityDialogFragment();
				messageDialog.setTargetFragment(MediaViewerFragment.this, 3);
				messageDialog.setArguments(bundle);
				try {
					messageDialog.show(getActivity()
							.getSupportFragmentManager(), "MessageDialog2");
				} catch (IllegalStateException e) {
				}
			}
		} else if (dialog.getTag() != null
				&& dialog.getTag().equals(
						"MessageDialog2")) {
			dialog.dismiss();

			if (type == AlertDialog.BUTTON_POSITIVE) {
				// When the file still exists, it is deleted on a worker thread while the screen is
				// pinned and a wait dialog is shown. DeleteHandler receives the result.
				File file = new File(dialog.getArguments().getString("path"));
				if (file.exists()) {
					refreshOrientation();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);
					updateOrientation(true);
					getActivity().setRequestedOrientation(
							getArguments().getInt("CURRENT_ORIENTATION"));

					Bundle bundle = new Bundle();
					bundle.putInt("TYPE", 1);
					bundle.putString("MESSAGE",
							getString(StringResources.message_common_wait));
					final UtilityDialogFragment dialog1 = new UtilityDialogFragment();
					dialog1.setArguments(bundle);
					try {
						dialog1.show(getActivity()
								.getSupportFragmentManager(), "WaitDialog");
					} catch (IllegalStateException e) {
					}

					final DeleteHandler handler = new DeleteHandler(this, new Handler());

					// Delete file by background process.
					new Thread(new DeleteFileRunnable(MediaViewerFragment.this,
							file, handler)).start();
				} else {
					// Drop the entry if this file has already been deleted.
					((MediaInfo) getArguments().getSerializable("MEDIA_INFO")).remove(file
							.getAbsolutePath());

					try {
						((MediaPagerAdapter) ((ViewPager) getView().findViewById(
								Ids.fragment_media_viewer_view_pager))
								.getAdapter()).notifyDataSetChanged();
					} catch (Exception e) {

					}

					try {
						refreshViewer();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	@Override
	public void onDialogViewCreated(UtilityDialogFragment dialog, View view) {
		// Only these two tags start ViewLayoutWaiter on a new thread. It waits for the dialog
		// view's layout, then ViewerLoadHandler continues on this thread's looper. A rotate dialog
		// shown under any other key gets no such step.
		if (dialog.getTag() != null
				&& (dialog.getTag().equals("RotateSelectDialog") || dialog
						.getTag().equals(
								"TrimmedBitmapPreviewDialog"))) {
			final ViewerLoadHandler handler = new ViewerLoadHandler(this, new Handler(), view, dialog);
			new Thread(new ViewLayoutWaiter(MediaViewerFragment.this, view, handler)).start();
		}
	}

	/**
	 * Show dialog to rotate image.
	 * 
	 * @param path Path for file which is rotated.
	 * @param initialRotate Initial rotate value.
	 * @param key Tag for the dialog, or null for default.
	 */
	public void showRotateDialog(String path, float initialRotate, String key) {
		// Show dialog to rotate image.
		refreshOrientation();
		// The screen is pinned while the rotate dialog is open. The rotate branch of
		// onDialogButton frees it again.
		getArguments().putBoolean("ORIENTATION_LOCKED", true);
		updateOrientation(true);
		getActivity().setRequestedOrientation(
				getArguments().getInt("CURRENT_ORIENTATION"));

		UtilityDialogFragment dialog = new UtilityDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		// "initial" and "rotate" start equal. onDialogButton compares them to decide whether the
		// item's stored angle changed.
		bundle.putFloat("initial", initialRotate);
		bundle.putFloat("rotate", initialRotate);
		bundle.putString("TITLE",
				getString(StringResources.dialog_common_title_confirm));
		bundle.putBoolean("FULL_SCREEN", true);
		bundle.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		bundle.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		dialog.setArguments(bundle);
		// Request code 110. The key parameter becomes the dialog tag, so passing
		// "TrimmedBitmapPreviewDialog" turns the confirm button into the EXIF save and move path.
		dialog.setTargetFragment(MediaViewerFragment.this, 110);

		Integer width = 0;
		Integer height = 0;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = new Integer(getActivity()
					.getWindowManager().getDefaultDisplay().getWidth());
			height = new Integer(getActivity()
					.getWindowManager().getDefaultDisplay().getHeight());
		} else {
			Point point = new Point();
			getActivity()
					.getWindowManager().getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;
		}

		FrameLayout baseFrame = new FrameLayout(getActivity());
		// The frame's minimum size is the full display size, so the full-screen dialog covers the
		// screen even before layout.
		baseFrame.setMinimumWidth(width);
		baseFrame.setMinimumHeight(height);
		baseFrame.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		ImageTrimLayout imageViewerView = new ImageTrimLayout(getActivity());
		imageViewerView.setTag("ImageViewerView");
		imageViewerView.setImageWithRotation(path, initialRotate, false);
		imageViewerView.setResizeAvailable(false);

		// Create rotate menu into fragment.
		LinearLayout selectLayout = new LinearLayout(getActivity());
		selectLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The menu strip is black at alpha 51 of 255, about 20 percent, so the image stays visible
		// behind the angle buttons.
		selectLayout.setBackgroundColor(Color.argb(51, 0, 0, 0));

		FrameLayout button0 = new FrameLayout(getActivity());
		FrameLayout button1 = new FrameLayout(getActivity());
		FrameLayout button2 = new FrameLayout(getActivity());
		FrameLayout button3 = new FrameLayout(getActivity());

		TextView textView0 = new TextView(getActivity());
		TextView textView1 = new TextView(getActivity());
		TextView textView2 = new TextView(getActivity());
		TextView textView3 = new TextView(getActivity());

		button0.setBackgroundResource(Drawables.list_item_background);
		// Each angle button's listener receives the image view, the frame, the dialog, the path
		// and all four labels.
		button0.setOnClickListener(new RotateZeroClickListener(this,
				imageViewerView, baseFrame, dialog, path, textView0, textView1,
				textView2, textView3));
		textView0.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		textView0.setGravity(Gravity.CENTER);
		textView0.setText("0\u00b0");
		// Only the label equal to the initial angle is coloured holo blue. An angle such as 45
		// leaves all four white.
		if (initialRotate == 0) {
			textView0.setTextColor(getResources().getColor(Colors.holo_blue));
		} else {
			textView0.setTextColor(Color.WHITE);
		}

		button1.setBackgroundResource(Drawables.list_item_background);
		button1.setOnClickListener(new RotateNinetyClickListener(this,
				imageViewerView, baseFrame, dialog, path, textView0, textView1,
				textView2, textView3));
		textView1.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		textView1.setGravity(Gravity.CENTER);
		textView1.setText("90\u00b0");
		if (initialRotate == 90) {
			textView1.setTextColor(getResources().getColor(Colors.holo_blue));
		} else {
			textView1.setTextColor(Color.WHITE);
		}

		button2.setBackgroundResource(Drawables.list_item_background);
		button2.setOnClickListener(new Rotate180ClickListener(this,
				imageViewerView, baseFrame, dialog, path, textView0, textView1,
				textView2, textView3));
		textView2.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		textView2.setGravity(Gravity.CENTER);
		textView2.setText("180\u00b0");
		if (initialRotate == 180) {
			textView2.setTextColor(getResources().getColor(Colors.holo_blue));
		} else {
			textView2.setTextColor(Color.WHITE);
		}

		button3.setBackgroundResource(Drawables.list_item_background);
		button3.setOnClickListener(new Rotate270ClickListener(this,
				imageViewerView, baseFrame, dialog, path, textView0, textView1,
				textView2, textView3));
		textView3.setTextAppearance(getActivity(),
				android.R.style.TextAppearance_Medium);
		textView3.setGravity(Gravity.CENTER);
		textView3.setText("270\u00b0");
		if (initialRotate == 270) {
			textView3.setTextColor(getResources().getColor(Colors.holo_blue));
		} else {
			textView3.setTextColor(Color.WHITE);
		}

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Width 0 with weight 1 gives the four buttons equal widths. Their height is 80 dp
		// converted to pixels with the display density.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				0, MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 80),
				1.0f);
		buttonParams.gravity = Gravity.CENTER;
		button0.addView(textView0, textParams);
		button1.addView(textView1, textParams);
		button2.addView(textView2, textParams);
		button3.addView(textView3, textParams);
		selectLayout.addView(button0, buttonParams);
		selectLayout.addView(button1, buttonParams);
		selectLayout.addView(button2, buttonParams);
		selectLayout.addView(button3, buttonParams);

		baseFrame.addView(imageViewerView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// The angle strip is laid over the top edge of the full-size image.
		baseFrame.addView(selectLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP));
		dialog.setCustomView(baseFrame);
		try {
			dialog.show(getActivity().getSupportFragmentManager(),
					key != null ? key : "RotateSelectDialog");
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void setSlideshowPaused(boolean paused) {
		// The panel shows while the slideshow is paused or while trim mode is active. Otherwise it
		// stays hidden so the running slideshow fills the screen.
		getActivity().findViewById(Ids.title_panel).setVisibility(
				paused || ratioApplied ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean removeFile(File file) {
		// Opens the first delete confirmation with request code 2. It returns true at once, before
		// the user answers. The deletion itself runs later from the "MessageDialog2" branch.
		UtilityDialogFragment dialog = new UtilityDialogFragment();
		Bundle bundle = new Bundle();

		bundle.putString("path", file.getAbsolutePath());
		bundle.putString("TITLE", getString(android.R.string.dialog_alert_title));
		bundle.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		bundle.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		bundle.putString("MESSAGE",
				getString(StringResources.message_media_confirm_remove));
		bundle.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
		dialog.setTargetFragment(MediaViewerFragment.this, 2);
		dialog.setArguments(bundle);
		try {
			dialog.show(getActivity().getSupportFragmentManager(), "MessageDialog1");
		} catch (IllegalStateException e) {
		}

		return true;
	}

	@Override
	public void stopSlideshow() {
		// Allows the screen to turn off again once the slideshow stops.
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getArguments().putBoolean("ON_AUTO_PAGING", false);
	}

	@Override
	public boolean moveFile(File file) {
		// The last argument to showAlbumSelector is false when there is no parent path or the file
		// lies under it, and true otherwise. With parent "/p/A", "/p/A/x.jpg" gives false and
		// "/p/AB/x.jpg" gives true. The appended separator prevents a false prefix match.
		Bundle bundle = new Bundle();
		bundle.putString("filePath", file.getAbsolutePath());
		try {
			((MainActivity) getActivity()).showAlbumSelector(
					"Media",
					bundle,
					(getArguments().getString(
							"PARENT_PATH") == null || file
							.getAbsolutePath()
							.startsWith(
									getArguments().getString(
											"PARENT_PATH")
											+ File.separator)) ? false : true);
		} catch (Exception e) {

		}

		return true;
	}

	@Override
	public void shareFile(File file) {
		// Wraps the one file in a list and opens the activity's share dialog for it. A failure,
		// such as the activity not being a MainActivity, is ignored.
		ArrayList array = new ArrayList();
		array.add(file);

		try {
			((MainActivity) getActivity()).showShareDialog(
					"Media", array);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Stores the new position and updates the counter and album title. The finally block still
		// sets the rotate and crop buttons even when the title update throws.
		boolean isImage = false;
		try {
			getArguments().putInt("CURTRENT_POSITION", position);
			((TextView) getActivity().findViewById(Ids.title_panel_sub_text_area)).setText("("
					+ String.valueOf(getArguments().getInt("CURTRENT_POSITION", 0) + 1)
					+ "/"
					+ String.valueOf(((MediaInfo) getArguments().getSerializable("MEDIA_INFO"))
							.getVisibleCount()) + ") ");

			if (getArguments().getString("PARENT_PATH") == null) {
				((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
						.setText(StringResources.outsides);
			} else {
				try {
					((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
							.setText(((PhotoLibraryStore) getArguments().getSerializable(
									"ALBUM_INFO"))
									.getMappedName(getArguments()
											.getString("PARENT_PATH")));
				} catch (Exception e1) {
					((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
							.setText("");
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// Rotate and crop are enabled only when the page's MIME type starts with "image/".
				// A failed lookup leaves isImage false, so both stay disabled.
				isImage = MediaFiles.getMimeType(((MediaInfo) getArguments().getSerializable("MEDIA_INFO"))
						.getPath(position)).startsWith("image/");
			} catch (Exception e2) {

			}

			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setEnabled(isImage);
			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setClickable(isImage);
			getActivity().findViewById(Ids.title_panel_crop_button)
					.setEnabled(isImage);
			getActivity().findViewById(Ids.title_panel_crop_button)
					.setClickable(isImage);
		}
	}

	/** 端末向き解析 **/
	public void refreshOrientation() {
		// Measures the orientation without overriding a lock. While ORIENTATION_LOCKED is set,
		// CURRENT_ORIENTATION keeps its pinned value.
		updateOrientation(false);
	}

	/**
	 * Store current orientation unless orientation is locked.
	 * 
	 * @param storePosition
	 *            Flag to store current orientation even if locked.
	 */
	public void updateOrientation(boolean storePosition) {
		// The stored value is written only when no lock is set or when the caller forces it.
		if (!getArguments().getBoolean("ORIENTATION_LOCKED", false) || storePosition) {
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			boolean upsideDown = false;
			// Rotations of 180 and 270 count as reversed. A portrait configuration at ROTATION_180
			// gives REVERSE_PORTRAIT, and landscape at ROTATION_270 gives REVERSE_LANDSCAPE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
					(display.getRotation() == Surface.ROTATION_180
					|| display.getRotation() == Surface.ROTATION_270)) {
				upsideDown = true;
			}

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (upsideDown) {
					getArguments().putInt("CURRENT_ORIENTATION",
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else {
					getArguments().putInt("CURRENT_ORIENTATION",
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (upsideDown) {
					getArguments().putInt("CURRENT_ORIENTATION",
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					getArguments().putInt("CURRENT_ORIENTATION",
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				// A configuration that is neither portrait nor landscape stores UNSPECIFIED.
				getArguments().putInt("CURRENT_ORIENTATION",
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This keeps CURRENT_ORIENTATION in step when the device turns, unless it is locked.
		refreshOrientation();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// The album folder vanishing while the viewer was away triggers getActivity().getSupportFragmentManager().popBackStack().
			if (getArguments().getString("PARENT_PATH") != null
					&& !new File(getArguments().getString("PARENT_PATH")).exists()) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} catch (Exception e) {
		}

		// The orientation is measured again each time the fragment becomes visible.
		refreshOrientation();
	}

	@Override
	public void onDestroyView() {
		try {
			ViewPager viewPager = (ViewPager) getView().findViewById(
					Ids.fragment_media_viewer_view_pager);
			// The page listener is detached and the adapter's resources are released before the
			// views are removed.
			viewPager.setOnPageChangeListener(null);
			((MediaPagerAdapter) viewPager.getAdapter()).release();

			((FrameLayout) getView()).removeAllViews();
		} catch (NullPointerException e) {

		} catch (IllegalStateException e) {

		}
		// The null and state exceptions covered above arise when the view or adapter is already
		// gone, and teardown still reaches super.
		super.onDestroyView();
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// A pending lock, for example during a move or a rotate dialog, reapplies the pinned
			// orientation. Otherwise the sensor or the default is restored.
			if (getArguments().getBoolean("ORIENTATION_LOCKED", false)) {
				getActivity().setRequestedOrientation(
						getArguments().getInt("CURRENT_ORIENTATION"));
			} else {
				if (PreferenceManager.getDefaultSharedPreferences(getActivity())
						.getBoolean("PREFERENCE_ROTATE_DISPLAY", false)) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					getActivity().setRequestedOrientation(
							getArguments().getInt("DEFAULT_ORIENTATION"));
				}
			}
		} catch (Exception e) {

		}

		try {
			// The title panel belongs to the activity, so its layout is applied again on every
			// resume. The trim layout here matches the one set in the TrimRatioSelectDialog
			// branch, and the normal layout matches resetTitlePanel.
			if (ratioApplied) {
				if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
						"PREFERENCE_SHOW_TITLEBAR", false)) {
					getActivity().findViewById(Ids.title_panel).setBackgroundColor(
							getResources().getColor(Colors.panel));
					getActivity().findViewById(Ids.title_panel).setVisibility(
							View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button)
							.setClickable(false);
					getActivity().findViewById(Ids.title_panel_sub_menu_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button_part1)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_text_area)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_main_text_area)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_search_area)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_start_search_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_album_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_cancel_all_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_select_all_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_sort_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_rotate_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_crop_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_change_ratio_button)
							.setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(
							Ids.title_panel_change_ratio_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cut_button)
							.setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel_cut_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cancel_button)
							.setBackgroundColor(Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel_cancel_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_share_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_directory_button)
							.setVisibility(View.GONE);
				} else {
					getActivity().findViewById(Ids.title_panel).setBackgroundColor(
							Color.TRANSPARENT);
					getActivity().findViewById(Ids.title_panel).setVisibility(
							View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button)
							.setClickable(false);
					getActivity().findViewById(Ids.title_panel_sub_menu_button)
							.setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_menu_button_part1)
							.setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_sub_text_area)
							.setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_main_text_area)
							.setVisibility(View.INVISIBLE);
					getActivity().findViewById(Ids.title_panel_search_area)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_start_search_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_album_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_cancel_all_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_select_all_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_sort_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_rotate_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_crop_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(
							Ids.title_panel_change_ratio_button)
							.setBackgroundResource(
									Drawables.transparent_button_background);
					getActivity().findViewById(
							Ids.title_panel_change_ratio_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cut_button)
							.setBackgroundResource(
									Drawables.transparent_button_background);
					getActivity().findViewById(Ids.title_panel_cut_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_cancel_button)
							.setBackgroundResource(
									Drawables.transparent_button_background);
					getActivity().findViewById(Ids.title_panel_cancel_button)
							.setVisibility(View.VISIBLE);
					getActivity().findViewById(Ids.title_panel_share_button)
							.setVisibility(View.GONE);
					getActivity().findViewById(Ids.title_panel_add_directory_button)
							.setVisibility(View.GONE);
				}
			} else {
				if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
						"PREFERENCE_SHOW_TITLEBAR", false)) {
					getActivity().findViewById(Ids.title_panel).setVisibility(
							View.VISIBLE);
				} else {
					getActivity().findViewById(Ids.title_panel).setVisibility(View.GONE);
				}

				getActivity().findViewById(Ids.title_panel).setBackgroundColor(
						getResources().getColor(Colors.panel));
				getActivity().findViewById(Ids.title_panel_sub_menu_button)
						.setClickable(true);
				getActivity().findViewById(Ids.title_panel_sub_menu_button)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_sub_menu_button_part1)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_sub_text_area)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_main_text_area)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_search_area)
						.setVisibility(View.GONE);
				getActivity().findViewById(
						Ids.title_panel_start_search_button)
						.setVisibility(View.GONE);
				getActivity().findViewById(Ids.title_panel_add_album_button)
						.setVisibility(View.GONE);
				getActivity().findViewById(
						Ids.title_panel_cancel_all_button)
						.setVisibility(View.GONE);
				getActivity().findViewById(
						Ids.title_panel_select_all_button).setVisibility(
						View.GONE);
				getActivity().findViewById(Ids.title_panel_sort_button)
						.setVisibility(View.GONE);

				getActivity().findViewById(Ids.title_panel_rotate_button)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_crop_button)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(
						Ids.title_panel_change_ratio_button)
						.setBackgroundColor(Color.TRANSPARENT);
				getActivity().findViewById(
						Ids.title_panel_change_ratio_button).setVisibility(
						View.GONE);
				getActivity().findViewById(Ids.title_panel_cut_button)
						.setBackgroundColor(Color.TRANSPARENT);
				getActivity().findViewById(Ids.title_panel_cut_button)
						.setVisibility(View.GONE);
				getActivity().findViewById(Ids.title_panel_cancel_button)
						.setBackgroundColor(Color.TRANSPARENT);
				getActivity().findViewById(Ids.title_panel_cancel_button)
						.setVisibility(View.GONE);
				getActivity().findViewById(Ids.title_panel_share_button)
						.setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_add_directory_button)
						.setVisibility(View.GONE);
			}

			// Rotate and crop follow the MIME type of the current item, as in onPageSelected.
			boolean isImage = false;
			try {
				isImage = MediaFiles.getMimeType(((MediaInfo) getArguments().getSerializable("MEDIA_INFO"))
						.getPath(getArguments().getInt("CURTRENT_POSITION", 0)))
						.startsWith("image/");
			} catch (Exception e) {

			}

			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setEnabled(isImage);
			getActivity().findViewById(Ids.title_panel_rotate_button)
					.setClickable(isImage);
			getActivity().findViewById(Ids.title_panel_crop_button)
					.setEnabled(isImage);
			getActivity().findViewById(Ids.title_panel_crop_button)
					.setClickable(isImage);

			// The inner layout fills the parent. It sits below the directory path panel when the
			// title bar preference is on and at the top otherwise. onPause puts back the below
			// rule.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
					"PREFERENCE_SHOW_TITLEBAR", false)) {
				layoutParams.addRule(RelativeLayout.BELOW,
						Ids.directory_path_panel);
			} else {
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			getActivity().findViewById(Ids.inner_layout).setLayoutParams(
					layoutParams);

			// The directory path panel and the media list action panel are hidden while the viewer
			// is shown.
			getActivity().findViewById(Ids.directory_path_panel).setVisibility(
					View.GONE);
			getActivity().findViewById(Ids.media_list_action_panel).setVisibility(
					View.GONE);

			((TextView) getActivity().findViewById(Ids.title_panel_sub_text_area)).setText("("
					+ String.valueOf(getArguments().getInt("CURTRENT_POSITION", 0) + 1)
					+ "/"
					+ String.valueOf(((MediaInfo) getArguments().getSerializable("MEDIA_INFO"))
							.getVisibleCount()) + ") ");

			if (getArguments().getString("PARENT_PATH") == null) {
				((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
						.setText(StringResources.outsides);
			} else {
				try {
					((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
							.setText(((PhotoLibraryStore) getArguments().getSerializable(
									"ALBUM_INFO"))
									.getMappedName(getArguments()
											.getString("PARENT_PATH")));
				} catch (Exception e1) {
					((TextView) getActivity().findViewById(Ids.title_panel_main_text_area))
							.setText("");
				}
			}
		} catch (Exception e) {

		}

		// The base layout gets the panel colour on each resume. Its own catch keeps a missing view
		// from blocking the rest.
		try {
			getActivity().findViewById(Ids.base_layout).setBackgroundColor(
					getResources().getColor(Colors.panel));
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		try {
			// The inner layout goes back below the directory path panel for the screens that
			// follow. A missing view is ignored.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.BELOW,
					Ids.directory_path_panel);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			getActivity().findViewById(Ids.inner_layout).setLayoutParams(
					layoutParams);
		} catch (Exception e) {

		}

		// The default orientation and normal screen timeout are restored. The adapter saves its
		// current position before super.onPause.
		getActivity().setRequestedOrientation(
				getArguments().getInt("DEFAULT_ORIENTATION"));
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		((MediaPagerAdapter) ((ViewPager) getView().findViewById(
				Ids.fragment_media_viewer_view_pager)).getAdapter()).saveCurrentPosition();
		super.onPause();
	}
}
