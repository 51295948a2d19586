/*
 * Shows the server's list of recommended apps and, when one is tapped, opens it, installs its
 * downloaded apk or downloads it first. init builds the adapter and calls loadApps, whose
 * GetRecommendAppListRequest turns the reply into a message on the handler: a list goes to
 * onDataMessage, an error code to onUiMessage. Icons come either straight from ImageManager or
 * later through iconListener. Downloads run on their own thread, are kept to one per URL by the
 * downloading set, and report back through the handler, where a success stores the apk path before
 * installing.
 */
package com.dangdang.original.personal.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.R;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.personal.adapter.PersonalAppListAdapter;
import com.dangdang.original.personal.domain.RecommendApp;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 推荐应用。The list comes from the server; a tap opens an installed app, installs a downloaded
 * apk or downloads it. The preferences map an app's download URL to its downloaded apk.
 */
public class PersonalRecommendAppActivity extends PersonalBaseActivity implements
		PersonalAppListAdapter.OnItemListener {

	/**
	 * Keyed by download URL, valued by the apk's absolute path. The adapter gets the same object.
	 */
	private SharedPreferences preferences;
	private PersonalAppListAdapter adapter;
	/**
	 * Download URLs being fetched now.
	 */
	private final Set<String> downloading = new HashSet<String>();

	/**
	 * Called for icons that were not ready when the list arrived. A null drawable, or an adapter
	 * not yet built, is ignored.
	 */
	private final ImageManager.DrawableListener iconListener = new ImageManager.DrawableListener() {
		@Override
		public void onImageLoaded(String url, Drawable drawable) {
			if (drawable != null && adapter != null) {
				setIcon(url, drawable);
			}
		}
	};

	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.personal_app_list);
		super.init(savedInstanceState);
		handler = new MyHandler(this);
		rootView = (ViewGroup) getWindow().getDecorView();
		preferences = getSharedPreferences("recommend_app", MODE_PRIVATE);
		ListView listView = (ListView) findViewById(R.id.list_view);
		adapter = new PersonalAppListAdapter(this, listView, preferences);
		adapter.addApps(null);
		listView.setAdapter(adapter);
		loadApps();
	}

	private void loadApps() {
		// Keeps to one request at a time, so a retry tap while a load is under way does nothing.
		if (!loading) {
			loading = true;
			showLoading(rootView, 0);
			sendRequest(new GetRecommendAppListRequest(handler));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onDataMessage(Message msg) {
		// Never null: when appList is missing, the request parses "[]", which gives an empty list
		// and the empty tip.
		List<RecommendApp> apps = (List<RecommendApp>) msg.obj;
		if (apps.isEmpty()) {
			showTipView(R.drawable.empty_data, R.string.personal_app_empty, 0);
			bottomBar.setVisibility(View.VISIBLE);
			return;
		}
		bottomBar.setVisibility(View.GONE);
		for (RecommendApp app : apps) {
			// Icons that are already available are set now; the rest come through iconListener.
			// The logTag lets releaseResources cancel them.
			Drawable icon = ImageManager.getInstance().getImageDrawable(app.getIconUrl(), iconListener, logTag);
			if (icon != null) {
				app.setIcon(icon);
			}
		}
		adapter.addApps(apps);
	}

	@Override
	public final void onUiMessage(Message msg) {
		// 9998 is the code onNetError builds, so only a network failure shows the load-failed
		// view; any server error shows the empty view.
		if (msg.obj instanceof ResultExpCode && "9998".equals(((ResultExpCode) msg.obj).errorCode)) {
			showLoadFailed();
		} else {
			showEmptyData();
		}
		bottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void onButtonClick() {
		loadApps();
	}

	/**
	 * Every item sharing this icon URL gets the drawable, and a single notifyDataSetChanged then
	 * redraws them all.
	 */
	private void setIcon(String iconUrl, Drawable icon) {
		for (int i = 0; i < adapter.getCount(); i++) {
			RecommendApp app = (RecommendApp) adapter.getItem(i);
			if (iconUrl.equals(app.getIconUrl())) {
				app.setIcon(icon);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemClick(RecommendApp app) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A launch intent means the package is installed.
		if (launch != null) {
			startActivity(launch);
			return;
		}
		// "" is the default when nothing was ever downloaded. The file may also have been deleted
		// since, so it is checked before installing.
		String path = preferences.getString(app.getAppUrl(), "");
		if (path.length() > 0 && new File(path).exists()) {
			installApk(new File(path));
		} else if (downloading.add(app.getAppUrl())) {
			UiUtil.showToast(R.string.personal_app_downloading);
			// The file is named after the package in the apk folder, so a later download of the
			// same app writes to the same path.
			download(app.getAppUrl(), new File(DDFileManager.getApkDirPath(), app.getPackageName() + ".apk"));
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This MIME type makes the system hand the file to its package installer.
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Fetches the apk on a thread; the result is handled on the main thread.
	 */
	private void download(final String url, final File apk) {
		new Thread() {
			@Override
			public void run() {
				// Becomes true only once the copy loop has ended with no exception. Any failure to
				// open, read or write leaves it false.
				boolean done = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						InputStream in = connection.getInputStream();
						try {
							OutputStream out = new FileOutputStream(apk);
							try {
								byte[] buffer = new byte[8192];
								int read;
								while ((read = in.read(buffer)) > 0) {
									out.write(buffer, 0, read);
								}
								done = true;
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A final copy of done so the posted Runnable can read it.
				final boolean success = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onDownloadFinished(url, apk, success);
					}
				});
			}
		}.start();
	}

	void onDownloadFinished(String url, File apk, boolean success) {
		// Removed first, whatever the outcome, so a later tap can try again.
		downloading.remove(url);
		if (success) {
			// Once recorded, the next tap installs straight from the file. The adapter holds these
			// preferences and is redrawn.
			preferences.edit().putString(url, apk.getAbsolutePath()).commit();
			adapter.notifyDataSetChanged();
			installApk(apk);
		} else {
			// Removes any partly written file.
			apk.delete();
			UiUtil.showToast(R.string.personal_app_download_failed);
		}
	}

	@Override
	protected final void releaseResources() {
		// Cancels icon loads still pending under this screen's tag.
		ImageManager.getInstance().cancelRequests(logTag);
	}

	@Override
	public final int getPageType() {
		return 24;
	}

	/**
	 * action=getRecommendAppList: data.appList holds the apps (name, intro, appUrl, iconUrl,
	 * packageName). 120 carries the list, 119 a ResultExpCode.
	 */
	static class GetRecommendAppListRequest extends OriginalStringRequest {
		private final Handler handler;

		GetRecommendAppListRequest(Handler handler) {
			super((byte) 0);
			this.handler = handler;
			setCharset("utf-8");
		}

		@Override
		public String getAction() {
			return "getRecommendAppList";
		}

		/**
		 * The action sends no parameters.
		 */
		@Override
		public void appendParams(StringBuilder params) {
		}

		@Override
		protected void onResult(NetResult netResult, ResultExpCode expCode, JSONObject data) {
			// Passes the server's code on unchanged.
			if (!isSuccess(expCode)) {
				handler.sendMessage(handler.obtainMessage(119, expCode));
				return;
			}
			JSONArray list = data == null ? null : data.getJSONArray("appList");
			List<RecommendApp> apps = JSON.parseArray(list == null ? "[]" : list.toJSONString(), RecommendApp.class);
			handler.sendMessage(handler.obtainMessage(120, apps));
		}

		@Override
		protected void onNetError(NetResult netResult) {
			// A network error carries no server code, so one is built with "9998" for onUiMessage
			// to tell it apart.
			ResultExpCode expCode = new ResultExpCode();
			expCode.errorCode = "9998";
			handler.sendMessage(handler.obtainMessage(119, expCode));
		}
	}
}
