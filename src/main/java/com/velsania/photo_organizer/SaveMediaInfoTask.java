/*
 * Writes the given pending MediaInfo entries into the media database through the scanner's
 * saveEntries, using the loader's fragment for context. Any exception is swallowed, so a failed
 * save is not reported.
 */
package com.velsania.photo_organizer;

class SaveMediaInfoTask implements Runnable {
    final LoadMediaInfoTask loader;
    private final MediaInfo mMediaInfo;

    SaveMediaInfoTask(final LoadMediaInfoTask loader, final MediaInfo mMediaInfo) {
        this.loader = loader;
        this.mMediaInfo = mMediaInfo;
    }
    
    @Override
    public void run() {
        try {
            MainActivity.getDatabaseHelper(this.loader.owner.getActivity()).saveEntries(MainActivity.openMediaDatabase(this.loader.owner.getActivity()), this.mMediaInfo);
        }
        catch (Exception ex) {}
    }
}
