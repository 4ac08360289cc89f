package com.velsania.library.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Back key or outside touch reports as BUTTON_NEGATIVE, so a listener cannot tell it apart from
 * the negative button.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
	final UtilityDialogFragment fragment;

	DialogCancelListener(UtilityDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			if (fragment.k() == null)
				((OnDialogButtonListener) fragment.l()).onDialogButton(fragment, Dialog.BUTTON_NEGATIVE);
			else
				((OnDialogButtonListener) fragment.k()).onDialogButton(fragment, Dialog.BUTTON_NEGATIVE);
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.l().toString() + " must implement UtilityDialogFragment.OnClickListener");
		} catch (NullPointerException e) {
			fragment.a();
		}
	}
}
