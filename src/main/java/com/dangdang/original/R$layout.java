/*
 * Assigns each layout resource name an integer identifier, stored as a compile-time constant that
 * using classes copy in when they are compiled. Unlike the color and dimension tables, values here
 * follow the declaration order exactly: the first name, activity_barrages, is 0x7f030000 and each
 * following name is one higher, up to wifi at 0x7f0300e0. A name's value is therefore 0x7f030000
 * plus its zero-based position in the list, whose names are in character order.
 */
package com.dangdang.original;

public final class R$layout {


	/**
	 * Base of the run: every later constant equals this value plus its distance from this entry,
	 * so activity_reader, the tenth name, is 0x7f030009.
	 */
	public static final int activity_barrages = 0x7f030000;

	public static final int activity_barrages_item = 0x7f030001;

	public static final int activity_booknote = 0x7f030002;

	public static final int activity_buy_lucky_bag = 0x7f030003;

	public static final int activity_dmn = 0x7f030004;

	public static final int activity_fonts = 0x7f030005;

	public static final int activity_greendao_test = 0x7f030006;

	public static final int activity_guide = 0x7f030007;

	public static final int activity_read_main = 0x7f030008;

	public static final int activity_reader = 0x7f030009;

	public static final int activity_send_red_envelope = 0x7f03000a;

	/**
	 * The six activity_test_ layouts take the unbroken run 0x0b to 0x10, ending just before
	 * barrage_bottom_view at 0x11.
	 */
	public static final int activity_test_download = 0x7f03000b;

	public static final int activity_test_first = 0x7f03000c;

	public static final int activity_test_fragment = 0x7f03000d;

	public static final int activity_test_picture = 0x7f03000e;

	public static final int activity_test_request = 0x7f03000f;

	public static final int activity_test_task = 0x7f030010;

	/**
	 * The barrage_ names follow every activity_ name because 'b' comes after 'a' in the first
	 * character, which places them at 0x11 to 0x13.
	 */
	public static final int barrage_bottom_view = 0x7f030011;

	public static final int barrage_content_view = 0x7f030012;

	public static final int barrage_input_view = 0x7f030013;

	public static final int book_upgrade_msg = 0x7f030014;

	public static final int bookshelf_book_dialog = 0x7f030015;

	public static final int bookshelf_confirm_dialog = 0x7f030016;

	public static final int bookshelf_search_ac = 0x7f030017;

	public static final int bottom_btn = 0x7f030018;

	public static final int browser_fragment = 0x7f030019;

	public static final int buy_or_monthly_payment_prompt_dialog = 0x7f03001a;

	public static final int choose_channel_activity = 0x7f03001b;

	/**
	 * The com_tenpay_android_ layouts share a prefix and so sit together at 0x1c to 0x20.
	 */
	public static final int com_tenpay_android_base_list_item = 0x7f03001c;

	public static final int com_tenpay_android_custom_dialog = 0x7f03001d;

	public static final int com_tenpay_android_oneclickpay_open_pay = 0x7f03001e;

	public static final int com_tenpay_android_progress_dialog = 0x7f03001f;

	public static final int com_tenpay_android_protocol = 0x7f030020;

	public static final int common_dialog = 0x7f030021;

	public static final int common_prompt_page = 0x7f030022;

	public static final int common_title = 0x7f030023;

	public static final int common_title_bar = 0x7f030024;

	public static final int container = 0x7f030025;

	public static final int database = 0x7f030026;

	public static final int dd_footer_view = 0x7f030027;

	public static final int dd_header_view = 0x7f030028;

	public static final int delete_confirm_dialog = 0x7f030029;

	/**
	 * The dialog_buy_ layouts hold 0x2a to 0x2d; a name that another extends comes first, so
	 * dialog_buy_full is 0x2b and dialog_buy_full_for_detail is 0x2c.
	 */
	public static final int dialog_buy_chapter = 0x7f03002a;

	public static final int dialog_buy_full = 0x7f03002b;

	public static final int dialog_buy_full_for_detail = 0x7f03002c;

	public static final int dialog_buy_month = 0x7f03002d;

	public static final int dialog_delete_worship = 0x7f03002e;

	public static final int dialog_download_weixin = 0x7f03002f;

	public static final int dialog_exit_read = 0x7f030030;

	public static final int dialog_share = 0x7f030031;

	public static final int dialog_unbind_weibo = 0x7f030032;

	public static final int download_bar = 0x7f030033;

