/*
 * Shows a folder's photos as a grid of thumbnails and handles each dialog opened from that grid.
 * onCreateView records the activity's requested orientation and the screen size, then
 * loadThumbnails builds a fresh ThumbnailsView inside a panel that starts invisible. It also
 * starts a MediaInfoLoader thread that reports back through a ThumbnailUpdateCallback holding a
 * Handler made on the calling thread. onDialogButton dispatches on the dialog's fragment tag, and
 * each longer job runs on its own thread behind a "WaitDialog". The arguments Bundle is the shared
 * state between steps, and selection mode pins the current orientation until DEFAULT_ORIENTATION
 * is restored.
 */
package com.velsania.photo_organizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.Colors;
import com.velsania.resources.Ids;
import com.velsania.resources.Layouts;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment passes itself to the ThumbnailsView as both its click and its long-click listener,
 * and targets its own dialogs so their buttons come back to onDialogButton.
 */
public class PhotoListFragment extends Fragment implements OnDialogButtonListener, FileAcceptor2, FileMatcher{

	/**
	 * Last measured display size in pixels, zero until onCreateView measures it; comparing height
	 * with width picks the portrait or landscape column preference and tells
	 * onConfigurationChanged whether the grid must be rebuilt.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/**
	 * Rebuilds the grid inside container and starts loading media in the background; it can be
	 * called again on a panel that already holds a grid.
	 */
	void loadThumbnails(final ViewGroup container){
		System.gc();
		
		// A waiting dialog left from an earlier load is dismissed and removed first; when none
		// exists the lookup yields null and the NullPointerException is swallowed.
		try{
			((UtilityDialogFragment)getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
			getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).commit();
		}catch(NullPointerException e){
		}catch(IllegalStateException e){
		}

		// This return comes after the dismissal, so even a null container still clears a stale
		// waiting dialog.
		if(container == null) return;

		ThumbnailsView temp = null;
		// With media info already loaded no progress dialog is needed; otherwise a
		// "ThumbnailCreateWaiting" dialog targets this fragment, and any button on it pops the
		// back stack in onDialogButton.
		if(getArguments().containsKey("MEDIA_INFO") && getArguments().getSerializable("MEDIA_INFO") != null){
			
		}else{
			Bundle args = new Bundle();
			args.putInt("TYPE", 1);
			args.putString("MESSAGE", getString(StringResources.message_common_scanning));
			final UtilityDialogFragment loadingDialog = new UtilityDialogFragment();
			loadingDialog.setTargetFragment(this, 1426);
			loadingDialog.setArguments(args);
			try{
				// show commits a fragment transaction, which throws IllegalStateException once the
				// activity state is saved; the scan still runs, just without the dialog.
				loadingDialog.show(getActivity().getSupportFragmentManager(), "ThumbnailCreateWaiting");
			}catch(IllegalStateException e){}
		}
		try{
			// A null PARENT_PATH shows the "outsides" label; otherwise the album's mapped name
			// from ALBUM_INFO is shown, and any failure while reading it leaves the title empty.
			if(getArguments().getString("PARENT_PATH") == null){
				((TextView)getActivity().findViewById(Ids.title_panel_main_text_area)).setText(StringResources.outsides);
			}else{
				try{
					((TextView)getActivity().findViewById(Ids.title_panel_main_text_area))
					.setText(((PhotoLibraryStore)getArguments().getSerializable("ALBUM_INFO")).getMappedName(getArguments().getString("PARENT_PATH")));
				}catch(Exception e){
					((TextView)getActivity().findViewById(Ids.title_panel_main_text_area)).setText("");
				}
			}
		}catch(NullPointerException e){}

		// Preferences store the count as text, defaulting to "4" in portrait and "6" in landscape;
		// for 1080x1920 height exceeds width, so "4" gives four columns, and equal sides (such as
		// both still zero) fall to the landscape value.
		int column = 0;
		if(screenHeight > screenWidth){
			column = Integer.parseInt(
					PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("PREFERENCE_COLUMN_PORTRAIT", "4"));
		}else{
			column = Integer.parseInt(
					PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getString("PREFERENCE_COLUMN_LANDSCAPE", "6"));
		}

		// Read under the same key spelling that accepts writes, so the grid can return to the
		// photo last opened.
		int currentPosition = getArguments().getInt("CURTRENT_POSITION", 0);
		
		// The old grid is detached and its thumbnails recycled before a new one is inflated; on
		// the first call there is no grid, and the resulting NullPointerException ends the block.
		try{
			temp = (ThumbnailsView)container.findViewById(Ids.fragment_thumbnail_thumbnail_view);
			container.removeView(temp);
			temp.recycleThumbnails();
		}catch(NullPointerException e){}
		// Inflated without a parent, so layout params are supplied at addView; the fixed id is how
		// every other method finds the grid.
		temp = (ThumbnailsView)getActivity().getLayoutInflater().inflate(Layouts.thumbnailsview, null);
		temp.setId(Ids.fragment_thumbnail_thumbnail_view);
		container.addView(temp, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		temp.setOnThumbnailClickListener(this);
		temp.setOnThumbnailLongClickListener(this);

		final String parentPath = getArguments().getString("PARENT_PATH");
		// new Handler() binds to the looper of the calling thread, so results that the loader
		// thread posts through this callback are handled on the UI thread together with the column
		// count and saved position.
		final ThumbnailUpdateCallback updateHandler = new ThumbnailUpdateCallback(this, new Handler(),
				container, temp, column, currentPosition);
		Thread t = new Thread(new MediaInfoLoader(this, parentPath, updateHandler));
		t.start();
	}

	/**
	 * Uptime in milliseconds at which showThumbnails queued the scroll message.
	 */
	long animationStartTime;
	
	/**
	 * SHOW_ALBUMLIST and ORIENTATION_LOCKED are cleared so the fragment starts unlocked, and the
	 * activity's requested orientation is saved as DEFAULT_ORIENTATION for setSelectionMode(false)
	 * to restore.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		System.gc();
		
		getArguments().remove("SHOW_ALBUMLIST");
		getArguments().remove("ORIENTATION_LOCKED");
		getArguments().putInt("DEFAULT_ORIENTATION", getActivity().getRequestedOrientation());
		updateOrientation();

		// Below API 13 the display size comes from getWidth and getHeight; from 13 on, getSize
		// fills a Point.
		if(Build.VERSION.SDK_INT < 13){
			screenWidth = new Integer(getActivity().getWindowManager().getDefaultDisplay().getWidth());
			screenHeight = new Integer(getActivity().getWindowManager().getDefaultDisplay().getHeight());
		}else{
			final Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		
		final FrameLayout mainLayout = new FrameLayout(getActivity());

		// The panel starts invisible and is revealed once thumbnails are ready. When PARENT_PATH
		// names a missing folder, an empty panel is returned and onStart() pops the back stack.
		if(getArguments().getBoolean("SHOW_THUMBNAIL", true)){
			if(getArguments().getString("PARENT_PATH") == null
					|| new File(getArguments().getString("PARENT_PATH")).exists()){
				mainLayout.setBackgroundColor(getResources().getColor(Colors.panel));
				mainLayout.setId(Ids.fragment_thumbnail_thumbnail_panel);
				mainLayout.setVisibility(View.INVISIBLE);
				loadThumbnails(mainLayout);
			}
		}

		// Removing the flag lets the default of true apply next time, so a view created again
		// after being skipped once does load thumbnails.
		getArguments().remove("SHOW_THUMBNAIL");
		final FrameLayout returnView = mainLayout;
		return returnView;
	}
	
	/**
	 * Stores in CURRENT_ORIENTATION a fixed ActivityInfo constant matching the screen as it is
	 * now; while ORIENTATION_LOCKED is set the stored value is kept, so a pinned orientation does
	 * not drift.
	 */
	public void updateOrientation(){
		if(!getArguments().getBoolean("ORIENTATION_LOCKED", false)){
			final Display display = getActivity().getWindowManager().getDefaultDisplay();
			// Rotation of 180 or 270 degrees counts as reversed, which needs API 9; landscape at
			// ROTATION_270 thus yields SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and a configuration
			// that is neither portrait nor landscape yields UNSPECIFIED.
			boolean reverseOrientation = false;
			if(Build.VERSION.SDK_INT >= 9
					&& (display.getRotation() == Surface.ROTATION_180 
					|| display.getRotation() == Surface.ROTATION_270)){
				reverseOrientation = true;
			}
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(reverseOrientation){
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}else{
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(reverseOrientation){
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}else{
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}else{
				getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	/**
	 * Each branch is chosen by the tag the dialog was shown with; the null check comes first
	 * because every later branch calls equals on the tag.
	 */
	@Override
	public void onDialogButton(final UtilityDialogFragment dialog, final int which) {
		// A dialog without a tag (as built for the directory selector) is handled like the album selector
		if(dialog.getTag() == null || dialog.getTag().equals("AlbumSelector")){
			// -1 when the dialog has no custom view, 0 when the custom view has no pager, else the
			// current pager page; the value goes to FileCopyTask.
			int selectedTab = -1;
			if(dialog.getCustomView() != null){
				selectedTab = dialog.getCustomView().findViewById(android.R.id.content) != null
						? ((ViewPager)dialog.getCustomView().findViewById(android.R.id.content)).getCurrentItem()
						: 0;
			}
			
			try{
				dialog.dismiss();
			}catch(Exception e){}
			
			// Only acts when files are selected and the button is not the negative one; the screen
			// is pinned to its present orientation for as long as the copy runs.
			if(((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view))
					.getSelectedFiles().size() != 0){
				if(which != DialogInterface.BUTTON_NEGATIVE){
					final ArrayList<File> selectedFiles =
							((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view)).getSelectedFiles();

					updateOrientation();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);
					getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));

					Bundle args = new Bundle();
					args.putInt("TYPE", 1);
					args.putBoolean("CANCELABLE", false);
					args.putString("MESSAGE", getString(StringResources.message_common_wait));
					final UtilityDialogFragment loadingDialog = new UtilityDialogFragment();
					loadingDialog.setArguments(args);
					try{
						loadingDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
					}catch(IllegalStateException e){}

					// The copy thread receives the source dialog, the button, the selected files,
					// the completion handler and the wait dialog.
					final DeleteCompleteCallback deleteHandler = new DeleteCompleteCallback(this, new Handler());
					final Thread sib = new Thread(new FileCopyTask(this, selectedTab, dialog,
							which, selectedFiles, deleteHandler, loadingDialog));
					sib.start();
				}
			}

		}else if(dialog.getTag().equals("DirectorySelector")){
			// The folder is first taken from the pager: the current page index picks a path from
			// "storages", that path keys the adapter's view map, and the page's ListView tagged
			// "ListView" holds a DirectoryListAdapter with the current directory.
			if(which == DialogInterface.BUTTON_POSITIVE){

				File selectedFolder = null;
				try{
					String path = dialog.getArguments().getStringArray("storages")[((ViewPager)dialog.getCustomView()
							.findViewById(android.R.id.content)).getCurrentItem()];
					selectedFolder =
							((DirectoryListAdapter)((ListView)((View)((AlbumPagerAdapter)
									((ViewPager)dialog.getCustomView()
									.findViewById(android.R.id.content)).getAdapter())
									.getViewMap().get(path)).findViewWithTag("ListView")).getAdapter())
									.getCurrentDir();
				}catch(Exception e){}
				
				// Fallback for a dialog that shows a plain list instead of a pager.
				if(selectedFolder == null){
					try{
						final DirectoryListAdapter adapter = ((DirectoryListAdapter)((AlertDialog)dialog.getDialog()).getListView().getAdapter());
						selectedFolder = adapter.getCurrentDir();
					}catch(Exception e){}
				}

				// Only an existing, writable folder goes on; it is dropped from the excluded
				// directories, and "path" is added to the same argument Bundle.
				if(selectedFolder != null && selectedFolder.exists() && selectedFolder.canWrite()){
					try{
						PhotoLibraryStore.removeExcludeDirectory(getActivity(), selectedFolder.getAbsolutePath());
					}catch(Exception e){}

					final UtilityDialogFragment tempDialog = new UtilityDialogFragment();
					final Bundle args = dialog.getArguments();
					args.putString("path", selectedFolder.getAbsolutePath());
					tempDialog.setArguments(args);
					// The untagged copy with which 0 re-enters the null-tag branch above; it has
					// no custom view, so selectedTab is -1, and 0 is not BUTTON_NEGATIVE (-2), so
					// the copy starts if files are selected.
					onDialogButton(tempDialog, 0);
				}
			}
			// Dismissed whatever the button or outcome.
			dialog.dismiss();

		}else if(dialog.getTag().equals("InputAlbumNameDialog")){
			// The dialog stays open after a rejected name so the user can correct it; it closes
			// only on cancel or on success.
			if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
			}else{
				String name = ((EditText)dialog.getCustomView()
						.findViewById(Ids.edit1)).getText().toString();
				name = MediaScanner.trimTrailing(name);
				final String path = dialog.getArguments().getString("parent");
				// After trimming, a name is refused when empty, when it starts with a dot or when
				// it contains the separator: ".trip" and "a/b" are both refused.
				if(name.length() == 0 || name.startsWith(".")
						|| name.contains(File.separator)){
					final Toast toast = Toast.makeText(getActivity(),
							getString(StringResources.message_common_disabled, new Object[]{". /"}), Toast.LENGTH_LONG);
					toast.show();
				}else{
					final File newAlbumFolder =
							new File(path + File.separator + name);
					final File newAlbumFolderHidden =
							new File(path + File.separator + "." + name);

					// Both the visible and the dot-hidden form must be free: "Trip" is refused if
					// either "Trip" or ".Trip" already exists under the parent.
					if(!newAlbumFolder.exists() && !newAlbumFolderHidden.exists()){
						dialog.dismiss();
						final NativeFile newAlbumFolder2 = 
								new NativeFile(path + File.separator + name);
						Bundle args = new Bundle();
						args.putInt("TYPE", 1);
						args.putBoolean("CANCELABLE", false);
						args.putString("MESSAGE", getString(StringResources.message_common_wait));
						final UtilityDialogFragment loadingDialog = new UtilityDialogFragment();
						loadingDialog.setArguments(args);
						try{
							loadingDialog.show(getFragmentManager(), "WaitDialog");
						}catch(IllegalStateException e){}

						final AlbumCreateHandler handler = new AlbumCreateHandler(this, new Handler(),
								newAlbumFolder2, dialog);

						// The new folder goes to FolderScanTask on its own thread, and
						// AlbumCreateHandler receives that folder and the name dialog.
						final Thread scanThread = new Thread(new FolderScanTask(this, newAlbumFolder2, handler));
						scanThread.start();

					}else{
						final Toast toast = Toast.makeText(getActivity(),
								getString(StringResources.message_common_invalid, new Object[]{name}), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}

		}else if(dialog.getTag().equals("SortOrderSelecter")){
			dialog.dismiss();

			if(which != DialogInterface.BUTTON_NEGATIVE){
				// "list" maps the chosen row to a sort value, so row 2 saves list[2] for this
				// folder; the reload only runs when saving reports success.
				if(PhotoLibraryStore.saveSortOrder(
						getActivity(), getArguments().getString("PARENT_PATH"), dialog.getArguments().getIntArray("list")[which])){
					Bundle args = new Bundle();
					args.putInt("TYPE", 1);
					args.putBoolean("CANCELABLE", false);
					args.putString("MESSAGE", getString(StringResources.message_common_wait));
					final UtilityDialogFragment loadingDialog = new UtilityDialogFragment();
					loadingDialog.setArguments(args);
					try{
						loadingDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
					}catch(IllegalStateException e){}

					final ReloadCallback zenkumon = new ReloadCallback(this, new Handler());
					final Thread sib = new Thread(new ShowItemRunnable(this, dialog, which, zenkumon));
					sib.start();
				}
			}
		}else if(dialog.getTag().equals("ShareMenuDialog")){
			// "targets" maps each row to a share target string, and each known string calls a
			// different MainActivity share method with the current selection.
			final String[] target = dialog.getArguments().getStringArray("targets");

			dialog.dismiss();

			if(which == DialogInterface.BUTTON_NEGATIVE){

			}else{
				// A non-negative button outside the array, such as BUTTON_NEUTRAL (-3), throws
				// ArrayIndexOutOfBoundsException, which is caught here, and an unknown target
				// string does nothing.
				try{
					if(target[which].equals("Twitter")){
						((MainActivity)getActivity()).shareSingleImageToTwitter(getSelectedFiles3());
					}else if(target[which].equals("Facebook")){
						((MainActivity)getActivity()).shareToFacebook(getSelectedFiles3());
					}else if(target[which].equals("Line")){
						((MainActivity)getActivity()).shareToLine(getSelectedFiles3());
					}else if(target[which].equals("Other")){
						((MainActivity)getActivity()).shareGeneric(getSelectedFiles3());
					}
				}catch(IndexOutOfBoundsException e){}
			}

		}else if(dialog.getTag().equals("MessageDialog1")){
			// First of two confirmations: a positive answer opens "MessageDialog2", so deletion
			// needs two positive presses.
			dialog.dismiss();

			if(which != DialogInterface.BUTTON_POSITIVE){

			}else{
				final Bundle args = new Bundle();
				args.putString("TITLE", getString(StringResources.dialog_common_title_confirm));
				args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
				args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
				args.putString("MESSAGE", getString(StringResources.message_common_confirm_final));
				args.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
				final UtilityDialogFragment newDialog = new UtilityDialogFragment();
				newDialog.setTargetFragment(this, 3);
				newDialog.setArguments(args);
				try{
					newDialog.show(getActivity().getSupportFragmentManager(), "MessageDialog2");
				}catch(IllegalStateException e){}
			}

		}else if(dialog.getTag().equals("MessageDialog2")){
			// Second confirmation: the selected files are deleted on their own thread, with the
			// orientation pinned and a wait dialog that cannot be cancelled.
			dialog.dismiss();

			if(which != DialogInterface.BUTTON_POSITIVE){

			}else{
				final ArrayList<File> selectedFiles =
						((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view)).getSelectedFiles();

				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));

				Bundle args = new Bundle();
				args.putInt("TYPE", 1);
				args.putBoolean("CANCELABLE", false);
				args.putString("MESSAGE", getString(StringResources.message_common_wait));
				final UtilityDialogFragment loadingDialog = new UtilityDialogFragment();
				loadingDialog.setArguments(args);
				try{
					loadingDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				}catch(IllegalStateException e){}

				final OperationResultCallback resultHandler = new OperationResultCallback(this,
						new Handler());
				final Thread t = new Thread(new DeleteFilesTask(this, selectedFiles, resultHandler, loadingDialog));
				t.start();
			}

		}else if(dialog.getTag().equals("ThumbnailCreateWaiting")){
			// Any button on the scanning dialog leaves this folder at once by popping the back
			// stack immediately.
			dialog.dismiss();
			getActivity().getSupportFragmentManager().popBackStackImmediate();

		}else if(dialog.getTag().equals("FailureMessageDialog")){
			dialog.dismiss();

		}else if(dialog.getTag().equals("SelectPortraitColumnDialog")){
			dialog.dismiss();

			// The chosen row's text from "ITEMS" is saved as the column preference, then the grid
			// is laid out again using the current filter.
			if(which != DialogInterface.BUTTON_NEGATIVE){
				PreferenceManager.getDefaultSharedPreferences(getActivity())
				.edit().putString("PREFERENCE_COLUMN_PORTRAIT", dialog.getArguments().getStringArray("ITEMS")[which])
				.commit();
				applyColumnCount(AppPreferences.getFilter(getActivity()));
			}

		}else if(dialog.getTag().equals("SelectLandscapeColumnDialog")){
			dialog.dismiss();

			if(which != DialogInterface.BUTTON_NEGATIVE){
				PreferenceManager.getDefaultSharedPreferences(getActivity())
				.edit().putString("PREFERENCE_COLUMN_LANDSCAPE", dialog.getArguments().getStringArray("ITEMS")[which])
				.commit();
				applyColumnCount(AppPreferences.getFilter(getActivity()));
			}
		}
	}

	/**
	 * With a saved position above zero, message 2 is queued to ThumbnailScrollHandler for the
	 * current uptime, so it runs as soon as the looper reaches it; position 0 just makes the grid
	 * visible.
	 */
	public void showThumbnails(ThumbnailsView tv, int currentPosition){
		if(currentPosition > 0){
			final Handler animationHandler = new ThumbnailScrollHandler(this, tv, currentPosition);
			final Message msg = animationHandler.obtainMessage(2);
			animationStartTime = SystemClock.uptimeMillis();
			animationHandler.sendMessageAtTime(msg, animationStartTime);
		}else{
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies the select-all flag, then leaves selection mode if nothing ended up selected, or
	 * pins the orientation and shows the action panel.
	 */
	public void onSelectAllChanged(final Boolean isSelectAllButtonShown){
		final ThumbnailsView tmp = ((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view));
		tmp.setAllSelected(isSelectAllButtonShown);
		if(tmp.getSelectedFiles().size() == 0){
			setSelectionMode(false);
		}else{
			updateOrientation();
			getArguments().putBoolean("ORIENTATION_LOCKED", true);
			getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
			((MainActivity)getActivity()).updateActionPanel(true);
		}
	}

	/**
	 * Opens a single-choice dialog of counts "2" to "10"; CHECKED_ITEM is the stored value's
	 * index, so "4" checks row 2 and a value not in the list gives -1. The choice comes back
	 * through the matching tag in onDialogButton.
	 */
	public void onPreferenceChanged(final String key){
		if(key.equals("PREFERENCE_COLUMN_PORTRAIT")){
			final ArrayList<String> items = new ArrayList<String>();
			items.add("2");
			items.add("3");
			items.add("4");
			items.add("5");
			items.add("6");
			items.add("7");
			items.add("8");
			items.add("9");
			items.add("10");

			Bundle args = new Bundle();
			args.putString("TITLE", getString(StringResources.menu_media_set_column_portrait));
			args.putStringArray("ITEMS", (String[])items.toArray(new String[0]));
			args.putInt("MODE", 1);
			args.putInt("CHECKED_ITEM", items.indexOf(
					PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PREFERENCE_COLUMN_PORTRAIT", "4")));
			final UtilityDialogFragment dialog = new UtilityDialogFragment();
			dialog.setTargetFragment(this, 100);
			dialog.setArguments(args);
			dialog.show(getActivity().getSupportFragmentManager(), "SelectPortraitColumnDialog");
		}
		if(key.equals("PREFERENCE_COLUMN_LANDSCAPE")){
			final ArrayList<String> items = new ArrayList<String>();
			items.add("2");
			items.add("3");
			items.add("4");
			items.add("5");
			items.add("6");
			items.add("7");
			items.add("8");
			items.add("9");
			items.add("10");

			Bundle args = new Bundle();
			args.putString("TITLE", getString(StringResources.menu_media_set_column_landscape));
			args.putStringArray("ITEMS", (String[])items.toArray(new String[0]));
			args.putInt("MODE", 1);
			args.putInt("CHECKED_ITEM", items.indexOf(
					PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("PREFERENCE_COLUMN_LANDSCAPE", "6")));
			final UtilityDialogFragment dialog = new UtilityDialogFragment();
			dialog.setTargetFragment(this, 100);
			dialog.setArguments(args);
			dialog.show(getActivity().getSupportFragmentManager(), "SelectLandscapeColumnDialog");
		}
	}

	/**
	 * true pins the orientation the screen has now; false clears the lock and restores
	 * DEFAULT_ORIENTATION from onCreateView. A NullPointerException, such as when the view is
	 * already gone, is swallowed.
	 */
	public void setSelectionMode(final boolean isSelectable){
		try{
			if(isSelectable){
				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
			}else{
				getArguments().putBoolean("ORIENTATION_LOCKED", false);
				getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));
			}
			((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view)).setSelectable(isSelectable);
			((MainActivity)getActivity()).updateActionPanel(isSelectable);
		}catch(NullPointerException e){}
	}

	@Override
	public boolean accepts(File file) {
		final ThumbnailsView tmp = ((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view));
		if(tmp.getSelectable()){
			if(tmp.getSelectedFiles().size() == 0){
				setSelectionMode(false);
			}else{
				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
				((MainActivity)getActivity()).updateActionPanel(true);
			}
		}else{
			try{
				getArguments().putInt("CURTRENT_POSITION", 
										((MediaInfo)getArguments().getSerializable("MEDIA_INFO"))
										.indexOf(file.getAbsolutePath()));
				((FileCallback3)getActivity()).accept(file);
			}catch(ClassCastException e){
				// An activity that is not a FileCallback3 is reported through a new
				// ClassCastException carrying the activity's text form.
				throw new ClassCastException(getActivity().toString() + " must implement OnPhotoSelectedListener");
			}
		}

		return true;
	}

	/**
	 * First step of removal, shown with request code 2 under the tag "MessageDialog1".
	 */
	public void showRemoveConfirm(){
		final UtilityDialogFragment dView = new UtilityDialogFragment();
		final Bundle args = new Bundle();
		args.putString("TITLE", getString(android.R.string.dialog_alert_title));
		args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		args.putString("MESSAGE", getString(StringResources.message_media_confirm_remove));
		args.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
		dView.setTargetFragment(this, 2);
		dView.setArguments(args);
		try{
			dView.show(getActivity().getSupportFragmentManager(), "MessageDialog1");
		}catch(IllegalStateException e){}
	}
	
	/**
	 * The argument is passed on to MediaPositionUpdater as is; the callers here pass
	 * AppPreferences.getFilter.
	 */
	public void applyColumnCount(final int sort){
		final Bundle args = new Bundle();
		args.putInt("TYPE", 1);
		args.putBoolean("CANCELABLE", false);
		args.putString("MESSAGE", getString(StringResources.message_common_wait));
		final UtilityDialogFragment newDialog = new UtilityDialogFragment();
		newDialog.setArguments(args);
		try{
			newDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
		}catch(IllegalStateException e){}

		final ScanCompleteCallback handler = new ScanCompleteCallback(this, new Handler());
		final Thread fileTransfer = new Thread(new MediaPositionUpdater(this, sort, handler));
		fileTransfer.start();
	}

	@Override
	public boolean matches(final File currentFile) {
		// Returns false without touching the selection when the activity's intent has no action or
		// is a GET_CONTENT or PICK request.
		if(getActivity().getIntent() == null || getActivity().getIntent().getAction() == null
				|| getActivity().getIntent().getAction().equals(Intent.ACTION_GET_CONTENT)
				|| getActivity().getIntent().getAction().equals(Intent.ACTION_PICK)){
			return false;
		}
		
		// With an empty selection this leaves selection mode; otherwise it pins the orientation,
		// shows the action panel and passes the file to accepts.
		final ThumbnailsView tmp = ((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view));
		if(tmp.getSelectedFiles().size() == 0){
			setSelectionMode(false);
		}else{
			updateOrientation();
			getArguments().putBoolean("ORIENTATION_LOCKED", true);
			getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
			((MainActivity)getActivity()).updateActionPanel(true);
			accepts(currentFile);
		}
		return true;
	}

	/**
	 * Any failure, such as the view already being gone, yields an empty list, so share methods
	 * always receive a list.
	 */
	public ArrayList<File> getSelectedFiles3(){
		try{
			return ((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view))
					.getSelectedFiles();
		}catch(Exception e){
			return new ArrayList<File>();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// If PARENT_PATH vanished while the fragment was away, the waiting dialog is cleared and
		// the back stack is popped, with a normal (not immediate) pop.
		try{
			if(getArguments().getString("PARENT_PATH") != null){
				if(!new File(getArguments().getString("PARENT_PATH")).exists()){
					try{
						((UtilityDialogFragment)getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
						getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).commit();
					}catch(NullPointerException e){
					}catch(IllegalStateException e){
					}
					getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		}catch(Exception e){}

		((MainActivity)getActivity()).updateActionPanel(false);
		// The action panel starts hidden, and CURRENT_ORIENTATION is refreshed unless it is
		// locked.
		updateOrientation();
	}

	@Override
	public void onDestroyView() {
		try{
			// An ImageView in the first slot is detached first; its bitmap is taken before the
			// drawable is cleared and is recycled last, once nothing still draws it.
			if(((ViewGroup)getView()).getChildAt(0) instanceof ImageView){
				final ImageView isTemp = (ImageView)((ViewGroup)getView()).getChildAt(0);

				try{
					((ViewGroup)getView()).removeViewAt(0);
					final Bitmap b = ((BitmapDrawable)isTemp.getDrawable()).getBitmap();
					isTemp.getDrawable().setCallback(null);
					isTemp.setImageDrawable(null);
					b.recycle();
				}catch(NullPointerException e){
				}catch(ClassCastException e){
				}
			}
		}catch(NullPointerException e){
		}catch(IllegalStateException e){
		}

		// Scroll offset and column count are saved in the arguments, and the listeners are cleared
		// before the thumbnails are recycled.
		try{
			final ThumbnailsView tmp = ((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view));
			getArguments().putInt("LAST_THUMBNAIL_SCROLL", tmp.getScrollY());
			getArguments().putInt("LAST_THUMBNAIL_COLUMN", tmp.getColumn());
			((ViewGroup)getView()).removeView(tmp);
			tmp.setOnThumbnailClickListener(null);
			tmp.setOnThumbnailLongClickListener(null);
			tmp.recycleThumbnails();
		}catch(NullPointerException e){
		}catch(IllegalStateException e){
		}

		super.onDestroyView();
		
		System.gc();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The grid is rebuilt only when the screen switches between portrait and landscape:
		// 1080x1920 to 1920x1080 gives true XOR false, so it reloads, while a 180-degree turn
		// keeps the shape and only refreshes CURRENT_ORIENTATION.
		final boolean oldScreenType = screenHeight > screenWidth;

		if(Build.VERSION.SDK_INT < 13){
			screenWidth = new Integer(getActivity().getWindowManager().getDefaultDisplay().getWidth());
			screenHeight = new Integer(getActivity().getWindowManager().getDefaultDisplay().getHeight());
		}else{
			final Point size = new Point();
			getActivity().getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}

		updateOrientation();

		if(oldScreenType ^ (screenHeight > screenWidth)){
			try{
				loadThumbnails((ViewGroup)getView().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
			}catch(Exception e){}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the title bar for the grid: the sub menu, title, cancel-all, select-all and sort
		// controls are shown and the search, editing, share and add buttons are hidden.
		getActivity().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(true);
		getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_add_album_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_select_all_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sort_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);

		// A null PARENT_PATH shows the "outsides" label.
		try{
			if(getArguments().getString("PARENT_PATH") == null){
				((TextView)getActivity().findViewById(Ids.directory_path_panel_text_area)).setText(getString(StringResources.outsides));
			}else{
				// A "read only" suffix is added unless AlbumInfo reports the path as writable. Any
				// failure shows the "outside" label.
				if(((PhotoLibraryStore)getArguments().getSerializable("ALBUM_INFO"))
						.isPathWritable(getActivity().getApplicationContext(), getArguments().getString("PARENT_PATH"))){
					((TextView)getActivity().findViewById(Ids.directory_path_panel_text_area)).setText(getArguments().getString("PARENT_PATH"));
				}else{
					((TextView)getActivity().findViewById(Ids.directory_path_panel_text_area)).setText(
							getArguments().getString("PARENT_PATH") + getString(StringResources.read_only));
				}
			}
		}catch(Exception e){
			((TextView)getActivity().findViewById(Ids.directory_path_panel_text_area)).setText(getString(StringResources.outsides));
		}
		getActivity().findViewById(Ids.directory_path_panel).setVisibility(View.VISIBLE);
		try{
			getActivity().findViewById(Ids.media_list_action_panel).setVisibility(View.VISIBLE);
		}catch(Exception e){}
		
		// The action panel follows the grid's selection mode and falls back to hidden when the
		// grid cannot be found.
		try{
			((MainActivity)getActivity()).updateActionPanel(((ThumbnailsView)getView().findViewById(Ids.fragment_thumbnail_thumbnail_view))
					.getSelectable());
		}catch(Exception e){
			((MainActivity)getActivity()).updateActionPanel(false);
		}
	}
}
