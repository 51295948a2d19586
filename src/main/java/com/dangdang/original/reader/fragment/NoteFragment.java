/*
 * Lists the open book's notes and opens a tapped one through the hosting
 * DirectoryMarkNoteActivity. loadData reads every note of the book from NoteService, keeps those
 * whose status is not deleted, sorts them and hands the list to the adapter. The tap handler
 * builds a GoToParams from the note's chapter index and start element.
 */
package com.dangdang.original.reader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dangdang.original.R;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.activity.DirectoryMarkNoteActivity;
import com.dangdang.original.reader.adapter.DmnNoteListAdapter;
import com.dangdang.original.reader.domain.BookNote;
import com.dangdang.original.reader.manager.GoToParams;
import com.dangdang.original.reader.manager.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 笔记: the notes and underlines of the open book, in reading order; a tap opens the page where
 * the note starts.
 */
public class NoteFragment extends ReadBaseFragment {

	private DmnNoteListAdapter adapter;

	@Override
	public void onCreateInit() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_note, null);
		ListView listView = (ListView) findView(R.id.read_dmn_note_listview);
		adapter = new DmnNoteListAdapter(mContext, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookNote note = (BookNote) adapter.getItem(position);
				GoToParams params = new GoToParams();
				params.setChapter(DDReadApp.getInstance().getBook().getChapterByIndex(note.getChapterIndex()));
				params.setPageIndex(note.getNoteStart());
				((DirectoryMarkNoteActivity) getActivity()).gotoPage(params);
			}
		});
		tryLoadData();
	}

	@Override
	public void loadData() {
		DDReadApp readApp = DDReadApp.getInstance();
		String bookId = readApp.getBook().getMediaId();
		List<BookNote> notes = new ArrayList<BookNote>();
		// queryNotes returns a Hashtable, whose values come in no set order, so the list is sorted
		// below.
		for (BookNote note : readApp.getServiceManager().getNoteService().queryNotes(bookId).values()) {
			// readNote turns an empty status into "1", so such rows parse as a number; a status
			// that is not numeric would throw NumberFormatException here.
			if (!Status.isDeleted(Integer.valueOf(note.getStatus()))) {
				notes.add(note);
			}
		}
		Collections.sort(notes, new Comparator<BookNote>() {
			@Override
			public int compare(BookNote a, BookNote b) {
				// Example: notes at (chapter 1, element 50), (chapter 0, element 90) and (chapter
				// 1, element 5) sort as (0,90), (1,5), (1,50).
				if (a.getChapterIndex() != b.getChapterIndex()) {
					return Integer.compare(a.getChapterIndex(), b.getChapterIndex());
				}
				return Integer.compare(a.getNoteStart(), b.getNoteStart());
			}
		});
		adapter.setNotes(notes);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onFragmentDestroy() {
	}
}
