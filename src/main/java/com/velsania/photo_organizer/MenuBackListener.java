/*
 * Click handler for the empty area beside the menu panel. It asks the hosting MainActivity to
 * close the sub-menu, so the host must be that class.
 */
package com.velsania.photo_organizer;

import android.view.View;

class MenuBackListener implements View.OnClickListener {

    private final MenuFragment fragment;


    MenuBackListener(MenuFragment fragment) {

        super();
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {

        ((MainActivity)fragment.getActivity()).closeSubMenu();
    }
}
