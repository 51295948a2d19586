/*
 * Adapts RecommendApp entries into rows with an icon, name, intro and one action button whose
 * label depends on the app's state on the device. addApps appends entries and refreshes the
 * widget. getView picks the label by checking whether the package is installed and, if not,
 * whether a downloaded file still exists at the path saved in the given SharedPreferences under
 * the app's URL. Button taps go to the OnItemListener, which is the Context given to the
 * constructor. Loaded drawables can be posted to a Handler that sets them on tagged image views
 * under parentView.
 */
package com.dangdang.original.personal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.RecommendApp;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.view.DDImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用列表适配器
 */

public class PersonalAppListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null until the first addApps call; getCount and getView read it directly, so addApps must
     * run before the list is shown.
     */
    private List<RecommendApp> apps;
    OnItemListener itemListener;
    View parentView;
    /**
     * Maps an app's download URL to the local path of its downloaded file.
     */
    private SharedPreferences preferences;

    public PersonalAppListAdapter(Context context, View parentView, SharedPreferences preferences) {
        this.context = context;
        // The context must implement OnItemListener, or this cast throws ClassCastException during
        // construction.
        this.itemListener = (OnItemListener) context;
        this.parentView = parentView;
        this.preferences = preferences;
    }

    /**
     * 判断应用是否已经安装到手机
     *
     * @param packageName 应用程序的包名
     * @return is_install ,true:应用已安装到手机 false:应用未安装到手机
     */
    private boolean isInstalled(String packageName) {
        // A null or empty name returns false without any lookup. Otherwise a successful
        // getApplicationInfo means installed, and NameNotFoundException leaves the result false.
        boolean is_install = false;
        if (null != packageName && !"".equals(packageName)) {
            try {
                context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                is_install = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        return is_install;
    }

    /**
     * 添加应用数据
     *
     * @param apps
     */
    public final void addApps(List<RecommendApp> apps) {
        // The list is created even when the argument is null, so getCount then returns 0 instead
        // of failing.
        if (null == this.apps) {
            this.apps = new ArrayList<RecommendApp>();
        }
        if (null != apps) {
            // Entries are appended, duplicates included, and only a non-null argument triggers a
            // refresh.
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.zz_personalactivitys_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.intro = (TextView) convertView.findViewById(R.id.intro);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.actionButton = (Button) convertView.findViewById(R.id.action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final RecommendApp app = apps.get(position);
        // A missing key yields "", which the isEmpty check below treats as not downloaded.
        String path = preferences.getString(app.getAppUrl(), "");
        File file = new File(path);
        // Label priority: installed gives opened; not installed with a saved path whose file
        // exists gives install; anything else gives download. An app that is not installed and
        // whose saved path points to a deleted file therefore shows download.
        if (isInstalled(app.getPackageName())) {
            holder.actionButton.setText(R.string.personal_app_opened);
        } else {
            if (!StringUtil.isEmpty(path) && file.exists()) {
                holder.actionButton.setText(R.string.personal_app_install);
            } else {
                holder.actionButton.setText(R.string.personal_app_download);
            }
        }
        // The icon drawable is taken directly from the RecommendApp; this bind does not use the
        // image loader.
        holder.icon.setImageDrawable(app.getIcon());
        holder.intro.setText(app.getIntro());
        holder.name.setText(app.getName());
        // A fresh listener on each bind makes a recycled button report the app of its current row.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemListener.onItemClick(app);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView intro;
        TextView name;
        Button actionButton;

    }

    /**
     * Receives every action-button tap with that row's RecommendApp, whatever label the button
     * shows, so the listener decides whether to open, install or download.
     */
    public interface OnItemListener {

        /**
         * 点击不同项目的监听器
         */
        public void onItemClick(RecommendApp app);
    }

    final DrawableListener drawableListener = new DrawableListener() {

        @Override
        public final void onImageLoaded(String url, Drawable drawable) {
            // A null drawable is ignored; otherwise the URL and drawable are sent together as
            // message 1.
            if (null != drawable) {
                ImageHolder holder = new ImageHolder();
                holder.key = url;
                holder.drawable = drawable;
                Message message = handler.obtainMessage(1);
                message.obj = holder;
                handler.sendMessage(message);
            }
        }
    };

    static class ImageHolder {
        String key;
        Drawable drawable;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != parentView) {
                        ImageHolder holder = (ImageHolder) msg.obj;
                        if (null != holder) {
                            // The view must carry the tag "PersonalAppListAdapter" plus the exact
                            // URL. If no view has that tag, the drawable is dropped.
                            DDImageView imageView = (DDImageView) parentView.findViewWithTag("PersonalAppListAdapter" + holder.key);
                            if (null != imageView) {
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
