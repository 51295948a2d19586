/*
 * Hosts the four main tabs (shelf, store, find, personal) as embedded activities inside one
 * container, swapping in the chosen tab's decor view. setupViews wires the tab bar, registers
 * three broadcast receivers, starts push, opens a start tab and routes the launch intent through
 * handleIntent, which onNewIntent reuses for later intents. Network requests are queued under this
 * class's simple name and answered on the shared handler by message code, which saves account,
 * config and bought-book data or opens a reader. Push ids received by broadcast are kept in fields
 * and reused after login or when an update-notice request is resent.
 */
package com.dangdang.original;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.dangdang.original.common.base.OriginalBaseGroupActivity;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.domain.AnnouncementHolder.Announcement;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.AndGoldManager;
import com.dangdang.original.common.manager.FollowBookManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.common.util.MessageGotoUtil;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.common.util.UpgradeHandle;
import com.dangdang.original.find.FindActivity;
import com.dangdang.original.network.request.GetLaunchParamsRequest;
import com.dangdang.original.network.request.GetMediasBySaleIdRequest;
import com.dangdang.original.network.request.GetMyBoughtWholeMediaIdsRequest;
import com.dangdang.original.network.request.GetOpenBaiduNotificationRequest;
import com.dangdang.original.network.request.GetUpdateNotificationRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalActivity;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.shelf.ShelfActivity;
import com.dangdang.original.shelf.domain.BoughtWholeMediaHolder;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ConfigManager;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 *
 */
public class OriginalMainActivity extends OriginalBaseGroupActivity {

	//所有入口
	private final static int MESSAGE_TYPE_0 = 0;
	/**
	 * Values of Announcement.getType() that handleIntent switches on; a type with no constant
	 * here, such as 11, falls to the default branch.
	 */
	private final static int MESSAGE_TYPE_1 = 1;
	private final static int MESSAGE_TYPE_2 = 2;
	private final static int MESSAGE_TYPE_3 = 3; //登陆
	private final static int MESSAGE_TYPE_4 = 4;
	private final static int MESSAGE_TYPE_5 = 5;
	private final static int MESSAGE_TYPE_6 = 6;
	private final static int MESSAGE_TYPE_7 = 7;
	private final static int MESSAGE_TYPE_8 = 8;
	private final static int MESSAGE_TYPE_9 = 9;
	private final static int MESSAGE_TYPE_10 = 10; //我的书架主页
	private final static int MESSAGE_TYPE_12 = 12;
	/**
	 * Request code for the login started from a type-3 notification; onActivityResult matches it
	 * to continue to monthly payment.
	 */
	private static final int REQUEST_LOGIN = 333;

	/**
	 * Host view for the embedded tab activities; also returned by createContainer, so it is null
	 * until setupViews runs.
	 */
	private ViewGroup tabContainer;

	/**
	 * Indexed by tab: 0 shelf, 1 store, 2 find, 3 personal; the same indices are used by
	 * currentTab and tabIcons.
	 */
	private TextView[] tabViews = new TextView[4];
	/**
	 * Per tab, [0] is the normal icon and [1] the selected icon that selectTab swaps in.
	 */
	private int[][] tabIcons = new int[4][2];
	/**
	 * Index of the highlighted tab; each showXxxTab method compares against it so that re-choosing
	 * the current tab neither restyles nor restarts its activity.
	 */
	private int currentTab = 0;

	private OriginalMainActivity.ShelfEditReceiver shelfEditReceiver;
	private OriginalMainActivity.LoginReceiver loginReceiver;
	private OriginalMainActivity.BaiduPushDataReceiver baiduPushDataReceiver;
	/**
	 * Time in milliseconds of the last back press on the store tab, used for the two-second
	 * double-press exit.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Starts or reuses the embedded activity registered under id and shows its decor view as the
	 * container's only child. If that fails, the activity under that id is destroyed and started
	 * fresh, so a broken instance is replaced rather than reused.
	 */
	@SuppressWarnings("deprecation")
	private String showActivityInGroup(Intent intent, String id, ViewGroup container) {
		LocalActivityManager lam = getLocalActivityManager();
		Window window = null;
		try {
			window = lam.startActivity(id, intent);
			View view = window.getDecorView();
			container.removeAllViews();
			container.addView(view);
		} catch (Exception e) {
			e.printStackTrace();
			lam.destroyActivity(id, true);
			window = lam.startActivity(id, intent);
			View view = window.getDecorView();
			container.removeAllViews();
			container.addView(view);
		}
		return id;
	}

