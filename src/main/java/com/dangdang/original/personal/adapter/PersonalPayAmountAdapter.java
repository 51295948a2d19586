/*
 * Backs a list of recharge options built from DepositActivityInfo. Each row shows the read-price
 * amount, the money amount formatted through the recharge_amount string, and a gift line whose tag
 * appears only when a gift exists. The list is kept by reference, so changes the caller makes to
 * it appear on the next refresh.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.domain.DepositActivityInfo;

import java.text.DecimalFormat;
import java.util.List;

public class PersonalPayAmountAdapter extends BaseAdapter {

	private List<DepositActivityInfo> activities;
	private Context context;

	/**
	 * Read once in the constructor and used as a String.format pattern, with the formatted amount
	 * as its one argument.
	 */
	private String amountFormat;

	public PersonalPayAmountAdapter(Context context, List<DepositActivityInfo> activities) {
		this.context = context;
		this.activities = activities;
		amountFormat = context.getString(R.string.recharge_amount);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
		return activities != null ? activities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.personal_pay_amount_item, null);
			holder.readPriceText = (TextView) convertView.findViewById(R.id.read_price);
			holder.amountText = (TextView) convertView.findViewById(R.id.pay_amount);
			holder.giftText = (TextView) convertView.findViewById(R.id.gift_price);
			holder.giftView = convertView.findViewById(R.id.gift_tag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DepositActivityInfo info = activities.get(position);
		holder.readPriceText.setText(info.getDepositReadPrice() + context.getString(R.string.recharge_desc));
		// The deposit money is divided by 100 and formatted with up to three decimals and no
		// trailing zeros, so 1000 gives 10 and 1050 gives 10.5.
		float amount = info.getDepositMoney() / 100f;
		DecimalFormat format = new DecimalFormat("#0.###");
		String amountStr = String.format(amountFormat, format.format(amount));
		holder.amountText.setText(amountStr);

		holder.giftText.setText(info.getDepositGiftReadPrice() + context.getString(R.string.gift_coin));

		// The gift text and its tag view are switched together in both directions, so a recycled
		// row never keeps the gift tag from an earlier option.
		if (info.getDepositGiftReadPrice() != 0) {
			holder.giftText.setVisibility(View.VISIBLE);
			holder.giftView.setVisibility(View.VISIBLE);
		} else {
			holder.giftText.setVisibility(View.GONE);
			holder.giftView.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView readPriceText;
		TextView amountText;
		TextView giftText;
		View giftView;
	}

}
