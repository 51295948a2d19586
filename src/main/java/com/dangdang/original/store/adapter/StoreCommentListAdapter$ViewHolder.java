package com.dangdang.original.store.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.common.ui.AdaptiveImageView;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.StarRate;
import com.dangdang.zframework.view.CircularImage;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

/**
 * Caches the child views of one row. It is stored as the row's tag, while image tags sit on child
 * views, so the two never collide in findViewWithTag.
 */
class StoreCommentListAdapter$ViewHolder {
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