	public static final int download_weixin_confirm_dialog = 0x7f030034;

	public static final int find_activity = 0x7f030035;

	public static final int find_detail_activity = 0x7f030036;

	public static final int find_fragment = 0x7f030037;

	public static final int first_login_reward_dialog = 0x7f030038;

	public static final int first_share_success_give_monthly_activity = 0x7f030039;

	public static final int font_dialog1 = 0x7f03003a;

	public static final int font_dialog2 = 0x7f03003b;

	/**
	 * The six fragment_ layouts hold 0x3c through 0x41, from fragment_buy_fonts to fragment_note.
	 */
	public static final int fragment_buy_fonts = 0x7f03003c;

	public static final int fragment_directory = 0x7f03003d;

	public static final int fragment_font_item = 0x7f03003e;

	public static final int fragment_mark = 0x7f03003f;

	public static final int fragment_my_fonts = 0x7f030040;

	public static final int fragment_note = 0x7f030041;

	/**
	 * group_item at 0x42 comes directly before group_item_new at 0x43, the longer name that
	 * extends it, and group_last_item follows at 0x44 since 'i' sorts before 'l'.
	 */
	public static final int group_item = 0x7f030042;

	public static final int group_item_new = 0x7f030043;

	public static final int group_last_item = 0x7f030044;

	public static final int guide_item_1 = 0x7f030045;

	public static final int guide_layout = 0x7f030046;

	public static final int import_book = 0x7f030047;

	public static final int item = 0x7f030048;

	public static final int list_item = 0x7f030049;

	/**
	 * This loading layout is 0x7f03004a, a different number from the animation constant also named
	 * loading (2130968589, which is 0x7f04000d), so the two identifiers never clash though their
	 * names match.
	 */
	public static final int loading = 0x7f03004a;

	public static final int loading_gif_layout = 0x7f03004b;

	public static final int main = 0x7f03004c;

	public static final int more_list_footer = 0x7f03004d;

	public static final int nearby_fragment = 0x7f03004e;

	public static final int pay_amount_item = 0x7f03004f;

	/**
	 * The personal_ layouts form one contiguous run from personal_about at 0x50 to
	 * personal_worship_item at 0x77, forty values in all.
	 */
	public static final int personal_about = 0x7f030050;

	public static final int personal_activity_policy = 0x7f030051;

	public static final int personal_app_list = 0x7f030052;

	public static final int personal_app_list_item = 0x7f030053;

	public static final int personal_award_records_item = 0x7f030054;

	public static final int personal_check_update_dialog = 0x7f030055;

	public static final int personal_collect = 0x7f030056;

	public static final int personal_collect_book_item = 0x7f030057;

	public static final int personal_collect_find_item = 0x7f030058;

	public static final int personal_common_listview = 0x7f030059;

	public static final int personal_common_title_bar = 0x7f03005a;

	public static final int personal_delete_spitslot_dialog = 0x7f03005b;

	public static final int personal_feedback = 0x7f03005c;

	public static final int personal_feedback_service_dialog = 0x7f03005d;

	public static final int personal_list_fragment = 0x7f03005e;

	public static final int personal_login = 0x7f03005f;

	public static final int personal_main = 0x7f030060;

	public static final int personal_mode_of_payment = 0x7f030061;

	public static final int personal_monthly_pay = 0x7f030062;

	public static final int personal_msg_item = 0x7f030063;

	public static final int personal_pay_account = 0x7f030064;

	public static final int personal_purchased = 0x7f030065;

	public static final int personal_purchased_records_item = 0x7f030066;

	public static final int personal_recharge_footer = 0x7f030067;

	public static final int personal_recharge_records_item = 0x7f030068;

	public static final int personal_recommand_fragment = 0x7f030069;

	public static final int personal_red_envelope_list = 0x7f03006a;

	public static final int personal_select_icon_dialog = 0x7f03006b;

	public static final int personal_setting = 0x7f03006c;

	public static final int personal_sex_dialog = 0x7f03006d;

	public static final int personal_spitslot_item = 0x7f03006e;

	public static final int personal_spitslot_listview = 0x7f03006f;

	public static final int personal_updateinfo = 0x7f030070;

	public static final int personal_updatepwd = 0x7f030071;

	public static final int personal_user = 0x7f030072;

	public static final int personal_user_notlogin = 0x7f030073;

	public static final int personal_wallet_gold_item = 0x7f030074;

