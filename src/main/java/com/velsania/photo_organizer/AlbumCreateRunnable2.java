/*
 * Finishes album creation on the Handler's thread. If the target file exists, it hands a new
 * dialog to the list fragment's onDialogButton with button index 0. Otherwise it shows a failure
 * toast. In both cases it then closes the wait dialog.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.widget.Toast;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.resources.StringResources;

class AlbumCreateRunnable2 implements Runnable {
	
	final AlbumCreateHandler parent;
	private final NativeFile				file;
	private final UtilityDialogFragment		sourceFragment;
	
	AlbumCreateRunnable2(AlbumCreateHandler parent, NativeFile file, UtilityDialogFragment sourceFragment) {
		
		this.parent = parent;
		this.file = file;
		this.sourceFragment = sourceFragment;
		
	}
	
	@Override
	public void run() {
		
		if (file.exists()) {
			UtilityDialogFragment dialog = new UtilityDialogFragment();
			// The new dialog gets the source dialog's arguments plus the created file's absolute
			// path under "path", so onDialogButton sees both.
			final Bundle params = sourceFragment.getArguments();
			params.putString("path", file.getAbsolutePath());
			
			dialog.setArguments(params);
			
			parent.fragment.onDialogButton(dialog, 0);
			
		} else
			Toast.makeText(parent.fragment.getActivity(), parent.fragment.getString(StringResources.message_album_create_failed), Toast.LENGTH_LONG).show();
		
		// If no fragment is tagged "WaitDialog", the null result makes the cast-and-dismiss throw,
		// and that exception is caught and ignored.
		try {
			((UtilityDialogFragment) parent.fragment.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
		} catch (Exception e) {
		}
		
	}
	
}
