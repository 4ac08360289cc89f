/*
 * Produces the MediaInfo list for the fragment. It either reuses one cached in the fragment
 * arguments under MEDIA_INFO or builds one with the MediaScanner, scanning the whole album or a
 * single folder. Newly found entries are saved on a separate thread. The current filter preference
 * is then applied, and the result goes to the callback on its handler. A NullPointerException
 * anywhere in this process delivers an empty MediaInfo instead.
 */
package com.velsania.photo_organizer;

import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.tasks.HandlerTask;

class LoadMediaInfoTask implements Runnable {
    final MediaListFragment owner;
    private final String mPath;
    private final HandlerTask mCallback;

    LoadMediaInfoTask(final MediaListFragment owner, final String mPath, final HandlerTask mCallback) {
        this.owner = owner;
        this.mPath = mPath;
        this.mCallback = mCallback;
    }
    
    @Override
    public void run() {
        try {
            final int filter = AppPreferences.getFilter(this.owner.getActivity());
            boolean deliver;
            MediaInfo mediaInfo;
            // A missing key or a null cached value forces a fresh scan; any other cached value is
            // reused without rescanning.
            if (!this.owner.getArguments().containsKey("MEDIA_INFO") || this.owner.getArguments().getSerializable("MEDIA_INFO") == null) {
                final MediaScanner databaseHelper = MainActivity.getDatabaseHelper(this.owner.getActivity());
                final SQLiteDatabase openMediaDatabase = MainActivity.openMediaDatabase(this.owner.getActivity());
                if (this.owner.getArguments().getBoolean("SCAN_ALL", false)) {
                    mediaInfo = databaseHelper.scanAll(this.owner.getActivity(), openMediaDatabase, (PhotoLibraryStore)this.owner.getArguments().getSerializable("ALBUM_INFO"), filter, null);
                }
                else {
                    mediaInfo = databaseHelper.scanFolder(this.owner.getActivity(), openMediaDatabase, (PhotoLibraryStore)this.owner.getArguments().getSerializable("ALBUM_INFO"), this.owner.getArguments().getString("PARENT_PATH"), 3, null);
                }
                // Store pending entries in the database on a background thread
                if (mediaInfo.getVideoCount() > 0 || mediaInfo.getTotalCount() > 0) {
                    // Only the entries kept by filterExisting are written, and only if any are
                    // visible; the write runs on its own thread, so delivery does not wait for the
                    // database.
                    final MediaInfo pending = mediaInfo.filterExisting(this.owner.getActivity());
                    if (pending.getVisibleCount() > 0) {
                        new Thread(new SaveMediaInfoTask(this, pending)).start();
                    }
                }
                if (mediaInfo.getFilterType() != filter) {
                    mediaInfo.applyFilter(filter);
                }
                // Only use the result if the requested path is still the current one
                if ((this.mPath != null && this.owner.getArguments().getString("PARENT_PATH") != null && this.mPath.equals(this.owner.getArguments().getString("PARENT_PATH"))) || (this.mPath == null && this.owner.getArguments().getString("PARENT_PATH") == null)) {
                    // Two null paths count as a match. A scan for "/a" while PARENT_PATH is now
                    // "/b" is dropped, so a stale result neither replaces the cache nor reaches
                    // the callback.
                    deliver = true;
                }
                else {
                    deliver = false;
                }
                if (deliver) {
                    this.owner.getArguments().putSerializable("MEDIA_INFO", mediaInfo);
                }
            }
            else {
                mediaInfo = (MediaInfo)this.owner.getArguments().getSerializable("MEDIA_INFO");
                deliver = true;
            }
            // When the result is not delivered, the callback is not called at all.
            if (deliver) {
                if (mediaInfo.getFilterType() != filter) {
                    mediaInfo.applyFilter(filter);
                }
                this.mCallback.execute(this.mCallback.getHandler(), mediaInfo);
            }
        }
        catch (NullPointerException ex) {
            // The caller still gets a reply after a NullPointerException, such as one raised when
            // getArguments() or getActivity() returns null, but the reply is an empty MediaInfo.
            this.mCallback.execute(this.mCallback.getHandler(), new MediaInfo());
        }
    }
}
