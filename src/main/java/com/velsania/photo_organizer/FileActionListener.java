/*
 * Declares the callbacks a file item uses to report selection, deselection, clicks and long
 * clicks; the long-click callback returns a boolean.
 */
package com.velsania.photo_organizer;

import android.view.View;

import java.io.File;

/**
 * Callbacks for actions on file items.
 */
public interface FileActionListener {

    public void onFileSelected(File file);


    public void onFileDeselected(File file);


    public void onItemClick(View view, File file);


    public boolean onItemLongClick(View view, File file);
}
