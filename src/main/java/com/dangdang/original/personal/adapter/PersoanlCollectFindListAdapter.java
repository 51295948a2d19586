/*
 * Adapts a list of FindRecord items for a list widget and reuses row views through a ViewHolder
 * stored in each row's tag. setRecords swaps in a new list and refreshes the widget, and getView
 * fills each row from the record's type and name plus fixed texts. A DrawableListener can receive
 * loaded images and post each one as a message to a Handler. The Handler finds the matching image
 * view under parentView by a tag built from a prefix and the image URL, and sets the drawable on
 * it.
 */
package com.dangdang.original.personal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.personal.domain.FindRecord;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人收藏的发现列表适配器
 */
public class PersoanlCollectFindListAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater for the row layout.
     */
    private Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setRecords is first called.
     */
    private List<FindRecord> records = new ArrayList<FindRecord>();

    /**
     * Root view searched for tagged image views when a drawable arrives. If it is null, loaded
     * images are dropped.
     */
    View parentView;

    public PersoanlCollectFindListAdapter(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    public final void setRecords(List<FindRecord> recordsTemp) {
        // A null argument is ignored and the previous records stay. Otherwise the given list is
        // kept by reference, not copied, so later changes to it appear on the next refresh.
        if (null != recordsTemp) {
            this.records = recordsTemp;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids follow positions, not records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // its tag is reused, so each bind must reset any state it changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.zz_personal_activitys_collect_find_list_item, null);
            holder = new ViewHolder();
            holder.image = (DDImageView) convertView
                    .findViewById(R.id.rank_item_icons);

            holder.title = (EllipsisTextView) convertView
                    .findViewById(R.id.rank_item_title);

            holder.subtitle = (EllipsisTextView) convertView
                    .findViewById(R.id.rank_item_subtitle);

            holder.type = (TextView) convertView
                    .findViewById(R.id.tv_item_type);

            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_delete);

            holder.dateLabel = (TextView) convertView.findViewById(R.id.labeltexts);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FindRecord data = records.get(position);


        holder.title.setText("当你回头张望 ");
        holder.title.setMaxLines(2);
        holder.subtitle.setText("原以为早已生死两茫茫，怎料得他换了个身份成为富贵少东家" +
                "原以为早已生死两茫茫，怎料得他换了个身份成为富贵少东家" +
                "原以为早已生死两茫茫，怎料得他换了个身份成为富贵少东家" +
                "原以为早已生死两茫茫，怎料得他换了个身份成为富贵少东家");
        holder.subtitle.setMaxLines(2);


        holder.type.setText(data.getFind_type());

        // Both visibilities are reset first because a recycled row may still carry another
        // record's state. A name of "0" shows the date label and keeps the image, "1" keeps only
        // the image, and any other value, null included, hides the image and keeps the label
        // hidden.
        holder.image.setVisibility(View.VISIBLE);
        holder.dateLabel.setVisibility(View.GONE);
        if ("0".equals(data.getFind_name())) {
            holder.dateLabel.setVisibility(View.VISIBLE);
            holder.dateLabel.setText("09 oct");
        } else if (!"1".equals(data.getFind_name())) {
            holder.image.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled row never reuses an older row's
        // listener.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TODO : 删除事件
                UiUtil.showToast("删除");

            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout deleteLayout;
        DDImageView image;
        EllipsisTextView title;
        EllipsisTextView subtitle;
        TextView type;
        TextView dateLabel;

    }

    final DrawableListener drawableListener = new DrawableListener() {

        @Override
        public final void onImageLoaded(String url, Drawable drawable) {
            // A null drawable is ignored; otherwise the URL and drawable travel together as
            // message 1.
            if (drawable != null) {
                ImageHolder holder = new ImageHolder();
                holder.key = url;
                holder.drawable = drawable;

                Message message = handler.obtainMessage(1);
                message.obj = holder;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * Pairs an image URL with its drawable so both fit in one Message's obj.
     */
    static class ImageHolder {
        String key;
        Drawable drawable;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (parentView != null) {
                        ImageHolder holder = (ImageHolder) msg.obj;
                        if (holder != null) {
                            // The view must carry the tag "collectfindListAdapter" plus the exact
                            // URL. If no view has that tag, the drawable is dropped.
                            DDImageView imageView = (DDImageView) parentView.findViewWithTag("collectfindListAdapter" + holder.key);
                            if (imageView != null) {
                                imageView.setImageDrawable(holder.drawable);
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
