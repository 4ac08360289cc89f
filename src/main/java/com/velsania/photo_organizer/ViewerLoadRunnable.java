/*
 * Runs on the handler thread. It fixes the view at its current pixel size, then loads the image
 * from the settings' path and rotation into the child tagged ImageViewerView.
 */
package com.velsania.photo_organizer;

import android.view.View;
import android.widget.FrameLayout;

import com.velsania.library.dialogs.UtilityDialogFragment;

class ViewerLoadRunnable implements Runnable {
    final ViewerLoadHandler owner;
    private final View view;
    private final UtilityDialogFragment settings;

    ViewerLoadRunnable(ViewerLoadHandler owner, View view, UtilityDialogFragment settings) {
        super();
        this.owner = owner;
        this.view = view;
        this.settings = settings;
    }

    public void run() {
        try {
            // Pins the size first so that loading the image cannot resize the container.
            this.view.setLayoutParams(new FrameLayout.LayoutParams(this.view.getWidth(), this.view.getHeight()));
            ((ImageTrimLayout)this.view.findViewWithTag("ImageViewerView")).setImageWithRotation(this.settings.getArguments().getString("path"), this.settings.getArguments().getFloat("rotate"), false);
            // The rotation Float replaces the string tag and is what the rotate click listeners
            // read back. After this line, the child can no longer be found by its string tag.
            this.view.findViewWithTag("ImageViewerView").setTag(Float.valueOf(this.settings.getArguments().getFloat("rotate")));
        }
        catch(Exception e) {
        }
    }
}
