/*
 * Assigns each color resource name an integer identifier as a compile-time constant; classes that
 * use one copy the number in when compiled, so a changed value reaches them only after they are
 * rebuilt. All values share the 0x7f06 prefix and lie from 0x7f060000 (transparent) up to
 * 0x7f0600ac (white_and_light_red_selector). Fields are declared alphabetically, but value order
 * does not follow the names, so neighbouring declarations need not hold neighbouring numbers.
 */
package com.dangdang.original;

public final class R$color {


	public static final int a = 0x7f060028;

	public static final int activity_dnm_tab_text_gray = 0x7f06009c;

	public static final int b = 0x7f060029;

	public static final int background = 0x7f060002;

	public static final int bg_b_with_a_0d = 0x7f060066;

	public static final int bg_b_with_a_19 = 0x7f060067;

	/**
	 * The plain black is 0x7f060005, while the black_ names with suffixes sit much higher, in the
	 * run 0x7f06007d to 0x7f060084.
	 */
	public static final int black = 0x7f060005;

	public static final int black_1d2129 = 0x7f060083;

	public static final int black_20 = 0x7f06007d;

	public static final int black_212633 = 0x7f060082;

	public static final int black_282b32 = 0x7f060084;

	public static final int black_64 = 0x7f06007e;

	public static final int black_81 = 0x7f06007f;

	public static final int black_96 = 0x7f060080;

	public static final int black_eb = 0x7f060081;

	/**
	 * Names ending in _selector hold the top values of the class, 0x7f0600a3 through 0x7f0600ac;
	 * the only other name in that run is com_tenpay_android_dialog_btn at 0x7f0600a7.
	 */
	public static final int blue13bac5_and_gray_selector = 0x7f0600a3;

	public static final int blue13bac5_and_grayabacb2_selector = 0x7f0600a4;

	public static final int blue13bac5_and_whiteced6e0_selector = 0x7f0600a5;

	public static final int blue_13bac5_and_white_ffffff_selector = 0x7f0600a6;

	/**
	 * The book_review_ entries fill 0x7f06004f through 0x7f060057, directly after the com_tenpay_
	 * run that ends at 0x4e.
	 */
	public static final int book_review_listview_bg_color = 0x7f060054;

	public static final int book_review_more_listview_container_bg_color = 0x7f060055;

	public static final int book_review_reply_dialog_edit_bg = 0x7f060057;

	public static final int book_review_select_color = 0x7f060056;

	/**
	 * The five title colors are declared a to e, but their values run b 0x4f, a 0x50, d 0x51, e
	 * 0x52, c 0x53, so the letter in the name does not give the order of the values.
	 */
	public static final int book_review_title_a_color = 0x7f060050;

	public static final int book_review_title_b_color = 0x7f06004f;

	public static final int book_review_title_c_color = 0x7f060053;

	public static final int book_review_title_d_color = 0x7f060051;

	public static final int book_review_title_e_color = 0x7f060052;

	public static final int book_store_bt_buy_off = 0x7f060001;

	public static final int book_store_title_default = 0x7f06002f;

	public static final int bottom_tab_bg_f4ffffff = 0x7f060094;

	public static final int busy_indicator = 0x7f060040;

	public static final int c = 0x7f06002a;

	public static final int com_tenpay_android_dialog_btn = 0x7f0600a7;

	/**
	 * Apart from the dialog button at 0x7f0600a7, the com_tenpay_ colors take the unbroken run
	 * 0x7f060044 to 0x7f06004e, with form_edit_hint lowest at 0x44 and submit_button_enable
	 * highest at 0x4e.
	 */
	public static final int com_tenpay_back_btn_bg_pressed = 0x7f060045;

	public static final int com_tenpay_form_edit_hint = 0x7f060044;

	public static final int com_tenpay_form_title = 0x7f06004a;

	public static final int com_tenpay_info_bg = 0x7f060047;

	public static final int com_tenpay_info_horizontal_divider = 0x7f06004c;

	public static final int com_tenpay_info_text = 0x7f060048;

	public static final int com_tenpay_info_vertical_divider = 0x7f06004b;

	public static final int com_tenpay_list_item_pressed = 0x7f060046;

	public static final int com_tenpay_money_text = 0x7f060049;

	public static final int com_tenpay_submit_button_disable = 0x7f06004d;

	public static final int com_tenpay_submit_button_enable = 0x7f06004e;

