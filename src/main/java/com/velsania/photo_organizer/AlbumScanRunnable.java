/*
 * Rebuilds the album library by walking each readable home directory breadth first and collecting
 * the folders that pass its checks as albums. For each root it records the storage path that
 * contains it and the list of albums found, in the store's maps. The walk honours the exclusion
 * list and the hidden-folder preference, and a root reached while the token is inactive gets no
 * albums. At the end it records whether the scan was aborted and reports to the listener.
 */
package com.velsania.photo_organizer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

class AlbumScanRunnable implements Runnable {
    private final Context context;
    private final ActiveToken settings;
    private final BooleanListener callback;
    final PhotoLibraryStore albumInfo;

    AlbumScanRunnable(final PhotoLibraryStore albumInfo, final Context context, final ActiveToken settings, final BooleanListener callback) {
        this.albumInfo = albumInfo;
        this.context = context;
        this.settings = settings;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Reset caches before rescanning
        PhotoLibraryStore.homeDirectoryTable = null;
        PhotoLibraryStore.albumCoverTable = null;
        PhotoLibraryStore.sortOrderTable = null;
        PhotoLibraryStore.deleteTable = null;
        PhotoLibraryStore.excludeDirectoryTable = null;
        albumInfo.mediaByDirectory.clear();
        albumInfo.itemIndex.clear();
        albumInfo.paths.clear();
        albumInfo.pathMap.clear();
        final ArrayList<String> excludedDirs = PhotoLibraryStore.getExcludeDirectories(context, true);
        final boolean showHidden = AppPreferences.isShowHidden(context);
        final ArrayList<String> rootDirs = PhotoLibraryStore.getHomeDirectories(context);
        for (int i = 0; i <= rootDirs.size() - 1; i++) {
            if (new File(((rootDirs.get(i)))).canRead()) {
                albumInfo.paths.add((rootDirs.get(i)));
                albumInfo.pathMap.put((rootDirs.get(i)), (rootDirs.get(i)));
                // Finds the first storage path the root lies under, with a separator appended so a
                // storage path of /mnt/sd matches /mnt/sd/Pictures but not /mnt/sdx; rootDir stays
                // null if none match.
                final ArrayList<String> storagePaths = MediaFiles.getStoragePaths(context, true);
                String rootDir = null;
                for (int match = 0; match <= storagePaths.size() - 1 && rootDir == null; match++) {
                    if ((rootDirs.get(i)).startsWith((storagePaths.get(match)) + File.separator)) {
                        rootDir = (storagePaths.get(match));
                    } else {
                        rootDir = null;
                    }
                }
                albumInfo.itemIndex.put((rootDirs.get(i)), rootDir);
                final ArrayList albumEntries = new ArrayList<>();
                // The walk runs only when isActive() returns true. Otherwise the directory gets
                // an entry list with no albums.
                if ((settings.isActive())) {
                    // Breadth-first walk: each pass holds one level of folders and gathers the
                    // children of accepted albums for the next pass.
                    File[] currentFolders = {new File((rootDirs.get(i)))};
                    while (currentFolders != null && currentFolders.length > 0) {
                        final ArrayList<File> nextLevelFolders = new ArrayList<>();
                        for (int j = 0; j <= currentFolders.length - 1; j++) {
                            boolean validFolder = true;
                            for (int k = 0; k <= excludedDirs.size() - 1 && validFolder; k++) {
                                // Only the folder path is lower-cased, and both sides end with a
                                // separator, so an exclusion of /mnt/sd/cam drops /mnt/sd/Cam and
                                // its subfolders but keeps /mnt/sd/camera.
                                validFolder = validFolder && !(currentFolders[j].getAbsolutePath().toLowerCase() + File.separator).contains((excludedDirs.get(k)) + File.separator);
                            }
                            if (validFolder) {
                                final FolderAlbum album = new FolderAlbum(context, currentFolders[j].getAbsolutePath(), (rootDirs.get(i)), rootDir);
                                try {
                                    // A folder whose load, visibility or scan check fails, or that
                                    // throws, is skipped together with everything below it.
                                    if ((album.isLoaded() && (showHidden || !album.isHiddenFromMedia())) && album.scanFolder(context) != null) {
                                        albumEntries.add(album);
                                        nextLevelFolders.addAll(album.getFiles());
                                    }
                                } catch (Exception e1) {
                                }
                            }
                        }
                        currentFolders = nextLevelFolders.toArray(new File[0]);
                    }
                }
                try {
                    // With one or more albums this inserts null at position 1; on an empty list
                    // the call throws and the list stays empty.
                    albumEntries.add(1, null);
                } catch (Exception e1) {
                }
                albumInfo.mediaByDirectory.put((rootDirs.get(i)), (albumEntries));
            }
        }
        // Takes a fresh isActive() reading, so a token that went inactive after the last root
        // still marks the scan aborted.
        albumInfo.scanAborted = !settings.isActive();
        albumInfo.scanning = false;
        try {
            callback.onValueChanged(settings.isActive());
        } catch (Exception e) {
        }
    }
}
