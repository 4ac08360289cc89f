/*
 * Counterpart of NegativeButtonListener for the positive button. DialogShowListener installs it
 * when the dialog is shown, and each press goes as Dialog.BUTTON_POSITIVE to the target fragment
 * or the activity. The dialog stays open until something dismisses it.
 */
package com.velsania.library.dialogs;

import android.app.Dialog;
import android.view.View;

class PositiveButtonListener implements View.OnClickListener {
	final DialogShowListener owner;

	PositiveButtonListener(DialogShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		try {
			if (owner.fragment.getTargetFragment() == null)
				((OnDialogButtonListener) owner.fragment.getActivity()).onDialogButton(owner.fragment, Dialog.BUTTON_POSITIVE);
			else
				((OnDialogButtonListener) owner.fragment.getTargetFragment()).onDialogButton(owner.fragment, Dialog.BUTTON_POSITIVE);
		} catch (ClassCastException e) {
			// Names getTargetFragment() in the error when it is set, otherwise getActivity().
			throw new ClassCastException((owner.fragment.getTargetFragment() == null ? owner.fragment.getActivity().toString() : owner.fragment.getTargetFragment()) + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			// A null activity with no target fragment lands here, so the dialog closes instead of
			// staying up with no receiver.
			owner.fragment.dismiss();
		}
	}
}
