package com.dangdang.original.shelf.domain;

/**
 * What a shelf edit mode selects books for: deleting/moving them, or following them.
 */
public enum EditType {
    EDIT_BOOK, FOLLOW_BOOK
}
