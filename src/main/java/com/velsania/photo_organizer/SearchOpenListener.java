/*
 * Opens the title-bar search. After closing the submenu, it hides the clicked button and the main
 * title text and shows the search area. It then focuses the search field and asks the input method
 * to show the soft keyboard for it.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.velsania.resources.Ids;

/* Photo Organizer */
class SearchOpenListener implements View.OnClickListener {
	final MainActivity activity;

	SearchOpenListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.closeSubMenu();
		try {
			view.setVisibility(View.GONE);
			this.activity
					.findViewById(Ids.title_panel_main_text_area)
					.setVisibility(View.GONE);
			this.activity
					.findViewById(Ids.title_panel_search_area)
					.setVisibility(View.VISIBLE);
			// Focus is requested before showSoftInput because the keyboard attaches to the focused
			// view; the flags value 0 asks for no extra show options.
			this.activity
					.findViewById(Ids.title_panel_search_text_area)
					.requestFocus();
			((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(
							(EditText) this.activity
									.findViewById(Ids.title_panel_search_text_area),
							0);
		} catch (Exception exception) {
		}
	}
}
