/*
 * Gives 547 names fixed int values, one public static final field per name, so other classes can
 * refer to each value by name. Nothing here runs: the class has no methods, no mutable state and
 * no call order to respect. Together the values cover every integer from 2130837504 to 2130838050
 * exactly once, with no repeats. The declaration order does not follow the value order: long
 * rising runs of consecutive numbers have holes, and fields near the top or in odd places fill
 * those holes.
 */
package com.dangdang.original;

/**
 * Declared final and holds only static fields, so no subclass or instance is needed to read a
 * value. Every field is a compile-time constant, so javac copies each number into the classes that
 * use it. A changed value therefore reaches a caller only after that caller is recompiled too;
 * until then the caller silently keeps the old number. The fields can also serve as case labels in
 * a switch, because they are constants.
 */
public final class R$drawable {
	/**
	 * Lowest value in the class. The rest climb to 2130838050 on the last field, a span of 546
	 * above this one, which makes exactly 547 values for the 547 fields. The span is already full,
	 * so any new number inside it would repeat an existing one. The first value above it that no
	 * field here takes is 2130838051. All values fit well below Integer.MAX_VALUE (2147483647), so
	 * every one is positive.
	 */
	public static final int alixpay = 2130837504;
	/**
	 * Declared near the top but numbered near the end: 2130838048 sits between wx_friends_share
	 * (2130838047) and book_review_hot_listitem_bg_drawable (2130838049) at the bottom of the
	 * class. Moving this line, or any other, changes no value, so ordering the lines by name or by
	 * value is purely cosmetic.
	 */
	public static final int blank = 2130838048;
	/**
	 * 2130837704 fills the one-number hole in the run further down, where downloading is
	 * 2130837703 and edit jumps to 2130837705. Deleting this field would leave that number unused
	 * rather than shift its neighbours, because every value is written out literally.
	 */
	public static final int drag_flag = 2130837704;
	/**
	 * With the next field this takes 2130837720 and 2130837721, the two numbers skipped between
	 * error_search_no_data (2130837719) and feedback (2130837722) in the main run below.
	 */
	public static final int exit_left_btn_selector = 2130837720;
	public static final int exit_right_btn_selector = 2130837721;
	/**
	 * 2130837741 closes the hole between grey_share (2130837740) and guide_1 (2130837742) further
	 * down.
	 */
	public static final int group_num_unselected_bg = 2130837741;
	/**
	 * The three gold fields use 2130837736 to 2130837738, the numbers between gif_background
	 * (2130837735) and gray_texture_bg (2130837739). The lines read left, center, right, but the
	 * values rise as center 736, left 737, right 738, so value order cannot be used to tell the
	 * three pieces apart.
	 */
	public static final int gold_left = 2130837737;
	public static final int gold_center= 2130837736;
	public static final int gold_right = 2130837738;

	/**
	 * Same pattern as the gold trio: center 2130837977, left 2130837978, right 2130837979.
	 * Together with the next trio this fills 2130837974 to 2130837979, the gap between
	 * shelf_guide_menu (2130837973) and sina_weibo_share (2130837980).
	 */
	public static final int silver_left = 2130837978;
	public static final int silver_center = 2130837977;
	public static final int silver_right = 2130837979;

	/**
	 * Again center is lowest: 2130837974, then left 2130837975, then right 2130837976, continuing
	 * straight on from shelf_guide_menu at 2130837973.
	 */
	public static final int shixiao_left = 2130837975;
	public static final int shixiao_center = 2130837974;
	public static final int shixiao_right = 2130837976;

	/**
	 * Starts the main rising run right after alixpay: 2130837505 to 2130837508 for these four,
	 * then balabala carries on at 2130837509. The extra spaces before some field names, here and
	 * below, have no effect on the value.
	 */
	public static final int arrow_down = 2130837505;
	public static final int arrow_line = 2130837506;
	public static final int arrow_right_red = 2130837507;
	public static final int   arrow_rightgrey = 2130837508;

