/*
 * Fills recharge-record rows from ConsumerDeposit items. Each row shows the payment method, the
 * pay time as "yyyy-MM-dd HH:mm:ss", and an info line built from two spannable pieces, with the
 * main and sub amounts coloured. The constructor and updateRecords share one update rule: the held
 * list is replaced while it holds fewer than 10 items, and appended to otherwise.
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
import com.dangdang.original.personal.domain.ConsumerDeposit;
import com.dangdang.zframework.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：充值记录界面Adapter</p>
 */
public class PersonalRechargeRecordsAdapter extends BaseAdapter {

	private static final String logTag = PersonalRechargeRecordsAdapter.class.getSimpleName();
	/**
	 * <h1>描述：布局加载器</h1>
	 */
	private LayoutInflater inflater;
	/**
	 * <h1>描述：充值记录列表</h1>
	 */
	private List<ConsumerDeposit> records;

	/**
	 * <h1>描述：系统上下文环境</h1>
	 */
	private Context context;

	/**
	 * <p>功能描述：PersonalRechargeRecordsAdapter</p>
	 * @param records
	 */
	public PersonalRechargeRecordsAdapter(List<ConsumerDeposit> records, Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The constructor routes the initial list through updateRecords, which creates the backing
		// list and copies the given items into it.
		updateRecords(records);
	}

	/**
	 * <p>功能描述：返回充值记录</p>
	 * @return
	 */
	public final List<ConsumerDeposit> getRecords() {
		return records;
	}

	/**
	 * <p>功能描述：更新数据</p>
	 */
	public final void updateRecords(List<ConsumerDeposit> records) {
		if (this.records == null) {
			this.records = new ArrayList<ConsumerDeposit>();
		}
		// Holding fewer than 10 items means the incoming records replace them. At 10 or more, they
		// are appended, so a first page of 10 followed by another page of 10 gives 20 rows.
		if(this.records.size() <10){
		  this.records.clear();
		 }
		this.records.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			// The row is inflated only when there is no recycled view. The holder cached in the
			// tag keeps later binds from calling findViewById.
			view = inflater.inflate(R.layout.personal_recharge_records_list_item, null);
			viewHolder = new ViewHolder();


			viewHolder.titleView = (TextView) view.findViewById(R.id.recharger_info);
			viewHolder.paymentView = (TextView) view.findViewById(R.id.payment);
			viewHolder.timeView = (TextView) view.findViewById(R.id.time);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 支付方式
		String payment = records.get(arg0).getPayment();
		viewHolder.paymentView.setText(payment);
		// 充值时间
		String timeString = DateUtil.formatDate(records.get(arg0).getPayTime(), "yyyy-MM-dd HH:mm:ss");
		viewHolder.timeView.setText(timeString);
		// 充值信息
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// "充值" (2 characters) plus "金铃铛" (3 characters) puts the main amount at index 5. A
		// mainGold of 120 colours indices 5 to 8, which stops before the following " , ".
		builder.append("充值");

		builder.append("金铃铛" + (records.get(arg0).getMainGold()) + " , ");
		builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.top_tab_tiltle)), 5, 5 + Integer.toString(records.get(arg0).getMainGold()).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// subGoldLength is the digit count of the sub amount. "赠送银铃铛" is 5 chars, so
		// subGold 30 colours indices 5 to 7 of builder2.
		int subGoldLength = Integer.toString(records.get(arg0).getSubGold()).length();
		SpannableStringBuilder builder2 = new SpannableStringBuilder();
		builder2.append("赠送银铃铛" + (records.get(arg0).getSubGold()));
		builder2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.top_tab_tiltle)), 5, 5 + subGoldLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Appending builder2 carries its colour span along, shifted to the new position, so the
		// offsets computed inside builder2 stay correct in the combined text.
		builder.append(builder2);
		viewHolder.titleView.setText(builder);

		return view;
	}

	/**
	 * <p>描述：内部类</p>
	 */
	class ViewHolder {

		/**
		 * <h1>描述：充值内容</h1>
		 */
		TextView titleView;
		
		/**
		 * <h1>描述：支付方式</h1>
		 */
		TextView paymentView;

		/**
		 * <h1>描述：充值时间</h1>
		 */
		TextView timeView;
	}
}
