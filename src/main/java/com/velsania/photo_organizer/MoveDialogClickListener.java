/*
 * Handles the confirm button of a folder-picker dialog by closing it and opening the name dialog
 * for a move into the folder shown on the pager's current page.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.StringResources;

import java.util.ArrayList;

class MoveDialogClickListener implements View.OnClickListener {
	private final ArrayList paths;
	private final String tag;
	private final UtilityDialogFragment dialog;
	private final ViewPager pager;
	/**
	 * args comes from the caller and is changed in place; any keys it already holds besides those
	 * set below reach the name dialog unchanged.
	 */
	private final Bundle args;
	final MainActivity host;

	MoveDialogClickListener(final MainActivity host, final UtilityDialogFragment dialog, final ViewPager pager, final Bundle args, final ArrayList paths, final String tag) {
		this.host = host;
		this.dialog = dialog;
		this.pager = pager;
		this.args = args;
		this.paths = paths;
		this.tag = tag;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
		final int index = pager.getCurrentItem();
		// paths must line up with the pager pages: page 2 reads paths.get(2), and an index past
		// the end throws.
		args.putString("parent", (String) paths.get(index));
		args.putString("BUTTON_POSITIVE", host.getString(StringResources.menu_common_move));
		args.putString("BUTTON_NEGATIVE", host.getString(android.R.string.cancel));
		args.putString("EditText1_Hint", host.getString(StringResources.albums));
		args.putString("EditText1_Text", "");
		host.showAlbumNameDialog(tag, args);
	}
}
