/*
 * Shows the signed-in user's profile page: nickname, balances, monthly-plan days, avatar and an
 * unread-message badge, and routes taps on its rows to other screens. Server replies come back
 * through handler into onUiMessage for failures and onDataMessage for successes, which update the
 * views and AccountManager, while PersonalBroadCast reacts to login, logout and refresh
 * broadcasts. A tap that needs an account opens LoginActivity for a result, stores the tapped view
 * id in pendingActions, and onActivityResult replays it once login succeeds. The avatar flow runs
 * dialog, camera or gallery, crop, save to cropPhotoPath, upload, then updateAvatarFromFile on
 * success.
 */
package com.dangdang.original.personal.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.BottomDialog;
import com.dangdang.original.common.ui.GiveMonthlyDialog;
import com.dangdang.original.common.util.Blur;
import com.dangdang.original.common.util.ScreenShot;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.ChangePersonalNicknameRequest;
import com.dangdang.original.network.request.GetMessageNumRequest;
import com.dangdang.original.network.request.GetUserInfoRequest;
import com.dangdang.original.network.request.LogoutRequest;
import com.dangdang.original.network.request.UnbindRequest;
import com.dangdang.original.network.request.UploadFileRequest;
import com.dangdang.original.personal.domain.MessageNum;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.shelf.FollowBookManagerActivity;
import com.dangdang.original.store.activity.StoreCommnetActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.pay.ali.Base64;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.BitmapUtil;
import com.dangdang.zframework.utils.ClickUtil;
import com.dangdang.zframework.utils.MathExtendUtil;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.CircularImage;
import com.dangdang.zframework.view.DDEditText;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人模块Activity
 */
