package com.velsania.library.dialogs;

import android.view.View;

/**
 * Implements OnDialogShowViewListener for Dialogs that Listener to be set specified after Dialog is shown. For example EditText properties, AutoComplete properties and so on
 * 
 * @Params customView (View)
 *         <p />
 *         <br />
 *         <pre>
 *     For example:
 *  {@code
    @Override
    public void onDialogShown(UtilityDialogFragment dialog, View view) {
        ((EditText) view).setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // OnBackPressed
                    return false;
                }
                return true;
            }
        });
    }
 * }
 * </pre>
 */

public interface OnDialogShowViewListener {

	/**
	 * @param fragment
	 *            (Dialog)
	 * @param view
	 *            (CustomView)
	 */
	public void onDialogShown(UtilityDialogFragment fragment, View view);

}
