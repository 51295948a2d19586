/*
 * Shows a scrolling list of featured authors under a header with an image and a description,
 * loaded from the server in pages of ten. init builds the header, the footer and the adapter, then
 * loadFirstPage asks for the first page together with the header block. onLoadMore asks for later
 * pages when the list wants more. Every reply arrives as a Message on handler, which appends
 * authors and counts them in loadedCount. Once the adapter size equals the server total, handler
 * marks the list finished and reveals the search footer. Tapping an author opens
 * StoreGodDetailActivity with that author's id.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetBigGodWaitMeRequest;
import com.dangdang.original.network.request.MultiGetBigGodWaitMeRequest;
import com.dangdang.original.store.adapter.StoreGodAuthorListAdapter;
import com.dangdang.original.store.domain.MultiStoreGetBigGodWaitMeHolder;
import com.dangdang.original.store.domain.StoreGetBigGodWaitMeHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

/**
 * Big god list page.
 */
public class StoreGodActivity extends OriginalBaseActivity implements View.OnClickListener, MoreListView.OnLoadListener {

    /**
     * Number of authors asked for per request. The end index sent is loadedCount + pageSize - 1,
     * so the first page asks for 0 to 9 and the next for 10 to 19.
     */
    private final int pageSize = 10;
    RelativeLayout contentLayout;

    // Header view
    DDImageView headerImage;
    /**
     * Header description, limited to five lines in init.
     */
    EllipsisTextView descriptionText;

    MoreListView listView;
    /**
     * Footer with a search entry; it is hidden in init and shown only when the server total is
     * reached.
     */
    View footerView;
    StoreGodAuthorListAdapter adapter;

    /**
     * While true, onLoadMore sends nothing, so later-page requests never overlap; messages 121 and
     * 122 clear it.
     */
    boolean loading;
    /**
     * Reported to the list through isLoadFinished. It becomes true once the adapter holds as many
     * authors as the server total.
     */
    boolean allLoaded;

    private String listKey;
    /**
     * Sum of authors received so far, used as the start index of the next request. Example: after
     * two pages of 10 it is 20, so the next range is 20 to 29.
     */
    int loadedCount = 0;

