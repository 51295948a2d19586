/*
 * Stores BookNote objects as rows of notetable and reads them back. addNote, updateNote and
 * deleteNote each open a writable database from dbHelper, run one statement and close it in
 * finally; queryNotes does the same with a readable database and a cursor. toValues and readNote
 * are the two mappings between a BookNote and a row, so a new column must be added to both. Each
 * data method is synchronized, so calls through one NoteService instance never overlap.
 */
package com.dangdang.original.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.domain.NoteKey;

import java.util.Hashtable;
import java.util.Map;

/**
 * The notetable of newreader.db: underlines and notes of all books.
 */
public class NoteService extends BaseService
{
	public NoteService(Context context){
		super(context);
	}

	/**
	 * Leaves _id out, so insert lets the table assign it and update never rewrites it.
	 */
	private static ContentValues toValues(BookNote note){
		ContentValues values = new ContentValues();
		values.put("bookid", note.getBookId());
		values.put("bookpath", note.getBookPath());
		values.put("chaptername", note.getChapterName());
		values.put("chapterindex", note.getChapterIndex());
		values.put("sourcetext", note.getSourceText());
		values.put("startindex", note.getNoteStart());
		values.put("endindex", note.getNoteEnd());
		values.put("notetext", note.getNoteText());
		values.put("notetime", note.getNoteTime());
		values.put("status", note.getStatus());
		values.put("cloudstatus", note.getCloudStatus());
		values.put("modifysime", note.getModifyTime());
		return values;
	}

	/**
	 * Returns the new row id, which is the note's id, or -1 when the insert failed.
	 */
	public final synchronized long addNote(BookNote note){
		printLog(" addNote " + note);
		// Stays -1 when insert throws; SQLiteDatabase.insert also returns -1 itself on a failed
		// insert, so callers see one failure value either way.
		long id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			id = db.insert("notetable", null, toValues(note));
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeSqlite(db);
		}
		return id;
	}

	/**
	 * Rewrites the row of the note's span: same book, chapter, start and end.
	 */
	public final synchronized void updateNote(BookNote note){
		printLog(" updateNote " + note);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Rows are matched by span, not by _id: every row with the same book, chapter, start
			// and end gets the new values, and a note with no matching row changes nothing.
			db.update("notetable", toValues(note),
					"bookid = ? AND chapterindex = ? AND startindex = ? AND endindex = ?",
					new String[] { note.getBookId(), String.valueOf(note.getChapterIndex()),
							String.valueOf(note.getNoteStart()), String.valueOf(note.getNoteEnd()) });
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeSqlite(db);
		}
	}

	public final synchronized void deleteNote(int id){
		printLog(" deleteNote " + id);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try{
			// Deletes by row id, unlike updateNote, so the caller needs the id that readNote set
			// on the note.
			db.delete("notetable", "_id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			closeSqlite(db);
		}
	}

	/**
	 * All notes of the book, deleted ones included, by their span.
	 */
	public final synchronized Map<NoteKey, BookNote> queryNotes(String bookId){
		Map<NoteKey, BookNote> map = new Hashtable<NoteKey, BookNote>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try{
			c = db.rawQuery("SELECT * FROM notetable WHERE bookid = ? ORDER BY chapterindex,startindex ASC",
					new String[] { bookId });
			// Rows arrive by chapter then start, but the Hashtable keeps no order; when two rows
			// give equal NoteKeys, the later row replaces the earlier one.
			while (c.moveToNext()){
				BookNote note = readNote(c);
				map.put(NoteKey.convert(note), note);
			}
		} catch (Exception e){
			// After an error the map is still returned, holding the rows read before it.
			e.printStackTrace();
		} finally{
			closeCursor(c);
			closeSqlite(db);
		}
		return map;
	}

	/**
	 * Empty status columns read as "1" (new) and "-1" (not synced).
	 */
	private static BookNote readNote(Cursor c){
		BookNote note = new BookNote();
		note.setId(c.getInt(c.getColumnIndex("_id")));
		note.setBookId(c.getString(c.getColumnIndex("bookid")));
		note.setBookPath(c.getString(c.getColumnIndex("bookpath")));
		note.setChapterName(c.getString(c.getColumnIndex("chaptername")));
		note.setChapterIndex(c.getInt(c.getColumnIndex("chapterindex")));
		note.setSourceText(c.getString(c.getColumnIndex("sourcetext")));
		note.setNoteStart(c.getInt(c.getColumnIndex("startindex")));
		note.setNoteEnd(c.getInt(c.getColumnIndex("endindex")));
		note.setNoteText(c.getString(c.getColumnIndex("notetext")));
		note.setNoteTime(c.getLong(c.getColumnIndex("notetime")));
		String status = c.getString(c.getColumnIndex("status"));
		// getString gives null for a NULL column, and TextUtils.isEmpty treats null like an empty
		// string, so both get the default.
		note.setStatus(TextUtils.isEmpty(status) ? String.valueOf(1) : status);
		String cloudStatus = c.getString(c.getColumnIndex("cloudstatus"));
		note.setCloudStatus(TextUtils.isEmpty(cloudStatus) ? String.valueOf(-1) : cloudStatus);
		note.setModifyTime(c.getString(c.getColumnIndex("modifysime")));
		return note;
	}
}
