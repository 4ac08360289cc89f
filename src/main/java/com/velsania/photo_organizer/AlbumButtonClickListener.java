/*
 * Click handler that closes the main activity's submenu, then asks the activity to show the
 * create-album dialog, passing "Album".
 */
package com.velsania.photo_organizer;

import android.view.View;

/* Photo Organizer */
class AlbumButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    AlbumButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.closeSubMenu();
        try {
            this.activity.showCreateAlbumDialog("Album");
        } catch (Exception exception) {
        }
    }
}
