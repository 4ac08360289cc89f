/*
 * Expandable-list adapter that shows exclude paths as child rows of text plus a delete icon, with
 * empty group views. Child text comes from the children lists held by SortableExpandableAdapter.
 * Paths whose directory cannot be written get an extra read-only line. A tap on a delete icon goes
 * through DeleteClickListener to the listener set with setOnDeleteClickListener, and the path is
 * the clicked view's tag.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsania.library.adapter.SortableExpandableAdapter;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.List;

public class ExcludeListAdapter extends SortableExpandableAdapter{
	
	private final int textAppearance;
	private final int rowHeight;
	/**
	 * Package-visible so DeleteClickListener can reach it; null until setOnDeleteClickListener is
	 * called.
	 */
	View.OnClickListener deleteClickListener;

	public ExcludeListAdapter(Context context, List inactive, List active,Object...objects) {
		super(context, inactive, active, objects);
		textAppearance=android.R.attr.textAppearanceSmallInverse;
		// 50dp in pixels, rounded to the nearest whole pixel.
		rowHeight=(int) (50*context.getResources().getDisplayMetrics().density+0.5f);
	}
	
	public void setOnDeleteClickListener(View.OnClickListener listener){
		deleteClickListener=listener;
	}

	@Override
	public Object[] getOptions() {
		return new Object[]{true};
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is built on every call; convertView is not reused.
		LinearLayout layout=new LinearLayout(parent.getContext());
		layout.setOrientation(0);
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, rowHeight,1);
		params.gravity=Gravity.CENTER_VERTICAL;
		TextView textView=new TextView(parent.getContext(),null,textAppearance);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// Writable paths get two lines. Read-only ones get three, so '/sdcard/DCIM' followed by
		// the localized read-only label still fits.
		if(MediaFiles.canWriteDirectory(parent.getContext(),new File((String) ((List) children.get(groupPosition)).get(childPosition)))){
			textView.setMaxLines(2);	
			textView.setText((CharSequence) ((List) children.get(groupPosition)).get(childPosition));
		}else{
			textView.setMaxLines(3);
			textView.setText((String) ((List) children.get(groupPosition)).get(childPosition)+"\n"+parent.getContext().getString(StringResources.read_only));
		}
		// Cut at the start so the end of a long path stays visible.
		textView.setEllipsize(TextUtils.TruncateAt.START);
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(-2,rowHeight);
		params2.gravity=Gravity.CENTER_VERTICAL;
		ImageView imageView=new ImageView(parent.getContext());
		// The tag gives the delete listener this row's path.
		imageView.setTag(((List) children.get(groupPosition)).get(childPosition));
		imageView.setOnClickListener(new DeleteClickListener(this));
		imageView.setImageResource(android.R.drawable.ic_delete);
		imageView.setPadding(5, 0, 5, 0);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(textView,params);
		layout.addView(imageView,params2);
		return layout;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// Group rows are blank placeholder views.
		return new View(parent.getContext());
	}

}
