/*
 * Posted by PersonalBroadCast 500 ms after a login broadcast, it requests fresh user info through
 * the receiver's activity.
 */
package com.dangdang.original.personal.activity;

class PersonalActivityRefreshRunnable implements Runnable {
	final PersonalActivity.PersonalBroadCast broadcast;

	PersonalActivityRefreshRunnable(PersonalActivity.PersonalBroadCast broadcast) {
		this.broadcast = broadcast;
	}

	/**
	 * 获取用户信息请求
	 */
	@Override
	public void run() {
		broadcast.activity.requestUserInfo();
	}
}
