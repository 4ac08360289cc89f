/*
 * Long-press handler for the search button. It shows a long toast with the menu_album_search
 * string at the top centre, pushed down by 70 dp converted through dpToPixels with the display
 * density. It returns true so the press is consumed and no click follows.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class SearchButtonLongClickListener implements View.OnLongClickListener {
	final MainActivity activity;

	SearchButtonLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View view) {
		Toast toast = Toast.makeText(view.getContext(), this.activity
						.getString(StringResources.menu_album_search), Toast.LENGTH_LONG);
		toast.setGravity(
						(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
						0,
						MainActivity.dpToPixels(
								this.activity.getResources().getDisplayMetrics().density, 70.0F));
		toast.show();
		return true;
	}
}
