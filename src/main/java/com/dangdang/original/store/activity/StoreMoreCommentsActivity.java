/*
 * Lists the reviews of one sale in pages and lets the user praise a review or post a new one. init
 * reads the sale id and type from the intent, wires the views and fetches the first page. After
 * that, MoreListView calls onLoadMore for each further page and asks isLoadFinished whether to
 * stop. Every request reports back through the single handler, which advances offset, sets
 * loadedAll and clears sending. A successful post clears the form and calls reload, so paging
 * starts again from zero.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.AddBookReviewPriaseRequest;
import com.dangdang.original.network.request.BookReviewRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.adapter.StoreBookReviewListAdapter;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 全部书评：分页浏览（每页 10 条）、点赞、写书评。EXTRA_SALE_ID 为书或发现的 id，EXTRA_COMMENT_TYPE 0 书 / 1 发现
 */
public class StoreMoreCommentsActivity extends OriginalBaseActivity implements View.OnClickListener,
        MoreListView.OnLoadListener {

    /**
     * Each request asks for this many reviews, but offset grows by the number actually returned,
     * not by this constant.
     */
    private static final int PAGE_SIZE = 10;

    private String saleId;
    private int commentType;
    private ViewGroup rootView;
    private MoreListView listView;
    private StoreBookReviewListAdapter adapter;
    private EditText titleInput;
    private EditText contentInput;
    private StarRate scoreView;
    /**
     * Number of reviews received so far, which is also the start index of the next request. Only
     * the handler advances it, and only reload sets it back to 0.
     */
    private int offset;
    /**
     * Set once a page comes back empty or offset reaches the server total. isLoadFinished returns
     * it, so the list stops asking for more.
     */
    private boolean loadedAll;
    /**
     * True while a post is in flight, so further taps on send are ignored. The handler clears it
     * on a post result and in the shared error branch.
     */
    private boolean sending;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_more_comments_activity);
        saleId = getIntent().getStringExtra("EXTRA_SALE_ID");
        commentType = getIntent().getIntExtra("EXTRA_COMMENT_TYPE", 0);

        rootView = (ViewGroup) findViewById(R.id.content_layout);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.store_more_comments_title);
        findViewById(R.id.btn_header_back).setOnClickListener(this);
        findViewById(R.id.comment_send_btn).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.comment_title_et);
        contentInput = (EditText) findViewById(R.id.comment_content_et);
        scoreView = (StarRate) findViewById(R.id.comment_score_rate);
        scoreView.enableInteraction();
        // A post carries five stars unless the user changes the rating before sending.
        scoreView.setRating(5);

        listView = (MoreListView) findViewById(R.id.lv_listview);
        listView.setOnLoadListener(this);
        listView.setEmptyText(R.string.store_more_comments_empty);
        adapter = new StoreBookReviewListAdapter(this, listView);
        listView.setAdapter(adapter);

        // The overlay stays up until the first page result or an error reaches the handler.
        showLoading(rootView, 0);
        loadPage();
    }

    private void loadPage() {
        // Asks for indexes offset through offset + 9: for example 0 to 9 on the first call, then
        // 10 to 19 after ten reviews have arrived.
        BookReviewRequest request = new BookReviewRequest("getBookReviewBySale", offset, offset + PAGE_SIZE - 1, handler);
        request.setSaleAndType(saleId, commentType);
        sendRequest(request);
    }

    /**
     * 重新从第一页加载（发表书评后）
     */
    private void reload() {
        // The null check lets reload run even when the adapter holds no list.
        if (adapter.getComments() != null) {
            adapter.getComments().clear();
        }
        // Both are reset before loadPage, so the new request starts at 0 to 9 and the list may
        // load more pages again.
        offset = 0;
        loadedAll = false;
        adapter.notifyDataSetChanged();
        loadPage();
    }

    @Override
    public final void onLoadMore() {
        loadPage();
    }

    @Override
    public final boolean isLoadFinished() {
        return loadedAll;
    }

    /**
     * 给一条书评点赞，未登录先去登录
     */
    public final void praiseComment(StoreCommentListHolder.Comment comment) {
        // Without a login the praise is dropped, not queued; the user must tap again after signing
        // in.
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        sendRequest(new AddBookReviewPriaseRequest(comment.getBookReviewId(), handler));
    }

    private void sendComment() {
        // Drops the tap while a post is pending or when it follows another tap too quickly.
        if (sending || ClickUtil.isFastClick()) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String content = contentInput.getText().toString().trim();
        // Only the content must be non-blank after trimming; an empty title is still sent.
        if (TextUtils.isEmpty(content)) {
            UiUtil.showToast(R.string.store_comment_content_empty);
            return;
        }
        String title = titleInput.getText().toString().trim();
        // Set before the request goes out so taps during it are ignored; the handler clears it.
        sending = true;
        UiUtil.hideSoftInput(this);
        showLoading(rootView, 0);
        BookReviewRequest request = new BookReviewRequest("addBookReview", handler);
        request.setAddReviewParams(title, content, saleId, commentType, scoreView.getRating());
        sendRequest(request);
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 120:
                    hideLoading(rootView);
                    StoreCommentListHolder holder = (StoreCommentListHolder) msg.obj;
                    if (holder.getBookReviewList() != null && holder.getBookReviewList().size() > 0) {
                        // Adds the returned count: for example, offset 10 plus 10 reviews gives
                        // 20, the start of the next request.
                        offset += holder.getBookReviewList().size();
                        adapter.setComments(holder.getBookReviewList());
                    } else {
                        adapter.setComments(null);
                    }
                    // Paging ends when offset reaches the total, for example a total of 23 after
                    // pages of 10, 10 and 3, or as soon as a page comes back empty.
                    if (offset >= holder.getTotal() || holder.getBookReviewList() == null
                            || holder.getBookReviewList().isEmpty()) {
                        loadedAll = true;
                        listView.onAllLoaded();
                    }
                    break;
                case 119:
                // Both codes run the same recovery. sending is cleared here too, so a post left
                // pending can be tried again after this branch.
                case 156:
                    hideLoading(rootView);
                    sending = false;
                    listView.onLoadFailed();
                    UiUtil.showToast(R.string.http_card_3);
                    break;
                case 153:
                    // The overlay shown by sendComment is not hidden here; it stays until reload's
                    // first page or an error comes back.
                    sending = false;
                    titleInput.setText("");
                    contentInput.setText("");
                    UiUtil.showToast(R.string.store_comment_send_success);
                    setResult(RESULT_OK);
                    // Fetches from the first page again so the new review can appear in the list.
                    reload();
                    break;
                case 154:
                    hideLoading(rootView);
                    sending = false;
                    UiUtil.showToast(R.string.store_comment_send_failed);
                    break;
                case 167:
                    // No toast on success; only the adapter reacts.
                    adapter.onPraiseSucceeded();
                    break;
                case 168:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    // 19004: already praised
                    if (!"19004".equals(error.errorCode) && !TextUtils.isEmpty(error.errorMessage)) {
                        UiUtil.showToast(error.errorMessage);
                    }
                    break;
            }
        }
    };

    @Override
    protected final void releaseResources() {
        // Drops queued messages so that no late result touches the views after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void trackStart() {
        UmengStatistics.onResume(this);
    }

    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;
            case R.id.comment_send_btn:
                sendComment();
                break;
        }
    }
}
