/*
 * Tells whether a path is a readable image or video file. As a side effect it reconciles the file
 * with a ".t" companion: empty companions are deleted, and the larger-or-equal copy is renamed
 * into place.
 */
package com.velsania.photo_organizer;

import com.velsania.library.io.NativeFile;

import java.io.File;
import java.io.FileFilter;

class MediaFileFilter2 implements FileFilter {
	@Override
	public boolean accept(File file) {
		try{
			boolean exists = false;
			boolean isFile = false;
			if(file.exists() && file.canRead() && file.isFile() && file.list() == null){
				exists = true;
				isFile = true;
			}
			if(file.getName().endsWith(".t")){
				if(exists){
					if(file.length() == 0){
						NativeFile.fromFile(file).delete();
					}
					else{
		    			File newFile = new File(file.getAbsolutePath().
		    					substring(0, file.getAbsolutePath().length() - 2));
		    			// Example: a 500-byte "a.jpg.t" replaces a 300-byte "a.jpg", but against a
		    			// 600-byte "a.jpg" it stays.
		    			if(!newFile.exists() || newFile.length() == 0 || file.length() >= newFile.length()){
		    				NativeFile.fromFile(file).renameTo(newFile);
		    			}
					}
				}
			}
			else{
				File tmp = new File(file.getAbsolutePath() + ".t");
				if(tmp.exists() && tmp.length() != 0){
					if(file.length() == 0 || file.length() <= tmp.length()){
		    			NativeFile.fromFile(file).delete();
		    			NativeFile.fromFile(tmp).renameTo(file);
					}
				}
			}
			// Uses the regular-file result taken before any rename, and any exception yields
			// false.
			return isFile && 
				(MediaFiles.getMimeType(file.getName()).startsWith("image/")
					|| MediaFiles.getMimeType(file.getName()).startsWith("video/"));
		}
		catch(Exception ex){
			return false;
		}
	}
}