	/**
	 * Uses the class's simple name as the id, so each tab class keeps one embedded instance across
	 * tab switches.
	 */
	private String startActivityInGroup(Class<?> cls, ViewGroup container) {
		Intent intent = new Intent(this, cls);
		return showActivityInGroup(intent, cls.getSimpleName(), container);
	}

	/**
	 * Restyles only when the tab changes: the old tab gets the normal color and icon, the new one
	 * red and its selected icon, then currentTab is updated.
	 */
	private void selectTab(int tabIndex) {
		if (currentTab != tabIndex) {
			tabViews[currentTab].setTextColor(getResources().getColorStateList(R.color.text_tab_normal));
			Drawable drawable = getResources().getDrawable(tabIcons[currentTab][0]);
			tabViews[currentTab].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			tabViews[tabIndex].setTextColor(getResources().getColorStateList(R.color.red));
			drawable = getResources().getDrawable(tabIcons[tabIndex][1]);
			tabViews[tabIndex].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			currentTab = tabIndex;
		}
	}

	/**
	 * 处理所有入口信息
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		// A notification payload takes priority over the tag extra, and the tag over the find
		// flag; the action handling further down runs in every case.
		Announcement info = (Announcement) intent.getSerializableExtra("EXTRA_NOTIFICATION_INFO");
		String tag = intent.getStringExtra("EXTRA_MAIN_TAG");
		boolean haveFind = intent.getBooleanExtra("EXTRA_START_TO_FIND", false);
		if (info != null) {
			// Reports that the notice was opened, starting at retry count 0; the handler resends
			// on code 206.
			requestBaiduNotification(String.valueOf(info.getNoticeId()), 0);
			switch (info.getType()) {
				case MESSAGE_TYPE_0:
					MessageGotoUtil.gotoWebPage(this, info);
					break;
				case MESSAGE_TYPE_1:
					MessageGotoUtil.gotoBookDetail(this, info);
					break;
				case MESSAGE_TYPE_2:
					MessageGotoUtil.gotoPersonalStore(this, info);
					break;
				case MESSAGE_TYPE_3:
					if (AccountManager.getInstance().isLoggedIn()) {
						MessageGotoUtil.gotoMonthlyPayment(this);
					} else {
						// The user must log in first; onActivityResult picks up REQUEST_LOGIN and
						// then opens monthly payment.
						Intent loginIntent = new Intent(OriginalMainActivity.this, LoginActivity.class);
						startActivityForResult(loginIntent, REQUEST_LOGIN);
					}
					break;
				case MESSAGE_TYPE_4:
					MessageGotoUtil.gotoUpgrade(this);
					break;
				case MESSAGE_TYPE_5:
					MessageGotoUtil.gotoSubjectItem(this, info);
					break;
				case MESSAGE_TYPE_6:
					MessageGotoUtil.gotoStoreList(this, info);
					break;
				case MESSAGE_TYPE_7:
					MessageGotoUtil.gotoSecondCategory(this, info);
					break;
				case MESSAGE_TYPE_8:
					break;
				case MESSAGE_TYPE_9:
					MessageGotoUtil.gotoColumnStoreList(this, info);
					break;

				case MESSAGE_TYPE_10:
					//我的书架
					showShelfTab();
					break;
				case MESSAGE_TYPE_12:
					MessageGotoUtil.gotoMessage(this);
					break;
				// Any unknown type only shows a toast.
				default:
					UiUtil.showToast("\u8bf7\u5347\u7ea7\u5230\u6700\u65b0\u7248\u672c!");
					break;
			}
		} else {
			// Tag values not listed below are ignored, and the find flag is not checked when a tag
			// is present.
			if (!TextUtils.isEmpty(tag)) {
				if ("EXTRA_MAIN_TAG_BOOK_SHELF".equals(tag)) {
					showShelfTab();
				} else if ("EXTRA_MAIN_TAG_BOOK_STORE".equals(tag)) {
					showStoreTab();
				} else if ("EXTRA_MAIN_TAG_FIND".equals(tag)) {
					showFindTab();
				} else if ("EXTRA_MAIN_TAG_PERSONAL".equals(tag)) {
					showPersonalTab();
				}
			} else if (haveFind) {
				showFindTab();
			}

		}

		// Intents with the custom main action are only logged; view intents with the custom scheme
		// open a book from its saleId and mediaId query values.
		String action = intent.getAction();
		if ("com.dangdang.original.MAIN".equals(action)) {
			int origin = intent.getIntExtra("source", -1);
			String value = intent.getStringExtra("extra_content");
			logMessage("source = " + origin + ", content = " + value);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			String scheme = intent.getScheme();
			logMessage("scheme = " + scheme);
			if ("androidddxxhtml".equals(scheme)) {
				Uri uri = intent.getData();
				logMessage("uri = " + uri);
				if (uri != null) {
					String saleId = uri.getQueryParameter("saleId");
					String mediaId = uri.getQueryParameter("mediaId");
					if (!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(mediaId)) {
						// Quotes are stripped from both ids, so a query value of "123" wrapped in
						// double quotes becomes 123 before lookup.
						saleId = saleId.replaceAll("\"", "");
						mediaId = mediaId.replaceAll("\"", "");
						logMessage("otherOpenReader   saleId = " + saleId + ",mediaId=" + mediaId);
						ShelfUtil shelfUtil = ShelfUtil.getInstance(OriginalMainActivity.this);
						// 如果数据库中已经存在该书，开始阅读
						if (shelfUtil.containsMediaId(mediaId)) {
							ShelfBook book = shelfUtil.findBook(mediaId);
							shelfUtil.onBookClicked(this, book, this.getClass().getSimpleName());
						} else {
							// 向服务器请求书籍信息
							GetMediasBySaleIdRequest request = new GetMediasBySaleIdRequest(saleId, handler);
							DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, getClass().getSimpleName());
						}
					}
				}
			}
		}
	}

	/**
	 * Skips empty notice ids; retry is passed through so a later 206 message can carry it back for
	 * another attempt.
	 */
	final void requestBaiduNotification(String noticeId, int retry) {
		if (!TextUtils.isEmpty(noticeId)) {
			GetOpenBaiduNotificationRequest r = new GetOpenBaiduNotificationRequest(noticeId, retry, handler);
			DDOriginalApp.getApp().getRequestQueueManager()
					.addRequest(r, OriginalMainActivity.class.getSimpleName());
		}
	}

