/*
 * Moves the chosen media file into a selected album folder and keeps the media database and media
 * service in step. The album choice dialog's arguments supply the source ("filePath") and the
 * destination. The file gets a numbered name if the destination name is taken. The move counts
 * only if the new file exists with the original byte length. Each outcome waits for
 * PhotoLibraryStore.scanLibrary, then calls the HandlerTask with (true, source, new File), (false,
 * source) or (false).
 */
package com.velsania.photo_organizer;

import android.content.Intent;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

/**
 * Move file task class
 */
class MoveFileRunnable implements Runnable {
    /**
     * Parent {@link MediaViewerFragment} instance
     */
    final MediaViewerFragment fragment;
    /**
     * {@link UtilityDialogFragment} instance
     */
    private final UtilityDialogFragment album;
    /**
     * Position of options selected in album choice dialog
     */
    private final int position;
    /**
     * Position of item selected in options
     */
    private final int index;
    /**
     * {@link HandlerTask} instance which is a callback method for this operation
     */
    private final HandlerTask callback;

    /**
     * Constructor
     * @param fragment {@link MediaViewerFragment} instance
     * @param album    {@link UtilityDialogFragment} instance
     * @param position Position of options selected in album choice dialog
     * @param index    Position of item selected in options
     * @param callback {@link HandlerTask} instance which is a callback method for this operation
     */
    MoveFileRunnable(MediaViewerFragment fragment, UtilityDialogFragment album, int position, int index, HandlerTask callback) {
        this.fragment = fragment;
        this.album = album;
        this.position = position;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        // path stays null while a preview dialog is open; otherwise it is PARENT_PATH, and the
        // file keeps its subfolder layout under the destination.
        String path = null;
        if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("TrimmedBitmapPreviewDialog") == null) {
            path = fragment.getArguments().getString("PARENT_PATH");
        }
        String filePath = album.getArguments().getString("filePath");
        String dstPath;
        // Position -1 selects the single folder under "path", as CreateAlbumRunnable stores for a
        // new album; otherwise, e.g. position 2 and index 1, it reads element 1 of the array under
        // "paths2".
        if (position == -1) {
            dstPath = album.getArguments().getString("path");
        } else {
            dstPath = album.getArguments().getStringArray("paths" + String.valueOf(position))[index];
        }

        boolean isSrcHidden;
        // Hidden status of the source is taken from PARENT_PATH when set, else from the file's own
        // path.
        if(path != null){
            isSrcHidden = MediaFiles.isPathHiddenFromMedia(
                    fragment.getActivity().getApplicationContext(), path);
        } else {
            isSrcHidden = MediaFiles.isPathHiddenFromMedia(
                    fragment.getActivity().getApplicationContext(), filePath);
        }

        boolean isDstHidden = false;
        if(dstPath != null){
            isDstHidden = MediaFiles.isPathHiddenFromMedia(
                    fragment.getActivity().getApplicationContext(), dstPath);
        }

        final File file = new File(filePath);
        File newFile;
        // With PARENT_PATH "/sdcard/A" and file "/sdcard/A/sub/x.jpg", the +1 skips the separator
        // and the target becomes dstPath + "/sub/x.jpg"; with no parent, only x.jpg is kept.
        if (path == null) {
            newFile = new File(dstPath + File.separator + file.getName());
        } else {
            newFile = new File(
                    dstPath + File.separator +
                            file.getAbsolutePath()
                                    .substring(fragment.getArguments().getString("PARENT_PATH").length() + 1));
        }
        String name, ext;
        // Splitting at the last dot keeps compound names together: "a.b.jpg" gives name "a.b" and
        // extension "jpg", and a name with no dot has a null extension.
        int idx = newFile.getName().lastIndexOf('.');
        if (idx >= 0) {
            name = newFile.getName().substring(0, idx);
        } else {
            name = newFile.getName();
        }
        if (idx >= 0) {
            ext = newFile.getName().substring(idx + 1);
        } else {
            ext = null;
        }
        int counter = 0;
        // Name and extension come from the first candidate, so collisions go x(1).jpg, x(2).jpg
        // rather than stacking suffixes; the loop stops at the first free name.
        while (newFile.exists()) {
            counter++;
            if (ext != null) {
                newFile = new File(newFile.getParent() + File.separator + name + "(" + counter + ")." + ext);
            } else {
                newFile = new File(newFile.getParent() + File.separator + name + "(" + counter + ")");
            }
        }

