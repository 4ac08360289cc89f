/*
 * Shows a crop screen for one entry of a MediaInfo list and returns the crop to the calling
 * activity. onCreateView builds an ImageTrimLayout shaped by the intent's outputX/outputY extras.
 * startTrim cuts, scales and rotates the selection and hands it to BitmapSaveTask on a worker
 * thread, whose TrimResultHandler posts back to showTrimPreview. The preview dialog offers four
 * rotations through the Rotate*Listener classes, and onDialogButton either returns RESULT_OK or
 * deletes the file. The arguments bundle is the shared state: media entry, position, orientation
 * lock flag, and recorded default and current orientations.
 */
package com.velsania.photo_organizer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;
import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.OnDialogViewListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Receives the preview dialog's button presses and view creation through the two dialog listener
 * interfaces.
 */
public class CropRotateFragment extends Fragment implements OnDialogButtonListener, OnDialogViewListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		System.gc();
		
		// When a preview had locked the orientation before the view was rebuilt, the stored
		// orientation is applied again so the rebuilt screen keeps it.
		if(getArguments().getBoolean("ORIENTATION_LOCKED", false)) {
			getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
		}
		getArguments().remove("SHOW_THUMBNAIL");
		getArguments().remove("LAST_THUMBNAIL_SCROLL");
		getArguments().remove("LAST_THUMBNAIL_COLUMN");
		getArguments().remove("SHOW_MEDIALIST");
		getArguments().remove("LAST_MEDIALIST_SCROLL");
		// Recorded after the lock above, so a view rebuilt while locked takes the locked
		// orientation as its default; onPause and the cancel branch of onDialogButton restore this
		// value.
		getArguments().putInt("DEFAULT_ORIENTATION", getActivity().getRequestedOrientation());
		refreshOrientation();
		
		MediaInfo target = (MediaInfo) getArguments().getSerializable("MEDIA_INFO");
		int position = getArguments().getInt("TARGET_POSITION", 0);
		// The crop aspect is height over width, e.g. outputX 300 and outputY 200 give 200/300 ≈
		// 0.667. Both are read with getInt, so a missing extra counts as 0, and float division
		// then gives Infinity or NaN instead of throwing.
		float f = (float) getActivity().getIntent().getExtras().getInt("outputY") / (float) getActivity().getIntent().getExtras().getInt("outputX");
		
		ImageTrimLayout imageTrimView = new ImageTrimLayout(container.getContext());
		imageTrimView.setId(Ids.fragment_crop_image);
		// The entry's description is parsed as its rotation in degrees, the same value startTrim
		// rotates by; a non-numeric description makes parseFloat throw NumberFormatException.
		imageTrimView.setImageWithMinRatio(target.getPath(position), Float.parseFloat(target.getDescription(position)), f);
		imageTrimView.setBackgroundColor(0xff000000);
		return imageTrimView;
	}
	
	public void refreshOrientation() {
		updateCurrentOrientation(false);
	}
	
	@Override
	public void onDialogButton(UtilityDialogFragment dialogFragment, int which) {
		
		// Only the preview dialog is handled; other dialogs reaching this callback are ignored.
		if(dialogFragment.getTag().equals("TrimmedBitmapPreviewDialog")) {
			File trimmedFile = new File(dialogFragment.getArguments().getString("path"));
			
			// Every button except the negative one accepts the crop.
			if(which != Dialog.BUTTON_NEGATIVE) {
				Intent intent = getActivity().getIntent();
				// Child 0 of the dialog's frame is the ImageTrimLayout because showTrimPreview
				// adds it before the rotate menu; changing that add order breaks this cast.
				Bitmap bmp = ((ImageTrimLayout) ((ViewGroup) dialogFragment.getCustomView()).getChildAt(0)).getBitmap();
				Uri output = null;
				
				// A missing extras bundle or an EXTRA_OUTPUT value that is not a Uri throws here,
				// and both cases are treated as having no output target.
				try {
					output = (Uri) getActivity().getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);
				}
				catch(Exception e) {
					output = null;
				}
				
				// Without an output Uri the bitmap itself travels back in the "data" extra; with
				// one, the cache file is moved to the path the Uri resolves to, with "tmp_file" in
				// app storage passed as the fallback.
				if(output == null) {
					intent.putExtra("data", bmp);
				}
				else {
					MediaFiles.moveFile(getActivity().getApplicationContext(), trimmedFile, new File(MediaFiles.resolvePath(getActivity().getApplicationContext(), output, getActivity().getFileStreamPath("tmp_file"))), null);
				}
				
				MediaInfo target = (MediaInfo) getArguments().getSerializable("MEDIA_INFO");
				int position = getArguments().getInt("TARGET_POSITION", 0);
				File f = new File(target.getPath(position));
				Uri u = MediaFiles.toMediaUri(getActivity().getApplicationContext(), f);
				// The result data points at the source image, as a media store Uri when one is
				// found and as a file Uri otherwise.
				intent.setData(u == null ? Uri.fromFile(f) : u);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
			else {
				// Cancel discards the preview file and releases the lock so the crop screen can
				// rotate again, using the sensor when the rotate-display preference is on and the
				// recorded default otherwise.
				dialogFragment.dismiss();
				(new NativeFile(dialogFragment.getArguments().getString("path"))).delete();
				getArguments().putBoolean("ORIENTATION_LOCKED", false);
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("PREFERENCE_ROTATE_DISPLAY", false)) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));
				}
			}
			
			// Runs after both branches; after a successful move the cache file may already be
			// gone.
			NativeFile.fromFile(trimmedFile).delete();
		}
	}
	
	@Override
	public void onDialogViewCreated(UtilityDialogFragment dialogFragment, View view) {
		
		// Unlike onDialogButton, this checks the tag for null before comparing.
		if(dialogFragment.getTag() != null && dialogFragment.getTag().equals("TrimmedBitmapPreviewDialog")) {
			// The Handler is bound to the thread running this callback; LayoutWaiter gets its own
			// thread plus the PreviewUpdateHandler, whose execute posts ImageViewerLoader back
			// through that Handler.
			PreviewUpdateHandler handler = new PreviewUpdateHandler(this, new Handler(), view, dialogFragment);
			(new Thread(new LayoutWaiter(this, view, handler))).start();
		}
	}
	
	public void showTrimPreview(String filePath) {
		// The refresh respects an existing lock; the lock is then set and the forced update
		// records the present orientation even though locked, which is applied next so rotating
		// the device cannot rebuild the dialog.
		refreshOrientation();
		getArguments().putBoolean("ORIENTATION_LOCKED", true);
		updateCurrentOrientation(true);
		getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
		
		MediaInfo target = (MediaInfo) getArguments().getSerializable("MEDIA_INFO");
		int position = getArguments().getInt("TARGET_POSITION", 0);
		float rotate = Float.parseFloat(target.getDescription(position));
		
		UtilityDialogFragment dialogFragment = new UtilityDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("path", filePath);
		// "initial" keeps the entry's rotation while "rotate" starts equal to it and is
		// overwritten by the rotate listeners.
		args.putFloat("initial", rotate);
		args.putFloat("rotate", rotate);
		args.putString("TITLE", getString(StringResources.dialog_common_title_confirm));
		args.putBoolean("FULL_SCREEN", true);
		args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		dialogFragment.setArguments(args);
		
		dialogFragment.setTargetFragment(this, 110);
		
		int width, height;
		
		// Below API 13 the width and height getters are used, since Display.getSize is available
		// only from API 13.
		if(Build.VERSION.SDK_INT < 13) {
			width = new Integer(getActivity().getWindowManager().getDefaultDisplay().getWidth());
			height = new Integer(getActivity().getWindowManager().getDefaultDisplay().getHeight());
		}
		else {
			Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		
		FrameLayout layout = new FrameLayout(getActivity());
		// The frame starts at the full display size so the full-screen dialog is not shrunk to the
		// image.
		layout.setMinimumWidth(width);
		layout.setMinimumHeight(height);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		ImageTrimLayout imageTrimView = new ImageTrimLayout(getActivity());
		imageTrimView.setTag("ImageViewerView");
		// The saved file already has the entry's rotation applied by startTrim, so it is first
		// shown unrotated, and resizing the crop area is turned off in the preview.
		imageTrimView.setImageWithRotation(filePath, 0f, false);
		imageTrimView.setResizeAvailable(false);
		
		LinearLayout rotateMenu = new LinearLayout(getActivity());
		rotateMenu.setVisibility(View.INVISIBLE);
		rotateMenu.setOrientation(LinearLayout.HORIZONTAL);
		// Alpha 51 of 255 gives a black bar about 20 percent opaque over the image.
		rotateMenu.setBackgroundColor(Color.argb(51, 0, 0, 0));
		
		FrameLayout degZero = new FrameLayout(getActivity());
		FrameLayout degNinety = new FrameLayout(getActivity());
		FrameLayout degOneEighty = new FrameLayout(getActivity());
		FrameLayout degTwoSeventy = new FrameLayout(getActivity());
		TextView txtDegZero = new TextView(getActivity());
		TextView txtDegNinety = new TextView(getActivity());
		TextView txtDegOneEighty = new TextView(getActivity());
		TextView txtDegTwoSeventy = new TextView(getActivity());
		
		degZero.setBackgroundResource(Drawables.list_item_background);
		// Each listener gets all four labels so it can highlight its own and reset the other
		// three.
		degZero.setOnClickListener(new RotateZeroListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegZero.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		txtDegZero.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegZero.setText("0°");
		// The label whose angle equals the entry's rotation is highlighted; a rotation that is not
		// exactly 0, 90, 180 or 270 leaves every label white.
		if(rotate == 0f) {
			txtDegZero.setTextColor(getResources().getColor(Colors.holo_blue));
		}
		else {
			txtDegZero.setTextColor(0xffffffff);
		}
		
		degNinety.setBackgroundResource(Drawables.list_item_background);
		degNinety.setOnClickListener(new RotateNinetyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegNinety.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		txtDegNinety.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegNinety.setText("90°");
		
		if(rotate == 90f) {
			txtDegNinety.setTextColor(getResources().getColor(Colors.holo_blue));
		}
		else {
			txtDegNinety.setTextColor(0xffffffff);
		}
		
		degOneEighty.setBackgroundResource(Drawables.list_item_background);
		degOneEighty.setOnClickListener(new RotateOneEightyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegOneEighty.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		txtDegOneEighty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegOneEighty.setText("180°");
		
		if(rotate == 180f) {
			txtDegOneEighty.setTextColor(getResources().getColor(Colors.holo_blue));
		}
		else {
			txtDegOneEighty.setTextColor(0xffffffff);
		}
		
		degTwoSeventy.setBackgroundResource(Drawables.list_item_background);
		degTwoSeventy.setOnClickListener(new RotateTwoSeventyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegTwoSeventy.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
		txtDegTwoSeventy.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegTwoSeventy.setText("270°");
		
		if(rotate == 270f) {
			txtDegTwoSeventy.setTextColor(getResources().getColor(Colors.holo_blue));
		}
		else {
			txtDegTwoSeventy.setTextColor(0xffffffff);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// Width 0 with weight 1 splits the bar into four equal cells, each 80 dp high.
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(0, MainActivity.dpToPixels(getResources().getDisplayMetrics().density, 80f), 1f);
		
		ll_params.gravity = Gravity.CENTER;
		degZero.addView(txtDegZero, params);
		degNinety.addView(txtDegNinety, params);
		degOneEighty.addView(txtDegOneEighty, params);
		degTwoSeventy.addView(txtDegTwoSeventy, params);
		rotateMenu.addView(degZero, ll_params);
		rotateMenu.addView(degNinety, ll_params);
		rotateMenu.addView(degOneEighty, ll_params);
		rotateMenu.addView(degTwoSeventy, ll_params);
		
		// The image fills the frame and the rotate bar overlays its top edge.
		layout.addView(imageTrimView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.addView(rotateMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		
		dialogFragment.setCustomView(layout);
		
		try {
			// Showing after the activity has saved its state throws IllegalStateException; it is
			// swallowed, so no preview appears while the lock set above stays on.
			dialogFragment.show(getActivity().getSupportFragmentManager(), "TrimmedBitmapPreviewDialog");
		}
		catch(IllegalStateException e) {}
	}
	
	public void updateCurrentOrientation(boolean force) {
		
		// Skipped while locked unless forced, so the stored orientation stays fixed during a
		// preview.
		if(getArguments().getBoolean("ORIENTATION_LOCKED", false) == false || force == true) {
			boolean reversed = false;
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			
			if(Build.VERSION.SDK_INT >= 9) {
				// A rotation of 180 or 270 means the reverse variant; below API 9 the normal
				// variants are chosen.
				reversed = (display.getRotation() == Surface.ROTATION_180 || display.getRotation() == Surface.ROTATION_270);
			}
			
			// E.g. a landscape configuration with display rotation 270 stores
			// SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and with rotation 90 stores
			// SCREEN_ORIENTATION_LANDSCAPE.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
				if(reversed) {
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else {
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				if(reversed) {
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				else {
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else {
				// Any configuration that is neither portrait nor landscape stores
				// SCREEN_ORIENTATION_UNSPECIFIED.
				getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
	
	public void startTrim() {
		Bundle args = new Bundle();
		args.putInt("TYPE", 1);
		args.putString("MESSAGE", getString(StringResources.message_common_wait));
		UtilityDialogFragment dialogFragment = new UtilityDialogFragment();
		dialogFragment.setArguments(args);
		
		try {
			// The wait dialog is found by its "WaitDialog" tag and dismissed by TrimResultRunnable
			// once saving ends.
			dialogFragment.show(getActivity().getSupportFragmentManager(), "WaitDialog");
		}
		catch(IllegalStateException e) {}
		
		MediaInfo target = (MediaInfo) getArguments().getSerializable("MEDIA_INFO");
		int position = getArguments().getInt("TARGET_POSITION", 0);
		File chosenFile = new File(target.getPath(position));
		float rotate = Float.parseFloat(target.getDescription(position));
		// The crop comes from the view built in onCreateView, so this must run while that view
		// exists.
		Bitmap trimmed = ((ImageTrimLayout) getView().findViewById(Ids.fragment_crop_image)).getTrimmedBitmap();
		// Scaling happens before rotation: a 600x400 crop with outputX 300 and outputY 200 becomes
		// 300x200, and a 90 degree rotation then yields a 200x300 bitmap.
		Bitmap resized = Bitmap.createScaledBitmap(trimmed, getActivity().getIntent().getExtras().getInt("outputX"), getActivity().getIntent().getExtras().getInt("outputY"), false);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
		
		// The Handler is created on the calling thread, so the save result is posted back to that
		// thread.
		HandlerTask handler = new TrimResultHandler(this, new Handler());
		(new Thread(new BitmapSaveTask(this, rotated, chosenFile, handler))).start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		try {
			// If the parent folder recorded in the arguments has been removed, this screen is
			// popped off the back stack; any exception during the check is ignored.
			if(getArguments().getString("PARENT_PATH") != null && new File(getArguments().getString("PARENT_PATH")).exists() == false) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
		catch(Exception e) {
			// ignore
		}
		
		refreshOrientation();
	}
	
	@Override
	public void onDestroyView() {
		
		// There may be no view or trim layout to release at this point, and those failures are
		// ignored.
		try {
			((ImageTrimLayout) getView().findViewById(Ids.fragment_crop_image)).release();
		}
		catch(NullPointerException e) {}
		catch(IllegalStateException e) {}
		
		super.onDestroyView();
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Updates the stored orientation after a device rotation unless a preview has locked it.
		refreshOrientation();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The sensor orientation is requested only when the preference is on and no preview lock
		// is active.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("PREFERENCE_ROTATE_DISPLAY", false) && !getArguments().getBoolean("ORIENTATION_LOCKED", false)) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// The shared title panel is reduced to one visible action, the cut button, on a
		// transparent background.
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
		getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_cut_button).setBackgroundResource(Drawables.transparent_button_background);
		getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);

		// The inner layout is stretched to fill its parent, since the directory path panel above
		// it is hidden below.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		getActivity().findViewById(Ids.inner_layout).setLayoutParams(relativeParams);
		getActivity().findViewById(Ids.directory_path_panel).setVisibility(View.GONE);
		getActivity().findViewById(Ids.media_list_action_panel).setVisibility(View.GONE);
	}
	
	@Override
	public void onPause() {
		
		try {
			// Undoes onResume: the inner layout is placed below the directory path panel again,
			// and a failure there is ignored so the orientation restore below still runs.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeParams.addRule(RelativeLayout.BELOW, Ids.directory_path_panel);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			getActivity().findViewById(Ids.inner_layout).setLayoutParams(relativeParams);
		}
		catch(Exception e) {}
		
		// Returns the activity to the orientation recorded in onCreateView.
		getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));
		super.onPause();
	}
}
