/*
 * Receives a changed menu option as its row view plus optional extra values.
 */
package com.velsania.photo_organizer;

import android.view.View;

public interface MenuOptionListener {

    void onOptionChanged(View view, Object... params);

}
