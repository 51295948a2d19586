/*
 * Lists bought chapters. Each row shows "购买 " plus the chapter title, cut to two lines, along with
 * a price line joining gold and silver bell prices, a subtitle shared by all rows and a click
 * target. The Context must implement OnListener, because the constructor casts it; clicks report
 * only the row position. setChapters replaces the list while it holds fewer than 10 items and
 * appends after that.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.BoughtChapter;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalBoughtChapterAdapter extends BaseAdapter {
	private static final String TAG = PersonalBoughtChapterAdapter.class
			.getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	private List<BoughtChapter> chapters;
	/**
	 * One subtitle shared by every row. setSubtitle sends no notification, so rows already on
	 * screen change only when they are bound again.
	 */
	private String subtitle;
	OnListener listener;

	public PersonalBoughtChapterAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = (OnListener) context;
		setChapters((List<BoughtChapter>) null);
	}
	/**
	 * Returns the live backing list; changes made through it do not notify the list view.
	 */
	public final List<BoughtChapter>getChapters(){
		return chapters;
	}

	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Batches replace the list while it holds under 10 items and are appended after that; null
	 * input is ignored.
	 */
	public final void setChapters(List<BoughtChapter> chapters) {
		if (this.chapters == null) {
			this.chapters = new ArrayList<BoughtChapter>();
		}
		if (chapters != null) {
			if (this.chapters.size() < 10) {
				this.chapters.clear();
			}
			this.chapters.addAll(chapters);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PersonalBoughtChapterAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_bought_item, null);
			holder = new PersonalBoughtChapterAdapter.ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.bought_titleTV);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.bought_priceTV);
			holder.subtitleView = (TextView) convertView
					.findViewById(R.id.bought_subtitleTV);
			holder.clickView = (TextView) convertView
					.findViewById(R.id.bought_cllickTV);
			convertView.setTag(holder);
		} else {
			holder = (PersonalBoughtChapterAdapter.ViewHolder) convertView.getTag();
		}
		StringBuilder sbPrice=new StringBuilder();
		// The gold price is added only when nonzero. Example: gold 5 and silver 3 give "金铃铛5  |
		// 银铃铛3".
		if(chapters.get(position).getPayMainPrice().intValue()!=0){
			sbPrice.append("金铃铛");
			sbPrice.append(chapters.get(position).getPayMainPrice());
		}
		if(chapters.get(position).getPaySubPrice().intValue()!=0){
			// separator only between two prices
			if(chapters.get(position).getPayMainPrice().intValue()!=0){
				sbPrice.append("  |  ");
			}
			sbPrice.append("银铃铛");
			sbPrice.append(chapters.get(position).getPaySubPrice());
		}
		// The empty branch means: when both prices are zero, the zero-price resource string is
		// used as the whole price text.
		if(chapters.get(position).getPaySubPrice().intValue()!=0||chapters.get(position).getPayMainPrice().intValue()!=0)
		;
		else {
			sbPrice.append(context.getString(R.string.bought_price_zero));
		}
		holder.priceView.setText(sbPrice.toString());
		holder.priceView.setVisibility(View.VISIBLE);
		// The price line is hidden only when the built text is empty, which can happen only
		// through the zero-price resource string.
		if(StringUtil.isEmpty(sbPrice.toString())){
			holder.priceView.setVisibility(View.GONE);
		}
		holder.subtitleView.setText(subtitle);
		holder.clickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured at bind time and handed to the host listener.
				listener.onChapterClick(position);
			}
		});
		// 设置2行标题的情况
		holder.titleView.setText("购买  " + chapters.get(position).getChapterTitle());
		// A snapshot of the title as bound. The layout callback truncates only if the view still
		// shows this exact text, so a row rebound before layout is not overwritten with stale
		// text.
		final String textTel=holder.titleView.getText().toString();
		final TextView textView=holder.titleView;
		ViewTreeObserver vto = textView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed at once so the truncation runs on a single layout pass.
				textView.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				Layout textViewLayout = null;
				int lineCount = textView.getLineCount();
				if (textTel != null && lineCount > 2
						&& textTel.equals(textView.getText().toString())) {
					textView.setLines(2);
					// Keeps the last three characters of the full title so they can be appended
					// after the ellipsis.
					String decStr = textView.getText()
							.subSequence(textTel.length() - 3, textTel.length())
							.toString();
					textViewLayout = textView.getLayout();
					// Cuts six characters before the end of the second line, then adds "..." and
					// the saved tail. Example: a second line ending at offset 40 keeps characters
					// 0 to 33, then "..." and the last three characters.
					int indexEnd = textViewLayout.getLineEnd(1) - 6;
					// Titles whose second line ends within six characters of the start are left as
					// laid out.
					if (indexEnd > 0) {
						String decstr2 = textView.getText()
								.subSequence(0, indexEnd).toString();
						decstr2 = decstr2 + "...";
						decstr2 += decStr;
						textView.setText(decstr2);
					}
				}
			}
		});
		// 设置结束
		return convertView;
	}


	/**
	 * The Context passed to the constructor must implement this interface.
	 */
	public interface  OnListener{
		void onChapterClick(int position);
	}

	/**
	 * Caches the title, price, subtitle and click TextViews of one inflated row.
	 */
	class ViewHolder {
		TextView titleView;
		TextView priceView;
		TextView subtitleView;
		TextView clickView;
	}
}
