package com.dangdang.original.reader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dangdang.original.reader.font.Font;
import com.dangdang.original.reader.view.IAnimation;
import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.utils.DRUiUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The reading settings: page size and paddings, font, colours, brightness and the behaviour of
 * the reader screen. The choices the user makes are kept in the "read_config" preferences.
 * Sizes are in pixels.
 */
public class ReadConfig {

	/**
	 * The day themes: page background colours, in the order of the theme buttons.
	 */
	public static final Integer[] BACKGROUND_COLORS = { 0xFFF5F1E8, 0xFFE8DCC0, 0xFFCDE6CD,
			0xFFD4E2EC, 0xFFF3DDE0, 0xFFDADADA, 0xFF3C3F45 };

	/**
	 * The text colour of each day theme.
	 */
	private static final int[] TEXT_COLORS = { 0xFF333333, 0xFF3D3223, 0xFF2D3B2D, 0xFF2A3440,
			0xFF3F2A2E, 0xFF333333, 0xFFB0B0B0 };

	private static final int NIGHT_BACKGROUND_COLOR = 0xFF1A1A1A;

	private static final int NIGHT_TEXT_COLOR = 0xFF6E6E6E;

	private static final String PREF_NAME = "read_config";
	private static final String KEY_FONT_SIZE = "font_size";
	private static final String KEY_BACKGROUND = "background";
	private static final String KEY_NIGHT_MODE = "night_mode";
	private static final String KEY_DAY_BRIGHTNESS = "day_brightness";
	private static final String KEY_NIGHT_BRIGHTNESS = "night_brightness";
	private static final String KEY_SYSTEM_LIGHT = "system_light";
	private static final String KEY_FONT_HINT_SHOWN = "font_hint_shown";
	private static final String KEY_FONT_NAME = "font_name";
	private static final String KEY_FONT_PATH = "font_path";
	private static final String KEY_PAGE_TURN_MODE = "page_turn_mode";
	private static final String KEY_SCREEN_OFF_TIME = "screen_off_time";
	private static final String KEY_VOLUME_KEY_PAGING = "volume_key_paging";
	private static final String KEY_FULL_SCREEN = "full_screen";
	private static final String KEY_NIGHT_USE_DAY_BRIGHTNESS = "night_use_day_brightness";

	private static ReadConfig instance;

	private final Context context;

	private final SharedPreferences preferences;

