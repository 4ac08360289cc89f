/*
 * Keeps the CHECKED_ITEMS boolean array in the fragment's arguments in step with the user's ticks.
 */
package com.velsania.library.dialogs;

import android.content.DialogInterface;

class MultiChoiceClickListener implements DialogInterface.OnMultiChoiceClickListener {
	final UtilityDialogFragment fragment;

	MultiChoiceClickListener(UtilityDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		boolean[] testArr = fragment.getArguments().getBooleanArray("CHECKED_ITEMS");
		// which must index into CHECKED_ITEMS; e.g. {false,true} with item 0 ticked becomes
		// {true,true}.
		testArr[which] = isChecked;
		// Save check state
		fragment.getArguments().putBooleanArray("CHECKED_ITEMS", testArr);
	}

}
