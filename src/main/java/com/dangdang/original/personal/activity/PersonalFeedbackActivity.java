/*
 * Lets the user write feedback of up to maxLength characters, give a phone number or email, and
 * submit it from the title bar's right icon. It also offers a bottom dialog for dialling one of
 * two hotline numbers. The hotline numbers and the QQ number come from the cached Airline config;
 * when any of the three shown texts is empty, a "get" GetSuggetionRequest fetches them, and
 * onDataMessage writes the reply to the views and back to the config. The inherited loading flag
 * gates both the "get" and the "save" request, and a reply to the "save" request closes the
 * screen. Failures reach onUiMessage as error toasts.
 */
package com.dangdang.original.personal.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.BottomDialog;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetSuggetionRequest;
import com.dangdang.original.personal.domain.Airline;
import com.dangdang.original.personal.domain.ContactInfo;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.ConfigManager;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDButton;

/**
 * 意见反馈
 */
public class PersonalFeedbackActivity extends PersonalBaseActivity implements TextWatcher, View.OnClickListener {
    private View dialogView;
    private BottomDialog bottomDialog;
    private RelativeLayout dialogRoot;
    private TextView countText;
    private EditText feedbackEdit;
    private AccountManager accountManager;
    private PersonalUser user;
    private DDButton callButton;
    private DDButton secondCallButton;
    private DDButton cancelButton;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Text captured in beforeTextChanged; afterTextChanged reads its length to decide whether to
     * truncate.
     */
    private CharSequence textBeforeChange;
    private int maxLength = 500;
    private OriginalConfigManager configManager;
    private Airline airline;
    private TextView qqText;
    EditText contactEdit;
    /**
     * Live Editable of the contact field, set on each change; stays null until the user edits it.
     */
    CharSequence savedInput;
    Button clearButton;

