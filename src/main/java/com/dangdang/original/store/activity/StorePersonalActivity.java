package com.dangdang.original.store.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.AdaptiveImageView;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetActivityUserInfoRequest;
import com.dangdang.original.network.request.MultiGetStoreUserDetailRequest;
import com.dangdang.original.network.request.WorshipRequest;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreCommentListHolder.Comment;
import com.dangdang.original.store.domain.StoreSale;
import com.dangdang.original.store.domain.StoreUserDetailHolder;
import com.dangdang.original.store.domain.StoreUserDetailHolder.UserActivityInfo;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.CircularImage;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店个人信息页
 *
 */
public class StorePersonalActivity extends OriginalBaseActivity implements
        OnClickListener {

    /**
     * The what-codes below share one handler switch, so every value must stay distinct. Codes 1 to
     * 4 are posted only by the image listeners in this class. The others arrive as replies to the
     * requests sent from here.
     */
    private static final int MSG_MULTIGETCOMMENT_SUCCESS = 169; // 多项获取成功
    private static final int MSG_MULTIGETCOMMENT_FAILURE = 170; // 多项获取失败
    private static final int MSG_GETUSER_SUCCESS = 215; // 获取用户信息成功
    private static final int MSG_GETUSER_FAILURE = 216; // 获取用户信息失败
    private static final int MSG_WORSHIP_REPEATED = 103; // 已经膜拜过
    private static final int MSG_WORSHIP_FAILURE = 104; // 膜拜失败
    private static final int MSG_DOWNLOAD_AVATAR_SUCCESS = 1; // 下载头像成功
    private static final int MSG_DOWNLOAD_COMMNET_IMAGE_SUCCESS = 2; // 下载书评等封面成功
    private static final int MSG_DOWNLOAD_USER_IMAGE_SUCCESS = 3; // 下载图片成功
    private static final int MSG_DOWNLOAD_SALE_IMAGE_SUCCESS = 4; // 下载营销图片成功

    /**
     * The intent extra that opens this page for the logged-in user rather than for the account
     * named by "cust_id".
     */
    private static final String EXTRA_BOOLEAN_ONESELF = "EXTRA_BOOLEAN_ONESELF";

    RelativeLayout loadingLayout;
    CircularImage avatarImage;
    TextView nicknameView;
    TextView rewardView;
    TextView worshipView;

    TextView dayRankView;
    TextView weekRankView;
    TextView monthRankView;
    TextView totalRankView;
    TextView moreRewardsView;
    TextView moreCommentsView;

    RelativeLayout contentLayout;
    LinearLayout commentListLayout;
    private LinearLayout replyListLayout;
    private LinearLayout praiseListLayout;
    LinearLayout saleListLayout;
    TextView emptyRewardsView;
    TextView emptyView; // 留言列表为空
    private TextView commentTab;
    private TextView replyTab;
    private TextView praiseTab;
    private String custId;
    /**
     * When true, the worship button is hidden, the tab labels switch to the self wording, and
     * comment rows show the account's own nickname and avatar.
     */
    boolean isOneself; // 是否是本人

    /**
     * Default false, so the shared "more" view stays hidden until a load reports more than 3 items
     * for that list.
     */
    boolean hasMoreComments;
    boolean hasMoreReplies;
    boolean hasMorePraises;
    /**
     * Replies and praises are kept here and inflated only when their tab is first opened. Comments
     * are inflated as soon as they arrive.
     */
    List<Comment> replyItems = new ArrayList<Comment>();
    List<Comment> praiseItems = new ArrayList<Comment>();

    private int pageIndex = 0;
    private int pageSize = 2; // 此处因为默认显示2个，如果有更多显示更多，会跳转
                              // StoreCommnetActivity新页面，此页面的数据量用不到很多
    boolean hasComments = true;
    boolean hasReplies = true;
    boolean hasPraises = true;

    /**
     * Set in init() so that the onResume() right after creation does not send
     * GetActivityUserInfoRequest. loadUserDetail() already returns the same counters there.
     */
    private boolean firstLoad; // 是首次加载

    @Override
    protected final void releaseResources() {
        // Queued download and load results are removed so none of them reach views after release.
        // Because the handler is then set to null, any request or listener that fires later has no
        // handler here.
        if (handler != null) {
            handler.removeMessages(MSG_MULTIGETCOMMENT_SUCCESS);
            handler.removeMessages(MSG_MULTIGETCOMMENT_FAILURE);
            handler.removeMessages(MSG_GETUSER_SUCCESS);
            handler.removeMessages(MSG_GETUSER_FAILURE);
            handler.removeMessages(MSG_DOWNLOAD_AVATAR_SUCCESS);
            handler.removeMessages(MSG_DOWNLOAD_COMMNET_IMAGE_SUCCESS);
            handler.removeMessages(MSG_DOWNLOAD_USER_IMAGE_SUCCESS);
            handler.removeMessages(MSG_DOWNLOAD_SALE_IMAGE_SUCCESS);
            handler = null;
        }
        if (replyItems != null) {
            replyItems.clear();
        }
        if (praiseItems != null) {
            praiseItems.clear();
        }
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_personal_detail);
        firstLoad = true;
        Intent intent = getIntent();
        custId = intent.getStringExtra("cust_id");
        // Defaults to false, so a bare intent is treated as viewing another user.
        isOneself = intent
                .getBooleanExtra(EXTRA_BOOLEAN_ONESELF, false);
        // The self page is opened only with a non-empty login token. In that case it loads even
        // when custId is empty. Any other case needs a non-empty custId, and without one the page
        // closes before any view is set up.
        if (isOneself
                && !TextUtils.isEmpty(AccountManager.getInstance().getToken())) {
            initViews();
            loadUserDetail();
        } else if (!TextUtils.isEmpty(custId)) {
            initViews();
            loadUserDetail();
        } else {
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_back_btn:
                finish();
                break;
            case R.id.error_refresh_btn:
                // The error panel is hidden before reloading. The load result shows it again on
                // failure.
                findViewById(R.id.error_relativeLayout).setVisibility(View.GONE);
                loadUserDetail();
                break;
            // 获取打赏书数
            case R.id.common_more_rewardbook_tv:
                Intent model_intent_1 = new Intent(this,
                        StoreUserRewardBookActivity.class);
                model_intent_1.putExtra("EXTRA_CUSTOM_ID",
                        custId);
                startActivity(model_intent_1);
                break;
            case R.id.common_more_tv:
                // custId is passed only when viewing another user. For the self page, only the
                // flag is sent.
                Intent model_intent_3 = new Intent(this,
                        StoreCommnetActivity.class);
                if (isOneself) {
                    model_intent_3.putExtra(
                            "ACTIVITY_EXTRA_IS_ONESELF", true);
                } else {
                    model_intent_3.putExtra("ACTIVITY_EXTRA_IS_ONESELF",
                            false);
                    model_intent_3
                            .putExtra(
                                    "EXTRA_CUSTOM_ID",
                                    custId);
                }
                startActivity(model_intent_3);
                break;
            // The three tab cases share moreCommentsView and emptyView, so each case must reset
            // both for its own list. Otherwise the previous tab's state would stay on screen.
            case R.id.store_comment_tab_btn:
                commentTab.setSelected(true);
                replyTab.setSelected(false);
                praiseTab.setSelected(false);
                commentListLayout.setVisibility(View.VISIBLE);
                replyListLayout.setVisibility(View.GONE);
                praiseListLayout.setVisibility(View.GONE);

                // 如果有更多的评论
                if (hasMoreComments) {
                    moreCommentsView.setVisibility(View.VISIBLE);
                } else {
                    moreCommentsView.setVisibility(View.GONE);
                }

                if (!hasComments) {
                    if (isOneself) {
                        emptyView.setText(R.string.message_comment_me_empty);
                    } else {
                        emptyView.setText(R.string.message_comment_other_empty);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                break;
            case R.id.store_reply_tab_btn:
                commentTab.setSelected(false);
                replyTab.setSelected(true);
                praiseTab.setSelected(false);
                commentListLayout.setVisibility(View.GONE);
                replyListLayout.setVisibility(View.VISIBLE);
                praiseListLayout.setVisibility(View.GONE);
                if (hasMoreReplies) {
                    moreCommentsView.setVisibility(View.VISIBLE);
                } else {
                    moreCommentsView.setVisibility(View.GONE);
                }
                // The child-count check makes the first open of the tab inflate the replies and
                // every later open reuse those views. Without it, each tap would append a second
                // copy.
                if (replyListLayout.getChildCount() == 0
                        && replyItems.size() > 0) {
                    // true selects the reply layout for each row. See the isReply branch in
                    // addCommentViews.
                    addCommentViews(replyItems, replyListLayout, true);
                }
                if (!hasReplies) {
                    if (isOneself) {
                        emptyView.setText(R.string.message_replay_me_empty);
                    } else {
                        emptyView
                                .setText(R.string.message_replay_other_empty);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else
                    emptyView.setVisibility(View.GONE);
                break;
            case R.id.store_praise_tab_btn:
                commentTab.setSelected(false);
                replyTab.setSelected(false);
                praiseTab.setSelected(true);
                commentListLayout.setVisibility(View.GONE);
                replyListLayout.setVisibility(View.GONE);
                praiseListLayout.setVisibility(View.VISIBLE);
                if (hasMorePraises) {
                    moreCommentsView.setVisibility(View.VISIBLE);
                } else {
                    moreCommentsView.setVisibility(View.GONE);
                }
                // This works like the reply tab: inflate once on first open, then reuse. Praise
                // rows use the plain comment layout (isReply false).
                if (praiseListLayout.getChildCount() == 0
                        && praiseItems.size() > 0) {
                    addCommentViews(praiseItems, praiseListLayout, false);
                }
                if (!hasPraises) {
                    if (isOneself) {
                        emptyView.setText(R.string.message_praise_me_empty);
                    } else {
                        emptyView
                                .setText(R.string.message_praise_other_empty);
                    }
                    emptyView.setVisibility(View.VISIBLE);
                } else
                    emptyView.setVisibility(View.GONE);
                break;
            case R.id.store_title_worship_btn:
                // Worship needs a login. When logged out, the login screen opens and no request is
                // sent.
                if (AccountManager.getInstance().isLoggedIn()) {
                    // Hidden again in the handler by MSG_WORSHIP_REPEATED or MSG_WORSHIP_FAILURE.
                    showLoading(loadingLayout, 0);
                    // 膜拜
                    sendRequest(new WorshipRequest(custId, nicknameView
                            .getText().toString(), handler, 0));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // The user may have shelved or opened a book from another screen. Each sale row's button
        // text is therefore recomputed from the shelf, using the mediaId stored as that button's
        // tag in addSaleViews.
        super.onResume();

        // 判断书是否在书架，恢复其按钮状态
        int childCount = saleListLayout.getChildCount();
        if (childCount != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = saleListLayout.getChildAt(i);
                TextView addBtn = (TextView) child
                        .findViewById(R.id.store_book_addshelf_btn);
                if (addBtn != null) {
                    String mediaId = (String) addBtn.getTag();
                    // Rows with no mediaId tag are left as they are.
                    if (!TextUtils.isEmpty(mediaId)) {
                        boolean contains = isInShelf(mediaId);
                        if (contains) {
                            addBtn.setText(R.string.store_book_addshelved);
                        } else {
                            addBtn.setText(R.string.store_book_addshelf);
                        }
                    }
                }
            }
        }
        if (firstLoad) {
            // 首次加载不请求
            firstLoad = false;
        } else {
            sendRequest(new GetActivityUserInfoRequest(custId, handler));
        }
    }

    /**
     * 加载
     */
    private void loadUserDetail() {
        // pageIndex and pageSize go to the server unchanged. The result arrives as
        // MSG_MULTIGETCOMMENT_SUCCESS or MSG_MULTIGETCOMMENT_FAILURE.
        showLoading(loadingLayout,
                0);
        sendRequest(new MultiGetStoreUserDetailRequest(custId, pageIndex,
                pageSize, handler));
    }

    /**
     * 初始化Views
     */
    private void initViews() {

        // 分享按钮
        View shareView = findViewById(R.id.store_share_btn);
        shareView.setVisibility(View.GONE);

        findViewById(R.id.store_back_btn).setOnClickListener(this);
        findViewById(R.id.error_refresh_btn).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.store_loading_layout);
        avatarImage = (CircularImage) findViewById(R.id.common_image);
        nicknameView = (TextView) findViewById(R.id.common_nickname_tv);
        rewardView = (TextView) findViewById(R.id.common_reward_book_tv);
        worshipView = (TextView) findViewById(R.id.common_worship_tv);

        dayRankView = (TextView) findViewById(R.id.common_day_rank_tv);
        weekRankView = (TextView) findViewById(R.id.common_week_rank_tv);
        monthRankView = (TextView) findViewById(R.id.common_month_rank_tv);
        totalRankView = (TextView) findViewById(R.id.common_total_rank_tv);
        moreRewardsView = (TextView) findViewById(R.id.common_more_rewardbook_tv);
        moreCommentsView = (TextView) findViewById(R.id.common_more_tv);
        moreRewardsView.setOnClickListener(this);
        moreCommentsView.setOnClickListener(this);

        contentLayout = (RelativeLayout) findViewById(R.id.store_personal_content_detail_rl);
        commentListLayout = (LinearLayout) findViewById(R.id.store_personal_comment_detail_ll);
        replyListLayout = (LinearLayout) findViewById(R.id.store_personal_reply_detail_ll);
        praiseListLayout = (LinearLayout) findViewById(R.id.store_personal_praise_detail_ll);

        saleListLayout = (LinearLayout) findViewById(R.id.store_personal_comment_book_detail_ll);
        emptyRewardsView = (TextView) findViewById(R.id.common_rewardbook_empty_view);
        emptyView = (TextView) findViewById(R.id.store_personal_empty_view);

        commentTab = (TextView) findViewById(R.id.store_comment_tab_btn);
        replyTab = (TextView) findViewById(R.id.store_reply_tab_btn);
        praiseTab = (TextView) findViewById(R.id.store_praise_tab_btn);

        // Only the self page relabels the reward-book title. The other user's page keeps the
        // layout's own text.
        if (isOneself) {
            DDTextView book_tv = (DDTextView) findViewById(R.id.common_reward_book_title_tv);
            book_tv.setText(R.string.common_reward_book_title_tv_me);
            commentTab.setText(R.string.store_comment_tab_btn_me);
            replyTab.setText(R.string.store_reply_tab_btn_me);
            praiseTab.setText(R.string.store_praise_tab_btn_me);
        } else {
            commentTab.setText(R.string.store_comment_tab_btn_other);
            replyTab.setText(R.string.store_reply_tab_btn_other);
            praiseTab.setText(R.string.store_praise_tab_btn_other);
        }
        commentTab.setOnClickListener(this);
        replyTab.setOnClickListener(this);
        praiseTab.setOnClickListener(this);
        // The comment tab starts selected, which matches its list being the one visible at first.
        commentTab.setSelected(true);

        TextView opeationView = (TextView) findViewById(R.id.store_title_worship_btn);
        opeationView.setOnClickListener(this);
        // Hidden for self, so users cannot worship themselves from this page.
        if (isOneself) {
            opeationView.setVisibility(View.GONE);
        }

    }

    /**
     * 判断该书是否在书架
     *
     * @param mediaId
     *            书的mediaId
     * @return boolean 是否在书架
     */
    private boolean isInShelf(String mediaId) {
        return ShelfUtil.getInstance(this).containsMediaId(mediaId);
    }

    /**
     * 填充评论或者回复
     */
    final void addCommentViews(List<Comment> datas, ViewGroup layout,
            boolean isReply) {
        for (int i = 0; i < datas.size(); i++) {
            final Comment comment = datas.get(i);
            int type = comment.getSubjectType();
            View view = LayoutInflater.from(this).inflate(
                    R.layout.store_personal_comment_item, null);
            if (view != null) {
                StarRate starRate = (StarRate) view
                        .findViewById(R.id.comment_detail_rating);
                View container = view
                        .findViewById(R.id.store_comment_detail_lower_split_line_iv);
                RelativeLayout mCopyBookDetailRl = (RelativeLayout) view
                        .findViewById(R.id.comment_detail_sub_content_layout);
                DDImageView comment_detail_cover = (DDImageView) view
                        .findViewById(R.id.comment_detail_cover);
                EllipsisTextView comment_detail_content = (EllipsisTextView) view
                        .findViewById(R.id.comment_detail_content);

                LinearLayout common_container = (LinearLayout) view
                        .findViewById(R.id.common_container);
                AdaptiveImageView cover = (AdaptiveImageView) view
                        .findViewById(R.id.common_cover);
                EllipsisTextView content = (EllipsisTextView) view
                        .findViewById(R.id.common_content);

                TextView mCommentDate = (TextView) view
                        .findViewById(R.id.comment_detail_date);
                CircularImage userImage = (CircularImage) view
                        .findViewById(R.id.comment_item_cover);
                DDTextView userNickname = (DDTextView) view
                        .findViewById(R.id.comment_item_cover_nickname);
                DDTextView mCopyBookDetailBookName = (DDTextView) view
                        .findViewById(R.id.comment_detail_copybook_book_name);
                DDTextView mCopyBookDetailBookAuthor = (DDTextView) view
                        .findViewById(R.id.comment_detail_copybook_book_author);

                RelativeLayout layoutItem = (RelativeLayout) view
                        .findViewById(R.id.comment_detail_layout_item);
                // The divider under the last row is hidden, so a list of n rows shows n-1
                // dividers.
                if (i == datas.size() - 1) {
                    container.setVisibility(View.GONE);
                } else
                    container.setVisibility(View.VISIBLE);

                String userCover = "";
                // On the self page, every row shows the account's nickname and avatar instead of
                // the per-comment values.
                if (isOneself) {
                    userNickname.setText(AccountManager.getInstance()
                            .getDisplayNickname());
                    userCover = AccountManager.getInstance().getUser()
                            .getUserImgUrl();
                } else {
                    userNickname.setText(comment.getNickName());
                    userCover = comment.getHeadPic();
                }
                ImageManager imageManager = ImageManager.getInstance();
                // The default portrait is set first, so a row whose avatar is still downloading
                // never shows a blank image.
                userImage.setImageResource(R.drawable.store_head_default_portrait);
                userImage.setTag(userCover);
                Drawable drawable = imageManager.getImageDrawable(userCover,
                        commentImageListener, userCover);
                if (drawable != null) {
                    userImage.setImageDrawable(drawable);
                }

                RelativeLayout rl = (RelativeLayout) view
                        .findViewById(R.id.comment_detail_reply_layout);
                // Type 1 shows the book block and hides the common block. The book block stays
                // hidden when description, cover and author are all empty. Any other type shows
                // the common block instead.
                if (type == 1) {
                    if (StringUtil.isEmpty(comment.getDescription())
                            && StringUtil.isEmpty(comment.getCoverPic())
                            && StringUtil.isEmpty(comment.getAuthor())) {
                        mCopyBookDetailRl.setVisibility(View.GONE);
                    } else {
                        mCopyBookDetailRl.setVisibility(View.VISIBLE);
                    }
                    common_container.setVisibility(View.GONE);
                } else {
                    common_container.setVisibility(View.VISIBLE);
                    mCopyBookDetailRl.setVisibility(View.GONE);
                }

                // Only types 1 and 2 set a rating. For other types, the StarRate keeps its layout
                // defaults.
                if (type == 1) {
                    starRate.setRating(comment.getScore());
                    starRate.setVisibility(View.VISIBLE);
                    // 永远不显示未选中的星星
                    starRate.hideEmptyStars();

                    mCopyBookDetailBookAuthor.setText(comment.getAuthor());
                    mCopyBookDetailBookName.setText(comment.getSaleName());
                } else if (type == 2) {
                    starRate.setRating(comment.getScore());
                    starRate.setVisibility(View.VISIBLE);
                    content.setText(comment.getDescription());
                }

                // An empty cover hides only the image view that belongs to the row's type.
                final String coverPic = comment.getCoverPic();
                if (TextUtils.isEmpty(coverPic)) {
                    // 无封面
                    if (type == 1) {
                        comment_detail_cover.setVisibility(View.GONE);
                    } else {
                        cover.setVisibility(View.GONE);
                    }
                } else {
                    if (type == 1) {
                        comment_detail_cover.setVisibility(View.VISIBLE);
                        // The adjusted url is both the view tag and the url requested. The
                        // download handler finds the view by tag using the url the listener
                        // reports, so the two must be the same string.
                        String url = ImageManager.adjustUrlForSize(coverPic,
                                "168*224");
                        comment_detail_cover.setTag(url);
                        Drawable drawable1 = imageManager.getImageDrawable(url,
                                commentImageListener, url);
                        if (drawable1 != null) {
                            comment_detail_cover.setImageDrawable(drawable1);
                        } else {
                            comment_detail_cover
                                    .setImageResource(R.drawable.store_book_default_cover_small);
                        }
                        comment_detail_cover
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A cover with no saleId does nothing when tapped.
                                        String saleId = comment.getSaleId();
                                        if (!TextUtils.isEmpty(saleId)) {
                                            Intent mIntent = new Intent(
                                                    StorePersonalActivity.this,
                                                    StoreBookDetailActivity.class);
                                            mIntent.putExtra(
                                                    "EXTRA_SALE_ID",
                                                    saleId);
                                            startActivity(mIntent);
                                        }
                                    }
                                });
                    } else {
                        cover.setVisibility(View.VISIBLE);
                        // Covers of non-type-1 rows open FindDetailActivity, passing saleId as the
                        // discovery id together with the sale name and the cover.
                        String url = ImageManager.adjustUrlForSize(coverPic,
                                "168*224");
                        cover.setTag(url);
                        Drawable drawable1 = imageManager.getImageDrawable(url,
                                commentImageListener, url);
                        if (drawable1 != null) {
                            cover.setImageDrawable(drawable1);
                        } else {
                            cover.setImageResource(R.drawable.group_cover_bg);
                        }
                        cover.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String saleId = comment.getSaleId();
                                if (!TextUtils.isEmpty(saleId)) {
                                    Intent intent = new Intent(
                                            StorePersonalActivity.this,
                                            FindDetailActivity.class);
                                    intent.putExtra(
                                            "EXTRA_DISCOVERY_ID",
                                            saleId);
                                    intent.putExtra(
                                            "EXTRA_DISCOVERY_TITLE",
                                            comment.getSaleName());
                                    intent.putExtra(
                                            "EXTRA_DISCOVERY_PIC",
                                            comment.getCoverPic());
                                    startActivity(intent);
                                }

                            }
                        });
                    }
                }

                // Runs after the type branches on purpose. It hides both content blocks and the
                // stars again that those branches may have shown, and shows the reply block
                // instead.
                if (isReply) {
                    // 回复的item
                    layoutItem.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.bg_cell_90));
                    mCopyBookDetailRl.setVisibility(View.GONE);
                    common_container.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                    starRate.setVisibility(View.GONE);

                    TextView nick_name = (TextView) view
                            .findViewById(R.id.comment_detail_reply_nickname);
                    EllipsisTextView reply_content = (EllipsisTextView) view
                            .findViewById(R.id.comment_detail_reply_content);
                    // The main text holds the reply content (up to 4 lines). The quoted original
                    // comment goes under the nickname (up to 2 lines).
                    comment_detail_content.setText(comment.getReply().getReplyContent());
                    comment_detail_content.setMaxLines(4);
                    nick_name.setText(comment.getNickName());
                    reply_content.setText(comment.getComment());
                    reply_content.setMaxLines(2);

                    // The reply date comes from the reply's createTime, which is parsed from a
                    // string to a long. Non-reply rows use the comment's own createTime directly.
                    mCommentDate
                            .setText(DateUtil.formatDate(
                                    StringUtil.parseLong(comment.getReply()
                                            .getCreateTime()),
                                    "yyyy-MM-dd"));

                    // 为回复用户昵称添加监听
                    nick_name.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 跳转到用户个人信息页
                            Intent mIntent = new Intent(
                                    StorePersonalActivity.this,
                                    StorePersonalActivity.class);
                            mIntent.putExtra(
                                    "cust_id",
                                    comment.getCustId());
                            startActivity(mIntent);

                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                    layoutItem.setBackgroundColor(getResources().getColor(
                            R.color.white));

                    starRate.setVisibility(View.VISIBLE);
                    comment_detail_content.setText(comment.getComment());
                    comment_detail_content.setMaxLines(4);
                    mCommentDate.setText(DateUtil
                            .formatDate(comment.getCreateTime(),
                                    "yyyy-MM-dd"));
                }

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转到详情页
                        Intent intent = new Intent(StorePersonalActivity.this,
                                StoreCommentDetailActivity.class);

                        intent.putExtra("bookreviewid",
                                comment.getBookReviewId());

                        // Only reply rows add the extra that marks the detail page as opened from
                        // this page's reply list.
                        if (isReply) {
                            intent.putExtra("EXTRA_IS_FROM_STORE_PERSONAL_REPLY",
                                    true);
                        }
                        startActivity(intent);
                    }
                });
                layout.addView(view);
            }
        }
    }

    /**
     * 添加营销数据
     */
    private void addSaleViews(List<StoreSale> sales) {
        for (int i = 0; i < sales.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.store_book_layout, null);
            final StoreSale sale = sales.get(i);
            if (sale != null) {
                if (sale.getMediaList() != null
                        && sale.getMediaList().get(0) != null) {
                    final StoreBook book = sale.getMediaList().get(
                            0);
                    ((TextView) view
                            .findViewById(R.id.store_book_title_tv))
                            .setText(book.getTitle());
                    TextView authorView = (TextView) view
                            .findViewById(R.id.store_book_author_tv);
                    authorView.setText(book.getAuthorPenname());
                    TextView wisdomView;
                    // 智慧字体
                    if (!TextUtils.isEmpty(book.getRecommandWords())) {
                        wisdomView = (TextView) view
                                .findViewById(R.id.store_book_wisdom_word_tv);

                        wisdomView.setText(book.getRecommandWords());
                    } else {
                        wisdomView = (TextView) view
                                .findViewById(R.id.store_book_wisdom_word_tv);

                        wisdomView.setText(book.getDescs());
                    }

                    DDImageView coverImageView = (DDImageView) view
                            .findViewById(R.id.store_book_cover_iv);
                    ImageManager imageManager = ImageManager.getInstance();
                    String url = ImageManager.adjustUrlForSize(
                            book.getCoverPic(), "186*248");
                    // An empty adjusted url skips the download and shows the default cover.
                    if (!TextUtils.isEmpty(url)) {
                        coverImageView.setTag(url);
                        // 若已下载则用，否则异步下载
                        Drawable drawable = imageManager.getImageDrawable(url,
                                saleImageListener, url);
                        if (drawable != null) {
                            coverImageView.setImageDrawable(drawable);
                        } else {
                            coverImageView
                                    .setImageResource(R.drawable.store_book_default_cover);
                        }
                    } else {
                        coverImageView
                                .setImageResource(R.drawable.store_book_default_cover);
                    }

                    final TextView addShelfBtn = (TextView) view
                            .findViewById(R.id.store_book_addshelf_btn);
                    // This is the initial button text only. onResume() re-evaluates it using the
                    // tag set below.
                    if (isInShelf(book.getMediaId())) {
                        addShelfBtn
                                .setText(R.string.store_book_addshelved);
                    } else {
                        addShelfBtn.setText(R.string.store_book_addshelf);
                    }

                    addShelfBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 阅读
                            String eventTag = "";
                            // The tap opens the reader through StoreUtil and does not change this
                            // button. The label is refreshed in onResume() after returning.
                            StoreUtil.openReadActivity(
                                    StorePersonalActivity.this, book, "",
                                    eventTag);
                        }
                    });
                    // onResume() reads the mediaId back from this tag to refresh the label.
                    addShelfBtn.setTag(book.getMediaId());

                    // 点击跳转到详情页
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The saleId is read again from the first media at tap time. A book
                            // without a saleId opens nothing.
                            String saleId = sale.getMediaList().get(0)
                                    .getSaleId();
                            if (!TextUtils.isEmpty(saleId)) {
                                Intent intent = new Intent(
                                        StorePersonalActivity.this,
                                        StoreBookDetailActivity.class);
                                intent.putExtra(
                                        "EXTRA_SALE_ID",
                                        saleId);
                                intent.putExtra("EXTRA_COLUMN_TYPE", "");
                                startActivity(intent);
                            }
                        }
                    });
                    saleListLayout.addView(view);
                }
            }
        }
    }

    /**
     * 显示错误情况
     */
    private void showErrorState(ResultExpCode error) {

        int iconId = R.drawable.no_network;
        int msgId;

        if ("9998".equals(error.errorCode)) {
            msgId = R.string.net_error;
        } else if ("408".equals(error.errorCode)) {
            msgId = R.string.error_user_disable;
        } else {
            iconId = R.drawable.load_error;
            msgId = R.string.mine_downloading_neterror;
        }
        setEmptyView(loadingLayout, iconId, msgId,
                R.string.error_refresh_btn);
    }

    /**
     * 处理Handler消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MULTIGETCOMMENT_SUCCESS:
                    StoreUserDetailHolder multiGetHodler = (StoreUserDetailHolder) msg.obj;
                    hideLoading(loadingLayout);
                    // A null holder, or one without user info, is shown through the "408" error
                    // branch of showErrorState(), after the error panel is made visible.
                    if (multiGetHodler != null
                            && multiGetHodler.getUserActivityInfo() != null) {
                        // 顶部标题昵称
                        TextView titleName = (TextView) findViewById(R.id.store_back_title_tv);
                        titleName.setText(multiGetHodler
                                .getUserActivityInfo().getNickname());
                        nicknameView.setText(multiGetHodler
                                .getUserActivityInfo().getNickname());

                        // 打赏几本书
                        long reward = multiGetHodler.getUserActivityInfo()
                                .getReward();
                        long worship = multiGetHodler.getUserActivityInfo()
                                .getWorshipedTimes();
                        // A count of 0 uses a fixed string. Any other count is formatted into the
                        // template. For example, 5 gives the template with 5 filled in.
                        if (reward == 0) {
                            rewardView.setText(R.string.store_reward_book_0);
                        } else {
                            String rewardString = String.format(
                                    getString(R.string.store_reward_book),
                                    reward);
                            rewardView.setText(rewardString);
                        }

                        // 被膜拜几次
                        if (worship == 0) {
                            worshipView.setText(R.string.store_worship_0);
                        } else {
                            String worshipString = String.format(
                                    getString(R.string.store_worship), worship);
                            worshipView.setText(worshipString);
                        }

                        // 排行榜
                        int day = multiGetHodler.getUserActivityInfo()
                                .getDayTopRank();
                        // Rank 0 shows "暂无" and any other value shows the number followed by "名 ".
                        // For example, 12 shows "12名 ". The same rule applies to all four ranks.
                        if (day == 0) {
                            dayRankView.setText("暂无");
                        } else {
                            dayRankView.setText(day + "名 ");
                        }
                        int week = multiGetHodler.getUserActivityInfo()
                                .getWeekTopRank();
                        if (week == 0) {
                            weekRankView.setText("暂无");
                        } else {
                            weekRankView.setText(week + "名 ");
                        }
                        int month = multiGetHodler.getUserActivityInfo()
                                .getMouthTopRank();
                        if (month == 0) {
                            monthRankView.setText("暂无");
                        } else {
                            monthRankView.setText(month + "名 ");
                        }
                        int all = multiGetHodler.getUserActivityInfo()
                                .getTotalTopRank();
                        if (all == 0) {
                            totalRankView.setText("暂无");
                        } else {
                            totalRankView.setText(all + "名 ");
                        }

                        // 个人头像
                        ImageManager imageManager = ImageManager.getInstance();
                        // A null size argument is passed here, unlike the fixed sizes used for the
                        // covers.
                        String headUrl = ImageManager.adjustUrlForSize(
                                multiGetHodler.getUserActivityInfo()
                                        .getUserImgUrl(), null);
                        if (!TextUtils.isEmpty(headUrl)) {
                            avatarImage.setTag(headUrl);
                            // 若已下载则用，否则异步下载
                            Drawable drawable = imageManager.getImageDrawable(
                                    headUrl, avatarListener,
                                    headUrl);
                            if (drawable != null) {
                                avatarImage.setImageDrawable(drawable);
                            } else {
                                avatarImage
                                        .setImageResource(R.drawable.store_head_default_portrait);
                            }
                        } else {
                            avatarImage
                                    .setImageResource(R.drawable.store_head_default_portrait);
                        }

                        // 个人留言
                        if (multiGetHodler.getCommentList() != null
                                && multiGetHodler.getCommentList().size() > 0) {
                            addCommentViews(multiGetHodler.getCommentList(),
                                    commentListLayout, false);
                            // The "more" link depends on the server total exceeding 3, not on how
                            // many rows were returned.
                            if (multiGetHodler.getCommentTotal() > 3) {
                                moreCommentsView.setVisibility(View.VISIBLE);
                                hasMoreComments = true;
                            }
                        } else {
                            hasComments = false;
                            if (isOneself) {
                                emptyView
                                        .setText(R.string.message_comment_me_empty);
                            } else {
                                emptyView
                                        .setText(R.string.message_comment_other_empty);
                            }
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // 个人回复
                        if (multiGetHodler.getReplyList() != null
                                && multiGetHodler.getReplyList().size() > 0) {
                            // Replies and praises are only stored here and inflated later by the
                            // tab handlers. Their "more" flags follow the same rule (total above
                            // 3).
                            replyItems.addAll(multiGetHodler.getReplyList());
                            if (multiGetHodler.getReplyTotal() > 3) {
                                hasMoreReplies = true;
                            }
                        } else {
                            hasReplies = false;
                        }

                        // 个人赞
                        if (multiGetHodler.getPraiseList() != null
                                && multiGetHodler.getPraiseList().size() > 0) {
                            praiseItems.addAll(multiGetHodler.getPraiseList());
                            if (multiGetHodler.getPraiseTotal() > 3) {
                                hasMorePraises = true;
                            }
                        } else {
                            hasPraises = false;
                        }

                        // 个人打赏书
                        if (multiGetHodler.getRewardsList() != null
                                && multiGetHodler.getRewardsList().size() > 0) {
                            // The rewards "more" link also appears only when the total exceeds 3.
                            // An empty or null list shows the rewards empty text instead.
                            if (multiGetHodler.getRewardsTotal() > 3) {
                                moreRewardsView.setVisibility(View.VISIBLE);
                            }
                            addSaleViews(multiGetHodler.getRewardsList());
                        } else {
                            emptyRewardsView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        findViewById(R.id.error_relativeLayout)
                                .setVisibility(View.VISIBLE);
                        ResultExpCode error = new ResultExpCode();
                        error.errorCode = "408";
                        showErrorState(error);
                    }

                    break;
                case MSG_MULTIGETCOMMENT_FAILURE:
                    ResultExpCode error = (ResultExpCode) msg.obj;
                    hideLoading(loadingLayout);
                    findViewById(R.id.error_relativeLayout).setVisibility(
                            View.VISIBLE);
                    showErrorState(error);
                    break;

                case MSG_DOWNLOAD_AVATAR_SUCCESS:
                    Drawable avatarDrawable = (Drawable) msg.obj;
                    if (avatarDrawable != null && avatarImage != null) {
                        avatarImage.setImageDrawable(avatarDrawable);
                    }
                    break;
                case MSG_DOWNLOAD_COMMNET_IMAGE_SUCCESS:
                    // Posted by commentImageListener. The view is looked up by its url tag inside
                    // loadingLayout, and nothing happens if no view carries that tag.
                    ImageHolder holder = (ImageHolder) msg.obj;
                    if (holder != null) {
                        ImageView iv = (ImageView) loadingLayout
                                .findViewWithTag(holder.url);
                        if (iv != null) {
                            iv.setImageDrawable(holder.drawable);
                        }
                    }
                    break;
                case MSG_DOWNLOAD_USER_IMAGE_SUCCESS:
                    ImageHolder holder1 = (ImageHolder) msg.obj;
                    if (holder1 != null) {
                        // Looked up inside contentLayout by url tag. Nothing happens when no view
                        // matches.
                        DDImageView iv = (DDImageView) contentLayout
                                .findViewWithTag(holder1.url);
                        if (iv != null) {
                            iv.setImageDrawable(holder1.drawable);
                        }
                    }
                    break;
                case MSG_DOWNLOAD_SALE_IMAGE_SUCCESS:
                    ImageHolder holder2 = (ImageHolder) msg.obj;
                    if (holder2 != null) {
                        // Sale covers are searched only inside saleListLayout, where addSaleViews
                        // set the tags.
                        DDImageView iv = (DDImageView) saleListLayout
                                .findViewWithTag(holder2.url);
                        if (iv != null) {
                            iv.setImageDrawable(holder2.drawable);
                        }
                    }
                    break;

                case MSG_WORSHIP_REPEATED:
                    // The Integer in msg.obj is formatted into the already-executed message. Any
                    // other payload leaves the loading view showing.
                    if (msg.obj != null && msg.obj instanceof Integer) {
                        int errorCode = (Integer) msg.obj;
                        hideLoading(loadingLayout);
                        // 已经执行过一次了
                        UiUtil.showToast(String.format(getResources()
                                .getString(R.string.store_has_executed),
                                errorCode));
                    }
                    break;
                case MSG_WORSHIP_FAILURE:
                    if (msg.obj != null && msg.obj instanceof ResultExpCode) {
                        ResultExpCode resultExpCode = (ResultExpCode) msg.obj;
                        hideLoading(loadingLayout);
                        // The server's message is shown when one is present. Otherwise the fixed
                        // worship-failure text is used.
                        if (resultExpCode != null
                                && !TextUtils.isEmpty(resultExpCode
                                        .errorMessage)) {
                            UiUtil.showToast(resultExpCode
                                    .errorMessage);
                        } else {
                            // 膜拜失败
                            UiUtil.showToast(R.string.store_worship_failure);
                        }
                    }
                    break;
                // Reply to the onResume() refresh. It repeats the counter formatting of the full
                // load, so both places must be changed together.
                case MSG_GETUSER_SUCCESS:
                    // 打赏几本书
                    StoreUserDetailHolder.UserActivityInfo userActivityInfo = (UserActivityInfo) msg.obj;
                    if (userActivityInfo != null) {
                        long reward = userActivityInfo.getReward();
                        long worship = userActivityInfo.getWorshipedTimes();
                        if (reward == 0) {
                            rewardView.setText(R.string.store_reward_book_0);
                        } else {
                            String rewardString = String.format(
                                    getString(R.string.store_reward_book),
                                    reward);
                            rewardView.setText(rewardString);
                        }

                        // 被膜拜几次
                        if (worship == 0) {
                            worshipView.setText(R.string.store_worship_0);
                        } else {
                            String worshipString = String.format(
                                    getString(R.string.store_worship), worship);
                            worshipView.setText(worshipString);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    // 头像Listener
    final ImageManager.DrawableListener avatarListener = new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String imgUrl, Drawable drawable) {
            // A null drawable posts nothing, so the default portrait stays.
            final Handler h = handler;
            if (drawable != null && h != null) {
                Message m = h
                        .obtainMessage(MSG_DOWNLOAD_AVATAR_SUCCESS);
                m.obj = drawable;
                h.sendMessage(m);
            }
        }
    };

    // 评论区域封面Listener
    final ImageManager.DrawableListener commentImageListener = new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String imgUrl, Drawable drawable) {
            final Handler h = handler;
            if (drawable != null && h != null) {
                // The holder carries the url back, so the handler can find the view tagged with
                // it.
                ImageHolder holder = new ImageHolder();
                holder.url = imgUrl;
                holder.drawable = drawable;
                Message m = h
                        .obtainMessage(MSG_DOWNLOAD_COMMNET_IMAGE_SUCCESS);
                m.obj = holder;
                h.sendMessage(m);
            }
        }
    };
    // 内容区域封面Listener
    final ImageManager.DrawableListener headerImageListener = new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String imgUrl, Drawable drawable) {
            final Handler h = handler;
            if (drawable != null && h != null) {
                ImageHolder holder = new ImageHolder();
                holder.url = imgUrl;
                holder.drawable = drawable;
                Message m = h
                        .obtainMessage(MSG_DOWNLOAD_USER_IMAGE_SUCCESS);
                m.obj = holder;
                h.sendMessage(m);
            }
        }
    };
    // 打赏营销封面Listener
    final ImageManager.DrawableListener saleImageListener = new ImageManager.DrawableListener() {

        @Override
        public final void onImageLoaded(String imgUrl, Drawable drawable) {
            final Handler h = handler;
            if (drawable != null && h != null) {
                ImageHolder holder = new ImageHolder();
                holder.url = imgUrl;
                holder.drawable = drawable;
                Message m = h
                        .obtainMessage(MSG_DOWNLOAD_SALE_IMAGE_SUCCESS);
                m.obj = holder;
                h.sendMessage(m);
            }
        }
    };

    /**
     * Message payload that pairs a downloaded drawable with the url its target view is tagged
     * with.
     */
    static class ImageHolder {
        String url;
        Drawable drawable;
    }

}
