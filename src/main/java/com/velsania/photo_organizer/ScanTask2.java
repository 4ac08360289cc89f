package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

/**
 * MessageSequencer's rename and delete work. Message 1 first moves the media store rows of
 * OLD_FILE_PATH to NEW_FILE_PATH (with FILE_TIME and FILE_ORIENTATION when given) and then scans
 * the new paths; messages 2, 3 and 5 scan FILE_PATH. Each scan's listener drops the row of a file
 * that is gone, and the message completes once, after the last callback.
 */
class ScanTask2 implements Runnable {
    final MessageSequencer sequencer;
    private final Bundle bundle;
    private final ContentResolver resolver;

    ScanTask2(MessageSequencer sequencer, Bundle bundle, ContentResolver resolver) {
        super();
        this.sequencer = sequencer;
        this.bundle = bundle;
        this.resolver = resolver;
    }

    public void run() {
        try {
            String[] paths;
            // Message 1 is the rename. Every other message only scans FILE_PATH.
            boolean rename = this.bundle.getInt(MessageContainer.KEY_MESSAGE_WHAT) == 1;
            if (rename) {
                String[] oldPaths = this.bundle.getStringArray("OLD_FILE_PATH");
                paths = this.bundle.getStringArray("NEW_FILE_PATH");
                String[] fileTimes = this.bundle.getStringArray("FILE_TIME");
                String[] fileOrientations = this.bundle.getStringArray("FILE_ORIENTATION");
                // FILE_TIME and FILE_ORIENTATION, when present, are indexed like OLD_FILE_PATH and
                // NEW_FILE_PATH and must be at least as long. A row that fails to move is skipped,
                // and its new path is still scanned.
                for (int i = 0; i <= oldPaths.length - 1; i++) {
                    try {
                        moveRow(oldPaths[i], paths[i], fileTimes != null ? fileTimes[i] : null,
                                fileOrientations != null ? fileOrientations[i] : null);
                    } catch (Exception e) {
                    }
                }
            } else {
                paths = this.bundle.getStringArray("FILE_PATH");
            }

            // With no path, no listener would ever complete the message, so it is completed here.
            if (paths == null || paths.length == 0) {
                this.sequencer.completeMessage(this.bundle);
                return;
            }
            // The listeners count down from the number of scans; the token answers true only to
            // the first check made after the last callback.
            DoneToken allDone = new DoneToken(paths.length);
            try {
                for (int i = 0; i <= paths.length - 1; i++) {
                    MediaScannerConnection.OnScanCompletedListener listener = rename
                            ? new ScanCleanupListenerCopy(this, allDone.counter, this.resolver, allDone, this.bundle)
                            : new ScanCleanupListener(this, allDone.counter, this.resolver, allDone, this.bundle);
                    // One scan per path, so each path gets its own callback.
                    MediaScannerConnection.scanFile(this.sequencer.getApplicationContext(),
                            new String[]{paths[i]}, new String[]{"*/*"}, listener);
                }
            } catch (Exception e) {
                // Scans already started must not complete the message a second time.
                if (allDone.claim()) {
                    this.sequencer.completeMessage(this.bundle);
                }
            }
        } catch (Exception e) {
            this.sequencer.completeMessage(this.bundle);
        }
    }

    /**
     * Points the media store row of oldPath at newPath. A time of "0" and an orientation of "-1"
     * mean unknown and are not written.
     */
    private void moveRow(String oldPath, String newPath, String time, String orientation) {
        ContentValues values = new ContentValues();
        Uri uri;
        // Any type that is not image/ goes to the video table.
        if (MediaFiles.getMimeType(newPath).startsWith("image/")) {
            uri = Images.Media.EXTERNAL_CONTENT_URI;
            values.put(Images.Media.DATA, newPath);
            // A time that is not numeric throws NumberFormatException, and then the row is not
            // moved.
            if (time != null && Long.parseLong(time) != 0) {
                values.put(Images.Media.DATE_TAKEN, Long.valueOf(time));
            }
            // Orientation is written for images only.
            if (orientation != null && Float.parseFloat(orientation) != -1) {
                values.put(Images.Media.ORIENTATION, Float.valueOf(orientation));
            }
        } else {
            uri = Video.Media.EXTERNAL_CONTENT_URI;
            values.put(Video.Media.DATA, newPath);
            if (time != null && Long.parseLong(time) != 0) {
                values.put(Video.Media.DATE_TAKEN, Long.valueOf(time));
            }
        }
        // Images.Media.DATA and Video.Media.DATA name the same column, so this selection fits both
        // tables.
        this.resolver.update(uri, values, Images.Media.DATA + " = ?", new String[]{oldPath});
    }

    /**
     * Answers "every scan has called back", once: the first true answer (or claim) uses it up.
     */
    private static class DoneToken extends ActiveToken {
        final Counter counter;
        private boolean answered = false;

        DoneToken(int scans) {
            super(false);
            // The listeners decrement it from the scanner's callback threads.
            this.counter = new Counter(scans) {
                @Override
                public synchronized void decrement() {
                    super.decrement();
                }

                @Override
                public synchronized int getCount() {
                    return super.getCount();
                }
            };
        }

        @Override
        public synchronized boolean isActive() {
            // True at most once, after every scan has called back.
            return this.counter.getCount() <= 0 && claim();
        }

        /**
         * Shared with the failure path in run, so the message is completed once only.
         */
        synchronized boolean claim() {
            if (this.answered) {
                return false;
            }
            this.answered = true;
            return true;
        }
    }
}
