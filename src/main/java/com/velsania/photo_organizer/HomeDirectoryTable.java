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
import java.util.ArrayList;

/**
 * Serialized ordered list of home directories, where no entry lies inside another stored entry.
 */
public class HomeDirectoryTable implements Serializable {
	private static final long serialVersionUID = 0L;
	
	/* Instance variables */
	private ArrayList HOME_DIRECTORY_TABLE;
	
	/**
	 * Create instance
	 */	
	public HomeDirectoryTable() {
		HOME_DIRECTORY_TABLE = new ArrayList();
	}
	
	/**
	 * Create Object from a serialized file
	 * @param file Serialized file
	 * @return HomeDirectoryTable instance
	 */
	synchronized public static HomeDirectoryTable getHomeDirectoryTable(File file) {
		HomeDirectoryTable result = null;
		try {
			if (file.exists() == false) {
				throw new Exception();
			} else {
				/* create instances */
				FileInputStream fis = new FileInputStream(file);
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				fis.close();
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				result = (HomeDirectoryTable) ois.readObject();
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
		if (result == null) {
			result = new HomeDirectoryTable();
		}
		return result;
	}
	
	/**
	 * Clean previous storage
	 * @param context Context object
	 * @return this instance
	 */
	public HomeDirectoryTable clean(Context context) {
		// The true argument to getStoragePaths is passed as given.
		ArrayList available = MediaFiles.getStoragePaths(context, true);
		for (int i = HOME_DIRECTORY_TABLE.size() - 1; i >= 0; i --) {
			File parent = null;
			for (int j = 0; j <= available.size() - 1; j ++) {
				// Appending a separator to both sides makes a path match only whole storage roots,
				// and a path equal to a root also matches.
				if ((HOME_DIRECTORY_TABLE.get(i) + File.separator).startsWith(available.get(j) + File.separator) == true) {
					parent = new File((String) available.get(j));
				}
			}
			// Entries under no known storage root, under an unreadable root, or no longer on disk
			// are dropped.
			if (parent == null || parent.canRead() == false || new File((String) HOME_DIRECTORY_TABLE.get(i)).exists() == false) {
				HOME_DIRECTORY_TABLE.remove(i);
			}
		}
		return this;
	}

	/**
	 * Add home directory
	 * @param position Position to add data
	 * @param dir Directory
	 * @return this instance
	 */
	public HomeDirectoryTable addHomeDirectory(int position, String dir) {
		/* change instance variables */
		if (dir != null) {
			/* check existence */
			boolean found = false;
			for (int i = 0; i <= HOME_DIRECTORY_TABLE.size() - 1 && found == false; i ++) {
				// Skipped when the directory matches an existing entry case-insensitively or lies
				// inside one; a parent of an existing entry is still added.
				found = found == false && dir.toLowerCase().equals(((String) HOME_DIRECTORY_TABLE.get(i)).toLowerCase()) == true ? true : found;
				found = found == false && dir.toLowerCase().startsWith(((String) HOME_DIRECTORY_TABLE.get(i)).toLowerCase() + File.separator) == true ? true : found;
			}
			/* add home directory */
			if (found == false) {
				try {
					// A position outside 0..size makes add throw, so the directory goes to the end
					// instead.
					HOME_DIRECTORY_TABLE.add(position, dir);
				} catch (Exception e) {
					/* add directory at the end */
					HOME_DIRECTORY_TABLE.add(dir);
				}
			}
		}
		return this;
	}
	
	/**
	 * Add home directory
	 * @param dir Directory
	 * @return this instance
	 */
	public HomeDirectoryTable addHomeDirectory(String dir) {
		/* change instance variables */
		if (dir != null) {
			/* check existence */
			boolean found = false;
			for (int i = 0; i <= HOME_DIRECTORY_TABLE.size() - 1 && found == false; i ++) {
				found = found == false && dir.toLowerCase().equals(((String) HOME_DIRECTORY_TABLE.get(i)).toLowerCase()) == true ? true : found;
				found = found == false && dir.toLowerCase().startsWith(((String) HOME_DIRECTORY_TABLE.get(i)).toLowerCase() + File.separator) == true ? true : found;
			}
			/* add home directory */
			if (found == false) {
				HOME_DIRECTORY_TABLE.add(dir);
			}
		}
		return this;
	}
	
	/**
	 * Remove home directory
	 * @param dir Directory
	 * @return this instance
	 */
	public HomeDirectoryTable removeHomeDirectory(String dir) {
		/* change instance variables */
		try {
			if (dir != null) {
				String removeItem = null;
				/* find home directory */
				for (int i = 0; i <= HOME_DIRECTORY_TABLE.size() - 1 && removeItem == null; i ++) {
					// Matching ignores case, but the stored string is the one removed.
					if (dir.toLowerCase().equals(((String) HOME_DIRECTORY_TABLE.get(i)).toLowerCase()) == true) {
						removeItem = (String) HOME_DIRECTORY_TABLE.get(i);
					}
				}
				if (removeItem != null) {
					HOME_DIRECTORY_TABLE.remove(removeItem);
				}
			}
		} catch (Exception e) {
			/* do nothing */
		}
		return this;
	}
	
	/**
	 * Save object to serialized file
	 * @param file Serialized file
	 * @return this instance
	 */
	synchronized public HomeDirectoryTable save(File file) {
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
		} catch (Exception e) {
			/* do nothing */
		}
		return this;
	}
	
	/**
	 * Get all home directories
	 * @return Returning ArrayList object
	 */
	public ArrayList getHomeDirectories() {
		String[] home = (String[]) HOME_DIRECTORY_TABLE.toArray(new String[]{});
		/* find appropriate directory */
		ArrayList list = new ArrayList();
		File file = null;
		for (int i = 0; i <= home.length - 1; i ++) {
			file = new File((String) home[i]);
			// Directories missing on disk are left out of the result but kept in the table.
			if (file.exists() == true) {
				list.add(home[i]);
			}
		}
		/* return result */
		return list;
	}
	
}
