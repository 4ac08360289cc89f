/*
 * Holds a gallery's media paths with a per-path title, caption, size, date, description and local
 * flag, plus a filtered view used for index-based access. allPaths keeps every added path in
 * order, duplicates included. visiblePaths is rebuilt from it by applyFilter and appended to by
 * add under the same filter rules. Index arguments refer to visiblePaths, and the index getters
 * return null, 0, false or the default description instead of throwing. sort and filterExisting
 * end by reapplying the current filter, so the visible list follows the new order or flags.
 */
package com.velsania.photo_organizer;

import android.content.Context;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * ギャラリーファイル保持クラス群
 * 
 */
public class MediaInfo implements Serializable {
	/**
	 * Every path ever added, in insertion or sorted order; a duplicate is kept as a separate
	 * entry.
	 */
	private final ArrayList allPaths;
    private final ArrayList visiblePaths;
    /**
     * These hold only paths added as local, split by MIME type prefix, and getVideoCount counts
     * the video list.
     */
    private final ArrayList imagePaths;
    private final ArrayList videoPaths;
	/**
	 * Keyed by path, so all entries of a duplicated path share one set of details.
	 */
	private final HashMap titles;
	private final HashMap captions;
	final HashMap<String, Long> sizes;
	final HashMap<String, Long> dates;
	private final HashMap descriptions;
	private final HashMap localFlags;
    /**
     * Returned by getDescription for an out-of-range index, and copied into filterExisting results
     * that lack a description.
     */
    private String defaultDescription = "0";
    /**
     * The current filter code. The -1 set by the no-argument constructor falls to the show-all
     * branch.
     */
    private int filterType;

	public MediaInfo() {
		this(-1);
	}

	public MediaInfo(int type) {
		filterType = type;
		allPaths = new ArrayList();
		visiblePaths = new ArrayList();
		imagePaths = new ArrayList();
		videoPaths = new ArrayList();
		titles = new HashMap();
		captions = new HashMap();
		sizes = new HashMap();
		dates = new HashMap();
		descriptions = new HashMap();
		localFlags = new HashMap();
	}

	public synchronized int getVideoCount() {
		return videoPaths.size();
	}

	/**
	 * Rechecks every path flagged non-local with MediaFiles.isMedia and stores the result as its
	 * new flag. Paths that pass are copied, marked local, into a fresh show-all MediaInfo, with
	 * size and date defaulting to 0 and description to defaultDescription. Paths already flagged
	 * local are skipped and never copied. The copy's order follows HashMap iteration, not
	 * allPaths.
	 */
	public MediaInfo filterExisting(Context context){
		MediaInfo info = new MediaInfo();
		String paths[] = new String[0];
		// Copying the keys into an array lets the loop overwrite flags without iterating the live
		// key set.
		paths = (String[]) localFlags.keySet().toArray(paths);
		for(int i = 0; i <= paths.length - 1; i++){
			if(!(Boolean)localFlags.get(paths[i])){
				boolean isMedia = MediaFiles.isMedia(new File(paths[i]));
				localFlags.put(paths[i], isMedia);
				imagePaths.remove(paths[i]);
				videoPaths.remove(paths[i]);
				if(isMedia){
		            info.add(paths[i],
							 (titles.containsKey(paths[i]) ? 
		            			(String)titles.get(paths[i]) : null), 
		            		 (captions.containsKey(paths[i]) ? 
		            			(String)captions.get(paths[i]) : null), 
							 (sizes.containsKey(paths[i]) ? 
							 	((Long)sizes.get(paths[i])).longValue() : 0), 
							 (dates.containsKey(paths[i]) ? 
							 	((Long)dates.get(paths[i])).longValue() : 0), 
							 (descriptions.containsKey(paths[i]) ? 
								 (String)descriptions.get(paths[i]) : defaultDescription),
							 true);
				}
			}
		}
		// Flags changed above, so the filter is reapplied to rebuild visiblePaths.
		applyFilter(filterType);
		return info;
	}

