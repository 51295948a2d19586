/*
 * Binds a growing list of comment records to rows of a list view, drawing each row from its
 * subject type and the display mode. Callers append pages through addComments and may call
 * setTotalCount, which only decides which row loses its divider; getView then fills a new or
 * recycled row through a ViewHolder. Avatar and cover images come from ImageManager: a cached
 * drawable is shown at once, otherwise a listener posts the loaded image to a Handler, which finds
 * the row in the list view by its tag string and sets the image. Click listeners on covers and
 * reply nicknames open book, discovery or personal pages using the comment's ids.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.AdaptiveImageView;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.original.find.FindDetailActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreCommentListHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.view.CircularImage;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Subject type 1 renders a book block with stars and subject type 2 renders a discovery card, each
 * with its own cover view.
 */
public class StoreCommentListAdapter extends BaseAdapter {

    /**
     * Mode 2 selects the reply layout in getView; every other value takes the plain comment
     * layout.
     */
    private   int mode;

    /**
     * Null until the first addComments call; getCount reports 0 while it is null.
     */
    private List<StoreCommentListHolder.Comment> comments;

    private LayoutInflater inflater;

    /**
     * When true, each row shows the logged-in account's nickname and avatar instead of those of
     * the comment's author.
     */
    private boolean isOwnProfile;

    private AccountManager accountManager;

    /**
     * Only compared with position to hide the last row's divider; it stays 0 unless setTotalCount
     * is called, and then no position equals -1, so every divider shows.
     */
    private int totalCount;

    Context context;

    /**
     * Searched by tag when a loaded image arrives, so image updates only reach rows currently
     * attached to this view; if it is null, loaded images are dropped.
     */
    AbsListView listView;

