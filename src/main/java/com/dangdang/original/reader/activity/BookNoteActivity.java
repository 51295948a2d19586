/*
 * Edits one reading note passed in the intent: it shows the quoted source text and lets the user
 * type up to 1000 characters with a live remaining count. Either title button or back saves it.
 * Saving stamps the note's time and status fields, hands it to the app's MarkNoteManager as a new
 * or updated note, and returns RESULT_OK.
 */
package com.dangdang.original.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.cloud.MarkNoteManager.OperateType;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.reader.DDReadApp;
import com.dangdang.original.reader.domain.BookNote;

import java.util.Date;

public class BookNoteActivity extends OriginalBaseActivity implements View.OnClickListener {
	// 笔记最大字数
	private static final int MAX_NOTE_LENGTH = 1000;

	private TextView saveTextView;
	private TextView confirmTextView;
	private TextView sourceTextView;
	EditText noteEditText;
	private TextView countTextView;
	private BookNote note;
	/**
	 * From book_note_save_or_update, default true; saveNote uses it to pick NEW or UPDATE.
	 */
	private boolean isNewNote;

	@Override
	protected final void releaseResources() {

	}

	@Override
	protected final void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.activity_booknote);

		saveTextView = (TextView) findViewById(R.id.tv_note_left);
		saveTextView.setOnClickListener(this);

		confirmTextView = (TextView) findViewById(R.id.tv_note_right);
		confirmTextView.setOnClickListener(this);

		sourceTextView = (TextView) findViewById(R.id.tv_booknote_source_text);

		noteEditText = (EditText) findViewById(R.id.et_booknote_note_text);
		noteEditText.addTextChangedListener(textWatcher);

		countTextView = (TextView) findViewById(R.id.tv_booknote_count);

		Intent intent = getIntent();
		String bookName = intent.getStringExtra("book_name");
		String bookDir = intent.getStringExtra("book_dir");
		isNewNote = intent.getBooleanExtra("book_note_save_or_update", true);
		String author = intent.getStringExtra("book_note_author");

		// The note extra must be present, since it is dereferenced on the next line.
		note = (BookNote) intent.getSerializableExtra("book_note_object");
		String sourceText = note.getSourceText();
		if(TextUtils.isEmpty(sourceText))
			sourceText = "";
		sourceText = getString(R.string.source_info) + sourceText;
		SpannableStringBuilder style = new SpannableStringBuilder(sourceText);
		// The span end of 5 assumes the prefixed text has at least five characters, because
		// setSpan throws for an end past the text.
		style.setSpan(new ForegroundColorSpan(0xFFD23636), 0, 5,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE); // 设置前5个字的文字颜色
		sourceTextView.setText(style);

		String noteText = note.getNoteText();

		logMessage("initData bookname=" + bookName + ",bookdir=" + bookDir + ",isAdd=" + isNewNote
				+ ",author=" + author + ",note=" + note);

		int lenth = 0;
		if (!TextUtils.isEmpty(noteText)) {
			lenth = noteText.length();
			noteEditText.setText(noteText);
		}
		// Example: an existing 200-character note shows 800 remaining; an empty or missing note
		// shows 1000.
		showRemainingCount(MAX_NOTE_LENGTH - lenth);
	}

	protected final void showRemainingCount(int count) {
		countTextView.setText(String.format(getResources().getString(R.string.note_can_input), count));
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The count covers the whole text, including leading and trailing whitespace, as
			// saveNote stores it.
			String content = noteEditText.getText().toString();
			int length = content.length();
			if (length > MAX_NOTE_LENGTH) {
				// setText inside afterTextChanged fires this watcher again. The second pass
				// measures exactly 1000 characters, so it stops there. Example: 1005
				// characters are cut to 1000, leaving 0.
				noteEditText.setText(content.substring(0, MAX_NOTE_LENGTH));
				noteEditText.setSelection(MAX_NOTE_LENGTH);
				length = MAX_NOTE_LENGTH;
			}
			showRemainingCount(MAX_NOTE_LENGTH - length);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_note_left:
			case R.id.tv_note_right:
				saveNote();
				break;
		}
	}
	
	/**
	 * Stores the text exactly as typed, without trimming, and writes status 1 and cloud status -1
	 * before calling the manager. The result is set before finish so the caller receives
	 * RESULT_OK.
	 */
	private void saveNote(){
		String content = noteEditText.getText().toString();
		note.setNoteText(content);
		note.setNoteTime(new Date().getTime());
		note.setStatus(String.valueOf(1));
		note.setCloudStatus(String.valueOf(-1));

		OperateType type = isNewNote ? OperateType.NEW : OperateType.UPDATE;
		DDReadApp.getInstance().getMarkNoteManager().operateNote(note, type);

		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always saves, even when nothing changed; saveNote finishes the activity before the
		// default back handling runs.
		saveNote();
		super.onBackPressed();
	}

}
