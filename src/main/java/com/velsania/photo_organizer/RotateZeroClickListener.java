package com.velsania.photo_organizer;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;

/**
 * Rotation mode zero degree click listener class
 */
class RotateZeroClickListener implements View.OnClickListener {
    /**
     * {@link ImageTrimLayout} instance
     */
    private final ImageTrimLayout rotateView;
    /**
     * TextView instance representing zero degree
     */
    private final TextView tv0;
    /**
     * TextView instance representing ninety degree
     */
    private final TextView tv90;
    /**
     * TextView instance representing hundred and eighty degree
     */
    private final TextView tv180;
    /**
     * TextView instance representing two hundred and seventy degree
     */
    private final TextView tv270;
    /**
     * Selected media path
     */
    private final String path;
    /**
     * Container of image view
     */
    private final FrameLayout container;
    /**
     * {@link UtilityDialogFragment} instance
     */
    private final UtilityDialogFragment dialog;
    /**
     * Parent {@link MediaViewerFragment} instance
     */
    final MediaViewerFragment fragment;

    /**
     * Constructor
     *
     * @param fragment      Parent {@link MediaViewerFragment} instance
     * @param rotateView    {@link ImageTrimLayout} instance
     * @param container     Container of image view
     * @param dialog        {@link UtilityDialogFragment} instance
     * @param path          Selected media path
     * @param tv0           TextView instance representing zero degree
     * @param tv90          TextView instance representing ninety degree
     * @param tv180         TextView instance representing hundred and eighty degree
     * @param tv270         TextView instance representing two hundred and seventy degree
     */
    RotateZeroClickListener(MediaViewerFragment fragment, ImageTrimLayout rotateView, FrameLayout container,
                            UtilityDialogFragment dialog, String path,
                            TextView tv0, TextView tv90, TextView tv180, TextView tv270) {
        this.fragment = fragment;
        this.rotateView = rotateView;
        this.container = container;
        this.dialog = dialog;
        this.path = path;
        this.tv0 = tv0;
        this.tv90 = tv90;
        this.tv180 = tv180;
        this.tv270 = tv270;
    }

    @Override
    public void onClick(View v) {
        // The tag holds the current rotation as a Float; clicking the already selected angle does
        // nothing.
        if ((Float) rotateView.getTag() != 0) {
            // Pins the container to its current pixel size before the image is swapped, so the
            // rotated image cannot resize the layout.
            container.setLayoutParams(
                    new FrameLayout.LayoutParams(container.getWidth(), container.getHeight()));
            // Stores the angle in the dialog arguments so it is kept with the dialog state.
            dialog.getArguments().putFloat("rotate", 0.0f);
            rotateView.setTag(0.0f);
            rotateView.setImageWithRotation(path, 0.0f, false);
            // Only the selected angle is highlighted; the other three are reset to white.
            tv0.setTextColor(fragment.getResources().getColor(Colors.holo_blue));
            tv90.setTextColor(Color.WHITE);
            tv180.setTextColor(Color.WHITE);
            tv270.setTextColor(Color.WHITE);
        }
    }
}
