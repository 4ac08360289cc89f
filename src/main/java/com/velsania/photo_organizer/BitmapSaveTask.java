/*
 * Writes a cropped bitmap to a JPEG in the external cache directory on a worker thread, then
 * reports the outcome through a HandlerTask. Success passes the written File as the only
 * parameter; a null bitmap or any exception passes a null parameter array instead. The bitmap is
 * recycled on both the success and exception paths, so callers must not reuse it afterwards.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.io.FileOutputStream;

class BitmapSaveTask implements Runnable {
	final CropRotateFragment owner;
	private final Bitmap bmp;
	private final File targetFile;
	private final HandlerTask handler;
	
	
	BitmapSaveTask(CropRotateFragment owner, Bitmap bmp, File targetFile, HandlerTask handler) {
		this.owner = owner;
		this.bmp = bmp;
		this.targetFile = targetFile;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
		if (bmp != null) {
			try {
				int index = targetFile.getName().lastIndexOf('.');
				String prefix = index >= 0 ? targetFile.getName().substring(0, index) : targetFile.getName();
				// The cache file is named after the target with its last extension dropped:
				// "photo.jpeg" gives "photo_trim.jpg", "archive.tar.gz" gives
				// "archive.tar_trim.jpg", and a name with no dot is used whole.
				File trimmed = new File(owner.getActivity().getExternalCacheDir().getAbsolutePath() + File.separator + prefix + "_trim.jpg");
				FileOutputStream fos = new FileOutputStream(trimmed);
				bmp.compress(CompressFormat.JPEG, 100, fos);
				fos.close();
				
				MainActivity.getDatabaseHelper(owner.getActivity()).removeFromIndex(owner.getActivity(), MainActivity.openMediaDatabase(owner.getActivity()), trimmed);
				bmp.recycle();
				handler.execute(handler.getHandler(), trimmed);
			} catch (Exception e) {
				bmp.recycle();
				// The cast makes params itself null, not an array holding one null, which is what
				// TrimResultRunnable tests for.
				handler.execute(handler.getHandler(), (Object[]) null);
			}
		} else {
			handler.execute(handler.getHandler(), (Object[]) null);
		}
	}
}
