package com.velsania.photo_organizer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.velsania.library.io.NativeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/*
 * This class includes some static methods that are useful for managing media files, for example: copying files, deleting files, moving files, etc..
 */
public class MediaFiles {

	public static final String thumbnailDir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+".thumbnails";
	
	public static WritableDirectoryTable writableDirectoryTable;
	/**
	 * Indexed by EXIF orientation code 0..8; mirrored codes (2, 4, 5, 7) share the rotation of
	 * their unmirrored neighbour, so mirroring is dropped.
	 */
	private static final float orientationDegrees[]={0,0,180,180,0,90,90,270,270}; //this is to convert orientation values to degree values
	/**
	 * Negative means not yet loaded; the first thumbnail call reads THUMBNAIL_SIZE from
	 * preferences once and keeps it for the process.
	 */
	public static int thumbnailSize=-1; //default size is 96
	
	
	public static float orientationToDegrees(int orientation){
		float degrees=0;
		
		// Codes outside 0..8 land in the catch and fall back to 0 degrees instead of throwing.
		try{
			degrees=orientationDegrees[orientation];
		}catch(Exception e){}
		
		return degrees;
	}
	
	
	
	/**
	 * Decodes a square thumbnail of thumbnailSize pixels, first by MIME type from the extension,
	 * then by probing the content if that yields nothing. Returns null when neither route produces
	 * a bitmap.
	 */
	public static Bitmap loadThumbnail(Context context,String filePath,int maxRetries){
		BitmapFactory.Options options;
		Bitmap thumbnailBitmap=null;
		int retryCount;
		boolean saved;
		String type; //Type will either be "image/...", "video/...", or blank
		
		//First, check if there's a default thumbnail size in preferences:
		if (thumbnailSize<0){
			thumbnailSize=(PreferenceManager.getDefaultSharedPreferences(context)).getInt("THUMBNAIL_SIZE", 96);
		}
		
		//Then, determine file type from the file path:
		type=getMimeType(filePath);
		
		//If it's an image...
		if (type.startsWith("image/")) {
			try{
				//Image dimensions under preview size and thumbnail size don't need to be scaled beyond 1:1, so we check if they're bigger than 512x384:
				options=new BitmapFactory.Options();
				options.inJustDecodeBounds=true;
				BitmapFactory.decodeFile(filePath, options);
				// Picks a power-free subsample so the decoded bitmap fits 512x384 in either
				// orientation. Example: 4000x3000 gives max(4000/512, 3000/384) = 7.8125, rounded
				// up to 8; a 100x80 image gives 1, so small files are decoded at full size.
				options.inSampleSize=(int)Math.ceil(Math.max(((double)Math.max(options.outWidth,options.outHeight)/(double)Math.max(512, 384)),((double)Math.min(options.outWidth,options.outHeight)/(double)Math.min(512, 384))));
				options.inJustDecodeBounds=false;
				
				//Decode the file with sample size (the subsampling is important when dealing with gigantic images that result in "OutOfMemory"):
				//Try to make the bitmap:
				saved=false;
				// With maxRetries 0 or below, exactly one attempt is made; with n, up to n+1
				// attempts.
				retryCount=0;
				while(!saved){
					try{
						//Decode the image and extract (and resize) the thumbnail bitmap from it:
						thumbnailBitmap=ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath,options), thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						saved=true;
					}catch(OutOfMemoryError err){
						//If error is encountered, that means there is too much files loaded in memory, so clear it:
						System.gc();
					}
					
					//If no bitmap was made, and # of retries is greater than 0, and the retry cap has not been reached yet, retry again:
					if (!(saved && thumbnailBitmap!=null) && maxRetries>0 && retryCount<maxRetries){
						saved=false;
					}else{
						break;
					}
					retryCount++;
					//Every five retries, increase the sample size:
					if (retryCount%5==0){
						options.inSampleSize++;
					}
				}
				
			}catch(Exception e){
				thumbnailBitmap=null;
			}
		
		//if it's a video...
		}else if (type.startsWith("video/")){
			//directly extract a micro-kind thumbnail from the video file:
			saved=false;
			retryCount=0;
			while(!saved){
				try{
					// Kind 3 is passed as a literal; the fallback branch and isVideoFile use the
					// named constants instead.
					thumbnailBitmap=ThumbnailUtils.createVideoThumbnail(filePath,3);
					saved=true;
				}catch(OutOfMemoryError err){
					//if error encountered, that means there's too much files loaded in memory, so clear it:
					System.gc();
				}catch(Exception e){}
				
				//If no bitmap was made, and # of retries is greater than 0, and the retry cap has not been reached yet, retry again:
				if (!(saved && thumbnailBitmap!=null) && maxRetries>0 && retryCount<maxRetries){
					saved=false;
				}else{
					break;
				}
				retryCount++;
			}
		}
		
