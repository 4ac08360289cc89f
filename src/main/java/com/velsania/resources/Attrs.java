/*
 * Declares an empty final class with no fields or methods.
 */
package com.velsania.resources;

public final class Attrs
{

}
