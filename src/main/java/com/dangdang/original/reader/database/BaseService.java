package com.dangdang.original.reader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dangdang.zframework.log.LogM;

/**
 * Base of the newreader.db services. Each operation opens the database through dbHelper and
 * closes it again when done.
 */
public class BaseService
{
	protected ReaderDBHelper dbHelper;

	public BaseService(Context context){
		dbHelper = new ReaderDBHelper(context);
	}

	protected final void printLog(String message){
		LogM.log(getClass().getSimpleName(), message);
	}

	protected final void closeSqlite(SQLiteDatabase db){
		if (db != null && db.isOpen()){
			db.close();
		}
	}

	protected final void closeCursor(Cursor cursor){
		if (cursor != null && !cursor.isClosed()){
			cursor.close();
		}
	}
}
