/*
 * Shows or hides the date picker and time picker that share a parent with the clicked view.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;

import com.velsania.resources.Ids;

class PickerToggleListener implements View.OnClickListener {
    final MediaListFragment owner;

    PickerToggleListener(final MediaListFragment owner) {
        this.owner = owner;
    }
    
    /**
     * Each picker's visibility is read and flipped on its own, so if only one is visible, a click
     * swaps which one shows.
     */
    @Override
    public void onClick(final View view) {
        ((ViewGroup)view.getParent()).findViewById(Ids.datepicker).setVisibility((((ViewGroup)view.getParent()).findViewById(Ids.datepicker).getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        ((ViewGroup)view.getParent()).findViewById(Ids.timepicker).setVisibility((((ViewGroup)view.getParent()).findViewById(Ids.timepicker).getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }
}
