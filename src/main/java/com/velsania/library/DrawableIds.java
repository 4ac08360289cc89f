/*
 * Declares fixed int drawable identifiers as public static final fields that other classes read
 * directly. Each is a compile-time constant, so callers embed the number when compiled and must be
 * rebuilt if a value changes.
 */
package com.velsania.library;

public final class DrawableIds {

	public DrawableIds() {
	};

	public final static int circle_button_base = 2130837506;
	public final static int circle_button_base_clicked = 2130837507;
	public final static int circle_button_base_normal = 2130837508;
	public final static int circle_button_surface = 2130837509;
	public final static int ic_launcher = 2130837568;
	public final static int list_background = 2130837641;
	public final static int list_longpressed = 2130837647;
	public final static int spinner = 2130837658;
	public final static int spinner_inner = 2130837659;
	public final static int spinner_outer = 2130837660;

	/**
	 * This second group interleaves numerically with the first: drag_bar 2130837537 falls between
	 * circle_button_surface and ic_launcher. All sixteen values are distinct.
	 */
	public final static int drag_bar = 2130837537;
	public final static int indicator_maximized = 2130837639;
	public final static int indicator_minimized = 2130837640;
	public final static int list_dragging = 2130837642;
	public final static int list_item_background = 2130837643;
	public final static int list_pressed = 2130837648;

}
