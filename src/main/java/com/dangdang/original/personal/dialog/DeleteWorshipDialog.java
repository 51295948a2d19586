/*
 * Shows a full-screen confirmation dialog for one WorshipRecord, with its avatar and nickname, and
 * reports the choice through IDeleteWorshipListener. The constructor sets the layout, wires the
 * views to one shared click listener and starts the avatar load. Tapping the outer layout or
 * cancel dismisses the dialog and calls onCancel; confirm dismisses it and calls onDelete with the
 * same record. A cancel that comes through Dialog's own cancel path reaches only the logging
 * OnCancelListener, not the listener.
 */
package com.dangdang.original.personal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.image.ImageManager;

public class DeleteWorshipDialog extends Dialog
{
    /**
     * Callback for the user's choice; the dialog calls at most one method per button tap and skips
     * the call when the listener is null.
     */
    public interface IDeleteWorshipListener
    {
        void onDelete(WorshipRecord record);

        void onCancel();
    }

    IDeleteWorshipListener listener;
    private Context context;
    WorshipRecord record;
    ImageView avatar;
    private TextView nickName;
    private Button cancelButton;
    private Button confirmButton;

    public DeleteWorshipDialog(Context context, WorshipRecord record, IDeleteWorshipListener listener)
    {
        super(context, R.style.DialogStyle);
        this.listener = listener;
        this.record = record;
        this.context = context;

        setContentView(R.layout.personal_worship_delete_dialog);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.worship_delete_outside);
        // The outer layout surrounds the content, so a tap on it counts the same as the cancel
        // button.
        layout.setOnClickListener(clickListener);

        avatar = (ImageView) findViewById(R.id.worship_delete_avatar);
        nickName = (TextView) findViewById(R.id.worship_delete_nick_name);
        cancelButton = (Button) findViewById(R.id.worship_delete_cancel);
        confirmButton = (Button) findViewById(R.id.worship_delete_confirm);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        setCanceledOnTouchOutside(true);

        // This path only logs; IDeleteWorshipListener.onCancel is not called here.
        setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                LogM.d(DeleteWorshipDialog.this.getClass().getSimpleName(), "onCancel cancel ");
            }
        });

        String url = this.record.getCustImg();
        avatar.setTag(url);
        Drawable drawable = ImageManager.getInstance().getImageDrawable(url, imageListener, url);
        // A null drawable leaves the layout's default image in place until imageListener supplies
        // the loaded one.
        if(drawable != null)
        {
            avatar.setImageDrawable(drawable);
        }

        nickName.setText(this.record.getNickName());

    }

    /**
     * Instance field initializers run after super() but before the rest of the constructor body,
     * so this listener and imageListener are already set when the constructor wires them.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            LogM.d(DeleteWorshipDialog.this.getClass().getSimpleName(), "onClick ");
            switch(v.getId())
            {
            case R.id.worship_delete_outside:
            case R.id.worship_delete_cancel:
                // The dialog is dismissed before the callback runs, so the callback sees it
                // closed.
                dismiss();
                if(listener != null)
                {
                    listener.onCancel();
                }
                break;
            case R.id.worship_delete_confirm:
                dismiss();
                if(listener != null)
                {
                    listener.onDelete(record);
                }
                break;
            }

        }
    };
    /**
     * The token is not checked, because the dialog shows a single avatar.
     */
    private ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener()
    {
        @Override
        public void onImageLoaded(String token, final Drawable drawable)
        {
            avatar.setImageDrawable(drawable);
        }
    };

    @Override
    public void show()
    {
        // The window settings are applied on every show, just before super.show, and they request
        // full width and height.
        final Window window = getWindow();
        window.setWindowAnimations(R.style.DialogNoAnimationStyle);
        window.setGravity(Gravity.CENTER);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        super.show();
    }
}
