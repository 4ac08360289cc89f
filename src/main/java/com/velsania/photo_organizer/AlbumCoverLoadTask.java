/*
 * Runs off the UI thread to finish loading one album row: it reads the album path and MediaInfo
 * from the Bundle, decodes a cover bitmap from the album's cover file or from the thumbnail of the
 * first media entry, and stores the count and bitmap in the PhotoAlbumAdapter of that storage's
 * ListView. A load counts as current only while cancelToken is active and still in the static
 * AlbumListFragment.albumPaths list, and these two checks are repeated before each later stage.
 * After caching, the album is recorded in pendingPaths and a reload of unloaded albums may be
 * queued. When enough albums are pending, the database is saved and CacheManager is started. It
 * always ends by posting a ListRefreshTask to the handler.
 */
package com.velsania.photo_organizer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class AlbumCoverLoadTask implements Runnable {
	private final ActiveToken cancelToken;
	private final Handler handler;
	final AlbumListFragment fragment;
	private final PhotoLibraryStore mediaIndex;
	private final Bundle state;
	private final Counter loadedCount;
	/**
	 * One flag per entry of this storage's directory list; an entry that is false and not queued
	 * in pageHelper is picked up by the reload pass below.
	 */
	private final boolean[] loadedInfo;
	private final int storagePosition;
	private final ArrayList storagePaths;

	AlbumCoverLoadTask(AlbumListFragment albumListFragment,
			ActiveToken cancelToken, Bundle args, Handler handler,ArrayList storagePaths, int storagePosition,
			PhotoLibraryStore mediaIndex, boolean[] loadedInfo, Counter loadedCount) {
		this.fragment = albumListFragment;
		this.cancelToken = cancelToken;
		this.state = args;
		this.handler = handler;
		this.storagePaths=storagePaths;
		this.storagePosition=storagePosition;
		this.mediaIndex = mediaIndex;
		this.loadedInfo = loadedInfo;
		this.loadedCount = loadedCount;
	}

	@Override
	public void run() {
		try {
			float degrees;
			int updatesLoaded;
			if (cancelToken.isActive() && AlbumListFragment.albumPaths.contains(cancelToken)) {
				MediaInfo mediaInfo = (MediaInfo) state.getSerializable("TARGET_MEDIA_INFO");
				String albumPath = state.getString("TARGET_ALBUM_PATH");
				Bitmap thumbnail = null;
				// FLUG_CHECK defaults to true when absent; AlbumReloadTask sets it when the album
				// has videos or entries. The filtered MediaInfo is saved on its own thread, and
				// this task does not wait for it.
				if (state.getBoolean("FLUG_CHECK", true)) {
					MediaInfo tempInfo = mediaInfo
							.filterExisting(this.fragment.getActivity()
									.getApplicationContext());
					if (tempInfo.getVisibleCount() > 0) {
						new Thread(
								new MediaInfoSaveTask(
										this, tempInfo)).start();
					}
				}
				// If the album is queued in pageHelper, finishCurrent is called with this task's
				// handler and state before the cover is looked up.
				if (this.fragment.pageHelper.isQueued(albumPath)) this.fragment.pageHelper.finishCurrent(handler, state);
				String thumbCoverPath = PhotoLibraryStore
						.getAlbumCoverPath(this.fragment.getActivity(),
								albumPath);
				// No cover is decoded when the album has no visible items and no cover file;
				// thumbnail stays null and the empty-album branch below caches null.
				if (!(mediaInfo.getVisibleCount() == 0 && thumbCoverPath == null)) {
					if (thumbCoverPath != null) {
						// The cover file is decoded only when the adapter has no thumbnail for
						// this album yet; otherwise thumbnail stays null.
						if (!((PhotoAlbumAdapter) ((ListView) this.fragment.albumViews
								.get(storagePaths.get(storagePosition)))
								.getAdapter()).hasThumbnail(albumPath)) {
							Bitmap tempCover;
							try {
								// The EXIF orientation is mapped to a rotation angle; a missing or
								// non-numeric tag, or an unreadable file, gives 0 so the bitmap is
								// used unrotated.
								degrees = MediaFiles
										.orientationToDegrees(Integer
												.parseInt(new ExifInterface(
														thumbCoverPath)
														.getAttribute(ExifInterface.TAG_ORIENTATION)));
							} catch (NumberFormatException ex) {
								degrees = 0.0f;
							} catch (IOException ex2) {
								degrees = 0.0f;
							}
							Matrix matrix = new Matrix();
							matrix.postRotate(degrees);
							updatesLoaded = 1;
							tempCover = null;
							// Retries on out-of-memory until a bitmap is decoded or the load is cancelled
							while (updatesLoaded != 0 && cancelToken.isActive()) {
								// If the token leaves albumPaths mid-retry, the loop stops and
								// keeps whatever bitmap the last attempt produced.
								if (!AlbumListFragment.albumPaths
										.contains(cancelToken)) {
									thumbnail = tempCover;
									break;
								}
								try {
									tempCover = BitmapFactory.decodeFile(PhotoLibraryStore.getAlbumCoverPath(this.fragment.getActivity(), albumPath));
									if (degrees != 0.0f) {
										tempCover = Bitmap.createBitmap(
												tempCover, 0, 0,
												tempCover.getWidth(),
												tempCover.getHeight(),
												matrix, true);
									}
									// A null decode or a NullPointerException ends the loop.
									// An OutOfMemoryError leaves updatesLoaded at 1, so the same
									// decode is tried again.
									updatesLoaded = 0;
								} catch (NullPointerException ex3) {
									updatesLoaded = 0;
								} catch (OutOfMemoryError ex4) {
								}
							}
							thumbnail = tempCover;
						}
					} else {
						Bitmap cover;
						try {
							// Without a cover file, the first entry's description is read as a
							// rotation in degrees; a non-numeric value gives 0.
							degrees = Float.parseFloat(mediaInfo.getDescription(0));
						} catch (NumberFormatException ex5) {
							degrees = 0.0f;
						}
						MediaScanner databaseHelper = MainActivity.getDatabaseHelper(this.fragment.getActivity());
						Matrix matrixToScale = new Matrix();
						matrixToScale.postRotate(degrees);
						// Only a local first entry is loaded; otherwise the loop is skipped and
						// cover stays null.
						updatesLoaded = mediaInfo.isLocal(0) ? 1 : 0;
						cover = null;
						// Retries until a non-empty bitmap is loaded or the load is cancelled
						while (updatesLoaded != 0 && cancelToken.isActive() && AlbumListFragment.albumPaths.contains(cancelToken)) {
							try {
								cover = databaseHelper.loadThumbnail(this.fragment.getActivity().getApplicationContext(), mediaInfo.getPath(0), mediaInfo.getCaption(0), true);
								if (degrees != 0.0f) {
									cover = Bitmap.createBitmap(cover, 0, 0, cover.getWidth(),
											cover.getHeight(), matrixToScale, true);
								}
								// A zero-sized bitmap, or a null one when no rotation runs, sets
								// updatesLoaded back to 1, so loadThumbnail is called again while
								// the load stays current.
								updatesLoaded = cover != null && cover.getWidth() > 0
										&& cover.getHeight() > 0 ? 0 : 1;
							} catch (NullPointerException ex6) {
								updatesLoaded = 0;
							} catch (OutOfMemoryError ex7) {
							}
						}
						thumbnail = cover;
					}
				}
				if (cancelToken.isActive() && AlbumListFragment.albumPaths.contains(cancelToken)) {
					((PhotoAlbumAdapter) ((ListView) this.fragment.albumViews.get(storagePaths.get(storagePosition))).getAdapter()).setPhotoCount(albumPath,mediaInfo.getVisibleCount());
					// An empty album caches a null thumbnail; otherwise cacheThumbnail is called
					// only for a bitmap with positive width and height.
					if (mediaInfo.getVisibleCount() == 0) {
						((PhotoAlbumAdapter) ((ListView) this.fragment.albumViews
								.get(storagePaths.get(storagePosition)))
								.getAdapter()).cacheThumbnail(albumPath, null);
					} else if (thumbnail != null
							&& thumbnail.getWidth() > 0
							&& thumbnail.getHeight() > 0) {
						((PhotoAlbumAdapter) ((ListView) this.fragment.albumViews
								.get(storagePaths.get(storagePosition)))
								.getAdapter()).cacheThumbnail(albumPath, thumbnail);
					}
					if (!cancelToken.isActive()
							|| !AlbumListFragment.albumPaths
									.contains(cancelToken)) {
						return;
					}
					// The album's MediaInfo goes into the static pendingPaths map keyed by path;
					// the map's size drives the completion check below.
					AlbumListFragment.pendingPaths.put(albumPath, mediaInfo);
					// Once AlbumReloadTask has flagged this storage in loadedFlags, albums still
					// not loaded and not queued are gathered for another reload pass, and
					// updatesLoaded counts them.
					if (((Boolean) this.fragment.loadedFlags
							.get(storagePaths.get(storagePosition)))
							.booleanValue()) {
						ArrayList<Integer> updatePositions = new ArrayList();
						ArrayList<String> updatePaths = new ArrayList();
						updatesLoaded = 0;
						int directoryNo = 0;
						while (directoryNo <= mediaIndex
								.getDirectoryItemNames(
										(String) storagePaths
												.get(storagePosition)).size() - 1) {
							String str;
							if (mediaIndex
									.getDirectoryItemNames(
											(String) storagePaths
													.get(storagePosition))
									.get(directoryNo) != null) {
								str = ((File) mediaIndex
										.getDirectoryItemNames(
												(String) storagePaths
														.get(storagePosition))
										.get(directoryNo)).getAbsolutePath();
							} else {
								// A null directory entry is the catch-all album, keyed as
								// ALL_OTHER_MEDIA.
								str = "ALL_OTHER_MEDIA";
							}
							if (!this.loadedInfo[directoryNo]
									&& !this.fragment.pageHelper
											.isQueued(str)) {
								updatesLoaded++;
								updatePositions.add(
										Integer.valueOf(directoryNo));
								updatePaths.add(str);
							}
							directoryNo++;
						}
						if (updatesLoaded > 0) {
							// Example: if positions 2 and 5 are pending, RELOAD_ALBUM_POSITIONS is
							// {2,5}, RELOAD_ALBUM_PATHS holds their two paths, and
							// RELOADED_ALBUM_COUNT 0 makes AlbumReloadTask start at the first
							// element.
							int[] old_albums = new int[updatePositions.size()];
							String[] new_albums = (String[]) updatePaths
									.toArray(new String[0]);
							for (updatesLoaded = 0; updatesLoaded <= updatePositions
									.size() - 1; updatesLoaded++) {
								old_albums[updatesLoaded] = ((Integer[]) updatePositions
										.toArray(new Integer[0]))[updatesLoaded]
										.intValue();
							}
							Bundle args = new Bundle();
							args.putSerializable("STATE_NOTIFIER",
									cancelToken);
							args.putSerializable("LOADED_ALBUM_COUNT",
									loadedCount);
							args.putBooleanArray("LOADED_INFO",
									loadedInfo);
							args.putIntArray(
									"RELOAD_ALBUM_POSITIONS",
									old_albums);
							args.putStringArray(
									"RELOAD_ALBUM_PATHS",
									new_albums);
							args.putInt(
									"RELOADED_ALBUM_COUNT",
									0);
							args.putInt("STORAGE_POSITION",
									storagePosition);
							this.fragment.loadAlbum(handler, args);
						}
					} else {
						updatesLoaded = 0;
					}
					// albumTotal is 1 plus each storage's list size minus one; for two storages of
					// 4 and 3 entries it is 1+3+2 = 6.
					int albumTotal = 1;
					for (int storageNo = 0; storageNo <= this.storagePaths
							.size() - 1; storageNo++) {
						albumTotal += mediaIndex
								.getDirectoryItemNames(
										(String) storagePaths
												.get(storageNo))
								.size() - 1;
					}
					// updatesLoaded becomes 1 only when no reload was queued and pendingPaths
					// holds at least albumTotal entries; it is then passed on as ListRefreshTask's
					// complete flag.
					updatesLoaded = updatesLoaded == 0 && AlbumListFragment.pendingPaths
							.size() >= albumTotal
							? 1
							: 0;
					if (updatesLoaded != 0) {
						for (int internalStorageCount = 0; internalStorageCount <= this.storagePaths
										.size() - 1; internalStorageCount++) {
							// A failure on one storage's list is ignored, so the remaining
							// storages are still invalidated and the save still runs.
							try {
								((ListView) this.fragment.albumViews
										.get(storagePaths.get(internalStorageCount))).postInvalidate();
							} catch (Exception ex8) {
							}
						}
						MainActivity.saveMediaDatabase(this.fragment
								.getActivity().getApplicationContext());
						Intent intent = new Intent(this.fragment
								.getActivity().getApplicationContext(),
										CacheManager.class);
						intent.putExtra("WHAT", 7);
						this.fragment.getActivity().startService(intent);
					}
					// Posted for every current load: complete refreshes all storages' visible
					// rows, otherwise only this album's row.
					this.handler.post(new ListRefreshTask(this,
							cancelToken, updatesLoaded != 0,storagePaths, storagePosition, albumPath));
				}
			}
		} catch (Exception ex9) {
		}
	}
}
