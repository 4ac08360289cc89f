/*
 * Reports each press of the alert's negative button to the target fragment, or else the activity,
 * as Dialog.BUTTON_NEGATIVE. DialogShowListener installs it when the dialog is shown, and it does
 * not dismiss the dialog by itself.
 */
package com.velsania.library.dialogs;

import android.app.Dialog;
import android.view.View;

class NegativeButtonListener implements View.OnClickListener {
	final DialogShowListener owner;

	NegativeButtonListener(DialogShowListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		try {
			if (owner.fragment.getTargetFragment() == null)
				((OnDialogButtonListener) owner.fragment.getActivity()).onDialogButton(owner.fragment, Dialog.BUTTON_NEGATIVE);
			else
				((OnDialogButtonListener) owner.fragment.getTargetFragment()).onDialogButton(owner.fragment, Dialog.BUTTON_NEGATIVE);
		} catch (ClassCastException e) {
			throw new ClassCastException(owner.fragment.getActivity().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			// Only with no reachable host, or a listener that throws NullPointerException, does a
			// press close the dialog.
			owner.fragment.dismiss();
		}
	}
}
