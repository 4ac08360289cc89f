/*
 * Declares int constants grouped by comments into the base layout, the title panel, the path and
 * action panels, fragments, list and thumbnail layouts, list items, the sub menu and the pickers.
 * All values share the 0x7f0a high half and no two are equal, so a new constant needs a value not
 * already used in the class. Within several groups the written order does not match value order,
 * so neighbours in the source are not always neighbours in value. The action panels repeat a
 * pattern: a button, then its icon and its text at the next two values.
 */
package com.velsania.resources;

public final class Ids
{

	// base layout
	public static final int				base_layout							= 0x7f0a0004;

	public static final int				inner_layout						= 0x7f0a0005;

	// title panel
	public static final int				title_panel							= 0x7f0a0006;

	/**
	 * The sub menu button and its part1 and part2 take three consecutive values, 0x7f0a0007 to
	 * 0x7f0a0009.
	 */
	public static final int				title_panel_sub_menu_button			= 0x7f0a0007;

	public static final int				title_panel_sub_menu_button_part1	= 0x7f0a0008;

	public static final int				title_panel_sub_menu_button_part2	= 0x7f0a0009;

	public static final int				title_panel_sub_text_area			= 0x7f0a000a;

	public static final int				title_panel_main_text_area			= 0x7f0a000b;

	public static final int				title_panel_search_area				= 0x7f0a000c;

	public static final int				title_panel_search_text_area		= 0x7f0a000d;

	public static final int				title_panel_stop_search_button		= 0x7f0a000e;

	public static final int				title_panel_start_search_button		= 0x7f0a000f;

	public static final int				title_panel_add_album_button		= 0x7f0a0010;

	public static final int				title_panel_cancel_all_button		= 0x7f0a0011;

	public static final int				title_panel_select_all_button		= 0x7f0a0012;

	public static final int				title_panel_sort_button				= 0x7f0a0013;

	public static final int				title_panel_rotate_button			= 0x7f0a0014;

	public static final int				title_panel_crop_button				= 0x7f0a0015;

	public static final int				title_panel_change_ratio_button		= 0x7f0a0016;

	public static final int				title_panel_cut_button				= 0x7f0a0017;

	public static final int				title_panel_cancel_button			= 0x7f0a0018;

	/**
	 * Declared before share_button but holds the higher value, 0x7f0a001a against 0x7f0a0019.
	 */
	public static final int				title_panel_add_directory_button	= 0x7f0a001a;

	public static final int				title_panel_share_button			= 0x7f0a0019;

	/**
	 * Written in the title panel group, but by value it sits between
	 * directory_path_panel_text_area at 0x7f0a001c and sub_menu_fragment_panel at 0x7f0a001e.
	 */
	public static final int				fragment_panel						= 0x7f0a001d;

	// directory path panel
	public static final int				directory_path_panel				= 0x7f0a001b;

	public static final int				directory_path_panel_text_area		= 0x7f0a001c;

	// media list action panel
	public static final int				media_list_action_panel				= 0x7f0a001f;

	/**
	 * Placed under the media list action panel heading, yet its value, 0x7f0a001e, is one below
	 * media_list_action_panel itself.
	 */
	public static final int				sub_menu_fragment_panel				= 0x7f0a001e;

	/**
	 * Each action button is followed by its icon and text at one and two above it. For example,
	 * the move button is 0x7f0a0020, its icon 0x7f0a0021 and its text 0x7f0a0022, and the remove
	 * button starts at the next value.
	 */
	public static final int				media_list_action_panel_move_button	= 0x7f0a0020;

	public static final int				media_list_action_panel_move_button_icon	= 0x7f0a0021;

	public static final int				media_list_action_panel_move_button_text	= 0x7f0a0022;

	public static final int				media_list_action_panel_remove_button	= 0x7f0a0023;

	public static final int				media_list_action_panel_remove_button_icon	= 0x7f0a0024;

	public static final int				media_list_action_panel_remove_button_text	= 0x7f0a0025;

	public static final int				media_list_action_panel_share_button	= 0x7f0a0026;

	public static final int				media_list_action_panel_share_button_icon	= 0x7f0a0027;

	public static final int				media_list_action_panel_share_button_text	= 0x7f0a0028;

	// media viewer action panel
	public static final int				media_viewer_action_panel			= 0x7f0a0029;

	/**
	 * The text area takes 0x7f0a002a, between the panel and its move button, so the viewer's
	 * button triples begin at 0x7f0a002b and run through 0x7f0a0036.
	 */
	public static final int				media_viewer_action_panel_text_area	= 0x7f0a002a;

	public static final int				media_viewer_action_panel_move_button	= 0x7f0a002b;

	public static final int				media_viewer_action_panel_move_button_icon	= 0x7f0a002c;

	public static final int				media_viewer_action_panel_move_button_text	= 0x7f0a002d;

	public static final int				media_viewer_action_panel_remove_button	= 0x7f0a002e;

	public static final int				media_viewer_action_panel_remove_button_icon	= 0x7f0a002f;

	public static final int				media_viewer_action_panel_remove_button_text	= 0x7f0a0030;

	public static final int				media_viewer_action_panel_slide_show_button	= 0x7f0a0031;

	public static final int				media_viewer_action_panel_slide_show_button_icon	= 0x7f0a0032;

	public static final int				media_viewer_action_panel_slide_show_button_text	= 0x7f0a0033;

