/*
 * Single-method test of whether a given file matches.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileMatcher {
  boolean matches(File file);
}
