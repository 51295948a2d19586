package com.dangdang.original.personal.adapter;

import android.content.Context;

import com.dangdang.original.reader.domain.DepositActivityInfo;

import java.util.ArrayList;

/**
 * The recharge amounts in a grid; each cell is drawn as in PersonalPayAmountAdapter.
 */
public class AmountGridAdapter extends PersonalPayAmountAdapter {

	public AmountGridAdapter(Context context, ArrayList<DepositActivityInfo> activities) {
		super(context, activities);
	}
}
