/*
 * Click handler for plain menu rows. It reports the clicked row to the host activity as a
 * MenuOptionListener, then closes the sub-menu through MainActivity.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {

    private final MenuFragment fragment;


    MenuItemClickListener(MenuFragment fragment) {

        super();
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {

        // Any exception, including a failed cast or a detached fragment, is swallowed. If
        // onOptionChanged throws, closeSubMenu is skipped and the menu stays open.
        try {
            ((MenuOptionListener)fragment.getActivity()).onOptionChanged(view);
            ((MainActivity)fragment.getActivity()).closeSubMenu();
        }
        catch (Exception e) {}
    }
}
