/*
 * Click handler that closes the sub menu and then clears the selection in the active list. A
 * PREFERENCE_MODE of 0, which is also the default when the preference is unset, targets the
 * Thumbnail PhotoListFragment; any other value targets the MediaList MediaListFragment.
 */
package com.velsania.photo_organizer;

import android.preference.PreferenceManager;
import android.view.View;

class ModeToggleClickListener implements View.OnClickListener {
    final MainActivity fragment;

    ModeToggleClickListener(MainActivity activity) {
        fragment = activity;
    }

    @Override
    public void onClick(View v) {
        fragment.closeSubMenu();
        // If a fragment with that tag is absent, the call throws and the exception is swallowed,
        // so the click only closes the menu.
        try {
            if (PreferenceManager.getDefaultSharedPreferences(fragment.getApplicationContext()).getInt("PREFERENCE_MODE", 0) == 0) {
                ((PhotoListFragment) fragment.getSupportFragmentManager().findFragmentByTag("Thumbnail")).onSelectAllChanged(false);
            } else {
                ((MediaListFragment) fragment.getSupportFragmentManager().findFragmentByTag("MediaList")).onSelectAllChanged(false);
            }
        } catch (Exception exception) {}
    }
}
