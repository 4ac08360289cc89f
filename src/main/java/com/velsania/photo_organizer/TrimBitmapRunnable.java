/*
 * Writes the trimmed bitmap as a JPEG in the external cache, named after the current media item,
 * and copies the item's rotation into its EXIF orientation. It then removes the file from the
 * media index and passes the file and rotation to the HandlerTask. The current item comes from the
 * host fragment's MEDIA_INFO and CURTRENT_POSITION arguments. A null bitmap or a failure while
 * saving leads to execute with null data instead.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import com.velsania.library.tasks.HandlerTask;

/**
 * Saves the trimmed bitmap into the cache directory and hands the file and its rotation to the callback.
 */
class TrimBitmapRunnable implements Runnable {
    final MediaViewerFragment host;
    private final Bitmap bitmap;
    private final HandlerTask callback;

    TrimBitmapRunnable(MediaViewerFragment host, Bitmap bitmap, HandlerTask callback) {
        super();
        this.host = host;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    public void run() {
        MediaInfo mediaList = (MediaInfo)host.getArguments().getSerializable("MEDIA_INFO");
        // The position defaults to 0 when the CURTRENT_POSITION key is absent.
        File fle = new File(mediaList.getPath(host.getArguments().getInt("CURTRENT_POSITION", 0)));
        // The item's description is parsed as the rotation in degrees. This line runs outside the
        // try, so a non-numeric description throws out of run before the callback is reached.
        float rot = Float.parseFloat(mediaList.getDescription(host.getArguments().getInt("CURTRENT_POSITION", 0)));
        if(bitmap != null) {
            try {
                File temp = null;
                // 46 is the char '.', so only the last extension is stripped: photo.v1.png becomes
                // photo.v1 and then photo.v1_trim.jpg. A name without a dot is used whole.
                int pos = fle.getName().lastIndexOf(46);
                String fl = "";
                if(pos >= 0) {
                    fl = fle.getName().substring(0, pos);
                }
                else {
                    fl = fle.getName();
                }

                // The same item always maps to the same cache file, so a later trim of it
                // overwrites the earlier one.
                temp = new File(host.getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + fl + "_trim.jpg");

                FileOutputStream fos = new FileOutputStream(temp);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The stream is closed before the orientation is written into the file.
                fos.close();
                // Only exactly 0, 90, 180 and 270 are mapped to EXIF constants; any other rotation
                // skips this step.
                if(rot == 0) {
                    MediaFiles.setOrientation(host.getActivity(), temp, ExifInterface.ORIENTATION_NORMAL);
                }
                else if(rot == 90) {
                    MediaFiles.setOrientation(host.getActivity(), temp, ExifInterface.ORIENTATION_ROTATE_90);
                }
                else if(rot == 180) {
                    MediaFiles.setOrientation(host.getActivity(), temp, ExifInterface.ORIENTATION_ROTATE_180);
                }
                else if(rot == 270) {
                    MediaFiles.setOrientation(host.getActivity(), temp, ExifInterface.ORIENTATION_ROTATE_270);
                }
                MainActivity.getDatabaseHelper(host.getActivity()).removeFromIndex(host.getActivity(), MainActivity.openMediaDatabase(host.getActivity()), temp);
                // The bitmap is recycled on both the success and the failure path, so the caller
                // must not use it after run.
                bitmap.recycle();
                // data[0] is the File and data[1] the boxed rotation, which is the layout
                // PreviewDialogRunnable reads.
                callback.execute(callback.getHandler(), temp, rot);
            }
            catch(Exception e) {
                bitmap.recycle();
                callback.execute(callback.getHandler(), (Object[])null);
            }
        }
        else {
            callback.execute(callback.getHandler(), (Object[])null);
        }
    }
}
