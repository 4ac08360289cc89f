/*
 * Declares four int constants whose values run consecutively from 0x7f030000 to 0x7f030003 in
 * written order.
 */
package com.velsania.resources;

public final class Layouts
{

	public static final int				albumlistview	= 0x7f030000;

	public static final int				edittext		= 0x7f030001;

	public static final int				medialistview	= 0x7f030002;

	public static final int				thumbnailsview	= 0x7f030003;
}
