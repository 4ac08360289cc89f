/*
 * Deletes each given path in turn, then stores the delete paths collected so far as one message in
 * the saved message container and releases the caller's token. The next queued message is started
 * afterwards unless the sequencer is already processing one.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.util.HashMap;

/**
 * Deletes the given files and queues a message for the removed paths.
 */
class MediaReindexRunnable implements Runnable {
    final MessageSequencer sequencer;
    private final String[] paths;
    private final ActiveToken callback;

    MediaReindexRunnable(MessageSequencer sequencer, String[] paths, ActiveToken callback) {
        super();
        this.sequencer = sequencer;
        this.paths = paths;
        this.callback = callback;
    }

    public void run() {
        try {
            int i = 0;
            while(true) {
                if(i <= paths.length - 1) {
                    try {
                        File ff = new File(paths[i]);
                        // A failure on one file is caught here, so the remaining paths are still
                        // tried.
                        MediaFiles.deleteFile(this.sequencer.getApplicationContext(),
                                ff, null, false);
                    }
                    catch(Exception e) {
                    }
                }
                else {
                    // This branch runs once i passes the last index, and runs at once for an empty
                    // array. The container is reloaded from disk into the static cache before the
                    // message with code 5 is added under FILE_PATH, and the whole container is
                    // then written back to container.dat in the files directory.
                    String[] deletePathsTmp = PhotoLibraryStore.takeDeletePaths(this.sequencer.getApplicationContext());
                    HashMap<String, String[]> hsMap = new HashMap<String, String[]>();
                    hsMap.put("FILE_PATH", deletePathsTmp);
                    MessageSequencer.cachedContainer = MessageSequencer.loadContainer(this.sequencer.getApplicationContext());
                    MessageSequencer.cachedContainer.addMessage(5, hsMap);
                    MessageSequencer.cachedContainer.save(new File(this.sequencer.getFilesDir().getAbsolutePath() + File.separator + "container.dat"));
                    break;
                }
                ++i;
            }

            // The token is cleared on success and on failure. The next message is started only on
            // success, and only when no message is being processed.
            callback.setActive(false);
            if(!MessageSequencer.processing) {
                this.sequencer.processNextMessage();
            }
            return;
        }
        catch (Exception e) {
            callback.setActive(false);
        }
    }
}
