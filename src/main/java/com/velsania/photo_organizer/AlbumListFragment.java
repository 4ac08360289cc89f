/*
 * Shows the user's albums grouped by storage root: a header strip above a ViewPager with one page
 * per storage path, whose ListViews are kept in albumViews keyed by that path. The album data sits
 * in the fragment arguments under "ALBUM_INFO". showAlbumList replaces it and starts a background
 * build, and loadAllAlbums then issues a limited first batch of per-album loads through loadAlbum.
 * Each load runs on its own thread and is guarded by an ActiveToken that cancelLoads switches off.
 * Context-menu and confirmation dialogs report back through onDialogButton, which dispatches on
 * the dialog tag; for long folder operations it freezes the screen orientation, shows a wait
 * dialog, cancels loads and starts a worker thread. The arguments also carry the orientation lock
 * state and the saved scroll positions across pause, resume and rotation, while the static active
 * flag tells background work whether the fragment is in the foreground.
 */
package com.velsania.photo_organizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsania.library.io.NativeFile;
import com.velsania.library.dialogs.OnDialogButtonListener;
import com.velsania.library.dialogs.UtilityDialogFragment;
import com.velsania.resources.Colors;
import com.velsania.resources.Ids;
import com.velsania.resources.StringResources;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the pager's page-change listener, to move the header drawable and record the chosen
 * storage, and as the button listener for the dialogs it opens, which it tells apart by their
 * fragment tag.
 */
public class AlbumListFragment extends Fragment implements android.support.v4.view.ViewPager.OnPageChangeListener, OnDialogButtonListener {

	/**
	 * Created in onCreateView only when "SHOW_ALBUMLIST" is true, which is the default; otherwise
	 * it stays null.
	 */
	ViewPager pager;
	LinearLayout storageRow;
	/**
	 * Set in onCreateView to 1.2 when the screen diagonal is over 6 inches, otherwise 1.0.
	 */
	float scaleFactor;

	/**
	 * Set by the first Delete choice in the context menu; a second Delete choice while it is set
	 * clears it and opens the confirmation dialog.
	 */
	boolean deletePending = false;
	/**
	 * Album path whose cover is being replaced. onActivityResult matches it against the storage
	 * paths and clears it once a picked image path has been resolved.
	 */
	String pendingCoverPath = null;
	
	/**
	 * Total number of album loads that loadAllAlbums issues up front, shared by all storages: 3
	 * below API 11, 5 from API 11 on.
	 */
	private static final int loadLimit = Build.VERSION.SDK_INT < 11 ? 3 : 5;
	
	/**
	 * Header background drawable; onPageScrolled forwards the pager position and offset to it.
	 */
	final PhotoPager panelBackground = new PhotoPager();
	/**
	 * Maps a storage path to the ListView of that storage's albums. setSearchFilter, the scroll
	 * save and restore code and onActivityResult look pages up here, and onDestroyView empties it.
	 */
	final HashMap albumViews = new HashMap();
	/**
	 * Maps a storage path to a Boolean; loadAllAlbums resets the entry of every storage to false
	 * at its start.
	 */
	final HashMap loadedFlags = new HashMap();
	final RequestQueue pageHelper = new RequestQueue(this);

	/**
	 * Static, so every instance shares it. It is true from onStart or onResume until onPause.
	 * loadAllAlbums copies it into its token, onPageSelected does nothing while it is false, and
	 * the cover rotation retry in onActivityResult stops once it turns false.
	 */
	static boolean active = false;
	
	/**
	 * Holds the ActiveToken of each running load. loadAllAlbums issues loads only for a token
	 * still in this list, and cancelLoads deactivates and removes all of them.
	 */
	static final ArrayList albumPaths = new ArrayList();
	static final HashMap pendingPaths = new HashMap();
	static final HashMap albumAdapters = new HashMap();
	
	/**
	 * Returns true at once when the stored preference says an earlier check passed. Otherwise
	 * every existing directory must lie under one of the storage roots from
	 * MediaFiles.getStoragePaths. A directory that does not exist is skipped and does not count
	 * against the result, and a NullPointerException anywhere makes the result false. The outcome
	 * is stored, so a false result leads to a full recheck on the next call, while a true result
	 * is kept.
	 */
	boolean checkPathsEditable(ArrayList paths) {
		final ArrayList dirs = new ArrayList();
		for(int i = 0; i <= paths.size() - 1; i++) {
			dirs.add(new File((String) paths.get(i)));
		}
		
		boolean result = AppPreferences.isHomeChecked(getActivity());
		
		if(!result) {
			result = true;
			for(int i = 0; i <= dirs.size() - 1; i++) {
				try {
					// removeNoMedia runs before the existence test, so it is also attempted for a
					// directory that is then skipped.
					MediaScanner.removeNoMedia(getActivity().getApplicationContext(), (File) dirs.get(i));
					if(dirs.get(i) == null || !((File) dirs.get(i)).exists()) continue;
					final ArrayList paths0 = MediaFiles.getStoragePaths(getActivity().getApplicationContext(), true);
					boolean found = false;
					for(int j = 0; j <= paths0.size() - 1 && !found; j++) {
						// Both strings get the same leading space and a trailing separator, so
						// only whole path segments match. "/mnt/sdcard/DCIM" lies under
						// "/mnt/sdcard" because " /mnt/sdcard/DCIM/" starts with " /mnt/sdcard/",
						// while " /mnt/sdcard2/" does not match that root.
						found = found || (" " + ((File) dirs.get(i)).getAbsolutePath() + File.separator)
								.startsWith(" " + (String) paths0.get(j) + File.separator);
					}
					result = result && found;
				} catch (NullPointerException e) {result = false;}
			}
			AppPreferences.setHomeChecked(getActivity(), result);
		}
		
		return result;
	}
			
	/**
	 * Passes the folder to move or copy under "oldpath", the key that the AlbumSelector branch of
	 * onDialogButton reads to build the destination.
	 */
	private void openAlbumEditor(String path) {
		Bundle data = new Bundle();
		data.putString("oldpath", path);
		((MainActivity) getActivity()).showAlbumSelector("Album", data, false);
	}
	
