/*
 * A general prompt dialog with a header, title, message, optional input field, a check toggle and
 * two buttons. initViews binds the views and sizes the content to 80% of the screen width. Callers
 * then set texts and listeners through the setters, which write to the bound views and must run
 * after initViews.
 */
package com.dangdang.original.reader.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dangdang.original.common.ui.IDialog;
import com.dangdang.zframework.view.DDButton;
import com.dangdang.zframework.view.DDEditText;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

/**
 * 普通提示弹窗
 */
public class CommonDialog extends IDialog {

    /**
     * Starts false and is flipped by each click on the check image.
     */
    boolean checked;
    DDImageView checkImageView;
    private View closeContainer;
    private DDTextView headerView;
    private DDTextView titleView;
    private DDTextView messageView;
    private DDTextView subMessageView;
    private DDEditText inputView;
    private View inputContainer;
    private DDButton positiveButton;
    private DDButton negativeButton;
    private boolean checkEnabled = true;

    public CommonDialog(Context context) {
        super(context, 2131296281);
    }

    @Override
    public final void initViews() {
        // Inflated with a null parent, so the layout params can be null, in which case the width
        // is left as it is.
        View view = LayoutInflater.from(getContext()).inflate(2130903073, null);
        setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Example: a 1080 px wide screen gives 864 px.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            view.setLayoutParams(params);
        }

        closeContainer = findViewById(2131362007);

        checkImageView = (DDImageView) findViewById(2131362008);
        checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the old value before the flip, so it matches the state
                // after the click.
                if (checked) {
                    checkImageView.setImageResource(2130837799);
                } else {
                    checkImageView.setImageResource(2130837800);
                }
                checked = !checked;
            }
        });

        headerView = (DDTextView) findViewById(2131362009);

        titleView = (DDTextView) findViewById(2131362002);
        messageView = (DDTextView) findViewById(2131362004);
        subMessageView = (DDTextView) findViewById(2131362005);
        inputView = (DDEditText) findViewById(2131362006);
        inputContainer = findViewById(2131362010);

        positiveButton = (DDButton) findViewById(2131362012);
        negativeButton = (DDButton) findViewById(2131362011);

        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 设置负向按钮文字
     */
    public final void setNegativeText(String str) {
        negativeButton.setText(str);
    }

    /**
     * 正向按钮文字
     */
    public final void setPositiveText(String str) {
        positiveButton.setText(str);
    }

    /**
     * 设置提示内容
     */
    public final void setMessage(String str) {
        messageView.setText(str);
    }

    /**
     * 设置负向按钮的监听
     */
    public final void setNegativeListener(View.OnClickListener listener) {
        // Looks up the same view as negativeButton by id; each call replaces the previous
        // listener.
        findViewById(2131362011).setOnClickListener(listener);
    }

    /**
     * 设置正向按钮的监听
     */
    public final void setPositiveListener(View.OnClickListener listener) {
        // Each call replaces the previous listener, and this listener does not dismiss the dialog
        // on its own.
        findViewById(2131362012).setOnClickListener(listener);
    }
}
