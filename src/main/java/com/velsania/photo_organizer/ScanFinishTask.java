/*
 * Refreshes the fragment after one file was rescanned. In the cached MediaInfo, the entry for the
 * old path is replaced by one for the file. The new entry keeps the title, caption, description
 * and local flag, takes its size and date taken from the file, and is re-sorted by the folder's
 * sort order. The wait dialog is then dismissed, orientation unlocked, selection mode ended and
 * the list rebuilt at its saved scroll offset.
 */
package com.velsania.photo_organizer;

import android.view.ViewGroup;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Ids;

import java.io.File;

class ScanFinishTask implements Runnable {
    final FileCallback callback;
    private final Object[] array;
    private final File mFile;

    ScanFinishTask(final FileCallback callback, final Object[] array, final File mFile) {
        this.callback = callback;
        this.array = array;
        this.mFile = mFile;
    }
    
    @Override
    public void run() {
        // array[0] is the old path whose entry is replaced; it can differ from mFile's path, for
        // example after a rename.
        final String s = (String)this.array[0];
        final MediaInfo mediaInfo = (MediaInfo)this.callback.owner.getArguments().getSerializable("MEDIA_INFO");
        // With no cached list, only the dialog and UI refresh below run.
        if (mediaInfo != null) {
            // The entry's metadata is read before remove, because removing the entry would lose
            // it.
            final int index = mediaInfo.indexOf(s);
            final String title = mediaInfo.getTitle(index);
            final String caption = mediaInfo.getCaption(index);
            final String description = mediaInfo.getDescription(index);
            final boolean local = mediaInfo.isLocal(index);
            ((MediaInfo)this.callback.owner.getArguments().getSerializable("MEDIA_INFO")).remove(s);
            mediaInfo.add(this.mFile.getAbsolutePath(), title, caption, this.mFile.length(), MediaFiles.getDateTaken(this.callback.owner.getActivity(), this.mFile), description, local);
            // The sort order is looked up for the new file's parent folder, not the old path's
            // folder.
            mediaInfo.sort(this.callback.owner.getActivity(), PhotoLibraryStore.getSortOrder(this.callback.owner.getActivity(), this.mFile.getParent()));
        }
        try {
            ((UtilityDialogFragment)this.callback.owner.getFragmentManager().findFragmentByTag("WaitDialog")).dismiss();
        }
        catch (Exception ex) {}
        // Either exception ends the refresh early without error, skipping every step after the one
        // that failed.
        try {
            this.callback.owner.getArguments().putBoolean("ORIENTATION_LOCKED", false);
            this.callback.owner.getActivity().setRequestedOrientation(this.callback.owner.getArguments().getInt("DEFAULT_ORIENTATION"));
            this.callback.owner.setSelectionMode(false);
            final MediaListView scroller = (MediaListView)this.callback.owner.getView().findViewById(Ids.fragment_media_list_media_list_view);
            this.callback.owner.getArguments().putInt("LAST_MEDIALIST_SCROLL", scroller.getScrollY());
            this.callback.owner.getArguments().remove("CURTRENT_POSITION");
            this.callback.owner.setupMediaList((ViewGroup)this.callback.owner.getView().findViewById(Ids.fragment_media_list_media_list_panel));
        }
        catch (NullPointerException ex2) {}
        catch (IllegalStateException ex3) {}
    }
}
