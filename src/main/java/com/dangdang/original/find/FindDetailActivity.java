/*
 * Shows one discovery item. init reads the title, id, collected flag, description and picture URL
 * from the launching intent, wires up the bottom bar, and loads a FindFragment for that id. The
 * collect button sends a StoreUpListRequest whose outcome reaches FindDetailHandler. That handler
 * writes collectButton, collectState and changed directly, so these package-visible fields are
 * state shared by the two classes. refreshBar is called from outside to sync the bar with loaded
 * data. When leaving, RESULT_OK with the original intent may be set from changed, with different
 * conditions for the back key and the title-bar button.
 */
package com.dangdang.original.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.OriginalShareData;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.ShareUtil;
import com.dangdang.original.find.fragment.FindFragment;
import com.dangdang.original.network.request.StoreUpListRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.activity.StoreMoreCommentsActivity;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDTextView;

/**
 * 发现 详情
 */
public class FindDetailActivity extends OriginalBaseActivity implements View.OnClickListener {

    /**
     * html 拼串基地址前缀
     */
    public static final String BASE_URL_PREFIX  = "file://" + DDFileManager.getBookStorePath() + "ychtml/";

    /**
     * 详情页 html 路径
     */
    public static final String DETAIL_HTML_PATH = DDFileManager.getBookStorePath() + "ychtml/found_detail.html";

    /**
     * 发现的id
     */
    private String             discoveryId;

    /**
     * 收藏控件
     */
    DDTextView                 collectButton;

    /**
     * 当前是否为已经收藏（指进入详情页时）
     */
    private boolean            collected;

    /**
     * 最近一次成功的收藏操作是否为取消收藏
     */
    boolean                    changed;

    /**
     * 加载提示所显示在的 ViewGroup
     */
    ViewGroup                  contentLayout;

    /**
     * 收藏状态
     */
    String                     collectState;

    /**
     * 详情页 Handler
     */
    private Handler            handler = new FindDetailHandler(this);
    /**
     * These are filled from the intent in init and reused when sharing. title is never null after
     * init; desc may still be filled later by refreshBar.
     */
    private String             title;
    private String             desc;
    private String             picUrl;
    /**
     * Kept so that reloadFragment can ask the same fragment instance that init placed to reload.
     */
    private FindFragment       findFragment;

    @Override
    protected final void releaseResources() {
        // Removing codes 119 and 120 drops collect results that are still queued, so
        // FindDetailHandler does not handle them after release. Nulling the field makes a second
        // call do nothing.
        if (handler != null) {
            handler.removeMessages(120);
            handler.removeMessages(119);
            handler = null;
        }
    }

