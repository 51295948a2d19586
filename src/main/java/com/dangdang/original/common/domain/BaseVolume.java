package com.dangdang.original.common.domain;

import java.io.Serializable;

/**
 * A volume heading in a book's catalogue: its id, its title and how many chapters it holds.
 */
public class BaseVolume implements Serializable {

	private static final long serialVersionUID = 1L;

	private String volumeId;
	private String title;
	private int chapterCount;

	public BaseVolume(String volumeId, String title, int chapterCount) {
		this.volumeId = volumeId;
		this.title = title;
		this.chapterCount = chapterCount;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public String getTitle() {
		return title;
	}

	public String getVolumeId() {
		return volumeId;
	}
}
