/*
 * Shows one store book's detail page and lets the user read, buy, collect, share and comment on
 * it. init binds the layout, sends every clickable view to one shared click listener, registers a
 * broadcast receiver and calls loadDetail, whose sale-detail reply arrives on the shared handler.
 * The handler is the hub: each network reply comes in as a message code. On sale-detail success it
 * fills saleDetail and storeBook, then draws the page through the show and update helpers, which
 * read those two fields. Later replies for comments, rewards, collect state, also-viewed books and
 * purchases update saleDetail and redraw only the section they affect.
 */
package com.dangdang.original.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.ObservableScrollView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.common.ui.StoreBookCommentListView;
import com.dangdang.original.common.ui.StoreDayTopListView;
import com.dangdang.original.common.ui.StoreVerticalBookListView;
import com.dangdang.original.common.util.Blur;
import com.dangdang.original.common.util.ShareUtil;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.AddBookReviewPriaseRequest;
import com.dangdang.original.network.request.BookReviewRequest;
import com.dangdang.original.network.request.GetEbookRankConsListRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.network.request.GetViewAlsoViewRequest;
import com.dangdang.original.network.request.MultiGetSaleDetailRequest;
import com.dangdang.original.network.request.StoreUpListRequest;
import com.dangdang.original.network.request.WorshipRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.reader.dialog.BuyFullDialogForDetail;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.original.store.domain.StoreSaleDetail;
import com.dangdang.zframework.network.command.Request;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DeviceUtil;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

import java.text.DecimalFormat;

public class StoreBookDetailActivity extends OriginalBaseActivity {
	ViewGroup rootView;
	ImageView coverBackground;
	DDImageView coverImageView;

	private Button readButton;
	private Button fullBuyButton;
	private Button monthlyButton;
	private Button readButtonBottom;
	private Button fullBuyButtonBottom;
	private Button monthlyButtonBottom;
	private LinearLayout fullBuyMonthlyLayout;
	BuyFullDialogForDetail buyFullDialog;
	/**
	 * Blurred copy of the cover. The sale-detail branch only blurs again while this is still null,
	 * and message 3 reuses it.
	 */
	Bitmap blurredCover;
	private ObservableScrollView scrollView;
	StoreDayTopListView dayTopListView;
	StoreBookCommentListView commentListView;
	private StoreVerticalBookListView authorBooksListView;
	StoreSaleDetail saleDetail;
	StoreBook storeBook;
	private View maskView;
	/**
	 * Created on the first non-empty also-viewed reply and reused for every later batch.
	 */
	StoreLittleFriendsLookBooksModule friendsLookBooksModule;
	Context context = this;
	/**
	 * Two-finger swipe state for dispatchTouchEvent: set when a second pointer goes down and
	 * cleared on pointer up or cancel. touchStartY holds the start Y and touchDeltaY the vertical
	 * travel since then.
	 */
	boolean pointerDown = false;
	float touchStartY = 0.0f;
	float touchDeltaY = 0.0f;

