/*
 * Searches the books provided by ShelfBookService and lists them, showing every book when the
 * query is empty. Submitting a query runs search, which queries the service on a background thread
 * and sends the result to MyHandler on the main thread. showSearchResult then refills the shared
 * books list that ShelfSearchAdapter displays. Clearing the input calls reloadBooks, which lists
 * all books again and forgets the last keyword. The empty layout's action button opens either the
 * store search or the store tab of the main activity, depending on its label.
 */
package com.dangdang.original.shelf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dangdang.original.OriginalMainActivity;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.ui.ShelfListView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.shelf.adapter.ShelfSearchAdapter;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.activity.StoreSearchActivity;
import com.dangdang.zframework.utils.UiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShelfSearchActivity extends OriginalBaseActivity implements View.OnClickListener {
    ShelfBookService bookService;
    EditText searchInput;
    View clearButton;
    private ShelfListView listView;
    View emptyHint;
    View resultView;
    private Button actionButton;
    ShelfSearchAdapter adapter;
    ViewGroup rootView;
    /**
     * Shared with the adapter, which reads it directly, so every change must be followed by
     * notifyDataSetChanged.
     */
    List<ShelfBook> books = Collections.synchronizedList(new ArrayList());
    Handler handler;
    ShelfUtil shelfUtil;
    /**
     * Last query submitted; an empty string means the full list is shown.
     */
    private String keyword = "";
    private View searchButton;
    private Thread searchThread;

    /**
     * Runs on the main thread through MyHandler. It copies the result into books, then empties the
     * passed list, which books no longer depends on. With no matches it shows the no-result view,
     * whose action offers a wider search. The full-list result_layout is always hidden (8 is
     * GONE).
     */
    static void showSearchResult(ShelfSearchActivity activity, ArrayList<ShelfBook> result) {
        activity.hideLoading(activity.rootView);
        activity.books.clear();
        activity.books.addAll(result);
        activity.adapter.notifyDataSetChanged();
        if (activity.books.isEmpty()) {
            activity.emptyHint.setVisibility(0);
            setEmptyView(activity.rootView, R.drawable.empty_bookshelf, R.string.shelf_search_activity_no_result, R.string.shelf_search_activity_search_more);
        } else {
            activity.emptyHint.setVisibility(8);
        }
        activity.resultView.setVisibility(8);
        result.clear();
    }

    /**
     * Resetting keyword lets the same query run again after the input is cleared. An empty shelf
     * gets an empty view different from the no-result one in showSearchResult.
     */
    final void reloadBooks() {
        this.keyword = "";
        this.books.clear();
        this.books.addAll(this.bookService.getAllBooks());
        this.adapter.notifyDataSetChanged();
        if (this.books.isEmpty()) {
            this.resultView.setVisibility(8);
            this.emptyHint.setVisibility(0);
            setEmptyView(this.rootView, R.drawable.empty_bookshelf_search, R.string.shelf_search_activity_empty_hint, R.string.no_wifi_read_sub_title);
            return;
        }
        this.resultView.setVisibility(0);
        this.emptyHint.setVisibility(8);
    }

    /**
     * An empty query only shows a toast. A query equal to the current keyword, ignoring case, does
     * nothing, so "Book" after "book" starts no new search.
     */
    final void search(String searchWord) {
        if (searchWord.equals("")) {
            UiUtil.showToast(R.string.shelf_search_activity_key_not_empty);
        } else if (!this.keyword.equalsIgnoreCase(searchWord)) {
            UiUtil.hideSoftInput(this.searchInput);
            this.keyword = searchWord;
            showLoading(this.rootView, -1);
            final String str = searchWord;
            // The query runs off the main thread. Its result comes back as message 0 with a new
            // ArrayList, and a failure is only logged, so the loading view stays up.
            this.searchThread = new Thread() {
                public void run() {
                    try {
                        List<ShelfBook> books = new ArrayList();
                        books.addAll(ShelfSearchActivity.this.bookService.searchBooks(str));
                        Message msg = ShelfSearchActivity.this.handler.obtainMessage(0);
                        msg.obj = books;
                        ShelfSearchActivity.this.handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.searchThread.start();
        }
    }

    final void closeSearch() {
        UiUtil.hideSoftInput(this.searchInput);
        finish();
    }

    /**
     * Clears the list and interrupts and drops any search thread; a failure while doing so is only
     * logged.
     */
    @Override
    protected final void releaseResources() {
        this.books.clear();
        if (this.searchThread != null) {
            try {
                this.searchThread.interrupt();
                this.searchThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.shelf_search_activity);
        this.shelfUtil = ShelfUtil.getInstance(this);
        // Created here on the main thread, so search results are handled on the UI thread.
        this.handler = new MyHandler(this);
        this.rootView = (ViewGroup) getWindow().getDecorView();
        this.listView = (ShelfListView) findViewById(R.id.list_view);
        this.adapter = new ShelfSearchAdapter(this, this.books, this.listView, this.activityName);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                UiUtil.hideSoftInput(ShelfSearchActivity.this);
                // Positions at or beyond books.size() are ignored. A valid click opens the book
                // through ShelfUtil and then closes the search.
                if (position < ShelfSearchActivity.this.books.size()) {
                    ShelfSearchActivity.this.shelfUtil.onBookClicked(ShelfSearchActivity.this, ShelfSearchActivity.this.books.get(position), ShelfSearchActivity.this.activityName);
                    ShelfSearchActivity.this.closeSearch();
                }
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(this);
        this.resultView = findViewById(R.id.result_layout);
        this.searchButton = findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(this);
        this.clearButton = findViewById(R.id.clear_button);
        this.clearButton.setOnClickListener(this);
        this.emptyHint = findViewById(R.id.empty_layout);
        this.actionButton = (Button) findViewById(R.id.action_button);
        this.actionButton.setOnClickListener(this);
        this.searchInput = (EditText) findViewById(R.id.search_input);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Searches only when an actual key event with code 66 (KEYCODE_ENTER) arrives;
                // other editor actions return false.
                if (event != null && event.getKeyCode() == 66) {
                    ShelfSearchActivity.this.search(ShelfSearchActivity.this.searchInput.getText().toString().trim());
                    ret = true;
                }
                return ret;
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An emptied input brings back the full list and hides the clear button (4 is
                // INVISIBLE, so its space is kept).
                if (ShelfSearchActivity.this.searchInput.getText().toString().length() == 0) {
                    ShelfSearchActivity.this.reloadBooks();
                    ShelfSearchActivity.this.clearButton.setVisibility(4);
                    return;
                }
                ShelfSearchActivity.this.clearButton.setVisibility(0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.bookService = ShelfBookService.getInstance(this);
        reloadBooks();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                closeSearch();
                return;
            case R.id.search_button:
                search(this.searchInput.getText().toString().trim());
                return;
            case R.id.clear_button:
                this.clearButton.setVisibility(4);
                this.searchInput.setText("");
                return;
            case R.id.action_button:
                // The button's current label decides its action. When it reads "search more", the
                // store search opens with the trimmed input and this screen stays. Otherwise the
                // main activity opens on its book store tab and the search closes.
                if (getResources().getString(R.string.shelf_search_activity_search_more).equals(this.actionButton.getText().toString())) {
                    Intent intent = new Intent(this, StoreSearchActivity.class);
                    intent.putExtra("EXTRA_SEARCH_WARD", this.searchInput.getText().toString().trim());
                    startActivity(intent);
                    return;
                }
                Intent mainIntent = new Intent(this, OriginalMainActivity.class);
                mainIntent.putExtra("EXTRA_MAIN_TAG", "EXTRA_MAIN_TAG_BOOK_STORE");
                startActivity(mainIntent);
                closeSearch();
                return;
            default:
                return;
        }
    }

    /**
     * Holds the activity weakly, so a late search result neither keeps a finished activity alive
     * nor touches it after it is collected.
     */
    static class MyHandler extends Handler {
        private final WeakReference<ShelfSearchActivity> activityRef;

        MyHandler(ShelfSearchActivity shelfSearchActivity) {
            this.activityRef = new WeakReference(shelfSearchActivity);
        }

        public void handleMessage(Message msg) {
            ShelfSearchActivity activity = this.activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            ShelfSearchActivity.showSearchResult(activity, (ArrayList<ShelfBook>) msg.obj);
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
