/*
 * Runs the store screen: it hosts four store pages in a fragment group, keeps the scrolling title
 * bar and the visible page in step in both directions, and lets the user switch between the boy
 * and girl channels from a popup menu. Announcements come from a broadcast: the receiver loads
 * them from the config manager into a queue and starts a Timer. Each timer tick posts message 1 to
 * the handler, which takes the next entry, checks its end time and channel, slides it in, and
 * posts message 2 twelve seconds later to slide it out. A tap on the banner opens a screen chosen
 * by the shown entry's type. releaseResources stops the timer, drops pending handler work and
 * unregisters the receiver.
 */
package com.dangdang.original.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.WebActivity;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup;
import com.dangdang.original.common.base.OriginalBaseFragmentGroup.PageChangeListener;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.AnnouncementManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.ScrollTitleView;
import com.dangdang.original.common.ui.ScrollTitleView.OnSelectionListener;
import com.dangdang.original.common.ui.ScrollTitleView.OneTitle;
import com.dangdang.original.common.ui.StoreSexChoosePopMenu;
import com.dangdang.original.common.ui.StoreSexChoosePopMenu.OnSexMenuOpenListener;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.common.util.UpgradeHandle;
import com.dangdang.original.common.util.UpgradeHandle.Entry;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.original.store.fragment.StoreCategoryFragment;
import com.dangdang.original.store.fragment.StoreRecommandFragment;
import com.dangdang.original.store.fragment.StoreSubjectFragment;
import com.dangdang.original.store.fragment.StoreTopFragment;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.BaseFragment;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnSexMenuOpenListener so the popup menu can ask which channel is active through
 * isSexSelected.
 */
public class StoreActivity extends OriginalBaseActivity implements OnSexMenuOpenListener{

	/**
	 * 主页面的四个fragment组件
	 */
	OriginalBaseFragmentGroup fragmentGroup;
	
	/**
	 * 悬浮次页面菜单
	 */
	StoreSexChoosePopMenu sexMenu;
	
	/**
	 * 悬浮栏的标题
	 */
	ScrollTitleView titleView;
	
	/**
	 * Action bar option button that shows the current channel label; it also anchors the sex popup
	 * menu and the store guide.
	 */
	TextView sexToggleView;
	
	/**
	 * 当前是以男生状态显示的
	 */
	boolean isBoy;

	/**
	 * Cancels the task before the timer, then removes every pending handler message and runnable,
	 * including queued message 1, message 2 and the delayed guide runnable, so none of them run
	 * after teardown.
	 */
	@Override
	protected final void releaseResources() {
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		handler.removeCallbacksAndMessages(null);
		// The receiver is created in init, so this check only matters if teardown happens before
		// init has run.
		if (storeReceiver != null) {
			unregisterReceiver(storeReceiver);
		}
	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.store);
		// List order must match the titles array. The selected tab number (from 1) is passed
		// straight to setCurrentPage, so tab 1 is recommend, 2 top, 3 category and 4 subject.
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
		StoreRecommandFragment f0 = new StoreRecommandFragment();
		StoreTopFragment f1 = new StoreTopFragment();
		StoreCategoryFragment f2 = new StoreCategoryFragment();
		StoreSubjectFragment f3 = new StoreSubjectFragment();
		fragments.add(f0);
		fragments.add(f1);
		fragments.add(f2);
		fragments.add(f3);
		
		// commitAllowingStateLoss avoids an exception if init runs after state was saved; that is
		// acceptable because onSaveInstanceState keeps nothing.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		
		fragmentGroup = new OriginalBaseFragmentGroup();
		fragmentGroup.setFragments(fragments);
		transaction.replace(R.id.fragments, fragmentGroup);
		transaction.commitAllowingStateLoss();
		
		fragmentGroup.setPageChangeListener(pageChangeListener);
		
