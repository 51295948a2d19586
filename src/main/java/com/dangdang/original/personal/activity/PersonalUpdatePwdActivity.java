/*
 * Password-change screen. init binds the old, new and confirm password fields and a checkbox.
 * Toggling the checkbox switches all three fields between visible and masked password input. The
 * data and UI message callbacks do nothing. Tapping the right icon shows a toast and then runs the
 * base handling.
 */
package com.dangdang.original.personal.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import com.dangdang.original.R;
import com.dangdang.zframework.utils.UiUtil;

public class PersonalUpdatePwdActivity extends PersonalBaseActivity {
	EditText oldPwdEdit;
	private CheckBox showPasswordCheck;

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_update_pwd);
		super.init(savedInstanceState);
		showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_password);
		oldPwdEdit = (EditText) findViewById(R.id.et_old_password);
		newPwdEdit = (EditText) findViewById(R.id.et_new_password);
		confirmPwdEdit = (EditText) findViewById(R.id.et_confirm_new_password);
		// All three fields always share one input type, so the checkbox reveals or masks them
		// together.
		showPasswordCheck
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							oldPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							newPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							confirmPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

						} else {
							oldPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							newPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							confirmPwdEdit
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	EditText newPwdEdit;
	EditText confirmPwdEdit;

	@Override
	public void onDataMessage(Message msg) {

	}

	@Override
	public void onUiMessage(Message msg) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void back() {
		// Hides the keyboard before the base back handling runs.
		UiUtil.hideSoftInput(this);
		super.back();
	}

	@Override
	public void rightIconOnClick(View v) {
		// The toast is shown before the base class handles the click.
		UiUtil.showToast("修改密码");
		super.rightIconOnClick(v);
	}

	@Override
	public int getPageType() {
		return 3;
	}
}