        // Date and size are read before the move; max keeps the stored time from going below 0.
        long date = Math.max(file.lastModified(), 0);
        long size = file.length();
        // The length check rejects a short copy even when moveFile returns true; any failed check
        // falls through to the missing-source or source-still-present branches below.
        if ( MediaFiles.moveFile(fragment.getActivity(), file, newFile, null) &&
                newFile.exists() && (newFile.length() == size) ) {
            NativeFile.fromFile(file).delete();

            // Gives the new file the source's modification time read before the move.
            newFile.setLastModified(date);
            // The database row is renamed only when no preview dialog is open.
            if (fragment.getFragmentManager().findFragmentByTag("TrimmedBitmapPreviewDialog") == null) {
                MainActivity.getDatabaseHelper(fragment.getActivity()).updatePath(
                        MainActivity.openMediaDatabase(fragment.getActivity()), filePath, newFile.getAbsolutePath());
            }

            String srcPath, dstPath2;
            // srcPath rebuilds the source location from PARENT_PATH plus the part of filePath
            // after it.
            if(path != null){
                srcPath = path + File.separator +
                        filePath.substring(fragment.getArguments().getString("PARENT_PATH").length() + 1);
                dstPath2 = newFile.getAbsolutePath();
            } else {
                srcPath = filePath;
                dstPath2 = newFile.getAbsolutePath();
            }
            if (dstPath2 == null) {

                try{
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 6);
                    fragment.getActivity().startService(intent);
                } catch(Exception ignore) {
                    //Ignore if exception occurred
                }
            } else if(isSrcHidden) {
                // Every branch sends WHAT 2 for the source; WHAT 0 for the destination is sent
                // only when the destination is not hidden from media.
                if (isDstHidden) {
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", new String[]{srcPath});
                    fragment.getActivity().startService(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", new String[]{srcPath});
                    fragment.getActivity().startService(intent);

                    Intent intent1 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent1.putExtra("WHAT", 0);
                    intent1.putExtra("FILE_PATH", new String[]{dstPath2});
                    fragment.getActivity().startService(intent1);
                }
            } else {
                if (isDstHidden) {
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", new String[]{srcPath});
                    fragment.getActivity().startService(intent);
                } else {
                    Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", new String[]{srcPath});
                    fragment.getActivity().startService(intent);

                    Intent intent1 = new Intent(fragment.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent1.putExtra("WHAT", 0);
                    intent1.putExtra("FILE_PATH", new String[]{dstPath2});
                    fragment.getActivity().startService(intent1);
                }
            }

            // The callback runs from the scanLibrary listener after the rescan, with the source
            // path second, where ReloadRunnable reads the path to remove.
            String target = newFile.getAbsolutePath();
            ((PhotoLibraryStore) fragment.getArguments().getSerializable("ALBUM_INFO")).scanLibrary(
                    fragment.getActivity(), new MoveSuccessCallback(this, callback, filePath, target));
        } else if (!file.exists()) {
            ((PhotoLibraryStore) fragment.getArguments().getSerializable("ALBUM_INFO")).scanLibrary(
                    fragment.getActivity(), new MoveMissingCallback(this, callback, filePath));
        } else {
            ((PhotoLibraryStore) fragment.getArguments().getSerializable("ALBUM_INFO")).scanLibrary(
                    fragment.getActivity(), new MoveExistsCallback(this, callback));
        }
    }
}
