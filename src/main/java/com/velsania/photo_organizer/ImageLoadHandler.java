/*
 * Handler task whose execute posts a PreviewDialogRunnable carrying the given data onto the
 * handler passed to execute, not the one given to the constructor.
 */
package com.velsania.photo_organizer;

import android.os.Handler;

import com.velsania.library.tasks.HandlerTask;

class ImageLoadHandler extends HandlerTask {
final MediaViewerFragment host;

    ImageLoadHandler(MediaViewerFragment host, Handler handler) {
        super(handler);
        this.host = host;
    }

    @Override
    public void execute(final Handler hand, Object... data) {

        hand.post(new PreviewDialogRunnable(this, data));
    }

}
