/*
 * Finishes the placeholder step begun by FolderScanTask. When the media scan of a newly created
 * folder completes, it deletes the placeholder image row from the media store and then fires the
 * caller's callback with no arguments.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.velsania.library.io.NativeFile;
import com.velsania.library.tasks.HandlerTask;

import java.io.File;

class DummyRemovalListener implements MediaScannerConnection.OnScanCompletedListener {
  final FolderScanTask parent;
  private final ContentResolver resolver;
  private final NativeFile folder;
  private final HandlerTask callback;

  DummyRemovalListener(FolderScanTask parent, ContentResolver resolver, NativeFile folder, HandlerTask callback) {
    this.parent = parent;
    this.resolver = resolver;
    this.folder = folder;
    this.callback = callback;
  }

  public void onScanCompleted(String path, Uri uri) {
    // The selection matches the exact _data value FolderScanTask inserted (folder path, separator,
    // dummy.jpg); the scan's own path and uri are not used.
    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data = ?", new String[]{new StringBuilder(String.valueOf(folder.getAbsolutePath())).append(File.separator).append("dummy.jpg").toString()});
    callback.execute(callback.getHandler(), null);
  }
}
