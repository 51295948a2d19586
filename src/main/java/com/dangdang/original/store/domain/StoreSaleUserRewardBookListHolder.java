package com.dangdang.original.store.domain;

/**
 * 【打赏】-从打赏礼物id得到此礼物用户已打赏且已被搜索到的书籍列表
 */
public class StoreSaleUserRewardBookListHolder extends StoreSaleBaseListHolder {

}
