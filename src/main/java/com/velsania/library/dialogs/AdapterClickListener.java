/*
 * Forwards a tap on a row of a MODE 0 list built from a ListAdapter to onDialogButton with the row
 * index. The target fragment is preferred, and the activity is used when no target is set.
 */
package com.velsania.library.dialogs;

import android.content.DialogInterface;

class AdapterClickListener implements DialogInterface.OnClickListener {
	final UtilityDialogFragment fragment;

	AdapterClickListener(UtilityDialogFragment fragment) {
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
			// Reached when getActivity() is null or the listener throws a NullPointerException.
			// The dialog is then dismissed so it does not stay up with nobody to report to.
			fragment.dismiss();
		}
	}
}
