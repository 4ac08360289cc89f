/*
 * On click, replaces the ratios, tags and icons in the settings dialog's arguments with
 * one-element arrays holding this listener's values, then reports the dialog to the host as button
 * 0.
 */
package com.velsania.photo_organizer;

import android.os.Bundle;
import android.view.View;

import com.velsania.library.dialogs.UtilityDialogFragment;

class RatioClickListener implements View.OnClickListener {
    final MediaViewerFragment host;
    private final UtilityDialogFragment settings;
    private final String tag;
    private final float ratio;
    private final int icon;

    RatioClickListener(MediaViewerFragment host, UtilityDialogFragment settings, float ratio, String tag, int icon) {
        super();
        this.host = host;
        this.settings = settings;
        this.ratio = ratio;
        this.tag = tag;
        this.icon = icon;
    }

    public void onClick(View v) {
        try {
            Bundle bundle = this.settings.getArguments();
            // Any earlier arrays under these keys are overwritten. A null arguments bundle throws
            // and the click is ignored.
            bundle.putFloatArray("ratios", new float[]{ratio});
            bundle.putStringArray("tags", new String[]{tag});
            bundle.putIntArray("icons", new int[]{icon});
            host.onDialogButton(settings, 0);
        }
        catch(Exception e) {
        }
    }
}
