/*
 * Click handler for the 270 degree option of a rotate dialog. It records 270 in the dialog
 * arguments and in the image view's tag, redraws the image at that angle, and highlights the
 * fourth label while turning the others white. The image view's tag must already hold the current
 * angle as a Float, or the unboxing on click throws.
 */
package com.velsania.photo_organizer;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;

class Rotate270ClickListener implements View.OnClickListener {
    final MediaViewerFragment host;
    private final FrameLayout layout;
    private final ImageTrimLayout imageView;
    private final String path;
    private final TextView labelThree;
    private final TextView labelTwo;
    private final TextView labelOne;
    private final TextView labelFour;
    private final UtilityDialogFragment settings;

    Rotate270ClickListener(MediaViewerFragment host, ImageTrimLayout imageView, FrameLayout layout, UtilityDialogFragment settings, String path, TextView labelOne, TextView labelTwo, TextView labelThree, TextView labelFour) {
        super();
        this.host = host;
        this.imageView = imageView;
        this.layout = layout;
        this.settings = settings;
        this.path = path;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }

    public void onClick(View v) {
        // Clicking the angle that is already selected does nothing, so the image is not reloaded.
        if(((Float) imageView.getTag()).floatValue() != 270) {
            // Pins the container to its current pixel size so that reloading the rotated image
            // cannot change it.
            layout.setLayoutParams(new FrameLayout.LayoutParams(layout.getWidth(), layout.getHeight()));
            // The dialog reads this argument later; the tag keeps the angle for the next click's
            // comparison.
            settings.getArguments().putFloat("rotate", 270);
            imageView.setTag(Float.valueOf(270));
            imageView.setImageWithRotation(path, 270, false);
            labelOne.setTextColor(Color.WHITE);
            labelTwo.setTextColor(Color.WHITE);
            labelThree.setTextColor(Color.WHITE);
            labelFour.setTextColor(host.getResources().getColor(Colors.holo_blue));
        }
    }
}
