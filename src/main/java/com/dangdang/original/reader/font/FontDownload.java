package com.dangdang.original.reader.font;

/**
 * The font download records of dddownload.db: one row per font product, with where its file goes
 * and how far its download got.
 */
public class FontDownload {

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS fontdownload(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, productid VARCHAR, productname VARCHAR, url VARCHAR, path VARCHAR, totalsize LONG DEFAULT 0, progress LONG DEFAULT 0, status VARCHAR);";
}
