/*
 * Declares int constants that share the 0x7f02 high half and rise strictly in the order they are
 * written, from 0x7f020000 to 0x7f02009e. Most icon names come in families of four: a base entry
 * followed by its clicked, disable and enable variants. A few names stand alone, such as the
 * logos, ic_launcher and ic_secret. Each field is a static final int set from a constant, so Java
 * copies its value into every class that reads it, and a changed value only reaches those callers
 * once they are recompiled.
 */
package com.velsania.resources;

public final class Drawables
{

	/**
	 * Lowest value in the class, 0x7f020000; values rise by one per field through
	 * circle_button_surface at 0x7f020005.
	 */
	public static final int				albumlist_item_background			= 0x7f020000;

	public static final int				button_background					= 0x7f020001;

	/**
	 * The base, its clicked form and its normal form take three consecutive values, 0x7f020002 to
	 * 0x7f020004, with normal in place of the disable and enable pair that the ic_ families use.
	 */
	public static final int				circle_button_base					= 0x7f020002;

	public static final int				circle_button_base_clicked			= 0x7f020003;

	public static final int				circle_button_base_normal			= 0x7f020004;

	public static final int				circle_button_surface				= 0x7f020005;

	/**
	 * Values jump here from 0x7f020005 to 0x7f020020, so adding an offset to an earlier constant
	 * does not land on cursor or on anything after it.
	 */
	public static final int				cursor								= 0x7f020020;

	public static final int				drag_bar							= 0x7f020021;

	public static final int				grass								= 0x7f020022;

	/**
	 * First four-member family: base 0x7f020023, then clicked, disable and enable at one, two and
	 * three above it, ending at 0x7f020026.
	 */
	public static final int				ic_add								= 0x7f020023;

	public static final int				ic_add_clicked						= 0x7f020024;

	public static final int				ic_add_disable						= 0x7f020025;

	public static final int				ic_add_enable						= 0x7f020026;

	/**
	 * ic_cancel breaks the plus-one pattern because the ic_cancel_all family takes 0x7f020028 to
	 * 0x7f02002b. ic_cancel_clicked is therefore 0x7f02002c, five above ic_cancel at 0x7f020027,
	 * and adding one to ic_cancel yields ic_cancel_all.
	 */
	public static final int				ic_cancel							= 0x7f020027;

	public static final int				ic_cancel_all						= 0x7f020028;

	public static final int				ic_cancel_all_clicked				= 0x7f020029;

	public static final int				ic_cancel_all_disable				= 0x7f02002a;

	public static final int				ic_cancel_all_enable				= 0x7f02002b;

	public static final int				ic_cancel_clicked					= 0x7f02002c;

	public static final int				ic_cancel_disable					= 0x7f02002d;

	public static final int				ic_cancel_enable					= 0x7f02002e;

	public static final int				ic_crop								= 0x7f02002f;

	public static final int				ic_crop_clicked						= 0x7f020030;

	public static final int				ic_crop_disable						= 0x7f020031;

	public static final int				ic_crop_enable						= 0x7f020032;

	public static final int				ic_cut								= 0x7f020033;

	public static final int				ic_cut_clicked						= 0x7f020034;

	public static final int				ic_cut_disable						= 0x7f020035;

	public static final int				ic_cut_enable						= 0x7f020036;

	/**
	 * A single entry with no clicked, disable or enable variants, like ic_launcher, ic_line_logo,
	 * ic_secret, ic_twitter_logo_blue and ic_unsupported further down.
	 */
	public static final int				ic_facebook_logo_blue				= 0x7f020037;

	public static final int				ic_help								= 0x7f020038;

	public static final int				ic_help_clicked						= 0x7f020039;

	public static final int				ic_help_disable						= 0x7f02003a;

	public static final int				ic_help_enable						= 0x7f02003b;

	public static final int				ic_info								= 0x7f02003c;

	public static final int				ic_info_clicked						= 0x7f02003d;

	public static final int				ic_info_disable						= 0x7f02003e;

	public static final int				ic_info_enable						= 0x7f02003f;

	public static final int				ic_launcher							= 0x7f020040;

	public static final int				ic_line_logo						= 0x7f020041;

	public static final int				ic_move								= 0x7f020042;

	public static final int				ic_move_clicked						= 0x7f020043;

	public static final int				ic_move_disable						= 0x7f020044;

	public static final int				ic_move_enable						= 0x7f020045;

	/**
	 * Values jump from ic_move_enable at 0x7f020045 to 0x7f02004a here. The five ic_ratio_
	 * families then run without gaps through 0x7f02005d, each in base, clicked, disable, enable
	 * order.
	 */
	public static final int				ic_ratio_16_9_landscape				= 0x7f02004a;

	public static final int				ic_ratio_16_9_landscape_clicked		= 0x7f02004b;

	public static final int				ic_ratio_16_9_landscape_disable		= 0x7f02004c;

	public static final int				ic_ratio_16_9_landscape_enable		= 0x7f02004d;

	public static final int				ic_ratio_16_9_portrait				= 0x7f02004e;

	public static final int				ic_ratio_16_9_portrait_clicked		= 0x7f02004f;

	public static final int				ic_ratio_16_9_portrait_disable		= 0x7f020050;

	public static final int				ic_ratio_16_9_portrait_enable		= 0x7f020051;

	public static final int				ic_ratio_1_1						= 0x7f020052;

	public static final int				ic_ratio_1_1_clicked				= 0x7f020053;

	public static final int				ic_ratio_1_1_disable				= 0x7f020054;