	/**
	 * common_color_a_alpha takes 0x7f060061, between common_color_a (0x60) and common_color_b
	 * (0x62), so the lettered colors are not one apart: e is 0x65, five above a rather than four.
	 */
	public static final int common_color_a = 0x7f060060;

	public static final int common_color_a_alpha = 0x7f060061;

	public static final int common_color_b = 0x7f060062;

	public static final int common_color_c = 0x7f060063;

	public static final int common_color_d = 0x7f060064;

	public static final int common_color_e = 0x7f060065;

	public static final int d = 0x7f06002b;

	public static final int dark_red = 0x7f060092;

	public static final int dark_yellow = 0x7f060004;

	public static final int discount_yellow = 0x7f06009f;

	public static final int divider_3b3f4a = 0x7f060090;

	public static final int divider_gray = 0x7f06008d;

	public static final int divider_gray_404858 = 0x7f06008e;

	public static final int divider_personal = 0x7f06008f;

	public static final int dnm_item_content_day_color = 0x7f06009e;

	public static final int dnm_item_title_day_color = 0x7f06009d;

	public static final int e = 0x7f06002c;

	public static final int f = 0x7f06002d;

	public static final int ff323232 = 0x7f06003e;

	/**
	 * The gray entries are spread over several runs, for example gray 0x22, gray_d 0x6e and
	 * gray_a0 0x88, so a gray value cannot be inferred from the entries declared around it.
	 */
	public static final int gray = 0x7f060022;

	public static final int gray_383a45 = 0x7f060026;

	public static final int gray_3b4049 = 0x7f060072;

	public static final int gray_435260 = 0x7f06006b;

	public static final int gray_65 = 0x7f060089;

	public static final int gray_727983 = 0x7f060023;

	public static final int gray_969696 = 0x7f060070;

	public static final int gray_a = 0x7f060073;

	public static final int gray_a0 = 0x7f060088;

	public static final int gray_a4b0bf = 0x7f06006c;

	public static final int gray_abacb0 = 0x7f060071;

	public static final int gray_ced1d7 = 0x7f06006d;

	public static final int gray_d = 0x7f06006e;

	public static final int gray_detail = 0x7f060024;

	public static final int gray_e9 = 0x7f06006f;

	public static final int gray_press = 0x7f060025;

	public static final int gray_red_selector = 0x7f0600a8;

	public static final int green_20d5a0 = 0x7f06006a;

	public static final int hint_color = 0x7f060013;

	public static final int jw_color_blank = 0x7f06001c;

	public static final int light_dark_red = 0x7f060093;

	public static final int light_gray_detail = 0x7f060027;

	public static final int light_red = 0x7f060009;

	public static final int light_title_red = 0x7f060079;

	public static final int list_dmn_devider = 0x7f060030;

	public static final int list_focus = 0x7f060012;

	public static final int loading_transbg = 0x7f06000b;

	public static final int lucky_text = 0x7f060095;

	public static final int navpage = 0x7f060003;

	public static final int new_basic_bg = 0x7f06001b;

	public static final int new_black = 0x7f06000f;

	public static final int new_blue = 0x7f060011;

	public static final int new_glay = 0x7f060010;

	public static final int new_green = 0x7f06000c;

	public static final int new_red = 0x7f06002e;

	public static final int new_yellow = 0x7f06000e;

	public static final int payblack = 0x7f060006;

	public static final int payyellow = 0x7f060007;

	/**
	 * The pdf_display_mode_ values are not contiguous: selected is 0x17, then
	 * small_loading_transbg takes 0x18 before text_unselect 0x19 and text_selected 0x1a.
	 */
	public static final int pdf_display_mode_selected = 0x7f060017;

	public static final int pdf_display_mode_text_selected = 0x7f06001a;

	public static final int pdf_display_mode_text_unselect = 0x7f060019;

	public static final int personal_back = 0x7f06008b;

	public static final int personal_dialog_background = 0x7f060096;

	public static final int personal_history_bg = 0x7f06005d;

	public static final int personal_item_default = 0x7f060020;

	public static final int personal_item_press = 0x7f06008c;

	public static final int personal_list_item_press_bg = 0x7f06005e;

	public static final int personal_orders_devider = 0x7f06001f;

	public static final int personal_sex_selector = 0x7f0600a9;

	public static final int personal_update_head_portrait_popup_menu_bg = 0x7f06005f;

