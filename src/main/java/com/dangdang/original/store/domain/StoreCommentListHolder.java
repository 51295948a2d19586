/*
 * Holds one page of review data as a plain serializable object: a total, a single Comment, a list
 * of Comments, a list of Replies, two time values and a list of strings. Each field is set and
 * read through its own accessor with no checks or copying. Comment and Reply are static nested
 * types, so they can be built without a holder instance. Both are Serializable, so a filled holder
 * can go through Java serialization as long as the lists it is given are serializable too. The
 * three toString methods nest: the holder's output embeds each Comment and Reply through their own
 * toString.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 书评列表接口
 */
public class StoreCommentListHolder implements Serializable {

	/**
	 * The value is fixed at 1. Changing it makes holders serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * total is set on its own and nothing here ties it to the list sizes, so it can differ from
	 * bookReviewList.size(). It stays 0 until setTotal is called.
	 */
	private int total;
	private Comment bookReview;
	/**
	 * The list fields all start as null, and the getters return the stored reference itself.
	 * Callers must check for null, and any change made through a returned list changes this
	 * holder.
	 */
	private List<Comment> bookReviewList;
	private List<Reply> replyList;
	/**
	 * currentDate is a String while systemDate is a long. They are set independently, and no
	 * conversion between them happens here.
	 */
	private String currentDate;
	private long systemDate;
	private List<String> dependActions;
	
	
	public Comment getBookReview() {
		return bookReview;
	}
	
	public List<Comment> getBookReviewList() {
		return bookReviewList;
	}
	public String getCurrentDate() {
		return currentDate;
	}
	public List<String> getDependActions() {
		return dependActions;
	}
	public List<Reply> getReplyList() {
		return replyList;
	}
	public long getSystemDate() {
		return systemDate;
	}
	
