/*
 * Receives callbacks from the Baidu push service. A bind result is rebroadcast to the app on
 * success, or retried a limited number of times on failure. A pass-through JSON message is checked
 * against the app's stored channel and turned into a system notification that opens GuideActivity.
 * A tapped notification's custom JSON becomes an announcement passed to GuideActivity or, for type
 * 12, to OriginalMainActivity; the tag and unbind callbacks only log.
 */
package com.dangdang.original.common.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.GuideActivity;
import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.ConfigManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 百度Push信息接收
 * 
 */
public class BaiduPushMsgReceiver extends FrontiaPushMessageReceiver {

	/**
	 * Log tag shared by every callback in this receiver.
	 */
	public static final String TAG = BaiduPushMsgReceiver.class.getSimpleName();

	/**
	 * 绑定请求的结果。成功时广播channel id和user id，失败时最多重新绑定3次。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appId
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appId + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId;
		LogM.log(TAG, responseString);

		// On success the channel and user ids go out in a broadcast with the send_baidu_data
		// action, under EXTRA_BAIDU_CHANNEL_ID and EXTRA_BAIDU_USER_ID.
		if (errorCode == 0) {// 绑定成功
			LogM.log(TAG, "baidu bind success");
			
			Intent i = new Intent("android.original.broadcast.send_baidu_data");
			i.putExtra("EXTRA_BAIDU_CHANNEL_ID", channelId);
			i.putExtra("EXTRA_BAIDU_USER_ID", userId);
			context.sendBroadcast(i);
		} else {

			((DDOriginalApp) context.getApplicationContext()).activityCount++;
			// The retry count lives in the application object's activityCount, which is bumped
			// once per failure and never reset here; failures one to three call startWork again
			// with the configured API key, and the fourth and later do not.
			if (((DDOriginalApp) context.getApplicationContext()).activityCount <= 3) {

				ConfigManager cf = new ConfigManager(context);
				String apiKey = cf.getPushApiKey();

				PushManager.startWork(context.getApplicationContext(), 0, apiKey);
			}

		}
	}

	/**
	 * deleteTags的执行结果。
	 * 
	 * @param context
	 *            BroadcastReceiver执行的context
	 * @param errorCode
	 *            错误码。0表示某项操作成功。 非0表示失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId) {
		// Like the other tag and unbind callbacks, this only logs the result.
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags="
				+ failTags + " requestId=" + requestId;
		LogM.log(TAG, responseString);
	}

	/**
	 * listTags的执行结果。
	 * 
	 * @param context
	 *            BroadcastReceiver执行的context
	 * @param errorCode
	 *            错误码。0表示某项操作成功。 非0表示失败。
	 * @param tags
	 *            当前应用设置的Tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		LogM.log(TAG, responseString);
	}

	/**
	 * 接收透传消息的函数，渠道匹配时显示通知。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		LogM.log(TAG, messageString);

		// Empty messages are ignored; anything that fails to parse or throws later is caught and
		// only printed.
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				String title = jsonObject.optString("title");
				
				if(title==null){
					title = "";
				}
				// A missing title or description becomes an empty string, since optString returns
				// "" for an absent key; title serves as both ticker and notification title.
				String description = jsonObject.optString("description");
				final AnnouncementHolder.Announcement notifyInfo = new AnnouncementHolder.Announcement();

				// 公告类型
				int type = jsonObject.optInt("type", -1);
				// A missing type reads as -1 and stops here without a notification.
				if (type != -1) {
					String channelCode = jsonObject.optString("channelCode");
					// 渠道
					if (!TextUtils.isEmpty(channelCode)) {
						SharedPreferences sharedPreferences = context.getSharedPreferences(
								"ddoriginal_config", Context.MODE_PRIVATE);
						String channelCodeLocal = sharedPreferences.getString("CHANNEL_TYPE", "NP");
						
						if (channelCode.equalsIgnoreCase(channelCodeLocal)) {
							// planId reads as 0 when absent.
							int noticeId = jsonObject.optInt("planId");

							// Each type fills the Parameter from its own keys: 5 uses subjectId as
							// id, 6 listType, 7 category and 9 columnCode as code with name, and
							// 11 saleId as id. Type 8 and any other type get no Parameter but
							// still produce a notification.
							if (type == 5) {
								String subjectId = jsonObject.optString("subjectId");
								String name = jsonObject.optString("name");

								AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
								parameter.setName(name);
								parameter.setId(subjectId);

								notifyInfo.setParameter(parameter);
							} else if (type == 6) {
								// 获取榜单类型
								String listType = jsonObject.optString("listType");
								String name = jsonObject.optString("name");
								
								AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
								parameter.setName(name);
								parameter.setCode(listType);

								notifyInfo.setParameter(parameter);
							}else if (type == 7) {
								// 获取分类
								String category = jsonObject.optString("category");
								String name = jsonObject.optString("name");
								
								AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
								parameter.setName(name);
								parameter.setCode(category);

								notifyInfo.setParameter(parameter);
							} else if (type == 8) {
								// 无附加参数
							} else if (type == 9) {
								// 专栏
								String columnCode = jsonObject.optString("columnCode");
								String name = jsonObject.optString("name");
								
								AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
								parameter.setName(name);
								parameter.setCode(columnCode);

								notifyInfo.setParameter(parameter);
							} else if (type == 11) {
								String bookId = jsonObject.optString("saleId");

								AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
								parameter.setId(bookId);

								notifyInfo.setParameter(parameter);
							} else if (type == 12) {
								// 刷新消息数
								Intent intent = new Intent();
								intent.setAction("android.original.broadcast.refresh.messagenum");
								context.sendBroadcast(intent);
							}

							notifyInfo.setNoticeId(noticeId);
							notifyInfo.setType(type);

							NotificationManager notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

							Notification notification = new Notification(2130837812, title,
									System.currentTimeMillis());

							// The notification clears itself when tapped and plays the default
							// sound.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							notification.defaults = Notification.DEFAULT_SOUND;

							// A tap opens GuideActivity with the announcement under
							// EXTRA_NOTIFICATION_INFO, the same key the click handler uses;
							// NEW_TASK is needed to start an activity from a receiver's context,
							// and CLEAR_TOP drops activities above an existing GuideActivity.
							Intent notificationIntent = new Intent(context, GuideActivity.class);
							notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							notificationIntent.putExtra("EXTRA_NOTIFICATION_INFO", notifyInfo);
							// With request code 0 and FLAG_UPDATE_CURRENT, every message reuses
							// one PendingIntent and replaces its extras, so a tap delivers the
							// latest announcement.
							PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);
							notification.setLatestEventInfo(context, title, description, contentIntent);

							// A fixed notification id means a new message replaces the one already
							// shown instead of adding another.
							notificationManager.notify(2131230720, notification);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		LogM.log(TAG, notifyString);

		// customContentString may be empty or JSON; empty is ignored, and a missing type stops
		// without opening anything.
		if (!TextUtils.isEmpty(customContentString)) {
			try {
				JSONObject jsonObject = new JSONObject(customContentString);
				final AnnouncementHolder.Announcement notifyInfo = new AnnouncementHolder.Announcement();

				// 公告类型
				int type = jsonObject.optInt("type", -1);
				if (type != -1) {
					// planId is read once here and set on the announcement in both exit paths.
					int noticeId = jsonObject.optInt("planId");

					// Type 0 carries a url and a name, 1 a saleId and 2 a custId as the Parameter
					// id; 3, 4, 10 and unlisted types carry only planId and type.
					if (type == 0) {
						// 网页
						String url = jsonObject.optString("url");
						String name = jsonObject.optString("name");
						notifyInfo.setUrl(url);

						AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
						parameter.setName(name);

						notifyInfo.setParameter(parameter);
					} else if (type == 1) {
						String bookId = jsonObject.optString("saleId");

						AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
						parameter.setId(bookId);

						notifyInfo.setParameter(parameter);
					} else if (type == 2) {
						String code = jsonObject.optString("custId");

						AnnouncementHolder.Parameter parameter = new AnnouncementHolder.Parameter();
						parameter.setId(code);

						notifyInfo.setParameter(parameter);
					} else if (type == 3) {
						// 无附加参数

					} else if (type == 4) {
						// 无附加参数

					} else if (type == 10) {
						// 无附加参数
						
					} else if (type == 12) {
						
						// Type 12 opens OriginalMainActivity instead and returns, so GuideActivity
						// is not started as well.
						notifyInfo.setNoticeId(noticeId);
						notifyInfo.setType(type);

						Intent mIntent = new Intent(context, OriginalMainActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.putExtra("EXTRA_NOTIFICATION_INFO", notifyInfo);

						context.startActivity(mIntent);
						
						return;
					}

					// Every type other than 12, listed or not, ends here and opens GuideActivity
					// with the announcement as EXTRA_NOTIFICATION_INFO.
					notifyInfo.setNoticeId(noticeId);
					notifyInfo.setType(type);

					Intent mIntent = new Intent(context, GuideActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.putExtra("EXTRA_NOTIFICATION_INFO", notifyInfo);

					context.startActivity(mIntent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某项操作成功。 非0表示失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags="
				+ failTags + " requestId=" + requestId;
		LogM.log(TAG, responseString);
	}

	/**
	 * 解绑结果的回调函数。
	 * 
	 * @param context
	 *            BroadcastReceiver执行的context
	 * @param errorCode
	 *            错误码。0表示某项操作成功。 非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		LogM.log(TAG, responseString);
	}
}
