package com.velsania.photo_organizer;

import android.widget.ListView;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.io.File;
import java.util.ArrayList;

class FileOperationFinisher implements Runnable {
	final FileOperationTask owner;
	
	private final File file;
	
	/**
	 * Constructs a task that finishes a media file edit operation
	 * 
	 * @param file Edited media file
	 */
	FileOperationFinisher(FileOperationTask owner,File file){
		this.owner = owner;
		this.file = file;
	}

	/**
	 * Removes the WaitDialog, shows an error message if the edited file does not exist,
	 * and restores the album list
	 */
	public void run(){
		// Remove the wait dialog
		try{((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();}catch(Exception e){} 
		// A missing file after the operation counts as failure. The list is restored either way.
		if(!file.exists()){
			Toast.makeText(owner.owner.getActivity(),owner.owner.getString(StringResources.message_common_operation_failed),Toast.LENGTH_LONG).show();
		}
		// A NullPointerException anywhere here skips every later step, including showAlbumList.
		try{
			// Unlock the screen orientation
			owner.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
			owner.owner.getActivity().setRequestedOrientation(owner.owner.getArguments().getInt("DEFAULT_ORIENTATION"));		
			try{
				// Saves each album list's first visible position and its pixel offset under keys
				// suffixed with the album index. The first album uses LAST_TOP_POSITION0 and
				// LAST_TOP_Y0.
				ArrayList<?> albums = ((PhotoLibraryStore)owner.owner.getArguments().getSerializable("ALBUM_INFO")).getPaths();
				for(int listViewIndex = 0;listViewIndex <= albums.size()-1;listViewIndex++){
					ListView view = (ListView)owner.owner.albumViews.get(albums.get(listViewIndex));
					// An album with no view or no visible child skips its keys and keeps any older
					// values.
					try{
						owner.owner.getArguments().putInt("LAST_TOP_POSITION"+String.valueOf(listViewIndex),view.getFirstVisiblePosition());
						// Store the pixel offset of the top item to the bundle
						owner.owner.getArguments().putInt("LAST_TOP_Y"+String.valueOf(listViewIndex),view.getChildAt(0).getTop());
					}catch(Exception scrollInfoFailure){}
				}
			}catch(Exception noAlbumInfo){}
			// Remove the stored album information bundle
			owner.owner.getArguments().remove("ALBUM_INFO");
			// Restore the application state to the album list
			owner.owner.showAlbumList();
		}catch(NullPointerException noFragmentState){}
	}
}
