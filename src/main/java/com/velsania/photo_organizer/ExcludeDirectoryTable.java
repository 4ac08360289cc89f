package com.velsania.photo_organizer;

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
import java.util.Collections;

/**
 * Serialized list of excluded directories together with a list of directories that were removed
 * from exclusion.
 */
public class ExcludeDirectoryTable implements Serializable {
	private static final long serialVersionUID = 0L;
	
	private ArrayList EXCLUDE_DIRECTORY_TABLE;
	private ArrayList REMOVED_DIRECTORY_TABLE;
	
	/**
	 * Create instance
	 */
	public ExcludeDirectoryTable() {
		EXCLUDE_DIRECTORY_TABLE = new ArrayList();
		REMOVED_DIRECTORY_TABLE = new ArrayList();
	}
	
	/**
	 * Create Object from a serialized file
	 * @param file Serialized file
	 * @return ExcludeDirectoryTable instance
	 */
	synchronized public static ExcludeDirectoryTable getExcludeDirectoryTable(File file) {
		ExcludeDirectoryTable result = null;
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
				result = (ExcludeDirectoryTable) ois.readObject();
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
			result = new ExcludeDirectoryTable();
		}
		return result;
	}
	
	/**
	 * Save object to serialized file
	 * @param file Serialized file
	 * @return this instance
	 */
	synchronized public ExcludeDirectoryTable save(File file) {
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
	 * Add exclude directory
	 * @param dir Directory
	 * @return this instance
	 */
	public ExcludeDirectoryTable addExcludeDirectory(String dir) {
		/* change instance variables */
		if (REMOVED_DIRECTORY_TABLE == null) {
			REMOVED_DIRECTORY_TABLE = new ArrayList();
		}
		if (dir != null) {
			try {
				/* add data to exclude directory table */
				if (EXCLUDE_DIRECTORY_TABLE.contains(dir) == false) {
					EXCLUDE_DIRECTORY_TABLE.add(dir);
					/* remove data from remove directory table */
					if (REMOVED_DIRECTORY_TABLE.contains(dir) == true) {
						REMOVED_DIRECTORY_TABLE.remove(dir);
					}
					/* sort array */
					Collections.sort(EXCLUDE_DIRECTORY_TABLE, new ExcludeDirectoryComparator(this));
				}
			} catch (Exception e) {
				/* do nothing */
			}
		}
		return this;
	}
	
	/**
	 * Remove exclude directory
	 * @param dir Directory
	 * @return this instance
	 */
	public ExcludeDirectoryTable removeExcludeDirectory(String dir) {
		/* change instance variables */
		if (REMOVED_DIRECTORY_TABLE == null) {
			REMOVED_DIRECTORY_TABLE = new ArrayList();
		}
		if (dir != null) {
			try {
				/* remove exclude directory */
				EXCLUDE_DIRECTORY_TABLE.remove(dir);
				/* add data to remove table */
				if (REMOVED_DIRECTORY_TABLE.contains(dir) == false) {
					REMOVED_DIRECTORY_TABLE.add(dir);
				}
				/* remove parent directories */
				for (int i = EXCLUDE_DIRECTORY_TABLE.size() - 1; i >= 0; i --) {
					// Un-excluding a directory also un-excludes every excluded ancestor, e.g.
					// removing /a/b also removes /a; the separator keeps /ab from matching /a.
					if (dir.startsWith((String) EXCLUDE_DIRECTORY_TABLE.get(i) + File.separator) == true) {
						if (REMOVED_DIRECTORY_TABLE.contains(EXCLUDE_DIRECTORY_TABLE.get(i)) == false) {
							REMOVED_DIRECTORY_TABLE.add((String) EXCLUDE_DIRECTORY_TABLE.get(i));
						}
						EXCLUDE_DIRECTORY_TABLE.remove(i);
					}
				}
			} catch (Exception e) {
				/* do nothing */
			}
		}
		return this;
	}
	
	/**
	 * Get all exclude directories in lower case
	 * @return Returning ArrayList object
	 */
	public ArrayList getExcludeDirectories() {
		String[] exclude = (String[]) EXCLUDE_DIRECTORY_TABLE.toArray(new String[]{});
		/* find appropriate directory */
		ArrayList list = new ArrayList();
		for (int i = 0; i <= exclude.length - 1; i ++) {
			// Lower case output is for case-insensitive comparison by callers; the stored entries
			// keep their original case.
			list.add(exclude[i].toLowerCase());
		}
		/* return result */
		return list;
	}
	
	/**
	 * Get all exclude directories
	 * @param lowerCase If TRUE, then this method returns the directories in lower case, FALSE then in their original case
	 * @return Returning ArrayList object
	 */
	public ArrayList getExcludeDirectories(boolean lowerCase) {
		if (lowerCase == true) {
			return getExcludeDirectories();
		} else {
			String[] exclude = (String[]) EXCLUDE_DIRECTORY_TABLE.toArray(new String[]{});
			/* find appropriate directory */
			ArrayList list = new ArrayList();
			for (int i = 0; i <= exclude.length - 1; i ++) {
				list.add(exclude[i]);
			}
			/* return result */
			return list;
		}
	}
	
}
