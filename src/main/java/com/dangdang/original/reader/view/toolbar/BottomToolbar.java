/*
 * Runs a reader's bottom toolbar: onFinishInflate binds six buttons and a progress seek bar, and
 * their events become calls on three listeners supplied through setters. Night, day and
 * more-settings clicks update ReadConfig or ask for detail settings, then every bound click is
 * passed on to the shared click listener. A seek bar drag shows a preview image at the thumb,
 * reports previews while the finger moves and reports the final value on release. Releasing a
 * touch on that preview instead puts back the value held at drag start. The previewReady flag,
 * reset on each attach, limits preview setup to once per cycle.
 */
package com.dangdang.original.reader.view.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.view.ReadProgressSeekBar;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.view.DDImageView;

/**
 * The handlers call their listeners directly, so all three setters need to run before the views
 * receive input.
 */
public class BottomToolbar extends RelativeLayout {
    /** 通用点击事件监听器 */
    View.OnClickListener clickListener;

    /** 自定义Toolbar监听器 */
    ReaderToolbar.ToolbarListener toolbarListener;

    /** 进度条变化监听器 */
    ReaderToolbar.onProgressBarChangeListener progressChangeListener;

    /**
     * 为 true 时，开始拖动进度条会记录进度并显示进度预览图
     */
    boolean previewReady;

    /**
     * Bound in onFinishInflate; showProgressBar and updateProgress need inflation to have finished
     * first.
     */
    ReadProgressSeekBar progressBar;
    DDImageView previewImage;
    private TextView fontButton, lineSpacingButton, marginButton, settingsButton;
    /** 日间模式、夜间模式 */
    TextView dayModeButton, nightModeButton;

    /** 进度位置初始化修正用的横向偏移 */
    int leftOffset;
    /** 进度位置初始化修正用的纵向偏移 */
    int topOffset;
    /** 预览使用的进度值 */
    int pendingProgress;

    Context context;

    public BottomToolbar(Context context) {
        super(context);
        this.context = context;
    }

    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The bar is left INVISIBLE after inflation; this swaps the subtitle out and the bar in.
     */
    public final void showProgressBar() {
        TextView subTitle = (TextView) findViewById(R.id.toolbar_progress_subtitle);
        subTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Max is set before progress so the new value is clamped to the new range. For example, going
     * from max 10 to max 200 with current 150 would otherwise clip the value to 10.
     */
    public final void updateProgress(int current, int max) {
        progressBar.setMax(max);
        progressBar.setProgress(current);
    }

    public final void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public final void setToolbarListener(ReaderToolbar.ToolbarListener listener) {
        toolbarListener = listener;
    }

    public final void setProgressChangeListener(ReaderToolbar.onProgressBarChangeListener listener) {
        progressChangeListener = listener;
    }

    private OnClickListener clickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Font, spacing and margin ids reach the default branch and are only forwarded below.
            switch (v.getId()) {
                case R.id.night_mode:
                    // Turning night mode on shows the day button so the next tap can switch back;
                    // the two buttons are toggled as a pair here, below and on attach.
                    dayModeButton.setVisibility(View.VISIBLE);
                    nightModeButton.setVisibility(View.GONE);
                    ReadConfig.getInstance().setNightMode(true);
                    UmengStatistics.recordEvent(context, "dd_reader_tools_night_mode");
                    break;
                case R.id.day_mode:
                    nightModeButton.setVisibility(View.VISIBLE);
                    dayModeButton.setVisibility(View.GONE);
                    ReadConfig.getInstance().setNightMode(false);
                    UmengStatistics.recordEvent(context, "dd_reader_tools_day_mode");
                    break;
                case R.id.more_settings:
                    toolbarListener.onShowDetailSettings();
                    UmengStatistics.recordEvent(context, "dd_reader_tools_setting");
                    break;
                default:
                    break;
            }
            // Runs after the switch for every bound button, so the outer listener is called after
            // ReadConfig already holds the new mode.
            clickListener.onClick(v);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarHandler = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value at finger lift is reported as the chosen position, and the chapter preview
            // is hidden.
            progressChangeListener.onProgressChanged(seekBar.getProgress());
            toolbarListener.onHideDirPreview();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Only the first drag after attach, or after the preview is dismissed, records the
            // start value and places the preview.
            if (previewReady) {
                // 记录调整时的进度
                pendingProgress = seekBar.getProgress();

                // 修正进度预览图的位置
                Rect rect = progressBar.getThumbDrawable().getBounds();
                // Thumb bounds are in the bar's own coordinates, so the bar's inflated margins are
                // added to place the preview in this layout. Example: a thumb at left 40, top 0
                // with margins 20 and 10 gives leftMargin 60 and topMargin 10.
                LayoutParams params = (LayoutParams) previewImage.getLayoutParams();
                params.topMargin = rect.top + topOffset;
                params.leftMargin = rect.left + leftOffset;
                // Cleared so later drags keep the first recorded value until the preview is
                // touched.
                previewReady = false;
                previewImage.setVisibility(View.VISIBLE);
                // Editing LayoutParams does not relayout by itself; this applies the new margins.
                requestLayout();
            }
            toolbarListener.onChapterSelected(seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Values set from code, such as updateProgress or the preview restore, arrive with
            // fromUser false and trigger no preview.
            if (fromUser) {
                toolbarListener.onChapterPreview(progress);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach re-arms the preview and hides one left visible, then shows only the button
        // that switches away from the stored mode.
        previewReady = true;
        previewImage.setVisibility(View.GONE);
        if (ReadConfig.getInstance().isNightMode()) {
            dayModeButton.setVisibility(View.VISIBLE);
            nightModeButton.setVisibility(View.GONE);
        } else {
            dayModeButton.setVisibility(View.GONE);
            nightModeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fontButton = (TextView) findViewById(R.id.dic_font);
        lineSpacingButton = (TextView) findViewById(R.id.dic_spacing);
        marginButton = (TextView) findViewById(R.id.dic_margin);
        settingsButton = (TextView) findViewById(R.id.more_settings);
        nightModeButton = (TextView) findViewById(R.id.night_mode);
        dayModeButton = (TextView) findViewById(R.id.day_mode);

        progressBar = (ReadProgressSeekBar) findViewById(R.id.toolbar_progress);
        previewImage = (DDImageView) findViewById(R.id.toolbar_preview_image);

        fontButton.setOnClickListener(clickHandler);
        lineSpacingButton.setOnClickListener(clickHandler);
        marginButton.setOnClickListener(clickHandler);
        settingsButton.setOnClickListener(clickHandler);
        nightModeButton.setOnClickListener(clickHandler);
        dayModeButton.setOnClickListener(clickHandler);

        // The bar's inflated margins are saved before any code changes layout, for positioning the
        // preview later.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        leftOffset = params.leftMargin;
        topOffset = params.topMargin;
        progressBar.setOnSeekBarChangeListener(seekBarHandler);
        progressBar.setVisibility(INVISIBLE);

        previewImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing a touch on the preview restores the progress recorded when the drag
                // began and reports it as a new position. The touch is consumed.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Writing the value back from code gives fromUser false, so no preview callback
                // fires; the restored value is then reported as the position.
                progressBar.setProgress(pendingProgress);
                v.setVisibility(View.GONE);
                progressChangeListener.onProgressChanged(pendingProgress);

                // 允许下次拖动时重新显示预览图
                previewReady = true;
                clickListener.onClick(v);
                return true;
            }
        });
    }
}
