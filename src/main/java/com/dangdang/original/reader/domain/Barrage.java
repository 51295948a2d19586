/*
 * Holds one barrage comment as a serializable bean. It ties the comment to a character range of a
 * chapter in a work, and records its author, its review and status codes and its publish time.
 * Fields are set and read only through plain getters and setters with no checks. toString builds a
 * short log line that formats the publish time through DateUtil.
 */
package com.dangdang.original.reader.domain;

import com.dangdang.zframework.utils.DateUtil;

import java.io.Serializable;

/**
 * 弹幕
 */
public class Barrage implements Serializable {

	/**
	 * Fixed at 1; changing it makes previously serialized Barrage objects fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String barrageCommentId; // 评论主键
	private String deviceType; // 设备类型:Android
	private String chapterId; // 章节Id
	private String mediaId; // 作品id(book_id)
	private String content; // 评论内容
	/**
	 * No check ties the start index to the end index; the setters accept any pair, including a
	 * start greater than the end.
	 */
	private int characterStartIndex; // 选中内容开始位置
	private int characterEndIndex;// 选中内容结束位置
	private String custId; // 用户id
	private int reviewStatus; // 审核状态
	private int status; // 评论状态
	private long publishDate; // 操作时间
	private String nickName; // 昵称
	private String headPic; // 头像地址
	/**
	 * Defaults to "0", the same value as BARRAGE_ANONYMOUS_NO, so a barrage whose flag is never
	 * set counts as not anonymous under these constants.
	 */
	private String isAnonymous = "0";// 是否匿名

	/**
	 * These are the two intended values for isAnonymous, but setIsAnonymous does not enforce them
	 * and stores any string it is given.
	 */
	public static final String BARRAGE_ANONYMOUS_NO = "0";
	public static final String BARRAGE_ANONYMOUS_YES = "1";

	
	public String getBarrageCommentId() {
		return barrageCommentId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public int getCharacterEndIndex() {
		return characterEndIndex;
	}

	public int getCharacterStartIndex() {
		return characterStartIndex;
	}

	public String getContent() {
		return content;
	}

	public String getCustId() {
		return custId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getIsAnonymous() {
		return isAnonymous;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getNickName() {
		return nickName;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public int getReviewStatus() {
		return reviewStatus;
	}

	public int getStatus() {
		return status;
	}

	public void setBarrageCommentId(String barrageCommentId) {
		this.barrageCommentId = barrageCommentId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public void setCharacterEndIndex(int characterEndIndex) {
		this.characterEndIndex = characterEndIndex;
	}

	public void setCharacterStartIndex(int characterStartIndex) {
		this.characterStartIndex = characterStartIndex;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public void setIsAnonymous(String isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public void setReviewStatus(int reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Leaves out the chapter, media, device, indexes and status codes. publishDate is passed
		// as a long to DateUtil.formatDate with a second-precision pattern, and null strings
		// appear as "null".
		return "Barrage [barrageCommentId=" + barrageCommentId + ", content=" + content + ", custId=" + custId + ", publishDate=" + DateUtil.formatDate(publishDate, "yyyy-MM-dd HH:mm:ss") + ", nickName=" + nickName + ", isAnonymous=" + isAnonymous + "]";
	}
	
}
