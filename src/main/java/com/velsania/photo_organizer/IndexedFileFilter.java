/*
 * Filter callback that receives a file together with its index; true accepts it.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface IndexedFileFilter
{
    boolean accept(int index, File f);
}
