/*
 * Declares three int constants whose values run consecutively from 0x7f040000 to 0x7f040002 in
 * written order.
 */
package com.velsania.resources;

public final class Animations
{

	public static final int				decelerate_quint					= 0x7f040000;

	public static final int				fragment_slide_left_exit			= 0x7f040001;

	public static final int				fragment_slide_right_enter          = 0x7f040002;

}
