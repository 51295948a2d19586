/*
 * Builds the reader's end-of-book page. It shows either a follow toggle for an unfinished book or
 * a completion status, a button into the store, and a paged list from the buy-also-buy request.
 * The constructor sends the first request. BookListHandler routes replies to onBooksLoaded or
 * onErrorMessage. A click on the more view moves offset and pageSize forward and then requests
 * again. The more view stays unclickable while a request is outstanding.
 */
package com.dangdang.original.reader.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.network.request.GetBuyAlsoBuyRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.original.reader.domain.BaseReadBook;
import com.dangdang.original.reader.domain.OriginalBook;
import com.dangdang.original.store.activity.StoreLittleFriendsLookBooksModule;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.utils.UiUtil;

import java.util.List;

public class EndPageView extends OtherPageView {
	/**
	 * This is the paging window sent with each request. It starts at offset 0 with pageSize 8,
	 * moves by pageStep on each more click, and is checked against total from the last reply.
	 */
	int offset = 0;
	int pageSize = 8;
	int pageStep = 9;
	int total = 0;
	/**
	 * Read from DDReadApp in the constructor. The follow code casts it to OriginalBook.
	 */
	BaseReadBook book;
	private ImageView coverImage;
	private LinearLayout rootView;
	private TextView titleView;
	private TextView statusView;
    TextView moreView;
    private TextView countView;
    private TextView descriptionView;
	private Button actionButton;
	CheckBox followCheckBox;
	private View loadingView;
	private StoreLittleFriendsLookBooksModule bookListModule;
	private LinearLayout contentLayout;
	private LinearLayout followLayout;

