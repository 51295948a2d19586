/*
 * Stores and reads bookmarks in the newmarks table, using the dbHelper, closeSqlite and
 * closeCursor members inherited from BaseService. Every public method is synchronized on the
 * service and closes the database in a finally block, so calls run one at a time and exceptions
 * are printed rather than thrown. Adding or removing rows (saveMark, deleteMarks) sets the dirty
 * flag, a completed read (getMarks, getMarkMap) clears it, and updateMarks leaves it as it is.
 * readMark turns each cursor row into a BookMark.
 */
package com.dangdang.original.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dangdang.original.reader.domain.BookMark;
import com.dangdang.original.reader.domain.MarkKey;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MarkService extends BaseService
{
	/** 标记脏数据 */
	private AtomicBoolean dirty;

	public MarkService(Context pContext){
		super(pContext);
		dirty = new AtomicBoolean(false);
	}

	/**
	 * Stamps every mark of pId in chapterIndex whose elementindex lies in the inclusive range
	 * startIndex..endIndex with markTime and status, and sets cloudstatus to "-1"; with startIndex
	 * 5 and endIndex 9, elements 5 through 9 change. Status is bound as a string because the
	 * column is VARCHAR.
	 */
	public final synchronized void updateMarks(String pId, int chapterIndex,
			int startIndex, int endIndex, int status, long markTime){
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		try{
			String[] arrayOfString = new String[1];
			arrayOfString[0] = String.valueOf(status);

			String[] arrayOfString2 = new String[1];
			arrayOfString2[0] = String.valueOf(-1);
			sqlitedatabase
					.execSQL(
							"update newmarks set marktime = ?, status = ?, cloudstatus = ? where pid = ? AND chapterindex = ? AND elementindex >= ? AND elementindex <= ? ",
							new Object[] { Long.valueOf(markTime), arrayOfString[0], arrayOfString2[0],
									pId, Integer.valueOf(chapterIndex),
									Integer.valueOf(startIndex),
									Integer.valueOf(endIndex) });
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeSqlite(sqlitedatabase);
		}
	}

	/**
	 * Inserts one row from the BookMark's fields, leaving _id and modifysime to the table. Returns
	 * false only when an exception is thrown before ret is set.
	 */
	public final synchronized boolean saveMark(BookMark bookMark){
		printLog(" saveMark elementIndex = " + bookMark.elementIndex);
		boolean ret = false;
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		try{
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("pid", bookMark.pId);
			contentvalues.put("bookpath", bookMark.bookPath);
			contentvalues.put("chapterindex", bookMark.chapterIndex);
			contentvalues.put("elementindex", bookMark.elementIndex);
			contentvalues.put("chaptername", bookMark.chapterName);
			contentvalues.put("marktime", bookMark.markTime);
			contentvalues.put("marktext", bookMark.markText);
			contentvalues.put("status", bookMark.status);
			contentvalues.put("cloudstatus", bookMark.cloudStatus);
			sqlitedatabase.insert("newmarks", null, contentvalues);
			ret = true;
			setDirty();
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeSqlite(sqlitedatabase);
		}

		return ret;
	}

	public final synchronized boolean deleteMarks(String pId, int chapterIndex,
			int startIndex, int endIndex){
		// Starts true and turns false only when the delete throws; a range with startIndex greater
		// than endIndex matches no row and still returns true.
		boolean ret = true;
		printLog(" deleteBookMark startIndex = " + startIndex + ", endIndex = "
				+ endIndex);
		SQLiteDatabase sqlitedatabase = dbHelper.getWritableDatabase();
		try{

			sqlitedatabase
					.execSQL(
							" DELETE FROM newmarks WHERE pid = ? AND chapterindex = ? AND elementindex >= ? AND elementindex <= ? ",
							new Object[] { pId, Integer.valueOf(chapterIndex),
									Integer.valueOf(startIndex),
									Integer.valueOf(endIndex) });
			setDirty();
		} catch (Exception e){
			ret = false;
			e.printStackTrace();
		} finally{
			closeSqlite(sqlitedatabase);
		}
		return ret;
	}

	public final synchronized List<BookMark> getMarks(String pId){
		Cursor mCursor = null;
		List<BookMark> list = new ArrayList<BookMark>();
		SQLiteDatabase sqlitedatabase = dbHelper.getReadableDatabase();
		try{
			// Rows whose status string is "3" are left out, and marks come sorted by chapter and
			// then by element.
			String sql = "SELECT * FROM newmarks WHERE pid = ? AND status!= ? ORDER BY chapterindex,elementindex ASC";
			String[] arrayOfString = new String[2];
			arrayOfString[0] = pId;
			arrayOfString[1] = String.valueOf(3);
			mCursor = sqlitedatabase.rawQuery(sql, arrayOfString);
			BookMark bookmark;
			for (; mCursor.moveToNext(); list.add(bookmark))
				bookmark = readMark(mCursor);

			// Reached only when the loop finishes; a failed read leaves the dirty flag as it was
			// and returns whatever rows were added before the error.
			clearDirty();
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeCursor(mCursor);
			closeSqlite(sqlitedatabase);
		}
		return list;
	}

	private static BookMark readMark(Cursor paramCursor){
		BookMark localBookMark = new BookMark();
		localBookMark.id = paramCursor.getInt(paramCursor.getColumnIndex("_id"));
		localBookMark.pId = paramCursor
				.getString(paramCursor.getColumnIndex("pid"));
		localBookMark.bookPath = paramCursor.getString(paramCursor
				.getColumnIndex("bookpath"));
		localBookMark.chapterIndex = paramCursor.getInt(paramCursor
				.getColumnIndex("chapterindex"));
		localBookMark.elementIndex = paramCursor.getInt(paramCursor
				.getColumnIndex("elementindex"));
		localBookMark.markText = paramCursor.getString(paramCursor
				.getColumnIndex("marktext"));
		localBookMark.markTime = paramCursor.getLong(paramCursor
				.getColumnIndex("marktime"));
		localBookMark.chapterName = paramCursor.getString(paramCursor
				.getColumnIndex("chaptername"));
		String str = paramCursor.getString(paramCursor
				.getColumnIndex("status"));
		// A null or empty status reads as "1", cloudstatus as "-1" and modifysime as "0", so
		// callers never get null in these three fields.
		if (TextUtils.isEmpty(str))
			str = String.valueOf(1);
		localBookMark.status = str;
		str = paramCursor.getString(paramCursor.getColumnIndex("cloudstatus"));
		if (TextUtils.isEmpty(str))
			str = String.valueOf(-1);
		localBookMark.cloudStatus = str;
		// modifysime is the column name exactly as the schema in ReaderDBHelper spells it.
		str = paramCursor.getString(paramCursor.getColumnIndex("modifysime"));
		if (TextUtils.isEmpty(str))
			str = String.valueOf(0);
		localBookMark.modifyTime = str;
		return localBookMark;
	}

	private void setDirty(){
		this.dirty.set(true);
	}

	private void clearDirty(){
		this.dirty.set(false);
	}

	public final synchronized Map<MarkKey, BookMark> getMarkMap(String pId){
		Map<MarkKey, BookMark> map = new Hashtable<MarkKey, BookMark>();
		SQLiteDatabase readablede = dbHelper.getReadableDatabase();
		Cursor c = null;
		try{
			// Unlike getMarks, this query keeps rows of every status.
			c = readablede
					.rawQuery(
							"SELECT * FROM newmarks WHERE pid = ? ORDER BY chapterindex,elementindex ASC",
							new String[] { pId });
			while (c.moveToNext()){
				BookMark mark = readMark(c);
				MarkKey key = new MarkKey(mark.pId, mark.chapterIndex,
						mark.elementIndex);
				map.put(key, mark);
			}

			clearDirty();
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeCursor(c);
			closeSqlite(readablede);
		}
		return map;
	}
}
