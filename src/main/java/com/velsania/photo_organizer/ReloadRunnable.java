/*
 * Applies a move result on the fragment's handler, updating the shared MEDIA_INFO list and closing
 * dialogs. With at least two results it removes the source path (results[1]) from the list. While
 * a preview dialog is open, it first inserts the moved file (results[2]) if it landed in the
 * viewed folder, re-sorts, and keeps the pager on the same item. It then dismisses dialogs,
 * refreshes the viewer and alerts when results[0] is false, each stage in its own try.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;

/**
 * Reload task runnable class
 */
class ReloadRunnable implements Runnable{
    /**
     * Result of task
     */
    private final Object[] results;
    /**
     * Parent {@link ReloadHandler} instance
     */
    final ReloadHandler handler;
    /**
     * Application {@link Context} instance
     */
    private final Context context;

    /**
     * Constructor
     * @param handler    Parent {@link ReloadHandler} instance
     * @param results    Result of task
     * @param context	Application {@link Context} instance
     */
    ReloadRunnable(ReloadHandler handler, Object[] results, Context context){
        this.handler = handler;
        this.results = results;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // A bare (false) result has one element and skips all list changes, while (false,
            // source) still removes the source.
            if(results.length >= 2){
                MediaInfo mediaList =
                        (MediaInfo) handler.fragment.getArguments().getSerializable("MEDIA_INFO");
                if(handler.fragment.getFragmentManager().findFragmentByTag(
                        "TrimmedBitmapPreviewDialog") != null) {
                    try{
                        String parentPath = handler.fragment.getArguments().getString("PARENT_PATH");
                        // The new file is added only if its parent is exactly PARENT_PATH; a move
                        // into another folder only removes it from this view.
                        boolean flg = parentPath != null;
                        if (flg) {
                            flg = ((File) results[2]).getParent().equals(parentPath);
                        }

                        if(flg){
                            // The current item's path is saved before inserting and sorting shift
                            // positions, so its new index can be found afterwards.
                            String curPath =
                                    mediaList.getPath(handler.fragment.getArguments().getInt("CURTRENT_POSITION"));
                            String[] info = MediaFiles.getMediaInfo(context, ((File) results[2]));
                            // Elements line up with the fallback call below: info[0] is the path,
                            // and info[2] and info[3] take the size and date places, so both must
                            // parse as longs.
                            if (info != null) {
                                // Only media files get a database entry and a true flag in the
                                // list.
                                if(MediaFiles.isMedia(((File) results[2]))){
                                    MainActivity.getDatabaseHelper(context).putEntry(
                                            MainActivity.openMediaDatabase(context),
                                            info[0], info[1], Long.parseLong(info[2]), Long.parseLong(info[3]), info[4]);

                                    mediaList.add(
                                            info[0], null, info[1], Long.parseLong(info[2]),
                                            Long.parseLong(info[3]), info[4], true);
                                } else {
                                    mediaList.add(
                                            info[0], null, info[1], Long.parseLong(info[2]),
                                            Long.parseLong(info[3]), info[4], false);
                                }
                            } else {
                                // Without media info the entry uses the file's length and date
                                // taken, with "0" in the last text slot.
                                mediaList.add(
                                        ((File) results[2]).getAbsolutePath(), null, null,
                                        ((File) results[2]).length(), MediaFiles.getDateTaken(context, ((File) results[2])), "0", false);
                            }
                            mediaList.sort(context, PhotoLibraryStore.getSortOrder(
                                    handler.fragment.getActivity(),
                                    handler.fragment.getArguments().getString("PARENT_PATH")));

                            // For example, if the viewed item sat at index 3 and the new file
                            // sorts before it, indexOf returns 4 and the pager moves there.
                            handler.fragment.getArguments().putInt("CURTRENT_POSITION",
                                    mediaList.indexOf(curPath));
                            ((ViewPager) handler.fragment.getView()
                                    .findViewById(Ids.fragment_media_viewer_view_pager))
                                    .setCurrentItem(handler.fragment.getArguments().getInt("CURTRENT_POSITION", 0));
                        }
                    } catch(Exception ignore){
                        //Ignore if exception occurred
                    }
                }
                // The source is removed after any insertion, and the adapter is notified once for
                // both changes.
                mediaList.remove((String) results[1]);
                ((MediaPagerAdapter) ((ViewPager) handler.fragment.getView()
                        .findViewById(Ids.fragment_media_viewer_view_pager))
                        .getAdapter()).notifyDataSetChanged();
            }
        } catch(Exception ignore){
            //Ignore if exception occurred
        }

        // The preview closes first, then the wait dialog; a missing dialog throws on the null
        // dismiss and is ignored.
        try{
            ((UtilityDialogFragment) handler.fragment.getFragmentManager()
                    .findFragmentByTag("TrimmedBitmapPreviewDialog")).dismiss();
        } catch(Exception ignore){
            //Ignore if exception occurred
        }

        try{
            ((UtilityDialogFragment) handler.fragment.getFragmentManager()
                    .findFragmentByTag("WaitDialog")).dismiss();
        } catch(Exception ignore){
            //Ignore if exception occurred
        }

        try{
            handler.fragment.refreshViewer();
        } catch(Exception ignore){
            //Ignore if exception occurred
        }

        try {
            // A null results[0] fails unboxing here; the outer catch swallows it and no alert
            // appears.
            if (!(Boolean) results[0]) {
                UtilityDialogFragment dialog = new UtilityDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TITLE",
                        handler.fragment.getString(android.R.string.dialog_alert_title));
                bundle.putString("BUTTON_POSITIVE",
                        handler.fragment.getString(android.R.string.ok));
                bundle.putString("MESSAGE",
                        handler.fragment.getString(StringResources.message_common_operation_failed));
                dialog.setTargetFragment(handler.fragment, 10);
                dialog.setArguments(bundle);
                try {
                    // Request code 10 routes the alert's result to the fragment; show is skipped
                    // if the activity has already saved its state.
                    dialog.show(handler.fragment.getActivity().getSupportFragmentManager(), "FailureMessageDialog");
                } catch (IllegalStateException e) {
                    //Ignore if exception occurred
                }
            }
        } catch(Exception ignore){
            //Ignore if exception occurred
        }
    }
}
