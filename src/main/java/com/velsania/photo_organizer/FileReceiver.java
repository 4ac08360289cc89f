/*
 * Callback with a single method that receives one File.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileReceiver {
    void accept(File file);
}
