/*
 * Extends BaseSale with a collection flag and a list of StoreBook entries, both kept in plain
 * fields behind accessors with no checks.
 */
package com.dangdang.original.store.domain;

import com.dangdang.original.common.domain.BaseSale;

import java.util.List;

/**
 * 书店模块-商品实体类
 */
public class StoreSale extends BaseSale {
    private static final long serialVersionUID = 1L;

    /** 是否已加入收藏 0-否，1-是 */
    private int isStore;

    private List<StoreBook> mediaList;
    /**
     * Only runs the BaseSale no-argument constructor; isStore stays 0 and mediaList stays null.
     */
    public StoreSale() {
        super();
    }


    public int getIsStore() {
        return isStore;
    }

    public List<StoreBook> getMediaList() {
        return mediaList;
    }

    public void setIsStore(int isStore) {
        this.isStore = isStore;
    }

    public void setMediaList(List<StoreBook> mediaList) {
        this.mediaList = mediaList;
    }

    @Override
    public String toString() {
        // Builds its text from the inherited getters plus getMediaList, getClass, hashCode and
        // super.toString. The output therefore nests whatever BaseSale.toString prints, and a null
        // mediaList shows as null.
        return "StoreSale [getSaleId()=" + getSaleId() + ", getCoverPic()=" + getCoverPic() + ", getName()=" + getName() + ", getDesc()=" + getDesc() + ", getType()=" + getType() + ", getPrice()="
                + getPrice() + ", getMediaList()=" + getMediaList() + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
    }

}
