/*
 * Pull-to-refresh header that inflates a horizontal header layout into itself. It takes its
 * refresh icon, text view and three state labels from that layout, and its reset does nothing.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.zframework.view.pulltorefresh.LoadingLayout;

public class DDLoadingLayout extends LoadingLayout {

    public DDLoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context, mode, releaseLabel, pullLabel, refreshingLabel);
    }

    @Override
    protected final void initLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        // Inflating with this as the root attaches the layout and returns this view, so the
        // lookups below search the attached header.
        ViewGroup headerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_horizontal, this);
        // 刷新图标
        headerImage = headerView.findViewById(R.id.pull_to_refresh_image);
        // 刷新文字
        headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);

        this.refreshingLabel = refreshingLabel;
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
    }

    /**
     * Replaces the superclass reset with an empty body, so resetting leaves the icon and text as
     * they are.
     */
    @Override
    public final void reset() {
    }
}
