/*
 * FileFilter that accepts files and folders whose name starts with share, matched
 * case-sensitively.
 */
package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileFilter;

class ShareFileFilter implements FileFilter {

    final MainActivity fragment;

    ShareFileFilter(MainActivity activity) {
        fragment = activity;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.getName().startsWith("share");
    }
}
