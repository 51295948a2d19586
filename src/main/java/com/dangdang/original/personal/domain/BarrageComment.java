/*
 * Adds three display titles for volume, media and chapter to the inherited Barrage data, and stays
 * Serializable. It has plain getters and setters with no checks.
 */
package com.dangdang.original.personal.domain;

import com.dangdang.original.reader.domain.Barrage;

import java.io.Serializable;

public class BarrageComment extends Barrage implements Serializable
{
    /**
     * Fixed at 1 for serialization compatibility of this subclass.
     */
    private static final long serialVersionUID = 1L;

    private String volumeTitle;
    private String mediaTitle;
    private String chapterTitle;

	public String getChapterTitle()
	{
		return chapterTitle;
	}


	public String getMediaTitle() {
		return mediaTitle;
	}


	public String getVolumeTitle() {
		return volumeTitle;
	}


	public void setChapterTitle(String chapterTitle)
	{
		this.chapterTitle = chapterTitle;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	public void setVolumeTitle(String volumeTitle) {
		this.volumeTitle = volumeTitle;
	}

    @Override
    public String toString()
    {
        // Only the three titles are printed; the inherited Barrage fields are left out because
        // super.toString is not called.
        return "BarrageComment [volumeTitle=" + volumeTitle + ", mediaTitle=" + mediaTitle + ", chapterTitle="
                + chapterTitle + "]";
    }

    
}
