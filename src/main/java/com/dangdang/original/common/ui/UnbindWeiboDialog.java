/*
 * Builds a dialog from the unbind layout, fills its name field with the user name from
 * SinaShareHandle and lets an outside touch cancel it. The two setters attach click handlers to
 * its confirm and cancel buttons through findViewById.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dangdang.ddsharesdk.sinaapi.SinaShareHandle;
import com.dangdang.original.R;

/**
 * 解绑微博dialog
 */
public class UnbindWeiboDialog extends IDialog {
    public UnbindWeiboDialog(Context context) {
        super(context, R.style.protocol_dialog);
    }

    @Override
    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parentView = inflater.inflate(R.layout.unbind_weibo_dialog, null);

        // 设置微博昵称
        TextView textView = (TextView)parentView.findViewById(R.id.weibo_name);
        SinaShareHandle sinaShareHandle = new SinaShareHandle(getContext());
        textView.setText(sinaShareHandle.getUserName());

        // The setters find their buttons through findViewById, which sees them only once this
        // content view is set.
        setContentView(parentView);

        setCanceledOnTouchOutside(true);
    }

    /**
     * The buttons are in the content that initViews sets from the constructor.
     */
    public final void setConfirmClickListener(View.OnClickListener clickListener) {
        findViewById(R.id.confirm_unbind).setOnClickListener(clickListener);
    }

    public final void setCancelClickListener(View.OnClickListener clickListener) {
        findViewById(R.id.cancel).setOnClickListener(clickListener);
    }
}
