/*
 * Shows one reader page as three child views: a PageImageView that fills the page, a centred
 * progress bar, and the barrage button at the bottom centre. drawContent sets the page bitmap and
 * its notes, layoutContent replaces the draw data with a selection, and clearSelection puts back
 * the notes saved by drawContent. dispatchDraw paints the header and footer over the children,
 * using the paddings and text size cached by updateLayout. Each setter invalidates the view so
 * that the next draw shows the new value.
 */
package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dangdang.original.reader.config.PagePadding;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.CommonParam;
import com.dangdang.original.reader.domain.NoteRect;
import com.dangdang.original.reader.view.IPageImageView;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.IReadLayout;

/**
 * One page of text: the drawn page bitmap with the notes and the selection over it, the chapter
 * title above, and below it the page number, the clock, the battery and, when the page has
 * barrages, the barrage button.
 */
public class DDPageView extends IPageView {

	/**
	 * Draws the bitmap and, through the draw data of IPageImageView, the notes or the selection
	 * over it.
	 */
	private final PageImageView imageView;

	private final ProgressBar loadingView;

	private final BarrageButton barrageButton;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Cached by updateLayout; paddingLeft is also the right margin for the title, battery and
	 * clock. updateLayout must run again after the padding config changes.
	 */
	private int paddingLeft;

	private int paddingTop;

	private int paddingBottom;

	private String headerName;

	private boolean headerShown = true;

	private boolean footerShown = true;

	private int chapterNumber;

	private int chapterCount;

	private int pageNumber;

	private int pageCount;

	/**
	 * The notes drawn with the content, put back when a selection ends.
	 */
	private NoteRect[] noteRects;

	/**
	 * The children are added in the order image, loading, barrage, so the later ones draw over the
	 * page; both extra children start hidden.
	 */
	public DDPageView(Context context) {
		super(context);
		setWillNotDraw(false);
		imageView = new PageImageView(context);
		addView(imageView);
		loadingView = new ProgressBar(context);
		loadingView.setVisibility(View.GONE);
		addView(loadingView);
		barrageButton = new BarrageButton(context);
		barrageButton.setVisibility(View.GONE);
		addView(barrageButton);
		// Runs here so that the paddings and text size are set before the first measure and draw.
		updateLayout();
	}

	@Override
	public final void updateLayout() {
		PagePadding padding = getConfig().getPagePadding();
		paddingLeft = (int) padding.getLeft();
		paddingTop = (int) padding.getTop();
		paddingBottom = (int) padding.getBottom();
		// 12 scaled by density: at density 2 the header and footer text is 24 px.
		textPaint.setTextSize(12 * getDensity());
	}

	public final void setHeaderName(String headerName) {
		this.headerName = headerName;
		invalidate();
	}

	public final void showHeader() {
		headerShown = true;
		invalidate();
	}

	public final void hideHeader() {
		headerShown = false;
		invalidate();
	}

	public final void showFooter() {
		footerShown = true;
		invalidate();
	}

	public final void hideFooter() {
		footerShown = false;
		invalidate();
	}

	public final void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public final void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Drops the page bitmap and everything drawn over it.
	 */
	public final void clearContent() {
		// Cleared as well, so a later clearSelection brings back no old notes.
		noteRects = null;
		imageView.setBitmap(null);
		imageView.resetDrawData();
		imageView.invalidate();
	}

	public final void clearProgress() {
		// A pageCount of 0 also hides the page number in the footer.
		chapterNumber = 0;
		chapterCount = 0;
		pageNumber = 0;
		pageCount = 0;
		invalidate();
	}

	public final void setHasBarrage(boolean hasBarrage) {
		barrageButton.setVisibility(hasBarrage ? View.VISIBLE : View.GONE);
	}

	/**
	 * Chapter number (from 1) and number of chapters.
	 */
	public final void setChapterProgress(int chapterNumber, int chapterCount) {
		this.chapterNumber = chapterNumber;
		this.chapterCount = chapterCount;
		invalidate();
	}