	public static final int personal_wallet_silver_item = 0x7f030075;

	public static final int personal_worship = 0x7f030076;

	public static final int personal_worship_item = 0x7f030077;

	public static final int progress_loading = 0x7f030078;

	public static final int progress_refresh_layout = 0x7f030079;

	public static final int push_msg_temp_show_activity = 0x7f03007a;

	public static final int quick_scan_fragment = 0x7f03007b;

	/**
	 * The four read_dmn_ item layouts hold 0x7c to 0x7f, between quick_scan_fragment at 0x7b and
	 * read_end_page_view at 0x80.
	 */
	public static final int read_dmn_dir_chapter_item = 0x7f03007c;

	public static final int read_dmn_dir_volume_item = 0x7f03007d;

	public static final int read_dmn_mark_item = 0x7f03007e;

	public static final int read_dmn_note_item = 0x7f03007f;

	public static final int read_end_page_view = 0x7f030080;

	public static final int read_floatingwindow = 0x7f030081;

	public static final int read_loading = 0x7f030082;

	public static final int read_more_settings = 0x7f030083;

	/**
	 * read_more_settings at 0x83 precedes reader_bottom_toolbar at 0x84 because at the fifth
	 * character '_' (code 95) sorts before 'e' (code 101), which puts every read_ name ahead of
	 * every reader_ name.
	 */
	public static final int reader_bottom_toolbar = 0x7f030084;

	public static final int reader_detail_toolbar = 0x7f030085;

	public static final int reader_font_hint = 0x7f030086;

	/**
	 * The five reader_guide_layout_ entries run 0x87 to 0x8b, from dir to setting.
	 */
	public static final int reader_guide_layout_dir = 0x7f030087;

	public static final int reader_guide_layout_light = 0x7f030088;

	public static final int reader_guide_layout_line = 0x7f030089;

	public static final int reader_guide_layout_read = 0x7f03008a;

	public static final int reader_guide_layout_setting = 0x7f03008b;

	public static final int reader_note_tip = 0x7f03008c;

	/**
	 * reader_preview_toolbar at 0x8d precedes reader_preview_toolbar_blank at 0x8e and
	 * reader_preview_toolbar_item at 0x8f, the longer names that extend it.
	 */
	public static final int reader_preview_toolbar = 0x7f03008d;

	public static final int reader_preview_toolbar_blank = 0x7f03008e;

	public static final int reader_preview_toolbar_item = 0x7f03008f;

	public static final int reader_top_toolbar = 0x7f030090;

	public static final int refresh_layout = 0x7f030091;

	public static final int scan_item = 0x7f030092;

	public static final int search_item = 0x7f030093;

	public static final int share_loading = 0x7f030094;

	public static final int share_popup_menu = 0x7f030095;

	/**
	 * shelf at 0x96 is the lowest of the shelf names, which continue up to
	 * shelf_un_follow_fragment at 0xa2.
	 */
	public static final int shelf = 0x7f030096;

	public static final int shelf_add_book = 0x7f030097;

	public static final int shelf_follow_book_manager_ac = 0x7f030098;

	public static final int shelf_following_fragment = 0x7f030099;

	public static final int shelf_fragment = 0x7f03009a;

	public static final int shelf_group_ac = 0x7f03009b;

	public static final int shelf_group_fragment = 0x7f03009c;

	public static final int shelf_guide_layout = 0x7f03009d;

	public static final int shelf_item = 0x7f03009e;

	public static final int shelf_item_new = 0x7f03009f;

	public static final int shelf_pop_menu = 0x7f0300a0;

	public static final int shelf_select_ac = 0x7f0300a1;

	public static final int shelf_un_follow_fragment = 0x7f0300a2;

	/**
	 * sina_weibo_share_middle_dialog at 0xa3 separates the shelf run from the store_ run that
	 * starts at 0xa4.
	 */
	public static final int sina_weibo_share_middle_dialog = 0x7f0300a3;

	/**
	 * The store_ layouts span 0xa4 (store_activity) to 0xd6 (store_user_reward_book_activity),
	 * fifty-one consecutive values.
	 */
	public static final int store_activity = 0x7f0300a4;

	public static final int store_and_gold_activity = 0x7f0300a5;

	public static final int store_author_other_book_list_item = 0x7f0300a6;

	public static final int store_base_html_fragment = 0x7f0300a7;

	public static final int store_book_comment_detail_header = 0x7f0300a8;

