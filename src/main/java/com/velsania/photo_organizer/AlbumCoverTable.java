package com.velsania.photo_organizer;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Serialized table mapping album paths to cover image paths; persisted whole with save and read
 * back with getAlbumCoverTable.
 */
public class AlbumCoverTable implements Serializable {
	private static final long serialVersionUID = 0L;
	
	/** Instance variables */
	private HashMap ALBUM_COVER_TABLE;
	
	/**
	 * Create instance
	 */
	public AlbumCoverTable() {
		ALBUM_COVER_TABLE = new HashMap();
	}
	
	/**
	 * Create Object from a serialized file
	 * @param file Serialized file
	 * @return AlbumCoverTable instance
	 */
	synchronized public static AlbumCoverTable getAlbumCoverTable(File file) {
		AlbumCoverTable result = null;
		try {
			if (file.exists() == false) {
				throw new Exception();
			} else {
				/* create instances */
				FileInputStream fis = new FileInputStream(file);
				// The buffer is sized from available() and filled by a single read, so the whole
				// file is expected to arrive in one read.
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				fis.close();
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				result = (AlbumCoverTable) ois.readObject();
				/* close instances */
				try {
					try {
						ois.reset();
					} catch (IOException e) {
						/* do nothing */
					}
					ois.close();
					bais.reset();
					bais.close();
				} catch (Exception e) {
					/* do nothing */
				}
			}
		} catch (Exception e) {
			result = null;
		}
		// A missing, unreadable or mistyped file always yields an empty table, so callers never
		// receive null.
		if (result == null) {
			result = new AlbumCoverTable();
		}
		return result;
	}
	
	/**
	 * Save object to serialized file
	 * @param file Serialized file
	 * @return TRUE=successful, FALSE=failed
	 */
	synchronized public boolean save(File file) {
		boolean result = false;
		try {
			/* create instances */
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			byte[] bytes = baos.toByteArray();
			oos.reset();
			oos.close();
			baos.reset();
			baos.close();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			result = true;
		} catch (Exception e) {
			/* do nothing */
		}
		return result;
	}
	
	/**
	 * Add data
	 * @param albumPath Album Path
	 * @param coverPath Cover Path
	 */
	public void addAlbumCover(Context context, String albumPath, String coverPath) {
		ALBUM_COVER_TABLE.put(albumPath, coverPath);
		checkAlbumCovers(context);
	}
	
	/**
	 * Remove data
	 * @param albumPath Album Path
	 */
	public void removeAlbumCover(Context context, String albumPath) {
		ALBUM_COVER_TABLE.remove(albumPath);
		checkAlbumCovers(context);
	}
	
	/**
	 * Get cover path
	 * @param albumPath Album path
	 * @return Cover Path
	 */
	public String getAlbumCoverPath(String albumPath) {
		// String.valueOf turns a null album path into the text "null", so a null argument looks up
		// that key instead of throwing.
		if (ALBUM_COVER_TABLE.containsKey(String.valueOf(albumPath)) == true) {
			return (String) ALBUM_COVER_TABLE.get(String.valueOf(albumPath));
		}
		return null;
	}
	
	/**
	 * Check correct after file manipulation
	 */
	public void checkAlbumCovers(Context context) {
		/* start checking */
		String checkDir;
		try {
			// Keys are copied to an array first so entries can be removed and replaced while
			// looping.
			String[] albums = (String[]) ALBUM_COVER_TABLE.keySet().toArray(new String[0]);
			for (int i = 0; i <= albums.length - 1; i ++) {
				/* check parent directory */
				checkDir = new File((String) albums[i]).getParent();
				// An album outside the files directory gets its cover path moved into the files
				// directory, keeping only the cover's file name.
				if (checkDir.equals(context.getFilesDir().getAbsolutePath()) == false) {
					checkDir = context.getFilesDir() + File.separator + new File((String) ALBUM_COVER_TABLE.get(albums[i])).getName();
					ALBUM_COVER_TABLE.put(albums[i], checkDir);
				}
				/* check if album exists */
				if (new File((String) albums[i]).exists() == false) {
					ALBUM_COVER_TABLE.remove(albums[i]);
				}
				/* check if cover exists */
				if (new File((String) ALBUM_COVER_TABLE.get(albums[i])).exists() == false) {
					ALBUM_COVER_TABLE.remove(albums[i]);
				}
			}
		} catch (NullPointerException e) {
			/* do nothing */
		}
		/* finished checking */
	}
}
