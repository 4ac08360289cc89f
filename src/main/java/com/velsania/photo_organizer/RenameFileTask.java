/*
 * Moves or renames one media file, or only rewrites its date when the old and new paths are the
 * same. Follow-up work happens only when the paths match or moveFile returns true, and the new
 * file exists with the old file's length. In that case the old file is deleted, the database path
 * and time are updated, and MessageSequencer service requests are started for the changed paths.
 * The callback receives the old absolute path whether or not the move worked.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class RenameFileTask implements Runnable {
    final MediaListFragment owner;
    private final File mOldFile;
    private final File mNewFile;
    private final long mOldTime;
    private final long mNewTime;
    private final HandlerTask mCallback;

    RenameFileTask(final MediaListFragment owner, final File mOldFile, final File mNewFile, final long mOldTime, final long mNewTime, final HandlerTask mCallback) {
        this.owner = owner;
        this.mOldFile = mOldFile;
        this.mNewFile = mNewFile;
        this.mOldTime = mOldTime;
        this.mNewTime = mNewTime;
        this.mCallback = mCallback;
    }
    
    @Override
    public void run() {
        // Path, modification time and length are captured before the move, because the old file is
        // deleted afterwards. Math.max turns any negative lastModified value into 0.
        final String absolutePath = this.mOldFile.getAbsolutePath();
        final long max = Math.max(this.mOldFile.lastModified(), 0L);
        final long length = this.mOldFile.length();
        if (this.mOldFile.getAbsolutePath().equals(this.mNewFile.getAbsolutePath()) || MediaFiles.moveFile(this.owner.getActivity(), this.mOldFile, this.mNewFile, null)) {
            // The size check makes sure the target exists with the source's byte count before the
            // source is deleted; if it fails, nothing else changes and only the callback runs.
            if (this.mNewFile.exists() && this.mNewFile.length() == length) {
                final MediaScanner databaseHelper = MainActivity.getDatabaseHelper(this.owner.getActivity());
                final SQLiteDatabase openMediaDatabase = MainActivity.openMediaDatabase(this.owner.getActivity());
                // When the paths match, deleting the "old" file would remove the only copy, so
                // deletion and the path update are skipped.
                if (!this.mOldFile.getAbsolutePath().equals(this.mNewFile.getAbsolutePath())) {
                    NativeFile.fromFile(this.mOldFile).delete();
                    databaseHelper.updatePath(openMediaDatabase, absolutePath, this.mNewFile.getAbsolutePath());
                }
                // With an unchanged time, the captured modification time is put back on the new
                // file; otherwise the new date taken is written to both the file and the database.
                if (this.mOldTime == this.mNewTime) {
                    this.mNewFile.setLastModified(max);
                }
                else {
                    MediaFiles.setDateTaken(this.owner.getActivity(), this.mNewFile, this.mNewTime);
                    databaseHelper.updateTime(openMediaDatabase, this.mNewFile.getAbsolutePath(), this.mNewTime);
                }
                // In a folder hidden from media only a WHAT 2 message for the old path is sent; elsewhere
                // WHAT 1 (old to new), WHAT 2 (old) and WHAT 0 (new) are sent in that order.
                if (MediaFiles.isPathHiddenFromMedia(this.owner.getActivity(), this.mNewFile.getParent())) {
                    final Intent intent = new Intent(this.owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent.putExtra("WHAT", 2);
                    intent.putExtra("FILE_PATH", new String[] { this.mOldFile.getAbsolutePath() });
                    this.owner.getActivity().startService(intent);
                }
                else {
                    final Intent intent2 = new Intent(this.owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent2.putExtra("WHAT", 1);
                    intent2.putExtra("OLD_FILE_PATH", new String[] { this.mOldFile.getAbsolutePath() });
                    intent2.putExtra("NEW_FILE_PATH", new String[] { this.mNewFile.getAbsolutePath() });
                    this.owner.getActivity().startService(intent2);
                    final Intent intent3 = new Intent(this.owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent3.putExtra("WHAT", 2);
                    intent3.putExtra("FILE_PATH", new String[] { this.mOldFile.getAbsolutePath() });
                    this.owner.getActivity().startService(intent3);
                    final Intent intent4 = new Intent(this.owner.getActivity().getApplicationContext(), MessageSequencer.class);
                    intent4.putExtra("WHAT", 0);
                    intent4.putExtra("FILE_PATH", new String[] { this.mNewFile.getAbsolutePath() });
                    // FILE_TIME is added only when the time is unchanged, as a one-element string
                    // array.
                    if (this.mOldTime == this.mNewTime) {
                        intent4.putExtra("FILE_TIME", new String[] { String.valueOf(this.mNewTime) });
                    }
                    this.owner.getActivity().startService(intent4);
                }
            }
        }
        // Runs on every path, including a failed move or size check, so the caller always gets a
        // reply.
        this.mCallback.execute(this.mCallback.getHandler(), absolutePath);
    }
}
