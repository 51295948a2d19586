/*
 * Lists the barrages attached to one text range of a chapter, newest first and paged 20 at a time,
 * and lets the signed-in user post a new one. Entries come either straight from the launching
 * intent or from a GetBarragesAllRequest that carries this activity's handler. The handler hands
 * MSG_LOAD_SUCCESS pages to handleLoadResult and MSG_LOAD_FAILED to showLoadError. Both work on
 * the shared barrages list, which refreshList re-sorts before notifying the adapter. Pull-down
 * reloads the first page, and stopping the scroll at the bottom asks loadMore for the page after
 * the oldest loaded entry. Sending goes through BarrageManager, whose callback adds the new entry
 * locally.
 */
package com.dangdang.original.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.network.request.GetBarragesAllRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.adapter.BarragesAdapter;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.reader.domain.BarrageKey;
import com.dangdang.original.reader.domain.BarragePointKey;
import com.dangdang.original.reader.domain.IndexRange;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.reader.manager.BarrageManager;
import com.dangdang.original.reader.manager.BarrageManager.IAddBarrageCallback;
import com.dangdang.original.reader.view.barrage.BarrageBottomView;
import com.dangdang.original.reader.view.barrage.BarrageInputView;
import com.dangdang.original.reader.view.barrage.BarrageWindow;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BarragesActivity extends OriginalBaseActivity {

    // 每页弹幕条数
    private static final int PAGE_SIZE = 20;
    /**
     * The handler treats 304 as a loaded page carried in msg.obj and 305 as a failed load; any
     * other code is ignored.
     */
    private static final int MSG_LOAD_SUCCESS = 304;
    private static final int MSG_LOAD_FAILED = 305;

    Context context;

    PullToRefreshListView refreshListView;
    RelativeLayout emptyTipLayout;

    ListView listView;
    LinearLayout noDataLayout;
    private LinearLayout footerView;

    private TextView footerTextView;
    private ProgressBar progressBar;

    private Button retryButton;

    private ImageView backImageView;
    private TextView titleTextView;

    /**
     * Read from the launching intent in init; it goes into every request and every barrage sent
     * from here.
     */
    private String mediaId;
    // 章节id
    private String chapterId;
    /**
     * Selected text range from the intent. Requests and new barrages are scoped to it, and
     * sendBarrage dereferences it, so the intent must supply it.
     */
    private IndexRange indexRange;

    BarragesAdapter adapter;
    /**
     * Backing list shared with the adapter; each change is followed by refreshList so the order
     * and the view stay in step.
     */
    List<Barrage> barrages = new ArrayList<Barrage>();

    /**
     * Mode of the most recent loadBarrages call, read when the reply arrives: a refresh clears old
     * entries and a load-more appends to them.
     */
    private boolean isRefreshing = false;
    /**
     * One-shot flag: the next loadBarrages shows the loading indicator over emptyTipLayout and
     * clears it. It is set for a first load without intent data and on retry.
     */
    boolean initialLoad = false;
    /**
     * Cleared when a load-more page comes back short or empty, or when a refreshed page is short;
     * loadMore stops asking once it is false, and a refresh sets it again.
     */
    private boolean hasMore = true;

    private LinearLayout bottomLayout;
    private BarrageBottomView bottomView;

    private LinearLayout inputLayout;
    BarrageInputView inputView;

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_barrages);

        context = this;

        emptyTipLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleTextView = (TextView) findViewById(R.id.tv_title);

        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
        findViewById(R.id.iv_title_other).setVisibility(View.GONE);

        refreshListView = (PullToRefreshListView) this.findViewById(R.id.refresh_list_view);
        refreshListView.setOnRefreshListener(refreshListener);
        adapter = new BarragesAdapter(this, barrages, refreshListView);
        listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
        bottomView = (BarrageBottomView) findViewById(R.id.bottom_view);
        bottomView.setOnClickListener(clickListener);
        bottomView.findViewById(R.id.tv_next).setVisibility(View.GONE);
        bottomView.findViewById(R.id.tv_previous).setVisibility(View.GONE);

        inputLayout = (LinearLayout) this.findViewById(R.id.input_layout);
        inputView = (BarrageInputView) findViewById(R.id.input_view);
        inputView.setOnClickListener(clickListener);
        // Returning true marks every touch on the input view as handled, so it goes no further to
        // the view's own touch handling or its parents.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Inflated once and then attached or detached by showFooter and removeFooter; its OK row
        // stays hidden.
        footerView = (LinearLayout) View.inflate(context, R.layout.footer_view, null);
        progressBar = (ProgressBar) footerView.findViewById(R.id.loading_progressbar);
        footerTextView = (TextView) footerView.findViewById(R.id.loading_tv);

        footerView.findViewById(R.id.ll_footer_ok).setVisibility(View.GONE);

        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(clickListener);

        backImageView.setOnClickListener(clickListener);
        titleTextView.setText(R.string.title_barrage_all);

        Intent intent = this.getIntent();

        mediaId = intent.getStringExtra("intent_key_mediaid");
        chapterId = intent.getStringExtra("intent_key_chapterid");
        indexRange = (IndexRange) intent.getSerializableExtra("intent_key_range");

        // Barrages passed by the caller are shown without a request, sorted, and the list scrolls
        // to intent_key_index (default 0); otherwise the first page is fetched behind the loading
        // indicator.
        List<Barrage> list = (List<Barrage>) intent
                .getSerializableExtra("intent_key_barrages");
        if (list != null) {
            int selects = intent.getIntExtra("intent_key_index", 0);
            barrages.addAll(list);
            refreshList();
            refreshListView.getRefreshableView().setSelection(selects);
        } else {
            initialLoad = true;
            loadBarrages(true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open input panel is closed first, so a second back press is needed to leave the
        // screen.
        if (inputLayout.getVisibility() == View.VISIBLE) {
            toggleInput(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called back by BarrageManager.addBarrage. On success the entry is added locally instead of
     * reloading, and since its publish date is the current time the sort normally puts it at the
     * top. It is also pushed to BarrageWindow's shared instance.
     */
    private IAddBarrageCallback addBarrageCallback = new IAddBarrageCallback() {

        @Override
        public final void onBarrageAdded(BarrageKey barrageKey, Barrage barrage,
                                         boolean success) {
            inputView.hidePanel();
            if (success) {
                inputView.setInputText("");
                toggleInput(false);
                barrages.add(barrage);
                refreshList();
                updateEmptyView();
                BarrageWindow.getInstance().appendBarrage(barrageKey, barrage, true);
            } else {
                showToast("发送失败");
            }
        }

    };

    /**
     * A refresh asks for the first page with an empty comment id and DOWN. A load-more asks with
     * the last entry's id and UP, and that entry is the oldest because the list is kept sorted.
     * With nothing loaded, a load-more sends no request.
     */
    private void loadBarrages(boolean refresh) {
        if (initialLoad) {
            initialLoad = false;
            showLoading(emptyTipLayout, 0);
        }

        isRefreshing = refresh;
        if (refresh) {
            sendRequest(createRequest("", "DOWN"));
        } else {
            if (barrages.size() > 0) {
                sendRequest(createRequest(barrages.get(barrages.size() - 1).getBarrageCommentId(), "UP"));
            }
        }
    }

    /**
     * Expects msg.obj to be a List<Barrage> or null. A refresh replaces the list and re-enables
     * paging, while a load-more appends. The footer is removed first so only the state chosen
     * below is left on screen.
     */
    protected final void handleLoadResult(Message msg) {
        List<Barrage> list = (List<Barrage>) msg.obj;

        if (isRefreshing) {
            hasMore = true;
            barrages.clear();
        }
        removeFooter();

        if ((list != null) && (list.size() > 0)) {
            // A page shorter than PAGE_SIZE is taken as the last one. The "no more" footer only
            // goes up after a load-more, never after a refresh. An empty or null page appends
            // nothing; after a load-more it also ends paging.
            if (list.size() < PAGE_SIZE) {
                hasMore = false;
                if (!isRefreshing) {
                    showFooter(R.string.no_more_tuijian, View.GONE);
                }
            }

            barrages.addAll(list);
        } else if (!isRefreshing) {
            hasMore = false;
            showFooter(R.string.no_more_tuijian, View.GONE);
        }

        refreshList();
        updateEmptyView();
    }

    /**
     * Requests another page only when the count is a whole number of pages and paging is still
     * open. Example: 40 entries with hasMore true start a load-more. With 35, 35 % 20 is 5 and 35
     * >= 20, so the no-more footer shows. With 15, nothing happens.
     */
    protected final void loadMore() {
        UmengStatistics.recordEvent(context, "dd_reader_more_barrage");
        int size = barrages.size();
        logMessage("onLoadMore , size = " + size + ",hasMore=" + hasMore);
        if ((size % PAGE_SIZE) == 0 && hasMore) {
            noDataLayout.setVisibility(View.GONE);
            showFooter(R.string.loading, View.VISIBLE);
            loadBarrages(false);
        } else if (size >= PAGE_SIZE) {
            showFooter(R.string.no_more_tuijian, View.GONE);
        }
    }

    /**
     * Sorts in place before notifying, so every caller that edits barrages gets newest-first
     * order.
     */
    final void refreshList() {
        Collections.sort(barrages, barrageComparator);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses explicit comparisons rather than subtracting the long dates, which keeps the result
     * within int. Equal dates return 0, and Collections.sort is stable, so such entries keep their
     * relative order.
     */
    private Comparator<Barrage> barrageComparator = new Comparator<Barrage>() {
        @Override
        public int compare(Barrage lhs, Barrage rhs) {
            // 按发布时间降序
            if (rhs.getPublishDate() > lhs.getPublishDate()) {
                return 1;
            }
            if (rhs.getPublishDate() < lhs.getPublishDate()) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Switches between the list and the no-data layout; with nothing loaded it also fills
     * emptyTipLayout with the no-barrage image and text.
     */
    final void updateEmptyView() {
        if (barrages.size() > 0) {
            refreshListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            refreshListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            setEmptyView(emptyTipLayout, R.drawable.no_barrage, R.string.barrage_none,
                    R.string.network_go_page);
        }

    }

    /**
     * Checks run in order: empty text shows a toast, and a missing login token opens
     * LoginActivity. Only then is the barrage built and sent. The anonymous flag is set to "1"
     * only when chosen and is otherwise left as constructed.
     */
    protected final void sendBarrage() {
        String content = inputView.getInputText();
        if (TextUtils.isEmpty(content)) {
            showToastById(R.string.barrage_empty);
            return;
        }
        if (TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        PersonalUser personalUser = AccountManager.getInstance().getUser();
        Barrage barrage = new Barrage();
        if (inputView.isAnonymous()) {
            barrage.setIsAnonymous("1");
        }

        UmengStatistics.recordEvent(context, "dd_reader_send_barrage");

        UiUtil.hideSoftInput(inputView.getInputEditText());
        inputView.hidePanel();

        barrage.setContent(content);
        barrage.setChapterId(chapterId);
        barrage.setCharacterStartIndex(indexRange.getStartIndex());
        barrage.setCharacterEndIndex(indexRange.getEndIndex());
        barrage.setMediaId(mediaId);
        barrage.setHeadPic(personalUser.getUserImgUrl());
        barrage.setNickName(personalUser.getNickname());
        barrage.setPublishDate(System.currentTimeMillis());

        // Two keys are built: the point key spans the whole chapter, from 0 to the end index of
        // its last page, while barrageKey spans only the range this screen was opened for.
        BarragePointKey key = new BarragePointKey();
        key.setChapterId(chapterId);
        key.setMediaId(mediaId);

        // Assumes the chapter is loaded in the book manager and is an OriginalChapter. The local
        // indexRange shadows the field, so the field is reached through this below.
        OriginalChapter originalChapter = (OriginalChapter) DDReadApp.getInstance()
                .getBookManager().getChapterById(chapterId);
        int pageCount = originalChapter.getPageCount();
        IndexRange indexRange = DDReadApp.getInstance().getBookManager()
                .getIndexRange(originalChapter, pageCount);
        key.setStartIndex(0);
        key.setEndIndex(indexRange.getEndIndex());

        key.setEndIndex(indexRange.getEndIndex());
        BarrageKey barrageKey = new BarrageKey();
        barrageKey.setChapterId(chapterId);
        barrageKey.setMediaId(mediaId);
        barrageKey.setStartIndex(this.indexRange.getStartIndex());
        barrageKey.setEndIndex(this.indexRange.getEndIndex());

        BarrageManager.getInstance().addBarrage(key, barrageKey, barrage, addBarrageCallback);
    }

    /**
     * true shows the input panel with the soft keyboard and hides the bottom bar; false reverses
     * both and makes the list clickable again.
     */
    public final void toggleInput(boolean input) {
        logMessage("onInput:" + input);

        if (input) {
            inputLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);

            UiUtil.showSoftInput(inputView.getInputEditText());
        } else {
            refreshListView.setClickable(true);
            inputLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);

            UiUtil.hideSoftInput(inputView.getInputEditText());
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    onBackPressed();
                    break;
                case R.id.barrage_bottom_send:
                    toggleInput(true);
                    break;
                case R.id.barrage_input_face:
                    toggleInput(false);
                    break;
                // The send button inside the input view acts only while it is clickable.
                case R.id.barrage_input_send:
                    if (v.isClickable()) {
                        sendBarrage();
                    }
                    break;
                // Setting initialLoad makes the reload show the loading indicator.
                case R.id.btn_retry:
                    initialLoad = true;
                    loadBarrages(true);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Removing before adding keeps a single copy of the footer, since ListView accepts the same
     * footer view more than once. The spinner is visible while loading and hidden for the no-more
     * text.
     */
    private void showFooter(int textId, int progressVisibility) {
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        footerTextView.setText(textId);
        progressBar.setVisibility(progressVisibility);
    }

    private void removeFooter() {
        listView.removeFooterView(footerView);
    }

    /**
     * Entries already shown stay visible after a failed load; the error tip appears only when none
     * are loaded.
     */
    protected final void showLoadError() {
        boolean initialLoad = isRefreshing;
        removeFooter();
        if (barrages.size() > 0) {
            refreshListView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
            setEmptyView(emptyTipLayout, R.drawable.no_barrage, R.string.barrage_error,
                    R.string.network_go_page);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断是否滚到最后一行
                int lastPosition = listView.getLastVisiblePosition();
                int count = adapter.getCount();
                // The count > 0 check keeps an empty adapter, where -1 could match, from starting
                // a load-more.
                if (lastPosition == (count - 1) && count > 0) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }
    };

    private OnRefreshListener refreshListener = new OnRefreshListener() {

        // Pull-down always restarts from the first page, and the no-data layout is hidden while
        // the request is out.
        @Override
        public final void onPullDownToRefresh() {
            UmengStatistics.recordEvent(context, "dd_reader_refresh_barrage");
            refreshListView.setRefreshing();
            noDataLayout.setVisibility(View.GONE);
            loadBarrages(true);
        }

        @Override
        public final void onPullUpToRefresh() {
        }

    };

    /**
     * Every request carries the activity's handler, so replies arrive on that handler's thread.
     */
    private GetBarragesAllRequest createRequest(String barrageCommentId, String way) {
        return new GetBarragesAllRequest(mediaId, chapterId, indexRange, barrageCommentId, way,
                handler);
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity.
     * The loading indicator and pull-to-refresh state are cleared before dispatch, whatever the
     * outcome.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            hideLoading(emptyTipLayout);
            refreshListView.onRefreshComplete();
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    handleLoadResult(msg);
                    break;
                case MSG_LOAD_FAILED:
                    showLoadError();
                    break;
            }
        }

    };

    @Override
    protected void onResume() {

        super.onResume();

    }

}
