/*
 * Shows loaded thumbnails on the handler thread. It binds the MediaInfo in result[0] with the
 * column count, lays it out, then either scrolls to a target or closes the waiting dialog. It then
 * removes the position, scroll and column arguments and shows the visible count in the title bar.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsania.resources.Ids;
import com.velsania.library.dialogs.UtilityDialogFragment;

class ThumbnailUpdateRunnable implements Runnable {

    final ThumbnailUpdateCallback owner;

    private final ViewGroup panel;

    private final ThumbnailsView thumbnails;

    private final Object[] result;

    private final int column;

    private final int position;


    ThumbnailUpdateRunnable(ThumbnailUpdateCallback owner, ViewGroup panel, ThumbnailsView thumbnails, Object[] result, int column, int position) {

        this.owner = owner;
        this.panel = panel;
        this.thumbnails = thumbnails;
        this.result = result;
        this.column = column;
        this.position = position;
    }


    @Override
    public void run() {

        panel.setVisibility(View.VISIBLE);

        thumbnails.setDataSource((MediaInfo)result[0], column);
        thumbnails.layoutThumbnails(owner.getHandler(), position);

        // A position past the first row scrolls to that position's row, found by row = (position -
        // position % column) / column. For example, position 7 with 3 columns gives row 2, so the
        // offset is 2 line heights. The view is hidden and the scroll observer disabled before
        // showThumbnails is called. A column of 0 would divide by zero here.
        if (position >= column) {

            thumbnails.setVisibility(View.INVISIBLE);
            thumbnails.setScrollChangedObserverEnable(false);
            owner.owner.showThumbnails(thumbnails, thumbnails.getLineHeight() * ((position - position % column) / column));
        }
        else if (owner.owner.getArguments().getInt("LAST_THUMBNAIL_SCROLL", 0) > 0 && owner.owner.getArguments().getInt("LAST_THUMBNAIL_COLUMN", 0) == column) {

            thumbnails.setVisibility(View.INVISIBLE);
            owner.owner.showThumbnails(thumbnails, owner.owner.getArguments().getInt("LAST_THUMBNAIL_SCROLL", 0));
        }
        else {

            // Only this branch dismisses "ThumbnailCreateWaiting"; the two scroll branches leave
            // it open. A missing dialog or a saved state is ignored.
            try {

                ((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("ThumbnailCreateWaiting")).dismiss();
            }
            catch (NullPointerException e) {}
            catch (IllegalStateException e) {}
        }

        // These one-shot keys are cleared after every load. OperationResultRunnable2 and
        // ReloadRunnable2 set them just before calling loadThumbnails.
        owner.owner.getArguments().remove("CURTRENT_POSITION");
        owner.owner.getArguments().remove("LAST_THUMBNAIL_SCROLL");
        owner.owner.getArguments().remove("LAST_THUMBNAIL_COLUMN");

        try {

            TextView titleSubTextArea = (TextView)owner.owner.getActivity().findViewById(Ids.title_panel_sub_text_area);

            // The title sub-text shows the visible count, for example "(12) ". A missing title
            // view is ignored.
            titleSubTextArea.setText("(" + String.valueOf(((MediaInfo)result[0]).getVisibleCount()) + ") ");
            owner.owner.getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.VISIBLE);
        }
        catch (NullPointerException e) {}

        // The callback's handler is released once this update is finished.
        owner.setHandler(null);
    }
}
