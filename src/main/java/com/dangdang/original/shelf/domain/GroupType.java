/*
 * Mutable bean for a shelf group holding an int id, a display name and a creation time, each read
 * and written through its own getter and setter.
 */
package com.dangdang.original.shelf.domain;

/**
 * A shelf group: id 0 is the ungrouped group.
 */
public class GroupType {
    private int id;
    private String name;
    private long createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
