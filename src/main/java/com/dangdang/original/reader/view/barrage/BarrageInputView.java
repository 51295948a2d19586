/*
 * Collects barrage text with a 400-character limit, an anonymous choice, send and face buttons,
 * and a panel that can be shown or hidden. A text watcher attached in onFinishInflate runs after
 * each edit and works on the trimmed text. It sets the send button's image and clickability and
 * the remaining-count label, and cuts longer text back to 400 characters. setOnClickListener
 * routes one caller listener to the face, anonymous and send controls, and must be called after
 * inflation.
 */
package com.dangdang.original.reader.view.barrage;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.zframework.log.LogM;

/**
 * 弹幕输入视图
 */
public class BarrageInputView extends LinearLayout {
    private ImageView   faceButton;
    private LinearLayout panelLayout;

    private CheckBox anonymousCheckBox;
    ImageView        sendButton;

    EditText inputEditText;

    private TextView countText;

    public BarrageInputView(Context context) {
        super(context);
    }

    public BarrageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the label by formatting a string resource with the remaining count.
     */
    private void updateCountText(int count) {
        countText.setText(String.format(getResources().getString(
                2131231008), count));
    }

    /**
     * 获取弹幕输入框
     *
     * @return EditText
     */
    public final EditText getInputEditText() {
        return inputEditText;
    }

    /**
     * 设置输入框的文字内容
     *
     * @param text
     *            输入框的文字内容
     */
    public final void setInputText(String text) {
        if (text == null) {
            text = "";
        }

        // A null text counts as empty and gives the full 400. The count set here uses the
        // untrimmed length, but setText below fires the watcher, which recomputes it on the
        // trimmed text. For " ab ", this sets 396 and then the watcher shows 398.
        if (TextUtils.isEmpty(text)) {
            updateCountText(400);
            sendButton.setClickable(false);
        } else {
            updateCountText(400 - text.length());
            sendButton.setClickable(true);
        }
        inputEditText.setText( text);
    }

    /**
     * 获取输入框的文字内容
     *
     * @return 输入框的文字内容
     */
    public final String getInputText() {
        return inputEditText.getText().toString();
    }

    /**
     * 返回是否选中了匿名复选框
     *
     * @return 是否选中了复选框
     */
    public final boolean isAnonymous() {
        return anonymousCheckBox.isChecked();
    }

    /**
     * 显示面板视图
     */
    public final void showPanel() {
        panelLayout.setVisibility( VISIBLE);
    }

    /**
     * 隐藏面板视图
     */
    public final void hidePanel() {
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        panelLayout.setVisibility( INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogM.log(getClass().getSimpleName(), "修改样式");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        faceButton = (ImageView) findViewById(R.id.barrage_input_face);
        panelLayout = (LinearLayout) findViewById(R.id.barrage_input_panel);
        anonymousCheckBox = (CheckBox) findViewById(R.id.barrage_input_anonymous);
        sendButton = (ImageView) findViewById(R.id.barrage_input_send);
        inputEditText = (EditText) findViewById(R.id.barrage_input_edit);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are ignored, so text made only of spaces leaves the
                // send button disabled.
                String inputString = inputEditText.getText().toString()
                        .trim();
                int inputLength = inputString.length();
                boolean isEmpty = inputLength == 0;
                if (isEmpty) {
                    sendButton.setImageResource(2130837868);
                    sendButton.setClickable(false);
                } else {
                    sendButton
                            .setImageResource(2130837869);
                    sendButton.setClickable(true);
                }
                // Longer text is replaced by its first 400 trimmed characters, with the cursor at
                // the end. That setText runs this watcher again on 400 characters, so both passes
                // show 0. For example, 405 characters leave 400 and a count of 0, while 120
                // characters show 280.
                if (inputLength > 400) {
                    inputEditText.setText(inputString.substring(0,
                            400));
                    inputEditText.setSelection(inputEditText.length());
                    inputLength = 0;
                } else {
                    inputLength = 400
                            - inputLength;
                }
                updateCountText(inputLength);
            }
        });
        countText = (TextView) findViewById(R.id.barrage_input_count);
        // Starts at the full 400 before any text is typed.
        updateCountText(400);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        faceButton.setOnClickListener(listener);
        anonymousCheckBox.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
        // setOnClickListener makes a view clickable, so the send button is turned off again here
        // until the watcher sees non-blank text.
        sendButton.setClickable(false);
    }
}
