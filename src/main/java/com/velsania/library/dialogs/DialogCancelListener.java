/*
 * Reports a cancel of the dialog to the host as Dialog.BUTTON_NEGATIVE, so the host handles
 * cancelling and a negative press in one place. The target fragment is chosen when set, otherwise
 * the activity.
 */
package com.velsania.library.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final UtilityDialogFragment fragment;

	DialogCancelListener(UtilityDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			if (fragment.getTargetFragment() == null)
				((OnDialogButtonListener) fragment.getActivity()).onDialogButton(fragment, Dialog.BUTTON_NEGATIVE);
			else
				((OnDialogButtonListener) fragment.getTargetFragment()).onDialogButton(fragment, Dialog.BUTTON_NEGATIVE);
		} catch (ClassCastException e) {
			// A host without OnDialogButtonListener is a setup error, so the cast failure is
			// rethrown rather than swallowed.
			throw new ClassCastException(fragment.getActivity().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			fragment.dismiss();
		}
	}
}