		titleView = (ScrollTitleView) findViewById(R.id.store_title);
		announcementLayout = (LinearLayout) findViewById(R.id.store_announcement);
		announcementTitle = (TextView) findViewById(R.id.store_announcement_title);
		
		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.actionbar_find_title);
		((DDImageView)findViewById(R.id.actionbar_back_button)).setImageResource(R.drawable.search);
		findViewById(R.id.action_btn2_container).setVisibility(View.GONE);
		sexToggleView = ((TextView)findViewById(R.id.actionbar_option_button));
		sexToggleView.setVisibility(View.VISIBLE);
		// The NP channel means boy, matching the "NP" and "VP" values saved by the menu items
		// below.
		isBoy = OriginalConfigManager.getInstance().isNpChannel();
		if(isBoy){
			sexToggleView.setText(R.string.boy);
		}else{
			sexToggleView.setText(R.string.girl);
		}
		sexToggleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_more_arrow, 0);
		// Four titles, one per fragment added above and in the same order.
		OneTitle[] titles = new OneTitle[4];
		titles[0] = new OneTitle(getString(R.string.store_recommend));
		titles[1] = new OneTitle(getString(R.string.store_top));
		titles[2] = new OneTitle(getString(R.string.store_category));
		titles[3] = new OneTitle(getString(R.string.store_subject));
		titleView.setTitles(titles);
		titleView.setOnSelectionListener(selectionListener);
		
		findViewById(R.id.actionbar_back_button).setOnClickListener(clickListener);
		findViewById(R.id.actionbar_option_button).setOnClickListener(clickListener);
		announcementLayout.setOnClickListener(clickListener);
		
		/**
		 * 请求一次公告信息
		 */
		AnnouncementManager.getInstance().requestAnnouncement();
		
		/**
		 * 设置引导提示的位置
		 */
		GuideWindow.getInstance().setStoreAnchor(this, sexToggleView);
		
		/**
		 * 注册公告广播接收器
		 */
		storeReceiver = new StoreReceiver(this);
		// context is this activity, so the receiver's lifetime is tied to the activity and
		// releaseResources unregisters it.
		storeReceiver.register(context);
	}
	
	/**
	 * 头部公告的显示view
	 */
	LinearLayout announcementLayout;
	
	TextView announcementTitle;
	
	/**
	 * Holds the activity itself, set when the instance is constructed and therefore before init
	 * runs. It is used for intents, screen width and receiver registration.
	 */
	Context context = this;
	
	/**
	 * Returns true when the boy channel is active. The popup menu uses this to mark the current
	 * choice.
	 */
	@Override
	public final boolean isSexSelected() {
		return isBoy;
	}
	
	final OnSelectionListener selectionListener = new OnSelectionListener() {
		
		@Override
		public void onSelected(int index) {
			// Only tabs 1 to 4 record a statistics event, but any tab still switches the
			// page.
			switch (index) {
			case 1:
				UmengStatistics.recordEvent(StoreActivity.this, "dd_store_recommand");
				break;
			case 2:
				UmengStatistics.recordEvent(StoreActivity.this, "dd_store_top");
				break;
			case 3:
				UmengStatistics.recordEvent(StoreActivity.this, "dd_store_category");
				break;
			case 4:
				UmengStatistics.recordEvent(StoreActivity.this, "dd_store_subject");
				break;
			}
			
			fragmentGroup.setCurrentPage(index);
		}
	};
	
	/**
	 * Bridges page swipes back to the title bar. Pages are numbered from 0 and tabs from 1.
	 */
	final PageChangeListener pageChangeListener = new PageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Example: swiping to position 2 gives tab 3. selectTab is only called when tab 3 is
			// not already selected.
			int tabSelection = position + 1;
			if(titleView.getSelectedIndex() != tabSelection){
				titleView.selectTab(tabSelection);
			}
		}
	};
	
	@Override
	protected final void trackStart() {
		UmengStatistics.onResume(this);
	}

	@Override
	protected final void trackEnd() {
		UmengStatistics.onPause(this);
	}
	
	public final OriginalBaseFragmentGroup getFragmentGroup(){
		return fragmentGroup;
	}
	
	/**
	 * Created anew by each announcement broadcast. It is null before the first one and after the
	 * handler or releaseResources stops it.
	 */
	Timer timer;
	
	TimerTask timerTask;
	
	private StoreReceiver storeReceiver;
	
	/**
	 * Queue of pending announcements, filled by StoreReceiver and consumed from the head by
	 * message 1. The timer thread never reads it; it only posts messages.
	 */
	List<AnnouncementHolder.Announcement> announcements = new ArrayList<AnnouncementHolder.Announcement>();
	
	/**
	 * 维护一个handler，在子线程中通过时间的调用，向UI线程发送消息。
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows the next announcement and message 2 slides the current one out.
			switch (msg.what) {
			case 1:
				// The banner is hidden first, so an entry that is filtered out below leaves it
				// hidden until the next tick.
				announcementLayout.clearAnimation();
				announcementLayout.setVisibility(View.GONE);
				// While paused, the tick returns before taking an entry, so the queue keeps its
				// entries until the activity resumes.
				if(!isResumed){
					return;
				}
				// An empty queue stops the rotation entirely. Only a new broadcast starts it
				// again.
				if(announcements == null || announcements.size() == 0){
					if(timerTask != null){
						timerTask.cancel();
						timerTask = null;
					}
					if(timer != null){
						timer.cancel();
						timer = null;
					}
					return;
				}
				// Each entry is taken once and is also removed through the config manager, whether
				// or not it passes the checks below.
				currentAnnouncement = announcements.get(0);
				announcements.remove(0);
				OriginalConfigManager.getInstance().removeAnnouncement(currentAnnouncement);
				boolean canShow = false;
				String appType = OriginalConfigManager.getInstance().getChannelType();
				String specifyType = currentAnnouncement.getChannelType();
				//先判断时间
				if(currentAnnouncement.getEndTime() >= OriginalConfigManager.getInstance().getServerTime()){
					if(TextUtils.isEmpty(specifyType)){
						canShow = true;
					}else{
						//在根据类型判断是否相同
						if(appType.equalsIgnoreCase(specifyType)){
							canShow = true;
						}
					}
				}
				if(canShow){
					announcementLayout.setVisibility(View.VISIBLE);
					announcementTitle.setText(currentAnnouncement.getTitle());
					// Timing: the slide-in from the right screen edge takes 2 s, and at 12 s
					// message 2 starts a 1 s slide-out. That ends at about 13 s, which is the
					// timer period, so the next tick replaces it.
					TranslateAnimation slideshow = new TranslateAnimation(DeviceUtil.getInstance(context).getScreenWidth(), 0, 0.0f, 0.0f);
					slideshow.setDuration(2000);
					slideshow.setInterpolator(new LinearInterpolator());
					announcementLayout.startAnimation(slideshow);
					handler.sendEmptyMessageDelayed(2, 12*1000);
				}
				break;
			case 2:
				slideOutAnnouncement();
				break;
			}
		};
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// The handler reads this flag so it doesn't start banner animations while the screen is
		// paused.
		isResumed = false;
	}
	
	/**
	 * 判断当前的Activtiy是否可见
	 */
	boolean isResumed;
	
	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// Posted through the same handler so releaseResources also cancels it. The 500 ms delay
		// lets the anchored action bar view settle first.
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GuideWindow.getInstance().showStoreFindGuide();
			}
		}, 500);
	}
	
	/**
	 * 幻灯片隐藏这个公告条目。
	 */
	protected final void slideOutAnnouncement(){
		// Skipped while paused. The layout is left VISIBLE; the next message 1 clears the
		// animation and hides it.
		if(isResumed){
			announcementLayout.setVisibility(View.VISIBLE);
			// Moves the banner from its place to one screen width to the left over 1 s.
			TranslateAnimation slideshow = new TranslateAnimation(0.0f, -DeviceUtil.getInstance(context).getScreenWidth(), 0.0f,
					0.0f);
			slideshow.setDuration(1000);
			slideshow.setFillBefore(true);
			slideshow.setInterpolator(new LinearInterpolator());
			announcementLayout.startAnimation(slideshow);
		}
	}
	
	/**
	 * 获取当前关注的公告
	 */
	AnnouncementHolder.Announcement currentAnnouncement;
	
	/**
	 * Shared by the action bar buttons, the announcement banner and the popup menu items, because
	 * this same listener is passed into StoreSexChoosePopMenu.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.actionbar_back_button:
				Intent intent = new Intent(context, StoreSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.actionbar_option_button:
				// The menu is built lazily on the first click that needs it, in any of the three
				// branches.
				if(sexMenu == null){
					sexMenu = new StoreSexChoosePopMenu(StoreActivity.this,clickListener,StoreActivity.this);
				}
				sexMenu.show(sexToggleView);
				break;
			case R.id.male_choose:
			case R.id.male_choose_btn:
				if(sexMenu == null){
					sexMenu = new StoreSexChoosePopMenu(StoreActivity.this,clickListener,StoreActivity.this);
				}
				sexMenu.show(sexToggleView);
				// Acts only on a real change. It saves the channel, updates the label and
				// refreshes the current page only if it is the recommend fragment. The statistics
				// event is recorded whenever any current fragment exists.
				if(!isBoy){
					isBoy = true;
					OriginalConfigManager.getInstance().saveChannelType("NP");
					sexToggleView.setText(R.string.boy);
					Fragment f = fragmentGroup.getCurrentFragment();
					if(f != null){
						if(f instanceof StoreRecommandFragment){
							StoreRecommandFragment b = (StoreRecommandFragment)f;
							b.refresh();
						}
						UmengStatistics.recordEvent(StoreActivity.this, "dd_store_boy");
					}
				}
					
				break;
			case R.id.female_choose:
				if(sexMenu == null){
					sexMenu = new StoreSexChoosePopMenu(StoreActivity.this,clickListener,StoreActivity.this);
				}
				sexMenu.show(sexToggleView);
				// Mirror of the male branch: it saves "VP" and shows the girl label.
				if(isBoy){
					isBoy = false;
					OriginalConfigManager.getInstance().saveChannelType("VP");
					sexToggleView.setText(R.string.girl);
					Fragment f = fragmentGroup.getCurrentFragment();
					if(f != null){
						if(f instanceof StoreRecommandFragment){
							StoreRecommandFragment b = (StoreRecommandFragment)f;
							b.refresh();
						}
						UmengStatistics.recordEvent(StoreActivity.this, "dd_store_girl");
					}
				}
				
				break;
			case R.id.store_announcement:
				
				// Null until the first message 1 has taken an entry. Taps on the banner do nothing
				// before then.
				if(currentAnnouncement == null){
					break;
				}
				// Routes on the announcement's numeric type. Types 1, 2, 5, 6 and 7 read the
				// parameter object and guard against it being null. An unknown type shows an
				// upgrade toast.
				switch (currentAnnouncement.getType()) {
				
				case 1:
					//单本书
					if(currentAnnouncement.getParameter()!=null){
						Intent bookIntent = new Intent(context, StoreBookDetailActivity.class);
						bookIntent.putExtra("EXTRA_SALE_ID", currentAnnouncement.getParameter().getId());
						startActivity(bookIntent);
					}
					break;
				case 0:
					//打开URL
					Intent urlIntent = new Intent(context, WebActivity.class);
					urlIntent.putExtra("url", currentAnnouncement.getUrl());
					urlIntent.putExtra("title", currentAnnouncement.getTitle());
					startActivity(urlIntent);
					break;
				case 2:
					// 打开店铺详情
					if (currentAnnouncement.getParameter() != null) {
						Intent shopIntent = new Intent(context, StorePersonalActivity.class);
						shopIntent.putExtra("cust_id", currentAnnouncement.getParameter().getId());
						context.startActivity(shopIntent);
					}
					break;
				case 3:
					//打开包月页面，未登录时先登录。
					if(AccountManager.getInstance().isLoggedIn()){
						openMonthlyPayment();
					}else{
						Intent mIntend = new Intent(context, LoginActivity.class);
						// A user who is not logged in goes to login with PERSONAL_VIP as the
						// request code. onActivityResult then opens the payment page if the login
						// succeeded.
						startActivityForResult(mIntend, PERSONAL_VIP);
					}
					break;
				case 4:
					//升级
					UpgradeHandle handle = new UpgradeHandle(context,Entry.Launch, false);
					handle.checkUpgrade();
					break;
				case 5:
					//专题
					if(currentAnnouncement.getParameter() == null){
						// Page 4 is the subject tab, in the same numbering the title bar uses, so
						// a subject entry without a parameter falls back to that tab.
						fragmentGroup.setCurrentPage(4);
					}else{
						Intent subjectIntent = new Intent(context, StoreHistorySubjectItemActivity.class);
						subjectIntent.putExtra("EXTRA_SUBJECT_ID", currentAnnouncement.getParameter().getId());
						subjectIntent.putExtra("EXTRA_SUBJECT_TITLE", currentAnnouncement.getParameter().getName());
						startActivity(subjectIntent);
					}
					break;
				case 6:
					//栏目
					if(currentAnnouncement.getParameter() != null && !TextUtils.isEmpty(currentAnnouncement.getParameter().getCode())){
						Intent columnIntent = new Intent(context, StoreListActivity.class);
						columnIntent.putExtra("EXTRA_STRING_TITLE", currentAnnouncement.getTitle());
						columnIntent.putExtra("EXTRA_STRING_TYPE", currentAnnouncement.getParameter().getCode());
						columnIntent.putExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", true);
						startActivity(columnIntent);
					}
					
					break;
				case 7:
					//分类列表
					if(currentAnnouncement.getParameter() != null && !TextUtils.isEmpty(currentAnnouncement.getParameter().getCode())){
						Intent categoryIntent = new Intent(context,StoreSecondCategoryActivity.class);
						categoryIntent.putExtra("SECOND_CATEGORY_TYPE", currentAnnouncement.getParameter()
								.getCode());
						categoryIntent.putExtra("SECOND_CATEGORY_NAME",
								currentAnnouncement.getTitle());
						categoryIntent.putExtra("SECOND_CATEGORY_INIT_DIMENSION",
								currentAnnouncement.getParameter().getDimension());
						startActivity(categoryIntent);
					}
					
					break;
				case 9:
					//打开抽奖
					Intent luckyIntent = new Intent(context, StoreLuckyActivity.class);
					context.startActivity(luckyIntent);
					break;
				case 8:
					//排行
					fragmentGroup.setCurrentPage(2);
					break;
				default:
					UiUtil.showToast("请升级到最新版本");
					break;
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * 启动包月页面，需要先登录。
	 */
	final static int PERSONAL_VIP = 3;
	
	/**
	 * Opens the monthly payment page with no extras. It is used directly when logged in, and after
	 * login returns.
	 */
	final void openMonthlyPayment(){
		Intent payintent = new Intent(context, PersonalMonthlyPaymentActivity.class);
		startActivity(payintent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the current login state rather than resultCode, so payment opens whenever the
		// user is logged in once login returns.
		if(PERSONAL_VIP == requestCode && AccountManager.getInstance().isLoggedIn()){
			openMonthlyPayment();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}

	/**
	 * Static class holding an explicit reference to the activity. It reads and writes the
	 * activity's queue, timer and task directly.
	 */
	static class StoreReceiver extends BroadcastReceiver {

		final StoreActivity activity;

		StoreReceiver(StoreActivity activity) {
			super();
			this.activity = activity;
		}

		public final void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.original.broadcast.show.announcement");
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if("android.original.broadcast.show.announcement".equals(intent.getAction())) {
					// When nothing is stored, the existing queue and any running timer are left
					// unchanged.
					AnnouncementHolder holder = OriginalConfigManager.getInstance().loadAnnouncements();
					if(holder == null || holder.getNoticeList() == null || holder.getNoticeList().size() == 0) {
						return;
					}
					else {
						this.activity.announcements.clear();
						this.activity.announcements.addAll(holder.getNoticeList());
						for(int i = 0; i < this.activity.announcements.size(); i++) {
							this.activity.announcements.get(i);
						}

						// Cancels the previous timer so that only one rotation runs, since each
						// broadcast starts a new Timer.
						if(this.activity.timer != null) {
							this.activity.timer.cancel();
						}
						this.activity.timer = new Timer();
						this.activity.timerTask = new TimerTask() {
							@Override
							public void run() {
								// Runs on the Timer's background thread and only posts message 1.
								// The handler was created on the activity's thread, so all view
								// work happens there.
								activity.handler.sendEmptyMessage(1);
							}
						};
						// 1秒后开始，每13秒轮换一条公告
						this.activity.timer.schedule(this.activity.timerTask, 1000L, 13000L);
						return;
					}
				}

				return;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
