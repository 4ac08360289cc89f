/*
 * Pushes the search box text into the "Album" fragment's search filter after every edit.
 */
package com.velsania.photo_organizer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velsania.resources.Ids;

class SearchTextWatcher implements TextWatcher {
	final MainActivity activity;
	SearchTextWatcher(MainActivity activity) {
		this.activity = activity;
	}
	public void afterTextChanged(Editable s) {
		AlbumListFragment albumFragment;
		EditText searchText;
		try {
			albumFragment = (AlbumListFragment) activity.getSupportFragmentManager().findFragmentByTag("Album");
			// Reads the text from the view found by id rather than from the Editable argument;
			// failures, such as a missing Album fragment, are ignored.
			searchText = (EditText) activity.findViewById(Ids.title_panel_search_text_area);
			albumFragment.setSearchFilter(searchText.getText().toString());
		} catch (Exception ex) {}
	}
	/**
	 * The before-change and on-change callbacks are not needed and do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
