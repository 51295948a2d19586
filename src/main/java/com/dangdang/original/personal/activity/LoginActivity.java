/*
 * Hosts an in-app web login page and turns its custom-scheme navigations into app actions. init
 * builds the views, loads the URL from getLoginUrl and registers two broadcast receivers, which
 * releaseResources later unregisters. Each navigation goes through the WebViewClient to handleUrl.
 * That method cancels login, saves a PersonalUser and closes with RESULT_OK, shows a bind failure,
 * or starts weixin login. The weixin code comes back by broadcast and reloads the page with it,
 * and mWeixinLoginPending ties the loading overlay shown for that reload to whichever page
 * callback or result URL arrives first.
 */
package com.dangdang.original.personal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.WeiXinLoginUtil;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ConfigManager;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录，注册界面
 */
public class LoginActivity extends PersonalBaseActivity implements OnClickListener {

	/**
	 * Shown in place of the WebView when loadLoginPage finds no network; its reload button calls
	 * loadLoginPage again.
	 */
	public View mNoNetworkView;
	private PersonalUser mUser;

	View mDecorView;
	WebView mWebView;

	/**
	 * True from the moment a weixin code triggers a reload until a page finishes or fails, or a
	 * success or bind-fail URL arrives; while it is true the loading overlay stays up.
	 */
	boolean mWeixinLoginPending;

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			// URLs may carry login tokens, so they are not logged
			LogM.d("LoginActivity", "onPageFinished");
			// Any finished page ends a pending weixin reload, so the overlay shown by the code
			// receiver is removed here.
			mWeixinLoginPending = false;
			hideLoading((ViewGroup) mDecorView);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogM.d("LoginActivity", "onPageStarted");
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LogM.d("LoginActivity", "onReceivedError");
			mWeixinLoginPending = false;
			hideLoading((ViewGroup) mDecorView);
		}

		// Returns true for every URL, so the WebView never hands navigation elsewhere; URLs that
		// handleUrl does not claim are loaded in this same view.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogM.d("LoginActivity", "shouldOverrideUrlLoading");
			boolean handle = handleUrl(url);
			if (!handle) {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
			LogM.d("LoginActivity", "onReceivedSslError");
			// Cancelling stops this load outright instead of proceeding past the certificate
			// problem.
			handler.cancel(); // 证书无效时不继续加载
		}
	};

	/**
	 * Recognises four schemes by prefix and returns true when one of them matched, false for
	 * ordinary web URLs. The success and bind-fail branches parse a query-like tail: the whole URL
	 * is decoded once, split on the scheme text and then on '&', and each 'key=value' pair is
	 * decoded again into a map.
	 */
	final boolean handleUrl(String url) {
		boolean result = false;
		if (url.startsWith("loginback://")) {
			cancelLogin();

			result = true;
		} else if (url.startsWith("loginsuccess://")) { // 返回成功
			result = true;

			// The result URL arrived, so a weixin reload still marked pending is ended here as
			// well, even if onPageFinished has not run.
			if (mWeixinLoginPending) {
				mWeixinLoginPending = false;
				hideLoading((ViewGroup) mDecorView);
			}

			boolean decoded = true;
			try {
				// On a decode failure a toast is shown and the parse below is skipped.
				url = URLDecoder.decode(url, "utf-8");
			} catch (Exception e1) {
				e1.printStackTrace();
				UiUtil.showToast(R.string.failed_to_login);
				decoded = false;
			}

			if (decoded) {
				String data[] = url.split("loginsuccess://");
				if (data != null && data.length == 2) {
					String param[] = data[1].split("&");
					if (param != null && param.length > 0) {
						Map<String, String> map = new HashMap<String, String>();
						for (String p : param) {
							// A pair must split into exactly two parts or it is dropped: "a=b" is
							// kept, while "a=" (one part) and "a=b=c" (three parts) are ignored.
							String member[] = p.split("=");
							if (member != null && member.length == 2) {
								try {
									String value = URLDecoder.decode(member[1], "utf-8");
									map.put(member[0], value);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Keys missing from the map keep these defaults; the login type defaults
						// to "dd".
						String sessionID = "";
						String display_id = "";
						String email = "";
						String nickname = "";
						String type = "dd";
						String userPubId = "";
						String imghead = "";
						String phone = "";

						if (map.containsKey("sessionID")) {
							sessionID = map.get("sessionID");
						}

						if (map.containsKey("display_id")) {
							display_id = map.get("display_id");
						}
						if (map.containsKey("email")) {
							email = map.get("email");
						}
						if (map.containsKey("nickname")) {
							nickname = map.get("nickname");
						}

						if (map.containsKey("type")) {
							type = map.get("type");
						}

						if (map.containsKey("userPubId")) {
							userPubId = map.get("userPubId");
						}
						if (map.containsKey("imghead")) {
							imghead = map.get("imghead");
						}
						if (map.containsKey("mobile_phone")) {
							phone = map.get("mobile_phone");
						}

						// sessionID is the only required value; without it no user is built,
						// whatever else the URL carried.
						if (TextUtils.isEmpty(sessionID)) {
							UiUtil.showToast(R.string.failed_to_login);
						} else {
							mUser = new PersonalUser();
							mUser.setToken(sessionID);
							mUser.setDisplayId(display_id);
							mUser.setUserId(userPubId);
							mUser.setLoginType(type);
							mUser.setUserImgUrl(imghead);
							mUser.setUsername(nickname);
							// The single nickname value fills both the username and nickname
							// fields.
							mUser.setNickname(nickname);
							mUser.setEmail(email);
							mUser.setPhone(phone);
						}

					} else {
						UiUtil.showToast(R.string.failed_to_login);
					}
				} else {
					UiUtil.showToast(R.string.failed_to_login);
				}
			}

			// When parsing produced no user, nothing is saved and the page stays open; only the
			// toast has been shown.
			if (mUser != null) {
				AccountManager.getInstance().saveUser(mUser);
				setResult(RESULT_OK);
				finish();
			}
		} else if (url.startsWith("loginbindfail://")) {
			result = true;

			if (mWeixinLoginPending) {
				mWeixinLoginPending = false;
				hideLoading((ViewGroup) mDecorView);
			}

			// The message shown comes from the URL's msg value when it has one.
			handleBindFailed(url);
		} else if (url.startsWith("loginthird://type=weixin")) {
			result = true;

			// This only starts the external login; its result arrives later through
			// mWeixinCodeReceiver.
			WeiXinLoginUtil.loginWithWeixin(this);
		}

		return result;
	}

	/**
	 * Parses the URL the same way as the success branch but reads only "msg": if it is present,
	 * its decoded text is toasted, otherwise a generic failure string is. A failed whole-URL
	 * decode is logged, and parsing goes on with the raw URL.
	 */
	private static void handleBindFailed(String url) {
		try {
			url = URLDecoder.decode(url, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String data[] = url.split("loginbindfail://");
		if (data != null && data.length == 2) {
			String param[] = data[1].split("&");
			if (param != null && param.length > 0) {
				Map<String, String> map = new HashMap<String, String>();
				for (String p : param) {
					String member[] = p.split("=");
					if (member != null && member.length == 2) {
						try {
							String value = URLDecoder.decode(member[1], "utf-8");
							map.put(member[0], value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				String msg = "";
				if (map.containsKey("msg")) {
					msg = map.get("msg");
					UiUtil.showToast(msg);
				} else {
					UiUtil.showToast(R.string.failed_to_login);
				}
			}
		}
	}

	/**
	 * Receives the code from the weixin login flow, URL-encodes it and reloads the login page with
	 * it appended, e.g. getLoginUrl() + "&weixin_token=abc". An encode failure sends an empty
	 * token; a missing or empty code only shows a failure toast.
	 */
	private BroadcastReceiver mWeixinCodeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String code = intent.getStringExtra("EXTRA_WEIXIN_CODE");
				if (!TextUtils.isEmpty(code)) {
					try {
						code = URLEncoder.encode(code, "utf-8");
					} catch (Exception e) {
						e.printStackTrace();
						code = "";
					}
					// Set before loading so that the page callbacks and result URLs know to remove
					// the overlay shown next.
					mWeixinLoginPending = true;
					showLoading((ViewGroup) mDecorView, -1);
					mWebView.loadUrl(getLoginUrl() + "&weixin_token=" + code);
				} else {
					UiUtil.showToast(R.string.failed_to_login);
				}
			}
		}
	};

	/**
	 * Configures the title bar and WebView, then either loads the login URL under a loading
	 * overlay or, with no network, shows mNoNetworkView instead. The reload button calls it again,
	 * which re-applies the same settings.
	 */
	private void loadLoginPage() {

		TextView titleTextView = (TextView) findViewById(R.id.txt_top_title);
		titleTextView.setText(R.string.account_and_login);

		View topRightView = findViewById(R.id.btn_right);
		topRightView.setVisibility(View.INVISIBLE);

		WebSettings settings = mWebView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);

		if (NetUtil.isNetworkAvailable(this)) {
			showLoading((ViewGroup) mDecorView, -1);

			mNoNetworkView.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);

			mWebView.loadUrl(getLoginUrl());
		} else {
			mNoNetworkView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * Broadcasts the cancel action before finishing, so listeners for it learn that login was
	 * abandoned. It is used for the page's loginback link, the hardware back key and
	 * mStartGoldReceiver.
	 */
	final void cancelLogin() {
		sendBroadcast(new Intent("android.original.dang.action.login.cancel"));

		finish();
	}

	/**
	 * Picks the host by the configured environment: test, staging, or production for any other
	 * value, including null. It then appends fixed fields and the encoded values from the helpers
	 * below, each of which returns "" or its last assigned value when a step throws.
	 */
	final String getLoginUrl() {
		String environment = OriginalConfigManager.getInstance().getEnvironment();
		StringBuilder loginUrl = new StringBuilder();
		if (OriginalConfig.testEnv.equals(environment)) {
			loginUrl.append("https://h5logintest.shop.example/login.php?");
		} else if (OriginalConfig.stagingEnv.equals(environment)) {
			loginUrl.append("https://preview.shop.example/touch/login.php?");
		} else {
			loginUrl.append("https://m.shop.example/touch/login.php?");
		}

		loginUrl.append("appkey=YOUR_APP_KEY");
		loginUrl.append("&source_url=").append(getSourceUrl());
		loginUrl.append("&deviceType=YC_Android");
		loginUrl.append("&deviceSerialNo=").append(getDeviceSerialNo());
		loginUrl.append("&publicKey=").append(getPublicKey());
		loginUrl.append("&client_version=").append(getVersionName());
		loginUrl.append("&sourceClient=DDreader_novel"); // 来源：应用名称

		return loginUrl.toString();
	}

	/**
	 * Builds "DDreader_novel_Android_" plus the already-encoded version and encodes the result
	 * again, so the version is encoded twice; e.g. version 1.2 gives DDreader_novel_Android_1.2.
	 */
	private String getSourceUrl() {
		String source_url = "";
		try {
			source_url = "DDreader_novel_Android_" + getVersionName();
			source_url = URLEncoder.encode(source_url, "utf-8");
		} catch (Exception e) {
		}

		return source_url;
	}

	/**
	 * Reads versionName for this package from the package manager and URL-encodes it; any
	 * exception keeps "" or the last value assigned.
	 */
	private String getVersionName() {
		String versionName = "";
		try {
			String packageName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;
			versionName = URLEncoder.encode(versionName, "utf-8");
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Uses ConfigManager's device id, URL-encoded; any exception keeps "" or the last value
	 * assigned.
	 */
	private String getDeviceSerialNo() {
		String serial = "";
		try {
			ConfigManager cm = new ConfigManager(this);
			serial = cm.getDeviceId();
			serial = URLEncoder.encode(serial, "utf-8");
		} catch (Exception e) {
		}
		return serial;
	}

	/**
	 * The key is read only when getPublicKeyN() is not -1; otherwise an empty string is encoded
	 * and sent.
	 */
	private static String getPublicKey() {
		String publicKey = "";
		try {
			DrmWarp drmWarp = DrmWarp.getInstance();
			if (drmWarp.getPublicKeyN() != -1) {
				publicKey = drmWarp.getPublicKey();
			}
			publicKey = URLEncoder.encode(publicKey, "utf-8");
		} catch (Exception e) {
		}
		return publicKey;
	}

	@Override
	protected final void releaseResources() {
		// Both receivers are registered in init, so each registration is paired with an unregister
		// here.
		if (mWeixinCodeReceiver != null) {
			unregisterReceiver(mWeixinCodeReceiver);
		}

		if (mStartGoldReceiver != null) {
			unregisterReceiver(mStartGoldReceiver);
		}
	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_personal_login);

		handler = new MyHandler(this);

		mDecorView = getWindow().getDecorView();

		mWebView = (WebView) findViewById(R.id.webview);
		mNoNetworkView = findViewById(R.id.layout_no_network);

		View reloadButton = findViewById(R.id.btn_reload);
		reloadButton.setOnClickListener(this);

		// Runs after mWebView and mNoNetworkView are looked up, because it uses both.
		loadLoginPage();

		mWebView.setOnClickListener(this);

		View cancelTextView = findViewById(R.id.btn_back);
		cancelTextView.setOnClickListener(this);

		// From Android 13 a receiver can be registered with RECEIVER_NOT_EXPORTED to keep it
		// private to the app. Older versions instead require senders to hold a permission named
		// after this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mWeixinCodeReceiver, new IntentFilter("android.original.broadcast.get.weixincode.success"),
					Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(mStartGoldReceiver, new IntentFilter("android.original.broadcast.start.and.gold"),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mWeixinCodeReceiver, new IntentFilter("android.original.broadcast.get.weixincode.success"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			registerReceiver(mStartGoldReceiver, new IntentFilter("android.original.broadcast.start.and.gold"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public final void onUiMessage(Message message) {

	}

	@Override
	public final void onDataMessage(Message message) {

	}

	/**
	 * The top back button only finishes; unlike the hardware back key, it sends no cancel
	 * broadcast.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_reload:
				loadLoginPage();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always cancels login, even when the WebView has pages it could go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelLogin();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Any broadcast of the start.and.gold action closes the login page through cancelLogin.
	 */
	private BroadcastReceiver mStartGoldReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			cancelLogin();
		}
	};

	@Override
	public final int getPageType() {
		return -1;
	}
}
