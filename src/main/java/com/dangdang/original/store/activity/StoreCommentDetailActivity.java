/*
 * Shows one book review with its replies, and lets the user reply to it or praise it. init reads
 * the review id from the intent, builds a header view for the review and a MoreListView of
 * replies, then calls loadReplies, which sends a paged BookReviewRequest answered through
 * MyHandler. MyHandler receives every network result. A page result fills the header and reply
 * adapter and moves pageOffset forward, a submitted reply resets paging and reloads from the first
 * page, and praise results update the counter. Avatar images come back through drawableListener
 * and are applied by pageHandler, matched by view tag. isLoading and canSubmitReply block
 * overlapping page loads and submissions until a result clears them.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.InputMethodRelativeLayout;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.AddBookReviewPriaseRequest;
import com.dangdang.original.network.request.BookReviewRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.adapter.StoreBookReviewReplyListAdapter;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

/**
 * 点评详情
 */
public class StoreCommentDetailActivity extends OriginalBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner, MoreListView.OnLoadListener {
	/** 回复数少于该值时列表高度填满父布局 */
	private final int maxVisibleReplies = 4;
	/** 更新图片消息的标记 */
	private static final int FLAG_UPDATE_IMAGE = 1;

	/** 账户管理 */
	private AccountManager accountManager;

	/** StoreBookReviewReplyListAdapter对象 */
	StoreBookReviewReplyListAdapter replyAdapter;

	/** 输入键盘RelativeLayout */
	private InputMethodRelativeLayout inputLayout;

	/** 点评回复列表 */
	MoreListView replyListView;

	/** 点评Header View */
	private View headerView;

	/** 点评的内容 */
	EllipsisTextView contentView;

	/** 点评的作者昵称 */
	TextView nickNameView;

	/** 点评的作者头像 */
	DDImageView avatarView;

	/** starRate星级评分 */
	StarRate starRate;

	/** 点评回复的日期 */
	TextView dateView;

	/** 点评点赞次数 */
	TextView praiseCountView;

	/** 点评的点赞图标 */
	DDImageView praiseIconView;

	/** 回复输入框 */
	EditText replyInput;

	/** 回复按钮 */
	private Button sendButton;

	/** 总记录条数 */
	int total;

	/** 当前加载的起始位置 */
	int pageOffset;

	/** 标记回复是否已全部加载 */
	boolean hasMore;

	/** 标记是否正在加载 */
	boolean isLoading;

	/** 标记是否可以提交回复 */
	boolean canSubmitReply;

	/** NP版 */
	private boolean isNpMode;

	/** 当前点评对象 */
	StoreCommentListHolder.Comment comment;

	/**
	 * 是否是从个人评论过来的
	 */
	boolean isFromPersonalReply;

	/**
	 * 评论的id
	 */
	private String bookReviewId;
	/**
	 * 暂无回复view
	 */
	DDTextView emptyView;

	/**
	 * Receives the result of every request this screen sends, whether page loads, reply
	 * submissions or praises. It is created in init before the first loadReplies call.
	 */
	private MyHandler myHandler;

	/** 主Activity的Layout */
	ViewGroup rootView;
	
	/** 加载失败View */
	View loadingView;
	
	/**
	 * Shown only when the loaded review's review type is 0. It is hidden on creation and for any
	 * other type.
	 */
	DDImageView essenceIconView;
	
	/**
	 * Cleared in init when the intent has no "bookreviewid" extra. loadReplies then shows a
	 * failure toast instead of sending a request.
	 */
	private boolean hasBookReviewId = true;

	/**
	 * 加载点评及回复列表.
	 */
	private void loadReplies(boolean showLoading) {
		// isLoading keeps page requests from overlapping. MyHandler clears it when a page result
		// arrives.
		if (!isLoading) {
			isLoading = true;
			if (!hasBookReviewId) {
				UiUtil.showToast(R.string.store_fail_to_load_comment_list);
				return;
			}
			// Only the first load and the retry button pass true. Load-more and reloads after a
			// submission pass false, so no overlay covers the list.
			if (showLoading) {
				showLoading(rootView, 0);
			}
			// Asks for positions pageOffset through pageOffset + 9, a window of ten replies; with
			// pageOffset 20 the window is 20 to 29.
			BookReviewRequest request = new BookReviewRequest("getBookReviewReplyList",
					pageOffset, pageOffset + 10 - 1, myHandler);
			request.setBookReviewId(bookReviewId);
			sendRequest(request);
		}
	}

