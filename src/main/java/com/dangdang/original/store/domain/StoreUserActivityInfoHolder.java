package com.dangdang.original.store.domain;

/**
 * 书店主页-用户活动信息
 */
public class StoreUserActivityInfoHolder {

}
