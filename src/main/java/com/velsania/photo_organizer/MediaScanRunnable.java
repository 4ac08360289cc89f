/*
 * Takes FILE_PATH, FILE_TIME and FILE_ORIENTATION from the bundle as parallel arrays that are read
 * at the same index. Each file still on disk gets an image or video row, chosen by its MIME type,
 * and its parent folder is collected once. The collected folders are then scanned one at a time
 * through MediaScannerConnection, and their ScanBatchListener callbacks share one Counter. The
 * sequencer message is completed here when no folder was collected or something fails; otherwise
 * the callback that brings the count up to the number of folders completes it.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes the given files into the media store and then scans their folders.
 */
class MediaScanRunnable implements Runnable {
    final MessageSequencer sequencer;
    private final Bundle bundle;
    private final ContentResolver resolver;

    MediaScanRunnable(MessageSequencer sequencer, Bundle bundle, ContentResolver resolver) {
        super();
        this.sequencer = sequencer;
        this.bundle = bundle;
        this.resolver = resolver;
    }

    public void run() {
        String[] fileOrientations;
        String[] fileTimes;
        int i;
        try {
            // FILE_TIME and FILE_ORIENTATION may be absent. A missing FILE_PATH fails at the
            // length check below and is caught by the outer handler, which completes the message.
            String[] filePaths2 = this.bundle.getStringArray("FILE_PATH");
            fileTimes = this.bundle.getStringArray("FILE_TIME");
            fileOrientations = this.bundle.getStringArray("FILE_ORIENTATION");
            i = 0;
            // Holds the distinct parent directories of existing files, in first-seen order. These
            // folders, not the files themselves, are what get scanned later.
            ArrayList<String> filesAll = new ArrayList<String>();
            while(true) {
                // The same loop does the per-file work and then, once i passes the last index,
                // switches to the scanning phase in the else branch.
                if(i <= filePaths2.length - 1) {
                    try {
                        File ffile = new File(filePaths2[i]);
                        // Files not on disk get neither a row nor a folder scan. A null entry
                        // already throws in the File constructor above and is skipped by the catch
                        // further down.
                        if((filePaths2[i] != null) && (ffile.exists())) {
                            try {
                                if(!filesAll.contains(ffile.getParent())) {
                                    filesAll.add(ffile.getParent());
                                }
                            }
                            catch(Exception e) {
                            }

                            try {
                                long time = 0;
                                // A missing FILE_TIME array or a stored 0 means the time is read
                                // from the file instead. A non-numeric or out-of-range entry
                                // throws, and only this file's row is skipped.
                                if((fileTimes != null) && (Long.parseLong(fileTimes[i]) != 0)) {
                                    time = Long.parseLong(fileTimes[i]);
                                }
                                else {
                                    time = MediaFiles.getDateTaken(this.sequencer.getApplicationContext(), ffile);
                                }
                                ContentValues values = new ContentValues();
                                String type = MediaFiles.getMimeType(ffile.getName());
                                // Times are in milliseconds: DATE_TAKEN keeps the value, while
                                // DATE_ADDED and DATE_MODIFIED take seconds, so 1500000000123
                                // becomes 1500000000. Every type not starting with image/ is
                                // written to the video table.
                                if(type.startsWith("image/")) {
                                    Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
                                    values.put(Images.Media.DATA, filePaths2[i]);
                                    values.put(Images.Media.SIZE, Long.valueOf(ffile.length()));
                                    values.put(Images.Media.DATE_TAKEN, Long.valueOf(time));
                                    values.put(Images.Media.DATE_ADDED, Long.valueOf(time / 1000));
                                    values.put(Images.Media.DATE_MODIFIED, Long.valueOf(time / 1000));
                                    float orient;
                                    // An orientation of -1, or a missing array, means the value is
                                    // read from the file instead.
                                    if((fileOrientations != null) && (Float.parseFloat(fileOrientations[i]) != -1)) {
                                        orient = Float.parseFloat(fileOrientations[i]);
                                    }
                                    else {
                                        orient = MediaFiles.getOrientation(this.sequencer.getApplicationContext(), ffile);
                                    }
                                    values.put("orientation", Float.valueOf(orient));
                                    // The row is looked up by absolute path: it is updated if
                                    // found and inserted otherwise, so repeated runs do not add a
                                    // second row. The file's existence is checked again just
                                    // before the write.
                                    Cursor cr = this.resolver.query(uri, new String[0], Media.DATA + " = ?", new String[]{ffile.getAbsolutePath()}, null);
                                    if(!cr.moveToFirst()) {
                                        if(ffile.exists()) {
                                            this.resolver.insert(uri, values);
                                        }
                                    }
                                    else if(ffile.exists()) {
                                        this.resolver.update(uri, values, Media.DATA + " = ?", new String[]{ffile.getAbsolutePath()});
                                    }

                                    cr.close();
                                }
                                else {
                                    // Video rows get the same size and date values but no
                                    // orientation.
                                    Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
                                    values.put(Media.DATA, filePaths2[i]);
                                    values.put(Media.SIZE, Long.valueOf(ffile.length()));
                                    values.put(Video.Media.DATE_TAKEN, Long.valueOf(time));
                                    values.put(Video.Media.DATE_ADDED, Long.valueOf(time / 1000));
                                    values.put(Video.Media.DATE_MODIFIED, Long.valueOf(time / 1000));
                                    Cursor cr = this.resolver.query(uri, new String[0], Media.DATA + " = ?", new String[]{ffile.getAbsolutePath()}, null);
                                    if(!cr.moveToFirst()) {
                                        if(ffile.exists()) {
                                            this.resolver.insert(uri, values);
                                        }
                                    }
                                    else if(ffile.exists()) {
                                        this.resolver.update(uri, values, Media.DATA + " = ?", new String[]{ffile.getAbsolutePath()});
                                    }

                                    cr.close();
                                }
                            }
                            catch(Exception e) {
                            }
                        }
                    }
                    catch(Exception e) {
                    }
                    ++i;
                }
                else {
                    // Shared by all scan callbacks; each callback adds one to it.
                    Counter countScan = new Counter();
                    String[] files2 = filesAll.toArray(new String[0]);
                    // With no folder collected, no scan callback will ever run, so the message is
                    // completed here.
                    if(files2.length == 0) {
                        this.sequencer.completeMessage(this.bundle);
                        return;
                    }

                    i = 0;
                    while(i <= files2.length - 1) {
                        try {
                            // One scan runs per folder, each with its own listener holding the
                            // full folder array. For example, files in two folders start two
                            // scans, and the second callback raises the count to 2 and completes
                            // the message.
                            MediaScannerConnection.scanFile(this.sequencer.getApplicationContext(), new String[]{files2[i]}, new String[]{"*/*"}, new ScanBatchListener(this, countScan, files2, this.bundle));
                            ++i;
                            continue;
                        }
                        catch(Exception e) {
                        }

                        // Reached only when starting a scan throws. The message is completed at
                        // once and the remaining folders are not scanned.
                        this.sequencer.completeMessage(this.bundle);
                        return;
                    }
                    // All scans have been started, so completion is left to their callbacks.
                    return;
                }
            }
        }
        catch(Exception e) {
            // Any failure outside the per-file handling, such as a missing FILE_PATH array, still
            // completes the message.
            this.sequencer.completeMessage(this.bundle);
            return;
        }
    }
}