	/**
	 * From here to icon_and_gold_left the values rise by one per line, from 2130837509 to
	 * 2130837752. That is 244 numbers over 237 lines; the seven skipped numbers belong to
	 * drag_flag, the two exit selectors, the gold trio and group_num_unselected_bg declared above.
	 */
	public static final int balabala = 2130837509;
	public static final int barrage_input_bg = 2130837510;
	public static final int battery = 2130837511;
	public static final int bf_add_item = 2130837512;
	public static final int bf_group_select = 2130837513;
	public static final int bf_item_delete = 2130837514;
	public static final int bf_item_select = 2130837515;
	public static final int bf_item_unselect = 2130837516;
	public static final int bf_search_bar = 2130837517;
	public static final int bf_search_white = 2130837518;
	/**
	 * The bg_ fields run without a break from 2130837519 to 2130837569. Any link between related
	 * names, such as a base entry and its _normal or _press variant, exists only in the names; the
	 * class itself ties no two fields together.
	 */
	public static final int bg_announcement_content = 2130837519;
	public static final int bg_button_before_reader_buy = 2130837520;
	public static final int bg_button_before_reader_monthly_payment = 2130837521;
	public static final int bg_button_buy_bag = 2130837522;
	public static final int bg_button_edit_book = 2130837523;
	public static final int bg_button_edit_book_normal = 2130837524;
	public static final int bg_button_first_login_reward_ensure = 2130837525;
	public static final int bg_button_follow_book_manager = 2130837526;
	public static final int bg_button_follow_book_manager_normal = 2130837527;
	public static final int bg_button_import_book = 2130837528;
	public static final int bg_button_import_book_nomal = 2130837529;
	public static final int bg_button_order_by_group = 2130837530;
	public static final int bg_button_order_by_group_normal = 2130837531;
	public static final int bg_button_order_by_time = 2130837532;
	public static final int bg_button_order_by_time_normal = 2130837533;
	public static final int bg_button_quick_group = 2130837534;
	public static final int bg_button_quick_group_normal = 2130837535;
	public static final int bg_button_recharge_normal = 2130837536;
	public static final int bg_button_reward_normal = 2130837537;
	public static final int bg_button_search_shelf = 2130837538;
	public static final int   bg_button_search_shelf_normal = 2130837539;
	public static final int bg_button_send_red_envelope = 2130837540;
	public static final int bg_button_shelf_bootom_edit = 2130837541;
	public static final int bg_button_store_choose_channel_np = 2130837542;
	public static final int bg_button_store_choose_channel_vp = 2130837543;
	/**
	 * Each reward_coin group takes three consecutive numbers in the order base, _normal, _press.
	 * For example, coin_1 is 2130837544, 2130837545 and 2130837546, and coin_2 starts again at
	 * 2130837547. Nothing here enforces that grouping.
	 */
	public static final int bg_button_store_reward_coin_1 = 2130837544;
	public static final int bg_button_store_reward_coin_1_normal = 2130837545;
	public static final int bg_button_store_reward_coin_1_press = 2130837546;
	public static final int bg_button_store_reward_coin_2 = 2130837547;
	public static final int bg_button_store_reward_coin_2_normal = 2130837548;
	public static final int bg_button_store_reward_coin_2_press = 2130837549;
	public static final int bg_button_store_reward_coin_3 = 2130837550;
	public static final int bg_button_store_reward_coin_3_normal = 2130837551;
	public static final int bg_button_store_reward_coin_3_press = 2130837552;
	public static final int bg_button_store_sale_detail_close = 2130837553;
	public static final int bg_common = 2130837554;
	public static final int bg_first_login_reward = 2130837555;
	public static final int bg_personal_comment_tab = 2130837556;
	public static final int bg_personal_comment_tab_default = 2130837557;
	public static final int bg_personal_comment_tab_pressed = 2130837558;
	public static final int bg_reader_buy_or_monthly_payment_prompt = 2130837559;
	public static final int bg_reward_day_top = 2130837560;
	public static final int bg_reward_day_top_empty = 2130837561;
	public static final int bg_reward_day_top_streak = 2130837562;
	public static final int bg_reward_day_top_streak_second = 2130837563;
	public static final int bg_reward_day_top_streak_third = 2130837564;
	public static final int bg_search_et = 2130837565;
	public static final int bg_store_choose_chanel = 2130837566;
	public static final int bg_store_detail_reward = 2130837567;
	public static final int bg_tabbar = 2130837568;
	public static final int bg_title = 2130837569;
	public static final int big_god_default = 2130837570;
	public static final int bookshelf = 2130837571;
	public static final int bookshelf_red = 2130837572;
	public static final int bookstore = 2130837573;
	public static final int bookstore_red = 2130837574;
	public static final int botton_03 = 2130837575;
	public static final int botton_03down = 2130837576;
	public static final int botton_15 = 2130837577;
	public static final int botton_15down = 2130837578;
	public static final int brown_texture_bg = 2130837579;
	public static final int bt_bg_normal = 2130837580;
	public static final int bt_bg_pressed = 2130837581;
	public static final int bt_bg_selector = 2130837582;
	public static final int button_single = 2130837583;
	public static final int button_single_down = 2130837584;
	public static final int buy_history = 2130837585;
	/**
	 * The lucky_bag fields are 2130837586, 2130837587 and 2130837588; the digit in each name does
	 * not appear in its value, and the values stay consecutive even though the names skip from 1
	 * to 3 to 5.
	 */
	public static final int buy_lucky_bag_1 = 2130837586;
	public static final int buy_lucky_bag_3 = 2130837587;
	public static final int buy_lucky_bag_5 = 2130837588;
	public static final int buy_lucky_checkbox = 2130837589;
	public static final int buy_lucky_checked = 2130837590;
	public static final int buy_lucky_unchecked = 2130837591;
	public static final int buy_month_checkbox = 2130837592;
	public static final int buy_month_checked = 2130837593;
	public static final int buy_month_unchecked = 2130837594;
	public static final int channel_choose_selector = 2130837595;
	public static final int check_box = 2130837596;
	public static final int checkbox_checked = 2130837597;
	public static final int checkbox_unchecked = 2130837598;
	public static final int chongzhi = 2130837599;
	public static final int choose_female = 2130837600;
	public static final int choose_male = 2130837601;
	public static final int choose_title = 2130837602;
	public static final int collects = 2130837603;
	/**
	 * These thirty fields take 2130837604 to 2130837633, one per line. The numbers embedded in
	 * their names skip in places, for example from b20007 to b20009, but the values do not skip,
	 * so a value cannot be worked out from a name's digits.
	 */
	public static final int com_tenpay_android_b20001_s = 2130837604;
	public static final int com_tenpay_android_b20002_s = 2130837605;
	public static final int com_tenpay_android_b20003_s = 2130837606;
	public static final int com_tenpay_android_b20004_s = 2130837607;
	public static final int com_tenpay_android_b20005_s = 2130837608;
	public static final int com_tenpay_android_b20006_s = 2130837609;
	public static final int com_tenpay_android_b20007_s = 2130837610;
	public static final int com_tenpay_android_b20009_s = 2130837611;
	public static final int com_tenpay_android_b20010_s = 2130837612;
	public static final int com_tenpay_android_b20013_s = 2130837613;
	public static final int com_tenpay_android_b20014_s = 2130837614;
	public static final int com_tenpay_android_b20015_s = 2130837615;
	public static final int com_tenpay_android_b20017_s = 2130837616;
	public static final int com_tenpay_android_b20018_s = 2130837617;
	public static final int com_tenpay_android_b20020_s = 2130837618;
	public static final int com_tenpay_android_b20021_s = 2130837619;
	public static final int com_tenpay_android_b20022_s = 2130837620;
	public static final int com_tenpay_android_b20023_s = 2130837621;
	public static final int com_tenpay_android_b20024_s = 2130837622;
	public static final int com_tenpay_android_b20025_s = 2130837623;
	public static final int com_tenpay_android_b20026_s = 2130837624;
	public static final int com_tenpay_android_b20027_s = 2130837625;
	public static final int com_tenpay_android_b20028_s = 2130837626;
	public static final int com_tenpay_android_b20029_s = 2130837627;
	public static final int com_tenpay_android_b20030_s = 2130837628;
	public static final int com_tenpay_android_b20031_s = 2130837629;
	public static final int com_tenpay_android_b20032_s = 2130837630;
	public static final int com_tenpay_android_b20033_s = 2130837631;
	public static final int com_tenpay_android_b20034_s = 2130837632;
	public static final int com_tenpay_android_b20039_s = 2130837633;
	/**
	 * The same prefix continues with 29 further fields, from 2130837634 up to 2130837662 at the
	 * last textfield entry, still one number per line.
	 */
	public static final int com_tenpay_android_back = 2130837634;
	public static final int   com_tenpay_android_back_btn = 2130837635;
	public static final int com_tenpay_android_back_btn_bg = 2130837636;
	public static final int com_tenpay_android_back_divider = 2130837637;
	public static final int com_tenpay_android_back_pressed = 2130837638;
	public static final int com_tenpay_android_btn_check = 2130837639;
	public static final int com_tenpay_android_btn_check_off_holo_light = 2130837640;
	public static final int com_tenpay_android_btn_check_on_holo_light = 2130837641;
	public static final int com_tenpay_android_card_cvv = 2130837642;
	public static final int com_tenpay_android_card_id = 2130837643;
	public static final int com_tenpay_android_card_valid_thru = 2130837644;
	public static final int com_tenpay_android_current_bank_flag = 2130837645;
	public static final int com_tenpay_android_dialog_bg = 2130837646;
	public static final int com_tenpay_android_edit_text_holo_light = 2130837647;
	public static final int com_tenpay_android_fastscroll_thumb_default_holo = 2130837648;
	public static final int com_tenpay_android_fastscroll_track_default_holo_light = 2130837649;
	public static final int com_tenpay_android_list_item_bg = 2130837650;
	public static final int com_tenpay_android_loading = 2130837651;
	public static final int com_tenpay_android_logo = 2130837652;
	public static final int com_tenpay_android_logo_bg = 2130837653;
	public static final int com_tenpay_android_progress1 = 2130837654;
	public static final int com_tenpay_android_progress2 = 2130837655;
	public static final int com_tenpay_android_progress3 = 2130837656;
	public static final int com_tenpay_android_success = 2130837657;
	public static final int com_tenpay_android_textfield_activated_holo_light = 2130837658;
	public static final int com_tenpay_android_textfield_default_holo_light = 2130837659;
	public static final int com_tenpay_android_textfield_disabled_focused_holo_light = 2130837660;
	public static final int com_tenpay_android_textfield_disabled_holo_light = 2130837661;
	public static final int com_tenpay_android_textfield_focused_holo_light = 2130837662;
	/**
	 * Resumes the plain rising run at 2130837663 and goes line by line to downloading at
	 * 2130837703. The next number, 2130837704, is drag_flag near the top of the class.
	 */
	public static final int comment_detail_arrowhead = 2130837663;
	public static final int comments = 2130837664;
	public static final int common_loading_gif = 2130837665;
	public static final int connect_default = 2130837666;
	public static final int connect_select = 2130837667;
	/**
	 * Each deep_night group takes three consecutive values in the order base, _n, _s. For example,
	 * group 1 is 2130837668 to 2130837670 and group 4 ends at 2130837679.
	 */
	public static final int deep_night_1 = 2130837668;
	public static final int deep_night_1_n = 2130837669;
	public static final int deep_night_1_s = 2130837670;
	public static final int deep_night_2 = 2130837671;
	public static final int deep_night_2_n = 2130837672;
	public static final int deep_night_2_s = 2130837673;
	public static final int deep_night_3 = 2130837674;
	public static final int deep_night_3_n = 2130837675;
	public static final int deep_night_3_s = 2130837676;
	public static final int deep_night_4 = 2130837677;
	public static final int deep_night_4_n = 2130837678;
	public static final int deep_night_4_s = 2130837679;
	/**
	 * The digits inside these names play no part in the values, which simply continue at
	 * 2130837680, 2130837681 and so on.
	 */
	public static final int default_cover_656_220 = 2130837680;
	public static final int default_cover_720_100 = 2130837681;
	public static final int default_cover_d = 2130837682;
	public static final int default_cover_h = 2130837683;
	public static final int default_cover_k = 2130837684;
	public static final int delete_input = 2130837685;
	public static final int delete_red = 2130837686;
	public static final int dialog_back = 2130837687;
	public static final int dialog_big_btn_white = 2130837688;
	public static final int dialog_button_round_corner = 2130837689;
	public static final int dialog_button_round_corner_press = 2130837690;
	public static final int dialog_buy_tips_bg = 2130837691;
	public static final int dialog_close = 2130837692;
	public static final int dialog_white_btn_selector = 2130837693;
	public static final int dict_note = 2130837694;
	public static final int discovery = 2130837695;
	public static final int discovery_red = 2130837696;
	public static final int dmn_back = 2130837697;
	public static final int dmn_tab_bookmark_selector = 2130837698;
	public static final int dmn_tab_dir_selector = 2130837699;
	public static final int dmn_tab_notes_selector = 2130837700;
	public static final int doc = 2130837701;
	public static final int download_pause = 2130837702;
	public static final int downloading = 2130837703;
	/**
	 * Numbered 2130837705, one above where the run would otherwise go next, because 2130837704 is
	 * held by drag_flag.
	 */
	public static final int edit = 2130837705;
	public static final int edit_bg = 2130837706;
	public static final int end_page_cb_bg = 2130837707;
	public static final int end_page_cb_normal = 2130837708;
	public static final int end_page_cb_pressed = 2130837709;
	/**
	 * The error_ fields occupy 2130837710 to 2130837719. The run then stops, because 2130837720
	 * and 2130837721 belong to the exit selectors near the top.
	 */
	public static final int error_404 = 2130837710;
	public static final int error_info_or_pag_fail = 2130837711;
	public static final int error_no_collect = 2130837712;
	public static final int error_no_data = 2130837713;
	public static final int error_no_follow = 2130837714;
	public static final int error_no_history_subject = 2130837715;
	public static final int error_no_message = 2130837716;
	public static final int error_no_net_or_timeout = 2130837717;
	public static final int error_no_search = 2130837718;
	public static final int error_search_no_data = 2130837719;
	/**
	 * Resumes at 2130837722 after that two-number hole and runs to gif_background at 2130837735,
	 * after which the gold trio above takes 736 to 738.
	 */
	public static final int feedback = 2130837722;
	public static final int feedback_select = 2130837723;
	public static final int feedback_sorry = 2130837724;
	public static final int find_detail_comment = 2130837725;
	public static final int find_detail_favourite = 2130837726;
	public static final int find_detail_favourite_s = 2130837727;
	public static final int find_detail_share = 2130837728;
	public static final int find_logo = 2130837729;
	public static final int folder = 2130837730;
	public static final int font_buy = 2130837731;
	public static final int font_download = 2130837732;
	public static final int font_pause = 2130837733;
	public static final int font_radio_selector = 2130837734;
	public static final int gif_background = 2130837735;
	/**
	 * The only pair in this run declared out of value order: grey_share is 2130837740 but is
	 * listed before gray_texture_bg at 2130837739.
	 */
	public static final int grey_share = 2130837740;
	public static final int gray_texture_bg = 2130837739;
	/**
	 * After group_num_unselected_bg at 2130837741, the guide fields continue at 2130837742,
	 * 2130837743 and 2130837744.
	 */
	public static final int guide_1 = 2130837742;
	public static final int guide_2 = 2130837743;
	public static final int guide_3 = 2130837744;
	public static final int horizontal_devider = 2130837745;
	/**
	 * The icon_and_gold fields run from 2130837746 to 2130837752.
	 */
	public static final int icon_and_gold_box = 2130837746;
	public static final int icon_and_gold_coin_1 = 2130837747;
	public static final int icon_and_gold_coin_2 = 2130837748;
	public static final int icon_and_gold_coin_3 = 2130837749;
	public static final int icon_and_gold_coin_4 = 2130837750;
	public static final int icon_and_gold_coin_5 = 2130837751;
	public static final int icon_and_gold_left = 2130837752;

