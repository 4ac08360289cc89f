/*
 * Forwards each tap in a MODE 1 single-choice list built from the ITEMS strings to onDialogButton
 * with the tapped index. The target fragment is preferred over the activity.
 */
package com.velsania.library.dialogs;

import android.content.DialogInterface;

class SingleChoiceItemsListener implements DialogInterface.OnClickListener {
	final UtilityDialogFragment fragment;

	SingleChoiceItemsListener(UtilityDialogFragment fragment) {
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
			throw new ClassCastException(fragment.getActivity().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			// The tapped index is not written back to CHECKED_ITEM, so the argument keeps its
			// original preselection.
			fragment.dismiss();
		}
	}

}
