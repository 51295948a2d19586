package com.dangdang.original.shelf.domain;

import java.io.File;

/**
 * A local file offered for import, and whether the user picked it.
 */
public class ScanItem {
    public File file;
    public boolean select;

    public ScanItem(File file, boolean select) {
        this.file = file;
        this.select = select;
    }
}
