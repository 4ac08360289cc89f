/*
 * Makes sure a folder exists and then signals a callback. When the folder had to be created, it
 * inserts a placeholder image row, scans the folder, and leaves completion to
 * DummyRemovalListener, which removes the row and fires the callback. Otherwise the callback fires
 * at once.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class FolderScanTask implements Runnable {
  final PhotoListFragment owner;
  private final NativeFile folder;
  private final HandlerTask callback;

  FolderScanTask(PhotoListFragment owner, NativeFile folder, HandlerTask callback) {
    this.owner = owner;
    this.folder = folder;
    this.callback = callback;
  }

  @Override
  public void run() {
    // mkdirs returns true only when it created the folder, so an existing folder, or a failed
    // create, skips the scan and goes straight to the callback.
    if (folder.mkdirs()) {
      ContentResolver contentResolver = owner.getActivity().getContentResolver();
      // A placeholder entry lets the media store pick up the new folder; it is removed once the scan completes
      ContentValues contentValues = new ContentValues();
      contentValues.put("_data", new StringBuilder(String.valueOf(folder.getAbsolutePath())).append(File.separator).append("dummy.jpg").toString());
      contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
      // The callback is not fired here; it runs only after the scan reports completion.
      MediaScannerConnection.scanFile(owner.getActivity().getApplicationContext(), new String[]{folder.getAbsolutePath()}, new String[]{"*/*"}, new DummyRemovalListener(this, contentResolver, folder, callback));
      return;
    }
    callback.execute(callback.getHandler(), null);
  }
}