	/**
	 * The blank line above marks no hole: icon_announcement is 2130837753, directly after
	 * icon_and_gold_left at 2130837752. The run goes on one per line to icon_sina_weibo_share at
	 * 2130837777.
	 */
	public static final int icon_announcement = 2130837753;
	public static final int icon_book_comment = 2130837754;
	public static final int icon_book_comment_praise_normal = 2130837755;
	public static final int icon_book_comment_praise_press = 2130837756;
	public static final int icon_book_comment_tag_essence = 2130837757;
	public static final int icon_book_describe_pack_up = 2130837758;
	public static final int icon_book_describe_spread = 2130837759;
	public static final int icon_book_star_rate_big_disable = 2130837760;
	public static final int icon_book_star_rate_big_enable = 2130837761;
	public static final int icon_book_star_rate_disable = 2130837762;
	public static final int icon_book_star_rate_enable = 2130837763;
	public static final int icon_change_books = 2130837764;
	public static final int icon_common_prompt_page_search_empty = 2130837765;
	public static final int icon_day_top_first = 2130837766;
	public static final int icon_day_top_second = 2130837767;
	public static final int icon_day_top_thirdly = 2130837768;
	public static final int icon_fanpian = 2130837769;
	public static final int icon_first_login_monthly_experience = 2130837770;
	public static final int icon_first_login_reward_monthly = 2130837771;
	public static final int icon_get_gold_title = 2130837772;
	public static final int icon_more = 2130837773;
	public static final int icon_reader = 2130837774;
	public static final int icon_reader_buy_or_monthly_payment_prompt_top = 2130837775;
	public static final int icon_reward_day_top_first = 2130837776;
	public static final int icon_sina_weibo_share = 2130837777;