    /**
     * An isCollect of 0 shows the default icon and makes the next click send "save". Any other
     * value shows the selected icon and sets "delete". desc0 only fills desc when the intent gave
     * none, so an intent-supplied description wins.
     */
    public final void refreshBar(final int isCollect, final int discussCount, final String desc0) {
        // 根据是否收藏设定[收藏]按钮状态
        if (isCollect == 0) {
            collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_detail_coll_default, 0, 0, 0);
            collectState = "save";
        } else {
            collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_detail_coll_selected, 0, 0, 0);
            collectState = "delete";
        }

        // 仅显示评论数
        final TextView discuss = (TextView) findViewById(R.id.tv_bookdetail_bottom_bar_discuss);
        // The discussion count view gets its click listener only once refreshBar has run.
        discuss.setOnClickListener(this);

        // For example, 150 is shown as "99+" and 42 is shown as "42".
        if (discussCount > 99) {
            final String c = "99+";
            discuss.setText(c);
        } else {
            discuss.setText(discussCount + "");

        }
        if (TextUtils.isEmpty(this.desc) && !TextUtils.isEmpty(desc0)) {
            this.desc = desc0;
        }

    }

    @Override
    protected final void init(final Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_storedetail);

        contentLayout = (ViewGroup) findViewById(R.id.detail_root_layout);

        findViewById(R.id.tv_titlebarview_favorite).setVisibility(View.GONE);

        findViewById(R.id.tv_titlebarview_left).setOnClickListener(this);

        title = getIntent().getStringExtra("EXTRA_DISCOVERY_TITLE");
        // A missing title extra becomes an empty string, so trim and the share data never receive
        // null.
        if (title == null) {
            title = "";
        }
        title = title.trim();
        final TextView titleTv = (TextView) findViewById(R.id.tv_titlebarview_main_title);
        // The left and right paddings are given in dp (45 and 40) and converted to pixels for the
        // screen density.
        titleTv.setPadding(UiUtil.dip2px(this, 45.0F), 0, UiUtil.dip2px(this, 40.0F), 0);
        titleTv.setText(title);

        // This is null when the extra is absent. The comments case in onClick skips opening the
        // comment list when it is empty.
        discoveryId = getIntent().getStringExtra("EXTRA_DISCOVERY_ID");
        // 发现是否收藏（进入发现页面时的状态）
        collected = getIntent().getBooleanExtra("EXTRA_BOOLEAN_IS_COLLECT", false);

        desc = getIntent().getStringExtra("EXTRA_DISCOVERY_DESC");
        picUrl = getIntent().getStringExtra("EXTRA_DISCOVERY_PIC");

        DDTextView share = (DDTextView) findViewById(R.id.tv_bookdetail_bottom_share);
        share.setOnClickListener(this);
        collectButton = (DDTextView) findViewById(R.id.tv_bookdetail_bottom_collect);
        collectButton.setOnClickListener(this);

        // 设置收藏状态
        if (collected) {
            collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.purchased_vocabulary_favorite_selected_icon, 0, 0, 0);
            collectState = "delete";
        } else {
            collectState = "save";
        }

        // 加载内容列表
        findFragment = FindFragment.newInstance(collected, discoveryId);
        replaceFragment(findFragment, R.id.content_layout);
    }

    /**
     * Does nothing if init has not yet created the fragment.
     */
    public final void reloadFragment() {
        if (findFragment != null) {
            findFragment.reload();
        }
    }

    /**
     * 功能描述：页面流量统计
     */
    @Override
    protected final void trackStart() {
        UmengStatistics.onResume(this);
    }

    /**
     * 功能描述：页面流量统计
     */
    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    /**
     * The result is set only when the item was collected on entry and the last successful
     * operation was a cancel. For example, entering collected and then cancelling sets changed to
     * true and returns RESULT_OK. Entering uncollected, saving and then cancelling also sets
     * changed to true, but collected is false, so no result is set.
     */
    @Override
    public void onBackPressed() {
        // 收藏过，并且收藏状态有改变，则返回成功（意味着列表页需要刷新）
        if (collected) {
            if (changed) {
                setResult(RESULT_OK, getIntent());
            }
        }
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        // Unlike onBackPressed, this button checks only changed. A cancel therefore returns
        // RESULT_OK here even when the item was uncollected on entry.
        case R.id.tv_titlebarview_left:
            if (changed) {
                setResult(RESULT_OK, getIntent());
            }
            finish();
            break;
        case R.id.tv_bookdetail_bottom_collect:
            // 收藏：如果用户没有登录，跳转到登录界面
            final AccountManager accountManager = AccountManager.getInstance();
            // A user who is not logged in is sent to LoginActivity and nothing is sent, so the
            // user must tap again after logging in.
            if (!accountManager.isLoggedIn()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            // 执行收藏
            showLoading(contentLayout, 0);
            // collectState chooses between save and delete. The handler flips it only after a
            // success, or after the already-collected error.
            sendRequest(new StoreUpListRequest("discover", collectState, discoveryId, handler));
            break;
        case R.id.tv_bookdetail_bottom_bar_discuss:
            if (!TextUtils.isEmpty(discoveryId)) {
                final Intent intent = new Intent(this, StoreMoreCommentsActivity.class);
                // 该ID是发现id
                intent.putExtra("EXTRA_SALE_ID", discoveryId);
                intent.putExtra("EXTRA_COMMENT_TYPE", 1);
                startActivity(intent);
            }
            break;
        case R.id.tv_bookdetail_bottom_share:
            final OriginalShareData findShareData = new OriginalShareData();
            findShareData.setShareType(3);
            findShareData.setFindId(discoveryId);
            findShareData.setFindTitle(title);
            // desc is either the intent value or the one filled in later by refreshBar.
            findShareData.setFindSummary(desc);
            findShareData.setPicUrl(picUrl);
            findShareData.setWxType(2);
            ShareUtil.showShareDialog(this, findShareData, null);
            break;
        default:
            break;
        }
    }
}
