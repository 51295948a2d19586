/*
 * Fills wallet card rows from Wallet items. Each row shows the activity name, remaining money, a
 * date range, and a remaining-time count with a unit of 天 or 年. The count comes from the effective
 * date minus the server time taken from OriginalConfigManager. The status value decides the count,
 * the three background drawables and the badge. updateWallets follows the same rule as the record
 * adapters: it replaces the list while it holds fewer than 10 items and appends otherwise.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.domain.Wallet;
import com.dangdang.zframework.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：我的钱包Adapter</p>
 */
public class PersonalWalletAdapter extends BaseAdapter {
	
	
    private static final String logTag = PersonalWalletAdapter.class.getSimpleName();
	/**
	 * <h1>描述：布局加载器</h1>
	 */
	private LayoutInflater inflater;
	
	/**
	 * <h1>描述：钱包列表</h1>
	 */
	private List<Wallet> wallets;
	
	/**
	 * <h1>描述：系统上下文环境</h1>
	 */
	private Context context;

	/**
	 * <p>功能描述：PersonalWalletAdapter</p>
	 * @param wallets
	 */
	public PersonalWalletAdapter(List<Wallet> wallets,Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The constructor passes the initial list through updateWallets, which creates the backing
		// list; a null list leaves it empty.
		updateWallets(wallets);
	}

	/**
	 * <p>功能描述：更新钱包</p>
	 */
	public final void  updateWallets(List<Wallet> wallets){
		if (this.wallets == null) {
			this.wallets = new ArrayList<Wallet>();
		}
		if (wallets != null) {
			// Fewer than 10 held wallets are replaced by the new data; 10 or more get the new data
			// appended. Null input changes nothing and does not notify.
			if(this.wallets.size() <10){
				this.wallets.clear();
			}
			this.wallets.addAll(wallets);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return wallets.size();
	}

	@Override
	public Object getItem(int arg0) {
		return wallets.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int  arg0, View view, ViewGroup arg2) {
		SilverHolder viewHolder;
		if (view == null) {
			// A row is inflated only when none is recycled. All its child views are cached in a
			// SilverHolder tag.
			view = inflater.inflate(R.layout.personal_silver_list_item, null);
			viewHolder = new SilverHolder();
			viewHolder.activityNameView = (TextView) view.findViewById(R.id.tv_activity_name);

			viewHolder.surplusMoneyView = (TextView) view.findViewById(R.id.tv_surplusMoney);

			viewHolder.extraView = (TextView) view.findViewById(R.id.extra);

			viewHolder.dateRangeView = (TextView) view.findViewById(R.id.tv_creation_date);

			viewHolder.dayCountView = (TextView) view.findViewById(R.id.tv_effective_date);


			viewHolder.leftBackground = (LinearLayout) view.findViewById(R.id.ll_leftBackground);
			viewHolder.middleBackground = (LinearLayout) view.findViewById(R.id.ll_wis_middle);
			viewHolder.rightBackground = (LinearLayout) view.findViewById(R.id.ll_background);

			viewHolder.badgeView = (ImageView) view.findViewById(R.id.iv_bg_seal);
			viewHolder.unitView = (TextView) view.findViewById(R.id.grand_total);

			view.setTag(viewHolder);
		} else {
			viewHolder = (SilverHolder) view.getTag();
		}

		Wallet wallet = wallets.get(arg0);
		// diff is in milliseconds and is negative once the server time has passed the effective
		// date.
		long diff = wallet.getEffectiveDateMsec() - OriginalConfigManager.getInstance().getServerTime();
		int day;

		//单位
		viewHolder.unitView.setText("天");

		int states = wallet.getStatus();
		// 钱包名称
		viewHolder.activityNameView.setText(wallet.getActivityName());
		// 剩余金额
		viewHolder.surplusMoneyView.setText("" + wallet.getSurplusMoney());
		// 日期起始时间
		String startDate = wallet.getCreationDateString().split(" ")[0];
		viewHolder.dateRangeView.setText(startDate + " 至 " + wallet.getEffectiveDateString());


		switch (states) {
		case 1:
			// Integer division by 86,400,000 truncates, so 3.5 days gives 3.
			day = (int) (diff / (24 * 60 * 60 * 1000));
			// 超过三位数时换算成年
			while (String.valueOf(day).length() > 3) {
				day /= 365;
				viewHolder.unitView.setText("年");
			}
			// Only status 1 uses the active artwork and hides the badge.
			viewHolder.leftBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.icon_arrow_fresh));
			viewHolder.middleBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.icon_arrow_bg));
			viewHolder.rightBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.icon_arrow_go));
			viewHolder.badgeView.setVisibility(View.GONE);
			break;
		// Status 2 shows the count as 0, uses the inactive backgrounds, and shows the badge with
		// its own seal image.
		case 2:
			day = 0;
			viewHolder.badgeView.setVisibility(View.VISIBLE);
			viewHolder.leftBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_right_out));
			viewHolder.middleBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wis_middle_bg_copy));
			viewHolder.rightBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_left_out));
			viewHolder.badgeView.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.icon_seal_shang_copy));
			break;

		case 3:
			// Status 3 sets day to 0, hides the badge and uses the inactive backgrounds.
			day = 0;
			viewHolder.badgeView.setVisibility(View.GONE);
			viewHolder.leftBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_right_out));
			viewHolder.middleBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wis_middle_bg_copy));
			viewHolder.rightBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_left_out));
							break;

		// 已领取
		case 4:
			viewHolder.badgeView.setVisibility(View.VISIBLE);
			viewHolder.badgeView.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.icon_seal_yi_lingqu_copy));
			viewHolder.leftBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_right_out));
			viewHolder.middleBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wis_middle_bg_copy));
			viewHolder.rightBackground.setBackgroundDrawable(BitmapUtil.getDrawable(context, R.drawable.wallet_left_out));
			
		default:
			day = 0;
			break;
		}
		// The count is written after the switch, so every status path ends with a value in
		// dayCountView.
		viewHolder.dayCountView.setText(String.valueOf(day));
		return view;
	}

	/**
	 * <p>描述：钱包样式类</p>
	 */
	static class SilverHolder {
		
		/**
		 * <h1>描述：活动名称</h1>
		 */
		TextView activityNameView;
		
		/**
		 * <h1>描述：余额</h1>
		 */
		TextView surplusMoneyView;

		/**
		 * <h1>描述：额外信息</h1>
		 */
		TextView extraView; 
		
		/**
		 * <h1>描述：钱包时间范围</h1>
		 */
		TextView dateRangeView; 
		
		/**
		 * <h1>描述：钱包所剩天数</h1>
		 */
		TextView dayCountView; 
		
		/**
		 * <h1>描述：左侧钱包样式</h1>
		 */
		LinearLayout leftBackground; 
		
		/**
		 * <h1>描述： 中间钱包样式</h1>
		 */
		LinearLayout  middleBackground; 
		
		/**
		 * <h1>描述：右侧钱包样式</h1>
		 */
		LinearLayout  rightBackground;  
		
		/**
		 * <h1>描述：状态标志</h1>
		 */
		ImageView badgeView;
		
		/**
		 * <h1>描述：单位</h1>
		 */
		TextView unitView;
	}
}
