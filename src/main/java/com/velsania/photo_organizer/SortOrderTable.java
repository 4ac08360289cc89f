/*
 * Keeps a serializable map from path strings to sort option numbers 0 to 5 and saves the whole
 * object to a single file with Java serialization. getSortOrderTable loads it, falling back to an
 * empty table when the file is missing or any read fails; callers change entries and then call
 * save to write the table back. Adding or removing an entry also drops the entries whose paths no
 * longer exist on disk.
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
import java.util.HashMap;

public class SortOrderTable implements Serializable
{
	private static final long serialVersionUID = 0L;

	/**
	 * Keys are String.valueOf(path), so a null path is stored under "null"; values are boxed
	 * Integer options.
	 */
	private HashMap SORT_ORDER_TABLE = new HashMap();

	public static synchronized SortOrderTable getSortOrderTable(final File dataDirectory)
	{
		SortOrderTable sortOrderTable = null;
		try
		{
			if(!dataDirectory.exists())
			{
				sortOrderTable = null;
			} else {
				FileInputStream file = new FileInputStream(dataDirectory);
				byte[] bytes = new byte[file.available()];
				file.read(bytes);
				file.close();
				
				ByteArrayInputStream bytesArrayStream = new ByteArrayInputStream(bytes);
				ObjectInputStream objectStream = new ObjectInputStream(bytesArrayStream);
				
				// Any failure here, including a failed readObject or cast, lands in the outer
				// catch and yields a fresh empty table.
				sortOrderTable = (SortOrderTable) objectStream.readObject();

				try
				{
					// clear memory
					try
					{
						objectStream.reset();
					} catch (IOException e) { }
					
					// close streams
					objectStream.close();
					bytesArrayStream.reset();
					bytesArrayStream.close();
				} catch(Exception e) { }
			}
		} catch(Exception e) {
			sortOrderTable = null;
		}
		
		if(sortOrderTable == null)
		{
			return new SortOrderTable();
		} else {
			return sortOrderTable;
		}
	}
	
	public void addSortOrder(final String path, final int option)
	{
		// only the sort options 0 to 5 are stored
		if(option == 0 ||
				   option == 1 ||
				   option == 2 ||
				   option == 3 ||
				   option == 4 ||
				   option == 5)
		{
			this.SORT_ORDER_TABLE.put(String.valueOf(path), option);
			this.checkSortOrders();
		}
	}
	
	public void checkSortOrders()
	{
		// The keys are copied to an array first so that entries can be removed during the loop.
		// The "null" key is kept even though no file by that name exists.
		String[] key = (String[]) this.SORT_ORDER_TABLE.keySet().toArray(new String[0]);
		for(int i = 0; i <= key.length -1; i++)
		{
			if(!new File(key[i]).exists() && !key[i].equals(String.valueOf((Object) null)))
			{
				SORT_ORDER_TABLE.remove(key[i]);
			}
		}
	}
	
	public int getSortOrder(final String path)
	{
		if(this.SORT_ORDER_TABLE.containsKey(String.valueOf(path)))
		{
			return ((Integer) this.SORT_ORDER_TABLE.get(String.valueOf(path))).intValue();
		} else {
			// A path with no stored entry gets option 0.
			return 0;
		}
	}

	public void removeSortOrder(final String path)
	{
		this.SORT_ORDER_TABLE.remove(String.valueOf(path));
		this.checkSortOrders();
	}
	
	public synchronized boolean save(final File dataDirectory)
	{
		boolean success = false;
		try
		{
			ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteArrayStream);

			// Serializes into memory first, so the file is opened only after serialization has
			// succeeded; any exception makes the method return false.
			objectStream.writeObject(this);
			byte[] bytes = byteArrayStream.toByteArray();

			// clear memory and close streams
			objectStream.reset();
			objectStream.close();
			byteArrayStream.reset(); // release memory
			byteArrayStream.close();
			
			FileOutputStream file = new FileOutputStream(dataDirectory);
			file.write(bytes);
			file.close();
			
			success = true;
		} catch(Exception e) { }
		return success;
	}
}
