/*
 * Toggles the sub menu: a tap closes it if it is open, otherwise builds a MenuFragment whose
 * MENU_PATTERN tells it which screen it serves and slides it into the sub menu panel.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.velsania.resources.Animations;
import com.velsania.resources.Ids;

class SubMenuClickListener implements View.OnClickListener {
	final MainActivity activity;
	SubMenuClickListener(MainActivity activity) {
		this.activity = activity;
	}
	public void onClick(View v) {
		MenuFragment menuFragment;
		Bundle args;
		String menuPattern;
		FragmentTransaction transaction;
		
		try {
		// The "SubMenu" tag added below is what this check finds, so taps alternate between
		// opening and closing.
		if (activity.getSupportFragmentManager().findFragmentByTag("SubMenu") != null) {
			activity.closeSubMenu();
		} else {
			menuFragment = new MenuFragment();
			args = new Bundle();
			
    		// A Media viewer gives "Media"; else if either list fragment is present,
    		// PREFERENCE_MODE decides (0 gives "Thumbnail", any other "MediaList") whichever one
    		// is shown; else "Album".
    		if (activity.getSupportFragmentManager().findFragmentByTag("Media") != null) {
    			menuPattern = "Media";
    		} else if ((activity.getSupportFragmentManager().findFragmentByTag("Thumbnail") != null) || (activity.getSupportFragmentManager().findFragmentByTag("MediaList") != null)) {
    			if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
    				menuPattern = "Thumbnail";
    			} else {
    				menuPattern = "MediaList";
    			}
    		} else {
    			menuPattern = "Album";
    		}

    		args.putString("MENU_PATTERN", menuPattern);
			menuFragment.setArguments(args);
			
			transaction = activity.getSupportFragmentManager().beginTransaction();
		    transaction.setCustomAnimations(Animations.fragment_slide_right_enter, Animations.fragment_slide_left_exit);
		    transaction.add(Ids.sub_menu_fragment_panel, menuFragment, "SubMenu");
		    // On the back stack, so pressing back removes the menu again.
		    transaction.addToBackStack(null);
			transaction.commit();
		}} catch (Exception ex) {}
	}
}
