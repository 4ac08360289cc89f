/*
 * Single-method callback that receives one file to act on.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileCallback3 {
  void accept(File file);
}
