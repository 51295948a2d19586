/*
 * Runs a reader's detailed settings panel: seven theme swatches, two font size buttons, a
 * system-brightness toggle, a more-settings link and a brightness seek bar are bound in
 * onFinishInflate to one click handler and one seek bar handler. Theme and system-brightness
 * clicks update ReadConfig and go to the mode listener. Font clicks tint their icons and go to the
 * general click listener, and the link opens another activity. Brightness drags are forwarded to
 * an outside listener and switch system brightness off. Each attach rebuilds the on-screen state
 * from ReadConfig.
 */
package com.dangdang.original.reader.view.toolbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.activity.MoreReadSettingsActivity;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseActivity;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.view.DDImageView;

import java.util.Arrays;

/**
 * 更多阅读设置ToolBar
 *
 */
public class DetailSettingToolbar extends RelativeLayout {
    /** 通用点击事件监听器 */
    View.OnClickListener clickListener;

    /** 色调及系统亮度点击事件监听器 */
    View.OnClickListener modeClickListener;

    /** 自定义Toolbar监听器 */
    ReaderToolbar.ToolbarListener toolbarListener;

    /**
     * 屏幕亮度设置触摸回调监听器
     */
    SeekBar.OnSeekBarChangeListener seekBarListener;

    /**
     * Its selected state is the on-screen system brightness flag, which clickHandler reads back
     * and stores.
     */
    private DDImageView systemLightButton; // 系统亮度设置按钮
    DDImageView increaseButton, decreaseButton; // 字号放大按钮，字号缩小按钮
    private TextView moreSettingsText; // 更多阅读设置按钮
    private SeekBar brightnessSeekBar; // 亮度调节进度条

    /** 色调颜色选择容器 */
    private ViewGroup themeGroup;

    /** 色调颜色选择图片 */
    private DDImageView themeImage0, themeImage1, themeImage2, themeImage3, themeImage4, themeImage5, themeImage6;

    Context context;

    public DetailSettingToolbar(Context context) {
        super(context);
        this.context = context;
    }

