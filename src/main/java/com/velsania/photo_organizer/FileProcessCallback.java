/*
 * Callback that receives a directory together with the MediaInfo gathered for it.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileProcessCallback {
	abstract public void onFileProcessed(File dir, MediaInfo listData);
}
