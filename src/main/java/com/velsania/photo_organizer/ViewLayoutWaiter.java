/*
 * Blocks its thread until the view has a nonzero width and height, polling every 50 ms, then runs
 * the callback with null data.
 */
package com.velsania.photo_organizer;

import android.view.View;

import com.velsania.library.tasks.HandlerTask;

class ViewLayoutWaiter implements Runnable {
    final MediaViewerFragment host;
    private final View view;
    private final HandlerTask callback;

    ViewLayoutWaiter(MediaViewerFragment host, View view, HandlerTask callback) {
        super();
        this.host = host;
        this.view = view;
        this.callback = callback;
    }

    public synchronized void run() {
        // If reading the size throws, the loop is skipped and the callback runs at once.
        boolean loop = false;
        try {
            loop = (this.view.getWidth() == 0) || (this.view.getHeight() == 0);
        }
        catch(Exception e) {
        }

        // wait until the view has been laid out
        while(loop) {
            try {
                // Because run is synchronized, it holds this object's monitor, which wait
                // requires. The call acts as a 50 ms sleep that a notify could end early.
                this.wait(50);
            }
            catch(Exception e) {
            }

            loop = (this.view.getWidth() == 0) || (this.view.getHeight() == 0);
        }

        this.callback.execute(this.callback.getHandler(), (Object[])null);
    }
}
