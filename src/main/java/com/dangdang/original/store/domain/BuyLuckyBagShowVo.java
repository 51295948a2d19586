/*
 * Plain bean holding the purchase details shown when a lucky draw is shared: activity id and name,
 * plus prize quantity and prize price as ints. Nothing is validated, so unset fields stay 0 or
 * null.
 */
package com.dangdang.original.store.domain;

/**
 * 
* @Description: 抽奖分享的购买信息
 */
public class BuyLuckyBagShowVo {
	
	
	private int activityId;   // 活动ID
	private String activityName;  //活动名
	/**
	 * Plain int with no unit conversion; the caller decides how it is shown.
	 */
	private int prizeQuantity;
	private int prizePrice;
	
	
	public int getActivityId() {
		return activityId;
	}
	public String getActivityName() {
		return activityName;
	}
	public int getPrizePrice() {
		return prizePrice;
	}
	public int getPrizeQuantity() {
		return prizeQuantity;
	}
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	public void setPrizePrice(int prizePrice) {
		this.prizePrice = prizePrice;
	}
	public void setPrizeQuantity(int prizeQuantity) {
		this.prizeQuantity = prizeQuantity;
	}
}
