/*
 * Scan callback that counts down a shared Counter and drops the media store row of a scanned path
 * that is no longer on disk. It completes the owner's sequencer message whenever the shared token
 * is active.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

class ScanCleanupListener implements MediaScannerConnection.OnScanCompletedListener {
    final ScanTask2 owner;
    private final ContentResolver contentResolver;
    private final Counter counter;
    private final ActiveToken wait;
    private final Bundle bundle;

    ScanCleanupListener(ScanTask2 owner, Counter counter, ContentResolver contentResolver, ActiveToken wait, Bundle bundle) {
        super();
        this.owner = owner;
        this.counter = counter;
        this.contentResolver = contentResolver;
        this.wait = wait;
        this.bundle = bundle;
    }

    public void onScanCompleted(String path, Uri uri) {
        this.counter.decrement();
        // drop media store entries of files that no longer exist
        if (!(new File(path)).exists()) {
            // The row is removed through the Uri reported by the scan, so a stale entry of a
            // deleted file disappears.
            this.contentResolver.delete(uri, null, null);
        }

        // Completion depends only on the token, not on the counter reaching zero. Every callback
        // that finds the token active completes the message.
        if(this.wait.isActive()) {
            this.owner.sequencer.completeMessage(this.bundle);
        }
    }
}
