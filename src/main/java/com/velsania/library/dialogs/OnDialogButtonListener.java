package com.velsania.library.dialogs;

/**
 * Single callback for buttons and list items; which is either a button constant or an item
 * position.
 */
public interface OnDialogButtonListener {
	/**
	 * When clicked on Button or Item
	 * 
	 * @param dialog
	 *            (UtilityDialogFragment)
	 * @param which
	 *            (Which button was clicked, Selected Item number)
	 */
	public void onDialogButton(UtilityDialogFragment dialog,
			int which);
}
