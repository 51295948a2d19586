/*
 * Lets the signed-in user change their nickname, gender and avatar. init binds the views and
 * builds two bottom dialogs: one for gender and one for choosing between the camera and the
 * gallery. It then calls loadUserInfo and loadAvatar. Avatar changes run camera (request 0) or
 * gallery (request 1), then the crop screen (request 2), then saveCroppedBitmap and uploadAvatar;
 * a success reply (181) puts the saved crop into the image caches. A nickname is submitted from
 * the clear view and confirmed in onDataMessage (225) or rejected in onUiMessage (226). Gender
 * changes are saved locally at once through selectGender.
 */
package com.dangdang.original.personal.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.ui.BottomDialog;
import com.dangdang.original.common.util.Blur;
import com.dangdang.original.common.util.ScreenShot;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.ChangePersonalNicknameRequest;
import com.dangdang.original.network.request.UploadFileRequest;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.pay.ali.Base64;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.utils.BitmapUtil;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.CircularImage;
import com.dangdang.zframework.view.DDImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Acts as the TextWatcher and focus listener for the nickname field, and as the click listener for
 * the screen's views and for the buttons inside both dialogs.
 */
public class PersonalUpdateInfoActivity extends PersonalBaseActivity implements
		TextWatcher, OnClickListener, OnFocusChangeListener {

	private LinearLayout ll_container;

	private RelativeLayout update_info_avatar_layout;
	private View rl_headerView;
	private EditText update_info_nickname_edittext, update_info_gender_edittext;
	private TextView update_info_gender_text_view;
	private TextView update_info_nickname_text_view_clear;
	/**
	 * The last Editable passed to afterTextChanged. It is read when handling a successful nickname
	 * change. It is set during init because loadUserInfo's setText fires the watcher.
	 */
	private CharSequence text;
	private PersonalUser user;

	private AccountManager accountManager;

	private ImageManager imageManager;

	private DDImageView iv_blur_main;

	private Bitmap screenShot;
	/**
	 * Reused for both the camera target file and the crop file; it holds whichever was created
	 * last.
	 */
	private File tempFile;
	private CircularImage iv_account_avatar;
	BottomDialog popDialog, popDialog1;
	private Button btnTakePhoto, btnSelectPhoto;
	private DDImageView ivFemale, ivSecret, ivMale, iv_update_info_nickname;

	private Uri cameraImageUri;

	private RelativeLayout rl_female, rl_secret, rl_male;

	private TextView tvMale, tvFemale, tvSecret;

	private View viewDialog, viewDialog1;

	@Override
	protected void releaseResources() {
		UiUtil.hideSoftInput(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		setContentView(R.layout.activity_personal_update_info);
		super.init(savedInstanceState);
		// handler is passed to the nickname and upload requests; rootView is searched by tag in
		// handler4.
		handler = new MyHandler(this);
		rootView = (ViewGroup) this.getWindow().getDecorView();
		accountManager = AccountManager.getInstance();
		imageManager = ImageManager.getInstance();
		// Fixed file names under imageDir, so each new capture or crop overwrites the previous
		// one.
		takePhotoPath = imageDir + File.separator + "takePhoto.jpg";
		cropPhotoPath = imageDir + File.separator + "cropPhoto.jpg";
		// 关联控件
		update_info_avatar_layout = (RelativeLayout) findViewById(R.id.update_info_avatar_layout);
		rl_headerView = findViewById(R.id.rl_headerView);
		iv_blur_main = (DDImageView) findViewById(R.id.iv_blur_main);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);

		update_info_nickname_edittext = (EditText) findViewById(R.id.update_info_nickname_edittext);
		update_info_gender_edittext = (EditText) findViewById(R.id.update_info_gender_edittext);
		// With no input type, this field never opens a keyboard; resetFocus uses it only as a
		// place to park focus.
		update_info_gender_edittext.setInputType(InputType.TYPE_NULL); // disable
																		// soft
																		// keyboard
		update_info_gender_text_view = (TextView) findViewById(R.id.update_info_gender_text_view);
		update_info_nickname_text_view_clear = (TextView) findViewById(R.id.update_info_nickname_text_view_clear);
		iv_account_avatar = (CircularImage) findViewById(R.id.iv_account_avatar);
		iv_update_info_nickname = (DDImageView) findViewById(R.id.iv_update_info_nickname);
		// 注册监听器
		findViewById(R.id.rl_update_info_root).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the touch continue to child views after focus is taken off
				// the nickname field.
				resetFocus();
				return false;
			}
		});
		iv_account_avatar.setOnClickListener(this);
		update_info_avatar_layout.setOnClickListener(this);
		update_info_nickname_edittext.setOnFocusChangeListener(this);
		update_info_nickname_edittext.addTextChangedListener(this);
		update_info_nickname_text_view_clear.setOnClickListener(this);
		iv_blur_main.setOnClickListener(this);
		rootView = (ViewGroup) getWindow().getDecorView();
		// 性别选框
		viewDialog = LayoutInflater.from(this).inflate(
				R.layout.framelayout_select_gender, null);

		rl_female = (RelativeLayout) viewDialog
				.findViewById(R.id.rl_female_layout);
		rl_male = (RelativeLayout) viewDialog.findViewById(R.id.rl_male_layout);
		rl_secret = (RelativeLayout) viewDialog
				.findViewById(R.id.rl_secret_layout);
		tvMale = (TextView) viewDialog.findViewById(R.id.tv_male);
		tvFemale = (TextView) viewDialog.findViewById(R.id.tv_female);
		tvSecret = (TextView) viewDialog.findViewById(R.id.tv_secret);
		ivSecret = (DDImageView) viewDialog.findViewById(R.id.iv_secret);
		ivMale = (DDImageView) viewDialog.findViewById(R.id.iv_male);
		ivFemale = (DDImageView) viewDialog.findViewById(R.id.iv_female);

		rl_female.setOnClickListener(PersonalUpdateInfoActivity.this);

		rl_male.setOnClickListener(PersonalUpdateInfoActivity.this);
		rl_secret.setOnClickListener(PersonalUpdateInfoActivity.this);
		// This reads the label's initial layout text, because loadUserInfo has not run yet;
		// loadUserInfo later calls selectGender, which sets the final selection state.
		String selectedGener = update_info_gender_text_view.getText()
				.toString();
		if (getString(R.string.gender_male).equals(selectedGener)) {
			tvMale.setSelected(true);
			ivMale.setVisibility(View.VISIBLE);
		} else if (getString(R.string.gender_female).equals(selectedGener)) {
			tvFemale.setSelected(true);
			ivFemale.setVisibility(View.VISIBLE);
		} else {
			tvSecret.setSelected(true);
			ivSecret.setVisibility(View.VISIBLE);
		}
		popDialog = new BottomDialog(PersonalUpdateInfoActivity.this,
				viewDialog);
		// Cancelling the sheet also removes the blur and shows the form again, the same as picking
		// an option.
		popDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				hideDialog(popDialog);
				return;
			}
		});
		// 对话框
		viewDialog1 = LayoutInflater.from(this).inflate(
				R.layout.framelayout_select_avatar_cancel, null);
		btnTakePhoto = (Button) viewDialog1.findViewById(R.id.btn_take_photo);
		btnSelectPhoto = (Button) viewDialog1
				.findViewById(R.id.btn_select_photo);

		btnTakePhoto.setOnClickListener(PersonalUpdateInfoActivity.this);
		btnSelectPhoto.setOnClickListener(PersonalUpdateInfoActivity.this);

		popDialog1 = new BottomDialog(PersonalUpdateInfoActivity.this,
				viewDialog1);
		popDialog1.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				hideDialog(popDialog1);
				return;
			}
		});
		// 加载用户信息
		loadUserInfo();

		// Must follow loadUserInfo, which sets the user field that this method reads.
		loadAvatar();

	}

	/**
	 * 加载修改头像图片
	 */
	private void loadAvatar() {
		String userImg = user.getUserImgUrl();
		// The tag is the key handler4 uses to find this view once an asynchronous load finishes.
		// If a later call retags the view with another URL, an older load no longer finds it and
		// is dropped.
		iv_account_avatar.setTag("PersonalUpdateInfoActivity" + userImg);
		// A drawable that is already cached is applied here; otherwise drawableListener delivers
		// it later.
		Drawable drawable = imageManager.getImageDrawable(userImg,
				drawableListener, userImg);
		if (drawable != null) {
			iv_account_avatar.setImageDrawable(drawable);
		}

	}

	/**
	 * 图像转换监听器
	 */
	final DrawableListener drawableListener = new DrawableListener() {

		@Override
		public final void onImageLoaded(String imageUrl, Drawable drawable) {
			// Null results are dropped. The view update is posted to handler4 so that it runs on
			// the thread handler4 was created on.
			if (drawable != null) {
				ImageHolder holder = new ImageHolder();
				holder.url = imageUrl;
				holder.drawable = drawable;
				Message msg = handler4.obtainMessage(1);
				msg.obj = holder;
				handler4.sendMessage(msg);
			}
		}
	};

	/**
	 * 图像持有者
	 * 
	 */
	static class ImageHolder {
		String url;
		Drawable drawable;
	}

	/**
	 * 界面更新
	 */
	Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (rootView != null) {
					final ImageHolder holder = (ImageHolder) msg.obj;
					if (holder != null) {
						String imageUrl = holder.url;
						DDImageView iv = (DDImageView) rootView
								.findViewWithTag("PersonalUpdateInfoActivity" + imageUrl);
						if (iv != null) {
							iv.setImageDrawable(holder.drawable);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Re-reads the user on every call. An empty stored sex defaults to the secret option, and
		// selectGender writes that choice back through saveSex. selectGender also dismisses the
		// gender sheet.
		user = accountManager.getUser();
		String gener = accountManager.getSex();
		if (StringUtil.isEmpty(gener)) {
			gener = "保密";
		}
		update_info_gender_text_view.setText(gener);
		if ("保密".equals(gener)) {
			selectGender(R.id.tv_secret);
		} else if ("女".equals(gener)) {
			selectGender(R.id.tv_female);
		} else {
			selectGender(R.id.tv_male);
		}
		// setText fires the TextWatcher, which shows the clear view and the highlight colour; the
		// lines below put the field back into its idle style.
		update_info_nickname_edittext.setText(accountManager
				.getDisplayNickname());
		update_info_nickname_text_view_clear.setVisibility(View.GONE);
		iv_update_info_nickname
				.setBackgroundColor(getResources().getColor(
						R.color.personal_update_info_nickname_underline_normal));
		update_info_nickname_edittext.setTextColor(getResources().getColor(
				R.color.personal_update_info_nickname_normal));
	}

	/**
	 * 保存图片
	 */
	private void saveCroppedBitmap(Bitmap photo) {
		// Writes the bitmap to cropPhotoPath, which the 181 success branch reads back. A failed
		// save only shows a toast, and the caller still uploads.
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		tempFile = new File(cropPhotoPath);
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				logMessage("创建文件IO异常");
			}
		}
		boolean isSuccess = BitmapUtil.saveBitmap(photo, tempFile);
		if (!isSuccess) {
			UiUtil.showToast("保存头像失败");
		}
	}

	/**
	 * 重置焦点
	 */
	final void resetFocus() {
		// Moving focus to the gender field makes the nickname field lose focus, so onFocusChange
		// resets its style.
		UiUtil.hideSoftInput(this);
		// 将焦点移到性别输入框
		update_info_gender_edittext.setFocusable(true);
		update_info_gender_edittext.requestFocus();
		update_info_gender_edittext.setFocusableInTouchMode(true);
	}

	/**
	 * 截取图片
	 * 
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		// Requests a 1:1 crop scaled to 150 by 150. With return-data set, the crop comes back as
		// the "data" extra under request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The camera is started only when external storage is mounted. The photo is written to
		// takePhotoPath through EXTRA_OUTPUT, so onActivityResult reads it from that path, not
		// from the result intent. The sheet is closed in both branches.
		case R.id.btn_take_photo:
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				tempFile = new File(takePhotoPath);
				if (!tempFile.exists()) {
					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						logMessage("创建文件IO异常");
					}
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraImageUri = Uri.fromFile(tempFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						cameraImageUri);
				startActivityForResult(intent,
						0);
			} else {
				UiUtil.showToast(R.string.no_sdcard);
			}
			hideDialog(popDialog1);
			break;
		case R.id.btn_select_photo:
			try {
				// Launch picker to choose a photo
				final Intent intent2 = new Intent(
						Intent.ACTION_PICK, null);
				// 设置数据类型
				intent2.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// The picked image URI returns in the result intent under request code 1.
				startActivityForResult(intent2, 1);
			} catch (ActivityNotFoundException ex) {
				UiUtil.showToast(R.string.no_gallery);
			} finally {
				// The sheet is closed even when no gallery app can handle the intent.
				hideDialog(popDialog1);
			}
			break;
		// Blurs a screenshot of the current screen into iv_blur_main and hides the form beneath
		// it, then opens the camera or gallery sheet.
		case R.id.iv_account_avatar:
			resetFocus();
			Blur.blurBitmap(PersonalUpdateInfoActivity.this,
					ScreenShot.takeScreenShot(PersonalUpdateInfoActivity.this),
					iv_blur_main, 4f, 3f);
			iv_blur_main.setVisibility(View.VISIBLE);
			ll_container.setVisibility(View.GONE);
			popDialog1.show();
			break;
		// This layout opens the gender sheet, not the photo sheet.
		case R.id.update_info_avatar_layout:
			resetFocus();
			Blur.blurBitmap(PersonalUpdateInfoActivity.this,
					ScreenShot.takeScreenShot(PersonalUpdateInfoActivity.this),
					iv_blur_main, 4f, 3f);
			iv_blur_main.setVisibility(View.VISIBLE);
			ll_container.setVisibility(View.GONE);
			popDialog.show();
			break;
		case R.id.update_info_nickname_edittext:
			update_info_nickname_edittext.setFocusable(true);
			update_info_nickname_edittext.requestFocus();
			update_info_nickname_edittext.setFocusableInTouchMode(true);
			update_info_nickname_edittext.setSelection(text.length());
			break;
		case R.id.rl_female_layout:
			selectGender(R.id.tv_female);
			break;
		case R.id.rl_male_layout:
			selectGender(R.id.tv_male);
			break;
		case R.id.rl_secret_layout:
			selectGender(R.id.tv_secret);
			break;
		// This view submits the nickname. It checks, in order: repeated fast clicks, an empty
		// trimmed value, more than 12 trimmed characters, and a value equal to the current
		// nickname. For example, "  Tom  " is sent as "Tom".
		case R.id.update_info_nickname_text_view_clear: {
			if(ClickUtil.isFastClick())return;
			String text = update_info_nickname_edittext.getText().toString()
					.trim();
			if (TextUtils.isEmpty(text)) {
				UiUtil.showToast(R.string.back_toast_nick_name_null);
				return;
			}
			if (update_info_nickname_edittext.getText().toString().trim()
					.length() > 12) {
				String warnout = getString(R.string.nickname_invalid_12);
				UiUtil.showToast(warnout);
				return;
			}
			if (accountManager.getUser().getNickname()
					.equals(update_info_nickname_edittext.getText().toString())) {
				UiUtil.showToast(getString(R.string.warn_nickname_is_same));
				resetFocus();
				return;
			}
			resetFocus();
			// Sends the trimmed local copy.
			sendRequest(new ChangePersonalNicknameRequest(text,
					handler));
		}
			break;

		default:
			break;
		}
	}

	/**
	 * 选择性别
	 * 
	 * @param viewId
	 *            被选中的性别文本控件
	 */
	private void selectGender(int viewId) {
		// Closes the gender sheet first, then moves the label, the check icon and the selected
		// state to the chosen option. It saves the value only through accountManager.saveSex; no
		// request is sent here.
		hideDialog(popDialog);
		switch (viewId) {
		case R.id.tv_female:
			update_info_gender_text_view.setText(tvFemale.getText());
			ivFemale.setVisibility(View.VISIBLE);
			ivSecret.setVisibility(View.GONE);
			ivMale.setVisibility(View.GONE);
			tvFemale.setSelected(true);
			tvMale.setSelected(false);
			tvSecret.setSelected(false);
			accountManager.saveSex("女");
			break;
		case R.id.tv_male:
			update_info_gender_text_view.setText(tvMale.getText());
			ivMale.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
			ivSecret.setVisibility(View.GONE);
			tvMale.setSelected(true);
			tvFemale.setSelected(false);
			tvSecret.setSelected(false);
			accountManager.saveSex("男");
			break;
		case R.id.tv_secret:
			update_info_gender_text_view.setText(tvSecret.getText());
			ivSecret.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
			ivMale.setVisibility(View.GONE);
			tvSecret.setSelected(true);
			tvFemale.setSelected(false);
			tvMale.setSelected(false);
			accountManager.saveSex("保密");
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// On losing focus the field returns to its idle colours. On gaining focus it is
		// highlighted only when it already holds text.
		if (!hasFocus) {
			LogM.d("nickname=" + update_info_nickname_edittext.isShown());
			update_info_nickname_text_view_clear.setVisibility(View.GONE);
			iv_update_info_nickname
					.setBackgroundColor(getResources()
							.getColor(
									R.color.personal_update_info_nickname_underline_normal));
			update_info_nickname_edittext.setTextColor(getResources().getColor(
					R.color.personal_update_info_nickname_normal));
		} else {
			if (hasFocus
					&& !StringUtil.isEmpty(update_info_nickname_edittext
							.getText().toString())) {
				LogM.d("visible");
				update_info_nickname_text_view_clear
						.setVisibility(View.VISIBLE);
				iv_update_info_nickname
						.setBackgroundColor(getResources()
								.getColor(
										R.color.personal_update_info_nickname_error));
				update_info_nickname_edittext.setTextColor(getResources()
						.getColor(R.color.personal_update_info_nickname_error));
			}
		}
	}

	@Override
	public int getPageType() {
		return 2;
	}

	@Override
	protected void back() {
		// The keyboard is hidden after the base back handling runs.
		super.back();
		UiUtil.hideSoftInput(this);
	}

	/**
	 * 处理拍照或者相册加载返回
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param imageReturnedIntent
	 *            返回的意图
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		// The request codes match those passed to startActivityForResult: 0 for the camera, 1 for
		// the gallery and 2 for the crop.
		switch (requestCode) {
		case 0: // 相机结果

			// A result code of 0 is Activity.RESULT_CANCELED. This branch returns early and skips
			// super.onActivityResult.
			if (resultCode != 0) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				String path = this.takePhotoPath;
				// 特定机型定制
				if ("GT-I9300".equals(Build.MODEL)) {
					int oritation = BitmapUtil.readPictureDegree(path);
					Bitmap bm = BitmapUtil.decodeBitmap(path);
					bm = BitmapUtil.rotateBitmap(oritation, bm);
					saveCroppedBitmap(bm);
					uploadAvatar(bm);
				} else {
					// 通过意图将拍摄的照片传递到截图类里面
					cropImage(Uri.fromFile(new File(path)));
				}

			} else {
				return;
			}
			break;
		case 1:
			// A gallery result without a data URI is ignored.
			if (imageReturnedIntent != null
					&& imageReturnedIntent.getData() != null) {
				cropImage(imageReturnedIntent.getData());
			}
			break;
		case 2:// 从截图界面得到结果
			// A crop result without a "data" bitmap is ignored, so nothing is saved or uploaded.
			if (imageReturnedIntent != null) {
				Bundle extras = imageReturnedIntent
						.getExtras();
				if (extras != null
						&& extras.getParcelable("data") != null) {
					Bitmap photo = (Bitmap) extras
							.getParcelable("data");
					// 保存图片
					saveCroppedBitmap(photo);
					// 上传图片
					uploadAvatar(photo);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * 上传头像
	 * 
	 * @param photo
	 *            头像图片
	 */
	private void uploadAvatar(Bitmap photo) {
		// The file name sent with the request is always "cropPhoto.jpg", whatever the source of
		// the image.
		String photoStr = encodeBitmapToBase64(photo);
		sendRequest(new UploadFileRequest(
				"cropPhoto.jpg", photoStr,
				handler));
	}

	/**
	 * Compresses to JPEG at quality 70 and Base64-encodes the bytes. A null bitmap or any
	 * exception gives an empty string.
	 */
	private static String encodeBitmapToBase64(Bitmap bitmap) {
		String result = "";
		ByteArrayOutputStream baos = null;;
		if (bitmap != null) {
			try {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				byte[] byteArray = baos.toByteArray();
				baos.close();
				if (byteArray != null) {
					result = Base64.encode(byteArray);
				}
				LogM.d(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Non-empty text shows the clear view, applies the highlight colour and removes the hint.
		// Empty text restores the hint and the idle colours.
		if (!"".equals(s.toString())) {
			update_info_nickname_text_view_clear.setVisibility(View.VISIBLE);
			iv_update_info_nickname
					.setBackgroundColor(getResources()
							.getColor(
									R.color.personal_update_info_nickname_error));
			update_info_nickname_edittext.setTextColor(getResources().getColor(
					R.color.personal_update_info_nickname_error));
			update_info_nickname_edittext.setHint("");
		} else {
			update_info_nickname_edittext.setHint("姓名");
			update_info_nickname_text_view_clear.setVisibility(View.GONE);
			iv_update_info_nickname
					.setBackgroundColor(getResources()
							.getColor(
									R.color.personal_update_info_nickname_underline_normal));
			update_info_nickname_edittext.setTextColor(getResources().getColor(
					R.color.personal_update_info_nickname_normal));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The stored Editable is the live buffer, so text always reflects the field's current
		// content.
		text = s;
		int selectionEnd = update_info_nickname_edittext.getSelectionEnd();
		// 昵称超过10个字符时截掉多余部分
		if (text.length() > 10 && selectionEnd > 10) {
			s.delete(10, selectionEnd);
			update_info_nickname_edittext.setText(s);
			update_info_nickname_edittext.setSelection(update_info_nickname_edittext
					.getText().toString().length());
		}
	}

	/**
	 * 关闭对话框
	 * 
	 * @param mDialog
	 *            要关闭或隐藏的对话框
	 */
	private void hideDialog(BottomDialog mDialog) {
		// Undoes the blur set-up from onClick and releases screenShot if it holds a live bitmap,
		// before dismissing the given dialog.
		iv_blur_main.setVisibility(View.GONE);
		ll_container.setVisibility(View.VISIBLE);
		if (screenShot != null && !screenShot.isRecycled()) {
			screenShot.recycle();
			screenShot = null;
		}
		mDialog.dismiss();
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
	public void onDataMessage(Message msg) {
		ResultExpCode expCode = null;
		switch (msg.what) {
		// Success for the nickname request sent from the clear view.
		case 225: // 昵称修改成功
			if (msg != null) {
				// Saves the trimmed text locally, restores the idle style and reloads the fields.
				// The broadcast tells listeners that the profile changed.
				accountManager.saveNickname(text.toString().trim());
				UiUtil.showToast(R.string.warn_nickname_change_success);
				resetFocus();
				update_info_nickname_text_view_clear.setVisibility(View.GONE);
				iv_update_info_nickname
						.setBackgroundColor(getResources()
								.getColor(
										R.color.personal_update_info_nickname_underline_normal));
				update_info_nickname_edittext.setTextColor(getResources()
						.getColor(R.color.personal_update_info_nickname_normal));
				// Re-reads the user and the display nickname, so the field shows the saved value.
				loadUserInfo();
				sendBroadcast(new Intent(
						"personal_update_infomation"));
			}
			break;

		// Success for the avatar upload.
		case 181: // 头像上传成功
				if (msg != null) {
					UiUtil.showToast("修改头像成功");
					Intent intent = new Intent(
							"personal_update_infomation");
					sendBroadcast(intent);
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					// Reads back the crop written by saveCroppedBitmap. It is stored in the memory
					// and disk caches under the user's image URL, so later loads of that URL
					// return the new picture. If the file cannot be decoded, the avatar is
					// reloaded through loadAvatar.
					Bitmap bm = BitmapUtil
							.decodeFile(new File(cropPhotoPath));
					// create a BitmapDrawable from the decoded bitmap
					if (bm != null) {
						String imageUrl = user.getUserImgUrl();
						BitmapDrawable drawable = new BitmapDrawable(bm);
						LogM.d(imageUrl);
						// put the new bitmap in the cache and redraw the image
						imageManager.getMemoryCache().putDrawable(imageUrl,
								drawable);
						imageManager.getDiskCache().putDrawable(imageUrl,
								drawable);
						iv_account_avatar.setImageBitmap(bm);
					} else {
						loadAvatar();
					}
				}
			break;
		}

	}

	@Override
	public void onUiMessage(Message msg) {
		ResultExpCode expCode = null;
		switch (msg.what) {
		case 226: // 昵称修改失败
			if (msg != null) {
				// The error code picks the message: 9998 shows the network-error string, 32001 the
				// same-nickname string, and 32100 to 32102 the server's own message.
				expCode = (ResultExpCode) msg.obj;
				if ("9998".equals(expCode.errorCode)) {
					UiUtil.showToast(R.string.back_toast_network_error);
				} else if ("32001".equals(expCode.errorCode)) {
					UiUtil.showToast(R.string.warn_nickname_change_same);
				} else if ("32102".equals(expCode.errorCode)) {
					UiUtil.showToast(expCode.errorMessage);
				} else if ("32100".equals(expCode.errorCode)) {
					UiUtil.showToast(expCode.errorMessage);
				} else if ("32101".equals(expCode.errorCode)) {
					UiUtil.showToast(expCode.errorMessage);
				} else {

					if (TextUtils.isEmpty(expCode.errorMessage)) {
						UiUtil.showToast("请重试");
					}
					UiUtil.showToast(getString(R.string.FailToModifyDefaultNum));
				}
				// Puts back the nickname of the user loaded by loadUserInfo and returns the field
				// to its idle style.
				update_info_nickname_edittext.setText(user.getNickname());
				resetFocus();
				update_info_nickname_text_view_clear.setVisibility(View.GONE);
				iv_update_info_nickname
						.setBackgroundColor(getResources()
								.getColor(
										R.color.personal_update_info_nickname_underline_normal));
				update_info_nickname_edittext.setTextColor(getResources()
						.getColor(R.color.personal_update_info_nickname_normal));
			}
			break;

		case 182: // 头像上传失败
			if (msg != null) {
				expCode = (ResultExpCode) msg.obj;
				if ("9998".equals(expCode.errorCode)) {
					UiUtil.showToast(R.string.back_toast_network_error);
				} else {
					UiUtil.showToast(getString(R.string.FailToModifyDefaultNum));
				}
				// Deletes the crop file saved before the failed upload.
				BitmapUtil.deleteFile(new File(cropPhotoPath));
			}
			break;
		}

	}

}
