/*
 * Listener that AlbumLoadTask passes to mediaIndex.startScan. When onValueChanged fires, the
 * boolean is forwarded to the callback, and then album covers are decoded storage by storage. Each
 * album's cover comes from its cover file, rotated by EXIF orientation. If there is no cover file,
 * it comes from the cached thumbnail of the first entry of its MediaInfo in albumAdapters. Each
 * storage's results go to the callback as {index, thumbnail map, MediaInfo map}. An exception
 * outside the per-album handling sends null params instead.
 */
package com.velsania.photo_organizer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.velsania.library.tasks.HandlerTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class ThumbnailDecodeCallback implements BooleanListener {
	private final HandlerTask callback;
	private final ActiveToken cancelToken;
	private final PhotoLibraryStore mediaIndex;
	final AlbumLoadTask task;

	ThumbnailDecodeCallback(AlbumLoadTask albumLoadTask,
			HandlerTask callback, PhotoLibraryStore mediaIndex,
			ActiveToken cancelToken) {
		this.task = albumLoadTask;
		this.callback = callback;
		this.mediaIndex = mediaIndex;
		this.cancelToken = cancelToken;
	}

	@Override
	public void onValueChanged(boolean isItemController) {
		try {
			// The callback runs once with the Boolean before any decoding, then once for each
			// storage.
			this.callback.execute(this.callback.getHandler(),
					new Object[]{Boolean.valueOf(isItemController)});
			ArrayList<String> mainDirectories = mediaIndex.getPaths();
			for (int indexController = 0; indexController <= mainDirectories
					.size() - 1; indexController++) {
				HashMap<String, MediaInfo> albumAdapters = new HashMap();
				HashMap<String, Bitmap> thumbnail = new HashMap();
				ArrayList<File> subDirectories =mediaIndex
						.getDirectoryItemNames(mainDirectories
								.get(indexController));
				// The inner loop stops early when the load is no longer current, but that
				// storage's partial map is still sent below.
				for (int indexSubDirectory = 0; indexSubDirectory <= subDirectories
						.size() - 1
						&& cancelToken.isActive()
						&& AlbumListFragment.albumPaths
								.contains(cancelToken); indexSubDirectory++) {
					// Per-album exceptions are ignored, so one bad directory does not stop the
					// rest.
					try {
						String albumAbsolutePath = ((File)subDirectories
								.get(indexSubDirectory)).getAbsolutePath();
						// A non-null cover path takes priority over the MediaInfo thumbnail.
						String path = PhotoLibraryStore.getAlbumCoverPath(
								this.task.fragment.getActivity(),
								albumAbsolutePath);
						Bitmap coverBitmap = null;
						if (path != null) {
							float degrees;
							try {
								// A missing or non-numeric orientation falls back to 0 degrees.
								degrees = MediaFiles
										.orientationToDegrees(Integer
												.parseInt(new ExifInterface(path)
														.getAttribute(ExifInterface.TAG_ORIENTATION)));
							} catch (NumberFormatException ex) {
								degrees = 0.0f;
							} catch (IOException ex) {
								degrees = 0.0f;
							}
							try {
								coverBitmap = BitmapFactory.decodeFile(path);
								if (degrees != 0.0f) {
									// The unrotated bitmap is kept if rotating fails
									try {
										Matrix matrix = new Matrix();
										matrix.postRotate(degrees);
										coverBitmap = Bitmap.createBitmap(
												coverBitmap, 0, 0,
												coverBitmap.getWidth(),
												coverBitmap.getHeight(),
												matrix, true);
									} catch (Exception ex) {
									}
								}
							} catch (Exception ex) {
								coverBitmap = null;
							}
						} else if (AlbumListFragment.albumAdapters
								.containsKey(albumAbsolutePath)
								&& ((MediaInfo) AlbumListFragment.albumAdapters
										.get(albumAbsolutePath))
										.getVisibleCount() != 0
								&& ((MediaInfo) AlbumListFragment.albumAdapters
										.get(albumAbsolutePath))
										.getCaption(0) != null) {
							// This fallback needs a MediaInfo from the last pass with a visible
							// entry and a first caption; the first description is read as degrees,
							// and a non-numeric value leaves 0.
							float degrees = 0.0f;
							try {
								degrees = Float
										.parseFloat(((MediaInfo) AlbumListFragment.albumAdapters
												.get(albumAbsolutePath))
												.getDescription(0));
							} catch (NumberFormatException ex2) {
							}
							try {
								// The thumbnail file is the first entry's caption plus .jpg inside
								// MediaFiles.thumbnailDir.
								coverBitmap = BitmapFactory
										.decodeFile(MediaFiles.thumbnailDir
												+ File.separator
												+ ((MediaInfo) AlbumListFragment.albumAdapters
														.get(albumAbsolutePath))
														.getCaption(0)
												+ ".jpg");
								if (degrees != 0.0f) {
									// The unrotated bitmap is kept if rotating fails
									try {
										Matrix matrix2 = new Matrix();
										matrix2.postRotate(degrees);
										coverBitmap = Bitmap.createBitmap(
												coverBitmap, 0, 0,
												coverBitmap.getWidth(),
												coverBitmap.getHeight(),
												matrix2, true);
									} catch (Exception ex) {
									}
								}
							} catch (Exception ex) {
							}
						}
						// A bitmap is stored only while the load is current and only with positive
						// width and height.
						if (cancelToken.isActive()
								&& AlbumListFragment.albumPaths
										.contains(cancelToken)
								&& coverBitmap != null
								&& coverBitmap != null
								&& coverBitmap.getWidth() > 0
								&& coverBitmap.getHeight() > 0) {
							thumbnail
									.put(((File) subDirectories
											.get(indexSubDirectory))
											.getAbsolutePath(),
											coverBitmap);
						} else {
							// Bitmaps that are not stored are recycled; a null bitmap throws
							// NullPointerException, which is ignored.
							try {
								coverBitmap.recycle();
							} catch (NullPointerException ex3) {
							}
						}
					} catch (Exception e) {
					}
				}
				// Sent even when the map is empty, so the receiver gets one message per storage.
				this.callback.execute(this.callback.getHandler(),
						new Object[]{Integer.valueOf(indexController),
								thumbnail, albumAdapters});
			}
		} catch (Exception e) {
			// Null params signal that the whole pass failed.
			this.callback.execute(this.callback.getHandler(),
					(Object[]) null);
		}
	}
}
