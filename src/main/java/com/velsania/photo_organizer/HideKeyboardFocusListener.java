/*
 * Hides the soft keyboard for a view's window when that view loses focus; gaining focus does
 * nothing.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardFocusListener implements View.OnFocusChangeListener {
	private final MainActivity host;

	HideKeyboardFocusListener(final MainActivity host){
		this.host = host;
	}

	@Override
	public void onFocusChange(final View view, final boolean hasFocus) {
		if (!hasFocus) {
			final InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
