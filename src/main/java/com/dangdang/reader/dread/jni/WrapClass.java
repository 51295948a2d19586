package com.dangdang.reader.dread.jni;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.reader.config.PagePadding;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.font.Font;

import java.util.List;

/**
 * Page metrics and colours handed to the native engine by nDRWrap.initParseEngine. The native code
 * reads the fields by name when the engine is set up and on BaseJniWarp.resetData.
 */
public class WrapClass {
    private static final String DEFAULT_FONT_NAME = "default";

    private int pageWidth;
    private int pageHeight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int fontSize;
    private int bgColor;
    private int foreColor;
    private Font font;

    public WrapClass(ReadConfig config) {
        init(config);
    }

    /**
     * The page is the whole screen; text keeps the page padding, the left padding on both sides.
     */
    public void init(ReadConfig config) {
        pageWidth = config.getScreenWidth();
        pageHeight = config.getScreenHeight();
        PagePadding padding = config.getPagePadding();
        paddingLeft = (int) padding.getLeft();
        paddingTop = (int) padding.getTop();
        paddingRight = (int) padding.getLeft();
        paddingBottom = (int) padding.getBottom();
        fontSize = config.getFontSize();
        bgColor = config.getBackgroundColor();
        foreColor = config.getTextColor();
        List<Font> fonts = config.getFonts();
        font = fonts.isEmpty() ? null : fonts.get(0);
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getForeColor() {
        return foreColor;
    }

    /**
     * The font the user chose, or the reader's own default font.
     */
    public String getDefaultFontName() {
        return font != null ? font.getName() : DEFAULT_FONT_NAME;
    }

    public String getDefaultFontPath() {
        return font != null ? font.getPath() : DDFileManager.getDefaultFontPath();
    }
}