	/**
	 * The index refers to visiblePaths, and an out-of-range index throws from the first line,
	 * which is outside the try. One occurrence is also removed from the image and video lists.
	 */
	public void removeAt(int index) {
		final String path = (String)visiblePaths.get(index);
		try{
			// remove(Object) drops only the first equal entry of allPaths.
			allPaths.remove(visiblePaths.get(index));
			visiblePaths.remove(index);
			imagePaths.remove(path);
			videoPaths.remove(path);
			// Per-path details are kept while another copy of the path remains. For example, a
			// path added twice keeps its title after the first removal.
			if(allPaths.contains(path)){
				return;
			}
			titles.remove(path);
			captions.remove(path);
			sizes.remove(path);
			dates.remove(path);
			descriptions.remove(path);
			localFlags.remove(path);
		}
		catch(IndexOutOfBoundsException ex){
		}
	}

	/**
	 * An out-of-range index is silently ignored.
	 */
	public void setDescription(int index, String value) {
		try{
			final String path = (String)visiblePaths.get(index);
			descriptions.put(path, value);
		}
		catch(IndexOutOfBoundsException ex){
		}
	}

	/**
	 * Sorting reorders allPaths only, so applyFilter then rebuilds visiblePaths to make indexes
	 * follow the new order.
	 */
	public void sort(Context context, int sortMode) {
		if(allPaths.size() > 1){
			Collections.sort(allPaths, new MediaSortComparator(this, sortMode));
		}
		applyFilter(filterType);
	}

	/**
	 * Looks the path up in visiblePaths, so a path hidden by the current filter is left untouched.
	 */
	public void remove(String targetPath) {
        int index = indexOf(targetPath);
        if(index != -1){
        	removeAt(index);
        }
	}

