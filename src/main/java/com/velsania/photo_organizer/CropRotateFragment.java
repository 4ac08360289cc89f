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

import com.velsania.R.Colors;
import com.velsania.R.Drawables;
import com.velsania.R.Ids;
import com.velsania.R.StringResources;
import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.OnDialogViewListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

public class CropRotateFragment extends Fragment implements OnDialogButtonListener, OnDialogViewListener {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		System.gc();
		
		if(j().getBoolean("ORIENTATION_LOCKED", false)) {
			l().setRequestedOrientation(j().getInt("CURRENT_ORIENTATION"));
		}
		j().remove("SHOW_THUMBNAIL");
		j().remove("LAST_THUMBNAIL_SCROLL");
		j().remove("LAST_THUMBNAIL_COLUMN");
		j().remove("SHOW_MEDIALIST");
		j().remove("LAST_MEDIALIST_SCROLL");
		j().putInt("DEFAULT_ORIENTATION", l().getRequestedOrientation());
		refreshOrientation();
		
		MediaInfo target = (MediaInfo) j().getSerializable("MEDIA_INFO");
		int position = j().getInt("TARGET_POSITION", 0);
		float f = (float) l().getIntent().getExtras().getInt("outputY") / (float) l().getIntent().getExtras().getInt("outputX");
		
