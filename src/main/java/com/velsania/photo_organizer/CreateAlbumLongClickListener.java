/*
 * Long-press handler that shows the create-album menu label as a long toast at the top centre,
 * offset 70 dp downward and converted to pixels using the display density.
 */
package com.velsania.photo_organizer;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.velsania.resources.StringResources;

class CreateAlbumLongClickListener implements View.OnLongClickListener {
    final MainActivity fragment;

    CreateAlbumLongClickListener(MainActivity activity) {
        fragment = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast string = Toast.makeText(v.getContext(), fragment.getString(StringResources.menu_album_create_new), Toast.LENGTH_LONG);
        string.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, MainActivity.dpToPixels(fragment.getResources().getDisplayMetrics().density, 70.0f));
        string.show();
        // Returning true consumes the long press, so no ordinary click is delivered afterwards.
        return true;
    }
}
