/*
 * Handles taps on directory rows. A row with a null tag reports the adapter's current directory to
 * its select listener; any other row navigates the adapter into the File held in its tag.
 */
package com.velsania.photo_organizer;

import android.view.View;

import java.io.File;

class DirectoryItemClickListener implements View.OnClickListener{

	final DirectoryListAdapter adapter;
	
	DirectoryItemClickListener(DirectoryListAdapter adapterHost){
		adapter=adapterHost;
	}
	
	@Override
	public void onClick(View v) {
		// Only the create-directory row gets a null tag in DirectoryListAdapter.getView.
		if (v.getTag() == null) {
			try {
				adapter.selectListener.onDirectorySelected(adapter.currentDir);
			} catch (Exception e) {
			}
		} else {
			adapter.navigateTo(v.getContext(), (File) v.getTag());
		}
	}
		
}
