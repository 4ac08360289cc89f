/*
 * Shows the saved home directories as the children of one expanded group in a drag-sort list. It
 * lets the user remove an entry through a confirmation dialog or add one picked in a directory
 * selector dialog. The table is loaded from home.dat in onCreateView, changed in memory by the
 * dialog, drag and scan callbacks, and written back to the same file in onPause. After each
 * change, refreshList rebuilds the adapter from the table and tries to keep the scroll position by
 * passing it through shared preferences. waitAndScan shows a non-cancelable wait dialog and starts
 * a background ScanTask, whose result comes back through ScanResultHandler and ScanResultRunnable.
 */
package com.velsania.photo_organizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.dragsort.DragSortListView;
import com.velsania.library.dragsort.ExpandableDragAdapter;
import com.velsania.library.dragsort.OnDragEndListener;
import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeDirectoryFragment extends Fragment implements View.OnClickListener, OnDialogButtonListener, OnDragEndListener {

	private DragSortListView	listView;
	private ExcludeListAdapter	adapter;
	private ExpandableDragAdapter listAdapter;
	/**
	 * headerItems, childItems and expandedFlags each hold one entry, so the adapter always sees a
	 * single group; the same list objects are reused by every adapter built in refreshList.
	 */
	private List headerItems;
	private List childItems;
	private ArrayList expandedFlags;
	
	/**
	 * Package-private so ScanResultRunnable can add a scanned directory to it directly.
	 */
	HomeDirectoryTable	homeDirectoryTable;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The table is read from home.dat and then passed through clean() before any list is built
		// from it. onPause() writes it back to the same file.
		homeDirectoryTable = HomeDirectoryTable.getHomeDirectoryTable(getActivity().getFileStreamPath("home.dat")).clean(getActivity());

		FrameLayout fl = new FrameLayout(getActivity());
		fl.setBackgroundColor(getResources().getColor(Colors.panel));

		// Group 0 starts expanded (true) and has a null header, so only the directory rows show.
		expandedFlags = new ArrayList();
		expandedFlags.add(true);
		this.headerItems = new ArrayList();
		this.headerItems.add(null);
		this.childItems = new ArrayList();
		this.childItems.add(homeDirectoryTable.getHomeDirectories());
		// This fragment is the delete listener, so a delete click on a row ends up in onClick,
		// which reads the row's path from the view tag.
		adapter = new ExcludeListAdapter(getActivity(), headerItems, childItems, null);
		adapter.setOnDeleteClickListener(this);
		listAdapter = new ExpandableDragAdapter(adapter, false, expandedFlags);
		listAdapter.setItemBackground(Drawables.list_item_background);
		// Dragging is switched off here and again after every rebuild in refreshList.
		listAdapter.setDragEnabled(false);
		
		TextView emptyTextView = new TextView(getActivity());
		emptyTextView.setTextAppearance(getActivity(), android.R.style.TextAppearance_Small_Inverse);
		emptyTextView.setText(getString(StringResources.message_common_no_item));
		emptyTextView.setGravity(Gravity.CENTER);

		listView = new DragSortListView(getActivity());
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(listAdapter);
		listView.setDivider(new ColorDrawable(getResources().getColor(Colors.holo_blue)));
        listView.setScrollingCacheEnabled(false);
		// The list view shows this TextView instead of itself whenever the adapter reports no
		// items.
		listView.setEmptyView(emptyTextView);
		listView.setOnDragEndListener(this);

		// A cache color hint with alpha 0 is fully transparent.
		listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
		
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fl.addView(emptyTextView, params1);

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Both children fill the frame; the list is added last, so it is drawn above the empty
		// text.
		fl.addView(listView, params2);

		return fl;
	}
	
	/**
	 * Rebuilds the list from the table and keeps the scroll position: the first visible row and
	 * its pixel offset are saved, a new adapter is built, the position is restored, and the saved
	 * keys are deleted.
	 */
	public void refreshList() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("PREF_LIST_TOP_ID_HOME", listView.getFirstVisiblePosition());
			// With no visible rows getChildAt(0) is null, and the exception skips commit, so
			// neither value is stored and the restore falls back to 0 and 0, the top of the list.
			editor.putInt("PREF_LIST_TOP_Y_HOME", listView.getChildAt(0).getTop());
			editor.commit();
		}
		catch(Exception e) {}
		childItems.clear();
		childItems.add(homeDirectoryTable.getHomeDirectories());
		// The old adapter's listener is cleared so only the new adapter calls back into this
		// fragment.
		adapter.setOnDeleteClickListener(null);
		adapter = new ExcludeListAdapter(getActivity(), headerItems, childItems, null);
		adapter.setOnDeleteClickListener(this);
		listAdapter.setData(adapter, false, expandedFlags);
		listAdapter.setDragEnabled(false);
		listView.setAdapter(listAdapter);
        // Restoring only when there are items; for example a saved position 3 with top -12 puts
        // row 3 twelve pixels above the list's top edge.
        if(listAdapter.getCount() != 0) {
			listView.setSelectionFromTop(prefs.getInt("PREF_LIST_TOP_ID_HOME", 0), prefs.getInt("PREF_LIST_TOP_Y_HOME", 0));
		}
		try {
			SharedPreferences.Editor editor = prefs.edit();
			// Removing the keys stops a later refresh that fails to save from restoring stale
			// values.
			editor.remove("PREF_LIST_TOP_ID_HOME");
			editor.remove("PREF_LIST_TOP_Y_HOME");
			editor.commit();
		}
		catch(Exception e) {}
		listView.invalidateViews();
	}
	
	
	/**
	 * Only the child indices are used, because the list has one group: the path at childFrom is
	 * removed and reinserted at childTo, then the list is rebuilt.
	 */
	@Override
	public void onDragEnd(int groupFrom, int childFrom, int groupTo, int childTo) {
		ArrayList directories = homeDirectoryTable.getHomeDirectories();
		homeDirectoryTable.removeHomeDirectory((String) directories.get(childFrom)).addHomeDirectory(childTo, (String) directories.get(childFrom));
		refreshList();
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Besides ALBUM_INFO, the adapter and list listener links are dropped so the destroyed
		// views no longer point back at this fragment.
		getArguments().remove("ALBUM_INFO");
		adapter.setOnDeleteClickListener(null);
		adapter = null;
		listAdapter = null;
		listView.setOnDragEndListener(null);
		listView = null;
	}

	
	@Override
	public void onClick(View view) {
		// 設定項目の削除
		UtilityDialogFragment dialog = new UtilityDialogFragment();
		Bundle args = new Bundle();
		// The row's tag is its directory path; it goes in "path" for onDialogButton to delete and
		// is also the dialog's message.
		args.putString("path", view.getTag().toString());
		args.putString("TITLE", getString(StringResources.dialog_common_title_cancel_setting));
		args.putString("MESSAGE", view.getTag().toString());
		args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
		args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
		dialog.setArguments(args);
		dialog.setTargetFragment(this, 17320);
		try {
			// The "MessageDialog" tag is how onDialogButton recognises this dialog; show throws
			// IllegalStateException after the activity has saved its state, and the click is then
			// ignored.
			dialog.show(getActivity().getSupportFragmentManager(), "MessageDialog");
		}
		catch(IllegalStateException e) {}
	}


	/**
	 * Picks the action by the dialog's tag: "DirectorySelector" adds a directory on OK,
	 * "MessageDialog" removes one on OK; every button press, including cancel, dismisses the
	 * dialog at the end.
	 */
	@Override
	public void onDialogButton(UtilityDialogFragment dialog, int button) {
		if (dialog.getTag().equals("DirectorySelector")) {			// ホームフォルダ設定
			if (button == Dialog.BUTTON_POSITIVE) {
				File currentDir = null;
				try {
					// First try the paged selector: the current page index selects a storage name
					// from the "storages" argument, which keys the page view holding the directory
					// list.
					ViewPager vp = (ViewPager) dialog.getCustomView().findViewById(android.R.id.content);
					AlbumPagerAdapter adapter = (AlbumPagerAdapter) vp.getAdapter();
					View view = (View) adapter.getViewMap().get(dialog.getArguments().getStringArray("storages")[vp.getCurrentItem()]);
					DirectoryListAdapter mediaAdapter = (DirectoryListAdapter) ((ListView) view.findViewWithTag("ListView")).getAdapter();
					currentDir = mediaAdapter.getCurrentDir();
				}
				catch (Exception e) {}
				// Any failure above leaves currentDir null, so the dialog is then treated as an
				// AlertDialog whose own list carries the directory adapter.
				if(currentDir == null) {
					try {
						Dialog alertDialog = (Dialog) dialog.getDialog();
						ListView listView = ((AlertDialog) alertDialog).getListView();
						DirectoryListAdapter mediaAdapter = (DirectoryListAdapter) listView.getAdapter();
						currentDir = mediaAdapter.getCurrentDir();
					}
					catch (Exception e) {}
				}
				// If neither layout yields a directory, nothing is added and the dialog is still
				// dismissed.
				if(currentDir != null) {
					try {
						homeDirectoryTable.addHomeDirectory(currentDir.getAbsolutePath());
						AppPreferences.setHomeChecked(getActivity(), false);
					}
					catch(Exception e) {}
					try {
						// A directory that becomes a home directory is taken off the exclude list.
						PhotoLibraryStore.removeExcludeDirectory(getActivity(), currentDir.getAbsolutePath());
					}
					catch(Exception e) {}
					refreshList();
				}
			}
		}
		else if (dialog.getTag().equals("MessageDialog")) {
			// 設定項目の削除
			if(button == Dialog.BUTTON_POSITIVE) {
				try {
					// The path was stored in the dialog's arguments by onClick.
					homeDirectoryTable.removeHomeDirectory(dialog.getArguments().getString("path"));
				}
				catch(Exception e) {}
				refreshList();	// リストを更新する
			}
		}
		dialog.dismiss();
	}


	public void waitAndScan() {
		// ダイアログ待ち受け指示
		Bundle args = new Bundle();
		// CANCELABLE false keeps the wait dialog up until ScanResultRunnable dismisses it by its
		// "WaitDialog" tag.
		args.putInt("TYPE", 1);
		args.putBoolean("CANCELABLE", false);
		args.putString("MESSAGE", getString(StringResources.message_common_wait));
		UtilityDialogFragment dialog = new UtilityDialogFragment();
		dialog.setArguments(args);
		try {
			dialog.show(getActivity().getSupportFragmentManager(), "WaitDialog");
		}
		catch (IllegalStateException e) {}

		// 検索終了時のコールバック
		ScanResultHandler handler = new ScanResultHandler(this, new Handler());

		// 検索スレッドの起動
		Thread thread = new Thread(new ScanTask(this, handler));
		// The Handler is created on the calling thread, so the scan result is posted back to that
		// thread's looper while the scan itself runs on the new thread.
		thread.start();
	}

	
	@Override
	public void onResume() {
		super.onResume();
    	// Sets up the activity's shared title panel for this screen: the title text and the
    	// add-directory button are shown, the sub menu button is shown but not clickable, and the
    	// other buttons and panels are hidden.
    	getActivity().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
    	getActivity().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.VISIBLE);
        getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(false);
    	getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.GONE);
    	((TextView) getActivity().findViewById(Ids.title_panel_main_text_area)).setText(StringResources.home_directory);
    	getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.VISIBLE);
    	getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_add_album_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_select_all_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_sort_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.VISIBLE);
    	getActivity().findViewById(Ids.directory_path_panel).setVisibility(View.GONE);
    	getActivity().findViewById(Ids.media_list_action_panel).setVisibility(View.GONE);
    }
 
    
    @Override
    public void onPause() {
    	super.onPause();
		// Writes the table to the same home.dat that onCreateView reads, so changes made on this
		// screen survive each pause.
		homeDirectoryTable.save(getActivity().getFileStreamPath("home.dat"));
    }
}
