package com.velsania.photo_organizer;

import android.os.Handler;
import android.widget.ListView;

/**
 * Defers a scroll restore by posting ListRefreshTask2, so it runs after work already queued on
 * that handler.
 */
class ScrollRestoreTask implements Runnable {
	final AlbumListFragment owner;
	
	private final Handler handler;
	
	private final ListView listView;
	
	private final int position;
	
	private final int offset;
	
	/**
	 * Constructs a task restoring the scrolling state for the album list view
	 * 
	 * @param handler Handler to be used to post the Runnable task
	 * @param listView ListView to apply the new scroll state to
	 * @param position Position of the item to scroll to
	 * @param offset Pixel offset of the item from the top of the list
	 */
	ScrollRestoreTask(AlbumListFragment owner,Handler handler,ListView listView,int position,int offset){
		this.owner = owner;
		this.handler = handler;
		this.listView = listView;
		this.position = position;
		this.offset = offset;
	}
	
	/**
	 * Posts a new task applying the new scroll state to the ListView
	 */
	public void run(){
		// Posting failures are ignored, and the scroll state is then not restored.
		try{handler.post(new ListRefreshTask2(this,listView,position,offset));}catch(Exception stateLost){};
	}
}
