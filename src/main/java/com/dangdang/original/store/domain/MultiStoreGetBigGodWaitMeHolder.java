/*
 * Serializable response holder for the "big god" list across several resources: a total, two date
 * strings, a text Block and a list of BigGodUser entries taken from StoreGetBigGodWaitMeHolder.
 * Only getters and setters, with no derived values.
 */
package com.dangdang.original.store.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 多个资源大神候着我的信息
 */
public class MultiStoreGetBigGodWaitMeHolder implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set on its own and not computed from bigGodList, so it can differ from the list's size.
	 */
	private int total;							//大神总数
	private String currentDate;					//当前日期
	private String systemDate;					//后台扶持信息日期
	private Block block;						//后台扶持文字
	/**
	 * Element type is the nested user class of StoreGetBigGodWaitMeHolder; the list may be null if
	 * it is never set.
	 */
	private List<StoreGetBigGodWaitMeHolder.BigGodUser> bigGodList;			//扶持信息
	
	public List<StoreGetBigGodWaitMeHolder.BigGodUser> getBigGodList() {
		return bigGodList;
	}
	public Block getBlock() {
		return block;
	}
	public String getCurrentDate() {
		return currentDate;
	}
	public String getSystemDate() {
		return systemDate;
	}
	public int getTotal() {
		return total;
	}
	public void setBigGodList(List<StoreGetBigGodWaitMeHolder.BigGodUser> bigGodList) {
		this.bigGodList = bigGodList;
	}
	public void setBlock(Block block) {
		this.block = block;
	}
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * Text block with content, a main image and its own two date strings. These are stored
	 * separately from the outer holder's dates, and no code keeps them in sync.
	 * MutilStoreRewardConsTopListHolder reuses this class.
	 */
	public static class Block implements Serializable{
		private static final long serialVersionUID = 1L;
		private String content;				//后台扶持文字
		private String currentDate;			//当前日期
		private String mainImg;				//大图
		private String systemDate;			//系统日期
		public String getContent() {
			return content;
		}
		public String getCurrentDate() {
			return currentDate;
		}
		public String getMainImg() {
			return mainImg;
		}
		public String getSystemDate() {
			return systemDate;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setCurrentDate(String currentDate) {
			this.currentDate = currentDate;
		}
		public void setMainImg(String mainImg) {
			this.mainImg = mainImg;
		}
		public void setSystemDate(String systemDate) {
			this.systemDate = systemDate;
		}
	}
}
