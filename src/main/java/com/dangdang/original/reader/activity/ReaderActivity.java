/*
 * Runs the book reader screen. It builds a book from the launch intent, gets a decryption key when
 * an original book needs one, and loads marks, notes and the chapter list; only then does it
 * attach the reading layout and start the reading engine. Results from the certificate request,
 * the chapter loader and the idle timer are posted as Message codes to the handler, so they are
 * applied on the UI thread. Touches and keys pass the toolbar, text-selection and two-finger
 * brightness checks before they reach the page views. On back, pause, a new intent and release, it
 * reports reading progress, syncs the follow state or saves a store book to the shelf.
 */
package com.dangdang.original.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.cloud.MarkNoteManager;
import com.dangdang.original.cloud.ServiceManager;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.common.exception.OriginalException;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.GuideWindow;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetCertificateRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.IPageAdapter;
import com.dangdang.original.reader.cache.impl.PageBitmapCache;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.config.ReadInfo;
import com.dangdang.original.reader.database.MarkService;
import com.dangdang.original.reader.database.NoteService;
import com.dangdang.original.reader.dialog.Add2ShelfDialog;
import com.dangdang.original.reader.dialog.BuyDialogManager;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.CommonParam;
import com.dangdang.original.reader.domain.MarkKey;
import com.dangdang.original.reader.domain.NoteKey;
import com.dangdang.original.reader.domain.OriginalBook;
import com.dangdang.original.reader.domain.TxtBook;
import com.dangdang.original.reader.function.impl.DDFunctionManager;
import com.dangdang.original.reader.manager.BaseBookManager;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.manager.impl.IGetChapterListListener;
import com.dangdang.original.reader.view.DDGestureDetector;
import com.dangdang.original.reader.view.FontHintDialog;
import com.dangdang.original.reader.view.IPageView;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.original.reader.view.impl.DDReadLayout;
import com.dangdang.original.reader.view.impl.DDReadLayoutParent;
import com.dangdang.original.reader.view.impl.EndPageView;
import com.dangdang.original.reader.view.impl.ReaderScrollView;
import com.dangdang.original.reader.view.toolbar.ReaderToolbar;
import com.dangdang.original.reader.view.toolbar.TopToolbar;
import com.dangdang.original.reader.view.window.DDWindowManager;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreBookDetailRewardActivity;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the toolbar's progress-bar callback, so dragging the chapter bar calls
 * onProgressChanged below with a chapter index.
 */