    @Override
    protected final void init(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws when the window
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_personal_feedback);
        super.init(savedInstanceState);
        configManager = OriginalConfigManager.getInstance();
        accountManager = AccountManager.getInstance();
        user = accountManager.getUser();
        handler = new MyHandler(this);
        // Inflated without a parent because BottomDialog hosts it; the dialog's buttons are looked
        // up from this view, not the activity.
        dialogView = LayoutInflater.from(this).inflate(R.layout.v_feedback_dialog, null);
        callButton = (DDButton) dialogView.findViewById(R.id.feedback_call);
        secondCallButton = (DDButton) dialogView.findViewById(R.id.feedback_call_second);
        cancelButton = (DDButton) dialogView.findViewById(R.id.feedback_call_cancel);
        bottomDialog = new BottomDialog(this, dialogView);
        // Taps outside the dialog do not close it, so the cancel button or a dial button is the
        // way out.
        bottomDialog.disableCancelOnTouchOutside();
        feedbackEdit = (EditText) findViewById(R.id.a_feedback_edit);
        dialogRoot = (RelativeLayout) findViewById(R.id.feedback_dialog_root);
        qqText = (TextView) findViewById(R.id.feedback_qq_num);
        countText = (TextView) findViewById(R.id.a_feedback_text);
        contactEdit = (EditText) findViewById(R.id.feedback_contact_phone_email);
        clearButton = (Button) findViewById(R.id.clear_button);
        rootView = (ViewGroup) getWindow().getDecorView();
        airline = configManager.getAirline();
        if (airline != null) {
            secondCallButton.setText(airline.getAirline_phone());
            callButton.setText(airline.getAirline_call());
            qqText.setText(getString(R.string.feedback_qq_prefix) + airline.getAirline_qq());
        }
        // A contact saved earlier in config wins; otherwise an account with login type "dd"
        // supplies its phone, or its email when the phone is empty.
        if (!"".equals(configManager.getPhoneOrEmail())) {
            contactEdit.setText(configManager.getPhoneOrEmail());
        } else if (user != null && "dd".equals(user.getLoginType())) {
            String phone = user.getPhone();
            String email = "";
            if (StringUtil.isEmpty(phone)) {
                email = user.getEmail();
                phone = email;
            }
            contactEdit.setText(phone);
        }
        countText.setText("0/" + maxLength);
        dialogRoot.setOnClickListener(this);
        callButton.setOnClickListener(this);
        secondCallButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The clear button is hidden whenever the contact field loses focus and is shown on focus
        // only if the field already has text.
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearButton.setVisibility(View.GONE);
                } else if (hasFocus && !StringUtil.isEmpty(contactEdit.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                String str = s.toString();
                if (!"".equals(str)) {
                    clearButton.setVisibility(View.VISIBLE);
                    // The hint is removed while text is present and restored from address_hint
                    // once the field is emptied.
                    contactEdit.setHint("");
                } else {
                    contactEdit.setHint(getString(R.string.address_hint));
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                savedInput = s;
            }
        });
        feedbackEdit.addTextChangedListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Full width, bottom-left gravity and ADJUST_RESIZE make the window shrink above the soft
        // keyboard instead of being covered by it.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setAttributes(windowParams);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Fetches contact info only if a hotline or QQ text is still empty after applying the
        // cached Airline, so a complete cache skips the network call.
        if ((StringUtil.isEmpty(secondCallButton.getText().toString()) || StringUtil.isEmpty(callButton.getText()
                .toString()) || StringUtil.isEmpty(qqText.getText().toString())) && !loading) {
            loading = true;
            showLoading(rootView, 0);
            GetSuggetionRequest request = new GetSuggetionRequest("get", handler);
            sendRequest(request);
        }
    }

    @Override
    protected final void releaseResources() {
    }

    @Override
    public final int getPageType() {
        return 13;
    }


    @Override
    public final void onUiMessage(Message msg) {
        // Two specific error codes get their own toast strings; any other code, or a failed
        // "save", shows the generic failure toast.
        if (msg == null || !(msg.obj instanceof ResultExpCode)) {
            return;
        }
        ResultExpCode resultExpCode = (ResultExpCode) msg.obj;
        if ("10006".equals(resultExpCode.errorCode)) {
            UiUtil.showToast(R.string.c_content_with_bad_words);
        } else if ("9998".equals(resultExpCode.errorCode)) {
            UiUtil.showToast(R.string.c_content_no_more);
        } else {
            UiUtil.showToast(R.string.c_content_failed);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Updates the counter, e.g. "37/500".
        String length = editable.length() + "/" + maxLength;
        countText.setText(length);
        selectionStart = feedbackEdit.getSelectionStart();
        selectionEnd = feedbackEdit.getSelectionEnd();
        // When the captured text exceeds maxLength, everything past index maxLength is deleted and
        // the cursor moves to the end; pasting 520 characters keeps the first 500. The re-set text
        // is no longer over the limit, so the nested callback does not truncate again.
        if (textBeforeChange.length() > maxLength) {
            editable.delete(maxLength, editable.length());
            feedbackEdit.setText(editable);
            feedbackEdit.setSelection(feedbackEdit.getText().toString().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textBeforeChange = s;
    }


    @Override
    public final void onDataMessage(Message msg) {
        // A ResultExpCode here is the reply to the "save" request, so the screen thanks the user
        // and closes; any other payload is the ContactInfo from the "get" request.
        if (msg.obj instanceof ResultExpCode) {
            UiUtil.showToast("感谢您的反馈！");
            back();
        } else {
            ContactInfo contactInfo = (ContactInfo) msg.obj;
            if (contactInfo != null) {
                // Limit -1 keeps trailing empty parts, so "A;" yields ["A", ""], and a value with
                // no ";" yields a single part, leaving the second number as "".
                String[] hotLineParts = contactInfo.getHotLine().split(";", -1);
                String phone_prime = hotLineParts[0];
                String phone_second = hotLineParts.length > 1 ? hotLineParts[1] : "";
                // Built-in numbers fill a button only when its parsed part is empty.
                callButton.setText(StringUtil.isEmpty(phone_prime) ? "400-555-0100" : phone_prime);
                secondCallButton.setText(StringUtil.isEmpty(phone_second) ? "010-5550100" : phone_second);
                String qq = StringUtil.isEmpty(contactInfo.getQq()) ? "100000001" : contactInfo.getQq();
                qqText.setText(getString(R.string.feedback_qq_prefix) + qq);
                // The airline cache stores the parsed numbers without the built-in fallbacks,
                // while the QQ value stored is the one shown, fallback included.
                airline.setAirline_phone(phone_second);
                airline.setAirline_call(phone_prime);
                airline.setAirline_qq(qq);
                configManager.saveAirline(airline);
            }
        }

    }

    @Override
    protected final void back() {
        super.back();
        // Hides the soft keyboard after the base back handling so it does not stay open.
        UiUtil.hideSoftInput(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_dialog_root:
                if (bottomDialog != null) {
                    bottomDialog.show();
                }
                break;
            case R.id.feedback_call:
                dialNumber(callButton.getText().toString());
                break;
            case R.id.feedback_call_second:
                dialNumber(secondCallButton.getText().toString());
                break;
            case R.id.feedback_call_cancel:
                if (bottomDialog != null) {
                    bottomDialog.dismiss();
                }
                break;
            // Moves focus to the feedback field first, then clears the contact only while the
            // clear button is shown and the user has edited it. Saving the empty text makes the
            // next init skip the saved-contact branch and prefill from the account.
            case R.id.clear_button:
                feedbackEdit.setFocusable(true);
                feedbackEdit.requestFocus();
                feedbackEdit.setFocusableInTouchMode(true);
                if (clearButton.isShown()) {
                    if (savedInput != null) {
                        contactEdit.setText("");
                        configManager.savePhoneOrEmail(contactEdit.getText().toString());
                    }
                }

                break;
            case R.id.feedback_contact_phone_email:
                contactEdit.setFocusable(true);
                contactEdit.requestFocus();
                contactEdit.setFocusableInTouchMode(true);
                // Puts the cursor at the end of the last edited contact text.
                contactEdit.setSelection(savedInput.length());
                break;
        }
    }

    /**
     * 拨号
     *
     * @param number 电话号码
     */
    private void dialNumber(String number) {
        try {
            if (!StringUtil.isEmpty(number)) {
                String uri = "tel:" + number;
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself; NEW_TASK lets it start from the application context.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {
            LogM.debug(logTag, e.toString());
            Toast.makeText(getApplicationContext(), R.string.feedback_dial_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void rightIconOnClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Does nothing when the feedback is empty or a request is in flight. The length check uses
        // the trimmed text, and the contact must pass the email or phone-number test before a POST
        // "save" request carries the contact, the device id and the content.
        if (!StringUtil.isEmpty(feedbackEdit.getText().toString()) && !loading) {
            if (feedbackEdit.getText().toString().trim().length() > maxLength) {
                UiUtil.showToast("昵称不能超过12个字符");
            } else if (StringUtil.isEmail(contactEdit.getText().toString()) || StringUtil.isPhoneNumber(contactEdit.getText().toString())) {
                loading = true;
                showLoading(rootView, 0);
                GetSuggetionRequest request = new GetSuggetionRequest("save", handler);
                String contactStr = contactEdit.getText().toString();
                request.setContact(contactStr, new ConfigManager(this).getDeviceId());
                request.setHttpMode(RequestConstant.HttpMode.POST);
                request.setContent(feedbackEdit.getText().toString());
                sendRequest(request);
            } else {
                UiUtil.showToast("请输入正确的邮箱或手机");
            }
        }
        // Runs the base right-icon handling whether or not a request was sent; only the fast-click
        // guard skips it.
        super.rightIconOnClick(view);
    }

}
