/*
 * Runs when an alert dialog appears, in three steps. It hands the custom view to an
 * OnDialogShowViewListener host, takes over the positive and negative buttons so
 * PositiveButtonListener and NegativeButtonListener report them, and raises the soft keyboard when
 * an EditText holds focus. It reads customView from UtilityDialogFragment as it is at show time.
 */
package com.velsania.library.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

class DialogShowListener implements DialogInterface.OnShowListener {
	final UtilityDialogFragment fragment;

	DialogShowListener(UtilityDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// The show callback is optional, so any exception here is swallowed, including the cast
		// failure of a host lacking OnDialogShowViewListener.
		try {
			// Show Listener for Dialog
			if (fragment.getTargetFragment() == null)
				((OnDialogShowViewListener) fragment.getActivity()).onDialogShown(fragment, fragment.customView);
			else
				((OnDialogShowViewListener) fragment.getTargetFragment()).onDialogShown(fragment, fragment.customView);
		} catch (Exception e) {
		}

		// Setting the button's own View.OnClickListener replaces AlertDialog's handler, which
		// would dismiss the dialog. A press is then only reported, and the host decides whether to
		// dismiss.
		Button positiveButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
		if (positiveButton != null)
			positiveButton.setOnClickListener(new PositiveButtonListener(this));

		Button negativeButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE);
		if (negativeButton != null)
			negativeButton.setOnClickListener(new NegativeButtonListener(this));

		// Open Keyboard when an EditText in the Dialog has focus
		try {
			// Any failure in this block, such as a null activity, is swallowed and just leaves the
			// keyboard closed.
			if (((AlertDialog) dialog).getCurrentFocus() instanceof EditText) {
				InputMethodManager mgr = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput((EditText) ((AlertDialog) dialog).getCurrentFocus(), 0);
			}

		} catch (Exception e) {
		}
	}

}