	/**
	 * Page number in the chapter (from 1) and the chapter's page count.
	 */
	public final void setPageProgress(int pageNumber, int pageCount) {
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
		invalidate();
	}

	/**
	 * Shows the drawn page with its notes.
	 */
	public final void drawContent(Bitmap bitmap, IReadLayout.DrawingType drawingType, NoteRect[] rects) {
		// Saved so that clearSelection can redraw these notes after a selection.
		noteRects = rects;
		imageView.setBitmap(bitmap);
		imageView.setDrawData(drawingType, null, null, rects);
		imageView.invalidate();
	}

	/**
	 * Draws a selection over the page: its rects shaded or underlined, with handles at the
	 * visible points. Returns the number of rects.
	 */
	@Override
	public final int layoutContent(IReadLayout.DrawingType drawingType, IReadLayout.DrawPoint start,
			IReadLayout.DrawPoint end, IReadLayout.DrawPoint mouse, Rect[] rects) {
		// An empty or null selection leaves the current draw data as it is.
		if (rects == null || rects.length == 0) {
			return 0;
		}
		// The selection rects are wrapped in one NoteRect so that the image view can take them as
		// draw data.
		NoteRect selection = new NoteRect();
		selection.setRects(rects);
		imageView.setDrawData(drawingType, start, end, selection);
		imageView.invalidate();
		return rects.length;
	}

	/**
	 * Removes a selection drawn by layoutContent, leaving the notes.
	 */
	public final void clearSelection() {
		// Restores the saved notes with the Line type, whatever type drawContent was given.
		imageView.setDrawData(IReadLayout.DrawingType.Line, null, null, noteRects);
		imageView.invalidate();
	}

	/**
	 * The listener is told of taps on the barrage button.
	 */
	@Override
	public final void setPageClickListener(View.OnClickListener l) {
		barrageButton.setOnClickListener(l);
	}

	/**
	 * Whether the barrage button takes taps.
	 */
	@Override
	public final void setInteractive(boolean enable) {
		barrageButton.setClickable(enable);
		barrageButton.setEnabled(enable);
	}

	@Override
	public final int getPageCount() {
		return pageCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The image is exactly the page size; the progress bar may take up to the page size and
		// keeps its own size.
		imageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		loadingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		// The button is a square whose side equals the bottom padding, so it fits the footer
		// strip: a 48 px padding gives a 48×48 button.
		int buttonSize = paddingBottom;
		barrageButton.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		imageView.layout(0, 0, width, height);
		int lw = loadingView.getMeasuredWidth();
		int lh = loadingView.getMeasuredHeight();
		// Centred: for width 1080 and lw 96 the left is 492 and the right is 588.
		loadingView.layout((width - lw) / 2, (height - lh) / 2, (width + lw) / 2, (height + lh) / 2);
		int size = barrageButton.getMeasuredWidth();
		barrageButton.layout((width - size) / 2, height - size, (width + size) / 2, height);
	}