		// Runs when the extension misled or gave no type, for example a JPEG without extension;
		// the content decides between image and video here.
		if (thumbnailBitmap==null){
			//Try the same method again, this time let's try to use file instead of mime type to tell what the file is:
			//If it's an image...
			if (isImageFile(new File(filePath))) {
				try{
					//Image dimensions under preview size and thumbnail size don't need to be scaled beyond 1:1, so we check if they're bigger than 512x384:
					options=new BitmapFactory.Options();
					options.inJustDecodeBounds=true;
					BitmapFactory.decodeFile(filePath, options);
					options.inSampleSize=(int)Math.ceil(Math.max(((double)Math.max(options.outWidth,options.outHeight)/(double)Math.max(512, 384)),((double)Math.min(options.outWidth,options.outHeight)/(double)Math.min(512, 384))));
					options.inJustDecodeBounds=false;
					
					//Decode the file with sample size (the subsampling is important when dealing with gigantic images that result in "OutOfMemory"):
					//Try to make the bitmap:
					saved=false;
					retryCount=0;
					while(!saved){
						try{
							//Decode the image and extract (and resize) the thumbnail bitmap from it:
							thumbnailBitmap=ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath,options), thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							saved=true;
						}catch(OutOfMemoryError err){
							//If error is encountered, that means there is too much files loaded in memory, so clear it:
							System.gc();
						}
						
						//If no bitmap was made, and # of retries is greater than 0, and the retry cap has not been reached yet, retry again:
						if (!(saved && thumbnailBitmap!=null) && maxRetries>0 && retryCount<maxRetries){
							saved=false;
						}else{
							break;
						}
						retryCount++;
						//Every five retries, increase the sample size:
						if (retryCount%5==0){
							options.inSampleSize++;
						}
					}
					
				}catch(Exception e){
					thumbnailBitmap=null;
				}
			
			//if it's a video...
			}else{
				//directly extract a micro-kind thumbnail from the video file:
				saved=false;
				retryCount=0;
				while(!saved){
					try{
						thumbnailBitmap=ThumbnailUtils.createVideoThumbnail(filePath,3);
						saved=true;
					}catch(OutOfMemoryError err){
						//if error encountered, that means there's too much files loaded in memory, so clear it:
						System.gc();
					}catch(Exception e){}
					
					//If no bitmap was made, and # of retries is greater than 0, and the retry cap has not been reached yet, retry again:
					if (!(saved && thumbnailBitmap!=null) && maxRetries>0 && retryCount<maxRetries){
						saved=false;
					}else{
						break;
					}
					retryCount++;
				}
			}
		}
	
		return thumbnailBitmap;
	}
	
	
	//This method resolves and returns the path of a file with a specified URI.
	//If no path can be resolved, the method can extract the URI's stream into a specified file.
	//If the extraction fails, the unresolved path (null or empty) is returned.
	public static String resolvePath(Context context, Uri uri, File fileToExtractInto){
		String filePath=null;
		
		if (uri.getScheme()!=null){
			//If it's a content URI, query its data column:
			if(uri.getScheme().startsWith("content")){
				ContentResolver cntResolver=context.getContentResolver();
				Cursor cursor=null;
				try{
					cursor=cntResolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
					// An empty cursor leaves filePath null, which triggers the extraction below when a
					// target file is given.
					if (cursor!=null && cursor.moveToFirst()){
						//Resolve the path exactly where the file is located inside the storage:
					   	filePath = cursor.getString(0);
					}
				}catch(IllegalArgumentException e){
				}finally{
					if (cursor!=null) cursor.close();
				}
				
			//Otherwise, use the URI's path:
			}else{
				filePath=uri.getPath();
			}
		}
		
		// Extraction only happens when a destination file was supplied and no path was found;
		// otherwise a null or empty path is returned as is.
		if (!(fileToExtractInto==null) && (filePath==null || filePath.length()==0)){
			//If nothing is able to be retrieved from its file path, it may mean that this content needs to be extracted:
			//Let's extract the content into a path given as a parameter and return it:
			InputStream inStream;
			FileOutputStream outStream;
	    	
			byte[] buffer = new byte[4096];
			int byteCount;
	    	
			try {
				inStream=context.getContentResolver().openInputStream(uri);
				outStream=new FileOutputStream(fileToExtractInto.getAbsoluteFile());
				// Copies in 4096-byte chunks until read returns a negative count at end of stream.
				while (true) {
					byteCount=inStream.read(buffer, 0, buffer.length);
		              
					if (byteCount < 0) break;
		              
					outStream.write(buffer, 0, byteCount);
				}
				//close the streams:
				inStream.close();
				outStream.flush();
				outStream.close();
				outStream=null;
		      
				// The returned path points at the extracted copy, not at the original content.
				filePath=fileToExtractInto.getAbsolutePath();
				fileToExtractInto=null;
				buffer=null;
			} catch (Exception e) {
				//If it fails, the unresolved path is returned.
			}
			
		}
		
		return filePath;
	}
	

	//Return the MIME type as a string. "Video" and "Image" MIME types are what we're aiming for:
	public static String getMimeType(String filePath) {
        String extension;
        String type=null;
        
        if (filePath!=null){
	        int lastDot = filePath.lastIndexOf('.');
	        // A name without a dot gives a null extension; toLowerCase then throws inside the try,
	        // so the result is "".
	        if(lastDot >= 0){
	        	extension = filePath.substring(lastDot + 1);
	        }else{
	        	extension=null;
	        }
	        
	        try{
	        	type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	        }catch(Exception e){}
	        
	        if(type != null) {
	           return type;
	        }
	        
	        //Define the image/video type of file extensions manually for the case that they aren't recognized (just in case):
	        HashMap<String, String> types=new HashMap<String, String>();
	        types.put("gif", "image");
	        types.put("tif","image");
	        types.put("tiff","image");
	        types.put("flv", "video");
	        types.put("ts", "video");
	        types.put("mp4", "video");
	        types.put("rm", "video");
	        types.put("rmvb", "video");
	        types.put("divx", "video");
	        types.put("mkv", "video");
	        types.put("wmv", "video");
	        
	        try{
		        if (types.containsKey(extension.toLowerCase())){
		        	extension=types.get(extension.toLowerCase())+File.separator+"*";
		        }else{
		        	extension="";
		        }
	        }catch(Exception e){
	        	return "";
	        }
	        
	        return extension;
        }else{
        	return "";
        }
    }
	
	
    //This method returns a list of full paths of all removable storages including internal SD cards:
	public static ArrayList<String> getStoragePaths(Context context) {
		return getStoragePaths(context, false);
	}
	
	
	//This method returns the files within a specified directory:
	public static ArrayList<File> listMediaFiles(Context context,File targetDirectory,boolean recursive,int sortBy) {
		return listMediaFiles(context, targetDirectory, recursive, sortBy, new ArrayList<String>());
	}
	
	
	/**
	 * Collects media files from targetDirectory, breadth-first one level at a time when recursive,
	 * then sorts them. excludedPaths holds lowercased absolute paths; an excluded, missing or null
	 * target gives an empty list.
	 */
	public static ArrayList<File> listMediaFiles(Context context,File targetDirectory,boolean recursive,int sortBy, ArrayList<String> excludedPaths) {
		ArrayList<File> storage=new ArrayList<File>();
		File[] directories = (File[])null;
		
		// The exclusion check lowercases the path, so entries in excludedPaths must be lowercase
		// to match.
		if (!(targetDirectory==null) && targetDirectory.exists() && !excludedPaths.contains(targetDirectory.getAbsolutePath().toLowerCase())){
			/* This routine will populate the storage list: */
			directories=new File[] { targetDirectory };
			// Each pass replaces directories with the next level's subdirectories, so the loop
			// ends when a level has none or recursion is off.
			while ((directories!=null) && (directories.length != 0)) {
				/* Add all the files in the list: */
				for (int i = 0; i <= (directories.length - 1); i = i + 1) {
					/* Obtain a list of files in the directory: */
					File[] fileList=directories[i].listFiles(new MediaFileFilter2());
					if (fileList!=null){
						for (int f=0;f<=fileList.length-1;f++) {
							/* Add the file to the storage list: */
							storage.add(fileList[f]);
						}
						fileList = null;
					}
				}
				/* If the search operation should be kept recursive, obtain a list of directories. If not, terminate the search: */
				if (recursive) {
					/* Generate a list of directories in the storage: */
					ArrayList<File> directoryList = new ArrayList<File>();
					for (int i = 0; i <= (directories.length - 1); i = i + 1) {
						/* Obtain a list of files in the directory: */
						File[] fileAndDirectoryList = directories[i].listFiles(new VisibleDirectoryFilter(excludedPaths));
						// listFiles returns null for unreadable directories; the loop then throws
						// and that directory simply contributes no children.
						try{
							/* Add all the directories in the list: */
							for (int f = 0; f <= (fileAndDirectoryList.length - 1); f = f + 1) {
								/* Add the file to the storage list: */
								directoryList.add(fileAndDirectoryList[f]);
							}
						}catch(NullPointerException e){
							//This means the directory doesn't have any sub-directories to list, so don't do anything here.
						}
					}
					/* Update the list of directories to the current directory: */
					directories = directoryList.toArray(new File[] { });
				} else {
					/* Terminate the search operation: */
					directories = null;
				}
			}
			
			// sortFiles skips sorting when sortBy is negative, so -1 keeps directory order.
			sortFiles(context, storage, sortBy);
		}
		
		return storage;
    }
	
	
    //This method returns a list of full paths of all removable storages including internal SD cards:
	public static ArrayList<String> getStoragePaths(Context context, boolean readOnly) {
		ArrayList<String> paths=new ArrayList<String>();
		
		//Try to use a hidden API call to get storage paths:
		try{
			StorageManager sManager=(StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is reached by reflection; any failure clears partial results so the
			// mount table is read instead.
			Method getVolumePaths=StorageManager.class.getDeclaredMethod("getVolumePaths");
	    	getVolumePaths.setAccessible(true);
	    	String[] availableVolume=(String[])getVolumePaths.invoke(sManager);
	    	for (int i=0;i<=availableVolume.length-1;i++){
	    		if ((!paths.contains(availableVolume[i]))){
					if ((new File(availableVolume[i]).canWrite()) || ((new File(availableVolume[i]).canRead()) && (readOnly))) {
		    			// The primary storage is skipped here because it is always inserted at
		    			// index 0 further down.
		    			if (!availableVolume[i].equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
		    				paths.add(availableVolume[i]);
		    			}
	    			}
		    	}
	    	}
		}catch (Exception e){
			paths.clear();
		}
	    	
	    //The one below is the conventional method to get SD card paths from the mount table:
		if (paths.size()==0){
			Scanner scanner=null;
		    try {
		        scanner = new Scanner(new FileInputStream(new File("/proc/mounts").getAbsoluteFile()));
		        while (scanner.hasNextLine()){
		        	String line=scanner.nextLine();
		        	// A line must look like a vfat/exfat or /mnt mount backed by a vold block
		        	// device or a FUSE exFAT driver, and must not be a secure, asec, obb,
		        	// device-mapper or tmpfs mount.
		        	if ((line.contains("exfat") || line.contains("vfat") || line.contains("/mnt")) && (line.contains("/dev/block/vold") || line.startsWith("fuse_exfat") || line.startsWith("exfat_fuse")) && !line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs")){
		        		// Tabs become spaces so field 1, the mount point, can be taken by
		        		// splitting on single spaces.
		        		String path=line.replaceAll("\t", " ").split(" ")[1]; // [1] == path
		        		if (!paths.contains(path)) {
		        			if ((new File(path).canWrite()) || ((new File(path).canRead()) && (readOnly))) {
			        			paths.add(path);
		        			}
		        		}
		        	}
		        }
		        if (scanner != null)
		        	scanner.close();
		    } catch (FileNotFoundException e) {
		    } finally {
		    	if (scanner != null)
		    		scanner.close();
		    }
		}
		
	    //Before returning results, remove the duplicate Environment.getExternalStorageDirectory() in results:
	    while (paths.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
	    	paths.remove(Environment.getExternalStorageDirectory().getAbsolutePath());
	    }
	    paths.add(0,Environment.getExternalStorageDirectory().getAbsolutePath());
		
		ArrayList<String> validPaths=new ArrayList<String>();
	   	for (int i=0;i<=paths.size()-1;i++){
	   		// Each candidate is rechecked for read access; the write check goes through
	   		// canWriteDirectory, which may create and delete a probe file.
	   		if ((new File(paths.get(i)).canRead() && (readOnly || canWriteDirectory(context,new File(paths.get(i)))))){
	   			validPaths.add(paths.get(i));
	   		}
	   	}
	   	
	    return validPaths;				
	}
	
	
	//This method sorts the list of file arraylist that is specified:
	public static void sortFiles(Context context, ArrayList<File> filePathArrayList,int sortMethod) {
		//Sort the list according to the specified method:
		if ((filePathArrayList!=null) && (sortMethod>=0)) {
			Collections.sort(filePathArrayList,new FileSortComparator(sortMethod,context));
		}
	}
	
	
	//This method sets one of 8 orientation types to a media file (as EXIF attribute, files must be under JPEG format, and as DB entry):
	public static boolean setOrientation(Context context, File file, int orientation) {
		boolean success = true;

		if (!(file == null) && file.exists() && (orientation >= 0) && (orientation <= 8)) {
			if (MediaFiles.isImageFile(file)) {
				//set file orientation type to orientation info tag:
				try {
					ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

					// Tags that were read are written back with the same value before saving, one
					// group per API level at which the tag constant exists.
					if (Build.VERSION.SDK_INT >= 5){
						//Set original date taken information back:
						if (!(exifInterface.getAttribute(ExifInterface.TAG_DATETIME) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_DATETIME, exifInterface.getAttribute(ExifInterface.TAG_DATETIME));
						}

						//if other information was read successfully, fix each one:
						if (!(exifInterface.getAttribute(ExifInterface.TAG_FLASH) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_FLASH, exifInterface.getAttribute(ExifInterface.TAG_FLASH));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_MAKE) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_MAKE, exifInterface.getAttribute(ExifInterface.TAG_MAKE));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_MODEL) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_MODEL, exifInterface.getAttribute(ExifInterface.TAG_MODEL));
						}
						// This is the only tag whose value changes; all others are reassigned
						// unchanged.
						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,String.valueOf(orientation));
						if (!(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
						}
					}
					if (Build.VERSION.SDK_INT >= 8){
						if (!(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
						}
					}
					if (Build.VERSION.SDK_INT >= 9) {
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
						}
					}
					if (Build.VERSION.SDK_INT >= 11) {
						if (!(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER, exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
						}
						if (!(exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) == null)) {
							exifInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
						}
					}
					// A failure anywhere above, including a non-JPEG file, skips the save; the
					// result is then judged by the check below.
					exifInterface.saveAttributes();
				} catch (Exception e) {
					//Something went wrong, can't do anything about it...
				}

				//set file orientation type to orientation info in media database:
				int dbUpdatedCount = 0;
				try {
					ContentValues cv = new ContentValues();
					// The database stores degrees, not the EXIF code. Example: code 6 is stored as
					// "90".
					cv.put(MediaStore.Images.Media.ORIENTATION, String.valueOf((int) orientationDegrees[orientation]));
					String orientationCondition = MediaStore.Images.Media.DATA + " = ?";
					dbUpdatedCount = context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv, orientationCondition, new String[]{file.getAbsolutePath()});
				} catch (Exception e) {
					//Updating the media database failed:
				}

				// Success requires the EXIF orientation read back to match and at least one
				// database row updated; if EXIF cannot be read back, the database update alone
				// decides.
				try {
					if (Integer.parseInt(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION)) != orientation || dbUpdatedCount <= 0) {
						success = false;
					}
				} catch (Exception e) {
					if (dbUpdatedCount <= 0) {
						success = false;
					}
				}
			}
		}

		return success;
	}

	
	
	//This method sets the date taken information (EXIF data, media database time stamps and file date modified) of a file:
	public static boolean setDateTaken(Context context, File file, long dateTaken){
		boolean success=false;
		int dbUpdatedCount=0;
		Cursor cursor=null;
		
		if (!(file==null) && file.exists() && dateTaken>=0){
			//set file date taken to date taken info tag:
			try{
				ExifInterface exifInterface=new ExifInterface(file.getAbsolutePath());
				
				if (Build.VERSION.SDK_INT>=5){
					//Set the new date taken information:
					exifInterface.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date(dateTaken)));
						
					//if other information was read successfully, fix each one:
					if (!(exifInterface.getAttribute(ExifInterface.TAG_FLASH)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_FLASH,exifInterface.getAttribute(ExifInterface.TAG_FLASH));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE,exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_MAKE)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_MAKE,exifInterface.getAttribute(ExifInterface.TAG_MAKE));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_MODEL)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_MODEL,exifInterface.getAttribute(ExifInterface.TAG_MODEL));
					}
					// Unlike setOrientation, orientation is carried over unchanged here.
					if (!(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION,exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE,exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
					}
				}
				if (Build.VERSION.SDK_INT>=8){
					if (!(exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH,exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,exifInterface.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD,exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));
					}
				}
				if (Build.VERSION.SDK_INT>=9){
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF,exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
					}
				}
				if (Build.VERSION.SDK_INT>=11){
					if (!(exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_F_NUMBER,exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME,exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
					}
					if (!(exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)==null)){
						exifInterface.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS,exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS));
					}
				}
				exifInterface.saveAttributes();
			}catch(Exception e){
				//Something went wrong, can't do anything about it...
			}
			
			//set file date taken to time stamp info in media database:
			try{
				// Only plain files get database updates; list() returning non-null would mean a
				// directory.
				if (file.isFile() && file.list()==null){
					if (isImageFile(file)){
						ContentValues cv=new ContentValues();
						cv.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
						// DATE_ADDED and DATE_MODIFIED are in seconds. Example: 1500000000123 ms
						// becomes 1500000000.
						cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, Long.valueOf(dateTaken/1000));
						cv.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, Long.valueOf(file.lastModified()/1000));
						// The row is updated only when a query by path finds it, so files missing
						// from MediaStore are never inserted here.
						cursor=context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{}, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
						if (cursor.moveToFirst()){
					        dbUpdatedCount=context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv,MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()});
						}
					}else if (isVideoFile(file)){
						ContentValues cv=new ContentValues();
						cv.put(MediaStore.Video.VideoColumns.DATE_TAKEN, Long.valueOf(dateTaken));
						cv.put(MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(dateTaken/1000));
						cv.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, Long.valueOf(file.lastModified()/1000));
						cursor=context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{}, MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
						if (cursor.moveToFirst()){
							dbUpdatedCount=context.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv,MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
						}
					}
				}
			}catch (Exception e) {
				try{
					cursor.close();
				}catch (Exception ex){}
				cursor=null;
			}finally{
				try{
					cursor.close();
				}catch (Exception ex){}
				cursor=null;
			}
			
			//Finally, set the date last modified of the image file as well whatever the situation is:
			try{
				// Runs regardless of earlier failures.
				file.setLastModified(dateTaken);
			}catch(Exception e){}
			
			try{
				// EXIF holds whole seconds, so a dateTaken with a non-zero millisecond part never
				// matches and only the database count decides in the fallback below.
				if ((new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME))).getTime()==dateTaken && dbUpdatedCount>0){
					success=true;
				}else{
					success=false;
				}
			}catch(Exception e){
				if (dbUpdatedCount>0){
					success=true;
				}else{
					success=false;
				}
			}
		}
		
		return success;
	}
	
	
	//This method moves file(s) from one location to another with all subdirectories included:
	public static boolean moveFile(Context context, File sourceFile, File destinationFile, ArrayList<String> destBlackList) {
		File[] listFiles;
		boolean success=false;
		
		long lastModified=sourceFile.lastModified();
		
		NativeFile sourceApacheFile=NativeFile.fromFile(sourceFile);
		NativeFile destinationApacheFile=NativeFile.fromFile(destinationFile);
		
		// A path counts as a file only when it is a file and cannot be listed.
		if (sourceApacheFile.isFile() && sourceApacheFile.listFiles()==null){
        	// An existing destination is never overwritten; the move then reports false.
        	if (sourceApacheFile.exists() && !destinationApacheFile.exists()){
        		//Create destination directories if the parents of the directories don't exist...
        		NativeFile destinationFileParentApacheFile=NativeFile.fromFile(destinationApacheFile.getParentFile());
        		if (!(destinationFileParentApacheFile==null) && !destinationFileParentApacheFile.exists()){
        			destinationFileParentApacheFile.mkdirs();
        		}
        		
        		try{
        			//move the file to specified location by renaming it:
        			if (sourceApacheFile.renameTo(destinationApacheFile) && destinationApacheFile.exists()){
        				success=true;
        			}
        		}catch(Exception e){}
        		
        		if (success){
        			//Restore date modified:
        			long timeOfModification=lastModified;
	        		destinationApacheFile.setLastModified(timeOfModification);
        		}
        	}
        }else{
        	//Make destination folder
        	success=destinationFile.mkdirs();
        	//Move all the files from the input directory into the output directory:
        	if (destBlackList==null || !destBlackList.contains(sourceApacheFile.getAbsolutePath().toLowerCase())){
        		//Move all files on the directory level:
        		listFiles=sourceApacheFile.listFiles(new RegularFileFilter());
        		if (!(listFiles==null)){
		        	// The loop stops at the first child that fails, leaving the rest in place.
		        	for (int i=0;i<=listFiles.length-1 && success;i++) {
		        		if (success && moveFile(context, listFiles[i], new File(destinationApacheFile.getAbsolutePath()+File.separator+listFiles[i].getName()),destBlackList)){
		        			success=true;
		        		}else{
		        			success=false;
		        		}
		        	}
        		}
        		
        		//Move all files on the subdirectory level:
    			listFiles=sourceApacheFile.listFiles(new PathExcludingDirectoryFilter(destBlackList));
    			if (!(listFiles==null)){
    				for (int i=0;i<=listFiles.length-1 && success;i++) {
	    				if (success && moveFile(context, listFiles[i], new File(destinationApacheFile.getAbsolutePath()+File.separator+listFiles[i].getName()),destBlackList)){
	    					success=true;
	    				}else{
	    					success=false;
	    				}
	    			}
    			}
        	}
        }
		
		return success;
	}
	
	
	//This method deletes file(s) recursively:
	public static boolean deleteFile(Context context, File path,ArrayList<String> destBlackList,boolean deleteSubDirectories) {
		boolean success=false;
		boolean deleted=true;
		File[] listFiles;
		
		NativeFile pathFile=NativeFile.fromFile(path);
		
		if (pathFile.isFile() && pathFile.listFiles()==null){
	        try{
	        	success=pathFile.delete();
	        }catch(Exception e){}
		}else{
			//Delete the contents of the directory unless it's blacklisted:
        	if (destBlackList==null || !destBlackList.contains(pathFile.getAbsolutePath().toLowerCase())){
        		//Delete all files on the directory level:
        		listFiles=pathFile.listFiles(new ExistingFileFilter());
        		if (!(listFiles==null)){
		        	// Stops at the first file that cannot be deleted.
		        	for (int i=0;i<=listFiles.length-1 && deleted;i++) {
		        		if (deleted && NativeFile.fromFile(listFiles[i]).delete()) {
		        			deleted=true;
		        		}else{
		        			deleted=false;
		        		}
		        	}
        		}
        		
        		//Delete all files on the subdirectory level:
        		if (deleteSubDirectories){
        			listFiles=pathFile.listFiles(new BlacklistDirectoryFilter(destBlackList));
        			if (!(listFiles==null)){
        				for (int i=0;i<=listFiles.length-1 && deleted;i++) {
		    				if (deleted && deleteFile(context, listFiles[i],destBlackList,deleteSubDirectories)) {
		    					deleted=true;
		    				}else{
		    					deleted=false;
		    				}
		    			}
        			}
        		}
        		
        		//Finally delete the folder itself:
        		pathFile.delete();
        	}
        	success=deleted;
		}
		
		return success;
	}
	
	

	//This method checks whether a path is hidden from media scanning up to the storage root it belongs to:
	public static boolean isPathHiddenFromMedia(Context context, String path){
		ArrayList<String> storages=getStoragePaths(context, true);
		String storageRoot=null;
		for (int i=0;i<=storages.size()-1 && storageRoot==null;i++){
			if (path.startsWith(storages.get(i)+File.separator)){
				storageRoot=storages.get(i);
			}
		}
		return MediaFiles.isHiddenFromMedia(context,storageRoot,path);
	}
	
	
	/**
	 * Writes a JPEG thumbnail of thumbnailSize pixels for an image or video file. Returns false
	 * when the destination already exists, the source is missing, the directory cannot be written,
	 * or decoding fails.
	 */
	public static boolean createThumbnailFile(Context context, String filePath, String destinationFilePath){
		boolean success=true;
		NativeFile destFile, destDirFile;
		
		//First, check if there's a default thumbnail size in preferences:
		if (thumbnailSize<0){
			thumbnailSize=(PreferenceManager.getDefaultSharedPreferences(context)).getInt("THUMBNAIL_SIZE", 96);
		}
		
		try{
			//set the file we're going to save thumbnail into:
			destFile=new NativeFile(destinationFilePath);
			
			//create the destination directory if it doesn't exist:
			destDirFile=NativeFile.fromFile(destFile.getParentFile());
			if (!destDirFile.exists()){
				destDirFile.mkdirs();
			}

			//is the thumbnail directory writable? ... (if not, just don't do anything)
			if (!destFile.exists() && new File(filePath).exists() && ((destDirFile.exists() && destDirFile.canWrite() && (destDirFile.isDirectory() || destDirFile.list()!=null)) || destDirFile.mkdirs())) {
				//If it's an image file...
				if (MediaFiles.isImageFile(new File(filePath))){
					try {
						BitmapFactory.Options options=new BitmapFactory.Options();
						options.inJustDecodeBounds=true;
						BitmapFactory.decodeFile(filePath, options);
					    
					    // This variant rounds down and takes the smaller ratio, so the decoded
					    // bitmap stays at or above 512x384 before shrinking to the thumbnail.
					    // Example: 4000x3000 gives min(7.8125, 7.8125) floored to 7; anything
					    // below 512x384 floors to 0 and is clamped to 1.
					    int scale=(int)Math.max(1,Math.floor(Math.min(((double)Math.max(options.outWidth,options.outHeight)/(double)Math.max(512, 384)),((double)Math.min(options.outWidth,options.outHeight)/(double)Math.min(512, 384)))));
					    
					    options.inSampleSize=scale;
					    options.inJustDecodeBounds=false;
						
					    Bitmap bitmap=BitmapFactory.decodeFile(filePath,options);
					    
					    // extractThumbnail recycles the full-size bitmap through
					    // OPTIONS_RECYCLE_INPUT, so only the thumbnail needs recycling.
					    if ((bitmap=ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT))!=null){	
						    FileOutputStream outStream=new FileOutputStream(destFile.getAbsoluteFile());
						    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						    
						    //close the streams:
						    outStream.close();
						    outStream=null;
						    
						    //recycle the bitmap to free memory:
						    bitmap.recycle();
						    bitmap=null;
					    }else{
					    	success=false;
					    }
					    
					    options=null;
					} catch (Exception e) {
						success=false;
					} finally{
						// A partly written or broken output is removed so a later call can retry,
						// since existing destinations are skipped.
						if (destFile.exists() && !isImageFile(destFile)){
			    			//Non-image thumbnail file created, revert the thumbnail creation:
			    			destFile.delete();
			    		}
					}
				}else{
					//If it's a video file...
					
					try {
						Bitmap bitmap, bitmapThumb;
						if (!((bitmap=ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND))==null)){
							if (!((bitmapThumb=ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT))==null)){
								//create an output stream for the output file:
								FileOutputStream outStream=new FileOutputStream(destFile.getAbsoluteFile());
							    
								//compress our final thumbnail and write into thumbnail file:
								bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							    
								//close the output stream:
								outStream.close();
								outStream=null;
								
								//recycle the bitmap to clear memory:
								try{
									bitmap.recycle();
								}catch(Exception e){}
								bitmap=null;
								try{
									bitmapThumb.recycle();
								}catch(Exception e){}
								bitmapThumb=null;
							}else{
								success=false;
							}
						}else{
							success=false;
						}
						
					} catch (NullPointerException e){
						success=false;
					} catch (FileNotFoundException e) {
						success=false;
					} catch (IOException e) {
						success=false;
					} catch (OutOfMemoryError e) {
						success=false;
					} finally{
						if (destFile.exists() && !isImageFile(destFile)){
			    			//Non-image thumbnail file created, revert the thumbnail creation:
			    			destFile.delete();
			    		}
					}
				}
			}else{
				success=false;
			}
		}catch(OutOfMemoryError e){
			success=false;
		}
		
		return success;
	}
	
	
	//This method checks if a specified file is recognized as an image or a video by Android system:
	public static boolean isMedia(File file) {
		return (isImageFile(file) || isVideoFile(file));
	}
	
	
	//This method returns the file info (path, title, size, date taken, orientation), or null if it's not a media file:
	public static String[] getMediaInfo(Context context, File file) {
		if (!(file == null) && file.exists()) {
			String[] info;
			long dateTaken;

			info = new String[5];
			if (MediaFiles.getMimeType(file.getName()).startsWith("image/")) {
				float orientationDegree = 0;
				try {
					// A missing orientation tag throws from parseInt and leaves 0 degrees.
					int orientationCode = Integer.parseInt(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION));
					orientationDegree = MediaFiles.orientationToDegrees(orientationCode);
				} catch (NumberFormatException exception) {
				} catch (IOException exception) {
				}

				info[0] = file.getAbsolutePath();
				info[1] = null;
				info[2] = String.valueOf(file.length());
				//Determine dateTaken, not only from Media database, but also taking into consideration last modified date and EXIF info:
				dateTaken = MediaFiles.getDateTaken(context, file);
				info[3] = String.valueOf(dateTaken);
				info[4] = String.valueOf((int) orientationDegree);
			} else if (MediaFiles.getMimeType(file.getName()).startsWith("video/")) {
				info[0] = file.getAbsolutePath();
				info[1] = null;
				info[2] = String.valueOf(file.length());
				dateTaken = MediaFiles.getDateTaken(context, file);
				info[3] = String.valueOf(dateTaken);
				info[4] = "0";
			} else {
				return null;
			}
			return info;
		} else {
			return null;
		}
	}
	
	
	
	//This method converts a file into a media content URI, inserting the file into MediaStore if needed:
	public static Uri toMediaUri(Context context, File file){
		ContentResolver contentResolver=context.getContentResolver();
		Uri mediaFileUri = null;
		
		String type=MediaFiles.getMimeType(file.getName());
		
		String mediaFileId=null;
		if (type.startsWith("image/")){ //if an image file type is detected, do the following:
			Cursor cursor=null;
			try{
				cursor=contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
			}catch(IndexOutOfBoundsException e){
				//The query failed, so we'll have to give up (cursor will result in null):
				cursor=null;
			}
			if (!(cursor==null) && cursor.moveToFirst()){
				mediaFileId=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
			}
			
			//If file is not registered in "MediaStore", insert it:
			if (mediaFileId==null){
				//store file info in a ContentValues() collection before inserting it into "MediaStore" DB:
				ContentValues contentValues=new ContentValues();
				// getDateTaken and getOrientation may themselves rewrite EXIF and database values
				// before the insert.
				long dateTaken=MediaFiles.getDateTaken(context, file);
				float orientation=MediaFiles.getOrientation(context, file);
				contentValues.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			    contentValues.put(MediaStore.Images.ImageColumns.SIZE,file.length());
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN,dateTaken);
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED,dateTaken/1000);
			    // The modification time is set from the date taken, not from the file.
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,dateTaken/1000);
			    contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION,Float.valueOf(orientation));
			    try{
			    	mediaFileUri=contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			    }catch(UnsupportedOperationException e){}
			    
			    //If the insert failed, copy the file into cache directory and insert the cache file into MediaStore:
			    if (mediaFileUri==null && !(file.getAbsolutePath().startsWith(context.getExternalCacheDir().getAbsolutePath()))){
			    	String extension;
			    	long cycle=0;
			    	File cacheFile=null;
			    	
			    	//determine file extension:
			    	if(file.getName().lastIndexOf('.') >= 0){
			        	extension=file.getName().substring(file.getName().lastIndexOf('.')+1);
			        }else{
			        	extension=null;
			        }
			    	
			    	//find an unused time-based name that ends with that extension...
			    	while (cacheFile==null || cacheFile.exists()){
				    	if (extension!=null){
				    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"share_"+String.valueOf(System.currentTimeMillis()+cycle)+"."+extension);
				    	}else{
				    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"share_"+String.valueOf(System.currentTimeMillis()+cycle));
				    	}
				    	cycle++;
			    	}
			    	
			    	//and copy the actual file to that cache directory...
			    	if (copyFile(context, file, cacheFile, null)){
			    		//and finally, call this method on the cached file:
			    		return toMediaUri(context,cacheFile);
			    	}
			    }
			}else{
				mediaFileUri=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFileId);
			}
			
			
		}else if (type.startsWith("video/")){ //if a video file type is detected, do the following:
			Cursor cursor=null;
			try{
				cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
			}catch(IndexOutOfBoundsException e){
				//The query failed, so we'll have to give up (cursor will result in null):
				cursor=null;
			}
			if (!(cursor==null) && cursor.moveToFirst()){
				mediaFileId=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			}
			
			//If file is not registered in "MediaStore", insert it:
			if (mediaFileId==null){
				//store file info in a ContentValues() collection before inserting into "MediaStore" DB:
				ContentValues contentValues=new ContentValues();
				long dateTaken=MediaFiles.getDateTaken(context, file);
				contentValues.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			    contentValues.put(MediaStore.Images.ImageColumns.SIZE,file.length());
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN,dateTaken);
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED,dateTaken/1000);
			    contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,dateTaken/1000);
			    try{
			    	mediaFileUri=contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,contentValues);
			    }catch(UnsupportedOperationException e){}
			    
			    //If the insert failed, copy the file into cache directory and insert the cache file into MediaStore:
			    if (mediaFileUri==null && !(file.getAbsolutePath().startsWith(context.getExternalCacheDir().getAbsolutePath()))){
			    	String extension;
			    	long cycle=0;
			    	File cacheFile=null;
			    	
			    	//determine file extension:
			    	if(file.getName().lastIndexOf('.') >= 0){
			        	extension=file.getName().substring(file.getName().lastIndexOf('.')+1);
			        }else{
			        	extension=null;
			        }
			    	
			    	//find an unused time-based name that ends with that extension...
			    	while (cacheFile==null || cacheFile.exists()){
				    	if (extension!=null){
				    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"share_"+String.valueOf(System.currentTimeMillis()+cycle)+"."+extension);
				    	}else{
				    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"share_"+String.valueOf(System.currentTimeMillis()+cycle));
				    	}
				    	cycle++;
			    	}
			    	
			    	//and copy the actual file to that cache directory...
			    	if (copyFile(context, file, cacheFile, null)){
			    		//and finally, call this method on the cached file:
			    		return toMediaUri(context,cacheFile);
			    	}
			    }
			}else{
				mediaFileUri=Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaFileId);
			}
		}
		
		return mediaFileUri;
	}
	
	
	/**
	 * Lazily loads the writable-directory table from writable.dat in app storage and keeps it for
	 * the process.
	 */
	public static WritableDirectoryTable getWritableTable(Context context){
		writableDirectoryTable=(writableDirectoryTable!=null?writableDirectoryTable:WritableDirectoryTable.getWritableDirectoryTable(context.getFileStreamPath("writable.dat")));
		return writableDirectoryTable;
	}
	
	
	//This method copies file(s) from one location to another with all subdirectories included:
	public static boolean copyFile(Context context, File sourceFile, File destinationFile, ArrayList<String> destBlackList) {
		File[] listFiles;
		boolean success=false;
		
		long lastModified=sourceFile.lastModified();
		
		NativeFile sourceApacheFile=NativeFile.fromFile(sourceFile);
		NativeFile destinationApacheFile=NativeFile.fromFile(destinationFile);
		
		if (sourceApacheFile.isFile() && sourceApacheFile.listFiles()==null){
        	if (sourceApacheFile.exists() && !destinationApacheFile.exists()){
        		//Create destination directories if the parents of the directories don't exist...
        		NativeFile destinationFileParentApacheFile=NativeFile.fromFile(destinationApacheFile.getParentFile());
        		if (!(destinationFileParentApacheFile==null) && !destinationFileParentApacheFile.exists()){
        			destinationFileParentApacheFile.mkdirs();
        		}
        		
        		try{
        			//copy the file to specified location:
        			if (sourceApacheFile.copyTo(destinationApacheFile) && destinationApacheFile.exists()){
        				success=true;
        			}
        		}catch(Exception e){}
        		
        		if (success){
        			//Restore date modified:
        			long timeOfModification=lastModified;
	        		destinationApacheFile.setLastModified(timeOfModification);
        		}
        	}
        }else{
        	//Make destination folder
        	success=destinationFile.mkdirs();
        	//Copy all the files from the input directory into the output directory:
        	if (destBlackList==null || !destBlackList.contains(sourceApacheFile.getAbsolutePath().toLowerCase())){
        		//Copy all files on the directory level:
        		listFiles=sourceApacheFile.listFiles(new ReadableFileFilter());
        		if (!(listFiles==null)){
		        	for (int i=0;i<=listFiles.length-1 && success;i++) {
		        		if (success && copyFile(context, listFiles[i], new File(destinationApacheFile.getAbsolutePath()+File.separator+listFiles[i].getName()),destBlackList)){
		        			success=true;
		        		}else{
		        			success=false;
		        		}
		        	}
        		}
        		
        		//Copy all files on the subdirectory level:
    			listFiles=sourceApacheFile.listFiles(new LowercasePathDirectoryFilter(destBlackList));
    			if (!(listFiles==null)){
    				for (int i=0;i<=listFiles.length-1 && success;i++) {
	    				if (success && copyFile(context, listFiles[i], new File(destinationApacheFile.getAbsolutePath()+File.separator+listFiles[i].getName()),destBlackList)){
	    					success=true;
	    				}else{
	    					success=false;
	    				}
	    			}
    			}
        	}
        }
		
		return success;
	}
	

	//This method determines if the specified path is the root of the primary external storage:
	public static boolean isExternalStorageRoot(Context context, String path){
		//It's not the storage root if the path is null:
		if (path==null){
			return false;
		}
		
		if (Build.VERSION.SDK_INT>10){
			return (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path));
		}else{
			return false;
		}
	}
	
	
	//This method checks to see if a folder is hidden (has .nomedia file in it) from media scanning:
	public static boolean isHiddenFromMedia(Context context, String storageRoot, String checkPath){
		boolean hidden=false;
		String path;
		
		//if the path is a file instead of a directory, get its parent:
		if (!new File(checkPath).isDirectory() && new File(checkPath).list()==null){
			path=new File(checkPath).getParent();
		}else{
			path=checkPath;
		}
		
		//check all the folders between path and root:
		while (path!=null && (storageRoot==null || !path.equals(storageRoot)) && !hidden){
			if (hidden || new File(path+File.separator+".nomedia").exists()){
				hidden=true;
			}else{
				// When the parent is the filesystem root, path becomes ""; the next pass then
				// tests "/.nomedia", and the loop ends because "" has no parent.
				if (new File(path).getParent()!=null && new File(path).getParent().endsWith(File.separator)){
					path="";
				}else{
					path=new File(path).getParent();
				}
			}
		}

		return hidden;
	}
	
	
	/**
	 * Decides by decoding only the bounds; a file counts as an image whenever the platform decoder
	 * reports a positive size, whatever its extension.
	 */
	public static boolean isImageFile(File file){
		try {
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (options.outWidth>0 && options.outHeight>0){
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	
	//This method consults EXIF data and other sources to extract date taken information of a media file:
	public static long getDateTaken(Context context, File file){
		long dateTaken=-1;
		long dateTakenExif=-1;
		long dateTakenDB=-1;
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
		
		// For JPEG only - consult EXIF for date taken:
		try{
			// Throws for missing or non-JPEG EXIF data, leaving -1.
			dateTakenExif=dateFormat.parse(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_DATETIME)).getTime();
		}catch(Exception e){
			dateTakenExif=-1;
		}
		
		//For all media files: Consult MediaStore for date taken:
		Cursor cursor=null;
		try{
			if (getMimeType(file.getName()).startsWith("image/")){ //For image files only, consult MediaStore for date taken:
		    	cursor=context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
				if (cursor.moveToFirst()){
			        long dateTakenMediaStore=0, dateAddedMediaStore=0;
			        
		        	try{
		        		dateTakenMediaStore=Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)));
		        		dateAddedMediaStore=Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)))*1000;
		        	}catch(Exception e){}
			        
			        // If one of date taken and date added is zero, the other is used; otherwise
			        // the earlier of the two.
			        if ((dateTakenMediaStore==0 || dateAddedMediaStore==0)){
			        	dateTakenDB=Math.max(dateTakenMediaStore, dateAddedMediaStore);
			        }else{
			        	dateTakenDB=Math.min(dateTakenMediaStore, dateAddedMediaStore);
			        }
				}else{
					dateTakenDB=-1;
				}
			}else if (getMimeType(file.getName()).startsWith("video/")){ //For video files only, consult MediaStore for date taken:
		    	cursor=context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
				if (cursor.moveToFirst()){
			        long dateTakenMediaStore=0, dateAddedMediaStore=0;
			        
		        	try{
		        		dateTakenMediaStore=Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
		        		dateAddedMediaStore=Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)))*1000;
		        	}catch(Exception e){}
			        
			        if ((dateTakenMediaStore==0 || dateAddedMediaStore==0)){
			        	dateTakenDB=Math.max(dateTakenMediaStore, dateAddedMediaStore);
			        }else{
			        	dateTakenDB=Math.min(dateTakenMediaStore, dateAddedMediaStore);
			        }
				}else{
					dateTakenDB=-1;
				}
			}
		}catch(Exception e){
			dateTakenDB=-1;
		}finally{
			try{
				cursor.close();
			}catch(Exception e){}
			cursor=null;
		}
		
		//Check if database has milliseconds-accuracy date or seconds-accuracy date:
        //In some cases, values in MediaStore DB are in seconds instead of milliseconds.
		if (dateTakenDB!=-1 && dateTakenDB<100000000000L){ //normal values in either seconds or milliseconds will be around 1400,000,000,000 and 1400,000,000 respectively
        	dateTakenDB*=1000; //if date taken in database is in seconds instead of milliseconds, convert to miliseconds by multiply by 1000
        }
    	
    	//Finally, determine the real date from last modified date and other info from EXIF and MediaStore:
		if (dateTakenExif==-1){
			if (dateTakenDB==-1){
				dateTaken=file.lastModified();
			}else{
				//If both time stamp and last modified dates exists, use the smallest (earliest) of them:
				if (file.lastModified()>0 && dateTakenDB>file.lastModified()){
					dateTakenDB=file.lastModified();
				}
				dateTaken=dateTakenDB;
			}
		}else{
			if (dateTakenDB!=-1){		
				//If both time stamp and last modified dates exists, use the smallest (earliest) of them:
				if (file.lastModified()>0 && dateTakenDB>file.lastModified()){
					dateTakenDB=file.lastModified();
				}
				if (dateTakenExif==dateTakenDB || dateTakenDB==-1){
					dateTaken=dateTakenExif;
				}else{
					//If it detects EXIF info, make sure it's set to the modification/date taken files seen in MediaStore:
					setDateTaken(context, file, dateTakenExif);
				}
			}
			// Whichever branch ran, an EXIF date is returned as it is.
			dateTaken=dateTakenExif;
		}
		
		return dateTaken;
	}
	
	
	//This method gets the writable alternative in case the directory that was selected is actually readable-only:
	public static String getWritableAlternative(Context context, String inputDir){
		if (inputDir!=null){
			String outputDir=null;
			ArrayList<String> storageRoots=getStoragePaths(context, true);
			for (int r=0;r<=storageRoots.size()-1;r++){
				//if inputDir is a root itself (or child of one of the roots), it is returned as it is:
				if (inputDir.equals(storageRoots.get(r)) || inputDir.startsWith(storageRoots.get(r)+File.separator)){
					outputDir=inputDir;
				}
			}
			
			//If it is NOT under a storage root...
			if (outputDir==null){
				File file=new File(inputDir);
				//start from the parent if it's not a directory, or give up if it isn't writable:
				if (file.listFiles()==null && file.getParentFile()!=null && file.getParentFile().canWrite()){
					file=file.getParentFile();
				}else if (!file.canWrite()){
					file=null;
				}
				//try all parents until a good parent is found:
				
				NativeFile tempFile;
				int i=0;
				ArrayList<NativeFile> tempFiles=new ArrayList<NativeFile>();
				while(file!=null){
					try{
						// The timestamped name, plus a counter when taken, keeps the probe from
						// colliding with an existing file.
						tempFile=new NativeFile(file.getAbsolutePath()+File.separator+"com.example.sample"+String.valueOf(System.currentTimeMillis()));
						while(tempFile.exists()){
							i++;
							tempFile=new NativeFile(file.getAbsolutePath()+File.separator+"com.example.sample"+String.valueOf(System.currentTimeMillis())+"_"+String.valueOf(i));
						}
						boolean created=tempFile.createNewFile();
						// When creation returns false the loop stays on the same directory, with i
						// raised for the next name; an exception moves it up.
						if (created){
							tempFiles.add(tempFile);
							//if the temporary file shows up under a storage root, the directory is mirrored there:
							for (int r=0;r<=storageRoots.size()-1;r++){
								// A probe that appears under a storage root means that root
								// mirrors this ancestor; inputDir's remainder after the ancestor
								// is appended to it. Later, higher ancestors may overwrite the
								// match.
								if (new File(storageRoots.get(r)+File.separator+tempFile.getName()).exists()){
									outputDir=storageRoots.get(r)+File.separator+inputDir.substring(file.getAbsolutePath().length()+1);
								}
							}
							try{
								if (file.getParentFile()!=null && file.getParentFile().canRead()){
									file=file.getParentFile();
								}else{
									file=null;
								}
							}catch(Exception e2){
								file=null;
							}
						}
						i++;
					}catch(Exception e){
						try{
							if (file.getParentFile()!=null && file.getParentFile().canRead()){
								file=file.getParentFile();
							}else{
								file=null;
							}
						}catch(Exception e2){
							file=null;
						}
					}
				}
				
				//Removing the temporary files needs to be done in a separate thread:
				(new Thread(new FileDeleteTask2(tempFiles))).start();
			}

			return outputDir;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Treats a file as video when a micro thumbnail can be extracted. Up to 10 attempts are made
	 * while extraction returns null, and running out of memory counts as a video.
	 */
	public static boolean isVideoFile(File file){ //This method checks if a file is a video by trying to create a thumbnail from it:
		Bitmap bitmap=null;
		boolean result;
		int i=0;
		
		//Keep trying the creation of a video thumbnail up to 10 times, if such thumbnail is not created successfully, return false:
		result=false;
		while (!result && i<10){
			try{
				//extract a micro-kind bitmap representation of the video file:
				bitmap=ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),MediaStore.Images.Thumbnails.MICRO_KIND);
				//return true if the bitmap is created successfully:
				if (result || !(bitmap==null || bitmap.getWidth()<=0 || bitmap.getHeight()<=0)){
					result=true;
				}else{
					result=false;
				}
			}catch(OutOfMemoryError e){
				//if out of memory error is returned, still consider it to be a media file:
				result=true;
			}
			if (!(bitmap==null)){
				i=10;
			}
			i++;
		}
		
		try{
			bitmap.recycle();
		}catch(Exception e){}
		bitmap=null;
		
		return result;
	}
	
	
	//This method reads the orientation type of a media file:
	public static float  getOrientation(Context context, File file){
		Cursor cursor = null;
		float orientationDegrees = 0;
		float orientationDegreesFromDB = 0;

		try {
			int orientationCode = Integer.parseInt(new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_ORIENTATION));
			orientationDegrees = MediaFiles.orientationToDegrees(orientationCode);
		} catch (Exception e) {
			orientationDegrees = -1;
		}

		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
		} catch (IndexOutOfBoundsException e) {
			//The query failed, so we'll have to give up (cursor will result in null):
			cursor = null;
		}

		if (!(cursor == null) && cursor.moveToFirst()) {
			try {
				orientationDegreesFromDB = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));
			} catch (Exception e) {
				orientationDegreesFromDB = 0;
			}
		}

		try {
			cursor.close();
		}catch(Exception e){}

		// A missing or unreadable EXIF orientation leaves -1, so the database value is used
		// instead.
		if (orientationDegrees == -1) {
			orientationDegrees = orientationDegreesFromDB;
		} else if (orientationDegrees != orientationDegreesFromDB) {
			if (orientationDegrees == 0) {
				setOrientation(context, file, ExifInterface.ORIENTATION_NORMAL);
			} else if (orientationDegrees == 90) {
				setOrientation(context, file, ExifInterface.ORIENTATION_ROTATE_90);
			} else if (orientationDegrees == 180) {
				setOrientation(context, file, ExifInterface.ORIENTATION_ROTATE_180);
			} else if (orientationDegrees == 270) {
				setOrientation(context, file, ExifInterface.ORIENTATION_ROTATE_270);
			}
		}
		
		return orientationDegrees;
	}
	
	
	//This method computes the MD5 hash of a file's contents:
	public static String computeMd5(Context context, File file){
		String md5=null;
		File cacheFile=null;
		
		//open file:
		FileInputStream inStream;
		try {
			inStream=new FileInputStream(file.getAbsoluteFile());
		} catch (FileNotFoundException e) {
			String extension=null;
			long cycle=0;
			if(file.getName().lastIndexOf('.') >= 0){
	        	extension=file.getName().substring(file.getName().lastIndexOf('.')+1);
	        }
			try{
				//find a name (use system time to reduce duplicates) that ends with that extension...
		    	while (cacheFile==null || cacheFile.exists()){
			    	if (extension!=null){
			    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"md5_"+String.valueOf(cycle+System.currentTimeMillis())+"."+extension);
			    	}else{
			    		cacheFile=new File(context.getExternalCacheDir().getAbsolutePath()+File.separator+"md5_"+String.valueOf(cycle+System.currentTimeMillis()));
			    	}
			    	cycle++;
		    	}
		    	//Copy the file into the cache file and read it from there:
		    	copyFile(context,file,cacheFile,null);
				inStream=new FileInputStream(cacheFile.getAbsoluteFile());
			}catch(Exception e2){
				if (!(cacheFile==null)){
					cacheFile.delete();
				}
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		//compute MD5:
		MessageDigest digest;
		byte[] md5Bytes;
		int byteCount;
		byte[] buffer;
		
		try {
			digest=MessageDigest.getInstance("MD5");
			buffer=new byte[4096];
			while(true){
				byteCount=inStream.read(buffer,0,buffer.length);
				if (byteCount<0){
					break;
				}
				digest.update(buffer,0,byteCount);
			}
			inStream.close();
			md5Bytes=digest.digest();
			md5="";
			for (int i=0;i<md5Bytes.length;i++){
				// Adding 0x100 forces three hex digits so the leading zero survives the substring.
				// Example: byte 0x0A gives "10a", then "0A".
				md5+=Integer.toString( ( md5Bytes[i] & 0xff ) + 0x100, 16).substring( 1 ).toUpperCase();
			}
		} catch (Exception e) {
			md5=null;
		}
		
		// The cache copy is deleted after hashing.
		if (!(cacheFile==null)){
			//delete the cached file if any:
			cacheFile.delete();
		}
		cacheFile=null;
		
		return md5;
	}

	
	//This method checks if a directory is writable by creating a temporary file in it:
	public static boolean canWriteDirectory(Context context, File directory) {
		if ((directory.exists() && directory.canRead() && (directory.isDirectory() || (!directory.isDirectory() && !(directory.list()==null))))){
			ArrayList<String> checkedDirectories=getWritableTable(context).getWritableCheckedDirectories();
			
			if (!(checkedDirectories==null) && checkedDirectories.contains(directory.getAbsolutePath())){
				return true;
			}else{
				String directoryPath=directory.getAbsolutePath();
				
				NativeFile fileCheck;
				try{
					fileCheck=new NativeFile(directoryPath+File.separator+"com.example.check"+String.valueOf(System.currentTimeMillis()));
					int cycle=0;
					// Leftover probes with the same name are deleted and the timestamp is bumped
					// until the name is free.
					while (fileCheck.exists()){
						cycle++;
						fileCheck.delete();
						fileCheck=new NativeFile(directoryPath+File.separator+"com.example.check"+String.valueOf(System.currentTimeMillis()+cycle));
					}
					// Creating the file is what proves write access; it succeeds even when
					// createNewFile returns false, and only an IOException marks the directory as
					// not writable.
					if (fileCheck.createNewFile()){
	          	  	    //now let's delete this newly created file:
						fileCheck.delete();
					}
					fileCheck=null;
	          	  	
	          	  	//write it into the database:
	          	  	getWritableTable(context).addWritableCheckedDirectory(directory.getAbsolutePath());
	          	  	
					return true;
				} catch (IOException e){
					//when a path is not writable, remove it from the table:
					getWritableTable(context).removeWritableCheckedDirectory(directory.getAbsolutePath());
					return false;
				}
			}
		}else{
			return false;
		}
	}

}