	// filter types: 1-3 local image/video/both, 4 non-local only,
	// 5-7 image/video/both regardless of locality, anything else shows all
	public void add(String path, String title, String caption, long size,
			long date, String description, boolean isLocal) {
    	// A null path is ignored entirely.
    	if(path != null){
    		// The path is always appended, even when already present, so the same path can occur
    		// several times.
    		allPaths.add(path);
            // Visibility follows the same per-type rules that applyFilter uses, so an add matches
            // a later rebuild.
            if(filterType == 1){
            	if(isLocal && MediaFiles.getMimeType(path).startsWith("image/")){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 2){
            	if(isLocal && MediaFiles.getMimeType(path).startsWith("video/")){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 3){
            	if(isLocal && 
            			(MediaFiles.getMimeType(path).startsWith("image/") || 
            			MediaFiles.getMimeType(path).startsWith("video/"))){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 4){
            	if(!isLocal){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 5){
            	if(MediaFiles.getMimeType(path).startsWith("image/")){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 6){
            	if(MediaFiles.getMimeType(path).startsWith("video/")){
            		visiblePaths.add(path);
            	}
            }
            else if(filterType == 7){
            	if(MediaFiles.getMimeType(path).startsWith("image/") || 
            			MediaFiles.getMimeType(path).startsWith("video/")){
            		visiblePaths.add(path);
            	}
            }
            else{
                visiblePaths.add(path);
            }
    		// A null title, caption or description leaves any value stored for a repeated path.
    		// Size, date and the local flag are always overwritten.
    		if(title != null){
    			titles.put(path, title);
    		}
    		if(caption != null){
    			captions.put(path, caption);
    		}
			sizes.put(path, size);
			dates.put(path, date);
			// Only local paths enter the image and video lists.
			if(isLocal){
	    		if(MediaFiles.getMimeType(path).startsWith("image/")){
	    			imagePaths.add(path);
	    		}
	    		if(MediaFiles.getMimeType(path).startsWith("video/")){
	    			videoPaths.add(path);
	    		}
			}
    		if(description != null){
    			descriptions.put(path, description);
    		}
            localFlags.put(path, isLocal);
    	}
	}

    public synchronized int getTotalCount(){
    	return allPaths.size();
    }

	/**
	 * Returns the first visible position of the path, or -1 when it is not visible.
	 */
	public int indexOf(String mediaFilePath)
    {
    	int index = -1;
    	try{
    		index = visiblePaths.indexOf(mediaFilePath);
    	}
    	catch(Exception ex){
    	}
        return index;
    }

    /**
     * An out-of-range index yields null. getTitle and getCaption behave the same way and also
     * return null when no value was stored.
     */
    public String getPath(int index){
    	String path = null;
    	try{
    		path = (String)visiblePaths.get(index);
    	}
    	catch(Exception ex){
    	}
    	return path;
    }

    public synchronized int getVisibleCount(){
    	return visiblePaths.size();
    }

    public String getTitle(int index){
    	String title = null;
    	try{
    		title = (String)titles.get(visiblePaths.get(index));
    	}
    	catch(Exception ex){
    	}
    	return title;
    }

    public int getFilterType() {
		return filterType;
	}

	public String getCaption(int index){
    	String caption = null;
    	try{
    		caption = (String)captions.get(visiblePaths.get(index));
    	}
    	catch(Exception ex){
    	}
    	return caption;
    }

	/**
	 * Empties allPaths, the image and video lists and all per-path details.
	 */
	public void clear() {
		allPaths.clear();
		imagePaths.clear();
		videoPaths.clear();
		visiblePaths.clear();
		// Trimming releases the visible list's spare capacity after clearing.
		visiblePaths.trimToSize();
		titles.clear();
		captions.clear();
        dates.clear();
        sizes.clear();
        descriptions.clear();
        localFlags.clear();
	}

	/**
	 * Only an out-of-range index gives defaultDescription; a visible path without a stored
	 * description gives null.
	 */
	public String getDescription(int index) {
		String result = defaultDescription;
		try{
			result = 
				(String)descriptions.get(visiblePaths.get(index));
		}
		catch(Exception ex){
			result = defaultDescription;
		}
		return result;
	}

	/**
	 * A missing entry unboxes null and throws, and that exception is caught, so both bad indexes
	 * and unknown paths give 0.
	 */
	public long getSize(int index){
		long size = 0;
    	try{
    		size = 
    			((Long)sizes.get(visiblePaths.get(index))).longValue();
    	}
    	catch(Exception ex){
    	}
        return size;
	}

	public synchronized long getDate(int index){
		long date = 0;
    	try{
    		date = 
    			((Long)dates.get(visiblePaths.get(index))).longValue();
    	}
    	catch(Exception ex){
    	}
        return date;
	}

	/**
	 * Returns false for bad indexes as well as for non-local paths.
	 */
	public boolean isLocal(int index){
		boolean result = false;
		try{
			result = ((Boolean)localFlags.get(visiblePaths.get(index))).booleanValue();
		}
		catch(Exception ex){
		}
        return result;
	}

	/**
	 * Stores the new filter type and rebuilds visiblePaths from allPaths in order, keeping
	 * duplicates. Example: with type 4, only entries whose local flag is false remain.
	 */
	public void applyFilter(int filterType) {
        this.filterType = filterType;
		visiblePaths.clear();
        if(filterType == 1){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		// Types 1 to 4 read each path's local flag, which add always records.
        		if(((Boolean)localFlags.get(allPaths.get(i))).booleanValue() && 
        				MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("image/")){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 2){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(((Boolean)localFlags.get(allPaths.get(i))).booleanValue() && 
        				MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("video/")){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 3){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(((Boolean)localFlags.get(allPaths.get(i))).booleanValue() && 
        				(MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("image/") || 
        				MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("video/"))){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 4){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(!((Boolean)localFlags.get(allPaths.get(i))).booleanValue()){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 5){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("image/")){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 6){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("video/")){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else if(filterType == 7){
        	for(int i = 0; i <= allPaths.size() - 1; i++){
        		if(MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("image/") || 
        				MediaFiles.getMimeType((String)allPaths.get(i)).startsWith("video/")){
            		visiblePaths.add((String)allPaths.get(i));
        		}
        	}
        }
        else{
        	// Unknown types, including -1, show every path.
        	visiblePaths.addAll(allPaths);
        }
	}
}