	/**
	 * 关闭当前Activity.
	 */
	private void closeActivity() {
		// Hides the soft keyboard first, because the reply field may still have focus.
		UiUtil.hideSoftInput(this);
		finish();
	}
	
	
	@Override
	protected final void releaseResources() {
	}
	
	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_store_comment_detail);
		
		// Allows the first submission. It is cleared while an addBookReviewReply request is
		// pending and set again by result 157 or 158.
		canSubmitReply = true;
		accountManager = AccountManager.getInstance();
		if (getIntent() != null) {
			bookReviewId = getIntent().getStringExtra("bookreviewid");
			isFromPersonalReply = getIntent().getBooleanExtra("EXTRA_IS_FROM_STORE_PERSONAL_REPLY",
					false);
			// A missing extra leaves the id null, and hasBookReviewId then stops every page
			// request.
			if (bookReviewId == null) {
				hasBookReviewId = false;
			}
		}
		((TextView) findViewById(R.id.tv_title)).setText(R.string.store_title_comment_detail);

		// 隐藏分类按钮
		findViewById(R.id.iv_ranking).setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(this);

		// 找到Activity的rootView
		rootView = (ViewGroup) this.getWindow().getDecorView();
		// 初始化Handler
		myHandler = new MyHandler(this);
		// 初始化NP标志
		isNpMode = OriginalConfigManager.getInstance().isNpChannel();

		// 点评回复输入框
		inputLayout = (InputMethodRelativeLayout) findViewById(R.id.ll_comment_detail_input_layout);
		// onKeyboardChanged is the callback registered here, and it does nothing.
		inputLayout.setOnSizeChangedListener(this);

		// 初始化点评内容header
		headerView = LayoutInflater.from(this).inflate(R.layout.store_header_store_comment_detail, null);
		headerView.setClickable(false);

		// 星级评分
		starRate = (StarRate) headerView.findViewById(R.id.rb_comment_detail_score);
		// 点评内容
		contentView = (EllipsisTextView) headerView.findViewById(R.id.tv_comment_detail_content);
		contentView.setMaxLines(100);
		// 昵称
		nickNameView = (TextView) headerView.findViewById(R.id.tv_comment_detail_nickname);
		// 头像
		avatarView = (DDImageView) headerView.findViewById(R.id.div_comment_detail_avatar);
		avatarView.setOnClickListener(this);
		// 精华图标
		essenceIconView = (DDImageView) headerView.findViewById(R.id.iv_comment_detail_essence_icon);
		essenceIconView.setVisibility(View.GONE);

		// 日期
		dateView = (TextView) headerView.findViewById(R.id.tv_comment_detail_date);
		// 赞次数
		praiseCountView = (TextView) headerView.findViewById(R.id.tv_comment_detail_praise);
		// 点赞图标
		praiseIconView = (DDImageView) headerView.findViewById(R.id.div_comment_detail_praise);
		// Taps anywhere in the praise area, not only on the icon, reach onClick as
		// ll_comment_detail_praise.
		headerView.findViewById(R.id.ll_comment_detail_praise).setOnClickListener(this);
		// 回复输入框
		replyInput = (EditText) findViewById(R.id.et_comment_detail_reply);
		replyInput.setMaxLines(4);
		// The watcher lets afterTextChanged recolor the field and cap it at 1000 characters.
		replyInput.addTextChangedListener(this);
		if (isNpMode) {
			replyInput.setHint(R.string.store_hint_reply_np);
		} else {
			replyInput.setHint(R.string.store_hint_reply_dm);
		}

		// 回复按钮
		sendButton = (Button) findViewById(R.id.btn_comment_detail_submit);
		sendButton.setOnClickListener(this);
		// 暂无回复View
		emptyView = (DDTextView) findViewById(R.id.tv_empty_view);
		// 加载失败View
		loadingView = findViewById(R.id.layout_load_more);
		// 异常页
		setEmptyView(rootView, R.drawable.empty_monkey, R.string.unable_to_load_comment_list, R.string.retry);
		// The retry button inside loadingView reloads the current page with the overlay shown.
		loadingView.findViewById(R.id.btn_retry).setOnClickListener(this);
		if (isNpMode) {
			emptyView.setText(R.string.store_tip_no_comment_detail_np);
		} else {
			emptyView.setText(R.string.store_tip_no_comment_detail_dm);
		}
		// MoreListView
		replyListView = (MoreListView) findViewById(R.id.ml_comment_detail_list);
		// The header is added before setAdapter below, so the review becomes the first row and
		// scrolls with the replies.
		replyListView.addHeaderView(headerView);
		replyListView.init();
		// 设置加载更多监听器
		replyListView.setOnLoadListener(this);
		// 设置回复adapter
		replyAdapter = new StoreBookReviewReplyListAdapter(this, replyListView);
		replyListView.setAdapter(replyAdapter);
		replyListView.setOnItemClickListener(this);
		// 设置加载更多提示文字
		if (isNpMode) {
			replyListView.setLoadMoreText(R.string.store_load_more_comment_detail_np);
		} else {
			replyListView.setLoadMoreText(R.string.store_load_more_comment_detail_dm);
		}
		// 加载第一页数据
		loadReplies(true);
	}
	

	@Override
	public void afterTextChanged(Editable arg0) {
		int cur_length = arg0.length();
		if (cur_length == 0) {
			// Grey text marks an empty field, and any text switches to the normal tip color.
			replyInput.setTextColor(getResources().getColor(R.color.text_grey));
		} else {
			replyInput.setTextColor(getResources().getColor(R.color.store_tip_text_view));
		}
		// Caps input at 1000 characters. Pasting 1200 keeps the first 1000; setText runs this
		// method again with length 1000, which stops there, and the cursor then moves to the end.
		if (cur_length > 1000) {
			String substring = arg0.toString().substring(0, 1000);
			replyInput.setText(substring);
			replyInput.setSelection(replyInput.getText().length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void onKeyboardChanged() {
		// 输入法键盘状态改变时无需处理
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through closeActivity so the keyboard is hidden. Returning true uses up the
		// key, so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onLoadMore() {
		// Reuses the page request without the overlay. isLoading blocks it while an earlier page
		// is still pending.
		loadReplies(false);
	}

	@Override
	public final boolean isLoadFinished() {
		// hasMore is set once the adapter holds as many replies as total, so here it means all
		// replies are loaded, not that more remain.
		return hasMore;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.iv_back:
			closeActivity();
			break;
		// 提交按钮
		case R.id.btn_comment_detail_submit: 
			// isFastClick filters repeated taps before any login or content check.
			if (!ClickUtil.isFastClick()) {
				// When not logged in, shows a prompt and opens LoginActivity; the typed reply
				// stays in the field.
				if (!accountManager.isLoggedIn()) {
					UiUtil.showToast(R.string.store_message_to_login, Gravity.CENTER);
					Intent intent = new Intent(this, LoginActivity.class);
					this.startActivity(intent);
					return;
				}
				// 提交点评回复
				String inputContent = replyInput.getText().toString().trim();
				// Input that is only whitespace is rejected, because the text is trimmed first.
				if (StringUtil.isEmpty(inputContent)) {
					UiUtil.showToast("请输入内容");
					break;
				}
				// canSubmitReply stays false until MyHandler gets 157 or 158, so taps during a
				// pending submission send nothing.
				if (canSubmitReply) {
					canSubmitReply = false;
					BookReviewRequest request = new BookReviewRequest("addBookReviewReply", myHandler);
					request.setReviewParams("标题测试", replyInput.getText().toString().trim(), bookReviewId);
					sendRequest(request);
				}
			}
			break;
		// 重试按钮
		case R.id.btn_retry: 
			loadReplies(true);
			break;
		// 点击作者头像
		case R.id.div_comment_detail_avatar: 
			// comment is null until the first page result arrives, so earlier taps do nothing.
			if(comment!=null){
				Intent intent = new Intent(this, StorePersonalActivity.class);
				intent.putExtra("cust_id", comment.getCustId());
				startActivity(intent);
			}
			break;
		// 点击作者昵称
		case R.id.tv_comment_detail_nickname: 
			// The nickname listener is set only after a review loads. Unlike the avatar, the
			// profile opens here only for logged-in users.
			if(accountManager.isLoggedIn()){
				Intent intent = new Intent(this, StorePersonalActivity.class);
				intent.putExtra("cust_id", comment.getCustId());
				startActivity(intent);
			}
			break;
		case R.id.ll_comment_detail_praise: 
			if(comment != null){
				if(accountManager.isLoggedIn()){
					// An already-praised review sends nothing, and a logged-out user is sent to
					// login instead.
					if(!comment.isPraised()){
						sendRequest(new AddBookReviewPriaseRequest(comment.getBookReviewId(), myHandler));
					}
				}else{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/** 更新图片信息的Holder */
	static class ImageHolder {
		/**
		 * Pairs a loaded drawable with its URL so pageHandler can find the matching view by tag.
		 */
		String url;
		Drawable image;
	}

	/**图片ready*/
	final ImageManager.DrawableListener drawableListener = new ImageManager.DrawableListener() {
		@Override
		public final void onImageLoaded(final String imageUrl, final Drawable image) {
			// Null drawables are dropped. Loaded ones are posted to pageHandler, so the view
			// update runs on that handler's thread rather than inside the loader callback.
			if (image != null) {
				ImageHolder holder = new ImageHolder();
				holder.url = imageUrl;
				holder.image = image;
				Message msg = pageHandler.obtainMessage(FLAG_UPDATE_IMAGE);
				msg.obj = holder;
				pageHandler.sendMessage(msg);
			}
		}
	};
	
	/** Handler对象 */
	Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// 图片ready
			case FLAG_UPDATE_IMAGE: 
				// An image can arrive before init has built the list, so nothing is applied then.
				if (replyListView == null) {
					break;
				}
				ImageHolder holder = (ImageHolder) msg.obj;
				if (holder != null) {
					// The tag must match the one set on avatarView, which is the same prefix plus
					// the adjusted URL. If no view carries that tag, the image is dropped.
					DDImageView recImg = (DDImageView) replyListView
							.findViewWithTag("StoreCommentDetailActivity" + holder.url);
					if (recImg != null) {
						//设置图片
						recImg.setImageDrawable(holder.image);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 处理网络请求结果的Handler */
	static class MyHandler extends Handler {

		/**
		 * Holds the activity directly; every result case writes its fields and views.
		 */
		final StoreCommentDetailActivity activity;

		MyHandler(StoreCommentDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Page results clear isLoading. Every result hides the overlay, including submit and
			// praise results.
			if (msg.what == 120 || msg.what == 119 || msg.what == 156) {
				activity.isLoading = false;
			}
			activity.hideLoading(activity.rootView);

			Intent intent;
			switch (msg.what) {
			// 数据载入完成，更新数据显示
			case 120:
				// Any payload that is not a StoreCommentListHolder is ignored, though the overlay
				// has already been hidden.
				if (msg.obj != null && msg.obj instanceof StoreCommentListHolder) {
					activity.loadingView.setVisibility(View.GONE);
					StoreCommentListHolder holder = (StoreCommentListHolder) msg.obj;
					// 解析点评对象
					activity.comment = holder.getBookReview();
					if (activity.comment != null) {
						ImageManager manager = ImageManager.getInstance();
						activity.contentView.setText(activity.comment.getComment());
						activity.nickNameView
								.setText("".equals(activity.comment.getNickName()) ? "好人" : activity.comment.getNickName());
						activity.nickNameView.setOnClickListener(activity);
						// Reviews opened from the personal replies screen show a yyyy-MM-dd date,
						// and others use the Chinese year-month-day form.
						if (activity.isFromPersonalReply) {
							activity.dateView.setText(DateUtil.formatDate(activity.comment.getCreateTime(), "yyyy-MM-dd"));
						} else {
							activity.dateView.setText(DateUtil.formatDate(activity.comment.getCreateTime(), "yyyy年MM月dd日"));
						}
						activity.praiseCountView.setText(activity.comment.getPraiseCount() + "");
						activity.starRate.hideEmptyStars();
						activity.starRate.setRating(activity.comment.getScore());
						String headPic = "http://images.example/imghead/default_head.png";
						// Only an exactly empty head picture keeps the fixed default avatar
						// address.
						if (!"".equals(activity.comment.getHeadPic())) {
							headPic = activity.comment.getHeadPic();
						}

						// 如果是精华模式,显示精华图标
						if (activity.comment.getReviewType() == 0) {
							activity.essenceIconView.setVisibility(View.VISIBLE);
							activity.essenceIconView.setImageResource(R.drawable.icon_essence);
						} else {
							activity.essenceIconView.setVisibility(View.GONE);
						}

						// The adjusted URL serves as both the view tag and the key passed to
						// getImageDrawable. A drawable that is ready at once is applied here;
						// otherwise drawableListener delivers it later to pageHandler, which finds
						// this view by that tag.
						headPic = ImageManager.adjustUrlForSize(headPic, "");
						activity.avatarView.setTag("StoreCommentDetailActivity" + headPic);
						Drawable drawable = manager.getImageDrawable(headPic, activity.drawableListener, headPic);
						if (drawable != null) {
							activity.avatarView.setImageDrawable(drawable);
						}

						// 显示对点评的点赞标志
						if (activity.comment.isPraised()) {
							activity.praiseIconView.setImageResource(R.drawable.tips_praised);
						} else {
							activity.praiseIconView.setImageResource(R.drawable.tips_praise);
						}
					}
					// 解析回复列表
					if (holder != null && holder.getTotal() != 0) {
						List<StoreCommentListHolder.Reply> replyList = holder.getReplyList();
						activity.replyAdapter.setReplies(replyList);
						activity.total = holder.getTotal();
						// 计算下次加载的起始位置
						if (activity.total > activity.pageOffset + 10) {
							activity.pageOffset += 10;
						}
						// 标记回复是否已全部加载
						if (activity.total == activity.replyAdapter.getCount() && activity.replyAdapter.getCount() != 0) {
							activity.hasMore = true;
						}
						// 如果回复列表为0
						if (activity.replyAdapter.getCount() == 0) {
							activity.emptyView.setVisibility(View.VISIBLE);
						} else {
							activity.emptyView.setVisibility(View.GONE);
						}
						// 设置replyListView的高度
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.replyListView
								.getLayoutParams();
						// Height rule: 1 to 3 replies stretch the list to MATCH_PARENT
						// (maxVisibleReplies is 4), zero replies use WRAP_CONTENT, and 4 or more
						// keep the current height.
						if (activity.replyAdapter.getCount() >= activity.maxVisibleReplies || activity.replyAdapter.getCount() == 0) {
							if (activity.replyAdapter.getCount() == 0) {
								layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
							}
						} else {
							layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
							activity.replyListView.setLayoutParams(layoutParams);
						}
						activity.replyListView.setLayoutParams(layoutParams);
					} else {
						activity.emptyView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// 数据载入失败
			case 119:
			case 156:
				// The error view stays visible when the payload is not a ResultExpCode or when the
				// error code is "9998", and it is hidden for other codes.
				if (msg.obj != null && msg.obj instanceof ResultExpCode) {
					activity.loadingView.setVisibility(View.GONE);
					if ("9998".equals(((ResultExpCode) msg.obj).errorCode)) {
						activity.loadingView.setVisibility(View.VISIBLE);
					}
				} else {
					activity.loadingView.setVisibility(View.VISIBLE);
				}
				break;
			// 回复提交成功，刷新点评回复列表
			case 157: 
				UiUtil.showToast(R.string.store_message_add_comment_reply_success);
				// Clearing the field also turns its text grey again through afterTextChanged.
				activity.replyInput.setText("");
				activity.canSubmitReply = true;
				// 隐藏虚拟键盘
				UiUtil.hideSoftInput(activity);
				// 重置offset
				activity.pageOffset = 0;
				// Paging starts over with offset 0, an empty adapter and hasMore cleared, and then
				// the first page is fetched without the overlay.
				activity.replyAdapter.clearReplies();
				activity.hasMore = false;
				// 加载第一个page的数据
				activity.loadReplies(false);
				
				intent = new Intent();
				// Sends this broadcast action so any registered receivers can refresh their
				// counts.
				intent.setAction("android.original.broadcast.start.refresh.count");
				activity.sendBroadcast(intent);
				break;
			// 回复提交失败
			case 158: 
				UiUtil.showToast(R.string.store_message_add_comment_reply_fail);
				// Submitting is allowed again and the current page is requested again; pageOffset
				// is not reset here.
				activity.canSubmitReply = true;
				activity.loadReplies(false);
				break;
			// 添加点赞成功
			case 167:
				// Updates the review locally without fetching it again: the count goes up by one,
				// canPraise is set to 0 and the praised icon is shown. A praise request is sent
				// only when comment is non-null.
				activity.comment.setPraiseCount(activity.comment.getPraiseCount() + 1);
				activity.comment.setCanPraise(0);
				activity.praiseIconView.setImageResource(R.drawable.tips_praised);
				activity.praiseCountView.setText(activity.comment.getPraiseCount() + "");
				intent = new Intent();
				intent.setAction("android.original.broadcast.start.refresh.praised");
				activity.sendBroadcast(intent);
				break;
			// 添加点赞失败
			case 168:
				if (msg.obj != null && msg.obj instanceof ResultExpCode) {
					ResultExpCode result = (ResultExpCode) msg.obj;
					// Failures with error code "19004" show no toast, and other failures toast
					// their message centered.
					if (!"19004".equals(result.errorCode)) {
						UiUtil.showToast(result.errorMessage, Gravity.CENTER);
					}
				}
				break;
			}
			// Default Handler processing runs after every case.
			super.handleMessage(msg);
		}
	}
	
}
