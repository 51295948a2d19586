/*
 * Builds a list of comment rows by inflating views directly into this LinearLayout, without an
 * adapter. A caller sets the comments and a container view, then calls populateViews. That call
 * clears the children and adds one row per comment, or a single empty-state row. Each row shows
 * the avatar, name, stars, date, text and reply and like counts. Its click handlers open the
 * reviewer's page or the comment detail screen, or send a like through the hosting
 * StoreBookDetailActivity. Avatars load through ImageManager, and the loaded image is posted to a
 * Handler that finds the avatar by tag under the container view. selectedIndex links a like tap to
 * the later updatePraiseCount call that refreshes that row.
 */
package com.dangdang.original.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreCommentDetailActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder.Comment;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;

/**
 * 书评列表
 */
public class StoreBookCommentListView extends LinearLayout {
    /**
     * Held by reference; updatePraiseCount changes the Comment objects inside it.
     */
    private List<Comment> comments;
    /**
     * Row of the last like tap by a logged-in user, used both as a list index and as a child
     * index. It starts at 0.
     */
    int selectedIndex;
    /**
     * Searched by tag in imageHandler; images that arrive while it is unset are dropped.
     */
    View containerView;
    /**
     * Used for inflating and starting activities. The click handlers cast it to Activity and to
     * StoreBookDetailActivity, so the view must live in such a host.
     */
    Context context;

    public StoreBookCommentListView(Context context) {
        super(context);
        this.context = context;
    }

