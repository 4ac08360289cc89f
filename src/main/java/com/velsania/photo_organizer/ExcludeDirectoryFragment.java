/*
 * Screen that lists excluded directories and lets the user add or remove them. The table is loaded
 * from exclude.dat in onCreateView, changed in response to dialog buttons, and written back to the
 * same file in onPause. Each row's delete icon opens a confirmation dialog, and its positive
 * button removes that path. A positive answer in the directory selector adds the directory it
 * currently shows. After either change, the container tagged 'list' is rebuilt from scratch.
 */
package com.velsania.photo_organizer;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;
import com.velsania.resources.Drawables;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

public class ExcludeDirectoryFragment extends Fragment implements View.OnClickListener,OnDialogButtonListener {
	
	/**
	 * Style attribute passed as defStyleAttr to each row's TextView.
	 */
	private int textAppearance;
	private ExcludeDirectoryTable excludeTable;
	/**
	 * Row height is 50dp converted to pixels and rounded; density 1.5 gives 75.5, cast to 75.
	 */
	private int rowHeight;
	
	private void populateExcludeList(ViewGroup List){
		// Rows are rebuilt entirely on each call, so it can run after any change to the table.
		List.removeAllViews();
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(-1,-2);
		params2.gravity=Gravity.CENTER_VERTICAL;
		ArrayList elements=excludeTable.getExcludeDirectories(false);
		for(int i=0;i<=elements.size()-1;i++){
			LinearLayout layout=new LinearLayout(List.getContext());
			layout.setBackgroundResource(Drawables.list_item_background);
			// 0 is horizontal: the text takes the remaining width through weight 1, and the icon
			// wraps its content on the right.
			layout.setOrientation(0);
			layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, rowHeight,1);
			params.gravity=Gravity.CENTER_VERTICAL;
			TextView textView=new TextView(List.getContext(),null,textAppearance);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setText((CharSequence) elements.get(i));
			textView.setMaxLines(2);
			// Long paths are cut at the start so the last folder names stay visible within two
			// lines.
			textView.setEllipsize(TextUtils.TruncateAt.START);
			LinearLayout.LayoutParams params3=new LinearLayout.LayoutParams(-2,rowHeight);
			params3.gravity=Gravity.CENTER_VERTICAL;
			ImageView imageView=new ImageView(List.getContext());
			// The icon's tag carries the path, which onClick passes on to the confirmation dialog.
			imageView.setTag(elements.get(i));
			imageView.setOnClickListener(this);
			imageView.setImageResource(android.R.drawable.ic_delete);
			imageView.setPadding(5, 0, 5, 0);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout.addView(textView,params);
			layout.addView(imageView,params3);
			List.addView(layout,params2);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The table comes from the activity's private file exclude.dat, the same file onPause
		// saves to.
		excludeTable=ExcludeDirectoryTable.getExcludeDirectoryTable(getActivity().getFileStreamPath("exclude.dat"));
		textAppearance=android.R.attr.textAppearanceSmallInverse;
		rowHeight=(int) (50*container.getResources().getDisplayMetrics().density+0.5f);
		FrameLayout layout=new FrameLayout(getActivity());
		layout.setBackgroundColor(container.getResources().getColor(Colors.panel));
		ScrollView scroll=new ScrollView(getActivity());
		layout.addView(scroll,new FrameLayout.LayoutParams(-1,-1));
		LinearLayout list=new LinearLayout(getActivity());
		// 1 is vertical orientation.
		list.setOrientation(1);
		if(Build.VERSION.SDK_INT>=11){
			list.setDividerDrawable(new ColorDrawable(getResources().getColor(Colors.holo_blue)));
		}
		// The tag lets onDialogButton find this container again through getView().findViewWithTag.
		list.setTag("list");
		scroll.addView(list,new FrameLayout.LayoutParams(-1,-1));
		populateExcludeList(list);
		return layout;
	}

	@Override
	public void onDialogButton(com.velsania.library.dialogs.UtilityDialogFragment dialog, int which) {
		// Dialogs are told apart by the tag they were shown with; which == -1 is the positive
		// button.
		if(dialog.getTag().equals("DirectorySelector")){
			if(which==-1){
				File directory=null;
				try {
					// The pager's current index picks a name from the 'storages' argument, and
					// that name keys the page view in the adapter's view map. The ListView tagged
					// 'ListView' on that page holds the DirectoryListAdapter whose current
					// directory is taken. Any failure leaves directory null.
					directory=((DirectoryListAdapter) ((ListView) ((View) ((AlbumPagerAdapter) ((ViewPager) dialog.getCustomView().findViewById(android.R.id.content)).getAdapter()).getViewMap().get(dialog.getArguments().getStringArray("storages")[((ViewPager) dialog.getCustomView().findViewById(android.R.id.content)).getCurrentItem()])).findViewWithTag("ListView")).getAdapter()).getCurrentDir();
				} catch (Exception e) {
				}
				if(directory==null){
					try {
						// Fallback for a plain AlertDialog whose own list view holds the adapter.
						directory=((DirectoryListAdapter) ((AlertDialog) dialog.getDialog()).getListView().getAdapter()).getCurrentDir();	
					} catch (Exception e) {
						
					}
				}
				if(directory!=null){
					try {
						// A failure while adding is ignored, and the list is still rebuilt.
						excludeTable.addExcludeDirectory(directory.getAbsolutePath());
					} catch (Exception e) {
					}
					populateExcludeList((ViewGroup) getView().findViewWithTag("list"));
				}
			}
		}else if(dialog.getTag().equals("MessageDialog")){
			if(which==-1){
				try{
					// The path was stored under 'path' by onClick.
					excludeTable.removeExcludeDirectory(dialog.getArguments().getString("path"));
				} catch (Exception e) {
											
				}
				populateExcludeList((ViewGroup) getView().findViewWithTag("list"));
			}
		}
		// Every dialog is dismissed, whatever its tag or button.
		dialog.dismiss();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// getArguments() must be non-null here, so the fragment has to be created with arguments.
		getArguments().remove("ALBUM_INFO");
	}

	@Override
	public void onClick(View view) {
		// Asks for confirmation before removing the tapped row's path.
		UtilityDialogFragment dialog=new UtilityDialogFragment();
		Bundle args=new Bundle();
		// The path goes under 'path' for removal in onDialogButton and is also shown as the
		// message.
		args.putString("path",view.getTag().toString());
        args.putString("TITLE",getString(StringResources.dialog_common_title_cancel_setting));
        args.putString("MESSAGE", view.getTag().toString());
        args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
        args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
        dialog.setArguments(args);
        dialog.setTargetFragment(this,17320);
		try{
		// show throws IllegalStateException after the activity state has been saved; the tap is
		// then dropped.
		dialog.show(getActivity().getSupportFragmentManager(), "MessageDialog");
		} catch (IllegalStateException e) {
		}
	}

	@Override
   public void onResume() {
	   super.onResume();
		// On each resume only the title panel, main text, add-directory button and the sub-menu
		// button (made unclickable) are shown; search, edit, share and path panels are hidden.
		getActivity().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.VISIBLE);
		getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(false);
		getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.GONE);
		getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.GONE);
		((TextView) getActivity().findViewById(Ids.title_panel_main_text_area)).setText(StringResources.menu_album_set_exclude_directory);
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
		// Saving on each pause keeps the edits made since the view was created.
		excludeTable.save(getActivity().getFileStreamPath("exclude.dat"));
	}
	
}
