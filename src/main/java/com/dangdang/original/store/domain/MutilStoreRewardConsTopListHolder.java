/*
 * Serializable holder for the coin-support rankings across several works, by day, week, month or
 * gifts received. It pairs a title Block with the ranked fan list and its total. Only getters and
 * setters.
 */
package com.dangdang.original.store.domain;

import com.dangdang.original.store.domain.MultiStoreGetBigGodWaitMeHolder.Block;
import com.dangdang.original.store.domain.StoreRewardConsTopListHolder.StoreRewardConsTopListUser;

import java.io.Serializable;
import java.util.List;

/**
 * 书币支持 多个作品排行(按日,周,月,获赠)
 *
 */
public class MutilStoreRewardConsTopListHolder implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Reuses the Block class from MultiStoreGetBigGodWaitMeHolder instead of declaring its own.
	 */
	private Block block;//日 周 月 标题块
	private String currentDate;
	private String systemDate;
	/**
	 * Stored separately from rewardConsTopList; nothing checks that it equals the list's size.
	 */
	private int consRankListTotal;
	private List<StoreRewardConsTopListUser> rewardConsTopList; //支持作者的书迷集合
	public Block getBlock() {
		return block;
	}
	public int getConsRankListTotal() {
		return consRankListTotal;
	}
	public String getCurrentDate() {
		return currentDate;
	}
	public List<StoreRewardConsTopListUser> getRewardConsTopList() {
		return rewardConsTopList;
	}
	public String getSystemDate() {
		return systemDate;
	}
	public void setBlock(Block block) {
		this.block = block;
	}
	public void setConsRankListTotal(int consRankListTotal) {
		this.consRankListTotal = consRankListTotal;
	}
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	public void setRewardConsTopList(
			List<StoreRewardConsTopListUser> rewardConsTopList) {
		this.rewardConsTopList = rewardConsTopList;
	}
	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}
}
