/*
 * Gives each dimension resource name an integer identifier, held as a compile-time constant that
 * using classes copy in when they are compiled. Values lie from 0x7f070000 to 0x7f07001e and share
 * the 0x7f07 prefix, which no other class here uses, so a dimension identifier never equals a
 * color, layout, animation or attribute identifier.
 */
package com.dangdang.original;

public final class R$dimen {


	public static final int action_bar_height = 0x7f07000f;

	public static final int action_bar_width = 0x7f07000e;

	public static final int activity_horizontal_margin = 0x7f070006;

	/**
	 * The two names ending in 1 hold the lowest values, 0x7f070000 and 0x7f070001, while the
	 * unsuffixed activity_horizontal_margin and activity_vertical_margin sit at 0x06 and 0x07.
	 */
	public static final int activity_horizontal_margin1 = 0x7f070000;

	public static final int activity_vertical_margin = 0x7f070007;

	public static final int activity_vertical_margin1 = 0x7f070001;

	public static final int book_detail_margin = 0x7f07000d;

	public static final int button_fsize = 0x7f070013;

	public static final int com_tenpay_form_edit_height = 0x7f070009;

	public static final int com_tenpay_form_side_padding = 0x7f070008;

	public static final int com_tenpay_form_submit_btn_height = 0x7f07000a;

	public static final int com_tenpay_form_submit_btn_margin = 0x7f07000b;

	public static final int common_margin_left = 0x7f07000c;

	public static final int content_fsize = 0x7f070014;

	/**
	 * The four dialog margins run left 0x02, top 0x03, right 0x04, bottom 0x05, so their value
	 * order differs from the alphabetical order in which they are declared.
	 */
	public static final int dialog_bottom_margin = 0x7f070005;

	public static final int dialog_left_margin = 0x7f070002;

	public static final int dialog_right_margin = 0x7f070004;

	public static final int dialog_top_margin = 0x7f070003;

	public static final int horizontal_divider_line_height = 0x7f07001e;

	public static final int reader_barrage_anim_height = 0x7f070018;

	public static final int reader_barrage_content_height = 0x7f070017;

	public static final int reader_bottom_toolbar_height = 0x7f070016;

	public static final int reader_detail_toolbar_height = 0x7f070019;

	public static final int reader_preview_toolbar_height = 0x7f07001a;

	public static final int reader_preview_toolbar_item_height = 0x7f07001c;

	public static final int reader_preview_toolbar_top = 0x7f07001b;

	public static final int reader_top_toolbar_height = 0x7f070015;

	public static final int second_level_action_bar_height = 0x7f070011;

	public static final int shelf_popup_menu_icon_size = 0x7f070010;

	public static final int store_book_detail_reward_day_top_height = 0x7f07001d;

	public static final int title_fsize = 0x7f070012;
}
