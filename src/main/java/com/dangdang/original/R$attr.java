/*
 * Maps attribute names to integer identifiers held as compile-time constants. The values fill
 * 2130771968 (0x7f010000) through 2130771984 without a gap, but only the declarations are
 * alphabetical: by value, roundColor is lowest and point_radius highest, so path_solid (…76) sits
 * one below path_hollow (…77) although it is declared after it.
 */
package com.dangdang.original;

public final class R$attr {


	public static final int count = 2130771979;

	public static final int max = 2130771973;

	public static final int path_hollow = 2130771977;

	public static final int path_solid = 2130771976;

	public static final int point_normal_color = 2130771983;

	public static final int point_radius = 2130771984;

	public static final int point_seleted_color = 2130771982;

	public static final int point_size = 2130771981;

	public static final int roundColor = 2130771968;

	public static final int roundProgressColor = 2130771969;

	public static final int roundWidth = 2130771970;

	public static final int space = 2130771980;

	public static final int star_gap = 2130771978;

	public static final int style = 2130771975;

	public static final int textIsDisplayable = 2130771974;

	public static final int textcolor = 2130771971;

	public static final int textsize = 2130771972;
}
