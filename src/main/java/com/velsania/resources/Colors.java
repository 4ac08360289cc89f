/*
 * Declares twelve int constants named after colors, all sharing the 0x7f08 high half and no two
 * equal.
 */
package com.velsania.resources;

public final class Colors
{

	public static final int				transparent							= 0x7f080017;

	/**
	 * Declared before text, yet it holds the larger value (0x7f080019 against 0x7f080018), so
	 * written order here is not value order.
	 */
	public static final int				panel								= 0x7f080019;

	public static final int				text								= 0x7f080018;

	public static final int				black								= 0x7f08001a;

	public static final int				white								= 0x7f08001b;

	public static final int				holo_grays							= 0x7f08001c;

	public static final int				gray								= 0x7f08001d;

	public static final int				holo_blue							= 0x7f08001e;

	public static final int				brack_transparent					= 0x7f08001f;

	public static final int				white_transparent					= 0x7f080020;

	/**
	 * Values jump from 0x7f080020 to 0x7f080023 at this point.
	 */
	public static final int				desctiption_color					= 0x7f080023;

	public static final int				dialog_desctiption_color			= 0x7f080024;
}
