/*
 * Static accessors over the default shared preferences, covering three boolean flags and one
 * integer filter. Each read falls back to a fixed default, and each write goes through a
 * synchronous commit. Every method looks up the preferences again from the given context, so the
 * class holds no state.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.preference.PreferenceManager;

public class AppPreferences {
	
	public static boolean isHomeChecked(Context context){
		
		// Returns false when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_HOME_CHECKED", false);
		
	}
	
	public static boolean setHomeChecked(Context context,boolean homeChecked){
		
		// commit writes synchronously and returns whether the write succeeded; the other setters
		// behave the same way.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFERENCE_HOME_CHECKED", homeChecked).commit();
		
	}
	
	public static boolean isShowHidden(Context context){
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_SHOW_HIDDEN", false);
		
	}
	
	public static boolean setShowHidden(Context context,boolean showHidden){
		
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFERENCE_SHOW_HIDDEN", showHidden).commit();
		
	}
	
	public static boolean isTwoColumnList(Context context){
		
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREFERENCE_TWO_COLUMN_LIST", false);
		
	}
	
	public static boolean setTwoColumnList(Context context,boolean twoColumnList){
		
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PREFERENCE_TWO_COLUMN_LIST", twoColumnList).commit();
		
	}
	
	public static boolean setFilter(Context context,int filter){
		
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("PREFERENCE_FILTER", filter).commit();
		
	}
	public static int getFilter(Context context){
		
		// A filter that was never stored reads as 3.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREFERENCE_FILTER",3);
			
	}
	
}
