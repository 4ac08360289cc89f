package com.velsania.library.dialogs;

/**
 * Called from UtilityDialogFragment.c(Bundle) before the dialog is built.
 */
public interface OnDialogAttachListener {

	/**
	 * When the Dialog of the Fragment is created
	 * 
	 * @param dialog
	 *            (UtilityDialogFragment)
	 */
	public void onDialogAttach(UtilityDialogFragment dialog);
}
