/*
 * Orders File objects for sorting by path, length or a date from MediaFiles.getDateTaken,
 * ascending or descending according to an integer mode. Ties on size or date fall back to path
 * order.
 */
package com.velsania.photo_organizer;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

class FileSortComparator implements Comparator {
	/**
	 * With a mode outside 0 to 5, every comparison returns 0.
	 */
	private final int sortMode;
	private final Context context;

	FileSortComparator(int sortMode,
			Context context) {
		this.sortMode = sortMode;
		this.context = context;
	}

	// sort modes: 0/1 path asc/desc, 2/3 size asc/desc, 4/5 date taken asc/desc
	public int compareFiles(File file1, File file2) {
		int order = 0;
        if(sortMode == 0){
			order = file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
		}
		else if(sortMode == 1){
			order = file2.getAbsolutePath().compareTo(file1.getAbsolutePath());
		}
		else if(sortMode == 2){
			// Example: lengths 10 and 20 give -1 here and 1 in mode 3.
			if(file1.length() > file2.length()){
				order = 1;
			}
			else if(file1.length() < file2.length()){
				order = -1;
			}
			else{
				// Equal lengths are broken by ascending absolute path, reduced to 1 or -1;
				// identical paths give 0.
				if(!file1.getAbsolutePath().equals(file2.getAbsolutePath())){
					order = 
							file1.getAbsolutePath().compareTo(file2.getAbsolutePath()) > 0 ? 
									1 : -1;
				}
			}
		}
		else if(sortMode == 3){
			if(file1.length() > file2.length()){
				order = -1;
			}
			else if(file1.length() < file2.length()){
				order = 1;
			}
			else{
				// The tie-break stays ascending by path even though lengths sort descending.
				if(!file1.getAbsolutePath().equals(file2.getAbsolutePath())){
					order = file1.getAbsolutePath().compareTo(file2.getAbsolutePath()) > 0 ? 
							1 : -1;
				}
			}
		}
		else if(sortMode == 4){
			// Each comparison queries the date taken for both files, so one sort calls
			// getDateTaken many times.
			long date1 = MediaFiles.getDateTaken(context, file1);
			long date2 = MediaFiles.getDateTaken(context, file2);
			if(date1 > date2){
				order = 1;
			}
			else if(date1 < date2){
				order = -1;
			}
			else{
				if(!file1.getAbsolutePath().equals(file2.getAbsolutePath())){
					order = file1.getAbsolutePath().compareTo(file2.getAbsolutePath()) > 0 ? 
							1 : -1;
				}
			}
		}
		else if(sortMode == 5){
			long date1 = MediaFiles.getDateTaken(context, file1);
			long date2 = MediaFiles.getDateTaken(context, file2);
			if(date1 > date2){
				order = -1;
			}
			else if(date1 < date2){
				order = 1;
			}
			else{
				if(!file1.getAbsolutePath().equals(file2.getAbsolutePath())){
					// In this descending mode the path tie-break is reversed too, so "/b" sorts
					// before "/a".
					order = file1.getAbsolutePath().compareTo(file2.getAbsolutePath()) > 0 ? 
							-1 : 1;
				}
			}
		}
		return order;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareFiles((File)object1, (File)object2);
	}
}