	/**
	 * 文本框展开
	 * 
	 * @param expand
	 */
	private void toggleDescription(boolean expand) {
		// A collapsed description shows at most this many lines, and the toggle label appears only
		// when the text has more lines.
		int maxExpand = 6;

		String content = this.storeBook.getDescs();
		TextView descTextView = (TextView) findViewById(R.id.book_detail_description_tv);
		TextView titleTextView = (TextView) findViewById(R.id.desc_toggle);
		if (TextUtils.isEmpty(content)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			// The text gets the book_detail_desc_ten prefix twice. Literal backslash-r-backslash-n
			// sequences in the data become real line breaks before StringUtil formats it.
			descTextView.setText(getString(R.string.book_detail_desc_ten)
					+ getString(R.string.book_detail_desc_ten)
					+ StringUtil.formatText(content.replace("\\r\\n", "\r\n")));
			if (descTextView.getLineCount() > maxExpand) {
				titleTextView.setVisibility(View.VISIBLE);
			} else {
				titleTextView.setVisibility(View.GONE);
			}
			// Expanding shows every line and switches the label to the fold text with an up arrow.
			if (expand) {
				descTextView.setLines(descTextView.getLineCount());
				titleTextView.setText(R.string.book_detail_fold_button);
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_store_detail_up, 0);
			} else {
				// The collapsed height is min(lineCount, 6): a 4-line text keeps 4 lines, and a
				// 10-line text shows 6.
				descTextView
						.setLines((descTextView.getLineCount() < maxExpand) ? descTextView
								.getLineCount() : maxExpand);
				titleTextView.setText(R.string.book_detail_unfold_button);
				titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ic_store_detail_down, 0);
			}
		}
	}

	/**
	 * 用模糊后的封面作为背景
	 * 
	 * @param bitmap
	 */
	private void applyCoverBackground(Bitmap bitmap) {
		// Nothing changes when no bitmap is given, so the plain background stays.
		if (bitmap != null) {
			maskView.setBackgroundColor(getResources().getColor(
					R.color.transparent20));
			// The background fades from 0.8 to full alpha over 1000 ms.
			AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.8F, 1.0F);
			localAlphaAnimation.setDuration(1000);
			coverBackground.startAnimation(localAlphaAnimation);
			// Drawing goes onto a mutable ARGB_8888 copy, so blurredCover itself is not painted
			// over and message 3 can reuse it. The zero-radius round rect fills the whole copy
			// with translucent black.
			Bitmap localBitmap = bitmap == null ? null : bitmap.copy(
					Bitmap.Config.ARGB_8888, true);
			new Canvas(localBitmap)
					.drawRoundRect(new RectF(0.0F, 0.0F, localBitmap
							.getWidth(), localBitmap.getHeight()), 0.0F, 0.0F,
							new Paint() {
								{
									setColor(0x57000000);
								}
							});
			coverBackground.setBackgroundDrawable(new BitmapDrawable(localBitmap));
			coverBackground.setAlpha(95);
		}
	}

	/**
	 * One listener serves every view registered in init and dispatches on the view id. Top and
	 * bottom copies of each button share a case, so both behave the same. Most branches ignore
	 * rapid repeat taps through ClickUtil.isFastClick.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.share_btn:
				// Sharing uses the recommendation words when they are present and the full
				// description otherwise.
				if (storeBook != null) {
					OriginalShareData bean = new OriginalShareData();
					bean.setSaleId(storeBook.getSaleId());
					bean.setMediaId(storeBook.getMediaId());
					bean.setBookName(storeBook.getTitle());
					bean.setAuthor(storeBook.getAuthorPenname());
					String str = storeBook.getDescs();
					if (!TextUtils.isEmpty(storeBook.getRecommandWords())) {
						str = storeBook.getRecommandWords();
					}
					bean.setDesc(str);
					bean.setPicUrl(storeBook.getCoverPic());
					bean.setWxType(2);
					ShareUtil.showShareDialog(context, bean, null);
				}
				break;
			case R.id.author_tv: // 作者名
				if (!ClickUtil.isFastClick()) {
					if (!TextUtils.isEmpty(storeBook.getAuthorId())) {
						Intent picIntent = new Intent(context,
								StoreGodDetailActivity.class);
						picIntent.putExtra("BIG_GOD_AUTHOR_ID",
								storeBook.getAuthorId());
						startActivity(picIntent);
					}
				}
				break;
			case R.id.store_up_iv:// 收藏
				if (ClickUtil.isFastClick()) {
					return;
				}
				if (!AccountManager.getInstance().isLoggedIn()) {
					goToLogin();
				} else {
					showLoading(rootView, 0);
					// The request flips the current state: a collected book sends delete and any
					// other sends save. collectAction remembers which one was sent so that message
					// 120 can set the state and pick the toast.
					String s = "save";
					// 收藏状态 (0 为没收藏，1为收藏)
					if (saleDetail.getIsStore() == 1) {
						s = "delete";
					}
					collectAction = s;
					sendRequest(new StoreUpListRequest("media", s, saleId,
							handler));
				}
				break;
			case R.id.read_bt:
			case R.id.read_bt_bottom:
				if (ClickUtil.isFastClick()) {
					return;
				}
				StoreUtil.openReadActivity(context, storeBook, "", columnType);
				break;
			case R.id.all_buy_bt:
			case R.id.all_buy_bt_bottom:
				if (ClickUtil.isFastClick()) {
					return;
				}
				if (!AccountManager.getInstance().isLoggedIn()) {
					goToLogin();
				} else {
					// Users who already have full-download rights go straight to download.
					// Everyone else sees the purchase dialog, which is created once, reused, and
					// handed the current saleDetail and the handler.
					if (storeBook.isHasDownloadFullAuthority()) {
						startFullBuy();
					} else {
						if (buyFullDialog == null) {
							buyFullDialog = new BuyFullDialogForDetail(context);
						}
						buyFullDialog.setSaleDetail(saleDetail, handler);
						buyFullDialog.show();
					}
				}
				break;
			case R.id.monthly_payment_bt:
			case R.id.monthly_payment_bt_bottom:
				// Request code 2 makes onActivityResult refresh the read and monthly buttons when
				// the payment screen returns.
				if (AccountManager.getInstance().isLoggedIn()) {
					startActivityForResult(new Intent(context,
							PersonalMonthlyPaymentActivity.class), 2);
				} else {
					goToLogin();
				}
				break;
			case R.id.desc_toggle:
				// The toggle reads the current state from its own label. If the label shows the
				// unfold text, the description is collapsed and gets expanded; any other label
				// collapses it.
				toggleDescription(getString(R.string.book_detail_unfold_button)
						.equals(((TextView) findViewById(R.id.desc_toggle))
								.getText().toString()));
				break;
			case R.id.catalog_btn:
				if (storeBook != null) {
					Intent catalogIntent = new Intent(context,
							StoreBookDirectoryActivity.class);
					catalogIntent.putExtra("EXTRA_STORE_BOOK", storeBook);
					catalogIntent.putExtra("EXTRA_COLUMN_TYPE", columnType);
					// EXTRA_TIME_FREE is true only when an activity type is set and the activity
					// price truncates to 0. For example, 0.5 becomes 0 and counts as free.
					catalogIntent
							.putExtra(
									"EXTRA_TIME_FREE",
									(!TextUtils.isEmpty(saleDetail.getActivityType()))
											&& ((int) saleDetail.getActivityPrice()) == 0);
					startActivity(catalogIntent);
				}
				break;
			case R.id.reward_refresh:
				if (!ClickUtil.isFastClick()) {
					refreshUserInfo();
				}
				break;
			case R.id.comment_tip_tv:
				if (ClickUtil.isFastClick()) {
					return;
				}
				// Both the comment tip and the write-comment button open the comments screen with
				// request code 1, so the reviews are fetched again when it returns.
				Intent localIntent = new Intent(context,
						StoreMoreCommentsActivity.class);
				localIntent.putExtra("EXTRA_SALE_ID", saleId);
				startActivityForResult(localIntent, 1);
				break;
			case R.id.write_comment_btn:
				if (ClickUtil.isFastClick()) {
					return;
				}
				Intent detailIntent = new Intent(context,
						StoreMoreCommentsActivity.class);
				detailIntent.putExtra("EXTRA_SALE_ID", saleId);
				startActivityForResult(detailIntent, 1);
				break;
			case R.id.more_books_layout:
				if (ClickUtil.isFastClick()) {
					return;
				}
				if (!TextUtils.isEmpty(storeBook.getAuthorId())) {
					Intent picIntent = new Intent(context,
							StoreGodDetailActivity.class);
					picIntent.putExtra("BIG_GOD_AUTHOR_ID", storeBook.getAuthorId());
					startActivity(picIntent);
				}
				break;
			case R.id.find_other_book_tv:
				if (!ClickUtil.isFastClick()) {
					loadViewAlsoView();
				}
				break;

			// The reload button on the error layout repeats the full load, loading overlay
			// included.
			case R.id.common_top_reload_button:
				loadDetail();
				break;
			}
		}
	};
	String collectAction;
	String columnType;
	String saleId;
	private String authorId;
	int viewAlsoViewOffset = 0;

	// 数据初始化
	protected void init(Bundle paramBundle) {
		super.init(paramBundle);
		setContentView(R.layout.store_book_detail_activity);
		Intent intent = getIntent();
		// These three extras are kept in fields and reused by every later detail and review
		// request.
		saleId = intent.getStringExtra("EXTRA_SALE_ID");
		columnType = intent.getStringExtra("EXTRA_COLUMN_TYPE");
		authorId = intent.getStringExtra("EXTRA_AUTHOR_ID");
		coverBackground = (ImageView) findViewById(R.id.cover_background);
		maskView = findViewById(R.id.mask);
		scrollView = ((ObservableScrollView) findViewById(R.id.main_sv));
		coverImageView = ((DDImageView) findViewById(R.id.cover_iv));
		readButton = ((Button) findViewById(R.id.read_bt));
		fullBuyButton = ((Button) findViewById(R.id.all_buy_bt));
		monthlyButton = ((Button) findViewById(R.id.monthly_payment_bt));
		readButtonBottom = ((Button) findViewById(R.id.read_bt_bottom));
		fullBuyButtonBottom = ((Button) findViewById(R.id.all_buy_bt_bottom));
		monthlyButtonBottom = ((Button) findViewById(R.id.monthly_payment_bt_bottom));
		fullBuyMonthlyLayout = ((LinearLayout) findViewById(R.id.fullbuy_monthly_layout));
		// The window's decor view serves as the container for loading and empty overlays and is
		// passed to the child list views.
		rootView = ((ViewGroup) getWindow().getDecorView());

		((DDImageView) findViewById(R.id.share_btn))
				.setImageResource(R.drawable.ic_share);
		((TextView) findViewById(R.id.common_top_title_tv))
				.setText(R.string.book_detail_title);
		// The header and the buy/monthly bar are given to the scroll view as its floating views.
		scrollView.setFloatingViews(findViewById(R.id.store_detail_header_layout), fullBuyMonthlyLayout);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
		findViewById(R.id.share_btn).setOnClickListener(clickListener);

		findViewById(R.id.author_tv).setOnClickListener(clickListener);
		findViewById(R.id.store_up_iv).setOnClickListener(clickListener);

		readButton.setOnClickListener(clickListener);
		fullBuyButton.setOnClickListener(clickListener);
		monthlyButton.setOnClickListener(clickListener);
		readButtonBottom.setOnClickListener(clickListener);
		fullBuyButtonBottom.setOnClickListener(clickListener);
		monthlyButtonBottom.setOnClickListener(clickListener);

		findViewById(R.id.desc_toggle).setOnClickListener(clickListener);
		findViewById(R.id.catalog_btn).setOnClickListener(clickListener);

		findViewById(R.id.reward_refresh).setOnClickListener(clickListener);
		findViewById(R.id.comment_tip_tv).setOnClickListener(clickListener);
		findViewById(R.id.write_comment_btn).setOnClickListener(clickListener);
		findViewById(R.id.more_books_layout).setOnClickListener(clickListener);

		// 换一批，猜你喜欢
		findViewById(R.id.find_other_book_tv).setOnClickListener(
				clickListener);
		findViewById(R.id.common_top_reload_button).setOnClickListener(
				clickListener);
		// The detail reply comes later on handler as message 125 or 126; the page cannot render
		// before then.
		loadDetail();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("android.original.dang.action.login.success");
		localIntentFilter
				.addAction("android.original.broadcast.recharge_success");
		localIntentFilter.addAction("android.original.broadcast.get.gold");
		// Only the app's own broadcasts reach it: from API 33 it is not exported, below that it
		// requires the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(loginReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(loginReceiver, localIntentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	// 释放资源
	protected final void releaseResources() {
		if (loginReceiver != null) {
			unregisterReceiver(loginReceiver);
		}
	}

	/**
	 * Every reply first hides the loading overlay, whatever its code, and then branches on the
	 * message code. Several branches dereference saleDetail or storeBook and so depend on an
	 * earlier successful code 125.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message paramMessage) {
			hideLoading(rootView);
			switch (paramMessage.what) {
			default:
				break;
			case 2: // 封面图片加载完成
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof Drawable) {
					Drawable loadedDrawable = (Drawable) paramMessage.obj;
					if (loadedDrawable != null && coverImageView != null) {
						coverImageView.setImageDrawable(loadedDrawable);
						blurredCover = Blur.blurBitmap(StoreBookDetailActivity.this,
								((BitmapDrawable) loadedDrawable).getBitmap(), coverBackground, 4.0F, 5.0F);
						applyCoverBackground(blurredCover);
					}
				}
				break;
			// This reapplies the already computed blurred cover and does nothing if none exists
			// yet.
			case 3:
				if (blurredCover != null) {
					applyCoverBackground(blurredCover);
				}
				break;
			// showRewardList sends this after a 500 ms delay when the reward list is already on
			// screen, to start its animation.
			case 4:
				if (dayTopListView != null) {
					dayTopListView.playAnimation();
				}
				break;
			case 126: // getSaleDetail失败
				// 删除作品，提示：作品已下架
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					ResultExpCode code = (ResultExpCode) paramMessage.obj;
					// Error 10010 shows the off-shelves toast and closes the page. Any other code
					// swaps the scroll view for the error layout with a reload button.
					if ("10010".equals(code.errorCode)) {
						UiUtil.showToast(R.string.store_book_is_off_shelves_tip);
						finish();
					} else {
						findViewById(R.id.main_sv)
								.setVisibility(View.GONE);
						findViewById(R.id.common_top_error_layout)
								.setVisibility(View.VISIBLE);
						int id;
						// 9998 maps to network_status_not_good, 408 to store_book_info_null, and
						// any other code to network_error.
						if ("9998".equals(code.errorCode)) {
							id = R.string.network_status_not_good;
						} else if ("408".equals(code.errorCode)) {
							id = R.string.store_book_info_null;
						} else {
							id = R.string.network_error;
						}

						setEmptyView(rootView, R.drawable.icon_error,
								id, R.string.reload);
					}
				}
				break;
			case 125: // getSaleDetail成功
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof StoreSaleDetail)) {
					break;
				}
				StoreSaleDetail detail = (StoreSaleDetail) paramMessage.obj;
				if (detail != null) {
					// A book is rejected when its down status code is 10010 or its first media
					// entry has shelf status 0. Both cases toast and finish before any field is
					// stored.
					if ("10010".equals(detail
							.getDownStatusCode())) {
						UiUtil.showToast(R.string.store_book_is_off_shelves_tip);

						finish();
						return;
					}
					if (detail.getMediaList() != null
							&& detail.getMediaList().size() > 0
							&& detail.getMediaList().get(0).getShelfStatus() == 0) {
						UiUtil.showToast(R.string.store_book_is_off_shelves_tip);
						finish();
						return;
					}

					saleDetail = detail;
					findViewById(R.id.main_sv).setVisibility(
							View.VISIBLE);
					findViewById(R.id.common_top_error_layout).setVisibility(
							View.GONE);
					if (saleDetail != null && saleDetail.getMediaList() != null
							&& saleDetail.getMediaList().size() > 0) {
						// Only the first media entry is used as the book the page shows.
						storeBook = saleDetail.getMediaList().get(0);
						// Whether the book is on the shelf comes from the local shelf by media id,
						// not from the server reply.
						storeBook.setBookOnShelf(ShelfUtil.getInstance(context)
								.containsMediaId(storeBook.getMediaId()));
						if (AccountManager.getInstance().isLoggedIn()) {
							AccountManager.getInstance().saveMonthlyDate(
									storeBook.getMonthlyEndTime());
						} // 包月
						
						// 猜你喜欢
						loadViewAlsoView();

						ImageManager imageManager = ImageManager.getInstance();
						// The cover is requested at 186*248. If getImageDrawable returns a
						// drawable now, it is shown and blurred at once. Otherwise the default
						// cover shows until drawableListener posts message 2.
						String adjustedUrl = ImageManager.adjustUrlForSize(
								storeBook.getCoverPic(), "186*248");
						Drawable coverDrawable = imageManager.getImageDrawable(
								adjustedUrl, drawableListener, adjustedUrl);
						if (coverDrawable != null) {
							coverImageView.setImageDrawable(coverDrawable);

							if (blurredCover == null) {
								blurredCover = Blur.blurBitmap(StoreBookDetailActivity.this, 
										((BitmapDrawable) coverDrawable).getBitmap(), coverBackground, 4.0F, 5.0F);
								applyCoverBackground(blurredCover);
							}
						} else {
							coverImageView.setImageResource(R.drawable.bg_default_book);
						}

						// 书名
						EllipsisTextView bookNameTv = (EllipsisTextView) findViewById(R.id.name_tv);
						bookNameTv.setMaxLines(2);
						bookNameTv.setText(storeBook.getTitle());
						StarRate rateView = ((StarRate) findViewById(R.id.comment_rb));
						rateView.setRating(storeBook.getScore());

						// Next come the review count, the author pen name and the price. Serial or
						// non-full-buy books show the per-unit coin price; other books show the
						// whole-book price with the number unit. When an activity type is set, the
						// activity price replaces it, and an activity price that truncates to 0
						// shows the free text. For example, a finished full-buy book priced 29.9
						// with no activity shows 29 followed by the unit.
						updateReviewCount();
						// 作者名
						((TextView) findViewById(R.id.author_tv))
								.setText(storeBook.getAuthorPenname());
						//价格显示
						((TextView) findViewById(R.id.book_price_tv))
							 .setText(storeBook.getIsFull() == 0 || storeBook.getIsSupportFullBuy() == 0 ?
									(TextUtils.isEmpty(saleDetail.getActivityType()) ? ((int) storeBook.getPriceUnit()) + getString(R.string.charge_unit_coin_unit)
											: ((int) saleDetail.getActivityPrice()) == 0 ? getString(R.string.common_free)
											: ((int) saleDetail.getActivityPrice()) + getString(R.string.charge_unit_coin_unit))
									:(TextUtils.isEmpty(saleDetail.getActivityType()) ? ((int) saleDetail.getPrice()) + getString(R.string.charge_unit_unit_num_unit)
											: ((int) saleDetail.getActivityPrice()) == 0 ? getString(R.string.common_free)
											: ((int) saleDetail.getActivityPrice()) + getString(R.string.charge_unit_unit_num_unit)));				
						// 显示描述简介
						toggleDescription(false);

						TextView catalogTv = ((TextView) findViewById(R.id.catalog_btn));
						StringBuilder sb = new StringBuilder();
						sb.append(getString(R.string.label_directory));
						// For books with chapters, a serial book appends its latest chapter as
						// lastIndexOrder + 1, so order 41 shows 42. A finished book appends the
						// finished text instead.
						if (storeBook.getChapterCnt() > 0) {
							if (storeBook.getIsFull() == 0) {
								sb.append(String.format(
										getString(R.string.book_update_num),
										storeBook.getLastIndexOrder() + 1));
							} else {
								sb.append(getString(R.string.has_book_update_finish));
							}
						}
						catalogTv.setText(sb.toString());
						// 分类
						((TextView) findViewById(R.id.label_tv))
								.setText(getString(R.string.label_category)
										+ storeBook.getCategorys());
						// 字数
						TextView wordCountTv = (TextView) findViewById(R.id.words_tv);
						//大于10000，格式为**.*万字
						if(storeBook.getWordCnt() >= 10000) {
							// For example, 123456 words gives 12.3456, which the #0.0 pattern
							// shows as 12.3. Counts below 10000 are shown as they are.
							float cnt =  (float)storeBook.getWordCnt() / 10000f;
							DecimalFormat df = new DecimalFormat("#0.0");
							wordCountTv.setText(getString(R.string.word_cnt_prex) + df.format(cnt) + getString(R.string.store_word_num_unit_wan));
						} else {
							wordCountTv.setText(getString(R.string.word_cnt_prex) + storeBook.getWordCnt() + getString(R.string.store_word_num_unit));
						}
						// 出版社
						((TextView) findViewById(R.id.publisher_tv))
								.setText(getString(R.string.publisher_unit)
										+ storeBook.getCpShortName());

						// The remaining sections are drawn from saleDetail and storeBook, both of
						// which are set by this point.
						updateCollectIcon();
						refreshButtons();
						showRewardList();
						showCommentList();
						showAuthorBooks();
						updateDirectoryLabel();
					}
				}
				break;
			case 103: // worshipUser成功
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof Integer) {
					// The Integer payload is inserted into the worship_success text.
					int theIndex = (Integer) paramMessage.obj;
					UiUtil.showToast(String.format(getString(R.string.worship_success),
							theIndex));
				}
				break;
			case 104: // worshipUser失败
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					ResultExpCode errorCode = (ResultExpCode) paramMessage.obj;
					if (errorCode != null) {
						UiUtil.showToast(errorCode.errorMessage);
					}
				}
				break;
			case 112: // getEbookRankCons失败
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					showRewardList();
				}
				break;
			case 111: // getEbookRankCons成功
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof StoreBookRewardUserListHolder)) {
					break;
				}
				// The new reward list is stored in saleDetail, and the ranking view is then
				// rebuilt and its animation replayed from the start.
				StoreBookRewardUserListHolder listHolder = (StoreBookRewardUserListHolder) paramMessage.obj;
				saleDetail.setRewardUserListHolder(listHolder);
				if (dayTopListView != null) {
					if (saleDetail.getRewardUserListHolder() != null) {
						dayTopListView.setData(
								rootView,
								saleDetail.getRewardUserListHolder()
										.getEbookRewardedUsersList());
					}
					dayTopListView.refreshViews();
					dayTopListView.resetAnimation();
					dayTopListView.playAnimation();
				}
				break;
			case 116: // getAuthorOtherTwoBooks失败
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					showAuthorBooks();
				}
				break;
			case 115: // getAuthorOtherTwoBooks成功
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof StoreBookListHolder)) {
					break;
				}
				StoreBookListHolder bookListholder = (StoreBookListHolder) paramMessage.obj;
				// The author's other books are stored and their section is redrawn. The failure
				// case above redraws from whatever saleDetail already holds.
				saleDetail.setAuthorOtherTwoBooksHolder(bookListholder);
				showAuthorBooks();
				break;
			case 110: // getViewAlsoViewBookList失败
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					// This hides book_detail_reward_layout, which loadViewAlsoView made visible
					// when it sent the request.
					findViewById(R.id.book_detail_reward_layout).setVisibility(
							View.GONE);
				}
				break;
			case 109: // getViewAlsoViewBookList成功
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof StoreBookListHolder)) {
					break;
				}
				StoreBookListHolder bookListHolder = (StoreBookListHolder) paramMessage.obj;
				if (bookListHolder.getMediaList() != null
						&& bookListHolder.getMediaList().size() > 0) {
					// The offset moves forward by the nine-item window that loadViewAlsoView
					// requests, so 0 becomes 9 and the next request starts after this batch.
					viewAlsoViewOffset = viewAlsoViewOffset + 9;
					saleDetail.setViewAlsoViewBookListHolder(bookListHolder);
					updateDirectoryLabel();					
					if (saleDetail.getViewAlsoViewBookListHolder() != null) {
						findViewById(R.id.book_detail_reward_layout)
								.setVisibility(View.GONE);
						if (friendsLookBooksModule == null) {
							friendsLookBooksModule = new StoreLittleFriendsLookBooksModule(context,
									rootView);
						}
						friendsLookBooksModule.setBooks(saleDetail.getViewAlsoViewBookListHolder()
								.getMediaList());
						friendsLookBooksModule.refresh();
					}
				} else {
					findViewById(R.id.book_detail_reward_layout).setVisibility(
							View.GONE);
				}
				break;
			case 176: // buyFull失败
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof ResultExpCode)) {
					break;
				}
				ResultExpCode addFullErrorCode = (ResultExpCode) paramMessage.obj;
				String str = getString(R.string.network_error_please_try_later);
				if (addFullErrorCode.errorCode != null) {
					// A code that is not numeric parses to -1 and falls to the default case. 18001
					// shows the insufficient-balance text. Other codes use the server message when
					// it has one and keep the generic retry text otherwise; a null code also keeps
					// the generic text.
					switch (StringUtil.parseInt(addFullErrorCode.errorCode, -1)) {
					case 18001:
						str = getString(R.string.gold_and_coins_balance_not_enough);
						break;

					default:
						if (!TextUtils.isEmpty(addFullErrorCode.errorMessage)) {
							str = addFullErrorCode.errorMessage;
						}
						break;
					}
				}
				UiUtil.showToast(str);
				break;
			case 175: // buyFull成功
				showToastById(R.string.book_detail_full_buy_success);
				// A successful purchase marks whole authority before the buttons are redrawn, so
				// they show the owned state. It then resets this media's monthly flag on the shelf
				// and starts the download.
				storeBook.setIsWholeAuthority(1);
				refreshButtons();
				ShelfUtil.getInstance(context).resetMonthlyPayment(
						storeBook.getMediaId());
				startFullBuy();
				break;
			case 168: // addBookReviewPriase失败
				if (paramMessage.obj == null
						|| !(paramMessage.obj instanceof ResultExpCode)) {
					break;
				}
				ResultExpCode praiseErrorCode = (ResultExpCode) paramMessage.obj;
				// 已对该评论点赞
				if (!"19004".equals(praiseErrorCode.errorCode)) {
					UiUtil.showToast(praiseErrorCode.errorMessage);
				}
				break;
			case 167: // addBookReviewPriase成功
				// commentListView is assigned in showCommentList, so this assumes the comments
				// have been drawn once.
				commentListView.updatePraiseCount();
				break;
			// Several replies share code 120 and are told apart by payload type. A comment list
			// holder refreshes the comments. A PersonalUser saves the balance and opens the reward
			// screen with request code 3. Any other payload is treated as the collect result named
			// by collectAction.
			case 120: // addUpList成功
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof StoreCommentListHolder) {
					StoreCommentListHolder commentListHolder = (StoreCommentListHolder) paramMessage.obj;
					// 成功
					if (saleDetail == null || storeBook == null || commentListHolder == null
							|| commentListHolder.getTotal() <= 0) {
						break;
					}
					saleDetail.setCommentListHolder(commentListHolder);
					// 刷新图书的评论数
					storeBook.setBookReviewCount(commentListHolder.getTotal());
					updateReviewCount();
					showCommentList();
					break;
				}
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof PersonalUser) {
					PersonalUser rewardUser = (PersonalUser) paramMessage.obj;
					AccountManager.getInstance().saveBalanceInfo(rewardUser);
					Intent rewardIntent = new Intent(context,
							StoreBookDetailRewardActivity.class);
					rewardIntent.putExtra("EXTRA_SALEID", saleId);
					startActivityForResult(rewardIntent, 3);
					break;
				}
				// After saving the new state, a broadcast tells other screens about the added or
				// removed collection.
				if ("save".equals(collectAction)) {
					saleDetail.setIsStore(1);
					UiUtil.showToast(R.string.store_add_up_list_success);
					sendBroadcast(new Intent(
							"android.original.broadcast.add.collect"));
				} else {
					saleDetail.setIsStore(0);
					UiUtil.showToast(R.string.store_delete_up_list_success);
					sendBroadcast(new Intent(
							"android.original.broadcast.delete.collect"));
				}
				updateCollectIcon();
				break;

			case 119: // addUpList失败
				if (paramMessage.obj != null
						&& paramMessage.obj instanceof ResultExpCode) {
					ResultExpCode upListErrorCode = (ResultExpCode) paramMessage.obj;
					// An empty server message falls back to a fixed text.
					String upListErrormsg = TextUtils.isEmpty(upListErrorCode.errorMessage) ? "网络不给力"
							: upListErrorCode.errorMessage;
					UiUtil.showToast(upListErrormsg);
				}
				break;
			}
		}
	};

	/**
	 * This shows the loading overlay and sends the praise request. The outcome arrives on handler
	 * as message 167 or 168.
	 */
	public final void praiseComment(StoreCommentListHolder.Comment comment) {
		showLoading(rootView, 0);
		sendRequest(new AddBookReviewPriaseRequest(comment.getBookReviewId(),
				handler));
	}

	// 执行网络请求
	public final void sendRequest(Request<?> request) {
		super.sendRequest(request);
	}

	/**
	 * Logged-out users are sent to login instead of having a request sent.
	 */
	public final void refreshUserInfo() {
		if (AccountManager.getInstance().isLoggedIn()) {
			showLoading(rootView, -1);
			super.sendRequest(new GetUserInfoRequest("", handler));
		} else {
			goToLogin();
		}
	}

	/**
	 * Reads the user id and name at position from the reward list loaded into saleDetail, so that
	 * list must already be present. The position travels with the request.
	 */
	public final void worshipUser(int position) {
		showLoading(rootView, 0);
		StoreBookRewardUserListHolder holder = this.saleDetail.getRewardUserListHolder();
		String userId = holder.getEbookRewardedUsersList().get(position)
				.getCustId();
		String userName = holder.getEbookRewardedUsersList().get(position)
				.getUsername();
		super.sendRequest(new WorshipRequest(userId, userName, handler,
				position));
	}

	/**
	 * The count is shown in parentheses, for example (12).
	 */
	final void updateReviewCount() {
		((TextView) findViewById(R.id.write_comment_tv)).setText("("
				+ storeBook.getBookReviewCount() + ")");
	}
	
	/**
	 * After a login, the read and buy buttons refresh only once the details exist, while the
	 * monthly button always refreshes. Sale detail is then requested again without the loading
	 * overlay. The recharge and gold broadcasts only update the balance in an open buy dialog; the
	 * gold case passes -1 as the first balance and the received coin count as the second.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		public void onReceive(Context paramContext, Intent paramIntent) {

			String action = paramIntent.getAction();
			if ("android.original.dang.action.login.success".equals(action)) { 
				if (saleDetail != null && storeBook != null) {
					updateReadButtons();
					updateFullBuyButtons();
				}
				updateMonthlyButtons();

				requestSaleDetail();
			} else if ("android.original.broadcast.recharge_success"
					.equals(action)) { // 充值成功
				if (buyFullDialog != null && buyFullDialog.isShowing()) {
					buyFullDialog.updateBalance(
							paramIntent.getIntExtra("mainBalance", 0),
							paramIntent.getIntExtra("subBalance", 0));
				}
			} else if ("android.original.broadcast.get.gold".equals(action)) { // 领取书币完成
				int value = paramIntent.getIntExtra(
						"EXTRA_AND_COINS_NUMBER", 0);
				if (buyFullDialog != null && buyFullDialog.isShowing()) {
					buyFullDialog.updateBalance(-1, value);
				}
			}
		}
	};
	/**
	 * 专用图片回调
	 */
	final ImageManager.DrawableListener drawableListener = new ImageManager.DrawableListener() {

		public final void onImageLoaded(String url, Drawable drawable) {
			if (drawable != null) {
				Message message = handler.obtainMessage(2);
				message.obj = drawable;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Tracks a two-finger upward swipe. A second pointer going down records the start Y, moves
	 * update the delta, and on pointer up or cancel a delta below -100 pixels opens the main
	 * screen with a slide-up animation. For example, a start of 800 and a last move at 650 give
	 * -150, which triggers. Every event is still passed to the superclass.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 双指上滑时打开主界面
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			touchDeltaY = event.getY() - touchStartY;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			if (pointerDown && touchDeltaY < -100) {
				Intent intent = new Intent(context, OriginalMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_down_to_up, R.anim.anim_up_to_up_shake);
			}
			pointerDown = false;
			touchDeltaY = 0.0f;
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			pointerDown = true;
			touchStartY = event.getY();
			touchDeltaY = 0.0f;
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Request 1 fetches the sale's reviews again when the network is available, and the reply
	 * arrives as message 120. Request 2 refreshes the read and monthly buttons. Request 3 reloads
	 * the reward ranking, but only with RESULT_OK.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 更新评论
		if (requestCode == 1) {
			if (NetUtil.isNetworkAvailable(this)) {
				BookReviewRequest bookReviewRequest = new BookReviewRequest(
						"getBookReviewBySale", 0, 2,
						handler);
				bookReviewRequest.setSaleAndType(saleId, 0);
				super.sendRequest(bookReviewRequest);
			}
		} else if (requestCode == 2) { // 包月
			updateReadButtons();
			updateMonthlyButtons();
			
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			sendRequest(new GetEbookRankConsListRequest(saleId, handler));
		}
		super.onActivityResult(requestCode, resultCode, data);
		return;
	}



	protected void onResume() {
		super.onResume();
		// Shelf state can change while another screen is open, so it is read again and the buttons
		// are redrawn, but only once the details have loaded.
		if (saleDetail != null && storeBook != null) {
			storeBook.setBookOnShelf(ShelfUtil.getInstance(context)
					.containsMediaId(storeBook.getMediaId()));
			refreshButtons();
			if (authorBooksListView != null) {
				authorBooksListView.refreshShelfStatus();
				authorBooksListView.updateShelfButtons();
			}
		}

	}

	void updateCollectIcon() {
		ImageView collectStatusView = (ImageView) findViewById(R.id.store_up_iv);
		// A store flag of 0 shows the normal icon, and any other value shows the large icon.
		if (saleDetail.getIsStore() == 0) {
			collectStatusView
					.setImageResource(R.drawable.store_book_detail_up_normal);
		} else {
			collectStatusView
					.setImageResource(R.drawable.store_book_detail_up_large_normal);

		}

	}

	/**
	 * Redraws all three button pairs; each one reads storeBook or saleDetail, which must already
	 * be set.
	 */
	void refreshButtons() {
		updateReadButtons();
		updateFullBuyButtons();
		updateMonthlyButtons();
	}

	/**
	 * 更新阅读按钮
	 */
	void updateReadButtons() {
		// isFree ends up true only when all of these hold: no running activity, the book is not on
		// the shelf, there is no active monthly plan, and the user has neither whole nor chapter
		// authority. In that case the buy-and-download text shows; otherwise the read-now text
		// shows.
		boolean isFree = false;
		if (!(saleDetail.getActivityEndTime() > OriginalConfigManager.getInstance()
				.getServerTime())) {
			if (!(storeBook.isBookOnShelf())) {
				long monthlyEndDate = 0;
				if (AccountManager.getInstance().isLoggedIn()) {
					monthlyEndDate = AccountManager.getInstance().getUser()
							.getMonthlyEndTime();
				}

				if (!(monthlyEndDate > OriginalConfigManager.getInstance()
						.getServerTime())) {
					if (!(storeBook.getIsWholeAuthority() == 1)) {
						if (!(storeBook.getIsChapterAuthority() == 1)) {
							isFree = true;
						}
					}
				}
			}
		}

		if (isFree) {
			readButton.setText(R.string.buy_full_and_download);
			readButtonBottom.setText(R.string.buy_full_and_download);
		} else {
			readButton.setText(R.string.store_read_now);
			readButtonBottom.setText(R.string.store_read_now);
		}

	}

	/**
	 * 购买全本
	 */
	void updateFullBuyButtons() {
		boolean isShowFullBuy = true;
		// Full buy is hidden for serial books and for books without full-buy support. When it is
		// shown, owners see the download text, a running activity at price 0 shows the
		// limited-free text, and everyone else sees the reference text.
		if (storeBook.getIsFull() == 0 || storeBook.getIsSupportFullBuy() == 0) {
			isShowFullBuy = false;
		}
		if (isShowFullBuy) {
			fullBuyButton.setVisibility(View.VISIBLE);
			fullBuyButtonBottom.setVisibility(View.VISIBLE);
			if (storeBook.isHasDownloadFullAuthority()) {
				fullBuyButton.setText(R.string.full_buy_downloa);
				fullBuyButtonBottom.setText(R.string.full_buy_downloa);
			} else {
				if (saleDetail.getActivityEndTime() > OriginalConfigManager
						.getInstance().getServerTime()
						&& saleDetail.getActivityPrice() == 0.0) {
					fullBuyButton.setText(R.string.limit_free_fullbuy_button);
					fullBuyButtonBottom.setText(R.string.limit_free_fullbuy_button);
				} else {
					fullBuyButton.setText(R.string.full_buy_reference);
					fullBuyButtonBottom.setText(R.string.full_buy_reference);
				}
			}
		} else {
			fullBuyButton.setVisibility(View.GONE);
			fullBuyButtonBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * 包月
	 */
	void updateMonthlyButtons() {

		// A logged-in user whose monthly plan ends after the server time sees the renewal text.
		if (AccountManager.getInstance().isLoggedIn()
				&& AccountManager.getInstance().getUser().getMonthlyEndTime() > OriginalConfigManager
						.getInstance().getServerTime()) {
			monthlyButton.setText(R.string.monthly_payment_again_new);
			monthlyButtonBottom.setText(R.string.monthly_payment_again_new);
		} else {
			monthlyButton.setText(R.string.monthly_payment_new);
			monthlyButtonBottom.setText(R.string.monthly_payment_new);
		}

	}

	/**
	 * 显示打赏人员列表
	 */
	void showRewardList() {
		// The list is built only while the view is missing or has no users, so a populated list is
		// not rebuilt by the failure path of message 112.
		if (dayTopListView == null
				|| dayTopListView.getUsers() == null
				|| dayTopListView.getUsers().size() <= 0) {
			TextView reward_tip_tv = (TextView) findViewById(R.id.h_reward_tip_tv);
			TextView reward_refresh = (TextView) findViewById(R.id.reward_refresh);
			if (OriginalConfigManager.getInstance().isNpChannel()) {
				reward_tip_tv.setText(R.string.money_list_title_np);
				reward_refresh.setText(R.string.reward_refresh_2);
			} else {
				reward_tip_tv.setText(R.string.money_list_title_default);
				reward_refresh.setText(R.string.reward_refresh);
			}
			dayTopListView = (StoreDayTopListView) findViewById(R.id.day_top_view);
			if (saleDetail.getRewardUserListHolder() != null) {
				dayTopListView.setData(rootView, saleDetail.getRewardUserListHolder()
						.getEbookRewardedUsersList());
			}
			dayTopListView.refreshViews();
			int[] arrayOfInt = new int[2];
			dayTopListView.getLocationInWindow(arrayOfInt);
			// If the list's top plus 240dp fits within the display height, it is already visible
			// and message 4 starts its animation after 500 ms. Otherwise it is handed to the
			// scroll view through setScrollAnimationView. For example, a top of 900 px plus 720 px
			// at density 3 gives 1620, which is under 1920, so the animation plays.
			if (arrayOfInt[1] + UiUtil.dip2px(context, 240.0F) < DeviceUtil.getInstance(context).getDisplayHeight()) {
				handler.sendEmptyMessageDelayed(4, 500L);
			} else {
				scrollView.setScrollAnimationView(dayTopListView);
			}
		}
	}

	/**
	 * 显示评论
	 */
	void showCommentList() {
		commentListView = (StoreBookCommentListView) findViewById(R.id.store_book_detail_comment_list);
		TextView commentTip = (TextView) findViewById(R.id.comment_tip_tv);
		View moreCommentLayout = findViewById(R.id.more_comments_layout);
		commentListView.setContainerView(rootView);
		StoreCommentListHolder commentListHolder = saleDetail
				.getCommentListHolder();
		if ((commentListHolder != null)
				&& (commentListHolder.getTotal() > 0)) {
			// Up to three comments show comment_tip with the more-comments layout visible. More
			// than three show the hot title and hide that layout.
			if (commentListHolder.getTotal() <= 3) {
				commentTip.setText(R.string.comment_tip);
				moreCommentLayout.setVisibility(View.VISIBLE);
			} else {
				commentTip.setText(R.string.reader_read_comment_hot_title);
				moreCommentLayout.setVisibility(View.GONE);
			}
			commentListView.setComments(commentListHolder.getBookReviewList());
		} else {
			commentTip.setText(R.string.comment_tip);
			moreCommentLayout.setVisibility(View.VISIBLE);
		}
		commentListView.populateViews();

	}

	/**
	 * 显示作者其他作品
	 */
	void showAuthorBooks() {
		View authorBookLayout = findViewById(R.id.author_books_layout);
		View moreBooksLayout = findViewById(R.id.more_books_layout);
		authorBooksListView = ((StoreVerticalBookListView) findViewById(R.id.author_books_vl));
		View blurView = findViewById(R.id.store_book_blur_v);
		if ((saleDetail.getAuthorOtherTwoBooksHolder() == null)
				|| (saleDetail.getAuthorOtherTwoBooksHolder().getTotal() <= 0)) {
			// 8 and 0 are View.GONE and View.VISIBLE. With no other books, the whole section
			// including the blur view is hidden.
			authorBookLayout.setVisibility(8);
			moreBooksLayout.setVisibility(8);
			authorBooksListView.setVisibility(8);
			blurView.setVisibility(8);
			return;
		}

		authorBooksListView.setVisibility(0);
		authorBookLayout.setVisibility(0);
		blurView.setVisibility(0);
		// The more-books link appears only when the total exceeds 2.
		if (saleDetail.getAuthorOtherTwoBooksHolder().getTotal() > 2) {
			moreBooksLayout.setVisibility(View.VISIBLE);
		} else { 
			moreBooksLayout.setVisibility(View.GONE);
		}
		authorBooksListView.setParentView(rootView);
		authorBooksListView.setBooks(saleDetail.getAuthorOtherTwoBooksHolder()
				.getMediaList());
		authorBooksListView.buildViews();
	}

	void updateDirectoryLabel() {
		TextView catalogTextView = (TextView) findViewById(R.id.find_other_book_tv);		
		// The label text depends on whether the app runs in the np channel.
		if (OriginalConfigManager.getInstance().isNpChannel()) {
			catalogTextView.setText(R.string.npchannel_directory);
		} else {
			catalogTextView.setText(R.string.directory);
		}
	}

	/**
	 * loadDetail adds the loading overlay, while the login receiver calls requestSaleDetail
	 * directly without one.
	 */
	void loadDetail() {
		showLoading(rootView, 0);
		requestSaleDetail();
	}

	void requestSaleDetail() {
		super.sendRequest(new MultiGetSaleDetailRequest(saleId, columnType,
				authorId, handler));
	}

	void loadViewAlsoView() {
		// This does nothing before the details load. After that it reads storeBook's media id.
		if (saleDetail != null) {

			// Once the offset reaches the known total, it wraps back to 0. For example, with a
			// total of 20 the offsets run 0, 9, 18, then 27 is reset to 0.
			if ((saleDetail.getViewAlsoViewBookListHolder() != null)
					&& (saleDetail.getViewAlsoViewBookListHolder().getTotal() > 0)
					&& (viewAlsoViewOffset >= saleDetail.getViewAlsoViewBookListHolder()
							.getTotal())) {
				viewAlsoViewOffset = 0;
			}
			String mediaId = storeBook.getMediaId();
			// Each request asks for nine items, from offset to offset + 8 inclusive, such as 0–8
			// and then 9–17.
			super.sendRequest(new GetViewAlsoViewRequest(mediaId,
					viewAlsoViewOffset, viewAlsoViewOffset + 9 - 1, handler));
			findViewById(R.id.book_detail_reward_layout).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * 购买全本
	 */
	void startFullBuy() {
		// The second argument is true when the user lacks whole-book authority.
		boolean bl = storeBook.getIsWholeAuthority() != 1;
		StoreUtil.downloadBook(context, storeBook, bl);
	}

	void goToLogin() {
		startActivity(new Intent(context, LoginActivity.class));
	}
}
