package com.dangdang.original.shelf.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseFragment;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.MathExtendUtil;

import java.util.Locale;

/**
 * Wi-Fi import tab. While it is shown the transfer server runs, and the page gives the address to
 * open in a browser on the same network. Uploads land in the originalwifi folder and are added to
 * the shelf by the server.
 */
public class WifiFragment extends OriginalBaseFragment {

	/**
	 * The port WifiManager listens on.
	 */
	private static final int PORT = 11111;

	private View rootView;
	private View addressLayout;
	private TextView addressText;
	private View addressTip;
	private View connectTip;
	private TextView storagePathText;
	private TextView storageSizeText;

	/**
	 * The first request of a browser shows the connected tip; every book the server adds changes
	 * the free space.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("wifi_connecting".equals(intent.getAction())) {
				connectTip.setVisibility(View.VISIBLE);
			} else {
				showStorage();
			}
		}
	};

	@Override
	public View createView(LayoutInflater inflater) {
		rootView = inflater.inflate(R.layout.wifi, null);
		addressLayout = rootView.findViewById(R.id.wifi_address_layout);
		addressText = (TextView) rootView.findViewById(R.id.wifi_address_show_text);
		addressTip = rootView.findViewById(R.id.wifi_address_tip);
		connectTip = rootView.findViewById(R.id.connect_tip_layout);
		storagePathText = (TextView) rootView.findViewById(R.id.wifi_storage_path);
		storageSizeText = (TextView) rootView.findViewById(R.id.wifi_storage_size);
		connectTip.setVisibility(View.GONE);
		showAddress();
		showStorage();

		IntentFilter filter = new IntentFilter();
		filter.addAction("wifi_connecting");
		filter.addAction("dangdang.broadcast.refresh.booklist");
		// Unregistered in onFragmentDestroy.
		getActivity().registerReceiver(receiver, filter);
		// The server adds uploaded books through TxtCommonParam, which needs an Activity.
		WifiServerRunner.start(getActivity());
		return rootView;
	}

	private void showAddress() {
		String ip = getWifiAddress();
		if (ip == null) {
			addressLayout.setBackgroundResource(R.drawable.wifi_address_error_bg);
			addressText.setText(R.string.wifi_not_connected);
			addressTip.setVisibility(View.GONE);
		} else {
			addressLayout.setBackgroundResource(R.drawable.wifi_address_default_bg);
			addressText.setText("http://" + ip + ":" + PORT);
			addressTip.setVisibility(View.VISIBLE);
		}
	}

	private void showStorage() {
		storagePathText.setText(DDFileManager.getOriginalWifiPath());
		storageSizeText.setText(getString(R.string.wifi_storage_free,
				MathExtendUtil.toMegabytes(DeviceUtil.getAvailableStorage())));
	}

	/**
	 * The phone's address on the Wi-Fi network, or null when it is not on one.
	 */
	private String getWifiAddress() {
		android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) getActivity()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			return null;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info == null ? 0 : info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		// The address comes in an int with its first byte lowest.
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff,
				(ip >> 24) & 0xff);
	}

	@Override
	public void onAnimationEnd() {
	}

	@Override
	public void onFragmentDestroy() {
		WifiServerRunner.stop();
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered: the view was never created
		}
	}
}