    /**
     * The listeners and imageHandler are field initializers, which run before this body, so they
     * already exist here.
     */
    public StoreCommentListAdapter(Context context, AbsListView listView,
            int mode, boolean isOwnProfile) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        this.isOwnProfile = isOwnProfile;
        this.mode = mode;
        accountManager = AccountManager.getInstance();
        this.context = context;
    }

    public final List<StoreCommentListHolder.Comment> getComments() {

        return comments;
    }

    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Appends rather than replaces, so successive page loads accumulate; the argument must not be
     * null because addAll is called on it directly.
     */
    public final void addComments(List<StoreCommentListHolder.Comment> comments) {
        if (this.comments == null) {
            this.comments = new ArrayList<StoreCommentListHolder.Comment>();
        }
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Removes queued image deliveries (what 1 for avatars, 2 for covers) before emptying the list,
     * so no pending image is applied to rows of the old data; it does not call
     * notifyDataSetChanged itself.
     */
    public final void clear() {

        if (imageHandler != null) {
            imageHandler.removeMessages(1);
            imageHandler.removeMessages(2);
        }
        if ( comments != null ) {
            comments.clear();
        }
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id only keeps pointing at the same comment while
        // comments are appended and never removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is inflated; a recycled row reuses the
        // ViewHolder stored in its tag, so every field set below must be set again for each row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_comment_list_item,
                    null);
            holder = new ViewHolder();
            holder.userHeader = (CircularImage) convertView
                    .findViewById(R.id.iv_comment_user_header);
            holder.userNameText = (DDTextView) convertView
                    .findViewById(R.id.tv_user_name);
            holder.authorText = (DDTextView) convertView.findViewById(R.id.tv_book_name);
            holder.descriptionText = (DDTextView) convertView.findViewById(R.id.tv_book_info);
            holder.starRate = (StarRate) convertView.findViewById(R.id.srb_rate);
            holder.bookInfoLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_book_info);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_container);
            holder.bookCover = (DDImageView) convertView.findViewById(R.id.iv_book_cover);
            holder.commentText = (EllipsisTextView) convertView
                    .findViewById(R.id.tv_comment);
            holder.findInfoLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_find_info);
            holder.findCover = (AdaptiveImageView) convertView
                    .findViewById(R.id.iv_find_cover);
            holder.findDescriptionText = (EllipsisTextView) convertView
                    .findViewById(R.id.tv_find_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.replyNicknameText = (TextView) convertView
                    .findViewById(R.id.tv_reply_nickname);
            holder.replyContentText = (EllipsisTextView) convertView
                    .findViewById(R.id.tv_reply_content);
            holder.replyLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_reply_container);
            holder.divider = convertView
                    .findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With totalCount 20, the row at position 19 hides its divider; the else branch restores
        // it when that view is recycled for another position.
        if (position == totalCount - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // 用户头像
        StoreCommentListHolder.Comment comment = comments.get(position);
        String url;
        // Own-profile rows take the nickname and avatar from the logged-in account, other rows
        // take them from the comment.
        if (isOwnProfile) {
            holder.userNameText
                    .setText(this.accountManager.getDisplayNickname());
            url = AccountManager.getInstance().getUser().getUserImgUrl();
        } else {
            holder.userNameText.setText(comment.getNickName());
            url = comment.getHeadPic();
        }

        ImageManager imageMgr = ImageManager.getInstance();
        // The default header is set first so a recycled row never shows the previous row's avatar
        // while this one loads; the prefix-plus-url tag is what ImageHandler searches for when the
        // image arrives.
        holder.userHeader.setImageResource(R.drawable.store_comment_default_header);
        holder.userHeader.setTag("StoreCommentListAdapter" + url);
        Drawable userAvatar = imageMgr.getImageDrawable(url, avatarListener,
                url);
        // A non-null result is a ready drawable; otherwise the row keeps the default header until
        // avatarListener hands this url's image to imageHandler.
        if (userAvatar != null) {
            holder.userHeader.setImageDrawable(userAvatar);
        }
        // In reply mode the date comes from the reply's creation time, a string parsed to a long;
        // otherwise it comes from the comment's own time, and both are printed as yyyy-MM-dd.
        if(mode == 2){
            //发布时间    
            holder.timeText.setText(DateUtil.formatDate(
                    StringUtil.parseLong(comment.getReply().getCreateTime()), "yyyy-MM-dd"));
        }else{
            holder.timeText.setText(DateUtil.formatDate(
                    comment.getCreateTime(), "yyyy-MM-dd"));
        }
        
        int mediaType = comment.getSubjectType();

        // Type 1 shows the book block unless description, cover and author are all blank, and
        // shows stars with empty ones hidden; type 2 shows the discovery card instead. The mode 2
        // block below overrides these visibilities.
        if (mediaType == 1) {

            if (StringUtil.isBlank(comment.getDescription())
                    && StringUtil.isBlank(comment.getCoverPic())
                    && StringUtil.isBlank(comment.getAuthor())) {
                holder.bookInfoLayout.setVisibility(View.GONE);
            } else {
                holder.bookInfoLayout.setVisibility(View.VISIBLE);                
            }

            holder.findInfoLayout.setVisibility(View.GONE);
            
            holder.starRate.setRating(comment.getScore());
            holder.starRate.setVisibility(View.VISIBLE);
            holder.starRate.hideEmptyStars();
         
            holder.authorText.setText(comment.getAuthor());

            holder.descriptionText.setText(comment.getDescription());

        } else if (mediaType == 2) {
            holder.findInfoLayout.setVisibility(View.VISIBLE);
            holder.bookInfoLayout.setVisibility(View.GONE);            
            
            holder.starRate.setVisibility(View.VISIBLE);
            
            holder.findDescriptionText.setText(comment.getDescription());
        }

        String coverPic = comment.getCoverPic();

        // An empty cover hides only the cover view of the row's type: the book cover for type 1,
        // the discovery cover for any other type.
        if (TextUtils.isEmpty(coverPic)) {
            if (mediaType == 1) {
                holder.bookCover.setVisibility(View.GONE);
            } else {
                holder.findCover.setVisibility(View.GONE);
            }

        } else {
            if (mediaType == 1) {
                holder.bookCover.setVisibility(View.VISIBLE);
                ImageManager coverImageManager = ImageManager.getInstance();
                // The size suffix is applied before tagging and loading, so the tag matches the
                // exact url the listener later reports back.
                coverPic = ImageManager.adjustUrlForSize(coverPic,
                        "168*224");
                holder.bookCover.setTag("StoreCommentListAdapter" + coverPic);
                Drawable coverImage = coverImageManager.getImageDrawable(
                        coverPic, coverListener, coverPic);
                // The two types fall back to different placeholders: the book cover here, the news
                // cover for discovery cards.
                if (coverImage != null) {
                    holder.bookCover.setImageDrawable(coverImage);
                } else {
                    holder.bookCover.setImageResource(R.drawable.store_book_default_cover);
                }
                // A new listener per bind captures this row's comment, so a recycled view always
                // opens the item it currently shows.
                holder.bookCover.setOnClickListener(new BookCoverClickListener(this, comment));
            } else {
                holder.findCover.setVisibility(View.VISIBLE);
                ImageManager coverImageManager = ImageManager.getInstance();
                coverPic = ImageManager.adjustUrlForSize(coverPic,
                        "168*224");
                holder.findCover.setTag("StoreCommentListAdapter" + coverPic);
                Drawable coverImage = coverImageManager.getImageDrawable(
                        coverPic, coverListener, coverPic);
                if (coverImage != null) {
                    holder.findCover.setImageDrawable(coverImage);
                } else {
                    holder.findCover.setImageResource(R.drawable.store_store_news_cover_undefault);
                }
                holder.findCover.setOnClickListener(new FindCoverClickListener(this, comment));
            }
        }
        // Runs after the type branches and overrides them: reply mode hides the book block, the
        // discovery card and the stars, shows the reply as the main four-line text with the
        // original comment quoted below in two lines, and names the logged-in account as writer
        // even when isOwnProfile is false.
        if (mode == 2) {
            
            holder.containerLayout.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.store_single_comment_selector));
            
            holder.bookInfoLayout.setVisibility(View.GONE);
            
            holder.findInfoLayout.setVisibility(View.GONE);
            
            holder.starRate.setVisibility(View.GONE);
            
            holder.commentText.setText(comment.getReply().getReplyContent());
            holder.commentText.setMaxLines(4);
            
            holder.replyLayout.setVisibility(View.VISIBLE);
            
            holder.userNameText.setText(this.accountManager.getDisplayNickname());

            holder.replyNicknameText.setText(comment.getNickName());

            holder.replyContentText.setText(comment
                    .getComment());
            holder.replyContentText.setMaxLines(2);
            
            holder.replyNicknameText.setOnClickListener(new ReplyNicknameClickListener(this, comment));
            
            
        } else{
            // Plain mode undoes what reply mode may have left on a recycled row: it hides the
            // reply box and restores the stars and the white background.
            holder.replyLayout.setVisibility(View.GONE);
            
            holder.starRate.setVisibility(View.VISIBLE);
            
            holder.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.u1_white));
            
            holder.commentText.setText(comment.getComment());
            
            holder.commentText.setMaxLines(4);
        }
        return convertView;
    }

    /**
     * One pair of listeners is shared by every row; the url passed back to them is what identifies
     * the target row.
     */
    final ImageManager.DrawableListener avatarListener = new AvatarImageListener(this);

    final ImageManager.DrawableListener coverListener = new CoverImageListener(this);

    /**
     * Created without a Looper, so it is bound to the thread that builds the adapter, which
     * therefore needs a Looper; since it sets images on views, that thread is normally the UI
     * thread.
     */
    Handler imageHandler = new ImageHandler(this);

    /**
     * Opens book detail with the sale id as EXTRA_SALE_ID; a click on a comment with an empty sale
     * id does nothing.
     */
    static class BookCoverClickListener implements View.OnClickListener {

        final StoreCommentListAdapter adapter;

        final StoreCommentListHolder.Comment comment;

        BookCoverClickListener(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }
    
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(this.comment.getSaleId())) {
                Intent intent = new Intent(this.adapter.context,
                        StoreBookDetailActivity.class);
                intent.putExtra("EXTRA_SALE_ID", this.comment.getSaleId());
                this.adapter.context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the discovery page with the sale id as discovery id, and the sale name and the
     * unresized cover url as title and picture; an empty sale id makes the click do nothing.
     */
    static class FindCoverClickListener implements View.OnClickListener {
        final StoreCommentListAdapter adapter;

        final StoreCommentListHolder.Comment comment;

        FindCoverClickListener(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(this.comment.getSaleId())) {
                Intent intent = new Intent(this.adapter.context, FindDetailActivity.class);
                intent.putExtra("EXTRA_DISCOVERY_ID", this.comment.getSaleId());
                intent.putExtra("EXTRA_DISCOVERY_TITLE", this.comment.getSaleName());
                intent.putExtra("EXTRA_DISCOVERY_PIC", this.comment.getCoverPic());
                this.adapter.context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the personal page of the comment's writer by passing its cust id; there is no empty
     * check here.
     */
    static class ReplyNicknameClickListener implements View.OnClickListener {

        final StoreCommentListAdapter adapter;

        final StoreCommentListHolder.Comment comment;

        ReplyNicknameClickListener(StoreCommentListAdapter adapter, StoreCommentListHolder.Comment comment) {
            this.adapter = adapter;
            this.comment = comment;
        }
    
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(this.adapter.context,
                    StorePersonalActivity.class);
            intent.putExtra("cust_id", this.comment.getCustId());
            this.adapter.context.startActivity(intent);
        }
    }

    /**
     * Only packs the url and drawable into a what-1 message for imageHandler, so the view is
     * changed on the handler's thread; a null image is ignored and the default header stays.
     */
    static class AvatarImageListener implements ImageManager.DrawableListener {
        final StoreCommentListAdapter adapter;

        AvatarImageListener(StoreCommentListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onImageLoaded(String url, Drawable image) {
            if (image != null) {
                ImageHolder holder = new ImageHolder();
                holder.url = url;
                holder.drawable = image;
                Message msg = this.adapter.imageHandler.obtainMessage(1);
                msg.obj = holder;
                this.adapter.imageHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same as the avatar listener but sends what 2; handleMessage treats both codes alike because
     * avatar and cover tags share one prefix.
     */
    static class CoverImageListener implements ImageManager.DrawableListener {
        final StoreCommentListAdapter adapter;

        CoverImageListener(StoreCommentListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public final void onImageLoaded(String url, Drawable image) {
            if (image != null) {
                ImageHolder holder = new ImageHolder();
                holder.url = url;
                holder.drawable = image;
                Message msg = this.adapter.imageHandler.obtainMessage(2);
                msg.obj = holder;
                this.adapter.imageHandler.sendMessage(msg);
            }
        }
    }

    static class ImageHandler extends Handler {
        final StoreCommentListAdapter adapter;

        ImageHandler(StoreCommentListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Looks up the view by prefix plus url; if the row was recycled for another url meanwhile,
         * no view carries the tag and the drawable is dropped, and if several rows share a url,
         * findViewWithTag returns only the first match.
         */
        @Override
        public void handleMessage(Message msg) {
            ImageHolder holder;
            switch (msg.what) {
                case 1:
                    if (this.adapter.listView != null) {
                        holder = (ImageHolder) msg.obj;
                        if (holder != null) {
                            ImageView userHeaderView = (ImageView) this.adapter.listView.findViewWithTag("StoreCommentListAdapter" + holder.url);
                            if (userHeaderView != null) {
                                userHeaderView.setImageDrawable(holder.drawable);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 2:
                    if (this.adapter.listView != null) {
                        holder = (ImageHolder) msg.obj;
                        if (holder != null) {
                            ImageView coverView = (ImageView) this.adapter.listView.findViewWithTag("StoreCommentListAdapter" + holder.url);
                            if (coverView != null) {
                                coverView.setImageDrawable(holder.drawable);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Carries the url, from which the tag is rebuilt, together with the drawable through the
     * message queue.
     */
    static class ImageHolder {
        String url;

        Drawable drawable;

    }

    /**
     * Caches the child views found at inflation so reused rows skip findViewById.
     */
    static class ViewHolder {
        StarRate starRate;

        RelativeLayout bookInfoLayout;
        
        RelativeLayout containerLayout;

        DDImageView bookCover;

        DDTextView authorText;

        DDTextView descriptionText;

        EllipsisTextView commentText;

        LinearLayout findInfoLayout;

        AdaptiveImageView findCover;

        EllipsisTextView findDescriptionText;

        TextView timeText;

        TextView replyNicknameText;

        EllipsisTextView replyContentText;

        RelativeLayout replyLayout;

        CircularImage userHeader;

        DDTextView userNameText;
        
        View divider;
    }
}
