/*
 * Closes the title-bar search, reversing SearchOpenListener. After closing the submenu, it hides
 * the search area, shows the main title text again, empties the search field and makes the
 * start-search button visible.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.EditText;

import com.velsania.resources.Ids;

/* Photo Organizer */
class SearchCloseListener implements View.OnClickListener {
	final MainActivity activity;

	SearchCloseListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.closeSubMenu();
		try {
			this.activity
					.findViewById(Ids.title_panel_search_area)
					.setVisibility(View.GONE);
			this.activity
					.findViewById(Ids.title_panel_main_text_area)
					.setVisibility(View.VISIBLE);
			((EditText) this.activity
					.findViewById(Ids.title_panel_search_text_area))
					.setText("");
			this.activity
					.findViewById(Ids.title_panel_start_search_button)
					.setVisibility(View.VISIBLE);
		} catch (Exception exception) {
		}
	}
}
