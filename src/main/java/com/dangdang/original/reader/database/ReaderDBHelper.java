/*
 * Opens the newreader.db SQLite file at schema version 2 and, when the file is first created,
 * builds the newmarks bookmark table used by MarkService and a notetable table.
 */
package com.dangdang.original.reader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dangdang.zframework.log.LogM;

public class ReaderDBHelper extends SQLiteOpenHelper {
	private static final LogM LOG = LogM.getLog(ReaderDBHelper.class);
	
	private Context context;
	
	public ReaderDBHelper(Context context) {
		// A null cursor factory selects the default cursors.
		super(context, "newreader.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS skips a table that is already there; marktime is declared INT, which in
		// SQLite still holds the long values MarkService writes.
		db.execSQL("CREATE TABLE IF NOT EXISTS newmarks('_id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , pid VARCHAR, bookpath VARCHAR, chapterindex INT DEFAULT 0, elementindex INT DEFAULT 0, chaptername VARCHAR, marktime INT DEFAULT 0,marktext VARCHAR, status VARCHAR, cloudstatus VARCHAR, modifysime VARCHAR, reservecolumn1 VARCHAR, reservecolumn2 VARCHAR, reservecolumn3 VARCHAR, reservecolumn4 VARCHAR, reservecolumn5 VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS notetable(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, bookid VARCHAR, bookpath VARCHAR, chaptername VARCHAR, chapterindex INT DEFAULT 0,sourcetext VARCHAR, startindex INT DEFAULT 0, endindex INT DEFAULT 0, notetext VARCHAR, notetime LONG DEFAULT 0,status VARCHAR, cloudstatus VARCHAR, modifysime VARCHAR, reservecolumn1 VARCHAR, reservecolumn2 VARCHAR, reservecolumn3 VARCHAR, reservecolumn4 VARCHAR, reservecolumn5 VARCHAR);");
	}

	/**
	 * Left empty, so a database at version 1 is marked as version 2 without any table change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion,
			int newVersion) {
	}
}
