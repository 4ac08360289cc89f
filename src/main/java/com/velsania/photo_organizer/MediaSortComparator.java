package com.velsania.photo_organizer;

import java.util.Comparator;

/**
 * {@link java.util.Comparator} for file information
 */
class MediaSortComparator implements Comparator {
    /**
     * Sort mode (Sort by file name ascending)
     */
    public final static int SORT_MODE_FILENAME_ASCENDING = 0;
    /**
     * Sort mode (Sort by file name descending)
     */
    public final static int SORT_MODE_FILENAME_DESCENDING = 1;
    /**
     * Sort mode (Sort by file size ascending)
     */
    public final static int SORT_MODE_FILESIZE_ASCENDING = 2;
    /**
     * Sort mode (Sort by file size descending)
     */
    public final static int SORT_MODE_FILESIZE_DESCENDING = 3;
    /**
     * Sort mode (Sort by last modified ascending)
     */
    public final static int SORT_MODE_TIME_CREATED_ASCENDING = 4;
    /**
     * Sort mode (Sort by last modified descending)
     */
    public final static int SORT_MODE_TIME_CREATED_DESCENDING = 5;
    /**
     * {@link MediaList} instance containing file information
     */
    final MediaInfo mediaList;
    /**
     * Sort mode
     */
    private final int sortMode;

    /**
     * Constructor
     *
     * @param mediaList {@link MediaList} instance containing file information
     * @param sortMode  Sort mode
     */
    MediaSortComparator(MediaInfo mediaList, int sortMode) {
        this.mediaList = mediaList;
        this.sortMode = sortMode;
    }

    /**
     * Compare by mode
     *
     * @param f1 File path of first arguments
     * @param f2 File path of second arguments
     * @return Sort result
     */
    @SuppressWarnings("boxing")
    public synchronized int compareByMode(String f1, String f2) {

        // Filename modes return 0 only when both paths are equal, so distinct files never compare
        // as equal and a sorted set or map keyed by this comparator keeps every one of them.
        if (sortMode == SORT_MODE_FILENAME_ASCENDING) {
            if (!f1.equals(f2)) {
                //file name ascending
                return f1.compareTo(f2);
            }
        } else if (sortMode == SORT_MODE_FILENAME_DESCENDING) {
            if (!f1.equals(f2)) {
                //file name descending
                return f2.compareTo(f1);
            }
        } else if (sortMode == SORT_MODE_FILESIZE_ASCENDING) {
            //file size ascending
            if (mediaList.sizes.get(f1) > mediaList.sizes.get(f2)) {
                //f1 is larger than f2
                return 1;
            } else if (mediaList.sizes.get(f1) < mediaList.sizes.get(f2)) {
                //f1 is smaller than f2
                return -1;
            } else if (!f1.equals(f2)) {
                // Equal sizes fall back to path order, so ties stay stable and distinct paths
                // never compare as 0.
                if (f1.compareTo(f2) > 0) {
                    return 1;
                }
                return -1;
            }
        } else if (sortMode == SORT_MODE_FILESIZE_DESCENDING) {
            //file size descending
            if (mediaList.sizes.get(f1) > mediaList.sizes.get(f2)) {
                //f1 is larger than f2
                return -1;
            } else if (mediaList.sizes.get(f1) >= mediaList.sizes.get(f2)) {
                // Reached only on equal sizes; ties still break by ascending path even in
                // descending size mode.
                if (!f1.equals(f2)) {
                    if (f1.compareTo(f2) > 0) {
                        return 1;
                    }
                    return -1;
                }
            } else {
                //f1 is smaller than f2
                return 1;
            }
        } else if (sortMode == SORT_MODE_TIME_CREATED_ASCENDING) {
            //date created ascending
            if (mediaList.dates.get(f1) > mediaList.dates.get(f2)) {
                //f1 is newer than f2
                return 1;
            } else if (mediaList.dates.get(f1) < mediaList.dates.get(f2)) {
                //f1 is older than f2
                return -1;
            } else if (!f1.equals(f2)) {
                if (f1.compareTo(f2) > 0) {
                    return 1;
                }
                return -1;
            }
        } else if (sortMode == SORT_MODE_TIME_CREATED_DESCENDING) {
            //date created descending (time descending)
            if (mediaList.dates.get(f1) > mediaList.dates.get(f2)) {
                //f1 is newer than f2
                return -1;
            } else if (mediaList.dates.get(f1) >= mediaList.dates.get(f2)) {
                // On equal dates the descending mode also reverses the path order, unlike the size
                // descending branch, which keeps paths ascending.
                if (!f1.equals(f2)) {
                    if (f1.compareTo(f2) > 0) {
                        return -1;
                    }
                    return 1;
                }
            } else {
                //f1 is older than f2
                return 1;
            }
        }
        // Equal paths, or an unknown sort mode, compare as 0.
        return 0;
    }

    @Override
    public int compare(Object object1, Object object2) {
        // Both arguments must be path Strings and must have entries in sizes or dates for those
        // modes, or unboxing a missing value throws.
        return compareByMode((String) object1, (String) object2);
    }
}
