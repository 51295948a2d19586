package com.dangdang.original.common.domain;

import android.text.TextUtils;

import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.original.OriginalConfig;

/**
 * What the app shares: a book (share type 0), an underlined passage (1), an underlined passage
 * with the reader's note (2) or a find article (3). The title, text and link the share handles
 * read are made from these fields by share type.
 */
public class OriginalShareData extends ShareData {

	private int shareType;
	private String saleId;
	private String mediaId;
	private String bookName;
	private String author;
	private String desc;
	private String lineationContent;
	private String note;
	private String findId;
	private String findTitle;
	private String findSummary;

	@Override
	public String getTitle() {
		if (shareType == 3) {
			return findTitle;
		}
		if (TextUtils.isEmpty(author)) {
			return bookName;
		}
		return bookName + " - " + author;
	}

	@Override
	public String getContent() {
		switch (shareType) {
		case 1:
			return lineationContent;
		case 2:
			return note + "\n" + lineationContent;
		case 3:
			return findSummary;
		default:
			return desc;
		}
	}

	/**
	 * A book, or a passage of it, links to the book's web reader page; a find article, which has
	 * no page of its own, links to the client download page.
	 */
	@Override
	public String getTargetUrl() {
		if (shareType == 3 || TextUtils.isEmpty(mediaId)) {
			return OriginalConfig.downloadUrl;
		}
		return OriginalConfig.readerUrl + mediaId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFindId(String findId) {
		this.findId = findId;
	}

	public void setFindSummary(String findSummary) {
		this.findSummary = findSummary;
	}

	public void setFindTitle(String findTitle) {
		this.findTitle = findTitle;
	}

	public void setLineationContent(String lineationContent) {
		this.lineationContent = lineationContent;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
}
