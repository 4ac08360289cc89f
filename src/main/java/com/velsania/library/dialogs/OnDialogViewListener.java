package com.velsania.library.dialogs;

import android.view.View;

/**
 * Implement OnDialogViewListener from Activity if you need the customView properties from Dialog as a Object not only as a xml-layout
 */
 
public interface OnDialogViewListener {

		/**
		 * @param fragment (Dialog)
		 * @param view (CustomView)
		 */
	public void onDialogViewCreated(UtilityDialogFragment fragment, View view);
	
}