	public EndPageView(Context context) {
		super(context);
		rootView = (LinearLayout) inflate(context, R.layout.end_page_view, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
		// The content width is pinned to the screen width, whatever size the parent gives.
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(DRUiUtility.getInstance(context).getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView = (TextView) rootView.findViewById(R.id.title);
		coverImage = (ImageView) rootView.findViewById(R.id.cover);
		statusView = (TextView) rootView.findViewById(R.id.status);
		followCheckBox = (CheckBox) rootView.findViewById(R.id.follow);
		descriptionView = (TextView) rootView.findViewById(R.id.description);
		followLayout = (LinearLayout) rootView.findViewById(R.id.follow_layout);
		followCheckBox.setOnCheckedChangeListener(followChangeListener);
		actionButton = (Button) rootView.findViewById(R.id.toOriginalBtn);
		actionButton.setOnClickListener(clickListener);
		countView = (TextView) rootView.findViewById(R.id.counter);
        moreView = (TextView) rootView.findViewById(R.id.more);
        moreView.setOnClickListener(clickListener);
        loadingView = rootView.findViewById(R.id.loading);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		rootView.setLayoutParams(params);
		addView(rootView, params);
		applyBackground();

		// A txt book comes from the shelf as a full book, so only a store book reaches the follow
		// toggle.
		book = DDReadApp.getInstance().getBook();
		// For an unfinished book, the follow row is shown and preset from the book's follow flag.
		// Otherwise the status line and the completed title are used.
		if (book.getIsFull() == BaseReadBook.IS_FULL_FALSE) {
			titleView.setText(R.string.finish_include);
			statusView.setVisibility(View.GONE);
			followLayout.setVisibility(View.VISIBLE);
			followCheckBox.setChecked(((OriginalBook) book).isFollow());
		} else {
			statusView.setVisibility(View.VISIBLE);
			followLayout.setVisibility(View.GONE);
			titleView.setText(R.string.completed_info);
		}
		// The default cover image is set only when the channel type is not "NP".
		if (!"NP".equals(OriginalConfigManager.getInstance().getChannelType())) {
			coverImage.setImageResource(R.drawable.original_cover_default);
		}
        // Stays unclickable until the handler gets its first reply, which re-enables it on success
        // and on error alike.
        moreView.setClickable(false);
		requestBuyAlsoBuy();
	}

	/**
	 * 查买过该书的读者还买过那些书
	 */
    final void requestBuyAlsoBuy() {
        loadingView.setVisibility(View.VISIBLE);
        // Sends the current offset and pageSize for this book's media id. The reply comes back
        // through messageHandler.
        GetBuyAlsoBuyRequest request = new GetBuyAlsoBuyRequest(book.getMediaId(), offset, pageSize, messageHandler);
        DDOriginalApp.getApp().sendRequest(request, OtherPageView.class);
    }

	/**
	 * Field initializers run before the constructor body. So this handler and both listeners
	 * already exist when the constructor wires them up and sends the first request.
	 */
	private Handler messageHandler = new BookListHandler(this);

	protected final void onBooksLoaded(android.os.Message msg) {
	    loadingView.setVisibility(View.GONE);
        StoreBookListHolder result = (StoreBookListHolder) msg.obj;
        if (result != null) {
            // total is stored even when the page is empty. A null result only hides the loading
            // view.
            total = result.getTotal();
            List books = result.getMediaList();
            if (books != null && books.size() > 0) {
                logMessage("books=" + books);
                // The module is created on the first non-empty page, attached to rootView, and
                // reused for later pages.
                if(bookListModule == null){
                	bookListModule = new StoreLittleFriendsLookBooksModule(context, rootView);
                }
                bookListModule.setBooks(books);
                bookListModule.refresh();
            }
        }
    }


	/**
	 * Expects msg.obj to be the error text as a String.
	 */
	protected final void onErrorMessage(android.os.Message msg) {
        String errorMessage = (String) msg.obj;
        loadingView.setVisibility(View.GONE);
        UiUtil.showToast(errorMessage);
    }

	private CompoundButton.OnCheckedChangeListener followChangeListener = new FollowChangeListener(this);

	/**
	 * CheckBox fires followChangeListener when the state changes. So checking the box here still
	 * goes through the login check.
	 */
	public final void setFollowChecked(boolean isChecked) {
		if (followCheckBox != null) {
			followCheckBox.setChecked(isChecked);
		}
	}

	private View.OnClickListener clickListener = new StoreOrMoreClickListener(this);

	@Override
	public final void applyBackground() {
		super.applyBackground();
		int fontColor = Color.BLACK;
		// These are color resource ids, not resolved color values, and they are what setColors
		// receives.
		int layoutBgColor = R.color.value_ddffffff;
		// Skips recoloring until the views have been found.
		if (titleView != null) {
			boolean isNightTheme = ReadConfig.getInstance().isNightMode();
			if (isNightTheme) {
				fontColor = Color.WHITE;
				layoutBgColor = R.color.value_dd000000;
			}
			titleView.setTextColor(fontColor);
			statusView.setTextColor(fontColor);

			descriptionView.setTextColor(fontColor);

			countView.setTextColor(fontColor);

			// The list module is recolored only if a page has already created it.
			if(bookListModule != null){
				bookListModule.setColors(layoutBgColor, layoutBgColor);
			}

		}
	}

	/**
	 * Starts OriginalMainActivity with EXTRA_MAIN_TAG set to the book-store value.
	 */
	protected final void openBookStore() {
		Intent intent = new Intent(context, OriginalMainActivity.class);
		intent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
		context.startActivity(intent);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int buttom) {
		// The root view is placed at the origin, with getPaddingX() as its width and the full
		// given height.
		int contentWidth = getPaddingX();
		int contentHeight = buttom - top;
		rootView.layout(0, 0, contentWidth, contentHeight);
		logMessage("width=" + contentWidth + ",height=" + contentHeight);
		// Resyncs the checkbox with the book's follow flag on every layout pass. A changed flag
		// then shows without rebuilding the page.
		if (followCheckBox != null && book instanceof OriginalBook) {
			followCheckBox.setChecked(((OriginalBook) book).isFollow());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getPaddingX();
		int height = getPaddingY();
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		switch (widthSpecMode) {
		case MeasureSpec.AT_MOST:
			// All three width modes add slideOffset. For example, getPaddingX() of 1080 plus a
			// slideOffset of 10 gives a measured width of 1090 whatever the spec.
			width = width + slideOffset;
			break;
		case MeasureSpec.EXACTLY:
			width = width + slideOffset;
			break;
		case MeasureSpec.UNSPECIFIED:
			width = width + slideOffset;
			break;
		}
		MeasureSpec.getMode(heightMeasureSpec);
		logMessage(" onMeasure width = " + width + ", height = " + height);
		setMeasuredDimension(width, height);
		int count = getChildCount();
		logMessage("getChildCount = " + count);
		for (int i = 0; i < count; i++) {
			View childView = getChildAt(i);
			// The first measure uses spec 0, which is UNSPECIFIED with size 0, so the child
			// reports its natural size. The second pass fixes that size with EXACTLY.
			childView.measure(0, 0);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredWidth(), MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY);
			childView.measure(childWidthSpec, childHeightSpec);
		}
	}

    static class BookListHandler extends Handler {
        final EndPageView pageView;

        BookListHandler(EndPageView view) {
            super();
            this.pageView = view;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Re-enables the more view for any message code, including codes that neither case
            // handles.
            this.pageView.moreView.setClickable(true);
            switch (msg.what) {
            // book list loaded
            case 306:
                this.pageView.onBooksLoaded(msg);
                break;
            // book list request failed
            case 307:
                this.pageView.onErrorMessage(msg);
                break;
            }
        }
    }

    static class FollowChangeListener implements CompoundButton.OnCheckedChangeListener {
        final EndPageView pageView;

        FollowChangeListener(EndPageView view) {
            pageView = view;
        }

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checking while logged out opens LoginActivity instead of following.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(pageView.context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pageView.context.startActivity(intent);
                    // Unchecking re-enters this listener with false, and that call stores follow
                    // as false on the book.
                    pageView.followCheckBox.setChecked(false);
                    return;
                }
            }
            ((OriginalBook) pageView.book).setFollow(isChecked);
        }
    }

    static class StoreOrMoreClickListener implements View.OnClickListener {
        final EndPageView pageView;

        StoreOrMoreClickListener(EndPageView view) {
            pageView = view;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.toOriginalBtn:
                pageView.logMessage("mContext=" + pageView.context);
                pageView.openBookStore();
                break;
            case R.id.more:
                // Example with total 20. Offset 0 and size 8 become offset 9 and size 17. The next
                // click gives offset 18, and since 26 is at least 20, size becomes 19. On the
                // third click 27 is not below 20, so only the toast appears.
                int offset1 = pageView.offset + pageView.pageStep;
                int offset2 = pageView.pageSize + pageView.pageStep;
                boolean requestMore = false;
                if(offset1 < pageView.total) {
                    requestMore = true;
                    pageView.offset = offset1;
                    pageView.pageSize = offset2 >= pageView.total ? pageView.total - 1 : offset2;
                }

                if(requestMore) {
                    pageView.moreView.setClickable(false);
                    pageView.requestBuyAlsoBuy();
                }else {
                    // No request is sent and the paging state is left unchanged.
                    UiUtil.showToast("没数据了...");
                }
                break;
            }
        }
    }
}
