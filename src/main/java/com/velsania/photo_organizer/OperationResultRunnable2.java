/*
 * Applies a finished file operation to the owning PhotoListFragment. It closes the "WaitDialog",
 * releases the orientation lock, leaves selection mode, saves the thumbnail scroll and column, and
 * reloads the thumbnails. When result[0] is positive it also shows a failure dialog. result[0] and
 * result[1] must be Integers, or the casts throw outside any try block.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.ViewGroup;

import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;
import com.velsania.library.dialogs.UtilityDialogFragment;

class OperationResultRunnable2 implements Runnable {

    final OperationResultCallback owner;

    private final Object[] result;


    OperationResultRunnable2(OperationResultCallback owner, Object[] result) {

        this.owner = owner;
        this.result = result;
    }


    @Override
    public void run() {

        // A missing dialog yields a null cast and NullPointerException, which is caught, so a
        // dialog that is already gone is not an error.
        try {

            ((UtilityDialogFragment)owner.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        }
        catch (Exception e) {}

        try {

            // The flag is cleared and the orientation saved under "DEFAULT_ORIENTATION" is
            // restored. A missing key reads as 0 from getInt.
            owner.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
            owner.owner.getActivity().setRequestedOrientation(owner.owner.getArguments().getInt("DEFAULT_ORIENTATION"));

            owner.owner.setSelectionMode(false);
            // Scroll and column are saved before loadThumbnails, so ThumbnailUpdateRunnable can
            // restore the same offset when the column count is unchanged.
            owner.owner.getArguments().putInt("LAST_THUMBNAIL_SCROLL", ((ThumbnailsView)owner.owner.getView().findViewById(Ids.fragment_thumbnail_thumbnail_view)).getScrollY());
            owner.owner.getArguments().putInt("LAST_THUMBNAIL_COLUMN", ((ThumbnailsView)owner.owner.getView().findViewById(Ids.fragment_thumbnail_thumbnail_view)).getColumn());
            owner.owner.getArguments().remove("CURTRENT_POSITION");

            owner.owner.loadThumbnails((ViewGroup)owner.owner.getView().findViewById(Ids.fragment_thumbnail_thumbnail_panel));
        }
        catch (NullPointerException e) {}
        catch (IllegalStateException e) {}

        // result[0] and result[1] fill the num_of_items format. For example, {2, 10} appends that
        // string formatted with 2 and 10 to the failure message. A value of 0 shows nothing.
        if ((Integer)result[0] > 0) {

            UtilityDialogFragment failureMessage = new UtilityDialogFragment();
            Bundle param = new Bundle();

            param.putString("TITLE", owner.owner.getString(android.R.string.dialog_alert_title));
            param.putString("BUTTON_POSITIVE", owner.owner.getString(android.R.string.ok));
            param.putString("MESSAGE", owner.owner.getString(StringResources.message_common_operation_failed) + " : " + owner.owner.getString(StringResources.num_of_items, (Integer)result[0], (Integer)result[1]));

            // Request code 10 routes the dialog's response back to PhotoListFragment as its
            // target.
            failureMessage.setTargetFragment(owner.owner, 10);

            failureMessage.setArguments(param);

            // show() throws IllegalStateException once the activity has saved its state; the
            // dialog is then silently dropped.
            try {

                failureMessage.show(owner.owner.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
            }
            catch (IllegalStateException e) {}
        }
    }
}
