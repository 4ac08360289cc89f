/*
 * One listener is created per scanned folder in MediaScanRunnable. All of them share a Counter,
 * and the callback that raises it to the folder count completes the owner's sequencer message.
 */
package com.velsania.photo_organizer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

class ScanBatchListener implements MediaScannerConnection.OnScanCompletedListener {
    final MediaScanRunnable owner;
    private final Counter counter;
    private final String[] paths;
    private final Bundle bundle;

    ScanBatchListener(MediaScanRunnable owner, Counter counter, String[] paths, Bundle bundle) {
        super();
        this.owner = owner;
        this.counter = counter;
        this.paths = paths;
        this.bundle = bundle;
    }

    public void onScanCompleted(String path, Uri uri) {
        this.counter.increment();
        // With 2 folders, the first callback only counts, and the second reaches 2 and completes
        // the message.
        if(this.counter.getCount() == this.paths.length) {
            this.owner.sequencer.completeMessage(this.bundle);
        }
    }
}
