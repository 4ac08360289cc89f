/*
 * Applies a delete result on the fragment's handler. On success it drops the path from the shared
 * MEDIA_INFO list and refreshes the pager. In every case it dismisses the wait dialog and
 * refreshes the viewer, and on failure it shows an alert. results[0] is the success flag and
 * results[1], read only on success, is the deleted path.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

/**
 * Delete task runnable class
 */
class DeleteRunnable implements Runnable{
    /**
     * Parent {@link DeleteHandler} instance
     */
    final DeleteHandler handler;
    /**
     * Result of task
     */
    private final Object[] results;

    /**
     * Constructor
     * @param handler    Parent {@link DeleteHandler} instance
     * @param results    Result of task
     */
    DeleteRunnable(DeleteHandler handler, Object[] results){
        this.handler = handler;
        this.results = results;
    }

    @Override
    public void run() {
        // Only a true result carries a second element, so results[1] must not be read on the
        // failure path.
        if ((Boolean) results[0]) {
            ((MediaInfo) handler.fragment.getArguments().getSerializable("MEDIA_INFO")).
                    remove((String) results[1]);
            // Any failure while reaching the pager, such as a null view, is swallowed, so the
            // dialog cleanup below still runs.
            try {
                ((MediaPagerAdapter) ((ViewPager) handler.fragment.getView().
                        findViewById(Ids.fragment_media_viewer_view_pager)).getAdapter()).notifyDataSetChanged();
            } catch (Exception ignore) {
                //Ignore if exception occurred
            }
        }

        try {
            ((UtilityDialogFragment) handler.fragment.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        } catch (Exception ignore) {
            //Ignore if exception occurred
        }

        try{
            handler.fragment.refreshViewer();
        } catch(Exception ignore){
            //Ignore if exception occurred
        }

        // The alert comes after the wait dialog is dismissed and the viewer is refreshed.
        if (!(Boolean) results[0]) {
            UtilityDialogFragment dialog = new UtilityDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("TITLE",
                    handler.fragment.getString(android.R.string.dialog_alert_title));
            bundle.putString("BUTTON_POSITIVE",
                    handler.fragment.getString(android.R.string.ok));
            bundle.putString("MESSAGE",
                    handler.fragment.getString(StringResources.message_common_operation_failed));
            // Request code 10 ties the alert's button result to this fragment.
            dialog.setTargetFragment(handler.fragment, 10);
            dialog.setArguments(bundle);
            try {
                // show throws IllegalStateException once the activity has saved its state; the
                // alert is then dropped.
                dialog.show(handler.fragment.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
            } catch (IllegalStateException e) {
                //Ignore if exception occurred
            }
        }
    }

}
