/*
 * Orders exclude-directory paths with String.compareTo, so the order is case-sensitive and
 * uppercase letters sort before lowercase.
 */
package com.velsania.photo_organizer;

import java.util.Comparator;

class ExcludeDirectoryComparator implements Comparator {
	
	final ExcludeDirectoryTable table;
	
	ExcludeDirectoryComparator(ExcludeDirectoryTable tableHost){
		table=tableHost;
	}
	
	@Override
	public int compare(Object object1, Object object2) {
		// Both arguments must be Strings, or the cast throws ClassCastException.
		return compareStrings((String) object1,(String) object2);
    }
	
    public int compareStrings(String string1,String string2){
    	return string1.compareTo(string2);
    }

}
