/*
 * Opens the SQLite database "dddownload.db" at schema version 1 and creates the font download
 * table from FontDownload's SQL the first time.
 */
package com.dangdang.original.reader.font;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dangdang.zframework.log.LogM;

public class DownloadDbHelper extends SQLiteOpenHelper {

	private static final LogM log = LogM.getLog(DownloadDbHelper.class);

	private static final String DB_NAME = "dddownload.db";
	private static final int VERSION = 1;

	public DownloadDbHelper(final Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(FontDownload.CREATE_TABLE_SQL);
	}

	/**
	 * Upgrade does nothing, so raising VERSION leaves existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

	}

}
