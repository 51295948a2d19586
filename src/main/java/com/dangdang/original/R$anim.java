/*
 * Holds integer identifiers for animation resource names as compile-time constants, so classes
 * that use them copy the numbers in when compiled and must be rebuilt to see a changed value.
 * Values run one apart from 2130968576 (0x7f040000) up to loading at 2130968589 (0x7f04000d), in
 * the same alphabetical order as the names.
 */
package com.dangdang.original;

public final class R$anim {


	public static final int anim_alpha_in_300 = 2130968576;

	public static final int anim_alpha_none_300 = 2130968577;

	public static final int anim_alpha_out_300 = 2130968578;

	public static final int anim_reader_alpha_in_100 = 2130968579;

	public static final int anim_reader_alpha_out_100 = 2130968580;

	public static final int anim_trans_in_b2t_300 = 2130968581;

	public static final int anim_trans_in_b2t_500 = 2130968582;

	public static final int anim_trans_in_r2l_300 = 2130968583;

	public static final int anim_trans_out_b2t_300 = 2130968584;

	public static final int anim_trans_out_r2l_300 = 2130968585;

	public static final int anim_trans_out_t2b_500 = 2130968586;

	public static final int close_btn_in = 2130968587;

	public static final int close_btn_out = 2130968588;

	public static final int loading = 2130968589;
}
