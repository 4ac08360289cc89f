/*
 * Opens the name dialog for a new directory inside the chosen folder, passing the folder path,
 * title, button labels and an empty text field in a fresh bundle.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;

import com.velsania.resources.StringResources;

import java.io.File;

class CreateDirectoryListener implements DirectorySelectListener {
	private final MainActivity host;

	CreateDirectoryListener(final MainActivity host) {
		this.host = host;
	}

	@Override
	public void onDirectorySelected(final File dir) {
		final Bundle args = new Bundle();
		args.putString("parent", dir.getAbsolutePath());
		args.putString("TITLE", host.getString(StringResources.create_directory));
		args.putString("BUTTON_POSITIVE", host.getString(StringResources.create));
		args.putString("BUTTON_NEGATIVE", host.getString(android.R.string.cancel));
		args.putString("EditText1_Hint", host.getString(StringResources.directory));
		args.putString("EditText1_Text", "");
		// A null tag is passed here, unlike the move dialog.
		host.showAlbumNameDialog(null, args);
	}
}