    /**
     * Receives a header image that was not taken from cache and forwards it as message 1, so the
     * view is changed on the thread that owns handler; null drawables are dropped.
     */
    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public final void onImageLoaded(String path, Drawable drawable) {
            if (drawable != null) {
                Message msg = handler.obtainMessage(1);
                msg.obj = drawable;
                handler.sendMessage(msg);
            }
        }
    };

    /** Click on any item of the list view */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header view, so the adapter index is position - 1. The upper bound
            // also skips the footer row: with 10 authors the footer sits at position 11, index 10,
            // which fails 10 < 10.
            if (position != 0 && position - 1 < adapter.getAuthors().size()) {
                Intent i = new Intent(StoreGodActivity.this, StoreGodDetailActivity.class);
                // The id travels under the key that StoreGodDetailActivity reads in its init.
                i.putExtra("BIG_GOD_AUTHOR_ID", adapter.getAuthors().get(position - 1).getAuthorId());
                startActivity(i);
            }
        }
    };

    /**
     * Request results and image deliveries land here on the thread that created the activity. The
     * adapter != null checks drop replies that arrive after releaseResources.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 121:
                    // A later page of authors. Only a non-empty list is appended; an empty or null
                    // reply just ends the loading state.
                    StoreGetBigGodWaitMeHolder bigGodHolder = (StoreGetBigGodWaitMeHolder) msg.obj;
                    loading = false;
                    if (bigGodHolder != null && bigGodHolder.getBigGodList() != null && bigGodHolder.getBigGodList().size() > 0 && adapter != null) {
                        adapter.addAuthors(bigGodHolder.getBigGodList());
                        loadedCount += bigGodHolder.getBigGodList().size();
                        // The list counts as complete only when the total equals the adapter size
                        // exactly. Example: with a total of 23, pages of 10, 10 and 3 give sizes
                        // 10, 20 and 23, and only the third reply sets allLoaded.
                        if (bigGodHolder.getTotal() == adapter.getAuthors().size()) {
                            allLoaded = true;
                            listView.onAllLoaded();
                            footerView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 122:
                    ResultExpCode exception = (ResultExpCode) msg.obj;
                    loading = false;
                    if (adapter != null) {
                        // A failed later page keeps the authors already shown and resets the
                        // list's load-more state. The toast shows the server message, or a generic
                        // text when that message is empty.
                        listView.onLoadFailed();
                        String showToast = "";
                        if (TextUtils.isEmpty(exception.errorMessage)) {
                            showToast = getString(R.string.loadmore_fail);
                        } else {
                            showToast = exception.errorMessage;
                        }
                        UiUtil.showToast(showToast);
                    }
                    break;

                case 189:
                    // Reply to the first request: authors plus an optional header block.
                    // hideLoading removes the overlay shown by loadFirstPage.
                    MultiStoreGetBigGodWaitMeHolder bigGodMultiHolder = (MultiStoreGetBigGodWaitMeHolder) msg.obj;
                    hideLoading(contentLayout);
                    if (bigGodMultiHolder != null && adapter != null) {
                        if (bigGodMultiHolder.getBigGodList() != null && bigGodMultiHolder.getBigGodList().size() > 0) {
                            adapter.addAuthors(bigGodMultiHolder.getBigGodList());
                            loadedCount += bigGodMultiHolder.getBigGodList().size();
                            if (bigGodMultiHolder.getTotal() == adapter.getAuthors().size()) {
                                allLoaded = true;
                                listView.onAllLoaded();
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (bigGodMultiHolder.getBlock() != null) {
                            // When the block is null, the header keeps its inflated content.
                            descriptionText.setText(bigGodMultiHolder.getBlock().getContent());
                            String mainUrl = bigGodMultiHolder.getBlock().getMainImg();
                            if (!TextUtils.isEmpty(mainUrl)) {
                                ImageManager manage = ImageManager.getInstance();
                                String adjustmentUrl = ImageManager.adjustUrlForSize(mainUrl, null);
                                headerImage.setTag(adjustmentUrl);
                                // A cached drawable is shown at once. Otherwise the header changes
                                // only if imageListener later receives the drawable and posts
                                // message 1.
                                Drawable cache = manage.getImageDrawable(adjustmentUrl, imageListener, adjustmentUrl);
                                if (cache != null) {
                                    headerImage.setImageDrawable(cache);
                                }
                            } else {
                                // With no image URL, the header image is removed from the layout
                                // rather than left empty.
                                headerImage.setVisibility(View.GONE);
                            }
                        }

                    }
                    break;
                case 190:
                    // A failed first request shows the empty view with a retry button. Codes 9998
                    // and 408 switch to the network icon with their own messages; any other code
                    // keeps the generic icon and message.
                    ResultExpCode multiException = (ResultExpCode) msg.obj;
                    hideLoading(contentLayout);
                    if (adapter != null) {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        int errorIcon = R.drawable.exception_unusul_ico;
                        int errorMessage = R.string.exception_unusul_message;
                        int clickString = R.string.repeat_loading;
                        if ("9998".equals(multiException.errorCode)) {
                            errorMessage = R.string.exception_refuse_message;
                            errorIcon = R.drawable.exception_net_ico;
                        } else if ("408".equals(multiException.errorCode)) {
                            errorMessage = R.string.exception_net_outtime_message;
                            errorIcon = R.drawable.exception_net_ico;
                        }
                        setEmptyView(contentLayout, errorIcon, errorMessage, clickString);
                    }

                    break;
                case 1:
                    Drawable image = (Drawable) msg.obj;
                    if (image != null) {
                        headerImage.setImageDrawable(image);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected final void releaseResources() {
        // Drops every queued message this handler handles, so no queued result reaches the views
        // after release. Nulling adapter makes any request reply still arriving skip its work
        // through the adapter != null checks.
        if (handler != null) {
            handler.removeMessages(121);
            handler.removeMessages(122);
            handler.removeMessages(189);
            handler.removeMessages(190);
            handler.removeMessages(1);
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_lion_list);

        TextView title = (TextView) findViewById(R.id.tv_header_title);
        title.setText(R.string.store_lion);
        findViewById(R.id.iv_guest_toolbar_search).setVisibility(View.GONE);
        findViewById(R.id.btn_header_back).setOnClickListener(this);
        findViewById(R.id.btn_mylike_reload).setOnClickListener(this);

        contentLayout = (RelativeLayout) findViewById(R.id.fl_content);

        listView = (MoreListView) findViewById(R.id.store_lion_listview);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layoutView = layoutInflater.inflate(R.layout.layout_store_god_header, null);

        headerImage = (DDImageView) layoutView.findViewById(R.id.store_god_header_image);
        descriptionText = (EllipsisTextView) layoutView.findViewById(R.id.store_god_des_text);
        descriptionText.setMaxLines(5);

        footerView = layoutInflater.inflate(R.layout.layout_store_god_footer, null);
        footerView.setVisibility(View.GONE);
        footerView.findViewById(R.id.store_god_footer_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(StoreGodActivity.this, StoreSearchActivity.class);
                startActivity(i);
            }
        });
        // The header and footer take list positions before and after the authors, which is why
        // item clicks subtract one.
        listView.addHeaderView(layoutView);
        listView.addFooterView(footerView);
        listView.init();
        listView.setOnLoadListener(this);
        adapter = new StoreGodAuthorListAdapter(StoreGodActivity.this, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The list key sent with the first request depends on the configured channel.
        if (OriginalConfigManager.getInstance().isNpChannel()) {
            listKey = "np_big_gold_index";
        } else {
            listKey = "vp_big_gold_index";
        }
        loadFirstPage();
    }

    private void loadFirstPage() {
        showLoading(contentLayout, 0);
        // Starts at the current loadedCount, which is still 0 when a retry follows a failed first
        // request.
        sendRequest(new MultiGetBigGodWaitMeRequest(listKey, loadedCount, loadedCount + pageSize - 1, handler));
    }

    @Override
    public final void onLoadMore() {
        if (!loading) {
            loading = true;
            // Later pages use a request without the header block, asking for loadedCount to
            // loadedCount + 9.
            sendRequest(new GetBigGodWaitMeRequest(loadedCount, loadedCount + pageSize - 1, handler));
        }
    }

    @Override
    public final boolean isLoadFinished() {
        return allLoaded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mylike_reload:
                // The retry button lives in the empty view, so the empty view is hidden before the
                // first page is requested again.
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                loadFirstPage();
                break;
            case R.id.btn_header_back:
                finish();
                break;

            default:
                break;
        }
    }
}
