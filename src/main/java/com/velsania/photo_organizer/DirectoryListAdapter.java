/*
 * Lists the subdirectories of a folder so the user can walk down from a fixed root and pick one.
 * navigateTo fills the entries list with filtered, name-sorted children and puts the parent first
 * when below the root. It also records whether the folder is writable and refreshes the title.
 * getView maps positions onto those entries, inserting a highlighted create-directory row when a
 * select listener is set and the folder is writable. Row clicks go through
 * DirectoryItemClickListener, which calls back into navigateTo or the select listener.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velsania.resources.Colors;
import com.velsania.resources.StringResources;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class DirectoryListAdapter extends ArrayAdapter {
    /**
	 * Directory in which the list provide file entries starts from.
	 */
	private final File rootDir;
	/**
	 * Files shown in the list; index 0 holds the parent directory whenever currentDir differs from
	 * rootDir.
	 */
	private final ArrayList entries;
	/**
	 * File object indicate current directory name shown in the list.
	 */
	File currentDir;
	/**
	 * Row layout chosen once in the constructor and inflated for each new row.
	 */
	private int itemLayoutRes;
	/**
	 * Default text colour taken from the most recently inflated row, put back on rows that were
	 * earlier highlighted.
	 */
	private ColorStateList textColor;
	/**
	 * Recomputed on every navigation; it decides whether the extra create-directory row exists.
	 */
	private boolean writable;
	private TextView titleView;
    /**
     * Prefix placed before the relative path in the title view; null counts as empty.
     */
    private String title;
	/**
	 * DirectorySelectListener for this object to record selected directory
	 */
	DirectorySelectListener selectListener;
	private final int highlightColor;

	   /**
	    * Compose file list adapter to navigate starting from rootDir
	   */
	public DirectoryListAdapter(Context context,File rootDir) {
		this(context,rootDir,null,null);
	}

	/**
	 * Compose DirectoryListAdapter to record selected directory  
	 * 
	 */
	public DirectoryListAdapter(Context context, File rootDir,TextView titleView,DirectorySelectListener selectListener) {
		// The super constructor gets the same layout choice as the field below and an empty array,
		// because this adapter keeps its own entries list and overrides getCount, getItem and
		// getView.
		super(context,resolveListItemLayout(context)>0?resolveListItemLayout(context):Build.VERSION.SDK_INT>=11?android.R.layout.simple_list_item_1:android.R.layout.select_dialog_item,android.R.id.text1,new String[0]);
		// Fallback order: the themed dialog item layout, then simple_list_item_1 on API 11 and up,
		// else select_dialog_item.
		int itemLayoutRes=android.R.layout.simple_list_item_1;
		if(resolveListItemLayout(context)>0){
			itemLayoutRes=resolveListItemLayout(context);
		}else if(Build.VERSION.SDK_INT<11){
			itemLayoutRes=android.R.layout.select_dialog_item;
		}
		this.itemLayoutRes = itemLayoutRes;
		this.rootDir = rootDir;
		entries = new ArrayList();
		this.titleView=titleView;
		this.selectListener=selectListener;
		highlightColor=context.getResources().getColor(Colors.holo_blue);
		// Fills the list at the root right away; titleView may still be null here, and navigateTo
		// catches the resulting failure.
		navigateTo(context,this.rootDir);
		
	}

	/**
	 * Make list for this object to show entries of the file list of targetDir
	 */
	void navigateTo(Context context,File targetDir) {
		File[] files;
		// listFiles gives null when targetDir cannot be listed; files.length then throws, the
		// catch leaves newEntries empty, and the finally block still switches to targetDir.
		files=targetDir.listFiles(new NonHiddenDirectoryFilter(this));
		ArrayList newEntries = new ArrayList();
		try {
			int i=0;
			for(i=0;i<=files.length-1;i++){
				newEntries.add(files[i]);
			};
			Collections.sort(newEntries,new FileNameComparator(this));
		} catch (Exception e) {
		}finally{
			// Below the root the parent is inserted after sorting, so it stays at position 0 as
			// the '../' row.
			if (!targetDir.getAbsolutePath().equals(rootDir.getAbsolutePath())) {
				newEntries.add(0, targetDir.getParentFile());
			}
			this.currentDir = targetDir;
			this.writable=MediaFiles.canWriteDirectory(context,currentDir);
			entries.clear();
			entries.addAll(newEntries);
			try {
				String title=this.title!=null?this.title:"";
				// The title is the base title plus the path relative to the root: root /sdcard and
				// current /sdcard/DCIM/Camera give 'DCIM/Camera', the +1 skipping the separator.
				// Any failure, such as a null titleView, leaves the title unchanged.
				titleView.setText(title.concat(!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())?currentDir.getAbsolutePath().substring(rootDir.getAbsolutePath().length()+1):""));
			} catch (Exception e) {
			}
			notifyDataSetChanged();
		}
	}

    /**
     * Get layout id for list item.
     * 
     * @param context Context to provide AlertDialog style
     * @return layout id to show list item
     */
    private static int resolveListItemLayout(Context context) {
		int listItemLayout=0;
		TypedArray styledAttributes=null;
		// Below API 11 the answer is select_dialog_item. Otherwise the AlertDialog styleable is
		// read through reflection on the internal R class, using the theme's alertDialogStyle and
		// defaulting to select_dialog_item. Any failure returns 0, and callers then fall back to a
		// built-in layout.
		try {
			if(Build.VERSION.SDK_INT>=11){
				Field styleable=context.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog");
				styleable.setAccessible(true);
				Field index=context.getClassLoader().loadClass("com.android.internal.R$styleable").getDeclaredField("AlertDialog_listItemLayout");
				index.setAccessible(true);
				styledAttributes=context.obtainStyledAttributes(null, (int[]) styleable.get(null)
						, context.getResources().getIdentifier("alertDialogStyle", "attr", "android"), 0);
				listItemLayout=styledAttributes.getResourceId((Integer) index.get(null),context.getResources().getIdentifier("select_dialog_item", "layout", "android"));
			}else{
				listItemLayout=android.R.layout.select_dialog_item;
			}
				return listItemLayout;
		} catch (Exception e) {
			return 0;
		}finally{
			// styledAttributes stays null below API 11 or when reflection fails before obtaining
			// it; the exception from recycle is caught.
			try{
				styledAttributes.recycle();
			} catch (Exception e) {
			}
		}
			
	}

    public File getCurrentDir(){

		return this.currentDir;

	}

    public CharSequence getItemPath(int position){

		// Indexes entries directly with no shift for the extra row; an index outside entries
		// yields null instead of throwing.
		String path=null;
		try{
		path=((File) entries.get(position)).getAbsolutePath();
		} catch (Exception e) {
		}
		return path;

	}

	public void refresh(Context context) {
		navigateTo(context, currentDir);
		
	}
	
	public void bindTitle(TextView titleView,String baseTitle){
		this.titleView=titleView;
		this.title=baseTitle;
		try {
			String title=this.title!=null?this.title:"";
			this.titleView.setText(title.concat(!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())?currentDir.getAbsolutePath().substring(rootDir.getAbsolutePath().length()+1):""));
		} catch (Exception e) {
		}
	}
	
	public void setSelectListener(DirectorySelectListener selectListener){
		this.selectListener=selectListener;
	}

	@Override
	public int getCount() {
		// One extra row for creating a directory exists only when a select listener is set and
		// currentDir is writable.
		return entries.size()+(selectListener!=null && writable?1:0);
	}

	@Override
	public Object getItem(int position) {
		return getItemPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = convertView;	
		TextView textView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(itemLayoutRes, null);
			TextView defaultTextView=new TextView(parent.getContext());
			defaultTextView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Small);
			if(view instanceof TextView){
				textView = (TextView) view;
			}else{
				textView = (TextView) view.findViewById(android.R.id.text1);
			}
			// Text size comes in pixels from a throwaway TextView styled TextAppearance_Small.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,defaultTextView.getTextSize());
			textView.setText("<"+parent.getContext().getString(StringResources.create_directory)+">");
			textColor = textView.getTextColors();
		}else{
			if(view instanceof TextView){
				textView = (TextView) view;
			}else{
				textView = (TextView) view.findViewById(android.R.id.text1);
			}
		}
		// When the extra row is present, positions after it are shifted back by one to reach
		// entries.
		int selectListenerAdjust=selectListener!=null && writable?-1:0;
		// Below the root with the extra row, position 0 is '../' (entries 0), position 1 is the
		// create row, and position 2 shows entries.get(1). At the root the create row is position
		// 0, and position 1 shows entries.get(0).
		if(position==0 && !currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())){
			textView.setText("../");
			textView.setTextColor(textColor);
			view.setTag(entries.get(position));
		} else if(selectListenerAdjust==-1 && position==(currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath())?0:1)){
			textView.setText("<"+parent.getContext().getString(StringResources.create_directory)+">");
			textView.setTextColor(highlightColor);
			// The null tag marks this row as the select action for DirectoryItemClickListener.
			view.setTag(null);
		} else {
			textView.setText(((File) entries.get(Math.max(position+selectListenerAdjust,0))).getName());
			textView.setTextColor(textColor);
			view.setTag(entries.get(Math.max(position+selectListenerAdjust,0)));
		}
		// A new listener is attached on every bind, including for reused views.
		view.setOnClickListener(new DirectoryItemClickListener(this));
		return view;
	}

}
