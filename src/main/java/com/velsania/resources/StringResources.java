/*
 * Declares fixed int string identifiers as public static final fields with no instance state; the
 * class gets Java's implicit public constructor. As compile-time constants they can serve as
 * switch case labels, and callers embed the values when compiled. The 107 values are all distinct:
 * every number from 2131165219 to 2131165323 is used exactly once, plus 2131165186 and 2131165187.
 * A new constant must not reuse any of these.
 */
package com.velsania.resources;

public final class StringResources {

	/**
	 * Declaration order does not follow value order: second is 2131165220 and comes before
	 * app_name at 2131165219.
	 */
	public final static int second = 2131165220;
	public final static int app_name = 2131165219;

	/**
	 * failed is one higher than succeeded, the reverse of the declaration order.
	 */
	public final static int failed = 2131165223;
	public final static int succeeded = 2131165222;

	/**
	 * Runs from 2131165224 to 2131165236, skipping 231 and 232, which are taken by file and input
	 * further down.
	 */
	public final static int uncategorized = 2131165224;
	public final static int outsides = 2131165225;
	public final static int change = 2131165226;
	public final static int create = 2131165227;
	public final static int create_directory = 2131165228;
	public final static int albums = 2131165229;
	public final static int directory = 2131165230;
	public final static int internal_storage = 2131165233;
	public final static int sd_card = 2131165234;
	public final static int usb_storage = 2131165235;
	public final static int read_only = 2131165236;

	/**
	 * These three are declared in descending value order, from twitter at 2131165239 down to
	 * facebook at 2131165237.
	 */
	public final static int twitter = 2131165239;
	public final static int line = 2131165238;
	public final static int facebook = 2131165237;

	public final static int num_of_items = 2131165240;

	// Dialog
	public final static int dialog_common_title_cancel_setting = 2131165241;
	/**
	 * Values 2131165241 to 2131165244 run consecutively. 245 and 246 are assigned near the end of
	 * the class, so dialog_media_title_share jumps to 247.
	 */
	public final static int dialog_common_title_confirm = 2131165242;
	public final static int dialog_common_title_move_to = 2131165243;
	public final static int dialog_common_title_terms_conditions = 2131165244;
	public final static int dialog_media_title_share = 2131165247;

	/**
	 * These are the only two values below the contiguous 2131165219 block, and accept is the lower
	 * of the pair.
	 */
	public final static int decline = 2131165187;
	public final static int accept = 2131165186;

	// Pincode
	public final static int hint_pincode = 2131165248;
	/**
	 * The pincode hints and hint_interval take consecutive values 2131165248 to 2131165252.
	 */
	public final static int hint_pincode_confirm = 2131165249;
	public final static int hint_pincode_current = 2131165250;
	public final static int hint_pincode_new = 2131165251;
	public final static int hint_interval = 2131165252;

	/**
	 * Continues the sequence from 2131165253 without gaps.
	 */
	public final static int menu_common_delete = 2131165253;
	public final static int menu_common_move = 2131165254;
	public final static int menu_common_rename = 2131165255;

	public final static int menu_pincode_clear = 2131165256;
	public final static int menu_pincode_set = 2131165257;

	/**
	 * create_sub at 2131165259 is followed by search at 2131165262. The 260 and 261 between them
	 * belong to another_directory and home_directory at the end.
	 */
	public final static int menu_album_create_new = 2131165258;
	public final static int menu_album_create_sub = 2131165259;
	public final static int menu_album_search = 2131165262;
	public final static int menu_album_set_exclude_directory = 2131165263;
	public final static int menu_album_set_home_automatically = 2131165264;
	public final static int menu_album_show_secret = 2131165265;
	public final static int menu_album_to_normal = 2131165266;
	public final static int menu_album_to_seacret = 2131165267;
	public final static int menu_album_to_exclude = 2131165268;
	public final static int menu_album_two_column_list = 2131165269;

