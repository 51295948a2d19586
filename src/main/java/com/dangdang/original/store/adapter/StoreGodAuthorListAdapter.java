/*
 * Binds a list of authors to rows showing pen name, a two-line introduction, a resized cover and
 * the author's photo. Pages are appended through addAuthors; getView fills new or recycled rows
 * through a ViewHolder and asks ImageManager for each image, showing cached drawables at once.
 * Images loaded later reach a listener that posts them to a Handler, which finds the row in the
 * list view by its tag string and sets the drawable; clear cancels those queued messages and
 * empties the list.
 */
package com.dangdang.original.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.store.domain.StoreGetBigGodWaitMeHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

public class StoreGodAuthorListAdapter extends BaseAdapter {
    
    /**
     * Null until the first addAuthors call; getCount reports 0 while it is null.
     */
    private List<StoreGetBigGodWaitMeHolder.BigGodUser> authors;
    
    private LayoutInflater inflater;
    
    /**
     * Searched by tag when a loaded image arrives; if it is null, loaded images are dropped.
     */
    AbsListView listView;

    public StoreGodAuthorListAdapter(Context context, AbsListView listView) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }
    
    public final List<StoreGetBigGodWaitMeHolder.BigGodUser> getAuthors() {
        return authors;
    }
    
    /**
     * Appends each page and asks the list to redraw; the argument must not be null because addAll
     * is called on it directly.
     */
    public final void addAuthors(List<StoreGetBigGodWaitMeHolder.BigGodUser> authors) {
        if (this.authors == null) {
            this.authors = new ArrayList<StoreGetBigGodWaitMeHolder.BigGodUser>();
        }
        this.authors.addAll(authors);
        notifyDataSetChanged();
    }
    
    /**
     * Removes queued image deliveries (what 1 for covers, 2 for photos) so they cannot land on
     * rows of the old data, then empties the list without calling notifyDataSetChanged.
     */
    public final void clear() {

        if ( imageHandler != null) {
            imageHandler.removeMessages(1);
            imageHandler.removeMessages(2);
        }

        if ( authors != null) {
            authors.clear();
        }
    }
    
    @Override
    public int getCount() {
        return authors == null ? 0 : authors.size();
    }

    @Override
    public Object getItem(int position) {
        return authors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay tied to authors only while the list is
        // appended to.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only on inflation; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_god_list_item, null);
            holder = new ViewHolder();
            holder.cover = (DDImageView) convertView.findViewById(R.id.iv_cover);
            holder.introductionText = (EllipsisTextView) convertView.findViewById(R.id.etv_desc);
            holder.pennameText = (TextView) convertView.findViewById(R.id.tv_auth_name);
            holder.authorPhoto = (DDImageView) convertView.findViewById(R.id.iv_auth_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StoreGetBigGodWaitMeHolder.BigGodUser entity = authors.get(position);
        holder.pennameText.setText(entity.getAuthorPenname());
        holder.introductionText.setText(entity.getAuthorIntroduction());
        holder.introductionText.setMaxLines(2);
        
        ImageManager imageMgr = ImageManager.getInstance();
        
        String url = ImageManager.adjustUrlForSize(entity.getCoverPic(), "168*224");
        // The placeholder and a null tag are set before any load, so a recycled row neither shows
        // the previous author's cover nor can still be matched by a late image for it; the tag is
        // set again only for a non-empty url.
        holder.cover.setImageResource(R.drawable.store_book_default_cover);
        holder.cover.setTag(null);
        if (!TextUtils.isEmpty(url)) {
            holder.cover.setTag("StoreGodAuthorListAdapter" + url);
            Drawable picCover = imageMgr.getImageDrawable(url, coverListener, url);
            if (picCover != null) {
                holder.cover.setImageDrawable(picCover);
            }
        }
        
        // The photo url is adjusted with a null size while covers use 168*224; the same reset, tag
        // and load steps then follow.
        String headUrl = ImageManager.adjustUrlForSize(entity.getAuthorHeadPic(), null);
        holder.authorPhoto.setImageResource(R.drawable.store_author_photo_default_img);
        holder.authorPhoto.setTag(null);
        if (!TextUtils.isEmpty(headUrl)) {
            holder.authorPhoto.setTag("StoreGodAuthorListAdapter" + headUrl);
            Drawable authorPhoto = imageMgr.getImageDrawable(headUrl, avatarListener, headUrl);
            if (authorPhoto != null) {
                holder.authorPhoto.setImageDrawable(authorPhoto);
            }
        }

        return convertView;
    }

    /**
     * Field initializers run before the constructor body, so these listeners and the handler exist
     * before the first getView; the Handler binds to the Looper of the thread that builds the
     * adapter.
     */
    final ImageManager.DrawableListener coverListener = new CoverImageListener(this);
    
    final ImageManager.DrawableListener avatarListener = new AvatarImageListener(this);
    
    Handler imageHandler = new ImageHandler(this);

    /**
     * Forwards each non-null cover as a what-1 message so the view is changed on the handler's
     * thread; a null image leaves the placeholder.
     */
    static class CoverImageListener implements ImageManager.DrawableListener {
        final StoreGodAuthorListAdapter adapter;

        CoverImageListener(StoreGodAuthorListAdapter adapter) {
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
     * Forwards each non-null author photo as a what-2 message, in the same way as the cover
     * listener.
     */
    static class AvatarImageListener implements ImageManager.DrawableListener {
        final StoreGodAuthorListAdapter adapter;

        AvatarImageListener(StoreGodAuthorListAdapter adapter) {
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
        final StoreGodAuthorListAdapter adapter;

        ImageHandler(StoreGodAuthorListAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Both codes do the same lookup by prefix plus url; a row recycled for another author no
         * longer carries the tag, so the image is dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            ImageHolder holder;
            switch (msg.what) {
                case 1:
                    if (this.adapter.listView != null) {
                        holder = (ImageHolder) msg.obj;
                        if (holder != null) {
                            DDImageView cover = (DDImageView) this.adapter.listView.findViewWithTag("StoreGodAuthorListAdapter" + holder.url);
                            if (cover != null) {
                                cover.setImageDrawable(holder.drawable);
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
                            DDImageView userHeaderView = (DDImageView) this.adapter.listView.findViewWithTag("StoreGodAuthorListAdapter" + holder.url);
                            if (userHeaderView != null) {
                                userHeaderView.setImageDrawable(holder.drawable);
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
        DDImageView cover;

        EllipsisTextView introductionText;

        TextView pennameText;

        DDImageView authorPhoto;
    }
}