	/**
	 * Another blank line with no hole: 2130837778 follows 2130837777. From here each line adds
	 * one, up to newbook at 2130837820.
	 */
	public static final int icon_store_book_detail_collect = 2130837778;
	public static final int icon_store_book_detail_collected = 2130837779;
	public static final int icon_store_buy_lucky = 2130837780;
	public static final int icon_store_choose_channel_np_normal = 2130837781;
	public static final int icon_store_choose_channel_np_pressed = 2130837782;
	public static final int icon_store_choose_channel_np_prompt = 2130837783;
	public static final int icon_store_choose_channel_vp_normal = 2130837784;
	public static final int   icon_store_choose_channel_vp_pressed = 2130837785;
	public static final int   icon_store_choose_channel_vp_prompt = 2130837786;
	public static final int   icon_store_detail_reward_np = 2130837787;
	public static final int   icon_store_detail_reward_vp = 2130837788;
	public static final int   icon_store_reward_day_top_default_user = 2130837789;
	public static final int   icon_store_reward_white = 2130837790;
	public static final int icon_store_sale_detail_close_normal = 2130837791;
	public static final int icon_store_sale_detail_close_press = 2130837792;
	public static final int icon_store_search_empty = 2130837793;
	public static final int icon_top_first = 2130837794;
	public static final int icon_top_second = 2130837795;
	public static final int   icon_top_thirdly = 2130837796;
	/**
	 * Values keep climbing one per line through this stretch, regardless of the leading spaces
	 * before some names: icon_top_thirdly is 2130837796 and icon_wandoujia 2130837797.
	 */
	public static final int   icon_wandoujia = 2130837797;
	public static final int icon_write_book_comment = 2130837798;
	public static final int list_radio_default = 2130837799;
	public static final int list_radio_selected = 2130837800;
	public static final int list_selector = 2130837801;
	public static final int loading = 2130837802;
	public static final int loading_a = 2130837803;
	public static final int loading_b = 2130837804;
	public static final int loading_c = 2130837805;
	public static final int loading_d = 2130837806;
	public static final int loading_e = 2130837807;
	public static final int loading_f = 2130837808;
	public static final int loading_g = 2130837809;
	public static final int loading_gif = 2130837810;
	public static final int loading_h = 2130837811;
	public static final int logo = 2130837812;
	public static final int magnifying_glass = 2130837813;
	public static final int message = 2130837814;
	public static final int mm_submenu = 2130837815;
	public static final int money_history = 2130837816;
	public static final int month = 2130837817;
	public static final int more_white = 2130837818;
	public static final int msg_number_bg = 2130837819;
	public static final int newbook = 2130837820;
	/**
	 * Declared between newbook (2130837820) and notes (2130837821), but its value 2130837941
	 * belongs much further down. It fills the single hole between recharge_more_mode (2130837940)
	 * and roll_bg (2130837942).
	 */
	public static final int reward = 2130837941;
	/**
	 * Continues directly from newbook: 2130837821. The next 120 lines rise by one each, ending at
	 * recharge_more_mode with 2130837940.
	 */
	public static final int notes = 2130837821;
	public static final int other_share = 2130837822;
	public static final int password_default = 2130837823;
	public static final int password_select = 2130837824;
	public static final int pay_success = 2130837825;
	public static final int personal = 2130837826;
	public static final int personal_about_dialog_background = 2130837827;
	public static final int personal_about_version = 2130837828;
	public static final int personal_button_logout = 2130837829;
	public static final int personal_check_select = 2130837830;
	public static final int personal_check_selector = 2130837831;
	public static final int personal_divider_selector = 2130837832;
	public static final int personal_item_box_bg = 2130837833;
	public static final int personal_item_selector = 2130837834;
	public static final int personal_message = 2130837835;
	public static final int personal_msg_background = 2130837836;
	public static final int personal_msg_number_bg = 2130837837;
	public static final int personal_myworship = 2130837838;
	public static final int personal_note_share = 2130837839;
	public static final int personal_prompt_background = 2130837840;
	public static final int personal_red = 2130837841;
	public static final int personal_sex_dialog = 2130837842;
	public static final int personal_vertical_item_selector = 2130837843;
	public static final int phone = 2130837844;
	public static final int progress_background = 2130837845;
	public static final int progress_circle = 2130837846;
	public static final int progress_loading = 2130837847;
	public static final int progressbar_style = 2130837848;
	public static final int pull_down_refresh = 2130837849;
	public static final int pull_to_refresh = 2130837850;
	public static final int pulltorefresh_down_arrow = 2130837851;
	public static final int pulltorefresh_up_arrow = 2130837852;
	public static final int qq_share = 2130837853;
	public static final int qzone_share = 2130837854;
	public static final int radio_default = 2130837855;
	public static final int radio_selected = 2130837856;
	/**
	 * The read_barrage fields take 2130837857 to 2130837869. The _normal, _pressed and _selector
	 * variants sit on consecutive numbers only because of their line order.
	 */
	public static final int read_barrage_anonymous_bg_selector = 2130837857;
	public static final int read_barrage_anonymous_normal = 2130837858;
	public static final int read_barrage_anonymous_pressed = 2130837859;
	public static final int read_barrage_bg_day = 2130837860;
	public static final int read_barrage_bg_night = 2130837861;
	public static final int read_barrage_btn_bg_normal = 2130837862;
	public static final int read_barrage_btn_bg_pressed = 2130837863;
	public static final int read_barrage_btn_bg_selector = 2130837864;
	public static final int read_barrage_close = 2130837865;
	public static final int read_barrage_empty = 2130837866;
	public static final int read_barrage_input_close_nomarl = 2130837867;
	public static final int read_barrage_input_send_dis = 2130837868;
	public static final int read_barrage_input_send_normal = 2130837869;
	public static final int read_bookmark_select = 2130837870;
	public static final int read_bottom_progress_dir = 2130837871;
	public static final int read_comment_btn = 2130837872;
	public static final int read_dmn_mark_empty_img = 2130837873;
	public static final int read_dmn_note_empty_img = 2130837874;
	public static final int read_end_goto_store_btn_normal = 2130837875;
	public static final int read_more_settings_block_bg = 2130837876;
	public static final int read_more_settings_button_bg_left = 2130837877;
	public static final int read_more_settings_button_bg_mid = 2130837878;
	public static final int read_more_settings_button_bg_right = 2130837879;
	public static final int read_note_edittext_shape = 2130837880;
	public static final int read_note_list_comment_bg = 2130837881;
	public static final int read_page_footer_barrage_bg = 2130837882;
	public static final int read_pageturn_mode_default = 2130837883;
	public static final int read_pageturn_mode_single = 2130837884;
	public static final int read_shape = 2130837885;
	public static final int read_toolbar_brightness_off = 2130837886;
	public static final int read_toolbar_brightness_on = 2130837887;
	public static final int read_top_menu_back = 2130837888;
	/**
	 * The reader_ fields start at 2130837889 and continue unbroken to reader_unfollow at
	 * 2130837937.
	 */
	public static final int reader_bottom_progress_thumb = 2130837889;
	public static final int reader_bottom_progress_thumb_disabled = 2130837890;
	public static final int reader_bottom_progress_thumb_prev = 2130837891;
	public static final int reader_dir_item_click_bg = 2130837892;
	public static final int reader_dwn_bookmark = 2130837893;
	public static final int reader_dwn_bookmark_pressed = 2130837894;
	public static final int reader_dwn_dir = 2130837895;
	public static final int reader_dwn_dir_pressed = 2130837896;
	public static final int reader_dwn_notes = 2130837897;
	public static final int reader_dwn_notes_pressed = 2130837898;
	public static final int reader_followed = 2130837899;
	public static final int reader_guide_barrage = 2130837900;
	public static final int reader_guide_dir = 2130837901;
	public static final int reader_guide_light = 2130837902;
	public static final int reader_guide_line = 2130837903;
	public static final int reader_guide_read_center = 2130837904;
	public static final int reader_guide_read_close = 2130837905;
	public static final int reader_guide_read_left = 2130837906;
	public static final int reader_guide_read_right = 2130837907;
	public static final int reader_guide_setting = 2130837908;
	public static final int reader_innernote_arrow_down = 2130837909;
	public static final int reader_innernote_arrow_up = 2130837910;
	public static final int reader_innernote_tip = 2130837911;
	public static final int reader_note_arrow_down = 2130837912;
	public static final int reader_note_arrow_down_empty = 2130837913;
	public static final int reader_note_arrow_up = 2130837914;
	public static final int reader_note_arrow_up_empty = 2130837915;
	public static final int reader_note_tip = 2130837916;
	public static final int reader_toolbar_bottom_barrage = 2130837917;
	public static final int reader_toolbar_bottom_bookmark = 2130837918;
	public static final int reader_toolbar_bottom_fontsize = 2130837919;
	public static final int reader_toolbar_bottom_foot = 2130837920;
	public static final int reader_toolbar_bottom_moon = 2130837921;
	public static final int reader_toolbar_bottom_sun = 2130837922;
	public static final int reader_toolbar_font_add = 2130837923;
	public static final int reader_toolbar_font_less = 2130837924;
	public static final int reader_toolbar_light = 2130837925;
	public static final int reader_toolbar_top_back = 2130837926;
	public static final int reader_toolbar_top_bookmark = 2130837927;
	public static final int reader_toolbar_top_bookmark_s = 2130837928;
	public static final int reader_toolbar_top_bookmark_selector = 2130837929;
	public static final int reader_toolbar_top_comments = 2130837930;
	public static final int reader_toolbar_top_detail = 2130837931;
	public static final int reader_toolbar_top_follow_selector = 2130837932;
	public static final int reader_toolbar_top_reward = 2130837933;
	public static final int reader_toolbar_top_search = 2130837934;
	public static final int reader_toolbar_top_share = 2130837935;
	public static final int reader_top_buy = 2130837936;
	public static final int reader_unfollow = 2130837937;
	public static final int recharge_gift = 2130837938;
	public static final int recharge_line = 2130837939;
	public static final int recharge_more_mode = 2130837940;
	/**
	 * Numbered 2130837942, skipping 2130837941, which belongs to reward declared earlier. The run
	 * then climbs one per line to shelf_guide_menu at 2130837973.
	 */
	public static final int roll_bg = 2130837942;
	public static final int round_bottom_bg_gray = 2130837943;
	public static final int round_button_bg_gray_personal_update_head = 2130837944;
	public static final int round_corner_bg_dark_trans = 2130837945;
	public static final int round_corner_bg_e = 2130837946;
	public static final int round_corner_bg_exit = 2130837947;
	public static final int round_corner_bg_gray = 2130837948;
	public static final int round_corner_bg_gray_dark_selector = 2130837949;
	public static final int round_corner_bg_search_gray = 2130837950;
	/**
	 * The letters and digits inside these round_rect names are part of the names only; the values
	 * just continue the run, from 2130837951 here to 2130837962 at the last round_rect field.
	 */
	public static final int round_rect_black282b32_stroke_black282b32_solid = 2130837951;
	public static final int round_rect_blue13bac5_solid = 2130837952;
	public static final int round_rect_blue13bac5_stroke_transparent_solid = 2130837953;
	public static final int round_rect_gray435260_stroke_white_solid = 2130837954;
	public static final int round_rect_gray727983_stroke_transparent_solid = 2130837955;
	public static final int round_rect_gray969696_stroke_white_solid = 2130837956;
	public static final int round_rect_gray_stroke_white_solid = 2130837957;
	public static final int round_rect_graya4b0bf_stroke_white_solid = 2130837958;
	public static final int round_rect_shelf_button_disabled = 2130837959;
	public static final int round_rect_stroke_gray383a45_solid = 2130837960;
	public static final int round_rect_white_solid = 2130837961;
	public static final int round_rect_yellowfab421_stroke_white_solid = 2130837962;
	public static final int send_red_envelope_bag = 2130837963;
	public static final int send_red_envelope_bag_nor = 2130837964;
	public static final int send_red_envelope_bag_sel = 2130837965;
	public static final int send_red_envelope_bell = 2130837966;
	public static final int send_red_envelope_bell_nor = 2130837967;
	public static final int send_red_envelope_bell_sel = 2130837968;
	public static final int send_red_envelope_bg = 2130837969;
	public static final int setting = 2130837970;
	public static final int shelf_default_book_cover = 2130837971;
	public static final int shelf_guide_follow = 2130837972;
	public static final int shelf_guide_menu = 2130837973;
	/**
	 * Numbered 2130837980. The six numbers between this and shelf_guide_menu (2130837973) are held
	 * by the shixiao and silver trios near the top. From here each line adds one, up to
	 * 2130838047.
	 */
	public static final int sina_weibo_share = 2130837980;
	public static final int single_btn_selector = 2130837981;
	public static final int small_loading_box_bg = 2130837982;
	public static final int start_page = 2130837983;
	public static final int store_guide_find = 2130837984;
	public static final int store_item_selector = 2130837985;
	public static final int switch_bottom = 2130837986;
	public static final int switch_btn = 2130837987;
	public static final int switch_btn_pressed = 2130837988;
	public static final int switch_frame = 2130837989;
	public static final int switch_mask = 2130837990;
	public static final int tab_sx = 2130837991;
	public static final int tab_use = 2130837992;
	public static final int tag_commentred = 2130837993;
	public static final int tag_discovery = 2130837994;
	public static final int tag_discoveryblue = 2130837995;
	public static final int tenpay = 2130837996;
	public static final int time_blue = 2130837997;
	public static final int time_free = 2130837998;
	public static final int time_red = 2130837999;
	public static final int title_back_white = 2130838000;
	public static final int title_bg_left = 2130838001;
	public static final int toast_frame = 2130838002;
	/**
	 * The toolbar_color fields pair each base with an _s variant on the next number: color 1 is
	 * 2130838003 and 2130838004, and color 7 ends at 2130838016.
	 */
	public static final int toolbar_color_1 = 2130838003;
	public static final int toolbar_color_1_s = 2130838004;
	public static final int toolbar_color_2 = 2130838005;
	public static final int toolbar_color_2_s = 2130838006;
	public static final int toolbar_color_3 = 2130838007;
	public static final int toolbar_color_3_s = 2130838008;
	public static final int toolbar_color_4 = 2130838009;
	public static final int toolbar_color_4_s = 2130838010;
	public static final int toolbar_color_5 = 2130838011;
	public static final int toolbar_color_5_s = 2130838012;
	public static final int toolbar_color_6 = 2130838013;
	public static final int toolbar_color_6_s = 2130838014;
	public static final int toolbar_color_7 = 2130838015;
	public static final int toolbar_color_7_s = 2130838016;
	/**
	 * The toolbar_font_color fields take 2130838017 to 2130838023, one per digit in order, with no
	 * _s variants.
	 */
	public static final int toolbar_font_color_1 = 2130838017;
	public static final int toolbar_font_color_2 = 2130838018;
	public static final int toolbar_font_color_3 = 2130838019;
	public static final int toolbar_font_color_4 = 2130838020;
	public static final int toolbar_font_color_5 = 2130838021;
	public static final int toolbar_font_color_6 = 2130838022;
	public static final int toolbar_font_color_7 = 2130838023;
	public static final int toolbar_sys_brightness = 2130838024;
	public static final int top_all = 2130838025;
	public static final int top_day = 2130838026;
	public static final int top_month = 2130838027;
	public static final int top_week = 2130838028;
	public static final int trans_gray_selector = 2130838029;
	public static final int triangle = 2130838030;
	public static final int txt = 2130838031;
	public static final int undefined = 2130838032;
	public static final int upgrade_progressbar_bg = 2130838033;
	public static final int user_default = 2130838034;
	public static final int user_default_60 = 2130838035;
	public static final int user_default_80 = 2130838036;
	public static final int user_default_big = 2130838037;
	public static final int vision = 2130838038;
	public static final int wallet = 2130838039;
	public static final int weixin = 2130838040;
	public static final int white_close = 2130838041;
	public static final int wifi_address_default_bg = 2130838042;
	public static final int wifi_address_error_bg = 2130838043;
	public static final int wifi_btn_bg = 2130838044;
	public static final int wifi_storage_progress_style = 2130838045;
	public static final int wx_friend_share = 2130838046;
	/**
	 * The highest value in the main run. 2130838048 comes next in value order but is declared as
	 * blank near the top.
	 */
	public static final int wx_friends_share = 2130838047;
	/**
	 * Together with the next line this ends the class at 2130838049 and 2130838050, resuming after
	 * blank. A field appended below would need a number outside the range used here; the first
	 * free number above it is 2130838051.
	 */
	public static final int book_review_hot_listitem_bg_drawable = 2130838049;
	/**
	 * Highest value in the class. It confirms the unbroken range from 2130837504 that the 547
	 * fields cover.
	 */
	public static final int book_review_master_listitem_bg_drawable = 2130838050;
}