    public StoreBookCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public final void populateViews() {
        if (null == context) {
            return;
        }

        // Old rows go first, so a call after setComments rebuilds the list instead of appending to
        // it.
        this.removeAllViews();
        if (comments == null || comments.size() == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.store_bookdetail_no_comment, null);
            TextView mText = (TextView) v.findViewById(R.id.store_bookdetail_no_comment_tv);
            if (OriginalConfigManager.getInstance().isNpChannel()){
                mText.setText(R.string.store_bookdetail_no_commentnpcard);
            }else {
                mText.setText(R.string.store_bookdetail_no_comment);
            }
            this.addView(v);
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            View v = getListItemView(i);
            if (null != v) {
                this.addView(v);
            }
        }
    }

    private View getListItemView(int position) {
        if (null == context) {
            return null;
        }

        final Comment comment = comments.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.store_bookdetail_comment_item, null);
        View blankBg = convertView.findViewById(R.id.store_bookdatail_comment_item_blank);
        // The first row's top spacer is INVISIBLE rather than GONE, so it still takes up its
        // space.
        if (position == 0) {
            blankBg.setVisibility(View.INVISIBLE);
        } else {
            blankBg.setVisibility(View.VISIBLE);
        }

        ImageView headIv = (ImageView) convertView.findViewById(R.id.bookdetaile_item_head);
        ImageManager imgManager = ImageManager.getInstance();
        String url = ImageManager.adjustUrlForSize(comment.getHeadPic(), "");
        // The adjusted URL is both the cache key and part of the tag, which lets imageHandler find
        // this ImageView when the image arrives later.
        headIv.setTag("StoreBookCommentListView" + url);
        Drawable cachedImage = imgManager.getImageDrawable(url, imageListener, url);

        // A non-null result is shown at once; images delivered later come through imageListener.
        if (cachedImage != null){
            headIv.setImageDrawable(cachedImage);
        }

        // 点击头像进入个人的主页
        headIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StorePersonalActivity.class);
                // The avatar and the name both open the reviewer's page, keyed by "cust_id".
                intent.putExtra("cust_id", comment.getCustId());
                context.startActivity(intent);
            }
        });

        DDImageView essenceIv = (DDImageView) convertView.findViewById(R.id.bookdetaile_item_icon);
        int isEssence = comment.getReviewType();
        // Review type 0 shows the essence badge; any other value hides it with GONE.
        if (isEssence == 0) {
            essenceIv.setVisibility(View.VISIBLE);
            essenceIv.setImageResource(R.drawable.store_bookdetail_img_essence);
        } else {
            essenceIv.setVisibility(View.GONE);
        }

        TextView userNameTv = (TextView) convertView.findViewById(R.id.bookdetaile_item_username);
        userNameTv.setText(comment.getNickName());
        userNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StorePersonalActivity.class);
                intent.putExtra("cust_id", comment.getCustId());
                context.startActivity(intent);
            }
        });

        StarRate ratingView = (StarRate) convertView.findViewById(R.id.bookdetaile_item_ratingview);
        // Empty stars are hidden, so only as many stars as the score appear.
        ratingView.hideEmptyStars();
        ratingView.setRating(comment.getScore());

        TextView timeTv = (TextView) convertView.findViewById(R.id.bookdetaile_item_time);
        Long temTime = comment.getCreateTime();
        // 时间戳
        Long time = Long.valueOf(temTime);
        String format = "yyyy年MM月dd日";
        String dateFormat = DateUtil.formatDate(time, format);
        timeTv.setText(dateFormat);

        EllipsisTextView commentTv = (EllipsisTextView) convertView.findViewById(R.id.bookdetaile_item_comment);
        commentTv.setText(comment.getComment());
        commentTv.setMaxLines(3);

        ImageView answerIv = (ImageView) convertView.findViewById(R.id.bookdatail_item_iv_answer);
        answerIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreCommentDetailActivity.class);
                intent.putExtra("bookreviewid", comment.getBookReviewId());
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });

        TextView answerCountTv = (TextView) convertView.findViewById(R.id.bookdatail_item_answer);
        int answerCount = comment.getReplyCount();
        answerCountTv.setText(answerCount + "");

        ImageView transpondIv = (ImageView) convertView.findViewById(R.id.bookdatail_item_iv_transpond);
        boolean canPraise = comment.isPraised();
        // The icon follows isPraised: true shows the filled like icon, false the unchecked one.
        if (canPraise) {
            transpondIv.setImageResource(R.drawable.store_bookdetail_img_transpond);
        } else {
            transpondIv.setImageResource(R.drawable.store_bookdetail_img_transpond_unchecked);
        }

        transpondIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    // The row is recorded even for an already-liked comment, which then sends no
                    // request. Users who are not logged in go to the login screen instead.
                    selectedIndex = position;
                    if(!comment.isPraised()){
                        ((StoreBookDetailActivity) context).praiseComment(comment);
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        TextView transpondTv = (TextView) convertView.findViewById(R.id.bookdatail_item_transpond);
        int transpondCount = comment.getPraiseCount();
        transpondTv.setText(transpondCount + "");

        // A tap elsewhere on the row opens the same detail screen as the reply icon.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreCommentDetailActivity.class);
                intent.putExtra("bookreviewid", comment.getBookReviewId());
                ((Activity)context).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }

    public final void setContainerView(View container) {
        containerView = container;
    }

    public final void setComments(List<Comment> valueStoreCommentList) {
        comments = valueStoreCommentList;
    }

    public final void updatePraiseCount() {
        // Returns when there is no list or the index is past its end. Without a prior tap this
        // updates row 0.
        if (comments == null || comments.size() <= selectedIndex) {
            return;
        }

        Comment comment = comments.get(selectedIndex);
        int count = comment.getPraiseCount();
        // The count is raised locally by one, so 7 becomes 8, and setCanPraise(0) is stored on the
        // comment.
        comment.setPraiseCount(++count);
        comment.setCanPraise(0);

        // 点赞按钮
        View view = this.getChildAt(selectedIndex);
        ImageView transpondIv = (ImageView) view.findViewById(R.id.bookdatail_item_iv_transpond);
        transpondIv.setImageResource(R.drawable.store_bookdetail_img_transpond);

        // 点赞数
        TextView transpondTv = (TextView) view.findViewById(R.id.bookdatail_item_transpond);
        transpondTv.setText(comment.getPraiseCount() + "");
    }

    /**
     * Null drawables are ignored. Others are wrapped with their URL and posted to imageHandler, so
     * the view update runs on that handler's thread.
     */
    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {

        @Override
        public void onImageLoaded(String url, Drawable imageDrawable) {
            if (imageDrawable != null) {
                ImageHolder imageHolder = new ImageHolder();
                imageHolder.url = url;
                imageHolder.drawable = imageDrawable;
                Message msg = imageHandler.obtainMessage(1);
                msg.obj = imageHolder;
                imageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds this
     * view. Message 1 sets the drawable on the avatar whose tag matches, and rows that are no
     * longer found are skipped.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            switch (action) {
                case 1:
                    if (containerView != null) {
                        ImageHolder imageHolder = (ImageHolder) msg.obj;
                        if (imageHolder != null) {
                            DDImageView imgItemView = (DDImageView) containerView.findViewWithTag("StoreBookCommentListView" + imageHolder.url);
                            if (imgItemView != null) {
                                imgItemView.setImageDrawable(imageHolder.drawable);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Carries the URL and the drawable together in one Message.obj.
     */
    static class ImageHolder {
        String url;
        Drawable drawable;
    }
}
