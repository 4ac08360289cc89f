/*
 * Single-method predicate deciding whether a given file is accepted.
 */
package com.velsania.photo_organizer;

import java.io.File;

interface FileAcceptor2 {
  boolean accepts(File file);
}