	final void logMessage(String message) {
		LogM.log(getClass().getSimpleName(), message);
	}

	/**
	 * Each showXxxTab highlights its tab, then starts or reuses its embedded activity; the store
	 * variant is public and declared further down.
	 */
	final void showShelfTab() {
		if (currentTab != 0) {
			selectTab(0);
			startActivityInGroup(ShelfActivity.class, tabContainer);
		}
	}

	final void showFindTab() {
		if (currentTab != 2) {
			selectTab(2);
			startActivityInGroup(FindActivity.class, tabContainer);
		}
	}

	final void showPersonalTab() {
		if (currentTab != 3) {
			selectTab(3);
			startActivityInGroup(PersonalActivity.class, tabContainer);
		}
	}

	/**
	 * Passes the server date saved on the last success so the request can be incremental; the
	 * reply arrives as handler code 221.
	 */
	final void requestBoughtWholeMediaIds() {
		long time = OriginalConfigManager.getInstance().getMyBoughtWholeMediaIdsLastTime();
		GetMyBoughtWholeMediaIdsRequest request = new GetMyBoughtWholeMediaIdsRequest(time, handler);
		DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, OriginalMainActivity.class.getSimpleName());
	}

	/**
	 * Bottom bar hidden while the shelf is in edit mode and shown again after, driven by
	 * ShelfEditReceiver.
	 */
	View bottomBar;

	/**
	 * The order matters: views and tab icons must be set before any showXxxTab call, and the
	 * receivers must be registered before requests whose replies or broadcasts they handle.
	 */
	@Override
	protected final void setupViews() {
		setContentView(R.layout.main);
		// Read early so the start tab can be chosen here; handleIntent reads the same flag again.
		boolean haveFind = getIntent().getBooleanExtra("EXTRA_START_TO_FIND", false);
		tabContainer = (ViewGroup) findViewById(R.id.container);
		findViewById(R.id.tab_personal).setOnClickListener(tabClickListener);
		tabViews[0] = (TextView) findViewById(R.id.tab_book_shelf);
		tabViews[1] = (TextView) findViewById(R.id.tab_book_store);
		tabViews[2] = (TextView) findViewById(R.id.tab_discovery);
		tabViews[3] = (TextView) findViewById(R.id.tab_personal_text);
		// Stops before the last index: the personal tab listens on its container view,
		// tab_personal, not on its text view.
		for (int i = 0; i < tabViews.length - 1; i++) {
			tabViews[i].setOnClickListener(tabClickListener);
		}
		tabIcons[0][0] = R.drawable.selector_tab_custom;
		tabIcons[0][1] = R.drawable.tab_custom_checked;
		tabIcons[1][0] = R.drawable.selector_tab_book;
		tabIcons[1][1] = R.drawable.tab_book_checked;
		tabIcons[2][0] = R.drawable.tab_find;
		tabIcons[2][1] = R.drawable.tab_find_checked;
		tabIcons[3][0] = R.drawable.tabbar_icon_me_normal;
		tabIcons[3][1] = R.drawable.tabbar_icon_me_selected;
		bottomBar = findViewById(R.id.bookstore_virtual_list_layout);
		GuideWindow.getInstance().setStoreAnchor(this, tabContainer);

		// Each receiver registers itself; releaseResources unregisters all three.
		shelfEditReceiver = new ShelfEditReceiver();
		shelfEditReceiver.register(this);
		baiduPushDataReceiver = new BaiduPushDataReceiver();
		baiduPushDataReceiver.register(this);
		loginReceiver = new LoginReceiver();
		loginReceiver.register(this);

		if (PushManager.isPushEnabled(this)) {
			String apiKey = new ConfigManager(this).getPushApiKey();
			try {
				// A NullPointerException from starting push is printed and ignored so setup
				// continues.
				PushManager.startWork(getApplicationContext(), 0, apiKey);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		/*getBooks*/
		ShelfUtil shelfUtil = ShelfUtil.getInstance(this);
		// Asks ShelfUtil to load the shelf books at startup.
		shelfUtil.getBooks();

		// Then opens find when the find flag is set, otherwise the store; handleIntent may switch
		// tabs again.
		showShelfTab();
		if (haveFind) {
			showFindTab();
		} else {
			showStoreTab();
		}
		handleIntent(getIntent());

		UpgradeHandle uh = new UpgradeHandle(this, UpgradeHandle.Entry.Launch, false);
		uh.checkUpgrade();

		// Refreshes the user info of a logged-in user; the reply arrives as handler code 120 and
		// updates the saved balance.
		if (AccountManager.getInstance().isLoggedIn()) {
			// 请求用户信息
			GetUserInfoRequest request = new GetUserInfoRequest("", handler);
			DDOriginalApp.getApp().getRequestQueueManager()
					.addRequest(request, OriginalMainActivity.class.getSimpleName());
		}

		/*请求初始化参数*/
		GetLaunchParamsRequest request = new GetLaunchParamsRequest(handler);
		DDOriginalApp.getApp().getRequestQueueManager()
				.addRequest(request, OriginalMainActivity.class.getSimpleName());

		FollowBookManager.getInstance().init();

		//请求已购整本
		if (AccountManager.getInstance().isLoggedIn()) {
			// Also needs a login; LoginReceiver sends the same request after a later login.
			requestBoughtWholeMediaIds();
		}
	}

	/**
	 * Public, unlike the other tab methods; onKeyDown and several handlers fall back to this tab.
	 */
	public final void showStoreTab() {
		if (currentTab != 1) {
			selectTab(1);
			startActivityInGroup(StoreActivity.class, tabContainer);
		}
	}

	/**
	 * Each tab switch is also logged as a statistics event; ids not listed are ignored.
	 */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tab_book_shelf:
					showShelfTab();
					UmengStatistics.recordEvent(OriginalMainActivity.this, "dd_tab_shelf");
					break;
				case R.id.tab_book_store:
					showStoreTab();
					UmengStatistics.recordEvent(OriginalMainActivity.this, "dd_tab_store");
					break;
				case R.id.tab_discovery:

					showFindTab();
					UmengStatistics.recordEvent(OriginalMainActivity.this, "dd_tab_find");
					break;
				case R.id.tab_personal:
					showPersonalTab();
					UmengStatistics.recordEvent(OriginalMainActivity.this, "dd_tab_me");
					break;
			}
		}
	};

	/**
	 * Gives the base group activity the tab host view.
	 */
	@Override
	protected final ViewGroup createContainer() {
		return tabContainer;
	}

	/**
	 * Exceptions from unregistering are swallowed, so one failed unregister skips the rest, and
	 * the application exit still runs.
	 */
	@Override
	protected final void releaseResources() {

		try {
			unregisterReceiver(shelfEditReceiver);
			unregisterReceiver(baiduPushDataReceiver);
			unregisterReceiver(loginReceiver);
		} catch (Exception e) {
		}

		((BaseApplication) getApplication()).exit();
	}

	/**
	 * Runs the same routing as the launch intent, so notifications and deep links also work while
	 * this activity is alive.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * Receives the replies of every request queued here; each case is keyed by the message code
	 * its request posts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 按 saleId 获取的书籍信息
				case 101:
					// Reply to GetMediasBySaleIdRequest; only the first media of the sale is used.
					Object object = msg.obj;
					if (object == null || ((StoreSaleDetail) object).getMediaList() == null
							|| ((StoreSaleDetail) object).getMediaList().isEmpty()) {
						logMessage("get book detail failed ");
					} else {
						StoreSaleDetail bookDetail = (StoreSaleDetail) object;
						logMessage(bookDetail.getMediaList().toString());
						StoreBook storeBook = bookDetail.getMediaList().get(0);
						ShelfBook shelfBook = StoreUtil.toShelfBook(storeBook);
						ShelfBookService shelfBookService1 = ShelfBookService.getInstance(getApplicationContext());
						// A book missing from the database is handed to the application as a
						// one-item list and an import broadcast is sent; the reader opens in
						// either case.
						ShelfBook shelfBook2 = shelfBookService1.queryBook(shelfBook);
						if (shelfBook2 == null) {
							List<ShelfBook> shelfBookList = new ArrayList<ShelfBook>();
							shelfBookList.add(shelfBook);
							((DDOriginalApp) getApplicationContext()).setShelfBooks(shelfBookList);
							sendBroadcast(new Intent("dangdang.broadcast.import.booklist"));
						}
						StoreUtil.openReadActivity(OriginalMainActivity.this, storeBook, null, null);
					}
					break;

				// 用户信息
				case 120:
					// User info reply; only a PersonalUser object updates the stored balance.
					Object presentOperationRewardObject = msg.obj;
					if (presentOperationRewardObject != null) {
						if (presentOperationRewardObject instanceof PersonalUser) {
							PersonalUser user = (PersonalUser) presentOperationRewardObject;
							AccountManager.getInstance().saveBalanceInfo(user);
						}
					}
					break;
				// 重试打开百度通知请求
				case 206:
					Bundle data = msg.getData();
					if (data != null) {
						String retryMsgId = data.getString("BAIDU_PUSH_MSG_ID");
						// Resends while the carried count is at most 4, so counts 0 to 4 trigger
						// another request and 5 stops.
						if (!TextUtils.isEmpty(retryMsgId)) {
							int retry = data.getInt("BAIDU_PUSH_MSG_RETRY_COUNT");
							if (retry <= 4) {
								requestBaiduNotification(retryMsgId, retry);
							}
						}
					}
					break;
				// 启动参数
				case 219:
					// Launch params reply: a string updates the config, and code 220 below resets
					// it with an empty string.
					Object lp = msg.obj;
					if (lp != null && lp instanceof String) {
						AndGoldManager.getInstance().updateConfig((String) lp);
					}
					break;
				case 220:
					AndGoldManager.getInstance().updateConfig("");
					break;
				// 重发更新通知请求，最多三次
				case 196:
					((DDOriginalApp) OriginalMainActivity.this.getApplicationContext()).startedCount++;
					// The counter lives on the application and LoginReceiver resets it to 0; it
					// reaches 1, 2 and 3 on three resends, and the fourth 196 stops at 4.
					if (((DDOriginalApp) OriginalMainActivity.this.getApplicationContext()).startedCount > 3)
						return;
					GetUpdateNotificationRequest request = new GetUpdateNotificationRequest(baiduUserId, baiduChannelId,
							handler);
					DDOriginalApp.getApp().getRequestQueueManager()
							.addRequest(request, OriginalMainActivity.class.getSimpleName());
					break;
				// 已购整本
				case 221:
					// Saves the server date as the next request's start time and the bought media
					// ids, only while still logged in.
					Object boughtWholeMedias = msg.obj;
					if (boughtWholeMedias != null && boughtWholeMedias instanceof BoughtWholeMediaHolder) {
						BoughtWholeMediaHolder holder = (BoughtWholeMediaHolder) boughtWholeMedias;
						AccountManager am = AccountManager.getInstance();
						if (am.isLoggedIn() && holder != null) {
							OriginalConfigManager ocm = OriginalConfigManager.getInstance();
							ocm.saveMyBoughtWholeMediaIdsLastTime(holder.getSystemDate());
							ocm.saveBoughtWholeMediaIds(holder.getMediaIdList());
						}
					}
					break;
			}
		}
	};

	/**
	 * Listens for the shelf entering and leaving edit mode and toggles the bottom bar to match.
	 */
	private class ShelfEditReceiver extends BroadcastReceiver {
		public final void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("shelf_to_edit_mode");
			filter.addAction("shelf_out_edit_mode");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("shelf_to_edit_mode".equals(intent.getAction())) {
				bottomBar.setVisibility(View.GONE);
			} else if ("shelf_out_edit_mode".equals(intent.getAction())) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Receives the push user and channel ids, keeps them in fields and requests update
	 * notifications when both are present.
	 */
	private class BaiduPushDataReceiver extends BroadcastReceiver {

		public final void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.original.broadcast.send_baidu_data");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.original.broadcast.send_baidu_data".equals(intent.getAction())) {
				baiduUserId = intent.getStringExtra("EXTRA_BAIDU_USER_ID");
				baiduChannelId = intent.getStringExtra("EXTRA_BAIDU_CHANNEL_ID");

				if (!TextUtils.isEmpty(baiduUserId) && !TextUtils.isEmpty(baiduChannelId)) {
					GetUpdateNotificationRequest request = new GetUpdateNotificationRequest(baiduUserId,
							baiduChannelId, handler);
					DDOriginalApp.getApp().getRequestQueueManager()
							.addRequest(request, OriginalMainActivity.class.getSimpleName());
				}
			}
		}
	}

	/**
	 * Set only by BaiduPushDataReceiver; handler code 196 and LoginReceiver reuse them, and
	 * LoginReceiver does nothing while either is empty.
	 */
	String baiduUserId;
	String baiduChannelId;

	/**
	 * After a login broadcast, resets the resend counter, asks again for update notifications and
	 * refreshes bought whole-media ids.
	 */
	private class LoginReceiver extends BroadcastReceiver {

		public final void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.original.dang.action.login.success");
			// Only the app's own broadcasts reach it: from API 33 it is not exported, below that it
			// requires the app's signature permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter,
						context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.isEmpty(baiduUserId) && !TextUtils.isEmpty(baiduChannelId)) {
				((DDOriginalApp) OriginalMainActivity.this.getApplicationContext()).startedCount = 0;
				GetUpdateNotificationRequest request = new GetUpdateNotificationRequest(baiduUserId, baiduChannelId,
						handler);
				DDOriginalApp.getApp().getRequestQueueManager()
						.addRequest(request, OriginalMainActivity.class.getSimpleName());
				requestBoughtWholeMediaIds();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login started for a type-3 notification continues to monthly payment;
		// other results go straight to the base class.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				MessageGotoUtil.gotoMonthlyPayment(this);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 处理返回键和菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A showing guide window takes the key first; repeated key events are swallowed so a held
		// back key cannot exit.
		boolean isKeyDownHandled = false;
		if (GuideWindow.getInstance().isShowing()) {
			GuideWindow.getInstance().dismiss();
			isKeyDownHandled = true;
		} else if (event.getRepeatCount() > 0) {
			isKeyDownHandled = true;
		} else {
			Activity currentActivity = getCurrentActivity();
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// The personal and find tabs get the key first; if they do not consume it, the
					// store tab is shown.
					if (currentActivity.getClass() == PersonalActivity.class || currentActivity.getClass() == FindActivity.class) {
						if (!currentActivity.onKeyDown(keyCode, event)) {
							showStoreTab();
						}
						isKeyDownHandled = true;
					} else if (currentActivity.getClass() == ShelfActivity.class) {
						// The shelf handles back itself when it can, for example to leave edit
						// mode; otherwise the store tab is shown.
						if (((ShelfActivity) currentActivity).handleBackKey()) {
							isKeyDownHandled = true;
						} else {
							showStoreTab();
							isKeyDownHandled = true;
						}
					} else if (currentActivity.getClass() == StoreActivity.class) {
						long now = System.currentTimeMillis();
						// Exits on a second press within 2000 ms: a press at 10000 stores the time
						// and shows a toast, and a press at 11500 gives 1500, which exits.
						if (now - lastBackPressTime < 2000) {
							// Before exiting, each home-screen shortcut is created once, tracked
							// by a config flag; the uninstall broadcast before the install keeps
							// the shortcut from being duplicated.
							if (!OriginalConfigManager.getInstance().isAddAppShortCut()) {
								Intent shortCutIntent = new Intent();
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
								shortCutIntent.putExtra("duplicate", false);
								Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_shortcut);
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
								String pkg = "com.dangdang.original";
								String cls = pkg + ".GuideActivity";
								ComponentName componentName = new ComponentName(pkg, cls);
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.setComponent(componentName);
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
								shortCutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
								getApplicationContext().sendBroadcast(shortCutIntent);
								shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
								getApplicationContext().sendBroadcast(shortCutIntent);
								OriginalConfigManager.getInstance().markAddAppShortCut();
							}
							if (!OriginalConfigManager.getInstance().isAddAppFindShortCut()) {
								Intent shortCutIntent = new Intent();
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_find));
								shortCutIntent.putExtra("duplicate", false);
								Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_find);
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
								String pkg = "com.dangdang.original";
								String cls = pkg + ".GuideActivity";
								ComponentName componentName = new ComponentName(pkg, cls);
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.putExtra("EXTRA_START_TO_FIND", true);
								intent.setComponent(componentName);
								shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
								shortCutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
								getApplicationContext().sendBroadcast(shortCutIntent);
								shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
								getApplicationContext().sendBroadcast(shortCutIntent);
								OriginalConfigManager.getInstance().markAddAppFindShortCut();
							}
							finish();
							DDOriginalApp.getApp().exit();
						} else {
							lastBackPressTime = now;
							UiUtil.showToast(R.string.press_again_to_close_the_application);
						}
						isKeyDownHandled = true;
					}

					break;
				case KeyEvent.KEYCODE_MENU:
					// The shelf handles the menu key directly and its result is returned as is; on
					// other tabs the key goes to the base class.
					if (currentActivity.getClass() == ShelfActivity.class) {
						return ((ShelfActivity) currentActivity).onKeyDown(keyCode, event);
					}
					break;
			}
			// Keys not handled above, including back on any other activity, go to the base class.
			if (isKeyDownHandled == false) {
				isKeyDownHandled = super.onKeyDown(keyCode, event);
			}
		}
		return isKeyDownHandled;
	}
}
