/*
 * Declares an empty final class whose only member is a public no-argument constructor.
 */
package com.velsania.library;

public final class LibraryMarker {

	public LibraryMarker() {};

}
