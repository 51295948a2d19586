/*
 * Attribute tables for three custom views. Each int array lists the attribute identifiers a view
 * reads from its layout XML. Each companion int is an index into that array.
 */
package com.dangdang.original;

public final class R$styleable {
    /**
     * The index constants select a position in this array. For example, FlowIndicator_count = 0
     * picks the first identifier and FlowIndicator_point_radius = 5 picks the sixth.
     */
    public static final int[] FlowIndicator = {2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984};
    public static final int FlowIndicator_count = 0;
    public static final int FlowIndicator_point_normal_color = 4;
    public static final int FlowIndicator_point_radius = 5;
    public static final int FlowIndicator_point_seleted_color = 3;
    public static final int FlowIndicator_point_size = 2;
    public static final int FlowIndicator_space = 1;
    /**
     * Eight entries, so the valid indices are 0 to 7, and RoundProgressBar_style = 7 is the last
     * one.
     */
    public static final int[] RoundProgressBar = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
    public static final int RoundProgressBar_max = 5;
    public static final int RoundProgressBar_roundColor = 0;
    public static final int RoundProgressBar_roundProgressColor = 1;
    public static final int RoundProgressBar_roundWidth = 2;
    public static final int RoundProgressBar_style = 7;
    public static final int RoundProgressBar_textIsDisplayable = 6;
    public static final int RoundProgressBar_textcolor = 3;
    public static final int RoundProgressBar_textsize = 4;
    /**
     * Three entries, read through the indices 0 to 2 declared below.
     */
    public static final int[] uiframework_StarRate = {2130771976, 2130771977, 2130771978};
    public static final int uiframework_StarRate_path_hollow = 1;
    public static final int uiframework_StarRate_path_solid = 0;
    public static final int uiframework_StarRate_star_gap = 2;
}
