/*
 * Handler task whose execute ignores its arguments and posts a ViewerLoadRunnable for the stored
 * view and settings.
 */
package com.velsania.photo_organizer;

import android.os.Handler;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.library.tasks.HandlerTask;

class ViewerLoadHandler extends HandlerTask {

final MediaViewerFragment host;
    private final View view;
    private final UtilityDialogFragment settings;

    ViewerLoadHandler(MediaViewerFragment host, Handler handler, View view, UtilityDialogFragment settings) {
        super(handler);
        this.host = host;
        this.view = view;
        this.settings = settings;
    }

    /**
     * The runnable goes to the handler given at construction, not the handler parameter.
     */
    @Override
    public void execute(Handler handler, Object... data) {
        ((Handler)this.getHandler()).post(new ViewerLoadRunnable(this, this.view, this.settings));
    }
}