public class ReaderActivity extends ReadBaseActivity implements
		ReaderToolbar.onProgressBarChangeListener
{
	// Handler消息
	private static final int WHAT_GET_CERTIFICATE_COMMAND_SUCCESS = 16;
	private static final int WHAT_CERTIFICATE_ERROR = 17;
	private static final int WHAT_GET_CHAPTER_LIST_SUCCESS = 18;
	private static final int WHAT_GET_CHAPTER_LIST_ERROR = 19;
	private static final int WHAT_GET_WAKE_LOCK_RELEASE = 32;
	private static final int WHAT_SUSPEND_READING = 33;
	private static final int WHAT_SHOW_READ_GUIDE = 35;

	// 打开方式
	private static final int INTENT_TYPE_READ_NORMAL = 1;
	private static final int INTENT_TYPE_READ_BOOKSTORE = 2;

	// 书籍类型
	private static final int BOOK_TYPE_ORIGINAL = 2;
	private static final int BOOK_TYPE_TXT = 3;

	// 当前阅读书籍信息
	BaseReadBook book;

	// 阅读页面根布局
	private FrameLayout rootFrame;

	// 用于显示阅读内容布局
	DDReadLayout readLayout;

	// 父容器内容的改变的监听器
	final DDReadLayoutParent.OnSizeChangedListener sizeChangedListener = new DDReadLayoutParent.OnSizeChangedListener()
	{
		// A size change is passed to the barrage window first, then the reading area is measured
		// again.
		@Override
		public final void onSizeChanged(int width, int height, int oldWidth,
				int oldHeight)
		{
			barrageWindow.getSizeChangedListener().onSizeChanged(width, height, oldWidth,
					oldHeight);
			updateLayoutWH();
		}
	};

	// 父容器布局
	DDReadLayoutParent layoutParent;

	// 标题栏
	ReaderToolbar toolbar;

	// 阅读引擎
	DDReadApp readApp;

	// 上下文
	Context context;

	// 阅读配置信息
	ReadConfig readConfig;

	// 布局宽
	int layoutWidth;

	// 布局高
	int layoutHeight;

	// 最后一次操作的时间
	long lastActionTime;

	/**
	 * Created once by resumeWakeLock the first time a lock is taken, and cancelled only in
	 * releaseResources.
	 */
	private Timer timer; // 用于实现自动休眠功能， 不是screenoff功能

	/**
	 * Held from resumeWakeLock until onPause or the idle timer's release message. It is read and
	 * cleared under synchronized(this), with the null check repeated inside.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Set by onResume when no lock is held. The next resumeWakeLock takes a lock and clears the
	 * flag, so after an idle release no lock is taken again until the next onResume.
	 */
	private boolean wakeLockPending;

	/**
	 * While true, a loading view covers the reading area and dispatchTouchEvent reports touches as
	 * not consumed. resumeReading clears it on the UI thread.
	 */
	boolean suspended = false;

	/**
	 * Shared status values (battery fraction and clock text, refresh flag) that the battery
	 * receiver writes and the reading layout shows.
	 */
	CommonParam commonParam;

	/**
	 * Created during construction on the UI thread, so every message it handles runs there. An
	 * exception from any step is printed and swallowed, so one failed step does not end the
	 * activity.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case WHAT_GET_CERTIFICATE_COMMAND_SUCCESS:
					onCertificateReceived(msg);
					break;
				case WHAT_CERTIFICATE_ERROR:
					onCertificateError(msg);
					break;
				case WHAT_GET_CHAPTER_LIST_SUCCESS:
					onChapterListReceived(msg);
					break;
				case WHAT_GET_CHAPTER_LIST_ERROR:
					onChapterListError(msg);
					break;
				case WHAT_GET_WAKE_LOCK_RELEASE:
					updateWakeLock(false);
					break;
				case WHAT_SUSPEND_READING:
					// A delayed suspend message resumes reading only if the reader is still
					// suspended when it arrives.
					if (suspended)
						resumeReading();
					break;
				case WHAT_SHOW_READ_GUIDE:
					// Posted 100 ms after reading starts in onChapterListReceived, once the layout
					// has been attached to the root frame.
					guideWindow.showReadBookGuide();
					break;

				default:
					break;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	// 是否已购买
	private boolean isBought;

	// Add2ShelfDialog
	Add2ShelfDialog add2ShelfDialog;

	/**
	 * Read from intent_key_type in parseIntent. It decides what back, pause, new intent and
	 * release do with the book.
	 */
	private int openType;
	/**
	 * Follow state given by the launch intent. syncFollowState writes the shelf only when the
	 * book's current flag differs from this value.
	 */
	private boolean followAtOpen;

	/**
	 * Set through markGuideNeeded. Once it is true, every completed scroll asks the guide window
	 * for the touch-content guide.
	 */
	private boolean needGuide;

	BarrageWindow barrageWindow;

	GuideWindow guideWindow;

	/**
	 * Device models for which hardware acceleration is left off, but only when the manufacturer is
	 * also Sony.
	 */
	private static final List<String> sonyModels = new ArrayList<String>(
			Arrays.asList("LT22i", "LT S980D", "LT26ii", "LT22i", "ST27i"));

	/**
	 * Setup runs in a fixed order: layout size, intent parsing (which creates book), views (which
	 * initialise readApp and readLayout), receivers, marks and notes, then content loading. Later
	 * steps use objects made by earlier ones. Any exception, including the one parseIntent throws
	 * for an unknown open type, prints and closes the activity.
	 */
	@Override
	protected final void init(Bundle savedInstanceState)
	{
		try
		{
			setContentView(R.layout.read_readactivity);
			context = this;
			readConfig = ReadConfig.getInstance();

			String model = Build.MODEL;
			String brand = Build.MANUFACTURER;
			// The maker check is case-insensitive, e.g. "Sony" and "SONY" both match.
			boolean isSony = brand != null
					&& brand.toLowerCase().contains("sony");
			boolean isSonyModel = sonyModels.contains(model);

			// 指定的索尼机型不开启硬件加速
			if (!isSony || !isSonyModel)
			{
				Window activityWindow = getWindow();
				// The flag goes on the host activity's window when one exists, otherwise on this
				// activity's own window.
				Window containerWindow = (getParent() != null) ? getParent().getWindow()
						: activityWindow;
				containerWindow
						.setFlags(
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
								WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			/*
			 * 设置布局大小属性
			 */
			setLayoutSize(readConfig.getReadWidth(), readConfig.getReadHeight());

			// 解析Intent数据
			parseIntent(getIntent());

			initViews();

			// 电量时间广播
			batteryReceiver = new BatteryAndTimeReceiver();
			// Battery changes update the shared battery fraction, and minute ticks update the
			// clock text shown in the reading layout.
			IntentFilter batteryIntentFilter = new IntentFilter();
			batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			batteryIntentFilter.addAction(Intent.ACTION_TIME_TICK);
			registerReceiver(batteryReceiver, batteryIntentFilter);

			// App-internal actions for brightness, font, login, balance and dialog events, all
			// handled in ReadProcessReceiver.
			readProcessReceiver = new ReadProcessReceiver();
			IntentFilter readProcessReceiverFilter = new IntentFilter();
			readProcessReceiverFilter
					.addAction("android.original.dang.action.readarea.changed");
			readProcessReceiverFilter.addAction("android.original.dang.action.change.font");
			readProcessReceiverFilter.addAction("android.original.dang.action.login.success");
			readProcessReceiverFilter.addAction("android.original.broadcast.recharge_success");
			readProcessReceiverFilter.addAction("android.original.broadcast.get.gold");
			readProcessReceiverFilter.addAction("android.original.broadcast.buy_dialog_cancel");
			readProcessReceiverFilter.addAction("android.original.dang.action.login.cancel");
			readProcessReceiverFilter.addAction("android.original.dang.action.removelongclick");
			// Only broadcasts sent from within this app can reach it: from API 33 the receiver is
			// not exported, below that it requires the app's signature permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				registerReceiver(readProcessReceiver, readProcessReceiverFilter,
						Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				registerReceiver(readProcessReceiver, readProcessReceiverFilter,
						getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}

			// Marks and notes are loaded from the database services before content loading begins,
			// so the mark/note manager holds them before reading starts.
			loadMarksAndNotes();

			// 加载所有章节信息
			loadBookContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Runs on the UI thread after GetKeyCommandListener has read a certificate string. The string
	 * is turned into key bytes, stored on the book and given to DrmWarp, and then the chapter list
	 * is requested from index 0; that result comes back as WHAT_GET_CHAPTER_LIST_SUCCESS or
	 * _ERROR. The cast holds because requestCertificate is only reached for original books.
	 */
	protected final void onCertificateReceived(Message msg)
	{
		String certificate = (String) msg.obj;
		byte[] key = toKeyBytes(certificate);
		logMessage("onGetCertSuccess");
		((OriginalBook) book).setBookKey(key);

		DrmWarp.getInstance().initBookKey(null, key, book.getMediaId(), false);

		BaseBookManager bookManager = readApp.getBookManager();
		book.getMediaId();
		bookManager.getChapterList(new GetChapterListListener(), 0);
	}

	/**
	 * Converts the certificate text, through ShelfUtil.encryptString, into the byte form that
	 * setBookKey and DrmWarp take.
	 */
	private static byte[] toKeyBytes(String certData)
	{
		return ShelfUtil.encryptString(certData);
	}

	/**
	 * A certificate failure shows its message and closes the reader, because no chapter list is
	 * requested on this path.
	 */
	protected final void onCertificateError(Message msg)
	{
		showToast((String) msg.obj);
		finish();
	}

	/**
	 * Stores the chapter list on the book, cast to its type. A null or empty list shows the
	 * no-chapters toast and closes the reader. Only after that are the views attached and reading
	 * started, so the reading area appears only for books that have chapters.
	 */
	protected final void onChapterListReceived(Message msg)
	{
		if (book.getBookType() == BOOK_TYPE_ORIGINAL)
		{
			List chapterList = (List) msg.obj;
			if (chapterList == null || chapterList.size() == 0)
			{
				showToastById(R.string.has_no_chapters);
				finish();
				return;
			}
			logMessage(chapterList.toString());
			((OriginalBook) book).setChapters(chapterList);
		}
		else if (book.getBookType() == BOOK_TYPE_TXT)
		{
			List chapterList = (List) msg.obj;
			if (chapterList == null || chapterList.size() == 0)
			{
				showToastById(R.string.has_no_chapters);
				finish();
				return;
			}
			((TxtBook) book).setChapters(chapterList);
			logMessage(chapterList.toString());
		}

		// The toolbar's progress bar and chapter preview work from here on.
		toolbar.onChaptersLoaded();

		// The reading layout sits inside layoutParent, whose size callbacks reach the barrage
		// window and updateLayoutWH.
		layoutParent.addView(readLayout);

		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootFrame.addView(layoutParent, rootLayoutParams);
		// readInfo holds the position parsed from intent_key_progress, or updated from
		// intent_key_chapter_id, in parseIntent.
		readApp.startRead(readInfo);

		handler.sendEmptyMessageDelayed(WHAT_SHOW_READ_GUIDE, 100);
	}

	/**
	 * A null or empty error text, for example when the loader gave no ResultExpCode, falls back to
	 * the no-chapters message.
	 */
	protected final void onChapterListError(Message msg)
	{
		String msgStr = (String) msg.obj;
		if (TextUtils.isEmpty(msgStr))
		{
			msgStr = context.getString(R.string.has_no_chapters);
		}
		showToast(msgStr);
		finish();
	}

	/**
	 * 监听屏幕触摸
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Checks run in this order. Every touch first records the idle time and takes any pending
		// wake lock. A showing toolbar takes the touch only to hide itself. A suspended reader
		// returns false. A one-finger touch goes to the views unless it must be skipped. A
		// multi-finger touch during a text selection clears the selection and goes to the views.
		// Otherwise the two-finger brightness logic runs.
		boolean consumed = true;
		// 是否拦截此次触摸事件
		boolean intercept = false;

		try
		{
			resumeWakeLock();

			if (toolbar.isToolbarShowing())
			{ // toolbar显示时，隐藏toolbar
				toolbar.toggleToolbars();
			}
			else if (suspended)
			{
				// 阅读暂停时不处理触摸
				consumed = false;
			}
			else
			{
				int pointCount = ev.getPointerCount();
				// One-finger touches go straight to the views, except the first one after a
				// brightness step, which is dropped.
				if (pointCount == 1)
				{
					if (skipNextTouch)
					{
						// 双点触摸调整过亮度，忽略此次单点触摸
						skipNextTouch = false;
					}
					else
						consumed = super.dispatchTouchEvent(ev);
				}
				else if (!toggleGestureState())
				{
					consumed = super.dispatchTouchEvent(ev);
				}
				else
				{
					// 双触摸点处理
					float curX = ev.getX();
					float curY = ev.getY();

					switch (ev.getAction())
					{
					case MotionEvent.ACTION_MOVE:
					{
						// A start distance at or over the configured maximum blocks the gesture,
						// and the move is intercepted so the views never see it.
						if (!canPinch())
						{
							intercept = true;
							break;
						}

						boolean b = false;
						// With exactly two fingers, b is true while the fingers have not moved
						// apart by more than the pinch tolerance. E.g. a start of 200 px, now 230
						// px, with tolerance 40 gives 30 <= 40, so brightness may change. Moving
						// the fingers closer always passes. With more than two fingers b stays
						// false.
						if (pointCount == 2)
						{
							readApp.getGestureDetector().cancelLongPress();
							int distance = getPointerDistance(ev);
							int lineMarginRate = readConfig.getPinchTolerance();
							int rawPinchDis = distance - pinchStartDistance; // 实际的2根手指距离差值
							b = (rawPinchDis <= lineMarginRate);
						}

						if (touchLight && b)
						{
							// While a barrage window is showing, brightness does not change, but
							// the event is still intercepted below.
							if (!BarrageWindow.getInstance()
									.isAnyShowing())
							{
								boolean opeationed = false; // 执行了操作
								float lightDiff = lastTouchY - curY; // 亮度改变的大小
								float travelY = Math.abs(lightDiff); // y方向移动的距离
								float travelX = Math.abs(curX - touchX); // x方向移动的距离
								float deltaY = Math.abs(curY - touchY); // 距离按下时的距离

								// A step needs more than touchSlop px of vertical travel since the
								// last step, and the total vertical move from the press must be at
								// least twice the horizontal one. E.g. 60 px down and 20 px
								// sideways passes, since 60 >= 40.
								if (travelY > touchSlop
										&& deltaY >= travelX * 2)
								{
									float lastLight = readConfig
											.getDayBrightness(); // 上次设置的亮度
									// The change is the travel as a fraction of screen height,
									// starting from the stored day brightness. It is added when
									// the finger moves up and subtracted when it moves down. E.g.
									// 192 px up on a 1920 px screen from 0.5 gives 0.6. The result
									// is clamped to 0.05..1.0, with a toast at each limit.
									float newLight = travelY
											/ DRUiUtility.getInstance(this)
													.getScreenHeight();
									if (lightDiff > 0)
									{
										newLight += lastLight;
										if (newLight > 1.0f)
										{
											showToastById(R.string.light_max);
											newLight = 1.0f;
										}
									}
									else
									{
										newLight = lastLight - newLight;
										if (newLight < 0.05f)
										{
											showToastById(R.string.light_min);
											newLight = 0.05f;
										}
									}

									// The value is saved for the current mode and system
									// brightness is turned off, so applyBrightness no longer hands
									// control back to the system setting.
									if (readConfig.isNightMode())
										readConfig
												.setNightBrightness(newLight);
									else
										readConfig.setDayBrightness(newLight);
									readConfig
											.setSystemLight(false);

									setScreenBrightness(newLight);

									// lastTouchY moves only after an applied step, so small moves
									// add up until together they pass touchSlop.
									lastTouchY = curY;
									opeationed = true;
								}

								if (opeationed)
									// 双点触摸有操作，就不再处理下一次单点触摸
									skipNextTouch = true;
							}
							intercept = true;
						}
						break;
					}
					// Lifting or cancelling a finger ends the gesture and resets its state. The
					// event is intercepted only if a brightness gesture was active.
					case MotionEvent.ACTION_POINTER_2_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						boolean lightTouch = touchLight;
						if (touchLight)
						{
							try
							{
								logMessage(" mUpdateLight = "
										+ skipNextTouch);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						this.touchLight = false;

						touchX = 0;
						touchY = 0;
						lastTouchY = 0;

						this.pinchStartDistance = 0;
						intercept = lightTouch;

						break;
					}
					// The second finger's down records the start point and, when exactly two
					// pointers are down, the finger distance that later moves are measured
					// against.
					case MotionEvent.ACTION_POINTER_2_DOWN:
					{
						// 第二个手指按下，开始双指调节亮度
						touchLight = true;
						touchX = curX;
						touchY = curY;
						lastTouchY = curY;
						skipNextTouch = false;
						if (pointCount == 2)
						{
							pinchStartDistance = getPointerDistance(ev);
						}
						if (!canPinch())
						{
							intercept = true;
						}

						break;
					}
					default:
						break;
					}

					// Intercepted events cancel any pending long press and are not passed to the
					// views.
					if (intercept)
					{
						readApp.getGestureDetector().cancelLongPress();
					}
					else
						consumed = super.dispatchTouchEvent(ev);
				}
			}
		}
		catch (Exception e)
		{
			// Failures and out-of-memory errors during dispatch are printed, and the current value
			// of consumed is returned, which is true unless a branch had already changed it.
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return consumed;
	}

	/**
	 * 隐藏顶部导航栏 底部标题栏 -- windows
	 *
	 */
	@Override
	public final void setFullScreen(boolean hide)
	{
		// Applies the base-class behaviour first, then sets or clears the window's full-screen
		// flag to match.
		super.setFullScreen(hide);
		if (hide)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/***
	 * 获取两个触摸点的直接距离
	 */
	private static int getPointerDistance(MotionEvent e)
	{
		// Straight-line distance between pointers 0 and 1, with coordinates truncated to whole
		// pixels and the result truncated again. E.g. (0,0) and (30,40) give 50. The event must
		// carry at least two pointers.
		float x1 = e.getX(0);
		float y1 = e.getY(0);
		float x2 = e.getX(1);
		float y2 = e.getY(1);
		Point p1 = new Point((int) x1, (int) y1);
		Point p2 = new Point((int) x2, (int) y2);
		int dx = Math.abs(p1.x - p2.x);
		int dy = Math.abs(p1.y - p2.y);
		return (int) Math.sqrt(dy * dy + dx * dx);
	}

	/**
	 * 播放条跳转目录
	 * 
	 * @param progress
	 */
	@Override
	public final void onProgressChanged(int progress)
	{
		// progress is used directly as the chapter index, the same index that toggleToolbar hands
		// to toolbar.updateProgress. The jump then runs through the function manager's chapter
		// go-to function.
		BaseChapter chapter = readApp.getBookManager().getChapter(progress);
		GoToParams params = new GoToParams();
		params.setChapter(chapter);
		DDFunctionManager.getInstance().execute(
				"function.code.gotopage.chapter", params);
	}

	@Override
	public final void onScrollStart(final ReaderScrollView.ScrollEvent evt)
	{
		logMessage("onScrollStart" + evt.state);
	}

	@Override
	public final void onScrollComplete(final ReaderScrollView.ScrollEvent evt)
	{
		// A finished scroll shows the touch-content guide only after markGuideNeeded has been
		// called.
		if (needGuide)
			guideWindow.showTouchContentGuide();
		logMessage("onScrollComplete" + evt.state);
	}

	protected final void showBarrage()
	{
		// Barrage is refused for TXT books and for the end-of-book page, each with its own toast.
		if (book.getBookType() == BOOK_TYPE_TXT)
		{
			showToastById(R.string.txt_book_not_support_barrage);
			return;
		}

		if (readApp.getPageAdapter().isReadEndPage(IPageAdapter.DPageIndex.Current))
		{
			showToastById(R.string.this_page_not_support_barrage);
			return;
		}
		UmengStatistics.recordEvent(context, "dd_reader_tools_barrage");
		// The barrage cache is cleared before every toggle, in both directions.
		BarrageWindow.cleanupBarrageCache();
		barrageWindow.toggle();
	}

	/**
	 * 停止阅读流程
	 */
	public final void suspendReading()
	{
		// Runs on the UI thread because it touches the loading view. While suspended, touches are
		// ignored until resumeReading or onChapterLoaded clears the flag.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				suspended = true;

				Message msg = Message.obtain();
				msg.what = WHAT_SUSPEND_READING;

				showLoading(layoutParent, -1);
			}
		});
	}

	/**
	 * 恢复阅读流程
	 */
	public final void resumeReading()
	{
		// Posted to the UI thread, so callers on any thread can use it to clear the flag and
		// remove the loading view.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				suspended = false;
				hideLoading(layoutParent);
			}
		});
	}

	/**
	 * A chapter finished loading, or failed to: suspended reading goes on.
	 */
	public final void onChapterLoaded()
	{
		if (suspended)
			resumeReading();
	}

	/**
	 * Hides the toolbar, for example when the reader turns to another chapter.
	 */
	public final void dismissMenu()
	{
		if (toolbar.isToolbarShowing())
			toolbar.toggleToolbars();
	}

	/**
	 * Forwards loader results to the handler, so onChapterListReceived and onChapterListError run
	 * on the UI thread. Only the chapter list goes on; total and volumeList are not passed.
	 */
	private class GetChapterListListener implements IGetChapterListListener
	{
		@Override
		public final void onChapterListLoaded(int total,
				List<BaseVolume> volumeList, List<? extends BaseChapter> chapterList)
		{
			// An empty list goes on too: onChapterListReceived then reports that the book has no
			// chapters and closes the reader.
			Message msg = Message.obtain();
			msg.what = WHAT_GET_CHAPTER_LIST_SUCCESS;
			msg.obj = chapterList;
			handler.sendMessage(msg);
		}

		@Override
		public final void onChapterListError(final ResultExpCode resultExpCode)
		{
			Message msg = Message.obtain();
			msg.what = WHAT_GET_CHAPTER_LIST_ERROR;
			// A null code leaves obj null, which onChapterListError replaces with the no-chapters
			// text.
			if (resultExpCode != null)
			{
				msg.obj = resultExpCode.getErrorMessage();
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Reads the certificate response as JSON with status.code and data.certificate, and posts
	 * either a success message carrying the certificate or an error message carrying display text.
	 */
	private class GetKeyCommandListener implements OnCommandListener
	{
		@Override
		public final void onSuccess(final Object data,
				final OnCommandListener.NetResult netResult)
		{
			String result = (String) data;
			logMessage(" getCertificate onSuccess");

			Message msg = Message.obtain();
			// The message starts as an error and becomes a success only once a certificate string
			// has been read.
			msg.what = WHAT_CERTIFICATE_ERROR;

			try
			{
				JSONObject obj = new JSONObject(result);
				// optInt reads a missing code as 0, so only an explicit non-zero code counts as
				// failure. A missing status object throws JSONException.
				if (obj.getJSONObject("status").optInt("code") != 0)
				{
					String message = obj.getJSONObject("status").optString(
							"message", "");
					// An empty or missing server message falls back to the generic failure text.
					if (message.isEmpty())
						message = context
								.getString(R.string.get_certification_failed);
					msg.obj = message;
				}
				else
				{
					msg.obj = obj.getJSONObject("data").getString("certificate");
					msg.what = WHAT_GET_CERTIFICATE_COMMAND_SUCCESS;
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON, including a missing data object or certificate field, gives the
				// certificate-error text.
				e.printStackTrace();
				msg.obj = context.getString(R.string.get_certification_err);
			}
			handler.sendMessage(msg);
		}

		@Override
		public final void onFailed(final OnCommandListener.NetResult netResult)
		{
			// Network failures take the same error path, which shows the text and closes the
			// reader.
			logMessage(" getCertificate onFailed");
			Message msg = Message.obtain();
			msg.what = WHAT_CERTIFICATE_ERROR;
			msg.obj = context.getString(R.string.get_certification_failed);
			handler.sendMessage(msg);
		}
	}

	/**
	 * True while a two-finger brightness gesture is active, from the second finger's down until a
	 * finger lifts or the gesture is cancelled.
	 */
	private boolean touchLight = false;
	// 双点调整亮度后忽略下一次单点触摸
	private boolean skipNextTouch = false;
	/**
	 * Position where the gesture started, reset to 0 when it ends.
	 */
	private float touchX = 0;
	private float touchY = 0;
	/**
	 * Y of the last applied brightness step; the next step's travel is measured from here.
	 */
	private float lastTouchY = 0;
	private int touchSlop = 10; // 创建一个最小距离，触摸点滑动大于该距离则进行调整亮度，用于防误操作
	/**
	 * Finger distance when the second finger went down, 0 when no gesture is active. canPinch and
	 * the tolerance check both use it.
	 */
	private int pinchStartDistance = 0;

	// 当前是否可以双点调整
	private boolean canPinch()
	{

		// True while the start distance is below the configured maximum, so fingers placed too far
		// apart disable the gesture.
		boolean canPinch = pinchStartDistance < readConfig
				.getMaxPinchDistance();

		return canPinch;
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update the layout
	 * directly.
	 */
	private class BatteryAndTimeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int current = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL); // 获得当前电量
				int total = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE); // 获得总电量

				// Level over scale gives the fraction, e.g. 45/100 = 0.45. Because the division is
				// in floats, a scale of 0 gives Infinity or NaN instead of an exception.
				commonParam.setmBatteryValue(current * 1.0f / total);
			}
			else if (Intent.ACTION_TIME_TICK.equals(action))
			{
				// The clock text is rewritten each minute only while refreshing is on; initViews
				// turns it on.
				if (commonParam.ismRefreshTime())
				{
					commonParam
							.setmCurTime(DateUtil.formatDate(
									System.currentTimeMillis(), "HH:mm"));
					readLayout.updateTime();
				}
			}
		}
	}

	/**
	 * Handles the actions registered in init. Font change and login success both restart reading
	 * at the current ReadInfo position and pass false as the second argument, while the size and
	 * font-size paths pass true.
	 */
	private class ReadProcessReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			logMessage("ReadProcessReceiver action=" + action);
			if ("android.original.dang.action.readarea.changed".equals(action))
			{
				setScreenBrightness(readConfig
						.getCurrentBrightness());
			}
			else if ("android.original.dang.action.removelongclick"
					.equals(action))
			{
				readApp.getGestureDetector().cancelLongPress();
			}
			else if ("android.original.dang.action.change.font".equals(action))
			{
				readApp.restartRead(ReadInfo
						.getInstance(), false);
			}
			else if ("android.original.dang.action.login.success".equals(action))
			{
				readApp.restartRead(ReadInfo
						.getInstance(), false);
			}
			else if ("android.original.broadcast.recharge_success".equals(action))
			{
				// Balances from the recharge extras, 0 when absent, are handed to the buy dialog.
				int mainBalance = intent.getIntExtra(KEY_MAIN_BALANCE, 0);
				int addBalance = intent.getIntExtra(KEY_ADDITIONAL_BALANCE, 0);
				BuyDialogManager.getInstance().updateBalance(mainBalance, addBalance);
			}
			else if ("android.original.broadcast.get.gold".equals(action))
			{
				int addBalance = intent.getIntExtra(
						"EXTRA_AND_COINS_NUMBER", 0);
				// Coin rewards pass -1 as the main balance, together with the added coins.
				BuyDialogManager.getInstance().updateBalance(-1, addBalance);
			}
			else if ("android.original.broadcast.buy_dialog_cancel".equals(action))
			{
				// 当购买框dismiss, 如果页面获取不到数据，应该关闭
				if (readApp.getPageAdapter().getCurrentChapter() == null)
				{
					finish();
				}
			}
			else if ("android.original.dang.action.login.cancel".equals(action))
			{
				// 取消登录时, 如果页面获取不到数据，应该关闭
				if (readApp.getPageAdapter().getCurrentChapter() == null)
				{
					finish();
				}
			}

		}
	}

	/**
	 * Writes screenBrightness on the host activity's window, so this activity must run inside a
	 * parent. A negative value such as the -1 from applyBrightness hands control back to the
	 * system setting, and a value in 0..1 sets a fixed level.
	 */
	private void setScreenBrightness(float newLight)
	{
		// 设置当前activity的屏幕亮度
		WindowManager.LayoutParams lp = getParent().getWindow()
				.getAttributes();
		lp.screenBrightness = newLight;
		getParent().getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		logMessage("onKeyDown-=" + keyCode);

		// A showing guide window takes any key press only to close itself.
		boolean handled = true;
		if (guideWindow != null && guideWindow.isShowing())
			guideWindow.dismiss();
		else
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Volume down goes forward and volume up goes back. When volume paging is off,
				// turnPage returns false and the key is not consumed here.
				handled = turnPage(false);
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
				handled = turnPage(true);
				break;
			case KeyEvent.KEYCODE_MENU:
			{
				// Menu closes popup windows, clears any text selection and then shows or hides the
				// toolbar.
				DDWindowManager.getInstance().dismiss();
				toggleGestureState();
				toggleToolbar();
				break;
			}

			default:
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Volume key releases are always consumed here, whether or not volume paging is on.
		boolean handled = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = true;
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}
		return handled;
	}

	// 音量键翻页
	private boolean turnPage(boolean isUp)
	{
		// When volume paging is on, the key counts as handled even if it only cleared a selection
		// or hid the toolbar. A page turns only when neither was needed.
		boolean handled = false;

		if (readConfig.isVolumeKeyPaging())
		{
			handled = true;

			boolean isCurrPage = toggleGestureState();

			if (!isCurrPage)
			{
				return handled;
			}

			if (toolbar.isToolbarShowing())
			{
				toolbar.toggleToolbars();
				return handled;
			}

			String action = isUp ? "previousPage"
					: "nextPage";
			DDFunctionManager.getInstance().execute(action);
		}

		return handled;
	}

	// 有文字选中时取消选中并返回false，否则返回true
	private boolean toggleGestureState()
	{
		// Called by the touch, key and menu handlers, so clearing a selection comes before their
		// normal action.
		boolean result = false;
		if (readApp.getGestureListener().hasSelection())
		{
			readApp.getGestureListener().clearSelection();
		}
		else
		{
			result = true;
		}
		return result;
	}

	/*
	 * 根据传递来的参数初始化book信息
	 */
	private void parseIntent(Intent intent)
	{
		// 设置屏幕亮度
		setScreenBrightness(readConfig
				.getCurrentBrightness());

		// readInfo is the shared reading position. The normal path fills it from
		// intent_key_progress, and a non-empty chapter id then updates it with that chapter.
		readInfo = ReadInfo.getInstance();

		// 所属频道
		logMessage("column_type=" + intent.getStringExtra("intent_key_column_type"));

		/*
		 * 获取书籍基本信息
		 */
		String title = intent.getStringExtra("intent_key_title");
		String saleid = intent.getStringExtra("intent_key_saleid");
		String mediaId = intent.getStringExtra("intent_key_mediaid");
		String cover = intent.getStringExtra("intent_key_cover");
		int isFull = intent.getIntExtra("intent_key_is_full", 0);
		String desc = intent.getStringExtra("intent_key_desc");

		// A media id starting with txt_id makes a TxtBook, and any other id makes an OriginalBook.
		// A missing media id throws NullPointerException here, which init catches before closing
		// the reader.
		if (mediaId.startsWith("txt_id"))
		{
			logMessage("open txt book");
			book = new TxtBook(mediaId);
		}
		else
		{
			logMessage("open original book");
			book = new OriginalBook(mediaId);
		}

		book.setTitle(title);
		book.setSaleId(saleid);
		book.setCoverPic(cover);
		book.setIsFull(isFull);
		book.setDescs(desc);

		byte[] bookKey = null;
		boolean follow = false;
		int lastIndexOrder = 0;
		// Defaults to -1 when the extra is absent, which falls into the default branch and throws.
		openType = intent.getIntExtra("intent_key_type", -1);

		book.setFrom(openType);

		switch (openType)
		{
		// The normal open carries the key, the progress JSON, the book directory and the follow
		// flag, and remembers that flag for syncFollowState.
		case INTENT_TYPE_READ_NORMAL:
			bookKey = intent.getByteArrayExtra("intent_key_bookey");
			String bookProgress = intent
					.getStringExtra("intent_key_progress");
			readInfo.parseJson(bookProgress);

			String bookPath = intent.getStringExtra("intent_key_bookdir");
			book.setBookPath(bookPath);
			followAtOpen = intent.getBooleanExtra("intent_key_is_follow",
					false);
			follow = followAtOpen;
			break;
		// The bookstore open carries category, author, last index and bought flag but no key, so
		// an original book opened this way requests a certificate.
		case INTENT_TYPE_READ_BOOKSTORE:
			String category = intent.getStringExtra("intent_key_category");
			book.setCategorys(category);
			String author = intent.getStringExtra("intent_key_author");
			book.setAuthorPenname(author);
			lastIndexOrder = intent.getIntExtra("intent_key_last_index", 0);
			isBought = intent
					.getBooleanExtra("intent_key_isbought", false);
			break;
		default:
			throw new OriginalException(
					"INTENT_KEY_TYPE must not be null");
		}
		String chapterId = intent.getStringExtra("intent_key_chapter_id");
		if (!TextUtils.isEmpty(chapterId))
		{
			readInfo.update(chapterId, 1, System.currentTimeMillis());
		}

		// Only original books take the key, follow flag and last index. A null or empty key array
		// is not stored, so loadBookContent takes the certificate path.
		if (book.getBookType() == BOOK_TYPE_ORIGINAL)
		{
			OriginalBook oriBook = (OriginalBook) book;
			if (bookKey != null && bookKey.length > 0)
			{
				oriBook.setBookKey(bookKey);
			}
			oriBook.setFollow(follow);
			oriBook.setLastIndexOrder(lastIndexOrder);
		}

		logMessage("intent type=" + openType + ",data book=" + book);
	}

	@Override
	protected final void releaseResources()
	{
		// Unregisters receivers, stops the idle timer and releases the toolbar. For normal opens
		// it then saves follow state and progress, drops pending handler messages so none runs
		// after teardown, and finally releases the shared reader and resets ReadInfo.
		if (batteryReceiver != null)
			unregisterReceiver(batteryReceiver);

		if (readProcessReceiver != null)
			unregisterReceiver(readProcessReceiver);

		if (suspended)
			resumeReading();

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		if (toolbar != null)
		{
			toolbar.release();
			toolbar = null;
		}

		switch (openType)
		{
		case INTENT_TYPE_READ_NORMAL:
			logMessage("update follow status and read progress");
			syncFollowState();
			broadcastReadProgress();
			break;
		default:
			break;
		}
		logMessage("onDestroyImpl save data and release data");

		handler.removeMessages(WHAT_GET_CERTIFICATE_COMMAND_SUCCESS);
		handler.removeMessages(WHAT_CERTIFICATE_ERROR);
		handler.removeMessages(WHAT_GET_CHAPTER_LIST_SUCCESS);
		handler.removeMessages(WHAT_GET_CHAPTER_LIST_ERROR);
		handler.removeMessages(WHAT_GET_WAKE_LOCK_RELEASE);
		handler.removeMessages(WHAT_SUSPEND_READING);
		handler.removeMessages(34);
		handler.removeMessages(WHAT_SHOW_READ_GUIDE);
		resumeReading(); // 如果恢复阅读的操作没有执行，则其他操作无法进行
		DDReadApp.getInstance().release();
		ReadInfo.getInstance().reset();
	}

	private void changeBackground(int backgroundId)
	{
		// -1 keeps the stored background and only applies it again; any other value is an index
		// into BACKGROUND_COLORS.
		if (backgroundId != -1)
		{
			readConfig.setBackground(ReadConfig.BACKGROUND_COLORS[backgroundId].intValue());
		}

		int color = readConfig.getBackgroundColor();

		readApp.getBookManager().setColors(color,
				readConfig.getTextColor());
		readLayout.setBackgroundColor(color);
		// The cached page bitmaps are cleared before the layout refresh, so pages are redrawn with
		// the new colours. A broadcast then tells other components about the change.
		PageBitmapCache.getInstance().clearAll();
		readLayout.refresh(true, true);
		rootFrame.setBackgroundColor(color);

		Intent intent = new Intent("android.original.dang.action.change.background");
		sendBroadcast(intent);
	}

	private View.OnClickListener toolbarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Most buttons hide the toolbar first and then act.
			switch (v.getId())
			{
			case R.id.default_font:// 默认字体
				ReadConfig.getInstance().useDefaultFont();
				getFontManager().refresh();

				FontHintDialog dialog = new FontHintDialog(
						ReaderActivity.this);
				dialog.setHint(R.string.default_font_hint);
				dialog.show();
				break;
			case R.id.reader_toolbar_top_note:// 目录书签笔记
				toolbar.toggleToolbars();
				launchActivity(DirectoryMarkNoteActivity.class);
				break;
			case R.id.dic_spacing:// 弹幕
				toolbar.toggleToolbars();
				showBarrage();
				break;
			case R.id.toggle_light:// 触控调光
			{
				// There is no break here, so the touch-light button also runs the day/night steps
				// below after showing its guide.
				guideWindow.showTouchLightGuide();
			}
			case R.id.day_mode:// 日间模式
			case R.id.night_mode:
			{
				// Day and night switches refresh the barrage view, apply the mode's brightness and
				// apply the stored background again.
				barrageWindow.refreshContentView();
				applyBrightness();
				changeBackground(-1);
				break;
			}
			case R.id.ib_help:// 知道了
				guideWindow.dismiss();
				break;
			case R.id.reader_toolbar_top_back:// 返回
				toolbar.toggleToolbars();
				// Back is run 300 ms later, after the toolbar has started hiding.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onBackPressed();
					}
				}, 300);

				break;
			case R.id.book_detail:// 书籍详情
				toolbar.toggleToolbars();
				openBookStoreDetail();
				break;
			case R.id.reward:// 打赏
				toolbar.toggleToolbars();
				openRewardPage();
				break;
			case R.id.share:// 分享
				toolbar.toggleToolbars();
				shareBook();
				UmengStatistics.recordEvent(ReaderActivity.this,
						"dd_reader_tools_share");
				break;
			default:
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser)
		{
			// Only user drags change brightness. Progress p maps to p/100 + 0.05, e.g. 50 gives
			// 0.55, and the value is stored for the current mode.
			if (fromUser)
			{
				float newLight = 1.0f * progress / 100f + 0.05f;
				logMessage(" onProgressChanged light = " + newLight);
				if (readConfig.isNightMode())
					readConfig
							.setNightBrightness(newLight);
				else
					readConfig.setDayBrightness(newLight);
				// The new value is applied to the window directly, in day or night mode.
				setScreenBrightness(newLight);
			}
		}
	};

	private TopToolbar.OnBookMarkListener bookMarkListener = new TopToolbar.OnBookMarkListener()
	{
		@Override
		public void onBookMarked()
		{
			// Hides the toolbar, runs the add-mark function, shows the success toast and records
			// the event.
			toolbar.toggleToolbars();

			boolean isAdd = true;
			logMessage("onMark isAdd=" + isAdd);
			DDFunctionManager.getInstance().execute(
					"function.code.addmark");
			DDFunctionManager.getInstance().execute(
					"function.code.showtoast", R.string.add_mark_success);
			UmengStatistics.recordEvent(ReaderActivity.this,
					"dd_reader_add_mark");
		}

		@Override
		public void onBookUnmarked()
		{
			// Same steps as adding, with the remove-mark function and its own toast and event.
			toolbar.toggleToolbars();
			boolean isAdd = false;
			logMessage("onMark isAdd=" + isAdd);
			// 删除书签
			DDFunctionManager.getInstance().execute(
					"function.code.removemark");
			DDFunctionManager.getInstance().execute(
					"function.code.showtoast", R.string.remove_mark_success);
			UmengStatistics.recordEvent(ReaderActivity.this,
					"dd_reader_remove_mark");
		}
	};

	private TopToolbar.OnBookFollowListener followListener = new TopToolbar.OnBookFollowListener()
	{
		@Override
		public void onFollow()
		{
			// Both paths go through setFollowState, which may open login instead of changing
			// anything.
			setFollowState(true);
		}

		@Override
		public void onUnfollow()
		{
			setFollowState(false);
		}
	};

	private final void updateWakeLock(boolean pending)
	{
		// pending=true only marks that a lock should be taken at the next resumeWakeLock, and only
		// when none is held. pending=false releases and drops a held lock, called from onPause or
		// the idle message. The null check is repeated inside the lock so two releases cannot both
		// call release.
		if (pending)
		{
			if (wakeLock == null)
				wakeLockPending = true;
		}
		else
		{
			if (wakeLock != null)
			{
				synchronized (this)
				{
					try
					{
						if (wakeLock != null)
						{
							wakeLock.release();
							wakeLock = null;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void updateLastActionTime()
	{
		// Wall-clock milliseconds of the last touch or resume, compared against the screen-off
		// time by the idle timer.
		lastActionTime = new Date().getTime();
	}

	private void resumeWakeLock()
	{
		// Every call records activity. Only when a lock is pending does it take a bright-screen
		// wake lock and, the first time, start the timer.
		updateLastActionTime();
		if (wakeLockPending)
		{
			synchronized (this)
			{
				if (wakeLockPending)
				{
					wakeLockPending = false;
					try
					{
						wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
								.newWakeLock(
										PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
										"DDReader");

						// If acquiring fails, the pending flag is already cleared, so nothing
						// retries until the next onResume.
						wakeLock.acquire();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (timer == null)
					{
						timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								// The check runs every 10 s from the start and posts a release
								// once idle time reaches getScreenOffTime() in milliseconds; -1
								// turns it off. E.g. with 60000 and the last touch 65 s ago, the
								// next check releases the lock.
								int timeToPause = readConfig
										.getScreenOffTime();
								if (timeToPause != -1)
								{
									Date now = new Date();
									if (now.getTime() - lastActionTime >= timeToPause)
									{
										// The timer thread does not touch the lock itself; it
										// posts to the handler so the release runs on the UI
										// thread. Repeated posts while still idle do nothing once
										// the lock is null.
										Message m = handler.obtainMessage();
										m.what = WHAT_GET_WAKE_LOCK_RELEASE;
										handler.sendMessage(m);
									}
								}
							}
						}, 0, 10000); // check every 10 seconds
					}
				}
			}
		}
	}

	final void applyBrightness()
	{
		// Night mode uses its own brightness unless it is set to share the day value. Otherwise
		// the system setting (-1) or the stored day brightness is applied.
		if (readConfig.isNightMode() && !readConfig.isNightUseDayBrightness())
		{
			setScreenBrightness(readConfig
					.getNightBrightness());
		}
		else if (readConfig.isSystemLight())
		{
			setScreenBrightness(-1f);
		}
		else
		{
			applyDayBrightness();
		}
	}

	/**
	 * 应用日间屏幕亮度
	 */
	final void applyDayBrightness()
	{
		setScreenBrightness(readConfig
				.getDayBrightness());
	}

	/**
	 * 同步数据库follow状态
	 */
	private void syncFollowState()
	{
		// Only an original book whose follow flag changed since opening, and that has a shelf
		// record, is updated. An unchanged flag or a book not on the shelf writes nothing.
		if (book instanceof OriginalBook)
		{
			if (followAtOpen != ((OriginalBook) book).isFollow())
			{
				ShelfUtil util = ShelfUtil.getInstance(context);
				ShelfBook mb = ShelfBookService.getInstance(getApplicationContext()).getShelfBook(
						book.getMediaId());
				if (mb != null)
				{
					List<ShelfBook> los = new ArrayList<ShelfBook>();
					los.add(mb);
					util.setBooksFollow(los,
							((OriginalBook) book).isFollow());
				}
			}
		}
	}

	final void saveBookToShelf()
	{
		// Packs the book and its progress into an Intent so ShelfUtil.fromIntent can build the
		// shelf record. The record is then saved, shelf books and groups are refreshed, and follow
		// state is synced.
		Intent saveIntent = new Intent();
		saveIntent.putExtra("saleId", book.getSaleId());
		saveIntent.putExtra("mediaId", book.getMediaId());
		saveIntent.putExtra("title", book.getTitle());
		saveIntent.putExtra("bookDir",
				DDFileManager
						.getBookDirPath(book.getMediaId()));
		saveIntent.putExtra("cover", book.getCoverPic());
		saveIntent.putExtra("desc", book.getDescs());
		saveIntent.putExtra("author", book.getAuthorPenname());
		saveIntent.putExtra("category", book.getCategorys());
		saveIntent.putExtra("bookType", book.getIsFull());
		saveIntent.putExtra("follow",
				((OriginalBook) book).isFollow());
		saveIntent.putExtra("finish", 1);
		saveIntent.putExtra("progress", readInfo.toJson());
		if (book.getBookType() == BOOK_TYPE_ORIGINAL)
		{
			OriginalBook oriBook = (OriginalBook) book;
			// The last chapter index, e.g. 12 chapters give 11.
			saveIntent.putExtra("indexOrder", oriBook
					.getChapters().size() - 1);
			saveIntent.putExtra("key", oriBook.getBookKey());
		}

		ShelfUtil.getInstance(this);
		ShelfBook mBook = ShelfUtil.fromIntent(saveIntent);
		ShelfBook nBook = ShelfBookService.getInstance(getApplicationContext()).saveBook(mBook);

		// 刷新书架列表/书籍分组
		ShelfUtil.getInstance(this).refreshBooks(true);
		ShelfUtil.getInstance(this).refreshGroups(true);

		// A null result from saveBook also sends a book-list refresh broadcast.
		if (nBook == null)
		{
			Intent intent = new Intent("dangdang.broadcast.refresh.booklist");
			context.sendBroadcast(intent);
		}

		syncFollowState();
	}

	private void broadcastReadProgress()
	{
		logMessage("书架有书，更新阅读进度");
		// Sent only to this app through setPackage. Original books add the follow flag, the key
		// and the last chapter index.
		Intent intent = new Intent("dangdang.broadcast.finish.read");
		intent.setPackage(getPackageName());
		intent.putExtra("bookId",
				book.getMediaId());
		intent.putExtra("readprogress",
				readInfo.toJson());

		if (book.getBookType() == BOOK_TYPE_ORIGINAL)
		{
			OriginalBook oriBook = (OriginalBook) book;
			intent.putExtra("isfollow",
					oriBook.isFollow());
			intent.putExtra("bookKey",
					oriBook.getBookKey());
			intent.putExtra(
					"localLastIndexOrder",
					oriBook.getChapters().size() - 1);
		}

		sendBroadcast(intent);
	}

	// 屏幕尺寸变化后，重新计算阅读区域大小
	void updateLayoutWH()
	{
		// Display metrics are refreshed first so ReadConfig reports the new reading size. The
		// reader restarts only when width or height differs from the cached size, e.g. 1080x1700
		// to 1080x1800; an unchanged size does nothing.
		DRUiUtility.getInstance(context).updateDisplayMetrics(context);
		ReadConfig config = ReadConfig.getInstance();
		int width = config.getReadWidth();
		int height = config.getReadHeight();
		if (width != layoutWidth || height != layoutHeight)
		{
			setLayoutSize(width, height);
			readLayout.resetSize();
			readApp.restartRead(ReadInfo.getInstance(), true);
		}
	}

	@Override
	public void onBackPressed()
	{
		// The suspended flag is cleared but the loading view stays, and the press goes on through
		// the checks below.
		if (suspended)
		{
			suspended = false;
		}
		// Each press undoes only the first of these that applies: toolbar, popup window with its
		// selection, barrage window, guide window. Only when none applies does the reader leave.
		if (toolbar.isToolbarShowing())
		{
			toolbar.toggleToolbars();
		}
		else if (DDWindowManager.getInstance().isWindowShowing())
		{
			DDWindowManager.getInstance().dismiss();
			DDGestureDetector.IGestureDectetorListener listener = DDReadApp
					.getInstance().getGestureListener();
			if (listener.hasSelection())
				listener.clearSelection();
		}
		else if (barrageWindow.isAnyShowing())
		{
			barrageWindow.toggle();
		}
		else if (guideWindow != null && guideWindow.isShowing())
		{
			guideWindow.dismiss();
		}
		else
		{
			switch (openType)
			{
			case INTENT_TYPE_READ_BOOKSTORE:
				// A store book that is not followed and not bought (before opening or while
				// reading) asks whether to add it. Any other store book is saved to the shelf
				// without asking.
				if (!((OriginalBook) book).isFollow()
						&& !ReadInfo.getInstance()
								.isBought() && !isBought)
				{
					if (add2ShelfDialog == null)
					{
						add2ShelfDialog = new Add2ShelfDialog(this);
						add2ShelfDialog
								.setButtonListeners(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										switch (v.getId())
										{
										case R.id.dialog_exit_read_ok_btn:
											saveBookToShelf();
											break;
										default:
											break;
										}
										add2ShelfDialog.dismiss();
										finish();
									}

								});
					}
					add2ShelfDialog.show();
				}
				else
				{
					saveBookToShelf();
					finish();
				}
				break;
			default:
				// Hosted in ReadMainActivity, the reader leaves by finishing, which closes its
				// host too.
				finish();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with RESULT_OK clears the selection and reloads the pages. Request 5 always
		// refreshes the current page and, with result 1, applies brightness and background again.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			readApp.getGestureListener().clearSelection();
			readLayout.invalidatePages();
			readLayout.reloadPages();
		}
		else if (requestCode == 5)
		{
			readLayout.refreshCurrentPage();
			if (resultCode == 1)
			{
				applyBrightness();
				changeBackground(-1);
			}
		}
	}

	private void loadBookContent()
	{
		// Original books need a key that DrmWarp accepts, meaning verifyRSAKey returns 1;
		// otherwise a certificate is requested and chapter loading waits for it. TXT books need an
		// existing file at the book path, else the reader closes. Chapter lists are always
		// requested from index 0.
		int bookType = book.getBookType();
		if (bookType == BOOK_TYPE_ORIGINAL)
		{
			boolean hasKey = false;
			byte[] key = ((OriginalBook) book).getBookKey();
			if (key != null)
			{
				DrmWarp.getInstance().initBookKey(null, key, book.getMediaId(),
						false);
				hasKey = (DrmWarp.getInstance().verifyRSAKey() == 1);
			}

			if (hasKey)
			{
				BaseBookManager bookManager = readApp.getBookManager();
				book.getMediaId();
				bookManager.getChapterList(new GetChapterListListener(), 0);
			}
			else
			{
				requestCertificate();
			}
		}
		else if (bookType == BOOK_TYPE_TXT)
		{
			logMessage("txt book ,parse chapters");
			String bookPath = book.getBookPath();
			File txtFile = new File(bookPath);
			if (txtFile.exists() && txtFile.isFile())
			{
				BaseBookManager bookManager = readApp.getBookManager();
				book.getMediaId();
				bookManager.getChapterList(new GetChapterListListener(), 0);
			}
			else
			{
				showToastById(R.string.txt_not_exists);
				finish();
			}
		}
	}

	private void requestCertificate()
	{
		logMessage("Start getCertificate");

		AccountManager mAccountManager = AccountManager.getInstance();

		String privilege = null;
		// Logged-in users opening from the bookstore ask with privilege "browse"; everyone else
		// sends null. The request is queued under the media id, and its result comes back through
		// GetKeyCommandListener.
		if (openType == INTENT_TYPE_READ_BOOKSTORE
				&& mAccountManager.isLoggedIn())
		{
			privilege = "browse";
		}
		GetCertificateRequest request = new GetCertificateRequest(
				new GetKeyCommandListener(), book.getMediaId(),
				privilege);
		DDOriginalApp.getInstance().getRequestQueueManager()
				.addRequest(request, book.getMediaId());
	}

	/*
	 * 刷新控制条显示状态
	 */
	final void toggleToolbar()
	{
		// Before showing, the progress bar gets the current chapter index and the last index, e.g.
		// chapter 3 of 10 gives 3 and 9. With no current chapter the toolbar stays hidden, but the
		// setting guide is still requested.
		if (!toolbar.isToolbarShowing())
		{
			// 刷新进度条
			int max = readApp.getBook()
					.getChapters().size() - 1;
			BaseChapter chapter = readApp.getPageAdapter().getCurrentChapter();
			if (chapter != null)
			{
				int progress = chapter.getIndex();
				toolbar.updateProgress(progress, max);
				toolbar.toggleToolbars();
			}
			guideWindow.showReadSettingGuide();
		}
		else
		{
			toolbar.toggleToolbars();
		}
	}

	private BatteryAndTimeReceiver batteryReceiver;
	private ReadProcessReceiver readProcessReceiver;
	private ReadInfo readInfo;

	private static final String KEY_MAIN_BALANCE = "mainBalance";
	private static final String KEY_ADDITIONAL_BALANCE = "subBalance";

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();
			// Normal opens report progress on every pause, and any held wake lock is released so
			// the screen can turn off.
			switch (openType)
			{
			case INTENT_TYPE_READ_NORMAL:
				logMessage("onPause , update progress");
				broadcastReadProgress();
				break;
			default:
				break;
			}

			updateWakeLock(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Marks a lock as pending and takes it at once, then resets the idle time.
		updateWakeLock(true);
		resumeWakeLock();
		updateLastActionTime();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		logMessage("new Intent = " + intent);

		// The current book is dealt with first: its progress is reported, or a store book is saved
		// to the shelf.
		switch (openType)
		{
		case INTENT_TYPE_READ_NORMAL:
			broadcastReadProgress();
			break;
		case INTENT_TYPE_READ_BOOKSTORE:
			saveBookToShelf();
			break;
		default:
			break;
		}

		// Old views are removed and the shared reader and ReadInfo are reset before the new intent
		// is parsed. After that, the same setup steps as init run again, without registering the
		// receivers a second time.
		rootFrame.removeView(layoutParent);
		DDReadApp.getInstance().release();
		ReadInfo.getInstance().reset();
		parseIntent(intent);
		initViews();

		loadMarksAndNotes();
		loadBookContent();
	}

	private void setFollowState(boolean isFollow)
	{
		toolbar.toggleToolbars();
		// Books whose isFull equals IS_FULL_TRUE get a toast instead of a follow, and following
		// while logged out opens login without changing state. Otherwise the flag is set, the end
		// page's checkbox is updated and the event is recorded. Unfollowing skips both checks.
		if (isFollow && ((OriginalBook) book).getIsFull() == BaseReadBook.IS_FULL_TRUE)
		{
			showToastById(2131231061);
		}
		else if (isFollow && !AccountManager.getInstance().isLoggedIn())
		{
			// 未登录时先登录
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		else
		{
			((OriginalBook) book).setFollow(isFollow);
			IPageView view = readApp.getPageAdapter().getCurrentPageView();
			if (view != null && view instanceof EndPageView)
			{
				((EndPageView) view).setFollowChecked(isFollow);
			}
			if (isFollow)
			{
				UmengStatistics.recordEvent(this, "dd_reader_follow_open");
			}
			else
			{
				UmengStatistics.recordEvent(this, "dd_reader_follow_close");
			}
		}
	}

	// 打开书籍详情
	private void openBookStoreDetail()
	{
		Intent intent = new Intent(this, StoreBookDetailActivity.class);
		intent.putExtra("EXTRA_SALE_ID", book.getSaleId());
		startActivity(intent);
	}

	// 打开打赏页面，未登录时先登录
	private void openRewardPage()
	{
		if (!AccountManager.getInstance().isLoggedIn())
		{
			Intent intent = new Intent(context, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, StoreBookDetailRewardActivity.class);
			intent.putExtra("EXTRA_SALEID", book.getSaleId());
			startActivity(intent);
		}
	}

	private void initViews()
	{
		// Builds the root background, the size-watching parent, the status values, the reader
		// engine bound to this book, the toolbar with all its listeners, and the guide and barrage
		// windows. readApp.init must run before getReadLayout.
		rootFrame = (FrameLayout) findViewById(R.id.book_main);
		if (readConfig.hasBackgroundImage())
		{
			rootFrame.setBackgroundDrawable(new BitmapDrawable(readConfig
					.getBackgroundBitmap()));
		}
		else
		{
			rootFrame.setBackgroundColor(readConfig.getRootBackgroundColor());
		}

		layoutParent = new DDReadLayoutParent(context);
		layoutParent.setOnSizeChangedListener(sizeChangedListener);

		TextView currentPageLable = (TextView) findViewById(R.id.current_zhang_label);
		currentPageLable
				.setTextColor(getResources().getColor(R.color.lblue_1));

		commonParam = CommonParam.getInstance();
		commonParam.setmRefreshTime(true);

		readApp = DDReadApp.getInstance();
		readApp.init(this, book);
		DDReadApp.IReaderEventListener listener = readerListener;
		readApp.setEventListener(listener);
		readLayout = (DDReadLayout) readApp.getReadLayout();

		toolbar = new ReaderToolbar(context, readLayout, readApp.getBook());
		toolbar.setListeners(toolbarClickListener, fontSizeListener,
				fontStyleListener, brightnessListener,
				this, bookMarkListener, followListener);

		barrageWindow = BarrageWindow.getInstance();

		guideWindow = GuideWindow.getInstance();
		guideWindow.setDefaultAnchor(context,
				readLayout);

		// The barrage window is set up only for original books, matching showBarrage's refusal for
		// TXT books.
		if (book.getBookType() == BOOK_TYPE_ORIGINAL)
			barrageWindow.init(context, readLayout);
	}

	private DDReadApp.IReaderEventListener readerListener = new DDReadApp.IReaderEventListener()
	{
		@Override
		public final void onReaderReady()
		{
			// A reader-ready event closes an open barrage window, or otherwise shows or hides the
			// toolbar.
			if (barrageWindow.isAnyShowing())
			{
				barrageWindow.toggle();
			}
			else
			{
				toggleToolbar();
			}
		}

		@Override
		public final void onPageChanged(int index)
		{
			guideWindow.showReadLineGuide(index);
		}

		@Override
		public final void onChapterEvent(int actionType, int selStart, int selEnd, String selText, String noteText) {
			// Builds a new note from the selection. actionType is used as the chapter index, the
			// time is now, and status 1 and cloud status -1 are set before the mark/note manager
			// stores it as NEW.
			logMessage(" addNote "+actionType+",["+selStart+"-"+selEnd+"]");
			BaseReadBook readBook = readApp.getBook();

			BookNote note = new BookNote();
			note.setBookId(readBook.getMediaId());
			note.setBookPath(readBook.getBookPath());
			BaseChapter chapter = readBook.getChapterByIndex(actionType);
			note.setChapterName(chapter.getTitle());
			note.setChapterIndex(actionType);
			note.setSourceText(selText);

			note.setNoteStart(selStart);
			note.setNoteEnd(selEnd);
			note.setNoteText(noteText);
			note.setNoteTime(new Date().getTime());
			note.setStatus(String.valueOf(1));
			note.setCloudStatus(String.valueOf(-1));

			readApp.getMarkNoteManager().operateNote(note, MarkNoteManager.OperateType.NEW);
		}
	};

	public final void markGuideNeeded()
	{
		needGuide = true;
	}

	private void loadMarksAndNotes()
	{
		// Reads this book's marks and notes through the service manager and hands both maps to the
		// mark/note manager.
		ServiceManager serviceManager = readApp.getServiceManager();
		NoteService noteService = serviceManager.getNoteService();
		MarkService markService = serviceManager.getMarkService();
		String bookId = book.getMediaId();

		Map<MarkKey, BookMark> marks = markService.getMarkMap(bookId);
		Map<NoteKey, BookNote> notes = noteService.queryNotes(bookId);

		readApp.getMarkNoteManager().setMarkMap(marks);
		readApp.getMarkNoteManager().setNoteMap(notes);
	}

	private View.OnClickListener fontStyleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			int selectPosition;
			// Each button selects an index into ReadConfig.BACKGROUND_COLORS (0 to 6), and unknown
			// ids use 0. Choosing one always leaves night mode. change_light_buttun only
			// re-applies brightness.
			switch (view.getId())
			{
			case R.id.theme0:
				selectPosition = 0;
				break;
			case R.id.theme1:
				selectPosition = 1;
				break;
			case R.id.theme2:
				selectPosition = 2;
				break;
			case R.id.theme3:
				selectPosition = 3;
				break;
			case R.id.theme4:
				selectPosition = 4;
				break;
			case R.id.theme5:
				selectPosition = 5;
				break;
			case R.id.theme6:
				selectPosition = 6;
				break;
			case R.id.change_light_buttun:
				applyBrightness();
				return;
			default:
				selectPosition = 0;
			}

			// Night mode is turned off before brightness is applied, so applyBrightness takes a
			// non-night branch.
			readConfig.setNightMode(false);
			applyBrightness();
			changeBackground(selectPosition);
		}
	};

	private View.OnClickListener fontSizeListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The first switch stops at the limits with a toast, and the second changes the size
			// by 2, e.g. 18 with max 30 becomes 20. Other ids keep the size but still save it and
			// restart.
			int fontSize = readConfig
					.getFontSize();
			switch (v.getId())
			{
			case R.id.increase_font_size:
				// 已经在最大字号时提示
				if (fontSize >= readConfig.getMaxFontSize())
				{
					showToastById(R.string.maximum_font_hint);
					return;
				}
				break;
			case R.id.decrease_font_size:
				// 已经在最小字号时提示
				if (fontSize <= readConfig.getMinFontSize())
				{
					showToastById(R.string.minimum_font_hint);
					return;
				}
				break;
			default:
				break;
			}

			switch (v.getId())
			{
			case R.id.increase_font_size:
				fontSize += 2;
				break;
			case R.id.decrease_font_size:
				fontSize -= 2;
				break;
			default:
				break;
			}

			logMessage(" saveLineWordNum = " + fontSize);
			readConfig.setFontSize(fontSize);
			// Reading restarts at the current ReadInfo position with the new size, passing true as
			// the second argument.
			readApp.restartRead(ReadInfo.getInstance(), true);
			// 点击字体大小统计
			UmengStatistics.recordEvent(ReaderActivity.this,
					"dd_reader_font_size");
		}
	};

	private void setLayoutSize(int width, int height)
	{
		// Caches the size that updateLayoutWH compares against to decide whether to restart
		// reading.
		layoutWidth = width;
		layoutHeight = height;
	}

}