	public static final int				ic_ratio_1_1_enable					= 0x7f020055;

	public static final int				ic_ratio_4_3_landscape				= 0x7f020056;

	public static final int				ic_ratio_4_3_landscape_clicked		= 0x7f020057;

	public static final int				ic_ratio_4_3_landscape_disable		= 0x7f020058;

	public static final int				ic_ratio_4_3_landscape_enable		= 0x7f020059;

	public static final int				ic_ratio_4_3_portrait				= 0x7f02005a;

	public static final int				ic_ratio_4_3_portrait_clicked		= 0x7f02005b;

	public static final int				ic_ratio_4_3_portrait_disable		= 0x7f02005c;

	public static final int				ic_ratio_4_3_portrait_enable		= 0x7f02005d;

	public static final int				ic_remove							= 0x7f02005e;

	public static final int				ic_remove_clicked					= 0x7f02005f;

	public static final int				ic_remove_disable					= 0x7f020060;

	public static final int				ic_remove_enable					= 0x7f020061;

	public static final int				ic_rotate							= 0x7f020062;

	public static final int				ic_rotate_clicked					= 0x7f020063;

	public static final int				ic_rotate_disable					= 0x7f020064;

	public static final int				ic_rotate_enable					= 0x7f020065;

	public static final int				ic_search							= 0x7f020066;

	public static final int				ic_search_clicked					= 0x7f020067;

	public static final int				ic_search_disable					= 0x7f020068;

	public static final int				ic_search_enable					= 0x7f020069;

	public static final int				ic_secret							= 0x7f02006a;

	public static final int				ic_select_all						= 0x7f02006b;

	public static final int				ic_select_all_clicked				= 0x7f02006c;

	public static final int				ic_select_all_disable				= 0x7f02006d;

	public static final int				ic_select_all_enable				= 0x7f02006e;

	public static final int				ic_share							= 0x7f02006f;

	public static final int				ic_share_clicked					= 0x7f020070;

	public static final int				ic_share_disable					= 0x7f020071;

	public static final int				ic_share_enable						= 0x7f020072;

	public static final int				ic_sort								= 0x7f020073;

	public static final int				ic_sort_clicked						= 0x7f020074;

	public static final int				ic_sort_disable						= 0x7f020075;

	public static final int				ic_sort_enable						= 0x7f020076;

	public static final int				ic_start							= 0x7f020077;

	public static final int				ic_start_clicked					= 0x7f020078;

	public static final int				ic_start_disable					= 0x7f020079;

	public static final int				ic_start_enable						= 0x7f02007a;

	public static final int				ic_stop								= 0x7f02007b;

	public static final int				ic_stop_clicked						= 0x7f02007c;

	public static final int				ic_stop_disable						= 0x7f02007d;

	public static final int				ic_stop_enable						= 0x7f02007e;

	public static final int				ic_sub_menu							= 0x7f02007f;

	public static final int				ic_sub_menu_clicked					= 0x7f020080;

	public static final int				ic_sub_menu_disable					= 0x7f020081;

	public static final int				ic_sub_menu_enable					= 0x7f020082;

	/**
	 * ic_switch_off and ic_switch_on form a pair of adjacent values, 0x7f020083 and 0x7f020084,
	 * rather than a four-member family.
	 */
	public static final int				ic_switch_off						= 0x7f020083;

	public static final int				ic_switch_on						= 0x7f020084;

	public static final int				ic_twitter_logo_blue				= 0x7f020085;

	public static final int				ic_unsupported						= 0x7f020086;

	/**
	 * indicator_maximized and indicator_minimized are another adjacent pair, 0x7f020087 and
	 * 0x7f020088.
	 */
	public static final int				indicator_maximized					= 0x7f020087;

	public static final int				indicator_minimized					= 0x7f020088;

	public static final int				list_background						= 0x7f020089;

	public static final int				list_dragging						= 0x7f02008a;

	/**
	 * list_item_background has its own variant set of disable, enable and pressed at 0x7f02008c to
	 * 0x7f02008e, with no clicked entry.
	 */
	public static final int				list_item_background				= 0x7f02008b;

	public static final int				list_item_background_disable		= 0x7f02008c;

	public static final int				list_item_background_enable			= 0x7f02008d;

	public static final int				list_item_background_pressed		= 0x7f02008e;

	public static final int				list_longpressed					= 0x7f02008f;

	public static final int				list_pressed						= 0x7f020090;

	/**
	 * panel_button keeps the same base, clicked, disable, enable order as the ic_ families, at
	 * 0x7f020091 to 0x7f020094.
	 */
	public static final int				panel_button						= 0x7f020091;

	public static final int				panel_button_clicked				= 0x7f020092;

	public static final int				panel_button_disable				= 0x7f020093;

	public static final int				panel_button_enable					= 0x7f020094;

	public static final int				photo_frame_background				= 0x7f020095;

	/**
	 * Values jump from photo_frame_background at 0x7f020095 to 0x7f020098 here.
	 */
	public static final int				scrollbar_thumb						= 0x7f020098;

	public static final int				scrollbar_track						= 0x7f020099;

	public static final int				spinner								= 0x7f02009a;

	public static final int				spinner_inner						= 0x7f02009b;

	public static final int				spinner_outer						= 0x7f02009c;

	public static final int				transparent_button_background		= 0x7f02009d;

	/**
	 * Highest value in the class, 0x7f02009e, one above transparent_button_background. A constant
	 * appended after it keeps the strict rise only with a value above 0x7f02009e.
	 */
	public static final int				translucent							= 0x7f02009e;
}
