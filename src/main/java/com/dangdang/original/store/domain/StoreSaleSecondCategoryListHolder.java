package com.dangdang.original.store.domain;

/**
 * 书店Holder类-二级分类页返回的商品列表holder
 */
public class StoreSaleSecondCategoryListHolder extends StoreSaleBaseListHolder {

}