public class PersonalActivity extends PersonalBaseActivity implements
		TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Package-private, like userInfoView, the balance views and configManager, so
	 * PersonalBroadCast and PersonalActivityHandler can reach it.
	 */
	DDEditText nicknameEdit;
	TextView mainBalanceText;
	TextView subBalanceText;
	private View dialogView;// 选择相片弹窗
	private Button cameraButton;
	private Button pickPhotoButton;
	/**
	 * Reassigned by both the camera branch and saveAvatar, so it points at whichever file was
	 * prepared last.
	 */
	private File photoFile;
	View userInfoView;
	/**
	 * Latest Editable seen by afterTextChanged; the save click sends this text and the nickname
	 * click places the caret at its length.
	 */
	private CharSequence nicknameText;
	private Button loginButton;
	private Uri photoUri;
	private View loggedOutView;
	private RelativeLayout vipLayout;
	/**
	 * Maps a login request code, 1 to 14, to the id of the view whose tap needed login;
	 * onActivityResult removes each entry when its result arrives.
	 */
	private Map<Integer, Integer> pendingActions;
	private PersonalUser user;
	private AccountManager accountManager;
	/**
	 * Text handed to beforeTextChanged, read by afterTextChanged for its length check.
	 */
	private CharSequence previousText;
	private ImageView editIcon;
	private TextView saveNicknameText;
	private RelativeLayout rightIconLayout;
	/**
	 * Has input type 0, so taking focus with it pulls focus off nicknameEdit without raising a
	 * keyboard.
	 */
	private DDEditText focusHolder;
	/**
	 * True while nicknameEdit has focus with text; set in onFocusChange, cleared by
	 * resetNicknameInput, and read by onKeyDown and onStop.
	 */
	private boolean editing;
	private BottomDialog photoDialog;

	private ImageView blurView;

	private Button unbindButton;
	private DDTextView messageBadge;
	private CircularImage avatarImage;
	private ScrollView scrollView;
	private ImageManager imageManager;
	/**
	 * Recycled and set to null by hideBlurOverlay when non-null.
	 */
	private Bitmap blurBitmap;
	private TextView monthlyText;
	OriginalConfigManager configManager;

	/**
	 * 广播
	 */
	private PersonalBroadCast broadcastReceiver;

	/**
	 * Separate from the base handler; it only shows avatar drawables delivered by drawableListener
	 * as message 1.
	 */
	Handler handler2 = new PersonalActivityHandler(this);
	/**
	 * Passed to every ImageManager load in loadAvatar and forwards each loaded drawable to
	 * handler2.
	 */
	final ImageManager.DrawableListener drawableListener = new PersonalActivityDrawableListener(
			this);

	/**
	 * 编辑昵称
	 */
	@Override
	public void afterTextChanged(Editable s) {
		nicknameText = s;
		int selectionStart = nicknameEdit.getSelectionEnd();

		// If the text before the edit was over 10 characters and the cursor is past index 10,
		// everything from index 10 up to the cursor is cut; with the cursor at 13, indexes 10 to
		// 12 go, and the caret then moves to the end.
		if (previousText.length() > 10 && selectionStart > 10) {
			s.delete(10, selectionStart);
			nicknameEdit.setText(s);
			nicknameEdit.setSelection(nicknameEdit.getText().toString()
					.length());
		}
	}

	/**
	 * 登录后
	 * 
	 * @param login
	 */
	private void setLoggedIn(boolean login) {
		// The profile box and unbind button show together and swap with the logged-out panel, so
		// only one of the two panels is visible.
		if (login) {
			userInfoView.setVisibility(View.VISIBLE);
			loggedOutView.setVisibility(View.GONE);
			unbindButton.setVisibility(View.VISIBLE);
		} else {
			userInfoView.setVisibility(View.GONE);
			loggedOutView.setVisibility(View.VISIBLE);
			unbindButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 修改头像成功后，更新本地用户头像
	 */
	final void updateAvatarFromFile() {
		// Rereads the user so the cache key below is the current avatar URL.
		user = accountManager.getUser();
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		// Decodes the crop saved by saveAvatar; if it decodes and the user has a URL, both caches
		// get it under that URL, so later loads return the new picture without a download. A
		// missing or unreadable file falls back to loadAvatar.
		Bitmap bitmap = BitmapUtil.decodeFile(new File(cropPhotoPath));
		if (bitmap != null) {
			String imgUrl = user.getUserImgUrl();
			if (!TextUtils.isEmpty(imgUrl)) {
				BitmapDrawable d = new BitmapDrawable(bitmap);
				LogM.v(imgUrl);
				imageManager.getMemoryCache().putDrawable(imgUrl, d);
				imageManager.getDiskCache().putDrawable(imgUrl, d);
				avatarImage.setImageBitmap(bitmap);
			}
		} else {
			loadAvatar();
		}
	}

	/**
	 * 获取用户信息请求
	 */
	final void requestUserInfo() {
		// Logged-out callers get no request; the reply that carries a PersonalUser is handled in
		// onDataMessage.
		if (accountManager.isLoggedIn()) {
			sendRequest(new GetUserInfoRequest("", handler));
		}
	}

	/**
	 * 更新头像请求
	 * 
	 * @param bitmap
	 *            头像
	 */
	private void uploadAvatar(Bitmap bitmap) {
		// Encodes first and then recycles, so the bitmap is unusable afterwards; callers must save
		// it before this, as onActivityResult does.
		String bitmap64 = bitmapToBase64(bitmap);
		bitmap.recycle();
		sendRequest(new UploadFileRequest("cropPhoto.jpg", bitmap64, handler));
	}

	/**
	 * 保存头像
	 * 
	 * @param bitmap
	 */
	private void saveAvatar(Bitmap bitmap) {
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
		// The same path updateAvatarFromFile decodes and the upload-failure branch of onUiMessage
		// deletes.
		photoFile = new File(cropPhotoPath);
		if (!photoFile.exists()) {
			try {
				// A creation failure is only logged; saveBitmap still runs, and its result alone
				// decides the toast.
				photoFile.createNewFile();
			} catch (IOException e) {
				logMessage("创建文件IO异常");
			}
		}
		if (!BitmapUtil.saveBitmap(bitmap, photoFile)) {
			UiUtil.showToast("保存头像失败");
		}
	}

	/**
	 * 将Bitmap->bitmap64
	 * 
	 * @param bitmap
	 * @return
	 */
	private static String bitmapToBase64(Bitmap bitmap) {
		// Stays empty when the bitmap is null or any step throws, so the upload then carries an
		// empty string.
		String result = "";
		ByteArrayOutputStream baos;
		if (null != bitmap) {
			try {
				baos = new ByteArrayOutputStream();
				/* 将Bitmap压缩成字节输出流 */
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				// The bitmap is compressed as JPEG at quality 70, and the resulting bytes are
				// Base64-encoded as text for UploadFileRequest.
				byte[] buffer = baos.toByteArray();
				baos.close();
				if (null != buffer) {
					/* 将字节输出流转换成字符串 */
					result = Base64.encode(buffer);
					LogM.i("PersonalActivity", result);
				}
				LogM.v(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected final void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal);
		super.init(savedInstanceState);

		// Every request in this class is given this handler.
		handler = new PersonalBaseActivity.MyHandler(this);

		// The decor view root, used for showLoading overlays and to find the message badge.
		rootView = (ViewGroup) (getWindow().getDecorView());
		accountManager = AccountManager.getInstance();
		configManager = OriginalConfigManager.getInstance();
		imageManager = ImageManager.getInstance();

		pendingActions = new HashMap<Integer, Integer>();

		// Holds this activity until releaseResources unregisters it.
		broadcastReceiver = new PersonalBroadCast(this);
		IntentFilter intenFilter = new IntentFilter();
		intenFilter.addAction("personal_update_infomation");
		intenFilter.addAction("android.original.dang.action.login.success");
		intenFilter.addAction("android.original.dang.action.logout.success");
		intenFilter.addAction("dangdang.broadcast.download.book.finish");
		intenFilter.addAction("android.original.broadcast.refresh.messagenum");
		// Unregistered in releaseResources; these actions drive the receiver below.
		// Only the app's own broadcasts reach it: from API 33 it is not exported, below that it
		// requires the app's signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intenFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intenFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// Must run before the listener setup below, which uses the views it finds.
		initViews();
		// Tapping the profile box opens the user's own store page through handleItemClick, behind
		// the login gate.
		userInfoView.setOnClickListener(this);
		userInfoView.setClickable(true);
		userInfoView.setBackgroundResource(R.drawable.community_modify);
		loginButton.setOnClickListener(this);
		unbindButton.setOnClickListener(this);

		avatarImage.setOnClickListener(this);

		saveNicknameText.setOnClickListener(this);

		findViewById(R.id.top_title).findViewById(R.id.btn_show_dialog)
				.setOnClickListener(this);

		findViewById(R.id.update_infomation).setOnClickListener(this);

		findViewById(R.id.recharge_history).setOnClickListener(this);
		findViewById(R.id.buy_month).setOnClickListener(this);
		findViewById(R.id.buy_change).setOnClickListener(this);
		findViewById(R.id.buy_list).setOnClickListener(this);
		findViewById(R.id.top_gift).setOnClickListener(this);
		findViewById(R.id.offline_text).setOnClickListener(this);
		findViewById(R.id.favourite).setOnClickListener(this);
		findViewById(R.id.worship).setOnClickListener(this);
		findViewById(R.id.my_barrage_comment).setOnClickListener(this);
		findViewById(R.id.following).setOnClickListener(this);
		findViewById(R.id.myComment).setOnClickListener(this);
		findViewById(R.id.wallet).setOnClickListener(this);
		vipLayout.setOnClickListener(this);
		rightIconLayout.setOnClickListener(this);
		// Fills the views from stored account data; fresh data arrives later from requestUserInfo
		// in onResume.
		updateUserViews();
		loadAvatar();

	}

	/**
	 * 更新用户的信息
	 */
	final void updateUserViews() {
		// With no stored user, a blank PersonalUser is kept in the field and the logged-out panel
		// is shown.
		user = accountManager.getUser();
		if (user == null) {
			user = new PersonalUser();
			setLoggedIn(false);
			return;
		}
		String nickName = accountManager.getDisplayNickname();
		nicknameEdit.setText(nickName);
		// 8.64E07 is milliseconds per day; an end time 129,600,000 ms after server time is 1.5
		// days, rounded to 2, giving 包月还有2天, while zero or less shows the monthly string.
		long monthlyGivingDays = Math.round((user.getMonthlyEndTime() - configManager
				.getServerTime()) / 8.64E07);
		if (monthlyGivingDays >= 1) {
			monthlyText.setText("包月还有" + monthlyGivingDays + "天");
		} else if (monthlyGivingDays <= 0) {
			monthlyText.setText(R.string.monthly);
		} else {
			monthlyText.setText(R.string.until_today);
		}
		mainBalanceText.setText(user.getMainBalance() + "");
		subBalanceText.setText(user.getSubBalance() + "");
		setLoggedIn(true);
	}

	/**
	 * 初始化控件
	 */
	final void initViews() {
		// Also called by PersonalBroadCast on each login, which finds the views again and builds a
		// new photo dialog.
		loggedOutView = findViewById(R.id.pro_disconnect);
		userInfoView = findViewById(R.id.personal_personalbox);
		nicknameEdit = (DDEditText) (userInfoView
				.findViewById(R.id.nickName_meg));
		nicknameEdit.setTextColor(Color.WHITE);
		nicknameEdit.setOnFocusChangeListener(this);
		saveNicknameText = (DDTextView) (findViewById(R.id.save_nickname_text));
		focusHolder = (DDEditText) (userInfoView.findViewById(R.id.focus_holder));
		focusHolder.setInputType(0);
		mainBalanceText = (TextView) (userInfoView
				.findViewById(R.id.mainBalance_value));
		subBalanceText = (TextView) (userInfoView
				.findViewById(R.id.subBalance_value));
		monthlyText = (TextView) (userInfoView
				.findViewById(R.id.monthly_value));
		avatarImage = (CircularImage) (userInfoView
				.findViewById(R.id.user_image));
		loginButton = (Button) (loggedOutView.findViewById(R.id.monthly_value));
		unbindButton = (Button) findViewById(R.id.btn_unbind);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		editIcon = (ImageView) findViewById(R.id.edit_nickname_icon);
		vipLayout = (RelativeLayout) findViewById(R.id.btn_opt_retry);
		rightIconLayout = (RelativeLayout) findViewById(R.id.btn_show_dialog);

		// Found from rootView, the whole decor view, not only the content layout.
		messageBadge = (DDTextView) rootView.findViewById(R.id.message_num_flag);
		blurView = (DDImageView) findViewById(R.id.blur_view);
		// Starts out of edit mode, with focus parked on focusHolder.
		resetNicknameInput();

		// Inflated with no parent and shown through BottomDialog; its camera and pick buttons
		// route through onClick.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_choose_photo, null);
		cameraButton = (Button) (dialogView.findViewById(R.id.btn_camera));
		pickPhotoButton = (Button) (dialogView
				.findViewById(R.id.btn_pick_photo));
		cameraButton.setOnClickListener(this);
		pickPhotoButton.setOnClickListener(this);
		photoDialog = new BottomDialog(this, dialogView);
		// Cancelling the dialog undoes the blur overlay through hideBlurOverlay.
		photoDialog.setOnCancelListener(new PersonalActivityCancelListener(
				this));
	}

	/**
	 * 重置昵称输入框
	 */
	private void resetNicknameInput() {
		// Moving focus to focusHolder takes it from nicknameEdit, whose onFocusChange then hides
		// the save text and restores the white text and edit icon.
		UiUtil.hideSoftInput(PersonalActivity.this);
		focusHolder.setFocusable(true);
		focusHolder.requestFocus();
		focusHolder.setFocusableInTouchMode(true);
		editing = false;
	}

	/**
	 * 加载头像
	 */
	final void loadAvatar() {
		if (accountManager.getUser() == null) {
			setLoggedIn(false);
		} else {
			String imgUrl = accountManager.getUser().getUserImgUrl();
			// The adjusted URL is both the cache lookup key and the tag suffix.
			imgUrl = ImageManager.adjustUrlForSize(imgUrl, "");

			// handler2 finds this view by the same prefix plus the URL the listener reports, so a
			// late load for an older URL finds no view.
			avatarImage.setTag("PersonalActivity" + imgUrl);
			// A non-null return is shown at once; drawableListener covers images that arrive
			// later.
			Drawable d = imageManager.getImageDrawable(imgUrl, drawableListener,
					imgUrl);
			if (d != null) {
				avatarImage.setImageDrawable(d);
			}
		}

	}

	/**
	 * 请求退出登陆
	 */
	private void requestLogout() {
		// The loading overlay covers rootView while LogoutRequest runs.
		showLoading(rootView, -1);
		sendRequest(new LogoutRequest(handler));
	}

	/**
	 * 获取未读消息数
	 */
	final void requestMessageNum() {
		sendRequest(new GetMessageNumRequest(handler));

	}

	/**
	 * 处理拍照、选图、裁剪以及登录后的返回结果
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes here are 0 camera, 1 gallery pick and 2 crop, as started in
		// handleItemClick and cropImage. Login also uses codes 1 and 2, so those results pass
		// through these cases too and only act when data carries a URI or a data extra.
		Bitmap bitmap = null;
		switch (requestCode) {
		// 选图
		case 1:
			if (data != null && data.getData() != null)
				cropImage(data.getData());
			break;
		// 照相
		case 0:
			// A resultCode of 0 returns at once, skipping the pending-login check and the super
			// call.
			if (resultCode != 0) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				String path = takePhotoPath;
				// On this model the photo is rotated by its stored orientation degree, then saved
				// and uploaded with no crop step; other devices send the file to the cropper.
				if ("GT-I9300".equals(Build.MODEL)) {
					int degree = BitmapUtil.readPictureDegree(path);
					bitmap = BitmapUtil.rotateBitmap(degree,
							BitmapUtil.decodeBitmap(path));
					saveAvatar(bitmap);
					uploadAvatar(bitmap);
				} else
					cropImage(Uri.fromFile(new File(path)));
				break;
			} else
				return;
		// 裁剪结果
		case 2:
			if (data == null)
				break;
			Bundle bundle = data.getExtras();
			if (bundle == null || bundle.getParcelable("data") == null)
				break;
			// The crop comes back as a bitmap in the data extra because cropImage sets
			// return-data.
			bitmap = (Bitmap) bundle.getParcelable("data");
			saveAvatar(bitmap);
			uploadAvatar(bitmap);
			break;
		}
		// -1 is a successful result. After login succeeds, user info is refreshed and the click
		// that asked for login is replayed. The map entry is removed once its result arrives.
		Integer pendingId = pendingActions != null ? pendingActions
				.remove(requestCode) : null;
		if (-1 == resultCode && pendingId != null) {
			requestUserInfo();
			handleItemClick(pendingId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 切图服务
	 * 
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		// Asks for a square 150 by 150 crop returned inline; the reply arrives under request code
		// 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 启动裁剪程序的参数
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 释放资源
	 */
	@Override
	protected final void releaseResources() {
		// Pairs with the registration in init.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 页面类型
	 * 
	 * @return
	 */
	@Override
	public final int getPageType() {
		return -1;
	}

	/**
	 * 界面消息回调，主要处理请求失败
	 * 
	 * @param msg
	 */
	@Override
	public final void onUiMessage(Message msg) {
		switch (msg.what) {

		// Shows a toast chosen by error code, with unmatched codes falling back to resolve_fail,
		// then restores the stored nickname and leaves edit mode.
		case 226:
			if (msg != null) {
				ResultExpCode result = (ResultExpCode) (msg.obj);
				if ("9998".equals(result.errorCode)) {
					UiUtil.showToast(R.string.bad_net);
				} else if ("32001".equals(result.errorCode)) {
					UiUtil.showToast(R.string.audit_not);
				} else if ("32102".equals(result.errorCode)) {
					UiUtil.showToast(result.errorMessage);
				} else if ("32101".equals(result.errorCode)) {
					UiUtil.showToast(result.errorMessage);
				} else if ("32100".equals(result.errorCode)) {
					UiUtil.showToast(result.errorMessage);
				} else {
					UiUtil.showToast(getString(R.string.resolve_fail));
				}
				// Reverts the edited text to the nickname held in user.
				nicknameEdit.setText(user.getNickname());
				resetNicknameInput();
				saveNicknameText.setVisibility(View.GONE);
				editIcon.setBackgroundResource(R.drawable.community_modify);
				nicknameEdit.setTextColor(Color.WHITE);
			}
			break;
		case 182:
			if (msg != null) {
				if ("9998".equals(((ResultExpCode) msg.obj).errorCode)) {
					UiUtil.showToast(getString(R.string.bad_net));
				} else {
					UiUtil.showToast(getString(R.string.resolve_fail));
				}
				// Deletes the crop saved before the upload.
				BitmapUtil.deleteFile(new File(cropPhotoPath));
			}
			break;
		case 119:
			// With no user in the field, shows the logged-out panel; otherwise the views are
			// rebuilt from AccountManager.
			if (user == null) {
				setLoggedIn(false);
				return;
			}
			updateUserViews();
			break;
		case 202:
		case 224:
			if (msg.obj != null && msg.obj instanceof ResultExpCode) {
				ResultExpCode result = (ResultExpCode) msg.obj;
				// Falls back to 退出登录失败 when the server message is empty.
				UiUtil.showToast(TextUtils.isEmpty(result.errorMessage) ? "退出登录失败"
						: result.errorMessage);
			}
			break;
		}

	}

	/**
	 * 数据请求成功的回调
	 * 
	 * @param msg
	 */
	@Override
	public final void onDataMessage(Message msg) {
		switch (msg.what) {
		case 232:
			// The badge is hidden for 0 or less, shows the number for 1 to 99, and shows 99+ from
			// 100 up, so 150 gives 99+.
			if (msg != null && msg.obj instanceof MessageNum) {
				MessageNum entity = (MessageNum) msg.obj;
				if (entity != null) {
					int num = entity.getMessageNum();
					if (num <= 0) {
						messageBadge.setVisibility(View.GONE);
					} else if (num > 0 && num < 100) {
						messageBadge.setVisibility(View.VISIBLE);
						messageBadge.setText(num + "");
					} else {
						messageBadge.setVisibility(View.VISIBLE);
						messageBadge.setText("99+");
					}
				}
			}
			break;
		case 120:
			PersonalUser userTemp = (PersonalUser) msg.obj;
			if (userTemp != null) {
				LogM.i("user", userTemp.toString());
				// Shows the free-monthly dialog only when the flag is the string 1.
				if ("1".equals(userTemp.getFirstLoginGiving())) {
					GiveMonthlyDialog giveMonthlyDialog = new GiveMonthlyDialog(this);
					giveMonthlyDialog.show(userTemp.getFirstLoginGivingDays());
				}
				// Same thresholds as updateUserViews, but the day count comes from
				// MathExtendUtil.toDays on the same millisecond difference.
				double monthlyGivingDays = MathExtendUtil
						.toDays(userTemp.getMonthlyEndTime()
								- configManager.getServerTime());
				if (monthlyGivingDays >= 1) {
					monthlyText.setText("包月还有" + monthlyGivingDays + "天");
				} else if (monthlyGivingDays <= 0) {
					monthlyText.setText(R.string.monthly);
				} else {
					monthlyText.setText(R.string.until_today);
				}

				mainBalanceText.setText(userTemp.getMainBalance() + "");
				subBalanceText.setText(userTemp.getSubBalance() + "");
				// Stored before updateUserViews below, which rereads the user from AccountManager.
				accountManager.saveBalanceInfo(userTemp);
				// When the reported avatar URL differs, saves it, evicts both cache entries for it
				// and reloads, so an old picture is not served from cache.
				if (!StringUtil.isEmpty(userTemp.getUserImgUrl())
						&& !userTemp.getUserImgUrl().equals(
								accountManager.getUser().getUserImgUrl())) {
					accountManager.saveUserImageUrl(userTemp.getUserImgUrl());
					imageManager.getMemoryCache()
							.remove(userTemp.getUserImgUrl());
					imageManager.getDiskCache().delete(userTemp.getUserImgUrl());
					loadAvatar();
				}
				updateUserViews();
				// Broadcasts a wallet refresh after the balances change.
				sendBroadcast(new Intent("android.original.broadcast.refresh.wallet_gold"));
			}
			break;
		case 181:
			if (msg != null) {
				UiUtil.showToast("修改头像成功");
				// Toasts the avatar change, then updateAvatarFromFile shows and caches the saved
				// crop.
				updateAvatarFromFile();
			}
			break;
		case 201:
			// This branch chains straight into a logout request.
			requestLogout();
			break;

		case 225:

			if (msg != null) {
				// Saves the trimmed field text as the nickname, then leaves edit mode.
				accountManager.saveNickname(nicknameEdit.getText().toString().trim());
				UiUtil.showToast(R.string.resolve_success);
				resetNicknameInput();
				saveNicknameText.setVisibility(View.GONE);
				editIcon.setBackgroundResource(R.drawable.community_modify);
				nicknameEdit.setTextColor(Color.WHITE);
				// This activity's own receiver also gets this broadcast and reruns updateUserViews
				// and updateAvatarFromFile.
				sendBroadcast(new Intent("personal_update_infomation"));
			}
			break;
		case 223:
			// Clears local account state: drawing cache, cropped file, user, stored phone or
			// email, and the badge.
			if (null != avatarImage.getDrawingCache()) {
				avatarImage.getDrawingCache().recycle();
			}
			BitmapUtil.deleteFile(new File(cropPhotoPath));
			accountManager.clearUser();
			configManager.clearPhoneOrEmail();
			messageBadge.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 打开消息页
	 */
	@Override
	public final void onRetryClick() {
		// Reached from the VIP layout, btn_opt_retry, through handleItemClick.
		Intent intent = new Intent(this, PersonalMsgActivity.class);
		startActivity(intent);
		UmengStatistics.recordEvent(this, "dd_personal_msg");
	}

	/**
	 * 隐藏模糊背景并关闭选图弹窗
	 */
	final void hideBlurOverlay() {
		// Undoes the user_image branch of handleItemClick: hides the blur, shows the scroll view
		// and closes the dialog.
		blurView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		photoDialog.dismiss();
		if (blurBitmap != null) {
			blurBitmap.recycle();
			blurBitmap = null;
		}
	}

	/**
	 * 触屏点击事件的回调方法
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		// Cases that set this false, plus the default, go on to the login gate and then to
		// handleItemClick.
		boolean handled = true;
		switch (view.getId()) {

		case R.id.btn_show_dialog:
			rightIconOnClick(view);
			break;
		case R.id.offline_text:
			intent = new Intent(this, PersonalFeedbackActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_feedback");
			break;
		case R.id.nickName_meg:
			handled = false;
			nicknameEdit.setFocusable(true);
			nicknameEdit.requestFocus();
			nicknameEdit.setFocusableInTouchMode(true);
			// Puts the caret at the end of the last watched text.
			nicknameEdit.setSelection(nicknameText.length());

			break;
		case R.id.save_nickname_text:
			handled = false;
			// Ignores rapid repeat taps.
			if (ClickUtil.isFastClick()) {
				break;
			}
			// Rejects an empty or longer-than-12 trimmed nickname, and an untrimmed one equal to
			// the display name; each rejection stops before any request.
			if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
				UiUtil.showToast(R.string.nickname_not_empty);
				break;
			}

			if (nicknameEdit.getText().toString().trim().length() > 12) {
				UiUtil.showToast(getString(R.string.nickname_tip));
				break;
			}

			user = accountManager.getUser();
			if (accountManager.getUser() != null
					&& accountManager.getDisplayNickname().equals(
							nicknameEdit.getText().toString())) {
				UiUtil.showToast(getString(R.string.nickname_same));
				resetNicknameInput();
				break;
			}

			// Leaves edit mode before sending; the result branches reset it again.
			resetNicknameInput();

			if (TextUtils.isEmpty(nicknameText)) {
				UiUtil.showToast(getString(R.string.nickname_same));
				break;
			}
			// Sends the trimmed text last seen by the watcher.
			sendRequest(new ChangePersonalNicknameRequest(nicknameText.toString().trim(),
					handler));
			break;
		case R.id.btn_unbind:
			// With a network, sends the unbind request under a loading overlay; offline, only the
			// logout request is sent.
			if (NetUtil.isNetworkAvailable(this)) {
				showLoading(rootView, -1);
				sendRequest(new UnbindRequest(handler));
			} else {
				requestLogout();
			}
			break;
		default:
			handled = false;
		}
		if (!handled) {
			// When logged out, LoginActivity opens instead; ids listed below get a request code so
			// onActivityResult can replay the tap after login, and any other id opens login
			// without a result.
			if (!accountManager.isLoggedIn()) {
				intent = new Intent(this, LoginActivity.class);
				Integer requestCode = null;
				switch (view.getId()) {
				case R.id.update_infomation:
					requestCode = 1;
					break;
				case R.id.recharge_history:
					requestCode = 2;
					break;
				case R.id.buy_month:
					requestCode = 3;
					break;
				case R.id.buy_change:
					requestCode = 4;
					break;
				case R.id.buy_list:
					requestCode = 5;
					break;
				case R.id.top_gift:
					requestCode = 6;
					break;
				case R.id.favourite:
					requestCode = 7;
					break;
				case R.id.worship:
					requestCode = 8;
					break;
				case R.id.my_barrage_comment:
					requestCode = 9;
					break;
				case R.id.following:
					requestCode = 10;
					break;
				case R.id.myComment:
					requestCode = 11;
					break;
				case R.id.personal_personalbox:
					requestCode = 12;
					break;
				case R.id.btn_opt_retry:
					requestCode = 13;
					break;
				case R.id.wallet:
					requestCode = 14;
					break;
				}
				if (requestCode == null) {
					startActivity(intent);
				} else {
					startActivityForResult(intent, requestCode);
					// Keyed by the same code passed to startActivityForResult; a second tap on the
					// same row overwrites the entry.
					pendingActions.put(requestCode, view.getId());
				}
				return;
			}
			// When logged in, the tap's action runs now.
			handleItemClick(view.getId());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 编辑昵称时按返回键退出编辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while editing only leaves edit mode and consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && editing) {
			resetNicknameInput();
			return true;
		}
		// Otherwise returns false without calling super.
		return false;
	}

	/**
	 * 获取焦点
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus ends edit mode, hides the save text and restores the white text.
		if (!hasFocus) {
			LogM.i("nickname=" + nicknameEdit.isShown());
			editing = false;
			saveNicknameText.setVisibility(View.GONE);
			editIcon.setBackgroundResource(R.drawable.community_modify);
			nicknameEdit.setTextColor(Color.WHITE);
		} else if (hasFocus
				&& !StringUtil.isEmpty(nicknameEdit.getText().toString())) {
			LogM.i("visible");
			editing = true;
			// Removing before adding keeps a single watcher registration across repeated focus
			// gains.
			nicknameEdit.removeTextChangedListener(this);
			nicknameEdit.addTextChangedListener(this);
			saveNicknameText.setVisibility(View.VISIBLE);
			editIcon.setBackgroundColor(getResources().getColor(
					R.color.edit_on_focus_color));
			nicknameEdit.setTextColor(getResources().getColor(
					R.color.edit_on_focus_color));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		previousText = s;
	}

	/**
	 * 右侧的view的点击监听
	 */
	@Override
	public void rightIconOnClick(View view) {
		// Opens settings; onClick also calls this for btn_show_dialog.
		Intent intent = new Intent(this, PersonalSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 按钮点击后跳转的分发
	 * 
	 * @param key
	 */
	private void handleItemClick(int key) {
		Intent intent;
		switch (key) {
		case R.id.update_infomation:
			intent = new Intent(this, PersonalUpdateInfoActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_modify");
			break;
		case R.id.recharge_history:
			intent = new Intent(this, PersonalRechargeRecordActivity.class);
			UmengStatistics.recordEvent(this, "dd_personal_recharge_history");
			startActivity(intent);
			break;
		case R.id.buy_month:
			intent = new Intent(this, PersonalMonthlyPaymentActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_buy_month");
			break;
		case R.id.buy_change:
			intent = new Intent(this, PersonalRechargeActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_recharge");
			break;
		case R.id.buy_list:
			intent = new Intent(this, PersonalPurchasedRecordActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_buy_list");
			break;
		case R.id.top_gift:
			intent = new Intent(this, PersonalAwardRecordActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_rewards");
			break;
		case R.id.personal_personalbox:
			intent = new Intent(this, StorePersonalActivity.class);
			intent.putExtra("EXTRA_BOOLEAN_ONESELF", true);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_userinfo");
			break;
		case R.id.favourite:
			intent = new Intent(this, PersonalCollectActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_favourite");
			break;
		case R.id.worship:
			intent = new Intent(this, WorshipActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_favourite");
			break;
		case R.id.my_barrage_comment:
			intent = new Intent(this, PersonalSpitslotActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_my_barrage");
			break;
		case R.id.following:
			intent = new Intent(this, FollowBookManagerActivity.class);
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_following");
			break;
		case R.id.myComment:
			intent = new Intent(this, StoreCommnetActivity.class);
			intent.putExtra("ACTIVITY_EXTRA_IS_ONESELF", true);
			intent.putExtra("EXTRA_CUSTOM_ID", accountManager.getToken());
			startActivity(intent);
			UmengStatistics.recordEvent(this, "dd_personal_comment");
			break;
		case R.id.wallet:
			intent = new Intent(this, PersonalWalletActivity.class);
			UmengStatistics.recordEvent(this, "dd_personal_wallet");
			startActivity(intent);
			break;
		case R.id.btn_opt_retry:
			onRetryClick();
			break;
		case R.id.btn_camera:
			// Needs mounted external storage; the file at takePhotoPath is passed as EXTRA_OUTPUT
			// so the camera writes the full photo there, read back under request code 0.
			String sdState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdState)) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				photoFile = new File(takePhotoPath);
				if (!photoFile.exists()) {
					try {
						photoFile.createNewFile();
					} catch (IOException e) {
						logMessage("创建文件IO异常");
					}
				}
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				photoUri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, 0);
			} else {
				UiUtil.showToast(R.string.sdcard_not);
			}
			// Runs in both branches, closing the dialog and blur whether or not the camera
			// started.
			hideBlurOverlay();
			break;
		case R.id.btn_pick_photo:

			try {
				// Gallery pick with the reply under request code 1; finally closes the overlay
				// even when no picker exists.
				intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			} catch (ActivityNotFoundException e) {
				UiUtil.showToast(R.string.pick_photo_error);
			} finally {
				hideBlurOverlay();
			}
			break;
		case R.id.user_image:
			// 已登录时以模糊截图为背景弹出选图弹窗
			if (accountManager.isLoggedIn()) {
				// Blurs a screenshot into blurView and hides the scroll view behind the photo
				// dialog.
				Blur.blurBitmap(this, ScreenShot.takeScreenShot(this), blurView,
						4.0F, 8.0F);
				blurView.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				photoDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 停止时退出昵称编辑
	 */
	@Override
	protected void onStop() {
		// Leaves edit mode and hides the keyboard before the activity stops.
		if (editing) {
			resetNicknameInput();
		}
		super.onStop();
	}

	/**
	 * Each resume refreshes user info when logged in and always refreshes the unread count.
	 */
	@Override
	protected void onResume() {
		// 刷新登录用户信息
		if (accountManager.isLoggedIn()) {
			requestUserInfo();
		}
		// 获取消息数量
		requestMessageNum();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		LogM.i("restart");
		super.onRestart();
	}

	/**
	 * 图片加载结果
	 */
	static class ImageHolder {
		/**
		 * 图片
		 */
		Drawable drawable;
		/**
		 * URL
		 */
		String url;
	}

	/**
	 * 个人信息相关广播接收器
	 */
	public static class PersonalBroadCast extends BroadcastReceiver {
		/**
		 * Held until releaseResources unregisters the receiver.
		 */
		final PersonalActivity activity;

		/**
		 * 更新广播接收器
		 * 
		 * @param activity
		 */
		public PersonalBroadCast(PersonalActivity activity) {
			this.activity = activity;
		}

		/**
		 * 广播接收
		 * 
		 * @param context
		 * @param intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action compared here is one of those added to the filter in init.
			String action = intent.getAction();
			if ("personal_update_infomation".equals(action)) {
				activity.updateUserViews();
				activity.updateAvatarFromFile();
			} else if ("android.original.dang.action.login.success".equals(action)) {
				// Login success rebuilds the views, shows placeholders, then requests user info
				// 500 ms later on handler through PersonalActivityRefreshRunnable.
				activity.initViews();
				activity.nicknameEdit.setText(R.string.loading);
				activity.mainBalanceText.setText("");
				activity.subBalanceText.setText("");
				activity.setLoggedIn(true);
				activity.loadAvatar();
				activity.configManager.clearPhoneOrEmail();
				activity.handler.postDelayed(new PersonalActivityRefreshRunnable(
						this), 500L);
			} else if ("android.original.dang.action.logout.success".equals(action)) {
				activity.setLoggedIn(false);
				activity.showToastById(R.string.logout_success);
			} else if ("dangdang.broadcast.download.book.finish".equals(action)) {
				String bookName = intent.getStringExtra("bookName");
				activity.showToast(bookName + activity.getString(R.string.paysuccess));
			} else if ("android.original.broadcast.refresh.messagenum".equals(action)) {
				activity.requestMessageNum();
			}
		}

	}
}
