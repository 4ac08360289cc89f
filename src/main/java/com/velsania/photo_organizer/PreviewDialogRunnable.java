/*
 * Runs on the handler thread with the data given to ImageLoadHandler.execute. The data is either
 * null or a File at index 0 followed by a rotation Float at index 1.
 */
package com.velsania.photo_organizer;

import java.io.File;

import com.velsania.library.dialogs.UtilityDialogFragment;

/**
 * Dismisses the wait dialog and shows the preview of the trimmed bitmap.
 */
class PreviewDialogRunnable implements Runnable {
    final ImageLoadHandler owner;
    private final Object[] data;

    PreviewDialogRunnable(ImageLoadHandler owner, Object[] data) {
        super();
        this.owner = owner;
        this.data = data;
    }

    public void run() {
        try {
            // This step is guarded on its own, so a missing wait dialog does not stop the preview
            // from opening.
            UtilityDialogFragment waitPopup = (UtilityDialogFragment)this.owner.host.getFragmentManager().findFragmentByTag("WaitDialog");
            waitPopup.dismiss();
        }
        catch(Exception e) {
        }

        try {
        // Null data means no trimmed file was produced, so only the dismissal happens. A wrong
        // type at either index is caught and no dialog opens.
        if(data != null) {
            this.owner.host.showRotateDialog(((File) data[0]).getAbsolutePath(), (float) data[1], "TrimmedBitmapPreviewDialog");
        }
        }
        catch(Exception e) {
        }

    }
}
