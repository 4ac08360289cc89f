/*
 * Lets several scan callbacks end in one completion: each callback adds one to the shared Counter.
 */
package com.velsania.photo_organizer;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

/**
 * Counts finished scans and completes the message once every path has been scanned.
 */
class ScanBatchCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    final MessageSequencer sequencer;
    private final Counter counter;
    private final String[] paths;
    private final Bundle bundle;

    ScanBatchCompleteListener(MessageSequencer sequencer, Counter counter, String[] paths, Bundle bundle) {
        super();
        this.sequencer = sequencer;
        this.counter = counter;
        this.paths = paths;
        this.bundle = bundle;
    }

    public void onScanCompleted(String path, Uri uri) {
        counter.increment();
        // Equality is used rather than a greater-than test. With 3 paths, for example, the first
        // two callbacks only count and the third completes the message.
        if(counter.getCount() == paths.length) {
            sequencer.completeMessage(bundle);
        }
    }
}
