/*
 * Scan callback that counts down a shared Counter for each scanned path and removes that path's
 * media store row when the file is gone. It then completes the owner's sequencer message whenever
 * the shared token is active.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

class ScanCleanupListenerCopy implements MediaScannerConnection.OnScanCompletedListener {
    final ScanTask2 owner;
    private final ContentResolver contentResolver;
    private final Counter counter;
    private final ActiveToken wait;
    private final Bundle bundle;

    ScanCleanupListenerCopy(ScanTask2 owner, Counter counter, ContentResolver contentResolver, ActiveToken wait, Bundle bundle) {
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
            // Deletes through the Uri reported by the scan, so only the scanned entry is affected.
            this.contentResolver.delete(uri, null, null);
        }

        // The check uses the token, not the counter. The counter is only decremented here and
        // never tested.
        if(this.wait.isActive()) {
            this.owner.sequencer.completeMessage(bundle);
        }
    }
}
