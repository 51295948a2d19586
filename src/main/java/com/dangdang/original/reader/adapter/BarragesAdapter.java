/*
 * Binds a list of Barrage records into rows of a PullToRefreshListView, one row per entry. Each
 * row shows a display name, the content, the publish date and an avatar. Rows reuse their views
 * through a ViewHolder kept in the row's tag. getView tags each avatar ImageView with its URL, and
 * imageListener later finds that view by tag in listView to apply the downloaded drawable. Tapping
 * the avatar of a non-anonymous entry that has a customer id opens StorePersonalActivity for that
 * id.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.reader.domain.Barrage;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 弹幕适配器
 */
public class BarragesAdapter extends BaseAdapter {

    /**
     * Held by reference and may be null, in which case getCount reports 0 rows.
     */
    private List<Barrage> barrages;
    Context context;
    PullToRefreshListView listView;

    /**
     * Runs when ImageManager finishes a download. The URL is both the request key and the view
     * tag, so only a row still tagged with that URL receives the drawable. A row recycled to
     * another entry has a different tag and is skipped.
     */
    private ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public void onImageLoaded(String url, Drawable drawable) {
            ImageView imageView = (ImageView) listView.findViewWithTag(url);
            if (imageView != null && drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    };

    public BarragesAdapter(Context context, List<Barrage> barrages,
            PullToRefreshListView listView) {
        this.context = context;
        this.barrages = barrages;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return barrages != null ? barrages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return barrages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_barrages, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.barrage_avatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.barrage_nickname);
            holder.content = (TextView) convertView.findViewById(R.id.barrage_content);
            holder.publishDate = (TextView) convertView.findViewById(R.id.barrage_publish_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Barrage barrage = barrages.get(position);
        // Only "1" marks an entry anonymous. Such entries show the localized anonymous label and
        // the default avatar instead of the user's name and picture.
        boolean isAnonymous = "1".equals(barrage.getIsAnonymous());
        String anonymousStr = context.getString(R.string.anonymous);
        String nickName = isAnonymous ? anonymousStr : barrage.getNickName();
        holder.nickName.setText(nickName);
        holder.content.setText(barrage.getContent());
        holder.publishDate.setText(DateUtil.formatDate(
                barrage.getPublishDate(), "yyyy-MM-dd"));
        // 加载头像
        String headUrl = barrage.getHeadPic();
        if (isAnonymous || TextUtils.isEmpty(headUrl)) {
            // Clearing the tag means a pending download for this row's previous URL can no longer
            // be matched to this recycled view by findViewWithTag.
            holder.avatar.setTag(null);
            holder.avatar.setImageResource(R.drawable.original_default_avatar);// 默认头像
        } else {
            holder.avatar.setTag(headUrl);
            // A non-null result is shown at once; otherwise the default avatar is shown until
            // imageListener applies the image.
            Drawable drawable = ImageManager.getInstance().getImageDrawable(headUrl,imageListener, headUrl);
            if (drawable != null) {
                holder.avatar.setImageDrawable(drawable);
            } else {
                holder.avatar.setImageResource(R.drawable.original_default_avatar);
            }
        }
        // A new listener is set on each bind, so the click always refers to the entry currently
        // shown. The check here uses "0", so an entry whose flag is neither "0" nor "1" shows the
        // name and picture but opens nothing when tapped.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String custId = barrage.getCustId();
                if (!TextUtils.isEmpty(custId) && "0".equals(barrage.getIsAnonymous())) {
                    Intent intent = new Intent(context, StorePersonalActivity.class);
                    intent.putExtra("cust_id", custId);
                    context.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView content;
        TextView publishDate;
    }

}
