package com.dangdang.original.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;

/**
 * A row of title tabs with a line under the selected one that slides to a newly selected tab.
 * Tabs are numbered from 1. A tap selects the tab and tells the listener, even when the tab was
 * already selected; selectTab only moves the selection.
 */
public class ScrollTitleView extends LinearLayout {

	public interface OnSelectionListener {
		void onSelected(int index);
	}

	public static class OneTitle {
		final String title;

		public OneTitle(String title) {
			this.title = title;
		}
	}

	private static final int LINE_DP = 2;
	private static final long SLIDE_MS = 200;

	private final LinearLayout tabLayout;
	private final LinearLayout lineLayout;
	private final View line;
	private TextView[] tabViews = new TextView[0];
	private int selectedIndex = 1;
	private OnSelectionListener selectionListener;

	public ScrollTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// The line sits in a row whose weight sum is the tab count, so it is one tab wide.
		lineLayout = new LinearLayout(context);
		lineLayout.setOrientation(HORIZONTAL);
		line = new View(context);
		line.setBackgroundColor(getResources().getColor(R.color.red));
		lineLayout.addView(line, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LINE_DP,
				getResources().getDisplayMetrics());
		addView(lineLayout, new LayoutParams(LayoutParams.MATCH_PARENT, lineHeight));
	}

	public final void setTitles(OneTitle[] titles) {
		tabLayout.removeAllViews();
		tabViews = new TextView[titles.length];
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			final int index = i + 1;
			TextView tab = new TextView(getContext());
			tab.setText(titles[i].title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
					if (selectionListener != null) {
						selectionListener.onSelected(index);
					}
				}
			});
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			tabViews[i] = tab;
		}
		lineLayout.setWeightSum(Math.max(1, titles.length));
		selectedIndex = 1;
		updateTabColors();
		line.animate().cancel();
		line.setTranslationX(0);
	}

	public final void setOnSelectionListener(OnSelectionListener listener) {
		this.selectionListener = listener;
	}

	/**
	 * Selects tab index (from 1) and slides the line under it, without telling the listener.
	 */
	public final void selectTab(int index) {
		selectedIndex = index;
		updateTabColors();
		line.animate().translationX(lineOffset()).setDuration(SLIDE_MS).start();
	}

	/**
	 * The selected tab, counted from 1.
	 */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	private float lineOffset() {
		if (tabViews.length == 0) {
			return 0;
		}
		return (float) getWidth() * (selectedIndex - 1) / tabViews.length;
	}

	private void updateTabColors() {
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(getResources().getColorStateList(
					i + 1 == selectedIndex ? R.color.red : R.color.text_tab_normal));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		line.animate().cancel();
		line.setTranslationX(lineOffset());
	}
}
