/*
 * Backs a list of OtherConsume records, each shown as a price line, a timestamp and a content line
 * whose detail part is highlighted in orange. setConsumes fills the list, either replacing or
 * appending. getView builds the price text from the main and sub prices and picks the content
 * format from the record's consume_tpye code. The constructor calls setConsumes(null) only to
 * create the empty list, so getCount works before any data arrives.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.OtherConsume;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalOtherCosumeAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = PersonalOtherCosumeAdapter.class.getSimpleName();

	/** 缓存 赠送，打赏等 **/
	private List<OtherConsume> consumes;

	private LayoutInflater inflater;
	private Context context;

	public PersonalOtherCosumeAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);

		setConsumes(null);
	}

	/**
	 * Replaces the rows when fewer than ten are held and appends otherwise. With 4 rows, a batch
	 * of 10 leaves 10; with 10 rows, another batch of 10 gives 20. Null input creates the list if
	 * it is missing, but changes nothing else and sends no notification.
	 */
	public final void setConsumes(List<OtherConsume> consumes) {

		if (this.consumes == null) {
			this.consumes = new ArrayList<OtherConsume>();
		}

		if (consumes != null) {
			if (this.consumes.size() < 10) {
				this.consumes.clear();
			}
			this.consumes.addAll(consumes);

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return consumes.size();
	}

	@Override
	public Object getItem(int position) {
		return consumes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personal_other_consume_item, null);

			holder = new ViewHolder();
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.priceText = (TextView) convertView.findViewById(R.id.amount);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.extraText = (TextView) convertView.findViewById(R.id.balance);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The main price comes first, then the separator only when both prices are non-zero, then
		// the sub price. Main 5 with sub 0 gives the main label followed by 5. Main 5 with sub 3
		// gives both parts joined by the bar separator. Both 0 gives the free string.
		StringBuilder priceFormat = new StringBuilder();
		if (consumes.get(position).getMainPrice() != 0) {
			priceFormat.append("金铃铛");
			priceFormat.append(consumes.get(position).getMainPrice());
		}
		if (consumes.get(position).getSubPrice() != 0 && consumes.get(position).getMainPrice() != 0) {
			priceFormat.append("  |  ");
		}
		if (consumes.get(position).getSubPrice() != 0) {
			priceFormat.append("银铃铛");
			priceFormat.append(consumes.get(position).getSubPrice());
		}
		if (consumes.get(position).getSubPrice() == 0 && consumes.get(position).getMainPrice() == 0) {
			priceFormat.append(context.getString(R.string.free));
		}
		holder.priceText.setText(priceFormat.toString());
		// Visibility is reset to VISIBLE first because an earlier bind may have hidden this
		// recycled row's price.
		holder.priceText.setVisibility(View.VISIBLE);
		if (StringUtil.isEmpty(priceFormat.toString())) {
			holder.priceText.setVisibility(View.GONE);
		}

		holder.timeText.setText(DateUtil.formatDate(consumes.get(position).getConsumeTime(), "yyyy-MM-dd HH:mm:ss"));
		// The extra text view is always hidden and the content is cleared first, so a code that
		// matches none of the four branches shows an empty content line.
		holder.extraText.setVisibility(View.GONE);
		String consumeType = consumes.get(position).getConsumeType();
		int consume_tpye = consumes.get(position).getConsume_tpye();
		String consumeContent = consumes.get(position).getConsumeContent();
		holder.contentText.setText("");

		if (OtherConsume.CONSUME_TPYE_DASHANG == consume_tpye) {
			// start skips the type and the one-character colon, and end adds the two title
			// brackets around the content. With type 打赏 (2 characters) and content ABC, the text
			// is 打赏：《ABC》 with start 3 and end 8, which covers 《ABC》.
			int start = consumeType.length() + 1;
			int end = start + 2 + consumeContent.length();

			SpannableStringBuilder style = new SpannableStringBuilder(consumeType + "：《" + consumeContent + "》");
			ForegroundColorSpan foregroundColorSpan_other = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
			style.setSpan(foregroundColorSpan_other, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(style);
		} else if (OtherConsume.CONSUME_TPYE_BUY_FUDAI == consume_tpye) {
			int start = consumeType.length() + 1;
			int end = start + consumeContent.length();

			SpannableStringBuilder style = new SpannableStringBuilder(consumeType + "：" + consumeContent);
			ForegroundColorSpan foregroundColorSpan_other = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
			style.setSpan(foregroundColorSpan_other, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(style);
		} else if (OtherConsume.CONSUME_TPYE_BUY_MONTH == consume_tpye) {
			// 3:包月
			String month = String.valueOf(StringUtil.parseInt(consumeContent, 0) / 30);

			int start = consumeType.length() + 1;
			// The 6 extra characters are the fixed suffix after the month number. With month 3,
			// the span covers 3个月包月权限, which is 1 + 6 characters.
			int end = start + month.length() + 6;

			SpannableStringBuilder style = new SpannableStringBuilder(consumeType + "：" + month + "个月包月权限");
			ForegroundColorSpan foregroundColorSpan_other = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
			style.setSpan(foregroundColorSpan_other, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(style);
		} else if (OtherConsume.CONSUME_TPYE_SEND_HONGBAO == consume_tpye) {
			// Uses the same layout as the previous branch, with only the text after the colon
			// highlighted.
			int start = consumeType.length() + 1;
			int end = start + consumeContent.length();

			SpannableStringBuilder style = new SpannableStringBuilder(consumeType + "：" + consumeContent);
			ForegroundColorSpan foregroundColorSpan_other = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
			style.setSpan(foregroundColorSpan_other, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(style);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView contentText;
		public TextView priceText;
		public TextView timeText;
		public TextView extraText;
	}
}
