/*
 * Scrolls a ListView so that item position sits offset pixels below the list's top, then makes the
 * list visible so it first appears at that place; errors are ignored. For example, position 12 and
 * offset -30 show item 12 with 30 pixels above the edge.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.ListView;

class ListPositionRestorer implements Runnable {
    private final int offset;
    private final int position;
    private final ListView listView;
    final ListPositionPoster owner;


    ListPositionRestorer(ListPositionPoster owner, ListView listView, int position, int offset) {
        this.owner = owner;
        this.listView = listView;
        this.position = position;
        this.offset = offset;
    }


    @Override
    public void run() {
        try {
            listView.setSelectionFromTop(position, offset);
            listView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }
}
