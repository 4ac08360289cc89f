/*
 * Reads the same index of the FILE_PATH, FILE_TIME and FILE_ORIENTATION arrays for each file and
 * compares them with what the media store holds. Image files get a date check and an orientation
 * check against the image table. Other existing files are looked up in the video table and get
 * only the date check. A failure for one file is caught and the loop moves on. The finally block
 * completes the message once per run, whether the loop ends normally or throws.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import java.io.File;

/**
 * Brings the date taken and orientation of the given files in line with the stored values,
 * then completes the message.
 */
class MediaSyncRunnable implements Runnable {
    final MessageSequencer sequencer;
    private final Bundle bundle;
    private final ContentResolver resolver;

    MediaSyncRunnable(MessageSequencer sequencer, Bundle bundle, ContentResolver resolver) {
        super();
        this.sequencer = sequencer;
        this.bundle = bundle;
        this.resolver = resolver;
    }

    public void run() {
        try {
            String[] filePaths;
            String[] fileOrientations;
            String[] fileTimes;
            filePaths = this.bundle.getStringArray("FILE_PATH");
            fileTimes = this.bundle.getStringArray("FILE_TIME");
            fileOrientations = this.bundle.getStringArray("FILE_ORIENTATION");
            int i = 0;
            while(true) {
                // This is the normal loop exit; returning still passes through the finally block
                // that completes the message.
                if(i > filePaths.length - 1) {
                    return;
                }

                try {
                    File file = new File(filePaths[i]);
                    Cursor cr;
                    // Missing files are skipped entirely. Only image MIME types reach the
                    // orientation step.
                    if(file.exists() && MediaFiles.getMimeType(filePaths[i]).startsWith("image/")) {
                        // Rows are matched on DATA equal to the path exactly as given in the
                        // bundle. With no match, nothing is changed for this file.
                        cr = this.resolver.query(Images.Media.EXTERNAL_CONTENT_URI, new String[0], Media.DATA + " = ?", new String[]{filePaths[i]}, null);
                        if(cr.moveToFirst()) {
                            try {
                                long dateTaken = Long.parseLong(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)));
                                // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so
                                // DATE_ADDED is scaled by 1000 to compare on one scale.
                                long dateAdded = Long.parseLong(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))) * 1000;
                                try {
                                    // When both dates are set, the earlier one is the stored date;
                                    // otherwise the nonzero one is used. For example, taken 0 with
                                    // added 1500000000 s gives 1500000000000, and taken
                                    // 1400000000000 with added 1500000000 s gives 1400000000000.
                                    if(dateTaken == 0 || dateAdded == 0) {
                                        dateTaken = Math.max(dateTaken, dateAdded);
                                    }
                                    else {
                                        dateTaken = Math.min(dateTaken, dateAdded);
                                    }
                                }
                                catch(Exception e) {
                                }

                                try {
                                    // The bundle time wins: when it differs from the stored date,
                                    // it is written to the file. A missing or non-numeric entry
                                    // throws and skips only this step.
                                    if(dateTaken != Long.parseLong(fileTimes[i])) {
                                        MediaFiles.setDateTaken(this.sequencer.getApplicationContext(), file, Long.parseLong(fileTimes[i]));
                                    }
                                } catch (Exception e) {}
                            }
                            catch(Exception e) {}

                            try {
                                // Only exactly 0, 90, 180 and 270 degrees map to EXIF orientation
                                // constants, so any other differing value leaves the file
                                // unchanged. A missing or unparsable value skips the step.
                                if(Float.parseFloat(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION))) != Float.parseFloat(fileOrientations[i])) {
                                    if(Float.parseFloat(fileOrientations[i]) == 0) {
                                        MediaFiles.setOrientation(this.sequencer.getApplicationContext(), file, ExifInterface.ORIENTATION_NORMAL);
                                    }
                                    else if(Float.parseFloat(fileOrientations[i]) == 90) {
                                        MediaFiles.setOrientation(this.sequencer.getApplicationContext(), file, ExifInterface.ORIENTATION_ROTATE_90);
                                    }
                                    else if(Float.parseFloat(fileOrientations[i]) == 180) {
                                        MediaFiles.setOrientation(this.sequencer.getApplicationContext(), file, ExifInterface.ORIENTATION_ROTATE_180);
                                    }
                                    else if(Float.parseFloat(fileOrientations[i]) == 270) {
                                        MediaFiles.setOrientation(this.sequencer.getApplicationContext(), file, ExifInterface.ORIENTATION_ROTATE_270);
                                    }
                                }
                            } catch (Exception e) {}
                        }
                        // The cursor is closed whether or not a row matched.
                        cr.close();
                    }
                    else if(file.exists()) {
                        // Non-image files use the video table. The date handling mirrors the image
                        // branch, without the orientation step.
                        cr = this.resolver.query(Video.Media.EXTERNAL_CONTENT_URI, new String[0], Media.DATA + " = ?", new String[]{filePaths[i]}, null);
                        if(cr.moveToFirst()) {
                            try {
                                long dateTaken = Long.parseLong(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                                long dateAdded = Long.parseLong(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000;
                                try {
                                    if(dateTaken == 0 || dateAdded == 0) {
                                        dateTaken = Math.max(dateTaken, dateAdded);
                                    }
                                    else {
                                        dateTaken = Math.min(dateTaken, dateAdded);
                                    }
                                }
                                catch(Exception e) {
                                }

                                try {
                                    if(dateTaken != Long.parseLong(fileTimes[i])) {
                                        MediaFiles.setDateTaken(this.sequencer.getApplicationContext(), file, Long.parseLong(fileTimes[i]));
                                    }
                                } catch (Exception e) {}
                            }
                            catch(Exception e) {}
                        }
                        cr.close();
                    }
                }
                catch(Exception e) {
                }

                // The index advances even after a failure, so one bad entry does not stop the
                // rest.
                ++i;
            }
        }
        catch(Exception e) {
        }
        finally {
            // Runs on every exit, including the early failure when FILE_PATH is missing.
            this.sequencer.completeMessage(bundle);
        }

    }
}