    public DetailSettingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public final void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
    }

    public final void setToolbarListener(ReaderToolbar.ToolbarListener listener) {
        toolbarListener = listener;
    }

    /**
     * Every callback is forwarded unchanged; starting a drag also takes brightness control away
     * from the system.
     */
    private SeekBar.OnSeekBarChangeListener brightnessHandler = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Forwarded before the flag is cleared, so the outside listener sees the drag start
            // while ReadConfig still records system brightness as on.
            seekBarListener.onStartTrackingTouch(seekBar);

            setSystemLightSelected(false);
            ReadConfig.getInstance().setSystemLight(false);
            UmengStatistics.recordEvent(context, "dd_reader_tools_light_touch");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
    };

    private OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read before the click is forwarded, so the limit checks below see the size from
            // before this click.
            ReadConfig readerSettingConfig = ReadConfig.getInstance();
            int curFontSizePx = readerSettingConfig.getFontSize();

            switch (v.getId()) {
                case R.id.text_more_settings:
                    // The view's context must be a BaseActivity for this cast; the result comes
                    // back under request code 5.
                    BaseActivity actyBase = (BaseActivity) getContext();
                    Intent intent = new Intent(actyBase, MoreReadSettingsActivity.class);
                    actyBase.startActivityForResult(intent, 5);

                    toolbarListener.onToggleToolbar();
                    break;

                case R.id.change_light_buttun:
                    // v is the light button itself, so once setSystemLightSelected flips its
                    // state, v.isSelected() gives the new value to store.
                    boolean isSystemLightBeforeClick = v.isSelected();
                    setSystemLightSelected(!isSystemLightBeforeClick);
                    ReadConfig.getInstance().setSystemLight(v.isSelected());
                    modeClickListener.onClick(v);
                    UmengStatistics.recordEvent(context, "dd_reader_tools_light_system");

                    break;

                case R.id.increase_font_size:
                    int maxFontSize = readerSettingConfig.getMaxFontSize();
                    // The icon is greyed with a MULTIPLY filter only when the size was already at
                    // or above the maximum before this click. With a maximum of 30, a click at 30
                    // greys it and a click at 28 does not.
                    if (curFontSizePx >= maxFontSize) {
                        if (v instanceof DDImageView) {
                            Drawable drawable = ((DDImageView) v).getDrawable();
                            drawable.setColorFilter(getResources().getColor(R.color.dd_original_color_818d9d), PorterDuff.Mode.MULTIPLY);
                            v.invalidate();
                        }
                    }
                    // The opposite icon's grey filter is cleared on every click of this button.
                    if (decreaseButton instanceof DDImageView) {
                        Drawable drawable = decreaseButton.getDrawable();
                        drawable.clearColorFilter();
                        decreaseButton.invalidate();
                    }
                    // Only the two font buttons reach the general click listener; theme and light
                    // clicks go to modeClickListener, and the link goes to neither.
                    clickListener.onClick(v);
                    break;

                case R.id.decrease_font_size:
                    int minFontSize = readerSettingConfig.getMinFontSize();
                    // Mirrors the increase branch, checked against the minimum font size.
                    if (curFontSizePx <= minFontSize) {
                        if (v instanceof DDImageView) {
                            Drawable drawable = ((DDImageView) v).getDrawable();
                            drawable.setColorFilter(getResources().getColor(R.color.dd_original_color_818d9d), PorterDuff.Mode.MULTIPLY);
                            v.invalidate();
                        }
                    }
                    if (increaseButton instanceof DDImageView) {
                        Drawable drawable = increaseButton.getDrawable();
                        drawable.clearColorFilter();
                        increaseButton.invalidate();
                    }
                    clickListener.onClick(v);
                    break;

                case R.id.theme0:
                case R.id.theme1:
                case R.id.theme2:
                case R.id.theme3:
                case R.id.theme4:
                case R.id.theme5:
                case R.id.theme6:
                    // Clicking the swatch that is already selected only logs; nothing is stored or
                    // forwarded.
                    if (v.isSelected()) {
                        LogM.log(getClass().getSimpleName(), " same bg ");
                    } else {
                        // Clearing all seven before marking v leaves exactly one swatch selected.
                        resetThemeSelection();
                        v.setSelected(true);
                        // Choosing a theme leaves night mode, and the bar is resynced from the
                        // stored light before the mode listener runs.
                        ReadConfig.getInstance().setNightMode(false);
                        syncBrightness();
                        modeClickListener.onClick(v);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called before each new selection and on attach.
     */
    void resetThemeSelection() {
        themeImage0.setSelected(false);
        themeImage1.setSelected(false);
        themeImage2.setSelected(false);
        themeImage3.setSelected(false);
        themeImage4.setSelected(false);
        themeImage5.setSelected(false);
        themeImage6.setSelected(false);
    }

    /**
     * Maps the stored light to seek bar steps: subtract 0.05, scale by 100 and truncate toward
     * zero. A light of 0.55 gives about 50. A light below 0.05 gives a negative value, which the
     * seek bar clamps to 0.
     */
    void syncBrightness() {
        float lightnessValue = ReadConfig.getInstance().getLight();
        int steps = (int) ((lightnessValue - 0.05f) * 100);
        brightnessSeekBar.setProgress(steps);
    }

    /**
     * 设置系统亮度开关状态
     *
     * @param isOpen
     */
    protected final void setSystemLightSelected(boolean isOpen) {
        systemLightButton.setSelected(isOpen);
        // Off uses light_second_thumb and clears the secondary progress. On uses light_thumb and
        // copies the current progress into the secondary progress, so the track is drawn filled to
        // the thumb. The thumb swap is skipped below API 11.
        if (!isOpen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.light_second_thumb));
            }
            brightnessSeekBar.setSecondaryProgress(0);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                brightnessSeekBar.setThumb(getResources().getDrawable(R.drawable.light_thumb));
            }
            brightnessSeekBar.setSecondaryProgress(brightnessSeekBar.getProgress());
        }
    }

    public final void setModeClickListener(View.OnClickListener listener) {
        modeClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The bar is resynced first so that, when system brightness is on, setSystemLightSelected
        // copies the fresh value into the secondary progress.
        syncBrightness();
        setSystemLightSelected(ReadConfig.getInstance().isSystemLight());
        // Cleared before the selection below so a swatch selected on an earlier attach does not
        // stay selected.
        resetThemeSelection();

        if (!ReadConfig.getInstance().isNightMode()) {
            // The position in ReadConfig.BACKGROUND_COLORS is used as a child index, so themeGroup's children
            // must follow the same order. In night mode, or for a theme not in it, nothing is
            // selected.
            int selectThemeIndex = Arrays.asList(ReadConfig.BACKGROUND_COLORS).indexOf(ReadConfig.getInstance().getBackgroundColor());
            if (selectThemeIndex >= 0) {
                themeGroup.getChildAt(selectThemeIndex).setSelected(true);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        themeGroup = (ViewGroup) findViewById(R.id.reader_theme_layout); // 色调颜色选择容器
        themeImage0 = (DDImageView) findViewById(R.id.theme0);
        themeImage1 = (DDImageView) findViewById(R.id.theme1);
        themeImage2 = (DDImageView) findViewById(R.id.theme2);
        themeImage3 = (DDImageView) findViewById(R.id.theme3);
        themeImage4 = (DDImageView) findViewById(R.id.theme4);
        themeImage5 = (DDImageView) findViewById(R.id.theme5);
        themeImage6 = (DDImageView) findViewById(R.id.theme6);
        moreSettingsText = (TextView) findViewById(R.id.text_more_settings); // 更多阅读设置按钮
        decreaseButton = (DDImageView) findViewById(R.id.decrease_font_size); // 字号减小
        increaseButton = (DDImageView) findViewById(R.id.increase_font_size); // 字号放大
        systemLightButton = (DDImageView) findViewById(R.id.change_light_buttun); // 系统亮度设置
        brightnessSeekBar = (SeekBar) findViewById(R.id.adjust_light_seekbar); // 亮度调节进度条

        themeImage0.setOnClickListener(clickHandler);
        themeImage1.setOnClickListener(clickHandler);
        themeImage2.setOnClickListener(clickHandler);
        themeImage3.setOnClickListener(clickHandler);
        themeImage4.setOnClickListener(clickHandler);
        themeImage5.setOnClickListener(clickHandler);
        themeImage6.setOnClickListener(clickHandler);
        moreSettingsText.setOnClickListener(clickHandler);
        decreaseButton.setOnClickListener(clickHandler);
        increaseButton.setOnClickListener(clickHandler);
        systemLightButton.setOnClickListener(clickHandler);
        // Its outer listener comes from setSeekBarListener and must be set before the user drags.
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessHandler);
    }

}