		ImageTrimLayout imageTrimView = new ImageTrimLayout(container.getContext());
		imageTrimView.setId(Ids.fragment_crop_image);
		imageTrimView.setImageWithMinRatio(target.getPath(position), Float.parseFloat(target.getDescription(position)), f);
		imageTrimView.setBackgroundColor(0xff000000);
		return imageTrimView;
	}
	
	public void refreshOrientation() {
		updateCurrentOrientation(false);
	}
	
	@Override
	public void onDialogButton(UtilityDialogFragment dialogFragment, int which) {
		
		if(dialogFragment.i().equals("TrimmedBitmapPreviewDialog")) {
			File trimmedFile = new File(dialogFragment.j().getString("path"));
			
			if(which != Dialog.BUTTON_NEGATIVE) {
				Intent intent = l().getIntent();
				Bitmap bmp = ((ImageTrimLayout) dialogFragment.P().findViewWithTag("ImageViewerView")).getBitmap();
				Uri output = null;
				
				try {
					output = (Uri) l().getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);
				}
				catch(Exception e) {
					output = null;
				}
				
				if(output == null) {
					intent.putExtra("data", bmp);
				}
				else {
					MediaFiles.moveFile(l().getApplicationContext(), trimmedFile, new File(MediaFiles.resolvePath(l().getApplicationContext(), output, l().getFileStreamPath("tmp_file"))), null);
				}
				
				MediaInfo target = (MediaInfo) j().getSerializable("MEDIA_INFO");
				int position = j().getInt("TARGET_POSITION", 0);
				File f = new File(target.getPath(position));
				Uri u = MediaFiles.toMediaUri(l().getApplicationContext(), f);
				intent.setData(u == null ? Uri.fromFile(f) : u);
				l().setResult(Activity.RESULT_OK, intent);
				l().finish();
			}
			else {
				dialogFragment.a();
				(new NativeFile(dialogFragment.j().getString("path"))).delete();
				j().putBoolean("ORIENTATION_LOCKED", false);
				if(PreferenceManager.getDefaultSharedPreferences(l()).getBoolean("PREFERENCE_ROTATE_DISPLAY", false)) {
					l().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					l().setRequestedOrientation(j().getInt("DEFAULT_ORIENTATION"));
				}
			}
			
			NativeFile.fromFile(trimmedFile).delete();
		}
	}
	
	@Override
	public void onDialogViewCreated(UtilityDialogFragment dialogFragment, View view) {
		
		if(dialogFragment.i() != null && dialogFragment.i().equals("TrimmedBitmapPreviewDialog")) {
			PreviewUpdateHandler handler = new PreviewUpdateHandler(this, new Handler(), view, dialogFragment);
			(new Thread(new LayoutWaiter(this, view, handler))).start();
		}
	}
	
	public void showTrimPreview(String filePath) {
		refreshOrientation();
		j().putBoolean("ORIENTATION_LOCKED", true);
		updateCurrentOrientation(true);
		l().setRequestedOrientation(j().getInt("CURRENT_ORIENTATION"));
		
		MediaInfo target = (MediaInfo) j().getSerializable("MEDIA_INFO");
		int position = j().getInt("TARGET_POSITION", 0);
		float rotate = Float.parseFloat(target.getDescription(position));
		
		UtilityDialogFragment dialogFragment = new UtilityDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("path", filePath);
		args.putFloat("initial", rotate);
		args.putFloat("rotate", rotate);
		args.putString("TITLE", a(StringResources.dialog_common_title_confirm));
		args.putBoolean("FULL_SCREEN", true);
		args.putString("BUTTON_POSITIVE", a(android.R.string.ok));
		args.putString("BUTTON_NEGATIVE", a(android.R.string.cancel));
		dialogFragment.g(args);
		
		dialogFragment.a(this, 110);
		
		int width, height;
		
		if(Build.VERSION.SDK_INT < 13) {
			width = new Integer(l().getWindowManager().getDefaultDisplay().getWidth());
			height = new Integer(l().getWindowManager().getDefaultDisplay().getHeight());
		}
		else {
			Point size = new Point();
			l().getWindowManager().getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		}
		
		FrameLayout layout = new FrameLayout(l());
		layout.setMinimumWidth(width);
		layout.setMinimumHeight(height);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		ImageTrimLayout imageTrimView = new ImageTrimLayout(l());
		imageTrimView.setTag("ImageViewerView");
		imageTrimView.setImageWithRotation(filePath, 0f, false);
		imageTrimView.setResizeAvailable(false);
		
		LinearLayout rotateMenu = new LinearLayout(l());
		rotateMenu.setVisibility(View.INVISIBLE);
		rotateMenu.setOrientation(LinearLayout.HORIZONTAL);
		rotateMenu.setBackgroundColor(Color.argb(51, 0, 0, 0));
		
		FrameLayout degZero = new FrameLayout(l());
		FrameLayout degNinety = new FrameLayout(l());
		FrameLayout degOneEighty = new FrameLayout(l());
		FrameLayout degTwoSeventy = new FrameLayout(l());
		TextView txtDegZero = new TextView(l());
		TextView txtDegNinety = new TextView(l());
		TextView txtDegOneEighty = new TextView(l());
		TextView txtDegTwoSeventy = new TextView(l());
		
		degZero.setBackgroundResource(Drawables.list_item_background);
		degZero.setOnClickListener(new RotateZeroListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegZero.setTextAppearance(l(), android.R.style.TextAppearance_Medium);
		txtDegZero.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegZero.setText("0°");
		if(rotate == 0f) {
			txtDegZero.setTextColor(m().getColor(Colors.holo_blue));
		}
		else {
			txtDegZero.setTextColor(0xffffffff);
		}
		
		degNinety.setBackgroundResource(Drawables.list_item_background);
		degNinety.setOnClickListener(new RotateNinetyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegNinety.setTextAppearance(l(), android.R.style.TextAppearance_Medium);
		txtDegNinety.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegNinety.setText("90°");
		
		if(rotate == 90f) {
			txtDegNinety.setTextColor(m().getColor(Colors.holo_blue));
		}
		else {
			txtDegNinety.setTextColor(0xffffffff);
		}
		
		degOneEighty.setBackgroundResource(Drawables.list_item_background);
		degOneEighty.setOnClickListener(new RotateOneEightyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegOneEighty.setTextAppearance(l(), android.R.style.TextAppearance_Medium);
		txtDegOneEighty.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegOneEighty.setText("180°");
		
		if(rotate == 180f) {
			txtDegOneEighty.setTextColor(m().getColor(Colors.holo_blue));
		}
		else {
			txtDegOneEighty.setTextColor(0xffffffff);
		}
		
		degTwoSeventy.setBackgroundResource(Drawables.list_item_background);
		degTwoSeventy.setOnClickListener(new RotateTwoSeventyListener(this, imageTrimView, layout, dialogFragment, filePath, txtDegZero, txtDegNinety, txtDegOneEighty, txtDegTwoSeventy));
		
		txtDegTwoSeventy.setTextAppearance(l(), android.R.style.TextAppearance_Medium);
		txtDegTwoSeventy.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		txtDegTwoSeventy.setText("270°");
		
		if(rotate == 270f) {
			txtDegTwoSeventy.setTextColor(m().getColor(Colors.holo_blue));
		}
		else {
			txtDegTwoSeventy.setTextColor(0xffffffff);
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(0, MainActivity.dpToPixels(m().getDisplayMetrics().density, 80f), 1f);
		
		ll_params.gravity = Gravity.CENTER;
		degZero.addView(txtDegZero, params);
		degNinety.addView(txtDegNinety, params);
		degOneEighty.addView(txtDegOneEighty, params);
		degTwoSeventy.addView(txtDegTwoSeventy, params);
		rotateMenu.addView(degZero, ll_params);
		rotateMenu.addView(degNinety, ll_params);
		rotateMenu.addView(degOneEighty, ll_params);
		rotateMenu.addView(degTwoSeventy, ll_params);
		
		layout.addView(imageTrimView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.addView(rotateMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		
		dialogFragment.setCustomView(layout);
		
		try {
			dialogFragment.a(l().f(), "TrimmedBitmapPreviewDialog");
		}
		catch(IllegalStateException e) {}
	}
	
	public void updateCurrentOrientation(boolean force) {
		
		if(j().getBoolean("ORIENTATION_LOCKED", false) == false || force == true) {
			boolean reversed = false;
			Display display = l().getWindowManager().getDefaultDisplay();
			
			if(Build.VERSION.SDK_INT >= 9) {
				reversed = (display.getRotation() == Surface.ROTATION_180 || display.getRotation() == Surface.ROTATION_270);
			}
			
			if(m().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				
				if(reversed) {
					j().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else {
					j().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			else if(m().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				if(reversed) {
					j().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				else {
					j().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else {
				j().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
	
	public void startTrim() {
		Bundle args = new Bundle();
		args.putInt("TYPE", 1);
		args.putString("MESSAGE", a(StringResources.message_common_wait));
		UtilityDialogFragment dialogFragment = new UtilityDialogFragment();
		dialogFragment.g(args);
		
		try {
			dialogFragment.a(l().f(), "WaitDialog");
		}
		catch(IllegalStateException e) {}
		
		MediaInfo target = (MediaInfo) j().getSerializable("MEDIA_INFO");
		int position = j().getInt("TARGET_POSITION", 0);
		File chosenFile = new File(target.getPath(position));
		float rotate = Float.parseFloat(target.getDescription(position));
		Bitmap trimmed = ((ImageTrimLayout) s().findViewById(Ids.fragment_crop_image)).getTrimmedBitmap();
		Bitmap resized = Bitmap.createScaledBitmap(trimmed, l().getIntent().getExtras().getInt("outputX"), l().getIntent().getExtras().getInt("outputY"), false);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap rotated = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);
		
		HandlerTask handler = new TrimResultHandler(this, new Handler());
		(new Thread(new BitmapSaveTask(this, rotated, chosenFile, handler))).start();
	}
	
	@Override
	public void e() {
		super.e();
		
		try {
			if(j().getString("PARENT_PATH") != null && new File(j().getString("PARENT_PATH")).exists() == false) {
				l().f().c();
			}
		}
		catch(Exception e) {
			// ignore
		}
		
		refreshOrientation();
	}
	
	@Override
	public void g() {
		
		try {
			((ImageTrimLayout) s().findViewById(Ids.fragment_crop_image)).release();
		}
		catch(NullPointerException e) {}
		catch(IllegalStateException e) {}
		
		super.g();
		System.gc();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshOrientation();
	}
	
	@Override
	public void t() {
		super.t();
		
		if(PreferenceManager.getDefaultSharedPreferences(l()).getBoolean("PREFERENCE_ROTATE_DISPLAY", false) && !j().getBoolean("ORIENTATION_LOCKED", false)) {
			l().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		l().findViewById(Ids.title_panel).setBackgroundColor(Color.TRANSPARENT);
		l().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
		l().findViewById(Ids.title_panel_sub_menu_button).setClickable(false);
		l().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.INVISIBLE);
		l().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.INVISIBLE);
		l().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.INVISIBLE);
		l().findViewById(Ids.title_panel_main_text_area).setVisibility(View.INVISIBLE);
		l().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_add_album_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_select_all_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_sort_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_cut_button).setBackgroundResource(Drawables.transparent_button_background);
		l().findViewById(Ids.title_panel_cut_button).setVisibility(View.VISIBLE);
		l().findViewById(Ids.title_panel_cancel_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
		l().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);

		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		l().findViewById(Ids.inner_layout).setLayoutParams(relativeParams);
		l().findViewById(Ids.directory_path_panel).setVisibility(View.GONE);
		l().findViewById(Ids.media_list_action_panel).setVisibility(View.GONE);
	}
	
	@Override
	public void u() {
		
		try {
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relativeParams.addRule(RelativeLayout.BELOW, Ids.directory_path_panel);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			l().findViewById(Ids.inner_layout).setLayoutParams(relativeParams);
		}
		catch(Exception e) {}
		
		l().setRequestedOrientation(j().getInt("DEFAULT_ORIENTATION"));
		super.u();
	}
}
