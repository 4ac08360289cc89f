/*
 * Shows the media of one folder as a MediaListView inside a FrameLayout, where a null PARENT_PATH
 * argument stands for the outsides view, and loads that list on a background thread behind a
 * progress dialog tagged ThumbnailCreateWaiting. Shared state lives in the fragment's arguments
 * Bundle: PARENT_PATH, MEDIA_INFO, CURTRENT_POSITION, LAST_MEDIALIST_SCROLL and the orientation
 * keys. Dialog results come back through onDialogButton, which branches on the dialog tag. Each
 * long action (transfer, delete, rename, sort, album creation) shows a non-cancelable WaitDialog
 * and starts a Thread whose callback wraps a Handler made on the calling thread. Orientation works
 * in three steps: updateOrientation records CURRENT_ORIENTATION while unlocked, operations set
 * ORIENTATION_LOCKED and pin that value, and setSelectionMode(false) restores DEFAULT_ORIENTATION.
 */
package com.velsania.photo_organizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.Layouts;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MediaListFragment extends Fragment implements OnDialogButtonListener,
IndexedFileFilter, FileAcceptor{

	/**
	 * Uptime in milliseconds, stamped by showList at the moment it queues the scroll-restore
	 * message.
	 */
	long lastScrollTime;
	
	/**
	 * Builds a fresh MediaListView in container and starts loading it. If container is null, the
	 * only step that runs is removing an old ThumbnailCreateWaiting dialog.
	 */
	void setupMediaList(ViewGroup container){

		System.gc();

		// Drops any earlier ThumbnailCreateWaiting dialog so a reload does not stack two.
		// NullPointerException covers the case where no such fragment exists, and
		// IllegalStateException covers calls made after the state is saved.
		try{
		((UtilityDialogFragment)getFragmentManager()
				.findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
		
		getFragmentManager().beginTransaction().remove(
				getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).commit();
		}catch(NullPointerException e){}catch (IllegalStateException e1){}
	
		
		if(container != null){
		// The scan dialog appears only when MEDIA_INFO is absent or null. With cached info, the
		// list is rebuilt with no dialog. The dialog targets this fragment, so its button reaches
		// the ThumbnailCreateWaiting branch of onDialogButton, which leaves the screen.
		if(getArguments().containsKey("MEDIA_INFO") == false || 
				getArguments().getSerializable("MEDIA_INFO") == null){

			// プログレスダイアログ表示
			Bundle argDialog = new Bundle();
			argDialog.putInt("TYPE", 1);
			argDialog.putString("MESSAGE", getString(StringResources.message_common_scanning));

			UtilityDialogFragment progDialog = new UtilityDialogFragment();
			progDialog.setTargetFragment(MediaListFragment.this, 1426);
			progDialog.setArguments(argDialog);
			
			try{
				progDialog.show(getActivity().getSupportFragmentManager()
						, "ThumbnailCreateWaiting");
			}catch(IllegalStateException e1){}	
		}

		try{
			// A null PARENT_PATH shows the outsides label. Otherwise the title is the name
			// ALBUM_INFO maps the path to, and any failure in that lookup gives an empty title.
			// The outer catch covers a missing title view.
			if(getArguments().getString("PARENT_PATH") == null){

				((TextView)getActivity().findViewById(Ids.title_panel_main_text_area)).setText(StringResources.outsides);

			}else{
				try{
					((TextView)getActivity().findViewById(Ids.title_panel_main_text_area))
					.setText(((PhotoLibraryStore)getArguments()
							.getSerializable("ALBUM_INFO")).getMappedName(getArguments().getString("PARENT_PATH")));
				}catch (Exception e){
					((TextView)getActivity().findViewById(Ids.title_panel_main_text_area)).setText("");
				}

			}
		}catch(NullPointerException e){}

		// The key is spelled CURTRENT_POSITION and must match the one written in accept(int,
		// File), or the saved tap position is never found and 0 is used.
		int currentPosition = getArguments().getInt("CURTRENT_POSITION", 0);

		// 既存のリストビューを破棄
		try{
			// The old list is detached before recycleViews, so a reload leaves exactly one view
			// with this id in the container.
			MediaListView oldListView = 
					(MediaListView)container.findViewById(Ids.fragment_media_list_media_list_view);
			container.removeView(oldListView);
			oldListView.recycleViews();
		}catch(NullPointerException e){}

		// Inflating with a null parent discards the XML root's layout params. That is why explicit
		// MATCH_PARENT frame params are supplied on addView.
		MediaListView listView = 
				(MediaListView)getActivity().getLayoutInflater().inflate(Layouts.medialistview, null);
		listView.setId(Ids.fragment_media_list_media_list_view);
		container.addView(listView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Both listeners are this fragment, so taps and long taps on list items reach the listener
		// interfaces it implements.
		listView.setOnMediaListClickListener(this);
		// MediaListUpdateCallback gets a Handler built here on the calling thread, plus the
		// container, the list and the saved position. This lets the LoadMediaInfoTask thread
		// started next hand its result back for display. The task gets PARENT_PATH, which may be
		// null.
		listView.setOnMediaListLongClickListener(this);

		// リスト更新用コールバック
		MediaListUpdateCallback handler = new MediaListUpdateCallback(MediaListFragment.this,
				new Handler(), container, 
				listView,
				currentPosition);

		// バックグラウンド起動
		new Thread(new LoadMediaInfoTask(
				MediaListFragment.this, getArguments().getString("PARENT_PATH"), handler)).start();

		}// end of if container is null

	}

	
	
	/**
	 * Resets per-view flags, records the default orientation, and returns a frame that holds the
	 * list only when the folder can be shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);

		System.gc();

		// 強制ロック解除
		getArguments().remove("SHOW_ALBUMLIST");
		// Clears any lock left from a previous view, so the updateOrientation call below records
		// the orientation currently in effect.
		getArguments().remove("ORIENTATION_LOCKED");

		// Remembers the orientation the activity requests right now, so setSelectionMode(false)
		// can restore it after a lock.
		getArguments().putInt("DEFAULT_ORIENTATION", getActivity().getRequestedOrientation());		

		updateOrientation();

		FrameLayout mediaListFrame = new FrameLayout(getActivity());
		
		// The list is built only when SHOW_MEDIALIST is absent or true, and PARENT_PATH is null or
		// exists on disk. For example, a folder deleted since the last visit gives an empty frame,
		// and onStart then pops the back stack.
		if(getArguments().getBoolean("SHOW_MEDIALIST", true) &&
				(getArguments().getString("PARENT_PATH") == null ||
				new File(getArguments().getString("PARENT_PATH")).exists())){
			mediaListFrame.setBackgroundColor(getResources().getColor(Colors.panel));
			mediaListFrame.setId(Ids.fragment_media_list_media_list_panel);
			mediaListFrame.setVisibility(View.INVISIBLE);
					setupMediaList(mediaListFrame);
		}
		
		// SHOW_MEDIALIST is one-shot: once removed, the next onCreateView falls back to the
		// default of true.
		getArguments().remove("SHOW_MEDIALIST");
		
		((MainActivity)getActivity()).updateActionPanel(false);
		
		return mediaListFrame;
	}

	/**
	 * Maps the configuration orientation plus the display rotation onto an ActivityInfo constant.
	 * For example, a landscape configuration at ROTATION_270 gives REVERSE_LANDSCAPE, and a
	 * portrait one at ROTATION_0 gives PORTRAIT. While ORIENTATION_LOCKED is true nothing is
	 * written, so the pinned value survives configuration changes.
	 */
	public void updateOrientation(){

		if(getArguments().getBoolean("ORIENTATION_LOCKED", false) == false){

			// 端末の回転角から反転しているかを判定
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// Display rotation is consulted only from API 9, the level that added the reverse
			// orientations. Below that, isLandscapeHarf is always false and the plain constants
			// are chosen.
			boolean isLandscapeHarf = (Build.VERSION.SDK_INT >= 9 && (display.getRotation() == Surface.ROTATION_180 || 
							display.getRotation() == Surface.ROTATION_270));

			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(isLandscapeHarf){
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}else{
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(isLandscapeHarf){
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}else{
					getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}else{
				// A configuration that is neither portrait nor landscape stores UNSPECIFIED, which
				// leaves the choice to the system once it is requested.
				getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
			}
		}
	}

	/**
	 * Dispatches on the dialog's tag. A null tag is handled like AlbumSelector, which is what the
	 * DirectorySelector branch uses when it re-enters this method with an untagged fragment.
	 */
	@Override
	public void onDialogButton(UtilityDialogFragment fragment, int which) 
	{
		if(fragment.getTag() == null || fragment.getTag().equals("AlbumSelector")){

			// currentItem is -1 when the dialog has no custom view, 0 when it has one without a
			// ViewPager, and otherwise the pager's current page. FileTransferTask receives it.
			int currentItem = -1;

			if(fragment.getCustomView() != null){
				currentItem = 0;
				if(fragment.getCustomView()
						.findViewById(android.R.id.content) != null){
					currentItem = ((ViewPager)fragment.getCustomView()
							.findViewById(android.R.id.content)).getCurrentItem();
				}
			}

			try{
				fragment.dismiss();

			}catch(Exception e){}

			// A transfer starts only with at least one selected file and a button other than
			// BUTTON_NEGATIVE. The which value itself is passed on to the task.
			if(((MediaListView)getView().findViewById(
							Ids.fragment_media_list_media_list_view)).getSelectedFiles().size() != 0 &&
					which != DialogInterface.BUTTON_NEGATIVE){

				ArrayList<String> files = ((MediaListView)getView().findViewById(
						Ids.fragment_media_list_media_list_view)).getSelectedFiles();

				// 現在の向きを維持する
				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);

				// 現在値は常時回転ロックをチェック
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

				// プログレスダイアログ表示
				Bundle argDialog = new Bundle();
				argDialog.putInt("TYPE", 1);
				argDialog.putBoolean("CANCELABLE", false);
				argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));

				UtilityDialogFragment progDialog = new UtilityDialogFragment();
				progDialog.setArguments(argDialog);
				try{
					progDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				}catch(IllegalStateException e1){}	

				// FileTransferTask receives the selector dialog, its button, the page index, the
				// file list, a list-refresh callback and the wait dialog.
				new Thread(new FileTransferTask(MediaListFragment.this, 
						currentItem, fragment, which, files, 
						new ListUpdateCallback(MediaListFragment.this, new Handler()), progDialog))
				.start();
			}

		}else if(fragment.getTag().equals("DirectorySelector")){

			if(which == DialogInterface.BUTTON_POSITIVE){
				
				// Two lookups are tried for the chosen directory. The first uses the pager page's
				// list, found in the adapter's view map under storages[currentItem]. If that
				// fails, the fallback is the AlertDialog's own list adapter.
				File currentFile = null;
				
				try{
				currentFile = 
				((DirectoryListAdapter)((ListView)((View)((AlbumPagerAdapter)((ViewPager)fragment.
						getCustomView()
						.findViewById(android.R.id.content)).getAdapter())
				.getViewMap().get(fragment.getArguments().getStringArray("storages")
						[((ViewPager)fragment.getCustomView()
								.findViewById(android.R.id.content)).getCurrentItem()]))
						.findViewWithTag("ListView")).getAdapter())
				.getCurrentDir();
				}catch(Exception e){}
				
				if(currentFile == null){
					try{
					ListView list = ((AlertDialog)fragment.getDialog()).getListView();
					DirectoryListAdapter adapter = (DirectoryListAdapter)list.getAdapter();
					currentFile = adapter.getCurrentDir();
					}catch(Exception e){}
					
				}

				// Acts only on an existing, writable directory. It removes the directory from the
				// exclude list, then re-enters onDialogButton with a new untagged fragment
				// carrying the selector's arguments plus path. That fragment takes the null-tag
				// branch with which 0, which differs from BUTTON_NEGATIVE (-2), and with
				// currentItem -1 because it has no custom view.
				if(currentFile != null && currentFile.exists() && currentFile.canWrite()){

					try{
						PhotoLibraryStore.removeExcludeDirectory(getActivity(), currentFile.getAbsolutePath()) ;
					}catch(Exception e){}

					UtilityDialogFragment directorySome = new UtilityDialogFragment();

					Bundle argDirSome = fragment.getArguments();

					argDirSome.putString("path", currentFile.getAbsolutePath());

					directorySome.setArguments(argDirSome);

					this.onDialogButton(directorySome, 0);

				}
			}

			// Runs for every button, so the selector closes whether or not a directory was
			// accepted.
			fragment.dismiss();

		}else if(fragment.getTag().equals("InputAlbumNameDialog")){

			if(which == DialogInterface.BUTTON_NEGATIVE){

					fragment.dismiss();

			}else{

				String innerName = ((EditText)fragment.getCustomView()
						.findViewById(Ids.edit1)).getText().toString();

				// Trailing characters are trimmed before validation, so the checks below see the
				// final name.
				innerName = MediaScanner.trimTrailing(innerName);
				String parentPath = fragment.getArguments().getString("parent");

				// 空の名前、"."始まり、区切り文字を含む名前は追加させないようにする
				if(innerName.length() == 0 || innerName.startsWith(".") || innerName.contains(File.separator)){
					Toast.makeText(getActivity(), getString(StringResources.message_common_disabled,
							". /"), Toast.LENGTH_LONG).show();

				}else{

					// 同名のフォルダ（非表示含む）が既に存在する場合は作成しない
					String pathReal = innerName;
					String pathHide = "." + innerName;

					// Both the visible and the dot-hidden form block creation. With parent
					// /sdcard/DCIM and name trip, the existence of either /sdcard/DCIM/trip or
					// /sdcard/DCIM/.trip shows the invalid message.
					if(new File(parentPath + File.separator + pathReal).exists() ||
							new File(parentPath + File.separator + pathHide).exists()){

						Toast.makeText(getActivity(), getString(StringResources.message_common_invalid,
								innerName), Toast.LENGTH_LONG).show();

					}else{

						fragment.dismiss();

						// 新しいアルバム作成
						final NativeFile newAlbum =new NativeFile(parentPath + File.separator + innerName);

						// プログレスダイアログ表示
						Bundle argDialog = new Bundle();
						argDialog.putInt("TYPE", 1);
						argDialog.putBoolean("CANCELABLE", false);
						argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));
						UtilityDialogFragment progDialog = new UtilityDialogFragment();
						progDialog.setArguments(argDialog);
						try{
							progDialog.show(getFragmentManager(), "WaitDialog");
						}catch(IllegalStateException e1){}	

						AlbumOpenHandler handler = new AlbumOpenHandler(MediaListFragment.this, 
								new Handler(), newAlbum, fragment);

						// The folder is created on a background thread. AlbumOpenHandler holds the
						// new album and the name dialog so it can act once creation finishes.
						new Thread(new DummyMediaFolderCreator(MediaListFragment.this, newAlbum, handler))
								.start();

					} //end of validation check
				}

			} // end of which if

		}else if(fragment.getTag().equals("SortOrderSelecter")){
			// The task runs only when which is not negative and saveSortOrder returns true. which
			// indexes the dialog's list array, so choosing row 2 saves list[2]. Short-circuiting
			// means BUTTON_NEGATIVE never indexes the array with -2.
			fragment.dismiss();

			// 並び順が変更された場合のみ実施
			if(which != DialogInterface.BUTTON_NEGATIVE &&
					PhotoLibraryStore.saveSortOrder(getActivity(), getArguments().getString("PARENT_PATH"),
					fragment.getArguments().getIntArray("list")[which])){

				// プログレスダイアログ表示
				Bundle argDialog = new Bundle();
				argDialog.putInt("TYPE", 1);
				argDialog.putBoolean("CANCELABLE", false);
				argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));

				UtilityDialogFragment progDialog = new UtilityDialogFragment();
				progDialog.setArguments(argDialog);
				try{
					progDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				}catch(IllegalStateException e1){}	

				new Thread(new MediaInfoActionRunnable(
						MediaListFragment.this, fragment, which, 
						new WaitDialogDismissCallback(MediaListFragment.this, new Handler()))).start();

			}

		}else if(fragment.getTag().equals("ShareMenuDialog")){
			// targets is read before dismiss, and which indexes it. A string matching none of the
			// four branches does nothing. An out-of-range which, such as a negative button value,
			// is blocked by the check below, and any remaining out-of-range case is swallowed.
			String[] targets = fragment.getArguments().getStringArray("targets");

			fragment.dismiss();

			if(which != DialogInterface.BUTTON_NEGATIVE){

				try{
					if(targets[which].equals("Twitter")){
						((MainActivity)getActivity()).shareSingleImageToTwitter(getSelectedFiles2());
					}else if(targets[which].equals("Facebook")){
						((MainActivity)getActivity()).shareToFacebook(getSelectedFiles2());
					}else if(targets[which].equals("Line")){
						((MainActivity)getActivity()).shareToLine(getSelectedFiles2());
					}else if(targets[which].equals("Other")){
						((MainActivity)getActivity()).shareGeneric(getSelectedFiles2());
					}
				}catch(IndexOutOfBoundsException e){}

			}
		}else if(fragment.getTag().equals("MessageDialog1")){
			// The first step of a two-step confirmation started by showRemoveConfirm. OK opens
			// MessageDialog2, and only OK there starts the deletion.
			fragment.dismiss();

			if(which == DialogInterface.BUTTON_POSITIVE){

				// Build the dialog
				Bundle arg = new Bundle();
				arg.putString("TITLE", getString(StringResources.dialog_common_title_confirm));
				arg.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
				arg.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
				arg.putString("MESSAGE", getString(StringResources.message_common_confirm_final));
				arg.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);

				UtilityDialogFragment multiBtnDialog = new UtilityDialogFragment();
				multiBtnDialog.setTargetFragment(this, 3);
				multiBtnDialog.setArguments(arg);
				try{
					multiBtnDialog.show(getActivity().getSupportFragmentManager(), "MessageDialog2");
				}catch(IllegalStateException e){}	
			}

		}else if(fragment.getTag().equals("MessageDialog2")){
			fragment.dismiss();

			if(which == DialogInterface.BUTTON_POSITIVE){

				// The selection is read at final confirmation time, so files changed between the
				// two dialogs are the ones deleted.
				ArrayList<String> mPhotos = 
						((MediaListView)getView().findViewById(
								Ids.fragment_media_list_media_list_view)).getSelectedFiles();

				// 現在の向きを維持する
				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);

				// 現在値は常時回転ロックをチェック
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

				Bundle argDialog = new Bundle();
				argDialog.putInt("TYPE", 1);
				argDialog.putBoolean("CANCELABLE", false);
				argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));
				
				UtilityDialogFragment progDialog = new UtilityDialogFragment();
				progDialog.setArguments(argDialog);
				try{
					progDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				}catch(IllegalStateException e){}	

				new Thread(new FileDeleteTask(this, mPhotos, 
						new OperationResultHandlerCallback(MediaListFragment.this, new Handler())
				, progDialog)).start();
			}
		}else if(fragment.getTag().equals("InputFileNameDialog")){

			// The name is rebuilt with its extension before trimming. For example, "IMG_1" with
			// ext jpg becomes "IMG_1.jpg", and an empty field becomes ".jpg", which the
			// leading-dot rule then rejects. This read happens before the button check, so Cancel
			// also reads the field.
			String innerName = ((EditText)fragment.getCustomView()
					.findViewById(Ids.edit1)).getText().toString();

			innerName = MediaScanner.trimTrailing(innerName + "." + fragment.getArguments().getString("ext"));
			String parentPath = fragment.getArguments().getString("parent");	

			// Rename
			if(which == DialogInterface.BUTTON_POSITIVE){

				// The existence test is skipped when the new path equals the original path, so
				// keeping the same name while changing only the date and time is accepted.
				if(innerName.length() == 0 || innerName.startsWith(".") || 
						innerName.contains(File.separator) 
						|| (fragment.getArguments().getString("path").equals(
								parentPath + File.separator + innerName) == false
								&& new File(parentPath + File.separator + innerName).exists())){
					Toast.makeText(getActivity(), getString(StringResources.message_common_invalid,
							innerName), Toast.LENGTH_LONG).show();

				}else{

					fragment.dismiss();

					File oldFile = new File(fragment.getArguments().getString("path"));
					File newFile = new File(parentPath + File.separator + innerName);

					// 処理中は回転をロック
					updateOrientation();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);

					// 現在値は常時回転ロックをチェック
					getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

					// clear() zeroes every field, including milliseconds, before the picker values
					// are set. Like Calendar, DatePicker months are zero-based, so they pass
					// straight through.
					Calendar cal2 = Calendar.getInstance(Locale.getDefault());

					cal2.clear();

					// 秒は元の日時から引き継ぐ
					cal2.set(((DatePicker)fragment.getCustomView()
							.findViewById(Ids.datepicker))
							.getYear(),
							
							((DatePicker)fragment.getCustomView()
									.findViewById(Ids.datepicker))
							.getMonth(),

							((DatePicker)fragment.getCustomView()
									.findViewById(Ids.datepicker))
							.getDayOfMonth(),

							((TimePicker)fragment.getCustomView()
									.findViewById(Ids.timepicker))
							.getCurrentHour(),

							((TimePicker)fragment.getCustomView()
									.findViewById(Ids.timepicker))
							.getCurrentMinute(), 

							(int)((fragment.getArguments().getLong("time")) % (60 * 1000) / 1000));

					// The date taken is read from the old file before the rename moves it.
					// RenameFileTask receives it together with the new modified time built from
					// the pickers.
					long dateTaken = MediaFiles.getDateTaken(getActivity(), oldFile);

					long lastModified = cal2.getTimeInMillis();

					Bundle argDialog = new Bundle();
					argDialog.putInt("TYPE", 1);
					argDialog.putBoolean("CANCELABLE", false);
					argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));
					
					UtilityDialogFragment progDialog = new UtilityDialogFragment();
					progDialog.setArguments(argDialog);
					try{
						progDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
					}catch(IllegalStateException e){}

					new Thread(new RenameFileTask(MediaListFragment.this, oldFile, 
							newFile, dateTaken, lastModified, 
							new FileCallback(MediaListFragment.this, new Handler(), newFile))).start();
				}
			// Cancel
			}else{
				fragment.dismiss();

			}
		}else if(fragment.getTag().equals("ThumbnailCreateWaiting")){

			// Any button on the scan dialog closes it and pops the back stack at once, so
			// cancelling the scan leaves this screen.
			fragment.dismiss();

			getActivity().getSupportFragmentManager().popBackStackImmediate();

		}else if(fragment.getTag().equals("FailureMessageDialog")){

			fragment.dismiss();

		}else{fragment.dismiss();}
	}

	/**
	 * Restores the previous scroll position or simply reveals the list once loading is done.
	 */
	public void showList(MediaListView listView, int scrollPosition){

		// スクロール位置を再現する
		if(scrollPosition > 0){
			// A positive position queues message 2 on a ScrollRestoreHandler for the current
			// uptime, so it runs when the queue reaches it. This branch does not change the list's
			// visibility. A position of zero or less shows the list at once.
			Message msg;
			Handler handler = new ScrollRestoreHandler(MediaListFragment.this, listView, scrollPosition);
			msg = handler.obtainMessage(2);
			this.lastScrollTime = SystemClock.uptimeMillis();
			handler.sendMessageAtTime(msg, this.lastScrollTime);			
		}else{
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies select-all or deselect-all. If nothing is left selected, selection mode ends and the
	 * lock is released. Otherwise the orientation is pinned and the action panel is shown.
	 */
	public void onSelectAllChanged(Boolean selects){

		MediaListView listView = (MediaListView)getView().findViewById(Ids.fragment_media_list_media_list_view);

		listView.setAllSelected(selects);

		if(listView.getSelectedFiles().size() == 0){
			setSelectionMode(false);	
		}else{

			updateOrientation();
			getArguments().putBoolean("ORIENTATION_LOCKED", true);

			// 現在値は常時回転ロックをチェック
			getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

			((MainActivity)getActivity()).updateActionPanel(true);
		}
	}

	/**
	 * 選択モードを切り替える
	 * @param selectable
	 */
	public void setSelectionMode(boolean selectable){

		// Entering selection mode pins the current orientation. Leaving it clears the flag and
		// requests DEFAULT_ORIENTATION from onCreateView. If the view or activity is gone, the
		// NullPointerException stops the method at that point, and earlier steps stay applied.
		try{

		// 一旦ロック
		if(selectable){
			updateOrientation();
			getArguments().putBoolean("ORIENTATION_LOCKED", true);
			// 現在値は常時回転ロックをチェック
			getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		
		}else{
			getArguments().putBoolean("ORIENTATION_LOCKED", false);
		getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));		
		}

		((MediaListView)getView().findViewById(Ids.fragment_media_list_media_list_view))
		.setSelectable(selectable);

		((MainActivity)getActivity()).updateActionPanel(selectable);
		}catch(NullPointerException e){}
	}

	/**
	 * Event 0 is a plain tap, and any other value opens the rename dialog. Returns true in both
	 * cases.
	 */
	@Override
	public boolean accept(int event, File pathname) {

		if(event == 0){

			MediaListView listView = (MediaListView)getView().findViewById(Ids.fragment_media_list_media_list_view);

			// In selection mode a tap only keeps the mode in line with the selection. Otherwise
			// the tapped index is saved under CURTRENT_POSITION for the next setupMediaList, and
			// the file is passed to the activity.
			if(listView.getSelectable()){

				if(listView.getSelectedFiles().size() == 0){
					setSelectionMode(false);	
				}else{
					updateOrientation();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);

					// 現在値は常時回転ロックをチェック
					getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

					((MainActivity)getActivity()).updateActionPanel(true);
				}

			}else{

				try{
					// タッチした画像・動画の位置を記憶しておく
					getArguments().putInt("CURTRENT_POSITION", 
							((MediaInfo)getArguments().getSerializable("MEDIA_INFO")).indexOf(pathname.getAbsolutePath()));

					((FileCallback3)getActivity()).accept(pathname);
				}catch(ClassCastException e){
					// An activity that does not implement FileCallback3 is reported by rethrowing
					// the ClassCastException with its own name in the message.
					throw new ClassCastException(getActivity().toString()
							+ " must implement OnPhotoSelectedListener");
				}
			}
		}else{

			MediaInfo list = (MediaInfo)getArguments().getSerializable("MEDIA_INFO");

			// Splits at the last dot. For example, "IMG_1.jpg" gives ext "jpg" and name "IMG_1",
			// and only the name is shown for editing.
			String ext = pathname.getName().substring(pathname.getName().lastIndexOf('.') + 1);
			String name = pathname.getName().substring(0, pathname.getName().lastIndexOf('.'));

			// ダイアログ表示
			final UtilityDialogFragment fragment = new UtilityDialogFragment();

			Bundle arg = new Bundle();
			arg.putString("path", pathname.getAbsolutePath());
			arg.putString("parent", pathname.getParent());
			arg.putString("ext", ext);

			// The stored time is the MediaInfo date at this file's index. It presets both pickers
			// and supplies the seconds kept on rename.
			arg.putLong("time", list.getDate(list.indexOf(pathname.getAbsolutePath())));

			arg.putString("TITLE", getString(StringResources.menu_common_rename));
			arg.putString("BUTTON_POSITIVE",
					getString(StringResources.change));
			arg.putString("BUTTON_NEGATIVE",
					getString(android.R.string.cancel));
			arg.putString("EditText1_Text", name);

			fragment.setArguments(arg);

			// Targeting this fragment routes the buttons to the InputFileNameDialog branch of
			// onDialogButton.
			fragment.setTargetFragment(MediaListFragment.this, 17320);

			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);

			// ファイル名入力欄
			EditText message1 = new EditText(getActivity());
			message1.setBackgroundResource(android.R.drawable.edit_text);
			message1.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium_Inverse);
			message1.setInputType(InputType.TYPE_CLASS_TEXT);
			// The ids edit1, datepicker and timepicker are what onDialogButton looks up in the
			// custom view, so they must stay in step.
			message1.setId(Ids.edit1);

			message1.setSingleLine(true);


			message1.setHorizontallyScrolling(true);

			message1.setHint(fragment.getArguments().getString("EditText1_Hint"));

			String text = fragment.getArguments().getString("EditText1_Text");      
			if(text != null){
				message1.setText(text);
				// Puts the cursor after the preset name so typing continues at its end.
				message1.setSelection(text.length());
			}			

			LinearLayout picker = new LinearLayout(getActivity());
			picker.setOrientation(LinearLayout.HORIZONTAL);

			// The header row toggles the date and time pickers through PickerToggleListener. Both
			// pickers start GONE.
			picker.setOnClickListener(new PickerToggleListener(MediaListFragment.this));

			TextView label = new TextView(getActivity());
			label.setTextAppearance(getActivity(), android.R.style.TextAppearance_Medium);
			label.setText(StringResources.menu_media_change_date_time);
			label.setPadding(10, 10, 0, 20);
			label.setGravity(Gravity.CENTER_VERTICAL);

			ImageView toggleImage = new ImageView(getActivity());
			toggleImage.setScaleType(ScaleType.FIT_CENTER);
			toggleImage.setImageResource(Drawables.indicator_maximized);

			LayoutParams al1 = 
					new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f); 
			al1.gravity = Gravity.CENTER_VERTICAL;

			LayoutParams al2 = 
					new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
			al2.gravity = Gravity.CENTER;

			picker.addView(label, al1);
			picker.addView(toggleImage, al2);

			// to set current selection
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			cal.setTimeInMillis(fragment.getArguments().getLong("time"));

			DatePicker datePicker = new DatePicker(getActivity());
			datePicker.setId(Ids.datepicker);
			datePicker.setPadding(0, 5, 0, 5);

			// The date picker is initialised from the stored time with no change listener. Its
			// value is only read when OK is pressed.
			datePicker.init(cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH), null);

			// setCalendarViewShown exists from API 11, so older devices skip it.
			if(Build.VERSION.SDK_INT >= 11){
				datePicker.setCalendarViewShown(false);			
			}

			datePicker.setVisibility(View.GONE);


			TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setId(Ids.timepicker);
			timePicker.setPadding(0, 5, 0, 5);

			// The picker displays 12-hour time, but setCurrentHour takes HOUR_OF_DAY, 0 to 23, and
			// getCurrentHour returns the same range on rename.
			timePicker.setIs24HourView(false);

			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

			timePicker.setVisibility(View.GONE);

			LayoutParams al3 = 
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			al3.gravity = Gravity.CENTER_VERTICAL;

			layout.addView(message1, al3);
			layout.addView(picker, al3);
			layout.addView(datePicker, al3);
			layout.addView(timePicker, al3);

			fragment.setCustomView(layout);

			try{
				fragment.show(getActivity().getSupportFragmentManager(), "InputFileNameDialog");
			}catch(IllegalStateException e){}	

		}
		// The event is reported as handled on every path.
		return true;

	}

	/**
	 * Runs only when the launching intent has an action other than GET_CONTENT or PICK. A picking
	 * intent, or a missing intent or action, returns false without touching the list.
	 */
	@Override
	public boolean accept(File pathname) {

		// GET_CONTENT、PICK以外のインテントの場合のみ処理する
		if(getActivity().getIntent() != null &&
				getActivity().getIntent().getAction() != null &&
				getActivity().getIntent().getAction().equals(Intent.ACTION_GET_CONTENT) == false &&
				getActivity().getIntent().getAction().equals(Intent.ACTION_PICK) == false){

			// An empty selection ends selection mode. Otherwise the lock is pinned and the file is
			// forwarded to accept(0, pathname). That call opens the file through the activity when
			// the list is not selectable, and repeats the lock when it is.
			if(((MediaListView)getView().findViewById(
					Ids.fragment_media_list_media_list_view)).getSelectedFiles().size() == 0){
				setSelectionMode(false);	
			}else{

				updateOrientation();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);

				// 現在値は常時回転ロックをチェック
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));		

				((MainActivity)getActivity()).updateActionPanel(true);
				accept(0, pathname);				
			}
			
			return true;
		}else{
			return false;
		}

	}

	/**
	 * Opens the first of the two delete confirmations. Its OK leads to MessageDialog2 in
	 * onDialogButton.
	 */
	public void showRemoveConfirm(){
		// Build the dialog
		Bundle arg = new Bundle();
		arg.putString("TITLE", getString(android.R.string.dialog_alert_title));
		arg.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		arg.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		arg.putString("MESSAGE", getString(StringResources.message_media_confirm_remove));
		arg.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);

		UtilityDialogFragment fragment = new UtilityDialogFragment();
		fragment.setTargetFragment(this, 2);
		fragment.setArguments(arg);
		try{
		fragment.show(getActivity().getSupportFragmentManager(), "MessageDialog1");
		}catch(IllegalStateException e){}	
	}

	/**
	 * Shows the wait dialog and hands position to SetPositionTask on a background thread.
	 * ResultCallback wraps a Handler made on this thread.
	 */
	public void runBatchOperation(int position){

		Bundle argDialog = new Bundle();
		argDialog.putInt("TYPE", 1);
		argDialog.putBoolean("CANCELABLE", false);
		argDialog.putString("MESSAGE", getString(StringResources.message_common_wait));
		
		UtilityDialogFragment progDialog = new UtilityDialogFragment();
		progDialog.setArguments(argDialog);
		try{
			progDialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
		}catch(IllegalStateException e){}	

		new Thread(new SetPositionTask(this, position, 
				new ResultCallback(MediaListFragment.this, new Handler()))).start();

	}

	/**
	 * Never returns null: if the list view is missing or any lookup fails, the result is an empty
	 * list, which the share actions receive unchanged.
	 */
	public ArrayList getSelectedFiles2(){
		ArrayList<String> files;
		try{
			files = 
					((MediaListView)getView().findViewById(
							Ids.fragment_media_list_media_list_view)).getSelectedFiles();
		}catch(Exception e){
			files = new ArrayList<String>();
		}
		return files;
	}

	/**
	 * If PARENT_PATH names a folder that no longer exists, the scan dialog is removed and the back
	 * stack is popped. The orientation record is then refreshed unless it is locked.
	 */
	@Override
	public void onStart(){

		super.onStart();

		try{
			if(getArguments().getString("PARENT_PATH") != null &&
					new File(getArguments().getString("PARENT_PATH")).exists() == false){

				try{
					((UtilityDialogFragment)getFragmentManager()
							.findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
					
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager()
									.findFragmentByTag("ThumbnailCreateWaiting"))
							.commit();

					}catch(NullPointerException e){
						
				}catch(IllegalStateException e){
					
				}

				// Unlike the immediate pop in onDialogButton, this pop is queued, so onStart
				// finishes before the fragment leaves.
				getActivity().getSupportFragmentManager().popBackStack();

			}
		}catch(Exception e){}

		updateOrientation();
	}

	/**
	 * Releases the optional background image and the list, saving the scroll offset before the
	 * list is removed.
	 */
	@Override
	public void onDestroyView(){
		try{
			// Only an ImageView at child 0 is treated as a background. Its bitmap is read before
			// setImageDrawable(null) drops the drawable, and only then recycled. A drawable that
			// is not a BitmapDrawable is skipped through the ClassCastException catch.
			if(((ViewGroup)getView()).getChildAt(0) instanceof ImageView){

				ImageView bk = (ImageView)((ViewGroup)getView()).getChildAt(0);
				try{
					((ViewGroup)getView()).removeViewAt(0);
					Bitmap pick = ((BitmapDrawable)bk.getDrawable()).getBitmap();

					bk.getDrawable().setCallback(null);
					bk.setImageDrawable(null);
					pick.recycle();
				}catch(NullPointerException e){}catch(ClassCastException e){}
			}
		}catch(NullPointerException e){}catch(IllegalStateException ex){}

			try{
				MediaListView mediaList = 
						(MediaListView)getView().findViewById(Ids.fragment_media_list_media_list_view);

				// The scroll offset is stored under LAST_MEDIALIST_SCROLL while the list is still
				// attached.
				getArguments().putInt("LAST_MEDIALIST_SCROLL", mediaList.getScrollY());

				((ViewGroup)getView()).removeView(mediaList);
				// The listeners are cleared so the detached list no longer reaches this fragment.
				mediaList.setOnMediaListClickListener(null);
				mediaList.setOnMediaListLongClickListener(null);

				mediaList.recycleViews();
			}catch(NullPointerException e){}catch(IllegalStateException ex){}

		super.onDestroyView();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration){

		super.onConfigurationChanged(newConfiguration);
		// Refreshes CURRENT_ORIENTATION on rotation. While locked, updateOrientation leaves the
		// pinned value untouched.
		updateOrientation();
	}

	/**
	 * Sets up the shared title panel for the list screen: it shows the sort, select-all and
	 * cancel-all buttons and hides the search and editing buttons. It then fills the path label
	 * and syncs the action panel.
	 */
	@Override
	public void onResume(){
		super.onResume();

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

		try{
			if(getArguments().getString("PARENT_PATH") == null){
				((TextView)getActivity().findViewById(
						Ids.directory_path_panel_text_area)).setText(this.getString(StringResources.outsides));
			}else{
				// Paths for which isPathWritable is false get the read-only suffix. On any failure,
				// including a missing ALBUM_INFO, the title falls back to the outsides label.
				if(((PhotoLibraryStore)getArguments().
						getSerializable("ALBUM_INFO")).isPathWritable(this.getActivity().getApplicationContext(), 
						getArguments().getString("PARENT_PATH"))){
					((TextView)getActivity().findViewById(
							Ids.directory_path_panel_text_area)).setText(getArguments().getString("PARENT_PATH"));
				}else{
					((TextView)getActivity().findViewById(
							Ids.directory_path_panel_text_area)).setText(getArguments().getString("PARENT_PATH")
							+ this.getString(StringResources.read_only));
				}					
			}
		}catch(Exception e){
			((TextView)getActivity().findViewById(
					Ids.directory_path_panel_text_area)).setText(this.getString(StringResources.outsides));
		}

		// The path panel is shown after its text is set, whichever branch produced that text.
		getActivity().findViewById(Ids.directory_path_panel).setVisibility(View.VISIBLE);

		try{
		getActivity().findViewById(Ids.media_list_action_panel).setVisibility(View.VISIBLE);
		}catch(Exception e){}
		// The action panel follows the list's selection mode. If the list view is missing, it
		// falls back to the non-selecting state.
		try{
			((MainActivity)getActivity()).updateActionPanel(
					((MediaListView)getView().findViewById(
							Ids.fragment_media_list_media_list_view)).getSelectable());
		}catch(Exception e){
			((MainActivity)getActivity()).updateActionPanel(false);
		}
	}
}