	/**
	 * albumPaths is static, so this stops loads started by any instance of the fragment. Clearing
	 * the list also makes loadAllAlbums skip the loads it has not yet issued for those tokens.
	 */
	public void cancelLoads() {
		for(int i = 0; i <= albumPaths.size() - 1; i++) {
			((ActiveToken) albumPaths.get(i)).setActive(false);
		}
		albumPaths.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The lock flag is dropped first so that applyOrientationLock recomputes
		// CURRENT_ORIENTATION. DEFAULT_ORIENTATION keeps the activity's requested orientation from
		// before any lock, and the failure paths in onDialogButton restore it.
		getArguments().remove("ORIENTATION_LOCKED");
		getArguments().putInt("DEFAULT_ORIENTATION", getActivity().getRequestedOrientation());
		applyOrientationLock();
		
		// Stops loads left over from an earlier view before a new pager is built.
		cancelLoads();
		
		scaleFactor = ((MainActivity) getActivity()).getScreenDiagonalInches() > 6.0 ? 1.2f : 1.0f;

		final LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		
		// When "SHOW_ALBUMLIST" is false the fragment returns an empty vertical layout and leaves
		// pager and storageRow unset.
		if(getArguments().getBoolean("SHOW_ALBUMLIST", true)) {
	
			root.setBackgroundColor(getResources().getColor(Colors.panel));
			
			panelBackground.setColor(getResources().getColor(Colors.holo_blue)).setAntiAlias(true).setStyle(Paint.Style.FILL_AND_STROKE)
					.setFractions(0.66f, 1.0f).setAlpha(221);
			LinearLayout container0 = new LinearLayout(getActivity());
			container0.setOrientation(LinearLayout.VERTICAL);
			
			if(Build.VERSION.SDK_INT < 16) container0.setBackgroundDrawable(panelBackground);
			else container0.setBackground(panelBackground);
			
			View top = new View(getActivity());
			top.setBackgroundColor(getResources().getColor(Colors.holo_blue));
			
			storageRow = new LinearLayout(getActivity());
			storageRow.setOrientation(LinearLayout.HORIZONTAL);
			
			View bottom = new View(getActivity());
			bottom.setBackgroundColor(getResources().getColor(Colors.holo_blue));
	
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_VERTICAL;
			// Two 5-pixel strips in the header colour frame storageRow, which takes its height
			// from its content.
			container0.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5));
			container0.addView(storageRow, params1);
			container0.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 5));
			
			root.addView(container0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			pager = new MeasuringViewPager(this, getActivity());
			pager.setOnPageChangeListener(this);
			pager.setAdapter(new AlbumPagerAdapter());
			pager.setScrollContainer(true);
		
			// A height of 0 with weight 1 lets the pager fill whatever height the header leaves.
			root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					0, 1.0f));
		}
		
		return root;
	}
	
	/**
	 * Only records the orientation and never applies it. It stores in "CURRENT_ORIENTATION" the
	 * ActivityInfo constant for the current orientation, and callers pass that value to
	 * setRequestedOrientation to freeze the screen. While "ORIENTATION_LOCKED" is set it does
	 * nothing, so the value frozen at the start of an operation stays until the flag is removed.
	 */
	public void applyOrientationLock() {
		
		if(!getArguments().getBoolean("ORIENTATION_LOCKED", false)) {
			
			@SuppressWarnings("deprecation")
			final Display display = getActivity().getWindowManager().getDefaultDisplay();
			// Rotation 180 or 270 selects the reverse variant; below API 9 getRotation is not
			// called and the plain variant is used. Example: a landscape configuration with
			// ROTATION_270 stores SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
			final boolean r = Build.VERSION.SDK_INT >= 9 && (display.getRotation() == Surface.ROTATION_180
					|| display.getRotation() == Surface.ROTATION_270);
			
	        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	if(r) {
	        		getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);;
	        	} else {
	        		getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);;
	        	}
	        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	if(r) {
	        		getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);;
	        	} else {
	        		getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);;
	        	}
	        } else getArguments().putInt("CURRENT_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	        
		}		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Runs on every scroll frame; any exception from the drawable is swallowed.
		try {
			panelBackground.setPosition(position, offset);
		} catch (Exception e) {}
	}
	
	/**
	 * Handles request code 10: a picked image becomes the cover of the album in pendingCoverPath.
	 * The image is resolved to a file path and a thumbnail is loaded through the database helper.
	 * That thumbnail is written as a JPEG cover file and registered for the album, then rotated in
	 * memory and handed to the adapter of the storage page that holds the album.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		
		if(requestCode == 10 && resultCode == Activity.RESULT_OK && resultData != null) {
			Bitmap b = null;
			
			String path = null;
			// If the URI cannot be resolved, path stays null, nothing else happens and
			// pendingCoverPath keeps its value.
			try {path = MediaFiles.resolvePath(getActivity(), resultData.getData(), getActivity().getFileStreamPath("tmp_file"));
			} catch(Exception e) {}
			if(path != null) {
				b = MainActivity.getDatabaseHelper(getActivity()).loadThumbnail(getActivity().getApplicationContext(), path, null, true);
				final ArrayList paths = ((PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO")).getPaths();
				// index of the storage that contains the album
				int position = -1;
				int i = 0;
				// Picks the first storage path that is a string prefix of the album path; -1 means
				// the cover is left unchanged.
				while(i <= paths.size() - 1 && position == -1) {
					position = pendingCoverPath.startsWith((String) paths.get(i)) ? i : position;
					i++;
				}
				
				if(b != null && position != -1) {
				
					File file = null;
					// An album that already has a cover file keeps that file, which is
					// overwritten.
					if(PhotoLibraryStore.getAlbumCoverPath(getActivity(), pendingCoverPath) != null) {
						file = new File(PhotoLibraryStore.getAlbumCoverPath(getActivity(), pendingCoverPath));
					} else {
					
						// Otherwise the first free name among cover0.jpg, cover1.jpg, and so on in
						// the app files directory is used; with cover0 and cover1 present, the
						// loop ends at cover2.jpg.
						file = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "cover" + String.valueOf(0) + ".jpg");
						
						for(int i0 = 0; file.exists(); i0++) {
							file = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "cover" + String.valueOf(i0) + ".jpg");
						}
					}
					try {
						final FileOutputStream fos = new FileOutputStream(file);
						// Saves the thumbnail unrotated as a quality-100 JPEG. Its rotation is
						// recorded separately through MediaFiles.setOrientation from the source
						// EXIF tag, and the value stays 0 when that tag is missing or unreadable.
						b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
						int orientation = 0;
						try {
							ExifInterface exif = new ExifInterface(path); 
							orientation = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION)); 
							} catch (Exception e) {}
						MediaFiles.setOrientation(getActivity(), file, orientation);
						PhotoLibraryStore.saveAlbumCover(getActivity(), pendingCoverPath, file.getAbsolutePath());
						// Only the in-memory copy shown in the list is rotated to match the EXIF
						// orientation.
						if(MediaFiles.orientationToDegrees(orientation) != 0) {
							final Matrix matrix = new Matrix();
							matrix.postRotate(MediaFiles.orientationToDegrees(orientation));
							// retried after OutOfMemoryError while the fragment is active
							boolean loop = true;
							// On OutOfMemoryError the rotation is retried as long as the fragment
							// stays active; a NullPointerException ends the loop and keeps the
							// unrotated bitmap.
							while(loop && active) {
								try {
									b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
									loop = false;
								} catch (final NullPointerException e0) {loop = false;}
								catch (final OutOfMemoryError e1) {}
							}
						}
						
						try {
							// If the page's ListView or its adapter cannot be reached, the bitmap
							// is recycled instead of being cached.
							PhotoAlbumAdapter ad = (PhotoAlbumAdapter) ((ListView) albumViews.get(paths.get(position)))
									.getAdapter();
							ad.cacheThumbnail(pendingCoverPath, b);
							ad.refreshThumbnail(pendingCoverPath);
						} catch (Exception e) {
							try {b.recycle();} catch (Exception e0){}
						}
					} catch (Exception e) {
						try {
							b.recycle();
						} catch (Exception e0) {}
					}
				}
				
				// Cleared whether or not the cover was saved, once a path was resolved.
				pendingCoverPath = null;
			}
		}
	}
	
	/**
	 * Claims one album slot of a storage and starts an AlbumReloadTask for it on a new thread. In
	 * a normal load the slot is the shared Counter's current value, which is then incremented, so
	 * successive calls for one storage take albums 0, 1, 2 and so on in order. In a reload, data
	 * carries "RELOADED_ALBUM_COUNT" as an index into the "RELOAD_ALBUM_POSITIONS" and
	 * "RELOAD_ALBUM_PATHS" arrays.
	 */
	protected void loadAlbum(Handler handler, Bundle data) {
		
		final ActiveToken state = (ActiveToken) data.getSerializable("STATE_NOTIFIER");
		final Counter c = (Counter) data.getSerializable("LOADED_ALBUM_COUNT");
		final boolean[] rejections = data.getBooleanArray("LOADED_INFO");
		final int position0 = data.getInt("STORAGE_POSITION");
		final int position1;
		final String albumPath;
		
		final PhotoLibraryStore albumInfo = (PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO");
		final ArrayList paths = albumInfo.getPaths();
		
		if(data.containsKey("RELOADED_ALBUM_COUNT")) {
			position1 = data.getIntArray("RELOAD_ALBUM_POSITIONS")[data.getInt("RELOADED_ALBUM_COUNT")];
			albumPath = data.getStringArray("RELOAD_ALBUM_PATHS")[data.getInt("RELOADED_ALBUM_COUNT")];
		} else {
			position1 = c.getCount();
			c.increment();
			// A null entry in the storage's item list stands for the catch-all album and is loaded
			// under the path "ALL_OTHER_MEDIA".
			albumPath = albumInfo.getDirectoryItemNames((String) paths.get(position0)).get(position1) != null ? 
					((File) albumInfo.getDirectoryItemNames((String) paths.get(position0)).get(position1)).getAbsolutePath() : 
						"ALL_OTHER_MEDIA";
		}
		
		// Marks the slot in the array that all loads of this storage share, before the worker
		// thread starts.
		rejections[position1] = true;
		
		new Thread(new AlbumReloadTask(AlbumListFragment.this, state, data, position1, albumPath, albumInfo, paths,
				position0, rejections, handler, c)).start();
	}
	
	/**
	 * Starts the first batch of album loads, sharing loadLimit among the storages. Each storage
	 * first gets c = max(loadLimit / storages, 1) slots, using integer division. A storage with
	 * fewer albums than c loads all of them, and its unused slots, summed in r, go to the storages
	 * that have at least c albums. Example: with loadLimit 5 and storages holding 1 and 10 albums,
	 * c = 2 and r = 1. The first loads 1 album and the second loads 2 + 1/1 = 3, so 4 loads start.
	 */
	public void loadAllAlbums(Handler h0, ActiveToken notifier) {
		
		// The token takes the current foreground state, so a call while paused issues no loads.
		notifier.setActive(active);

		loadedFlags.clear();
		final PhotoLibraryStore albumInfo = (PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO");
		final ArrayList paths = albumInfo.getPaths();
		final int[] a = new int[paths.size()];
		final int c = Math.max((int) Math.ceil(loadLimit / paths.size()), 1);
		int r = 0;
		for(int i = 0; i <= paths.size() - 1; i++) {
			r += c - Math.min(albumInfo.getDirectoryItemNames((String) paths.get(i)).size(), c);
		}
		for(int i = 0; i <= paths.size() - 1; i++) {
			if(c - Math.min(albumInfo.getDirectoryItemNames((String) paths.get(i)).size(), c) == 0) {
				// r is split evenly among this and the remaining storages with integer division,
				// so the last storage receives whatever share is left.
				final int c0 = c + (int) Math.ceil(r / (paths.size() - i));
				if(c0 < albumInfo.getDirectoryItemNames((String) paths.get(i)).size()) {
					a[i] = c0;
					r = Math.max(r - r / (paths.size() - i), 0);
				} else {
					a[i] = albumInfo.getDirectoryItemNames((String) paths.get(i)).size();
					// A storage with no more albums than c0 takes all of them, and only the albums
					// beyond c are taken out of r.
					r = Math.max(r - (albumInfo.getDirectoryItemNames((String) paths.get(i)).size() - c), 0);
				}
			} else a[i] = albumInfo.getDirectoryItemNames((String) paths.get(i)).size();
		}
		for(int i = 0; i <= paths.size() - 1; i++) {
			loadedFlags.put((String) paths.get(i), false);
			// Every load of one storage shares this counter and this array, sized to that
			// storage's album count.
			final Counter c0 = new Counter(0);
			final boolean[] rejections = new boolean[albumInfo.getDirectoryItemNames((String) paths.get(i)).size()];
			for(int j = 0; j <= rejections.length - 1; j++) {
				rejections[j] = false;
			}
			for(int j = 0; j <= a[i] - 1; j++) {
				try {
					// No further loads are issued once the token is switched off or removed from
					// albumPaths by cancelLoads. An exception from a single load is ignored and
					// the next slot is tried.
					if(notifier.isActive() && albumPaths.contains(notifier)) {
						final Bundle data = new Bundle();
						data.putSerializable("LOADED_ALBUM_COUNT", c0);
						data.putSerializable("STATE_NOTIFIER", notifier);
						data.putBooleanArray("LOADED_INFO", rejections);
						data.putInt("STORAGE_POSITION", i);
						loadAlbum(h0, data);
					}
				} catch(Exception e) {}
			}
		}
	}
	
	@Override
	public void onDialogButton(final UtilityDialogFragment fragment, final int which) {
		if(fragment.getTag().equals("ContextMenuDialog")) {
			// For a list choice, which is the index into "item"; the negative button only closes
			// the menu.
			if(which == AlertDialog.BUTTON_NEGATIVE) fragment.dismiss();
			else {
				final String path = fragment.getArguments().getString("path");
				final String name = fragment.getArguments().getStringArray("item")[which];
				if(name.equals(getString(StringResources.menu_common_rename))) {
					fragment.dismiss();
					final File a = new File(path);
					final String n = new File(path).getName();
					Bundle b = new Bundle();
					b.putString("path", a.getAbsolutePath());
					b.putString("parent", a.getParent());
					b.putString("TITLE", getString(StringResources.menu_common_rename));
					b.putString("BUTTON_POSITIVE", getString(StringResources.change));
					b.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
					b.putString("EditText1_Hint", getString(StringResources.albums));
					// The edit field shows the name without one leading dot. Passing "path" makes
					// the InputAlbumNameDialog branch below treat the input as a rename.
					b.putString("EditText1_Text", n.startsWith(".") ? n.substring(1) : n);
					try {
						final MainActivity parent = (MainActivity) getActivity();
						parent.showAlbumNameDialog("Album", b);
					} catch (Exception e) {}
				} else if(name.equals(getString(StringResources.menu_album_to_seacret))) {
					fragment.dismiss();
					// Records the current orientation and freezes it before the folder is moved.
					// "ORIENTATION_LOCKED" stops showAlbumList and applyOrientationLock from
					// acting until the flag is removed.
					applyOrientationLock();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);
					getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
					final File a = new File(path);
					String n = a.getName();
					// All leading dots are stripped and exactly one is added back, so "..Trip"
					// becomes ".Trip".
					while(n.startsWith(".")) {
						n = n.startsWith(".") ? n.substring(1) : n;
					}
					n = "." + n;
					final File b = new File(a.getParent() + File.separator + n);
					// When the target already exists, a failure toast is shown and the screen goes
					// back to DEFAULT_ORIENTATION with the lock flag removed.
					if(b.exists()) {
						Toast.makeText(getActivity(), getString(StringResources.message_common_operation_failed), Toast.LENGTH_LONG).show();
						getArguments().remove("ORIENTATION_LOCKED");
						getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));
						return;
					} else {
						final Bundle args = new Bundle();
						args.putInt("TYPE", 1);
						args.putBoolean("CANCELABLE", false);
						args.putString("MESSAGE", getString(StringResources.message_common_wait));
						final UtilityDialogFragment f = new UtilityDialogFragment();
						f.setArguments(args);
						try {
							f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
						} catch (IllegalStateException e) {}
						// Loads are cancelled before the worker renames the folder; the folder's
						// new path is given to both the task and its DirectoryHandler.
						cancelLoads();
						final File c = new File(a.getParent() + File.separator + n);
						final DirectoryHandler f0 = new DirectoryHandler(AlbumListFragment.this, new Handler(), c);
						new Thread(new FolderMoveTask2(AlbumListFragment.this, a, c, f0)).start();
					}
				} else if(name.equals(getString(StringResources.menu_album_to_normal))) {
					fragment.dismiss();
					applyOrientationLock();
					getArguments().putBoolean("ORIENTATION_LOCKED", true);
					getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
					final File a = new File(path);
					String n = a.getName();
					// Every leading dot is stripped, so ".Trip" becomes "Trip".
					while(n.startsWith(".")) {
						n = n.startsWith(".") ? n.substring(1) : n;
					}
					final File b = new File(a.getParent() + File.separator + n);
					if(b.exists()) {
						Toast.makeText(getActivity(), getString(StringResources.message_common_operation_failed), Toast.LENGTH_LONG).show();
						getArguments().remove("ORIENTATION_LOCKED");
						getActivity().setRequestedOrientation(getArguments().getInt("DEFAULT_ORIENTATION"));
						return;
					} else {
						final Bundle args = new Bundle();
						args.putInt("TYPE", 1);
						args.putBoolean("CANCELABLE", false);
						args.putString("MESSAGE", getString(StringResources.message_common_wait));
						final UtilityDialogFragment f = new UtilityDialogFragment();
						f.setArguments(args);
						try {
							f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
						} catch (IllegalStateException e) {}
						cancelLoads();
						final File c = new File(a.getParent() + File.separator + n);
						FileOperationTask f0 = new FileOperationTask(AlbumListFragment.this, new Handler(), c);
						new Thread(new MoveFolderTask(AlbumListFragment.this, a, c, f0)).start();
					}
				} else if(name.equals(getString(StringResources.menu_common_move)) || name.equals(getString(android.R.string.copy))) {
					fragment.dismiss();
					openAlbumEditor(path);
				} else if(name.equals(getString(StringResources.menu_album_create_sub))) {
					fragment.dismiss();
					// Only "parent" is passed and no "path", so the name dialog creates a new
					// folder inside this album.
					final File a = new File(path);
					final Bundle b = new Bundle();
					b.putString("parent", a.getAbsolutePath());
					b.putString("TITLE", getString(StringResources.menu_album_create_sub));
					b.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
					b.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
					b.putString("EditText1_Hint", getString(StringResources.albums));
					b.putString("EditText1_Text", "");
					try {((MainActivity) getActivity()).showAlbumNameDialog("Album", b);
					} catch (Exception e) {}
				} else if(name.equals(getString(StringResources.menu_album_to_exclude))) {
					fragment.dismiss();
					final File a = new File(path);
					final Bundle b = new Bundle();
					b.putInt("TYPE", 1);
					b.putBoolean("CANCELABLE", false);
					b.putString("MESSAGE", getString(StringResources.message_common_wait));
					final UtilityDialogFragment f1 = new UtilityDialogFragment();
					f1.setArguments(b);
					// Unlike the other operations, this one does not lock the orientation or
					// cancel loads, and it shows the wait dialog through getFragmentManager.
					try {f1.show(getFragmentManager(), "WaitDialog");
					} catch (final IllegalStateException e1) {}
					final Handler h = new Handler();
					final WaitDismissReceiver r = new WaitDismissReceiver(AlbumListFragment.this, h);
					new Thread(new CacheCleanupTask(AlbumListFragment.this, a, r)).start();
				} else if(name.equals(getString(StringResources.menu_common_delete))) {
					// the first selection only arms deletion; a second one asks for confirmation
					if(deletePending) {
						deletePending = false;
						fragment.dismiss();
						final File a = new File(path);
						final String n = a.getName();
						final UtilityDialogFragment f = new UtilityDialogFragment();
						final Bundle args = new Bundle();
						args.putString("path", a.getAbsolutePath());
						args.putString("TITLE", n.startsWith(".") ? n.substring(1) : n);
						args.putString("BUTTON_POSITIVE", getString(android.R.string.ok));
						args.putString("BUTTON_NEGATIVE", getString(android.R.string.cancel));
						args.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
						
						File[] list = a.listFiles();
						// An album that is empty, or whose listing fails, gets the single
						// confirmation MessageDialog0. A non-empty one gets MessageDialog1, which
						// leads to a second confirmation, MessageDialog2, before deletion.
						if(list == null || list.length == 0) {
							args.putString("MESSAGE", getString(StringResources.message_album_confirm_remove0));
							f.setArguments(args);
							f.setTargetFragment(this, 17320);
							try {
								f.show(getActivity().getSupportFragmentManager(), "MessageDialog0");
							} catch (IllegalStateException e) {}
						} else {
							args.putString("MESSAGE", getString(StringResources.message_album_confirm_remove1));
							f.setArguments(args);
							f.setTargetFragment(this, 17320);
							try {
								f.show(getActivity().getSupportFragmentManager(), "MessageDialog1");
							} catch (IllegalStateException e) {}
						}
					} else {
						deletePending = true;
						// After the first Delete choice the menu stays open, and a
						// DoubleTapHintRunnable is posted 500 ms later.
						new Handler().postDelayed(new DoubleTapHintRunnable(AlbumListFragment.this), 500);
					}
				}
			}
		} else if(fragment.getTag().equals("AlbumSelector")) {
			if(which == AlertDialog.BUTTON_NEGATIVE) fragment.dismiss();
			else {
				// Without a custom view, position0 stays -1 and the single "path" argument is the
				// destination. With one, the destination is entry which of the "paths<N>" array,
				// where N is the pager page in view, or page 0 when the view has no pager.
				int position0 = -1;
				if(fragment.getCustomView() != null) {
					if(fragment.getCustomView().findViewById(android.R.id.content) != null) position0 =
							((ViewPager) fragment.getCustomView().findViewById(android.R.id.content)).getCurrentItem();
					else position0 = 0;
				}
				try {
					fragment.dismiss();
				} catch (Exception e) {}
				File dir = null;
				dir = new File(position0 == -1 ? fragment.getArguments().getString("path") :
					fragment.getArguments().getStringArray("paths" + String.valueOf(position0))[which]);
				if(dir != null && dir.exists() && dir.canWrite()) {
					File dir0 = new File(fragment.getArguments().getString("oldpath"));
					// The album keeps its folder name under the chosen destination: moving
					// "/a/Trip" into "/b" targets "/b/Trip". If that target already exists, only a
					// toast is shown.
					File dir1 = new File(dir.getAbsolutePath() + File.separator + dir0.getName());
					if(dir1.exists()) {
						Toast.makeText(getActivity(), getString(StringResources.message_common_operation_failed), Toast.LENGTH_SHORT).show();
					} else {
						applyOrientationLock();
						getArguments().putBoolean("ORIENTATION_LOCKED", true);
						getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
						Bundle b = new Bundle();
						b.putInt("TYPE", 1);
						b.putBoolean("CANCELABLE", false);
						b.putString("MESSAGE", getString(StringResources.message_common_wait));
						final UtilityDialogFragment f = new UtilityDialogFragment();
						f.setArguments(b);
						try {
							f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
						} catch (IllegalStateException e) {}
						cancelLoads();
						final Handler h = new Handler();
						final RestoreStateReceiver r = new RestoreStateReceiver(AlbumListFragment.this, h);
						new Thread(new MoveFileTask(AlbumListFragment.this, dir0, dir1, r)).start();
					}
				}
			}
		} else if(fragment.getTag().equals("DirectorySelector")) {
			if(which == AlertDialog.BUTTON_POSITIVE) {
				File d = null;
				// Takes the current directory of the ListView tagged "ListView" on the pager page
				// of the selected storage. When that lookup fails, it falls back to the list
				// adapter of the AlertDialog itself.
				try {d = ((DirectoryListAdapter) ((ListView) ((View) ((AlbumPagerAdapter) ((ViewPager) fragment.getCustomView().
						findViewById(android.R.id.content)).getAdapter()).getViewMap().get(fragment.getArguments().getStringArray("storages")
						[((ViewPager) fragment.getCustomView().findViewById(android.R.id.content)).getCurrentItem()]))
						.findViewWithTag("ListView")).getAdapter()).getCurrentDir();
				} catch (Exception e) {}
				if(d == null) {
					try {d = ((DirectoryListAdapter) ((AlertDialog) fragment.getDialog()).getListView().getAdapter()).getCurrentDir();
					} catch (final Exception e) {}
				}
				if(d != null && d.exists() && d.canWrite()) {
					// A writable directory becomes a new home directory. Removing ALBUM_INFO and
					// calling showAlbumList rebuilds the whole list with it.
					PhotoLibraryStore.addHomeDirectory(getActivity(), d.getAbsolutePath());
					getArguments().remove("ALBUM_INFO");
					showAlbumList();
				}
			}
			// Dismissed for any button, whether or not a directory was added.
			fragment.dismiss();
		} else if(fragment.getTag().equals("MessageDialog0")) {
			if(which == AlertDialog.BUTTON_NEGATIVE) {
				fragment.dismiss();
			} else {
				// For an empty album the positive answer freezes the orientation, shows a wait
				// dialog, cancels loads and runs a ScanFileRunnable on the folder, with
				// UnlockOrientationAction as its callback.
				File a = new File(fragment.getArguments().getString("path"));
				applyOrientationLock();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
				fragment.dismiss();
				Bundle b = new Bundle();
				b.putInt("TYPE", 1);
				b.putBoolean("CANCELABLE", false);
				b.putString("MESSAGE", getString(StringResources.message_common_wait));
				final UtilityDialogFragment f = new UtilityDialogFragment();
				f.setArguments(b);
				try {
					f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				} catch (IllegalStateException e) {}
				cancelLoads();
				final Handler h = new Handler();
				UnlockOrientationAction r = new UnlockOrientationAction(AlbumListFragment.this, h);
				new Thread(new ScanFileRunnable(AlbumListFragment.this, a, r)).start();
			}
		} else if(fragment.getTag().equals("MessageDialog1")) {
			if(which == AlertDialog.BUTTON_NEGATIVE) {
				fragment.dismiss();
			} else {
				final UtilityDialogFragment f = new UtilityDialogFragment();
				// Reuses the same argument bundle, still holding "path" and the title, with the
				// final-confirmation message for MessageDialog2.
				final Bundle args = fragment.getArguments();
				args.putString("MESSAGE", getString(StringResources.message_common_confirm_final));
				args.putBoolean("CANCELED_ON_TOUCH_OUTSIDE", true);
				f.setArguments(args);
				f.setTargetFragment(this, 17320);
				try {
					f.show(getActivity().getSupportFragmentManager(), "MessageDialog2");
				} catch (IllegalStateException e) {}
				fragment.dismiss();
			}
		} else if(fragment.getTag().equals("MessageDialog2")) {
			if(which == AlertDialog.BUTTON_NEGATIVE) {
				fragment.dismiss();
			} else {
				// The second confirmation runs FolderDeleteTask on the folder, with
				// UnlockOrientationSecondAction as its callback, after the same lock, wait-dialog
				// and cancel steps.
				File a = new File(fragment.getArguments().getString("path"));
				applyOrientationLock();
				getArguments().putBoolean("ORIENTATION_LOCKED", true);
				getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
				fragment.dismiss();
				Bundle b = new Bundle();
				b.putInt("TYPE", 1);
				b.putBoolean("CANCELABLE", false);
				b.putString("MESSAGE", getString(StringResources.message_common_wait));
				final UtilityDialogFragment f = new UtilityDialogFragment();
				f.setArguments(b);
				try {
					f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
				} catch (IllegalStateException e) {}
				cancelLoads();
				final Handler h = new Handler();
				UnlockOrientationSecondAction r = new UnlockOrientationSecondAction(AlbumListFragment.this, h);
				new Thread(new FolderDeleteTask(AlbumListFragment.this, a, r)).start();
			}
		} else if(fragment.getTag().equals("InputAlbumNameDialog")) {
			if(which == AlertDialog.BUTTON_NEGATIVE) {
				fragment.dismiss();
			} else {
				// Only trailing whitespace is trimmed. The dialog creates a folder when "path" is
				// missing, null or no longer exists, and renames otherwise.
				final String name = MediaScanner.trimTrailing((((EditText) fragment.getCustomView()
						.findViewById(Ids.edit1)).getText().toString()));
				final String parent = fragment.getArguments().getString("parent");
				if(!fragment.getArguments().containsKey("path") || fragment.getArguments().getString("path") == null ||
						!new File(fragment.getArguments().getString("path")).exists()) {
					// A name that is empty, starts with a dot or contains the separator is refused
					// with a toast showing ". /".
					if(name.length() == 0 || name.startsWith(".") || name.contains(File.separator)) {
						Toast.makeText(getActivity(), getString(StringResources.message_common_disabled,
								new Object[]{". /"}), Toast.LENGTH_LONG).show();
					} else {
						// A name is also refused when either the plain folder or the dot-prefixed
						// folder exists, because hiding and unhiding map one name onto the other.
						if(!new File(parent + File.separator + name).exists() &&
								!new File(parent + File.separator + "." + name).exists()) {
							fragment.dismiss();
							Bundle b = new Bundle();
							b.putInt("TYPE", 1);
							b.putBoolean("CANCELABLE", false);
							b.putString("MESSAGE", getString(StringResources.message_common_wait));
							final UtilityDialogFragment f = new UtilityDialogFragment();
							f.setArguments(b);
							try {
								f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
							} catch (IllegalStateException e) {}
							cancelLoads();
							final Handler h = new Handler();
							// Creating a folder runs without an orientation lock, unlike renaming.
							final NativeFile n = new NativeFile(parent + File.separator + name);
							AlbumDeleteCallback c = new AlbumDeleteCallback(AlbumListFragment.this, h, n);
							new Thread(new FolderCreateTask(AlbumListFragment.this, n, c)).start();
						} else Toast.makeText(getActivity(), getString(StringResources.message_common_invalid, new Object[]{name}),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Entering the current name, with or without its leading dot, closes the
					// dialog without any change.
					if(name.equals(new File(fragment.getArguments().getString("path")).getName()) || ("." +
							name).equals(new File(fragment.getArguments().getString("path")).getName())) fragment.dismiss();
					else if(name.length() == 0 || name.startsWith(".") || name.contains(File.separator)) {
						Toast.makeText(getActivity(), getString(StringResources.message_common_disabled,
								new Object[]{". /"}), Toast.LENGTH_LONG).show();
					} else {
						if(!new File(parent + File.separator + name).exists() &&
								!new File(parent + File.separator + "." + name).exists()) {
							fragment.dismiss();
							applyOrientationLock();
							getArguments().putBoolean("ORIENTATION_LOCKED", true);
							getActivity().setRequestedOrientation(getArguments().getInt("CURRENT_ORIENTATION"));
							Bundle b = new Bundle();
							b.putInt("TYPE", 1);
							b.putBoolean("CANCELABLE", false);
							b.putString("MESSAGE", getString(StringResources.message_common_wait));
							final UtilityDialogFragment f = new UtilityDialogFragment();
							f.setArguments(b);
							try {
								f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
							} catch (IllegalStateException e) {}
							cancelLoads();
							// Example: a hidden ".Trip" that holds .nomedia, renamed to "Holiday",
							// targets ".Holiday", while a hidden folder without .nomedia becomes
							// the visible "Holiday".
							final File a = new File(fragment.getArguments().getString("path"));
							// a hidden album that holds a .nomedia file keeps its leading dot
							final File b0 = a.isHidden() && new File(a.getAbsolutePath() + File.separator + ".nomedia").exists()
									? new File(a.getParent() + File.separator + "." + name)
									: new File(a.getParent() + File.separator + name);
							final Handler h = new Handler();
							final ViewStateCallback r = new ViewStateCallback(AlbumListFragment.this, h);
							new Thread(new FolderMoveTask(AlbumListFragment.this, a, b0, r)).start();
						} else Toast.makeText(getActivity(), getString(StringResources.message_common_invalid, new Object[]{name}),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if(fragment.getTag().equals("AlbumListCreateWaiting")) {
			// Any button on the loading dialog shown by showAlbumList closes it and finishes the
			// activity.
			fragment.dismiss();
			getActivity().finish();
		}
	}
	
	public void setSearchFilter(String word) {
		word = MediaScanner.trimTrailing(MediaScanner.trimLeading(word));
		String[] words = null;
		try {
			// An empty or null word passes null to every adapter's filterPaths. A failure on one
			// page does not stop the other pages from being filtered and redrawn.
			if(word == null || word.length() == 0) words = null;
			else words = word.replace('\u3000', ' ').split(" ");
			
			final String[] albumKeys = (String[]) albumViews.keySet().toArray(new String[0]);
			for(int i = 0; i <= albumKeys.length - 1; i++) {
				final ListView v = (ListView) albumViews.get(albumKeys[i]);
				try {((PhotoAlbumAdapter) v.getAdapter()).filterPaths(words);
					v.invalidateViews();
				} catch(Exception e0) {}
			}
		} catch(Exception e) {}
	}
	
	@Override
	public void onPageSelected(int position) {
		// Ignored while paused. The selected storage path is saved to the default
		// SharedPreferences under "PREFERENCE_STORAGE". That path and its label from resolvePath
		// go into the arguments, and a DeferredPostTask is started for the directory on a new
		// thread.
		if(active) {
			try {
				final PhotoLibraryStore albumInfo = (PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				preferences.edit().putString("PREFERENCE_STORAGE", (String) albumInfo.getPaths().get(position)).commit();
				getArguments().putString("STORAGE_PATH", (String) albumInfo.getPaths().get(position));
				getArguments().putString("STORAGE_LABEL", albumInfo.resolvePath(((String) albumInfo.getPaths().get(position))));
				final File f = new File((String) albumInfo.getPaths().get(position));
				final Handler h = new Handler();
				new Thread(new DeferredPostTask(AlbumListFragment.this, h, f)).start();
			} catch(Exception e) {}
		}
	}

	public void showAlbumList() {
		// Rebuilds the album list from scratch unless an operation holds the orientation lock.
		// With no home directories it hands over to showEmptyState. Otherwise it installs a fresh
		// PhotoLibraryStore and fills it on an AlbumLoadTask thread, whose result comes back
		// through BuildAlbumListAction on a Handler of the calling thread.
		if(getArguments() != null && !getArguments().getBoolean("ORIENTATION_LOCKED", false)) {
			if(PhotoLibraryStore.getHomeDirectories(getActivity()).size() == 0) {
				showEmptyState();
			} else {
				try {
					((UtilityDialogFragment) getFragmentManager().findFragmentByTag("AlbumListCreateWaiting")).dismiss();
					getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("AlbumListCreateWaiting")).commit();
				} catch(NullPointerException e) {
				} catch (IllegalStateException e) {}
				// This loading dialog sets no "CANCELABLE" flag, unlike the wait dialogs, and its
				// buttons finish the activity through onDialogButton.
				Bundle b = new Bundle();
				b.putInt("TYPE", 1);
				b.putString("MESSAGE", getString(StringResources.message_common_loading));
				final UtilityDialogFragment f0 = new UtilityDialogFragment();
				final Bundle args = b;
				f0.setTargetFragment(this, 1126);
				f0.setArguments(args);
				try {
					f0.show(getActivity().getSupportFragmentManager(), "AlbumListCreateWaiting");
				} catch (IllegalStateException e) {}
				
				getArguments().putSerializable("ALBUM_INFO", new PhotoLibraryStore());
				final PhotoLibraryStore albumInfo = (PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO");
				final ActiveToken at = new ActiveToken();
				final BuildAlbumListAction r = new BuildAlbumListAction(AlbumListFragment.this, new Handler(), at, f0, albumInfo);
				new Thread(new AlbumLoadTask(AlbumListFragment.this, at, albumInfo, r)).start();
			}
		}
	}
	
	/**
	 * Loads the album at index "TARGET_ALBUM_POSITION" as an AlbumCoverLoadTask on a new thread.
	 * Unlike loadAlbum it does not advance the counter, but it still marks the slot before the
	 * thread starts.
	 */
	protected void loadAlbumByPath(final Handler handler, final Bundle data) {
		
		final ActiveToken state = (ActiveToken) data.getSerializable("STATE_NOTIFIER");
		final Counter c = (Counter) data.getSerializable("LOADED_ALBUM_COUNT");
		final int position0 = data.getInt("STORAGE_POSITION");
		final boolean[] rejections = data.getBooleanArray("LOADED_INFO");
		final PhotoLibraryStore albumInfo = (PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO");
		final ArrayList paths = albumInfo.getPaths();
		final int position1 = data.getInt("TARGET_ALBUM_POSITION");
		rejections[position1] = true;

		new Thread(new AlbumCoverLoadTask(AlbumListFragment.this, state, data, handler, paths, position0, albumInfo,
				rejections, c)).start();
	}
	
	public void showEmptyState() {
		
		
		// Reached when no home directory exists: shows a non-cancelable wait dialog, cancels all
		// loads and runs a SendResultTask whose outcome comes back through AlbumResultHandler.
		Bundle args = new Bundle();
		args.putInt("TYPE", 1);
		args.putBoolean("CANCELABLE", false);
		args.putString("MESSAGE", getString(StringResources.message_common_wait));
		final UtilityDialogFragment f = new UtilityDialogFragment();
		f.setArguments(args);
		try {
			f.show(getActivity().getSupportFragmentManager(), "WaitDialog");
		} catch (IllegalStateException e) {}
		cancelLoads();
		
		final AlbumResultHandler r = new AlbumResultHandler(AlbumListFragment.this, new Handler());
		new Thread(new SendResultTask(AlbumListFragment.this, r)).start();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Every start rebuilds the album list, unless the orientation lock is held.
		if(getArguments().getBoolean("SHOW_ALBUMLIST", true)) {
			active = true;
			showAlbumList();
		}
	}
	@Override
	public void onDestroyView() {
		
		// An ImageView as the root's first child has its bitmap recycled and its drawable
		// detached; a missing drawable ends up in the outer catch.
		try {
			if(((ViewGroup) getView()).getChildAt(0) instanceof ImageView) {
				ImageView i = (ImageView) ((ViewGroup) getView()).getChildAt(0);
				try {
					BitmapDrawable bmp = (BitmapDrawable) i.getDrawable();
					bmp.getBitmap().recycle();
					} catch (NullPointerException e) {} catch (ClassCastException e) {}
				finally {
					i.getDrawable().setCallback(null);
					i.setImageDrawable(null);
				}
			}
		} catch(NullPointerException e) {
		} catch(IllegalStateException e) {}
		
		try {
			final String[] albumKeys = (String[]) albumViews.keySet().toArray(new String[0]);
			for(int i = 0; i <= albumKeys.length - 1; i++) {
				final ListView v = (ListView) albumViews.get(albumKeys[i]);
				try {((PhotoAlbumAdapter) v.getAdapter()).clearCache();
				} catch(Exception e0) {}
			}
		} catch(Exception e) {} finally {
			// albumViews is emptied even if clearing an adapter cache fails, so no page keeps a
			// cached view after destruction.
			albumViews.clear();
		}
		
		try {UtilityDialogFragment f = (UtilityDialogFragment) getFragmentManager().findFragmentByTag("AlbumListCreateWaiting");
			f.dismiss();} catch (Exception e) {}
		
		super.onDestroyView();
		
		// Requests a garbage collection after the bitmaps and caches are released.
		System.gc();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Acts only when the recomputed orientation constant differs from the stored one. While
		// "ORIENTATION_LOCKED" is set, applyOrientationLock leaves the value unchanged, so nothing
		// happens.
		int current = getArguments().getInt("CURRENT_ORIENTATION", -1);
		
		applyOrientationLock();
		
		if(current != getArguments().getInt("CURRENT_ORIENTATION", -1)) {
			try {
				final ArrayList paths = ((PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO")).getPaths();
				for(int i = 0; i <= paths.size() - 1; i++) {
					try {
						final ListView current0 = (ListView) albumViews.get(paths.get(i));
						try {
							// Scroll state is keyed by storage index: storage 1's first visible
							// row goes to "LAST_TOP_POSITION1" and that row's pixel top to
							// "LAST_TOP_Y1".
							getArguments().putInt("LAST_TOP_POSITION" + String.valueOf(i), current0.getFirstVisiblePosition());
							getArguments().putInt("LAST_TOP_Y" + String.valueOf(i), current0.getChildAt(0).getTop());
						} catch (Exception e1) {}
					} catch (Exception e) {}
				}
			} catch(Exception e0) {}
			
			restoreScrollPositions();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Sets up the activity's shared title panel for the album list and hides the buttons that
		// belong to other screens.
		if(getArguments().getBoolean("SHOW_ALBUMLIST", true)) {
			getActivity().findViewById(Ids.title_panel).setVisibility(View.VISIBLE);
			getActivity().findViewById(Ids.title_panel_sub_menu_button).setVisibility(View.VISIBLE);
			getActivity().findViewById(Ids.title_panel_sub_menu_button).setClickable(true);
			getActivity().findViewById(Ids.title_panel_sub_menu_button_part1).setVisibility(View.VISIBLE);
			getActivity().findViewById(Ids.title_panel_sub_text_area).setVisibility(View.GONE);
			((TextView) getActivity().findViewById(Ids.title_panel_main_text_area)).setText(StringResources.albums);
	
			// While the search field still holds text, the search area stays visible instead of
			// the title.
			if(((EditText) getActivity().findViewById(Ids.title_panel_search_text_area)).
					getText().toString().length() == 0) {
				getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.GONE);
				getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.VISIBLE);
			} else {
				getActivity().findViewById(Ids.title_panel_main_text_area).setVisibility(View.GONE);
				getActivity().findViewById(Ids.title_panel_search_area).setVisibility(View.VISIBLE);
				getActivity().findViewById(Ids.title_panel_start_search_button).setVisibility(View.GONE);
			}
	
			getActivity().findViewById(Ids.title_panel_add_album_button).setVisibility(View.VISIBLE);
	
			getActivity().findViewById(Ids.title_panel_cancel_all_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_select_all_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_sort_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_rotate_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_crop_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_change_ratio_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_cut_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_cancel_button).setVisibility(View.GONE);
			getActivity().findViewById(Ids.title_panel_share_button).setVisibility(View.GONE);
			
			getActivity().findViewById(Ids.title_panel_add_directory_button).setVisibility(View.GONE);
	
			getActivity().findViewById(Ids.directory_path_panel).setVisibility(View.GONE);
			getActivity().findViewById(Ids.media_list_action_panel).setVisibility(View.GONE);
	
			// Marks the fragment as active and records the current orientation, unless the lock
			// flag is set.
			active = true;
			applyOrientationLock();
		}

	}

	@Override
	public void onPause() {
		
		try {
			// Scroll state is saved before active is cleared. A page with no ListView, or with no
			// visible rows, throws and is skipped.
			final ArrayList paths = ((PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO")).getPaths();
			for(int i = 0; i <= paths.size() - 1; i++) {
				final ListView current0 = (ListView) albumViews.get(paths.get(i));
				try {
					getArguments().putInt("LAST_TOP_POSITION" + String.valueOf(i), current0.getFirstVisiblePosition());
					getArguments().putInt("LAST_TOP_Y" + String.valueOf(i), current0.getChildAt(0).getTop());
				} catch (Exception e1) {}
				
			}
		} catch(Exception e0) {}
		
		super.onPause();
		active = false;
	}
	
	/**
	 * Queues a ScrollRestoreTask on each storage's ListView, with missing values defaulting to 0.
	 * The saved keys are removed right away, so a saved position is applied only once.
	 */
	private void restoreScrollPositions() {
		try {
			final ArrayList paths = ((PhotoLibraryStore) getArguments().getSerializable("ALBUM_INFO")).getPaths();
			for(int i = 0; i <= paths.size() - 1; i++) {
				try {
					final ListView current = (ListView) albumViews.get(paths.get(i));
					final int previous_top = getArguments().getInt("LAST_TOP_POSITION" + String.valueOf(i), 0);
					final int previous_margin = getArguments().getInt("LAST_TOP_Y" + String.valueOf(i), 0);
					final Handler h = new Handler();
					
					current.post(new ScrollRestoreTask(AlbumListFragment.this, h, current,
							previous_top, previous_margin));
					
					getArguments().remove("LAST_TOP_POSITION" + String.valueOf(i));
					getArguments().remove("LAST_TOP_Y" + String.valueOf(i));
				} catch (Exception e0) {}
			}
		} catch (Exception e) {}
	}
}
