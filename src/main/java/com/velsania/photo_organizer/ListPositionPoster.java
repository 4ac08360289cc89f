/*
 * When run, posts a ListPositionRestorer for the list, position and offset onto the list builder's
 * handler, so the scroll is restored as a later handler message; any exception is ignored.
 */
package com.velsania.photo_organizer;

import android.widget.ListView;

class ListPositionPoster implements Runnable {
    private final int offset;
    private final int position;
    private final ListView listView;
    final BuildAlbumListRunnable owner;


    ListPositionPoster(BuildAlbumListRunnable owner, ListView listView, int position, int offset) {
        this.owner = owner;
        this.listView = listView;
        this.position = position;
        this.offset = offset;
    }


    @Override
    public void run() {
        try {
            owner.parent.getHandler().post(new ListPositionRestorer(this, listView, position, offset));
        } catch (Exception e) {

        }
    }
}
