/*
 * Shows the account's virtual-coin balance in a list header above the wallet records, and loads
 * those records with RechargeExpireQueryRequest, whose replies reach onDataMessage or onUiMessage
 * through a MyHandler. Each reply that carries records is regrouped by status before the adapter
 * receives it. An error reply selects a failure or empty view and shows the bottom bar, and the
 * next non-empty reply hides the bar again. A broadcast receiver is registered in init and
 * unregistered in releaseResources, and it redraws the balance whenever it changes elsewhere.
 */
package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.RechargeExpireQueryRequest;
import com.dangdang.original.personal.adapter.PersonalWalletAdapter;
import com.dangdang.original.personal.domain.Wallet;
import com.dangdang.original.personal.domain.WalletHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
  * @ClassName: PersonalWalletActivity
  * @Description: 我的钱包
 */
public class PersonalWalletActivity extends PersonalBaseActivity {
	/**
	 * 列表展示控件
	 */
	private ListView listView;
	/**
	 *列表钱包列表 
	 */
	private List<Wallet> wallets;
	/**
	 * 列表展示适配器
	 */
	PersonalWalletAdapter adapter;
	/**
	 * 虚拟金币余额展示控件
	 */
	TextView balanceView;
	private RechargeExpireQueryRequest rechargeExpireRequest;
	private MyHandler handler5;
	/**
	 * @Fields firstLoad : 底部栏显示标志
	 */
	private boolean firstLoad = false;
	
	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(2130903129);
		super.init(savedInstanceState);
		wallets = new ArrayList<Wallet>();
		rootView = (ViewGroup) getWindow().getDecorView();
		handler5 = new MyHandler(this);
		listView = (ListView) findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		adapter = new PersonalWalletAdapter(wallets, this);
		// The balance header is a separately inflated layout. addHeaderView runs before setAdapter
		// because older ListView versions reject headers added after an adapter has been set.
		View view = LayoutInflater.from(this).inflate(2130903156, null);
		balanceView = (TextView) view.findViewById(R.id.virtual_money);
		balanceView.setText("" + AccountManager.getInstance().getUser().getMainBalance());
		listView.addHeaderView(view);
		listView.setAdapter(adapter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.original.broadcast.refresh.wallet_gold");
		// 虚拟金币余额发生变化
		registerReceiver(refreshReceiver, filter);
		
		// 加载数据
		requestWallets();
	}
	
	/**
	 * 
	  * @Title: requestWallets
	  * @Description:  请求详细充值记录
	 */
	private void requestWallets() {
		// A new query is issued only while no other is marked as loading, so repeated triggers do
		// not stack requests.
		if (!loading) {
			loading = true;
			showLoading(rootView, 0);
			String lastItemId = "";
			// The paging cursor is the attach-account item id of the last wallet in the list, or
			// an empty string when the list is empty, as on the first load.
			if ((wallets.size() - 1) >= 0) {
				lastItemId = wallets.get(wallets.size() - 1).getAttachAccountItemsId();
			}
			rechargeExpireRequest = new RechargeExpireQueryRequest("ASC", lastItemId , handler5);
			sendRequest(rechargeExpireRequest);
		}
	}
	
	/**
	 * Re-runs the same query, and is ignored while one is still loading.
	 */
	@Override
	protected final void onButtonClick() {
		requestWallets();
	}
	
	/**
	 * 虚拟金币余额发生变化
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new balance is read back from AccountManager, not from the intent's extras.
			if ("android.original.broadcast.refresh.wallet_gold".equals(intent.getAction())) {
				balanceView.setText("" + AccountManager.getInstance().getUser().getMainBalance());
				adapter.notifyDataSetChanged();
			}
		};
	};

    @Override
    protected final void releaseResources() {
        unregisterReceiver(refreshReceiver);
    }

	@Override
	public final int getPageType() {
		return 22;
	}

    @Override
	public final void onDataMessage(Message message) {
		WalletHolder holder = (WalletHolder) message.obj;
		// Null holders, null results and empty results are ignored, so the list keeps what it
		// showed before.
		if (null != holder && null != holder.getResult() && holder.getResult().size() > 0) {
			//	按状态 1、4、2、3 的顺序排列
			List<Wallet> list = new ArrayList<Wallet>();
			// Records are regrouped into the status order 1, 4, 2, 3, keeping the server's order
			// inside each group. For example, statuses [2, 1, 3, 4, 1] become [1, 1, 4, 2, 3].
			// Records with any other status fall into no group and are not shown.
			List<Wallet> temp = holder.getResult();
			for (Wallet wallet : temp) {
				if (wallet.getStatus() == 1) {
					list.add(wallet);
				}
			}
			// Each removeAll strips the records already picked from the holder's own list, so the
			// next pass scans only what is left.
			temp.removeAll(list);
			for (Wallet wallet : temp) {
				if (wallet.getStatus() == 4) {
					list.add(wallet);
				}
			}
			temp.removeAll(list);
			for (Wallet wallet : temp) {
				if (wallet.getStatus() == 2) {
					list.add(wallet);
				}
			}
			temp.removeAll(list);
			for (Wallet wallet : temp) {
				if (wallet.getStatus() == 3) {
					list.add(wallet);
				}
			}
			temp.removeAll(list);
			adapter.updateWallets(list);

			// 隐藏底部栏
			if (firstLoad) {
				// firstLoad is true only after an error reply has shown the bar, so the first
				// successful reply after that hides the bar and clears the flag.
				bottomBar.setVisibility(View.GONE);
				firstLoad = false;
			}
		}
	}

	@Override
	public final void onUiMessage(Message message) {
		if (null != message && message.obj instanceof ResultExpCode) {
			// Error code "9998" selects the load-failed view; every other code is treated as an
			// empty result.
			if ("9998".equals(((ResultExpCode) message.obj).errorCode)) {
				showLoadFailed();
			} else {
				showEmptyData();
			}
			// 显示底部栏
			if (!firstLoad) {
				bottomBar.setVisibility(View.VISIBLE);
				firstLoad = true;
			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