	public int getTotal() {
		return total;
	}
	public void setBookReview(Comment bookReview) {
		this.bookReview = bookReview;
	}
	public void setBookReviewList(List<Comment> bookReviewList) {
		this.bookReviewList = bookReviewList;
	}
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	
	public void setDependActions(List<String> dependActions) {
		this.dependActions = dependActions;
	}
	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}
	public void setSystemDate(long systemDate) {
		this.systemDate = systemDate;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	

	@Override
	public String toString() {
		// String concatenation prints unset fields as null and calls toString on each list. That
		// in turn calls Comment.toString or Reply.toString for every element, so long lists give a
		// long string.
		return "StoreCommentListHolder [total=" + total + ", bookReview="
				+ bookReview + ", bookReviewList=" + bookReviewList
				+ ", replyList=" + replyList + ", currentDate=" + currentDate
				+ ", systemDate=" + systemDate + ", dependActions="
				+ dependActions + "]";
	}
	/**-评论。- */
	public static class Comment implements Serializable{
		
		/**
		 * Comment declares its own serialVersionUID because the value applies per class, not per
		 * enclosing class.
		 */
		private static final long serialVersionUID = 1L;

		/**评论id*/
		private String bookReviewId;
		/**商品id*/
		private String saleId;
		/**用户id*/
		private String custId;
		/**用户昵称*/
		private String nickName;
		private String headPic;
		/**评分*/
		private int score;
		/**评论名字*/
		private String title;
		/**评论内容*/
		private String comment;
		/**
		 * createTime is a boxed Long, unlike the String createTime in Reply, so it can be null.
		 * Unboxing it into a long without a check throws NullPointerException.
		 */
		private Long createTime;
		/**评论类型*/
		private int reviewType;
		/** 评论数 */
		private int replyCount;
		/** 点赞数*/
		private int praiseCount;
		private int subjectType;
		/** 是否能点赞：1-否*/
		private int canPraise;
		/**作者评论*/
		private Reply reply;
		/**商品小页图片*/
		private String  coverPic;
		private String author;
		private String description;
		private String saleName;
		
		public String getAuthor() {
			return author;
		}
		public String getBookReviewId() {
			return bookReviewId;
		}
		/**
		 * These are the two values compared against canPraise, and only PRAISE_TRUE is read, by
		 * isPraised.
		 */
		public static final int PRAISE_TRUE = 0;
		public static final int PRAISE_FALSE = 1;
		/** @return 是否已点赞*/
		public boolean isPraised() {
			// Returns true only when canPraise equals 0 (PRAISE_TRUE); PRAISE_FALSE (1) or any
			// other value gives false. Because an int field starts at 0, a Comment whose canPraise
			// was never set reports true.
			return canPraise == PRAISE_TRUE;
		}
		public int getCanPraise() {
			return canPraise;
		}
		public String getComment() {
			return comment;
		}
		public String getCoverPic() {
			return coverPic;
		}
		public Long getCreateTime() {
			return createTime;
		}
		public String getCustId() {
			return custId;
		}
		public String getDescription() {
			return description;
		}
		
		public String getHeadPic() {
			return headPic;
		}
		
		public String getNickName() {
			return nickName;
		}
		public int getPraiseCount() {
			return praiseCount;
		}
		public Reply getReply() {
			return reply;
		}
		
		public int getReplyCount() {
			return replyCount;
		}
		public int getReviewType() {
			return reviewType;
		}
		public String getSaleId() {
			return saleId;
		}
		public String getSaleName() {
			return saleName;
		}
		public int getScore() {
			return score;
		}
		public int getSubjectType() {
			return subjectType;
		}
		public String getTitle() {
			return title;
		}
		public void setAuthor(String author) {
			this.author = author;
		}
		public void setBookReviewId(String bookReviewId) {
			this.bookReviewId = bookReviewId;
		}
		
		
		public void setCanPraise(int canPraise) {
			this.canPraise = canPraise;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public void setCoverPic(String coverPic) {
			this.coverPic = coverPic;
		}
		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}
		public void setCustId(String custId) {
			this.custId = custId;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setHeadPic(String headPic) {
			this.headPic = headPic;
		}
		
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}
		public void setReply(Reply reply) {
			this.reply = reply;
		}
		public void setReplyCount(int replyCount) {
			this.replyCount = replyCount;
		}
		public void setReviewType(int reviewType) {
			this.reviewType = reviewType;
		}
		public void setSaleId(String saleId) {
			this.saleId = saleId;
		}
		public void setSaleName(String saleName) {
			this.saleName = saleName;
		}
		public void setScore(int score) {
			this.score = score;
		}
		public void setSubjectType(int subjectType) {
			this.subjectType = subjectType;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		
		
		
		@Override
		public String toString() {
			// String fields are wrapped in single quotes, so a null one prints as 'null'. The
			// nested reply is printed through Reply.toString.
			return "Comment{" +
					"bookReviewId='" + bookReviewId + '\'' +
					", saleId='" + saleId + '\'' +
					", custId='" + custId + '\'' +
					", nickName='" + nickName + '\'' +
					", headPic='" + headPic + '\'' +
					", score=" + score +
					", title='" + title + '\'' +
					", comment='" + comment + '\'' +
					", createTime=" + createTime +
					", reviewType=" + reviewType +
					", replyCount=" + replyCount +
					", praiseCount=" + praiseCount +
					", subjectType=" + subjectType +
					", canPraise=" + canPraise +
					", reply=" + reply +
					", coverPic='" + coverPic + '\'' +
					", author='" + author + '\'' +
					", description='" + description + '\'' +
					", saleName='" + saleName + '\'' +
					'}';
		}
	}
	
	/**评论回复
	 * -评论。- */
	public static class Reply implements Serializable{

		private static final long serialVersionUID = 1L;
		
		/** 书评id*/
		private String bookReviewId;
		private String replyId;
		/** 用户id*/
		private String custId;
		/**用户名*/
		private String nickName;
		/**图片*/
		private String headPic;
		private String replyContent;
		/**
		 * createTime and star are Strings here, so no date or number parsing happens in this
		 * class. Their format is whatever the caller stores.
		 */
		private String createTime;
		private String star;
		public String getBookReviewId() {
			return bookReviewId;
		}
		public String getCreateTime() {
			return createTime;
		}
		public String getCustId() {
			return custId;
		}
		
		public String getHeadPic() {
			return headPic;
		}
		public String getNickName() {
			return nickName;
		}
		
		
		public String getReplyContent() {
			return replyContent;
		}
		public String getReplyId() {
			return replyId;
		}
		
		public String getStar() {
			return star;
		}
		public void setBookReviewId(String bookReviewId) {
			this.bookReviewId = bookReviewId;
		}
		
		
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
		public void setCustId(String custId) {
			this.custId = custId;
		}
		public void setHeadPic(String headPic) {
			this.headPic = headPic;
		}
		public void setNickName(String nickName) {
			this.nickName = nickName;
		}
		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}
		
		public void setReplyId(String replyId) {
			this.replyId = replyId;
		}
		public void setStar(String star) {
			this.star = star;
		}
		@Override
		public String toString() {
			// Values are not quoted here, unlike in Comment.toString. An empty string therefore
			// prints as nothing after the equals sign, while a null prints as null.
			return "Reply [bookReviewId=" + bookReviewId + ", replyId="
					+ replyId + ", custId=" + custId + ", nickName=" + nickName
					+ ", headPic=" + headPic + ", replyContent=" + replyContent
					+ ", createTime=" + createTime + ", star=" + star + "]";
		}
		
		
	}

}
