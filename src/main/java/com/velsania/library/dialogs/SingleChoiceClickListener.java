/*
 * Forwards each tap in a MODE 1 single-choice list built from a ListAdapter to onDialogButton with
 * the tapped position. The target fragment is preferred over the activity.
 */
package com.velsania.library.dialogs;

import android.content.DialogInterface;

class SingleChoiceClickListener implements DialogInterface.OnClickListener {
	final UtilityDialogFragment fragment;

	SingleChoiceClickListener(UtilityDialogFragment fragment) {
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
			// Only reached with no host or a listener that throws NullPointerException. A
			// successful report never dismisses here.
			fragment.dismiss();
		}
	}
}
