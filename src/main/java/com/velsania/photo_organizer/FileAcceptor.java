/*
 * Callback deciding whether a given File passes; returning true accepts it.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileAcceptor
{
    boolean accept(File f);
}
