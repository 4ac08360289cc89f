/*
 * Turns a tap on a dialog's list row into a button callback on the fragment registered under the
 * given tag, with the row position as the button index.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.AdapterView;

import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	private final UtilityDialogFragment dialog;
	private final String tag;
	final MainActivity host;

	ListItemClickListener(final MainActivity host, final String tag, final UtilityDialogFragment dialog) {
		this.host = host;
		this.tag = tag;
		this.dialog = dialog;
	}

	/**
	 * The fragment must exist and implement OnDialogButtonListener; otherwise this throws.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		((OnDialogButtonListener) host.getSupportFragmentManager().findFragmentByTag(tag)).onDialogButton(dialog, position);
	}
}