	private ReadConfig(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ReadConfig getInstance() {
		if (instance == null) {
			instance = new ReadConfig(BaseApplication.getInstance());
		}
		return instance;
	}

	private float getDensity() {
		return DRUiUtility.getInstance(context).getDensity();
	}

	private int dp(float value) {
		return (int) (value * getDensity());
	}

	public int getScreenWidth() {
		return DRUiUtility.getInstance(context).getScreenWidth();
	}

	public int getScreenHeight() {
		return DRUiUtility.getInstance(context).getScreenHeight();
	}

	/**
	 * The reading area is the whole screen width.
	 */
	public int getReadWidth() {
		return getScreenWidth();
	}

	/**
	 * The reading area is the screen less the status bar, unless the reader is full screen.
	 */
	public int getReadHeight() {
		return isFullScreen() ? getScreenHeight()
				: getScreenHeight() - DRUiUtility.getInstance(context).getStatusBarHeight();
	}

	public boolean isFullScreen() {
		return preferences.getBoolean(KEY_FULL_SCREEN, true);
	}

	/**
	 * The text keeps this distance from the page edges: the sides, the header above and the
	 * footer below.
	 */
	public PagePadding getPagePadding() {
		PagePadding padding = new PagePadding();
		padding.setLeft(getPaddingX());
		padding.setRight(getPaddingX());
		padding.setTop(getPaddingY());
		padding.setBottom(getPaddingY());
		return padding;
	}

	/**
	 * The left and right page padding.
	 */
	public int getPaddingX() {
		return dp(20);
	}

	/**
	 * The top and bottom page padding, which hold the header and the footer.
	 */
	public int getPaddingY() {
		return dp(36);
	}

	public int getFontSize() {
		return preferences.getInt(KEY_FONT_SIZE, dp(20));
	}

	public void setFontSize(int fontSize) {
		preferences.edit().putInt(KEY_FONT_SIZE, fontSize).commit();
	}

	public int getMaxFontSize() {
		return dp(36);
	}

	public int getMinFontSize() {
		return dp(12);
	}

	/**
	 * The fonts to hand to the layout engine besides its default font: the font the user chose,
	 * if its file is there, marked as the default.
	 */
	public List<Font> getFonts() {
		List<Font> fonts = new ArrayList<Font>();
		String path = preferences.getString(KEY_FONT_PATH, null);
		if (path != null && new File(path).exists()) {
			fonts.add(new Font(preferences.getString(KEY_FONT_NAME, ""), path, true));
		}
		return fonts;
	}

	/**
	 * The font the user chose: its name and the path of its file.
	 */
	public void useFont(String name, String path) {
		preferences.edit().putString(KEY_FONT_NAME, name).putString(KEY_FONT_PATH, path).commit();
	}

	/**
	 * Drops the chosen font, so the default font is used again.
	 */
	public void useDefaultFont() {
		preferences.edit().remove(KEY_FONT_NAME).remove(KEY_FONT_PATH).commit();
	}

	/**
	 * True until the font hint has been shown once.
	 */
	public boolean isShowFontHint() {
		return !preferences.getBoolean(KEY_FONT_HINT_SHOWN, false);
	}

	public void setFontHintShown() {
		preferences.edit().putBoolean(KEY_FONT_HINT_SHOWN, true).commit();
	}

	public boolean isNightMode() {
		return preferences.getBoolean(KEY_NIGHT_MODE, false);
	}

	public void setNightMode(boolean nightMode) {
		preferences.edit().putBoolean(KEY_NIGHT_MODE, nightMode).commit();
	}

	private int getThemeIndex() {
		int background = preferences.getInt(KEY_BACKGROUND, BACKGROUND_COLORS[0]);
		for (int i = 0; i < BACKGROUND_COLORS.length; i++) {
			if (BACKGROUND_COLORS[i] == background) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Sets the day background; one of BACKGROUND_COLORS.
	 */
	public void setBackground(int color) {
		preferences.edit().putInt(KEY_BACKGROUND, color).commit();
	}

	/**
	 * The page background: the night colour in night mode, else the day theme.
	 */
	public int getBackgroundColor() {
		return isNightMode() ? NIGHT_BACKGROUND_COLOR : BACKGROUND_COLORS[getThemeIndex()];
	}

	/**
	 * The colour behind the pages, the same as the page background.
	 */
	public int getRootBackgroundColor() {
		return getBackgroundColor();
	}

	public int getTextColor() {
		return isNightMode() ? NIGHT_TEXT_COLOR : TEXT_COLORS[getThemeIndex()];
	}

	public boolean isDefaultBg(int color) {
		return color == BACKGROUND_COLORS[0];
	}

	/**
	 * The text colour always follows the theme; none is set apart from it.
	 */
	public boolean isCustomTextColor() {
		return false;
	}

	/**
	 * The themes are plain colours, so no page has a background image.
	 */
	public boolean hasBackgroundImage() {
		return false;
	}

	public Bitmap getBackgroundBitmap() {
		return null;
	}

	public float getDayBrightness() {
		return preferences.getFloat(KEY_DAY_BRIGHTNESS, 0.5f);
	}

	public void setDayBrightness(float brightness) {
		preferences.edit().putFloat(KEY_DAY_BRIGHTNESS, brightness).commit();
	}

	public float getNightBrightness() {
		return preferences.getFloat(KEY_NIGHT_BRIGHTNESS, 0.2f);
	}

	public void setNightBrightness(float brightness) {
		preferences.edit().putFloat(KEY_NIGHT_BRIGHTNESS, brightness).commit();
	}

	public boolean isNightUseDayBrightness() {
		return preferences.getBoolean(KEY_NIGHT_USE_DAY_BRIGHTNESS, false);
	}

	public void setNightUseDayBrightness(boolean nightUseDayBrightness) {
		preferences.edit().putBoolean(KEY_NIGHT_USE_DAY_BRIGHTNESS, nightUseDayBrightness).commit();
	}

	/**
	 * The stored brightness of the current mode, 0.05 to 1.05, whether or not the system
	 * brightness is used.
	 */
	public float getLight() {
		return isNightMode() && !isNightUseDayBrightness() ? getNightBrightness() : getDayBrightness();
	}

	/**
	 * The window brightness to apply: -1 hands it to the system setting.
	 */
	public float getCurrentBrightness() {
		if (isNightMode() && !isNightUseDayBrightness()) {
			return getNightBrightness();
		}
		return isSystemLight() ? -1f : getDayBrightness();
	}

	public boolean isSystemLight() {
		return preferences.getBoolean(KEY_SYSTEM_LIGHT, true);
	}

	public void setSystemLight(boolean systemLight) {
		preferences.edit().putBoolean(KEY_SYSTEM_LIGHT, systemLight).commit();
	}

	/**
	 * Milliseconds without a touch before the screen may turn off; -1 keeps it on.
	 */
	public int getScreenOffTime() {
		return preferences.getInt(KEY_SCREEN_OFF_TIME, 5 * 60 * 1000);
	}

	public void setScreenOffTime(int screenOffTime) {
		preferences.edit().putInt(KEY_SCREEN_OFF_TIME, screenOffTime).commit();
	}

	public boolean isVolumeKeyPaging() {
		return preferences.getBoolean(KEY_VOLUME_KEY_PAGING, true);
	}

	public void setVolumeKeyPaging(boolean volumeKeyPaging) {
		preferences.edit().putBoolean(KEY_VOLUME_KEY_PAGING, volumeKeyPaging).commit();
	}

	/**
	 * One of the PageTurnMode values.
	 */
	public int getPageTurnMode() {
		return preferences.getInt(KEY_PAGE_TURN_MODE, PageTurnMode.HORIZONTAL);
	}

	public void setPageTurnMode(int pageTurnMode) {
		preferences.edit().putInt(KEY_PAGE_TURN_MODE, pageTurnMode).commit();
	}

	public IAnimation.DAnimType getAnimationType() {
		return IAnimation.DAnimType.Slide;
	}

	/**
	 * How far two fingers may spread beyond their starting distance while they set the
	 * brightness.
	 */
	public int getPinchTolerance() {
		return dp(30);
	}

	/**
	 * Two fingers set the brightness only when they go down closer than this.
	 */
	public int getMaxPinchDistance() {
		return dp(150);
	}

	/**
	 * The width of the screen corners in which a dragged selection handle turns the page.
	 */
	public float getRegionWidth() {
		return dp(50);
	}

	public float getTopRegionHeight() {
		return dp(50);
	}

	public float getBottomRegionHeight() {
		return dp(50);
	}

	/**
	 * How taps turn pages: HORIZONTAL uses the left and right thirds of the screen, VERTICAL also
	 * turns to the next page on a tap in the bottom third.
	 */
	public static class PageTurnMode {
		public static final int HORIZONTAL = 0;

		public static final int VERTICAL = 1;

		public static boolean isVertical(int mode) {
			return mode == VERTICAL;
		}
	}
}
