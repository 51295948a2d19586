/*
 * Exception for failed Weibo operations that can carry a numeric error code, -1 when none is
 * given, and can map a known code to a fixed Chinese description.
 */
package com.dangdang.ddsharesdk.sinaapi;

import android.util.SparseArray;

/**
 * WeiboException是所有微博操作异常时抛出的</br>
 * 通过lookupDescription()查找错误代码对应的描述</br>
 * 通过Throwable.getMessage()获得服务器端描述</br>
 * 
 */
public class WeiboException extends Exception {

	/**
	 * Every constructor fills this, so each instance builds its own copy of the code table.
	 */
	private SparseArray<String> errorMessages = new SparseArray<String>();

	private int errorCode = -1;
	private String errorDescription = null;

	public WeiboException() {
		super();
		initErrorMessages();
	}

	public WeiboException(Exception cause) {
		super(cause);
		initErrorMessages();
	}

	public WeiboException(String msg) {
		super(msg);
		initErrorMessages();
	}

	public WeiboException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
		initErrorMessages();
	}

	private void initErrorMessages() {
		errorMessages.put(20005, "不支持的图片类型,仅仅支持JPG,GIF,PNG");
		errorMessages.put(20006, "图片太大");
		errorMessages.put(20007, "请确保使用multpart上传了图片");
		errorMessages.put(20008, "内容为空");
		errorMessages.put(20009, "id列表太长了");
		errorMessages.put(20012, "输入文字太长，请确认不超过140个字符");
		errorMessages.put(20013, "输入文字太长，请确认不超过300个字符");
		errorMessages.put(20014, "传入参数有误，请再调用一次");
		errorMessages.put(20016, "发微博太多啦，休息一会儿吧");
		errorMessages.put(20017, "你刚刚已经发送过相似内容了哦，先休息一会吧");
		errorMessages.put(20019, "不要太贪心哦，发一次就够啦");
		errorMessages
				.put(20023,
						"很抱歉，此功能暂时无法使用，如需帮助请联系@微博客服 或者致电客服电话400 690 0000");
		errorMessages.put(20032, "微博发布成功。目前服务器数据同步可能会有延迟，请耐心等待1-2分钟。谢谢");
		errorMessages.put(20038, "您刚才已经发过相似的内容啦，建议您第二天再尝试！");
	}

	/**
	 * 查找错误代码对应的描述
	 * 
	 * @return 未找到描述时返回true
	 */
	public final boolean lookupDescription() {
		// Stores the table entry for errorCode, or null when the code is not listed. The result is
		// inverted: true means no description was found. Example: code 20006 finds an entry and
		// returns false, while the default code -1 returns true.
		errorDescription = errorMessages.get(this.errorCode, null);
		return errorDescription == null;
	}
}
