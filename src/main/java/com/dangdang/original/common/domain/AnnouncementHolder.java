package com.dangdang.original.common.domain;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * The store's notices, as the announcement action returns them. Field names are the JSON keys.
 */
public class AnnouncementHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Announcement> noticeList;

	public List<Announcement> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<Announcement> noticeList) {
		this.noticeList = noticeList;
	}

	/**
	 * One notice. type says what a tap opens (0 url, 1 book, 2 shop, 3 monthly payment, 4 upgrade,
	 * 5 subject, 6 column, 7 category, 8 ranking, 9 lucky draw); parameter holds its target.
	 */
	public static class Announcement implements Serializable {

		private static final long serialVersionUID = 1L;

		private int noticeId;
		private int type;
		private String url;
		private String title;
		/**
		 * Empty for every channel, otherwise the one channel ("NP"/"VP") it is shown in.
		 */
		private String channelType;
		private long endTime;
		private Parameter parameter;

		public String getChannelType() {
			return channelType;
		}

		public long getEndTime() {
			return endTime;
		}

		public int getNoticeId() {
			return noticeId;
		}

		public Parameter getParameter() {
			return parameter;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public void setChannelType(String channelType) {
			this.channelType = channelType;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public void setNoticeId(int noticeId) {
			this.noticeId = noticeId;
		}

		public void setParameter(Parameter parameter) {
			this.parameter = parameter;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * The notice as JSON; it is stored in this form and parsed back later.
		 */
		@Override
		public String toString() {
			return JSON.toJSONString(this);
		}
	}

	/**
	 * The target of a notice: an id (book, shop, subject), a name, a list code and a sort dimension.
	 */
	public static class Parameter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String name;
		private String code;
		private String dimension;

		public String getCode() {
			return code;
		}

		public String getDimension() {
			return dimension;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setDimension(String dimension) {
			this.dimension = dimension;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
