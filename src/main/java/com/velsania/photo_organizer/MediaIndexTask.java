/*
 * When notified with true, builds a list of media file paths and queues it for MessageSequencer as
 * message 3 under the key FILE_PATH. It first keeps the library folders' entries that MediaFiles
 * reports as hidden from media, then asks MediaStore for the images and videos under each of them.
 * It then adds index entries under the storage roots whose files no longer exist. The static
 * shared container is reloaded, extended and saved to container.dat, and processing is started
 * only if no message is already being handled.
 */
package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class MediaIndexTask implements BooleanListener {
	final MessageSequencer service;
	private final PhotoLibraryStore finder;
	
	MediaIndexTask(MessageSequencer s, PhotoLibraryStore f) {
		service = s;
		finder = f;
	}

	@Override
	public void onValueChanged(boolean value) {
		// A false value does nothing and queues no message.
		if (!value) {
			return;
		}
		try {
			ContentResolver resolver = service.getContentResolver();
			ArrayList<String> scanRoots = MediaFiles.getStoragePaths(service.getApplicationContext(), true);
			ArrayList<String> mediaFiles = new ArrayList<String>();
			ArrayList<String> mediaRoots = new ArrayList<String>();
			ArrayList<String> libraryRoots = finder.getPaths();
			int i = 0;
			while (true) {
				if (i > libraryRoots.size() - 1) {
					break;
				}
				// A failure listing one library folder is swallowed, so the remaining folders are
				// still scanned.
				try {
					ArrayList<File> files = finder.getDirectoryItemNames(libraryRoots.get(i));
					int j = 0;
					while (true) {
						if (j > files.size() - 1) {
							break;
						}
						// Only entries hidden from media are kept. Inserting at index 0 leaves
						// them in reverse listing order.
						if (MediaFiles.isPathHiddenFromMedia(service.getApplicationContext(), files.get(j).getAbsolutePath())) {
							mediaRoots.add(0, files.get(j).getAbsolutePath());
						}
						j++;
					}
				} catch (Exception e) { }
				i++;
			}
			// Collect every indexed image and video under the library folders
			i = 0;
			while (true) {
				if (i > mediaRoots.size() - 1) {
					break;
				}
				Cursor images = null;
				try {
					// The argument gets a trailing separator and the SQL appends '%', which makes
					// a prefix match. For example, root /storage/emulated/0 gives the pattern
					// /storage/emulated/0/%, which matches files beneath it but not a sibling such
					// as /storage/emulated/0x.
					images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " like ? || '%'", new String[]{mediaRoots.get(i) + File.separator}, null);
					if (images != null && images.moveToFirst()) {
						// Rows are walked by count, calling moveToNext after each one, so a row
						// whose column read throws is skipped without stalling the cursor.
						for (int j = 0; j <= images.getCount() - 1; j++) {
							try {
								mediaFiles.add(images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
							} catch (Exception e) { }
							images.moveToNext();
						}
					}
				} catch (Exception e) { } finally {
					// images is still null when the query threw or returned null; the exception
					// that close then throws is swallowed.
					try {
						images.close();
					} catch (Exception ignored) { }
				}
				Cursor videos = null;
				try {
					videos = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + " like ? || '%'", new String[]{mediaRoots.get(i) + File.separator}, null);
					if (videos != null && videos.moveToFirst()) {
						for (int j = 0; j <= videos.getCount() - 1; j++) {
							try {
								mediaFiles.add(videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
							} catch (Exception e) { }
							videos.moveToNext();
						}
					}
				} catch (Exception e) { } finally {
					try {
						videos.close();
					} catch (Exception ignored) { }
				}
				i++;
			}
			// Add indexed entries under the storage roots whose files no longer exist
			i = 0;
			while (true) {
				if (i > scanRoots.size() - 1) {
					break;
				}
				Cursor images = null;
				try {
					images = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " like ? || '%'", new String[]{scanRoots.get(i) + File.separator}, null);
					if (images != null && images.moveToFirst()) {
						for (int j = 0; j <= images.getCount() - 1; j++) {
							try {
								// A path is added only when its file is missing and it is not
								// already listed. Existing files are never added here, and
								// contains scans the whole list each time.
								if (!(new File(images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).exists() || mediaFiles.contains(images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))))) {
									mediaFiles.add(images.getString(images.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
								}
							} catch (Exception e) { }
							images.moveToNext();
						}
					}
				} catch (Exception e) { } finally {
					try {
						images.close();
					} catch (Exception ignored) { }
				}
				Cursor videos = null;
				try {
					videos = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + " like ? || '%'", new String[]{scanRoots.get(i) + File.separator}, null);
					if (videos != null && videos.moveToFirst()) {
						for (int j = 0; j <= videos.getCount() - 1; j++) {
							try {
								if (!(new File(videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).exists() || mediaFiles.contains(videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))))) {
									mediaFiles.add(videos.getString(videos.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
								}
							} catch (Exception e) { }
							videos.moveToNext();
						}
					}
				} catch (Exception e) { } finally {
					try {
						videos.close();
					} catch (Exception ignored) { }
				}
				i++;
			}
			// The static cachedContainer is loaded again before the message is added, and the
			// result is written to container.dat in the service's files directory.
			MessageSequencer.cachedContainer = MessageSequencer.loadContainer(service.getApplicationContext());
			HashMap<String, String[]> params = new HashMap<String, String[]>();
			params.put("FILE_PATH", mediaFiles.toArray(new String[0]));
			MessageSequencer.cachedContainer = MessageSequencer.loadContainer(service.getApplicationContext());
			MessageSequencer.cachedContainer.addMessage(3, params);
			MessageSequencer.cachedContainer.save(new File(service.getFilesDir().getAbsolutePath() + File.separator + "container.dat"));
			// processNextMessage runs only while the static processing flag is false, so a run
			// already in progress is not started a second time.
			if (!MessageSequencer.processing) {
				service.processNextMessage();
			}
			return;
		} catch (Exception ignored) {
			MessageSequencer.cachedContainer = MessageSequencer.loadContainer(service.getApplicationContext());
			HashMap<String, String[]> params = new HashMap<String, String[]>();
			params.put("FILE_PATH", new String[0]);
			MessageSequencer.cachedContainer = MessageSequencer.loadContainer(service.getApplicationContext());
			MessageSequencer.cachedContainer.addMessage(3, params);
			MessageSequencer.cachedContainer.save(new File(service.getFilesDir().getAbsolutePath() + File.separator + "container.dat"));
			if (!MessageSequencer.processing) {
				service.processNextMessage();
			}
		}
	}
}