	public static final int store_book_comment_empty_view = 0x7f0300a9;

	public static final int store_book_comment_list_item = 0x7f0300aa;

	public static final int store_book_detail_activity = 0x7f0300ab;

	public static final int store_book_detail_reward_activity = 0x7f0300ac;

	public static final int store_book_directory_activity = 0x7f0300ad;

	public static final int store_book_directory_list_chapter_item = 0x7f0300ae;

	public static final int store_book_directory_list_volume_item = 0x7f0300af;

	public static final int store_book_directory_quick_jump_list_item = 0x7f0300b0;

	public static final int store_book_directory_quick_jump_popup_window = 0x7f0300b1;

	public static final int store_book_list_activity = 0x7f0300b2;

	public static final int store_book_list_fragment = 0x7f0300b3;

	public static final int store_book_list_item = 0x7f0300b4;

	public static final int store_book_reply_comment_list_item = 0x7f0300b5;

	public static final int store_category_activity = 0x7f0300b6;

	public static final int store_comment_detail_activity = 0x7f0300b7;

	public static final int store_comment_list_fragment = 0x7f0300b8;

	public static final int store_day_top_empty_view = 0x7f0300b9;

	public static final int store_day_top_list_item = 0x7f0300ba;

	public static final int store_day_top_view = 0x7f0300bb;

	/**
	 * After the shared store_god_ prefix, store_god_activity 0xbc precedes
	 * store_god_author_list_item 0xbd because 'c' sorts before 'u', and store_god_detail_activity
	 * follows at 0xbe.
	 */
	public static final int store_god_activity = 0x7f0300bc;

	public static final int store_god_author_list_item = 0x7f0300bd;

	public static final int store_god_detail_activity = 0x7f0300be;

	public static final int store_god_detail_listview_header = 0x7f0300bf;

	public static final int store_god_listview_footer = 0x7f0300c0;

	public static final int store_god_listview_header = 0x7f0300c1;

	public static final int store_guide_layout = 0x7f0300c2;

	public static final int store_his_comment_activity = 0x7f0300c3;

	public static final int store_his_subject_item = 0x7f0300c4;

	public static final int store_history_subject_item_activity = 0x7f0300c5;

	public static final int store_history_subject_list_activity = 0x7f0300c6;

	public static final int store_little_friends_look_book_list_item = 0x7f0300c7;

	public static final int store_lucky_activity = 0x7f0300c8;

	public static final int store_more_comments_activity = 0x7f0300c9;

	public static final int store_personal_activity = 0x7f0300ca;

	public static final int store_recommand_fragment = 0x7f0300cb;

	public static final int store_rewards_activity = 0x7f0300cc;

	public static final int store_rewards_author_day_list_item = 0x7f0300cd;

	public static final int store_rewards_author_list_header = 0x7f0300ce;

	public static final int store_rewards_author_total_list_item = 0x7f0300cf;

	/**
	 * store_search_activity at 0xd0 precedes store_search_associational_word_list_item at 0xd1
	 * because, after store_search_a, the next letters are 'c' and 's'.
	 */
	public static final int store_search_activity = 0x7f0300d0;

	public static final int store_search_associational_word_list_item = 0x7f0300d1;

	public static final int store_search_history_list_item = 0x7f0300d2;

	public static final int store_second_subject_activity = 0x7f0300d3;

	public static final int store_sex_choose_pop_menu = 0x7f0300d4;

	public static final int store_user_comment_comment_list_item = 0x7f0300d5;

	public static final int store_user_reward_book_activity = 0x7f0300d6;

	public static final int switch_environment_activity = 0x7f0300d7;

	/**
	 * test_fragment, test_list and test_main hold 0xd8 to 0xda, far from the activity_test_
	 * layouts at 0x0b to 0x10, since ordering starts from each name's first character.
	 */
	public static final int test_fragment = 0x7f0300d8;

	public static final int test_list = 0x7f0300d9;

	public static final int test_main = 0x7f0300da;

	public static final int upgrade_activity = 0x7f0300db;

	public static final int view_fragment_group = 0x7f0300dc;

	public static final int view_scroll_line = 0x7f0300dd;

	public static final int view_scroll_title = 0x7f0300de;

	public static final int web_activity = 0x7f0300df;

	/**
	 * wifi is the last name and the highest value, 0x7f0300e0, which is 224 above
	 * activity_barrages.
	 */
	public static final int wifi = 0x7f0300e0;
}
