/*
 * Used for MODE 0 lists built from the ITEMS string array. The index of the tapped string is
 * passed to onDialogButton on the target fragment, or on the activity when no target is set.
 */
package com.velsania.library.dialogs;

import android.content.DialogInterface;

/**
 * Reports a click in an ITEMS list by index; with no listener the fragment calls dismiss().
 */
class ItemsClickListener implements DialogInterface.OnClickListener {
	final UtilityDialogFragment fragment;

	ItemsClickListener(UtilityDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (fragment.getTargetFragment() == null)
				((OnDialogButtonListener) fragment.getActivity()).onDialogButton(fragment, which);
			else
				((OnDialogButtonListener) fragment.getTargetFragment()).onDialogButton(fragment, which);
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity when the chosen host does not implement
			// OnDialogButtonListener.
			throw new ClassCastException(fragment.getActivity().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			fragment.dismiss();
		}
	}

}
