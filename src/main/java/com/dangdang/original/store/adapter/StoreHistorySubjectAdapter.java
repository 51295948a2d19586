/*
 * Shows special-topic history entries as image rows in an AbsListView, loading each cover through
 * ImageManager. getView shows a cached drawable at once, or a default image, and tags the image
 * view with IMAGE_HEAD plus the URL. When a load finishes, imageListener wraps the result in a
 * message, and handler finds the view by that tag and sets the drawable. addTopics appends entries
 * and refreshes the list, while clear drops pending image messages and empties the list.
 */
package com.dangdang.original.store.adapter;

import android.annotation.SuppressLint;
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

import com.dangdang.original.R;
import com.dangdang.original.store.domain.StoreSpecialTopicHistoryListHolder.SpecialTopic;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题 历史列表 适配器
 * 
 */
public class StoreHistorySubjectAdapter extends BaseAdapter {
    /**
     * Created lazily by the first addTopics call, so it stays null until data arrives; getCount
     * treats null as zero rows.
     */
    private List<SpecialTopic> topics;
    private LayoutInflater inflater;
    /**
     * Searched by handler for the image view whose tag matches a finished load; if it is null,
     * loaded images are dropped.
     */
    AbsListView listView;

    public StoreHistorySubjectAdapter(Context context, AbsListView listView) {
        inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    public final List<SpecialTopic> getTopics() {
        return topics;
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate pages of topics, and it redraws
     * the list through notifyDataSetChanged.
     */
    public final void addTopics(List<SpecialTopic> newList) {
        if (topics == null) {
            topics = new ArrayList<SpecialTopic>();
        }
        topics.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Removes queued MESSAGE_SET_IMAGE messages first, so an image load that finished earlier
     * cannot set a drawable on a row after the list is emptied.
     */
    public final void clear() {
        if (handler != null)
            handler.removeMessages(MESSAGE_SET_IMAGE);
        if (topics != null)
            topics.clear();
    }

    @Override
    public int getCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused: the holder stored as the view's tag saves
        // findViewById calls when a recycled convertView comes back.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 子项布局
            convertView = inflater.inflate(R.layout.store_history_subject_item, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (DDImageView) convertView.findViewById(R.id.image);
            viewHolder.separator = convertView.findViewById(R.id.separator);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SpecialTopic topic = topics.get(position);

        // 分割线, 最后一个没有
        if (position == topics.size() - 1) {
            viewHolder.separator.setVisibility(View.GONE);
        } else {
            viewHolder.separator.setVisibility(View.VISIBLE);
        }

        // 封面
        String pic = topic.getPicPath();
        if (!TextUtils.isEmpty(pic)) {
            ImageManager imageManager = ImageManager.getInstance();
            // The same adjusted URL serves as the request key and as the suffix of the view tag,
            // so handler can find this view again from the key in onImageLoaded.
            pic = ImageManager.adjustUrlForSize(pic, null);
            viewHolder.image.setTag(IMAGE_HEAD + pic);
            Drawable d = imageManager.getImageDrawable(pic, imageListener, pic);
            if (d != null)
                viewHolder.image.setImageDrawable(d);
            else
                viewHolder.image.setImageResource(R.drawable.store_item_img_default);
        } else {
            // Clears the tag so that a recycled view which had an image request still pending is
            // no longer matched when that request finishes.
            viewHolder.image.setTag(null);
            viewHolder.image.setImageResource(R.drawable.store_item_img_default);
        }
        return convertView;
    }

    static class ViewHolder {
        DDImageView image;
        View separator;
    }

    /**
     * Pairs a load key with its drawable so that both fit in one Message.obj.
     */
    static class ImageHolder {
        String key;
        Drawable drawable;
    }

    static final int MESSAGE_SET_IMAGE = 1;
    private static final String IMAGE_HEAD = "StoreCommentListAdapter";
    /**
     * Ignores null drawables, leaving the default image in place. It does not touch views itself
     * but posts to handler, which runs on the thread that created the adapter.
     */
    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public final void onImageLoaded(String key, Drawable drawable) {
            if (drawable != null) {
                ImageHolder imageHolder = new ImageHolder();
                imageHolder.key = key;
                imageHolder.drawable = drawable;
                Message message = handler.obtainMessage(MESSAGE_SET_IMAGE);
                message.obj = imageHolder;
                handler.sendMessage(message);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SET_IMAGE:
                if (listView != null) {
                    ImageHolder holder = (ImageHolder) msg.obj;
                    if (holder != null) {
                        // Looks up by tag rather than by position, so a row scrolled off and
                        // reused for another URL no longer matches and the late image is dropped.
                        DDImageView image = (DDImageView) listView.findViewWithTag(IMAGE_HEAD + holder.key);
                        if (image != null) {
                            image.setImageDrawable(holder.drawable);
                        }
                    }
                }
                break;

            default:
                break;
            }
        }
    };

}
