/*
 * Orders keys by the titles the adapter's titles map holds for them, using String natural order. A
 * key with no title throws NullPointerException from compareTo.
 */
package com.velsania.photo_organizer;

import java.util.Comparator;

class ValueComparator implements Comparator {
    final PhotoAlbumAdapter adapter;

    ValueComparator(final PhotoAlbumAdapter adapter) {
        this.adapter = adapter;
    }
    
    public int compareValues(final String s, final String s2) {
        return ((String)this.adapter.titles.get(s)).compareTo((String)this.adapter.titles.get(s2));
    }
    
    @Override
    public int compare(final Object o, final Object o2) {
        return this.compareValues((String)o, (String)o2);
    }
}