	public static final int				media_viewer_action_panel_share_button	= 0x7f0a0034;

	public static final int				media_viewer_action_panel_share_button_icon	= 0x7f0a0035;

	public static final int				media_viewer_action_panel_share_button_text	= 0x7f0a0036;

	// fragments
	public static final int				fragment_media_viewer_view_pager	= 0x7f0a003c;

	/**
	 * The fragment ids span 0x7f0a0037 to 0x7f0a003d but are written in pairs from high to low:
	 * the view pager is 0x7f0a003c and the album list view, written last, is the lowest at
	 * 0x7f0a0037.
	 */
	public static final int				fragment_crop_image					= 0x7f0a003d;

	public static final int				fragment_media_list_media_list_panel	= 0x7f0a003a;

	public static final int				fragment_media_list_media_list_view	= 0x7f0a003b;

	public static final int				fragment_thumbnail_thumbnail_panel	= 0x7f0a0038;

	public static final int				fragment_thumbnail_thumbnail_view	= 0x7f0a0039;

	public static final int				fragment_album_album_list_view		= 0x7f0a0037;

	// media list layout
	public static final int				media_list_view_media_list			= 0x7f0a005b;

	/**
	 * The spacers, 0x7f0a0059 and 0x7f0a005a, sit just below media_list at 0x7f0a005b, although
	 * media_list is written first.
	 */
	public static final int				media_list_view_spacer0				= 0x7f0a0059;

	public static final int				media_list_view_spacer1				= 0x7f0a005a;

	// thumbnails layout
	public static final int				thumbnails_view_spacer0				= 0x7f0a005c;

	/**
	 * Here the spacers come first in value as well as in writing, and thumbnails at 0x7f0a005e is
	 * the highest value in the class.
	 */
	public static final int				thumbnails_view_spacer1				= 0x7f0a005d;

	public static final int				thumbnails_view_thumbnails			= 0x7f0a005e;

	// edit text layout
	public static final int				edit0								= 0x7f0a0050;

	/**
	 * edit0 and edit1 take 0x7f0a0050 and 0x7f0a0051, directly below the picker values 0x7f0a0052
	 * and 0x7f0a0053.
	 */
	public static final int				edit1								= 0x7f0a0051;

	// list_item
	public static final int				list_item_indicator					= 0x7f0a0000;

	/**
	 * The four list_item ids hold the lowest values in the class, 0x7f0a0000 to 0x7f0a0003, in
	 * written order.
	 */
	public static final int				list_item_itemview					= 0x7f0a0001;

	public static final int				list_item_dragbar					= 0x7f0a0002;

	public static final int				list_item_checkbox					= 0x7f0a0003;

	public static final int				album_list_adapter_frame			= 0x7f0a0054;

	public static final int				album_list_adapter_image			= 0x7f0a0055;

	public static final int				album_list_adapter_secret_stamp		= 0x7f0a0056;

	/**
	 * Written before count but holds the higher value, 0x7f0a0058 against 0x7f0a0057.
	 */
	public static final int				album_list_adapter_name				= 0x7f0a0058;

	public static final int				album_list_adapter_count			= 0x7f0a0057;

	// SubMenu Fragment Dialog
	public static final int				fragment_sub_menu_background		= 0x7f0a004e;

	/**
	 * The sub menu ids fill 0x7f0a003e to 0x7f0a004f with no gaps, but in a written order
	 * unrelated to value. Background (0x7f0a004e) is written first, secret_mode (0x7f0a003e) is
	 * the lowest, and tutorial (0x7f0a004f) is the highest.
	 */
	public static final int				fragment_sub_menu_exclude_directory	= 0x7f0a0044;

	public static final int				fragment_sub_menu_load_sub_directory	= 0x7f0a0043;

	public static final int				fragment_sub_menu_media_list_mode	= 0x7f0a0045;

	public static final int				fragment_sub_menu_column_portrait	= 0x7f0a0046;

	public static final int				fragment_sub_menu_column_landscape	= 0x7f0a0047;

	public static final int				fragment_sub_menu_filter_image		= 0x7f0a0048;

	public static final int				fragment_sub_menu_filter_video		= 0x7f0a0049;

	public static final int				fragment_sub_menu_filter_unsupported	= 0x7f0a004a;

	public static final int				fragment_sub_menu_hide_titlebar		= 0x7f0a004b;

	public static final int				fragment_sub_menu_rotate_display	= 0x7f0a004c;

	public static final int				fragment_sub_menu_rotate_image		= 0x7f0a004d;

	public static final int				fragment_sub_menu_secret_mode		= 0x7f0a003e;

	public static final int				fragment_sub_menu_set_key			= 0x7f0a003f;

	public static final int				fragment_sub_menu_remove_key		= 0x7f0a0040;

	/**
	 * select_home is 0x7f0a0042 and two_column_list is 0x7f0a0041, so this pair is also written in
	 * reverse.
	 */
	public static final int				fragment_sub_menu_select_home		= 0x7f0a0042;

	public static final int				fragment_sub_menu_two_column_list	= 0x7f0a0041;

	public static final int				fragment_sub_menu_tutorial			= 0x7f0a004f;

	// date and time pickers
	public static final int				timepicker							= 0x7f0a0053;

	/**
	 * Written after timepicker, yet one below it in value: 0x7f0a0052 against 0x7f0a0053.
	 */
	public static final int				datepicker							= 0x7f0a0052;

}
