package com.velsania.library.dialogs;

/**
 * Implementing it is optional; a missing implementation is ignored.
 */
public interface OnFragmentAttachListener {

	/**
	 * Called from UtilityDialogFragment.e(Bundle)
	 * 
	 * @param dialog
	 *            (UtilityDialogFragment)
	 */
	public void onFragmentAttach(UtilityDialogFragment dialog);
}
