/*
 * Integer identifiers for the app's style resources, referenced from code wherever a theme or
 * style is applied. Each value must match the identifier compiled into the packaged resources. If
 * a name here no longer matches, the wrong style is applied or the lookup fails at run time.
 */
package com.dangdang.original;

public final class R$style {
    /**
     * Listed by name rather than by value, so neighbouring lines do not hold consecutive
     * identifiers.
     */
    public static final int AppBaseTheme = 2131296256;
    public static final int AppTheme = 2131296257;
    public static final int BookDetailButton = 2131296271;
    public static final int ContentOverlay = 2131296258;
    public static final int CustomDialog = 2131296260;
    public static final int CustomLoadingDialog = 2131296261;
    public static final int Dialog_NoBackground = 2131296270;
    public static final int FullTransparent = 2131296263;
    public static final int FullscreenTheme = 2131296265;
    public static final int ShareMiddlePageDialog = 2131296282;
    public static final int Transparent = 2131296264;
    public static final int activity_dmn_tab_ll_style = 2131296276;
    public static final int activity_dmn_tab_tv_line_style = 2131296277;
    public static final int activity_dmn_tab_tv_style = 2131296275;
    public static final int barrage_item_iv_style = 2131296279;
    public static final int barrage_item_ll_style = 2131296278;
    public static final int barrage_item_tv_style = 2131296280;
    public static final int com_tenpay_android_dialog = 2131296262;
    public static final int dialog_commonbg = 2131296281;
    public static final int dialog_transbg = 2131296269;
    public static final int logout_ButtonStyle = 2131296273;
    public static final int popwindow_anim_style = 2131296274;
    public static final int shelf_group_item_image = 2131296266;
    public static final int shelf_menu_item_iamgeview = 2131296267;
    public static final int shelf_menu_item_textview = 2131296268;
    public static final int style_popup_alpha_anim = 2131296259;
    public static final int transparentFrameWindowStyle = 2131296272;
}
