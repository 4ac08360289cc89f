/*
 * Keeps a list of directory paths marked as write-checked and stores it in a file as one
 * serialized Java object. getWritableDirectoryTable reads and cleans a table from a file, or gives
 * an empty one when the file is absent or cannot be read. Callers then add or remove paths and
 * call save to write the whole object back. Every mutator returns this, so calls can be chained.
 */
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

public class WritableDirectoryTable implements Serializable {

	private static final long serialVersionUID = 0L;

	private ArrayList WRITABLE_DIRECTORY_TABLE = new ArrayList();

	public static synchronized WritableDirectoryTable getWritableDirectoryTable(File file) {
		WritableDirectoryTable mWritableDirectoryTable = null;

		try {
			if (!file.exists()) {
				mWritableDirectoryTable = null;
			} else {
				FileInputStream fileIn = new FileInputStream(file);
				// The whole file is read into a byte array, and the object is deserialized from
				// memory.
				byte[] data = new byte[fileIn.available()];
				fileIn.read(data);
				fileIn.close();
				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				ObjectInputStream in = new ObjectInputStream(bin);
				mWritableDirectoryTable = (WritableDirectoryTable) in.readObject();
				try { in.reset(); } catch (IOException e) { }
				in.close();
				bin.reset();
				bin.close();
			}
		} catch (Exception e) { }

		// A loaded table is cleaned before it is returned. Any read or cast failure gives a new
		// empty table.
		if (mWritableDirectoryTable != null) {
			return mWritableDirectoryTable.clean();
		} else {
			return new WritableDirectoryTable();
		}
	}

	public WritableDirectoryTable addWritableCheckedDirectory(String file) {
		// Recreates the list if the field is null, then adds the path only if it is not already
		// present.
		WRITABLE_DIRECTORY_TABLE = ((WRITABLE_DIRECTORY_TABLE!=null)?WRITABLE_DIRECTORY_TABLE:new ArrayList());
		try {
			if ((file!=null) && !WRITABLE_DIRECTORY_TABLE.contains(file)) WRITABLE_DIRECTORY_TABLE.add(file);
		} catch (Exception e) { }
		return this;
	}

	public WritableDirectoryTable clean() {
		try {
			for (int i=WRITABLE_DIRECTORY_TABLE.size()-1; i>=0; i--) {
				// Removes an entry that is readable but missing or not writable. Entries that
				// cannot be read are kept.
				if (new File((String) WRITABLE_DIRECTORY_TABLE.get(i)).canRead() && (!new File((String) WRITABLE_DIRECTORY_TABLE.get(i)).exists() || !new File((String) WRITABLE_DIRECTORY_TABLE.get(i)).canWrite()) ) WRITABLE_DIRECTORY_TABLE.remove(i);
			}
		} catch (Exception e) { }
		return this;
	}

	public ArrayList getWritableCheckedDirectories() {
		final String[] mInput = (String[]) WRITABLE_DIRECTORY_TABLE.toArray(new String[0]);
		final ArrayList mOutput = new ArrayList();
		for (int i=0; i<=mInput.length-1; i++) {
			mOutput.add(mInput[i]);
		}
		return mOutput;
	}

	public WritableDirectoryTable removeWritableCheckedDirectory(String file) {
		try {
			if (file!=null) {
				WRITABLE_DIRECTORY_TABLE.remove(file);
				for (int i=WRITABLE_DIRECTORY_TABLE.size()-1; i>=0; i--) {
					// Also drops every entry containing the path plus a separator anywhere.
					// Removing /s/A drops /s/A/B and also /x/s/A/C.
					if (((String) WRITABLE_DIRECTORY_TABLE.get(i)).contains(file + File.separator)) WRITABLE_DIRECTORY_TABLE.remove(i);
				}
			}
		} catch (Exception e) { }
		return this;
	}

	/**
	 * Serializes to a byte array before the file is opened, so the file is written only after
	 * serialization succeeds. Failures are ignored and the table is returned unchanged.
	 */
	public synchronized WritableDirectoryTable save(File file) {
		try {
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(boas);
			oos.writeObject(this);
			byte[] out = boas.toByteArray();
			oos.reset(); oos.close();
			boas.reset(); boas.close();
			FileOutputStream fileOut = new FileOutputStream(file);
			fileOut.write(out);
			fileOut.close();
		} catch (Exception e) { }
		return this;
	}

}
