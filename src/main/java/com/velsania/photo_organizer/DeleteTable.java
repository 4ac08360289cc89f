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
import java.util.HashMap;

/**
 * Serialized table mapping file paths to the timestamp when each was marked for deletion.
 */
public class DeleteTable implements Serializable {
	private static final long serialVersionUID = 0L;
	
	/* Instance variables */
	private HashMap DELETE_TABLE;
	
	/**
	 * Create instance
	 */
	public DeleteTable() {
		DELETE_TABLE = new HashMap();
	}
	
	/**
	 * Create Object from a serialized file
	 * @param file Serialized file
	 * @return DeleteTable instance
	 */
	synchronized public static DeleteTable getDeleteTable(File file) {
		DeleteTable result = null;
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
				result = (DeleteTable) ois.readObject();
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
			result = new DeleteTable();
		}
		return result;
	}
	
	/**
	 * Add delete data
	 * @param path Path to be added
	 * @param timestamp Timestamp when the file is identified to delete
	 */
	public void addData(String path, long timestamp) {
		// A second add for the same path replaces the earlier timestamp.
		DELETE_TABLE.put(path, (Long) timestamp);
	}
	
	/**
	 * Delete specified data
	 * @param path Path to be deleted
	 */
	public void deleteData(String path) {
		DELETE_TABLE.remove(path);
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
	 * Get paths of all files that is past the limit timestamp
	 * @param limitTimestamp The files which timestamp is less than this value are listed and removed from the table
	 */
	public String[] getDeletePaths(long limitTimestamp) {
		ArrayList array = new ArrayList();
		try {
			// Keys are copied first so deleteData can remove entries while looping.
			String[] keys = (String[]) DELETE_TABLE.keySet().toArray(new String[0]);
			for (int i = 0; i <= keys.length - 1; i ++) {
				// Strictly older only: with a limit of 1000, an entry stamped 999 is returned and
				// removed, and one stamped 1000 stays.
				if (limitTimestamp > (Long) DELETE_TABLE.get(keys[i])) {
					/* return the file path */
					array.add(keys[i]);
					/* attempt to delete data */
					deleteData(keys[i]);
				}
			}
		} catch (Exception e) {
			/* do nothing */
		}
		// Returned paths are already removed from the table in memory; the caller must call save
		// to persist that.
		return (String[]) array.toArray(new String[]{});
	}
	
}
