package com.velsania.photo_organizer;

import android.widget.ListView;

class ListRefreshTask2 implements Runnable {
	final ScrollRestoreTask owner;
	
	private final ListView listView;
	
	private final int position;
	
	private final int offset;
	
	/**
	 * Constructs a task applying a new scroll state to the view
	 * 
	 * @param listView ListView to apply the new scroll state to
	 * @param position Position of the item to scroll to
	 * @param offset Pixel offset of the item from the top of the list
	 */
	ListRefreshTask2(ScrollRestoreTask owner,ListView listView,int position,int offset){
		this.owner = owner;
		this.listView = listView;
		this.position = position;
		this.offset = offset;
	}
	
	/**
	 * Applies the new scroll state to the view
	 */
	public void run(){
		// Any failure, including an adapter of another type, leaves the list as it was.
		try{
		((PhotoAlbumAdapter)listView.getAdapter()).updateTextScale(owner.owner.getActivity().getApplicationContext());
		// Setting the same adapter again rebuilds the rows with the new text scale. It also resets
		// the scroll, so the selection is applied afterwards.
		listView.setAdapter(listView.getAdapter());
		// offset is the pixel distance of that item's top from the list's top edge.
		listView.setSelectionFromTop(position, offset);
		listView.invalidateViews();
		}catch(Exception stateLost){};
	}
}
