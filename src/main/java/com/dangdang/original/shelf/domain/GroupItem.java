package com.dangdang.original.shelf.domain;

import java.util.List;

/**
 * A group and its books, newest first.
 */
public class GroupItem {
    public GroupType type;
    public List<ShelfBook> list;
    /** set by ShelfBookService.saveGroups when the group did not exist before */
    public boolean isNew;

    public GroupItem(GroupType type, List<ShelfBook> list) {
        this.type = type;
        this.list = list;
    }
}