	public static final int prompt_page_bg = 0x7f06008a;

	public static final int purple_f75bac = 0x7f060069;

	/**
	 * Names beginning read_ fill 0x7f060031 through 0x7f06003a without a gap, while other read_
	 * entries such as read_set_select (0x21) and read_greencolor (0x58) lie outside that run.
	 */
	public static final int read_dir_mark_note_stroke_color = 0x7f060032;

	public static final int read_dir_text_default_color = 0x7f060035;

	public static final int read_dir_text_lock_color = 0x7f060036;

	public static final int read_greencolor = 0x7f060058;

	public static final int read_note_content_color = 0x7f060031;

	public static final int read_set_select = 0x7f060021;

	public static final int read_setting_selector = 0x7f0600aa;

	public static final int read_setting_top_bg = 0x7f060034;

	public static final int read_text_depth_black = 0x7f060037;

	public static final int read_text_light_black = 0x7f060038;

	public static final int read_text_light_green = 0x7f060039;

	public static final int read_text_light_orange = 0x7f06003a;

	/**
	 * read_toolbar_bg, read_toolbar_preview_bg, read_toolbar_line and read_toolbar_disable_mask
	 * hold 0x59, 0x5a, 0x5b and 0x5c in that order, which is not their alphabetical order.
	 */
	public static final int read_toolbar_bg = 0x7f060059;

	public static final int read_toolbar_disable_mask = 0x7f06005c;

	public static final int read_toolbar_line = 0x7f06005b;

	public static final int read_toolbar_preview_bg = 0x7f06005a;

	public static final int read_top_menu_bg_color = 0x7f060033;

	/**
	 * The three reader_barrage_ day colors are consecutive, bg 0x7f0600a0, input 0x7f0600a1 and
	 * text 0x7f0600a2, just below the selector run that starts at 0xa3.
	 */
	public static final int reader_barrage_bg_day = 0x7f0600a0;

	public static final int reader_barrage_input_day = 0x7f0600a1;

	public static final int reader_barrage_text_day = 0x7f0600a2;

	public static final int reader_battery = 0x7f060042;

	public static final int reader_comment_list_bg = 0x7f06003c;

	public static final int reader_headfoot_color = 0x7f060043;

	public static final int reader_new_menu_bg = 0x7f06003b;

	public static final int red = 0x7f060008;

	public static final int red_dd1e1d = 0x7f060077;

	public static final int red_f51c40 = 0x7f060078;

	public static final int red_gray = 0x7f060085;

	public static final int scan_blue = 0x7f06000d;

	public static final int scan_select_bg = 0x7f06003f;

	public static final int shelf_menu_bg = 0x7f06001e;

	public static final int small_loading_transbg = 0x7f060018;

	public static final int store_bg = 0x7f060098;

	public static final int store_item_press_bg = 0x7f060099;

	public static final int store_title_back = 0x7f060075;

	public static final int store_title_back_press = 0x7f060076;

	public static final int storecomment_footer_background = 0x7f060097;

	public static final int text_num_gray = 0x7f06001d;

	public static final int title_grey_abacb0 = 0x7f060068;

	public static final int title_red = 0x7f060074;

	/**
	 * transparent holds the lowest value in the class, 0x7f060000, while transparent2 sits well
	 * away from it at 0x7f060016.
	 */
	public static final int transparent = 0x7f060000;

	public static final int transparent2 = 0x7f060016;

	public static final int type_list_bg = 0x7f060014;

	public static final int type_title_bg = 0x7f060015;

	public static final int white = 0x7f06000a;

	public static final int white_and_gray_selector = 0x7f0600ab;

	public static final int white_and_light_red_selector = 0x7f0600ac;

	public static final int white_ced6e0 = 0x7f06007c;

	public static final int white_f0 = 0x7f060087;

	public static final int white_f3 = 0x7f06007a;

	public static final int white_fa = 0x7f06007b;

	public static final int white_ff = 0x7f060091;

	public static final int wifi_bg = 0x7f060041;

	public static final int wifi_blue = 0x7f060086;

	/**
	 * yellow_c4dc0b is declared before yellow_fab421 yet holds the higher value, 0x9b against
	 * 0x9a.
	 */
	public static final int yellow_c4dc0b = 0x7f06009b;

	public static final int yellow_fab421 = 0x7f06009a;

	public static final int yellow_press_bg = 0x7f06003d;
}