	/**
	 * Sequential from 2131165270 to 2131165297, except that filter_video (275) is declared before
	 * filter_unsupported (274).
	 */
	public final static int menu_media_change_date_time = 2131165270;
	public final static int menu_media_change_orientation = 2131165271;
	public final static int menu_media_filter = 2131165272;
	public final static int menu_media_filter_image = 2131165273;
	public final static int menu_media_filter_video = 2131165275;
	public final static int menu_media_filter_unsupported = 2131165274;
	public final static int menu_media_rotate_display = 2131165276;
	public final static int menu_media_rotate_image = 2131165277;
	public final static int menu_media_select_all = 2131165278;
	public final static int menu_media_cancel_all = 2131165279;
	public final static int menu_media_set_column_landscape = 2131165280;
	public final static int menu_media_set_column_portrait = 2131165281;
	public final static int menu_media_share = 2131165282;
	public final static int menu_media_share_to_others = 2131165283;
	public final static int menu_media_show_titlebar = 2131165284;
	public final static int menu_media_slideshow = 2131165285;
	public final static int menu_media_sort_order = 2131165286;
	public final static int menu_media_sort_order_path_asc = 2131165287;
	public final static int menu_media_sort_order_path_desc = 2131165288;
	public final static int menu_media_sort_order_size_asc = 2131165289;
	public final static int menu_media_sort_order_size_desc = 2131165290;
	public final static int menu_media_sort_order_time_asc = 2131165291;
	public final static int menu_media_sort_order_time_desc = 2131165292;
	public final static int menu_media_switch_to_list = 2131165293;
	public final static int menu_media_switch_to_thmubnail = 2131165294;
	public final static int menu_media_trim_image = 2131165295;
	public final static int menu_media_trim_image_change_aspect_ratio = 2131165296;
	public final static int menu_media_trim_image_do = 2131165297;

	// Message
	public final static int message_album_cleated = 2131165317;
	/**
	 * The album messages hold 2131165317 to 2131165320. They are declared before the common and
	 * pincode messages, which take the lower values 298 to 316.
	 */
	public final static int message_album_confirm_remove0 = 2131165318;
	public final static int message_album_confirm_remove1 = 2131165319;
	public final static int message_album_create_failed = 2131165320;

	/**
	 * Consecutive from 2131165298 to 2131165312.
	 */
	public final static int message_common_activation_failure = 2131165298;
	public final static int message_common_application_not_found = 2131165299;
	public final static int message_common_confirm_final = 2131165300;
	public final static int message_common_disabled = 2131165301;
	public final static int message_common_double_tap_to_delete = 2131165302;
	public final static int message_common_double_tap_to_set_cover = 2131165303;
	public final static int message_common_invalid = 2131165304;
	public final static int message_common_loading = 2131165305;
	public final static int message_common_no_item = 2131165306;
	public final static int message_common_operation_failed = 2131165307;
	public final static int message_common_scanning = 2131165308;
	public final static int message_common_storage_insufficient = 2131165309;
	public final static int message_common_storage_not_found = 2131165310;
	public final static int message_common_terms_conditions = 2131165311;
	public final static int message_common_wait = 2131165312;

	/**
	 * Fills 2131165313 to 2131165316, between the common and album messages.
	 */
	public final static int message_pincode_cleared = 2131165313;
	public final static int message_pincode_invalid = 2131165314;
	public final static int message_pincode_not_matched = 2131165315;
	public final static int message_pincode_set = 2131165316;

	/**
	 * Ends the block at 2131165323, the highest value in the class.
	 */
	public final static int message_media_confirm_remove = 2131165321;
	public final static int message_media_not_supported = 2131165322;
	public final static int message_media_save_trimmed = 2131165323;

	/**
	 * Fills the gap at 2131165221 between second and succeeded.
	 */
	public final static int settings_of = 2131165221;

	/**
	 * These take 2131165245 and 2131165246, the gap left in the dialog group above.
	 */
	public final static int dialog_album_title_create_to = 2131165245;
	public final static int dialog_media_title_select_aspect_ratio = 2131165246;

	/**
	 * 2131165231 and 2131165232 fill the gap between directory and internal_storage, with input
	 * the higher of the two.
	 */
	public final static int input = 2131165232;
	public final static int file = 2131165231;

	/**
	 * 2131165260 and 2131165261 fill the gap in the album menu values, with home_directory the
	 * higher.
	 */
	public final static int home_directory = 2131165261;
	public final static int another_directory = 2131165260;

}