	/**
	 * The header and footer are drawn over the page.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the header and footer text lands on top of the page.
		super.dispatchDraw(canvas);
		ReadConfig config = getConfig();
		textPaint.setColor(config.getTextColor());
		// An alpha of 160 out of 255 dims the configured text colour.
		textPaint.setAlpha(160);
		textPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		int width = getWidth();
		if (headerShown && !TextUtils.isEmpty(headerName)) {
			// Centres the text in the top padding. With paddingTop 60, ascent -24 and descent 6
			// the text height is 30, so the baseline is 15 + 24 = 39 and the text spans 15 to 45.
			float baseline = (paddingTop - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
			// The title may use the width minus both side margins and is cut with an ellipsis at
			// the end.
			String title = TextUtils.ellipsize(headerName, new android.text.TextPaint(textPaint),
					width - 2 * paddingLeft, TextUtils.TruncateAt.END).toString();
			canvas.drawText(title, paddingLeft, baseline, textPaint);
		}
		if (footerShown) {
			// Mirrors the header for the bottom strip. With height 1920, paddingBottom 60 and
			// descent 6 the baseline is 1920 - 15 - 6 = 1899, so the text spans 1875 to 1905
			// inside 1860 to 1920.
			float baseline = getHeight() - (paddingBottom - (metrics.descent - metrics.ascent)) / 2
					- metrics.descent;
			// The page number is drawn only once a page count is known.
			if (pageCount > 0) {
				canvas.drawText(pageNumber + "/" + pageCount, paddingLeft, baseline, textPaint);
			}
			drawClockAndBattery(canvas, baseline, metrics);
		}
	}

	private void drawClockAndBattery(Canvas canvas, float baseline, Paint.FontMetrics metrics) {
		CommonParam param = CommonParam.getInstance();
		float density = getDensity();
		// The battery is a 20×10 dp box, right-aligned at the margin. baseline + (ascent +
		// descent) / 2 is the text's vertical middle, and the box is centred on it.
		float batteryWidth = 20 * density;
		float batteryHeight = 10 * density;
		float right = getWidth() - paddingLeft;
		float top = baseline + (metrics.ascent + metrics.descent) / 2 - batteryHeight / 2;
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setStrokeWidth(density);
		float left = right - batteryWidth;
		// The body stops 2 dp short of the right edge; that strip holds the nub, which covers the
		// middle third of the height.
		canvas.drawRect(left, top, right - 2 * density, top + batteryHeight, textPaint);
		canvas.drawRect(right - 2 * density, top + batteryHeight / 3, right, top + batteryHeight * 2 / 3, textPaint);
		textPaint.setStyle(Paint.Style.FILL);
		// The level is clamped to 0..1. The fill is inset 1 dp on each side, so it can be at most
		// 16 dp wide: at density 2 and level 0.5 it is 16 px.
		float level = Math.max(0f, Math.min(1f, param.getmBatteryValue()));
		float inner = (batteryWidth - 2 * density - 2 * density) * level;
		canvas.drawRect(left + density, top + density, left + density + inner, top + batteryHeight - density, textPaint);
		String time = param.getmCurTime();
		if (!TextUtils.isEmpty(time)) {
			float timeWidth = textPaint.measureText(time);
			// The time is right-aligned 4 dp to the left of the battery.
			canvas.drawText(time, left - 4 * density - timeWidth, baseline, textPaint);
		}
	}

	/**
	 * Draws the page bitmap, then the notes and the selection.
	 */
	private static class PageImageView extends IPageImageView {
		private Bitmap bitmap;

		PageImageView(Context context) {
			super(context);
		}

		final void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A cached page may have been freed when its cache entry was dropped.
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
			// Runs after the bitmap, so the notes and the selection drawn by the superclass appear
			// over the page.
			super.onDraw(canvas);
		}
	}

	/**
	 * A small speech bubble: the page has barrages, a tap opens them.
	 */
	private static class BarrageButton extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		private final Path path = new Path();

		BarrageButton(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth();
			float h = getHeight();
			paint.setColor(ReadConfig.getInstance().getTextColor());
			// Drawn dimmer while setInteractive(false) has disabled the button.
			paint.setAlpha(isEnabled() ? 200 : 100);
			path.reset();
			// The bubble body covers the middle half of the width and 30% to 60% of the height;
			// the triangle below it, between 35% and 50% of the width, forms the tail.
			path.addRoundRect(new android.graphics.RectF(w * 0.25f, h * 0.3f, w * 0.75f, h * 0.6f), w * 0.08f,
					w * 0.08f, Path.Direction.CW);
			path.moveTo(w * 0.4f, h * 0.6f);
			path.lineTo(w * 0.35f, h * 0.72f);
			path.lineTo(w * 0.5f, h * 0.6f);
			path.close();
			canvas.drawPath(path, paint);
		}
	}
}
