/*
 * A store search screen that shows one of four panels picked by viewState: a local hot-words web
 * page (0), saved search history (1), associated keywords (2) or paged results (3). Typing sends
 * association requests. Submitting a word, from the button, Enter, a history row, an association
 * row or the page's script, goes through search(), which fetches ten results at a time. Requests
 * are built with the shared handler, and their outcomes come back as message codes that update the
 * lists and switch panels. An empty result falls back to a guess-you-like list. The flags
 * searching, isLoadingMore and allowTextSearch, together with pageOffset and totalCount, tie these
 * paths together.
 */
package com.dangdang.original.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.jshandle.HotWordsJsHandle;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.manager.StoreSearchHistoryManager;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.request.GetGuessulikeRequest;
import com.dangdang.original.network.request.SearchAssociateRequest;
import com.dangdang.original.network.request.SearchRequest;
import com.dangdang.original.store.adapter.StoreSearchAssociationalListAdapter;
import com.dangdang.original.store.adapter.StoreSearchHistoryListAdapter;
import com.dangdang.original.store.adapter.StoreSearchListAdapter;
import com.dangdang.original.store.domain.SearchAssociateListHolder;
import com.dangdang.original.store.domain.SearchAssociateListHolder.SearchAssociate;
import com.dangdang.original.store.domain.StoreBookListHolder;
import com.dangdang.original.store.domain.StoreSearchListHolder;
import com.dangdang.original.store.domain.StoreSearchListHolder.SearchResult;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreSearchActivity extends OriginalBaseActivity implements HotWordsJsHandle.OnHtmlClickListener {
    /**
     * Base URL for the hot-words page, so relative links inside the HTML read from
     * HOT_WORDS_HTML_PATH resolve under the same ychtml/ folder.
     */
    public static final String BASE_URL = "file://" + com.dangdang.original.common.util.DDFileManager.getBookStorePath() + "ychtml/";
    public static final String HOT_WORDS_HTML_PATH = DDFileManager.getBookStorePath() + "ychtml/" + "hotWords.html";
    /**
     * Last submitted word; load-more calls search() again with it, and returning to state 0 clears
     * it.
     */
    String keyword;
    String channelId;
    /**
     * Created on the first non-empty guess-you-like reply and reused for later ones.
     */
    StoreLittleFriendsLookBooksModule littleFriendsModule;

    Context context = this;
    /**
     * 0 hot-words page, 1 history list, 2 association list, 3 result list; updateViewState() shows
     * only the matching view.
     */
    int viewState = 0;
    /**
     * Starts true so the first afterTextChanged is skipped and the flag cleared. When init opens
     * in state 0, that first change is the setText("") done by updateViewState().
     */
    boolean ignoreTextChange = true;
    /**
     * True only while fetching a further page; it stops search() from resetting pageOffset and
     * stops the handler from replacing results and totalCount.
     */
    boolean isLoadingMore;
    ViewGroup decorView;
    List<SearchResult> results = new ArrayList<SearchResult>();
    List<SearchAssociate> associates = new ArrayList<SearchAssociate>();
    /**
     * Set false around code that fills the input itself, so the watcher sends no association
     * request for that text.
     */
    boolean allowTextSearch = true;
    /**
     * Blocks a second search() until message 135 or 136 clears it.
     */
    boolean searching;
    /**
     * Start index of the next guess-you-like request; it rises by 9 per non-empty reply and is
     * reset to 0 by every updateViewState().
     */
    int guessOffset = 0;
    /**
     * Start index of the next result page; search() zeroes it for a new word, and each result
     * message adds 10.
     */
    int pageOffset;
    int totalCount;
    /**
     * Rows shown by the history adapter: when any keywords are saved, a guide row is added first
     * and a clear row last.
     */
    List<String> historyKeywords = new ArrayList<String>();

    EditText searchInput;
    ImageView clearButton;
    ImageView searchButton;
    private WebView webView;
    private ListView historyListView;
    private ListView associateListView;
    private MoreListView resultListView;
    private View emptyView;

    StoreSearchListAdapter resultAdapter;
    StoreSearchHistoryListAdapter historyAdapter;
    StoreSearchAssociationalListAdapter associateAdapter;
    StoreSearchHistoryManager historyManager;
    private SearchRequest searchRequest;
    /**
     * Exposed to the hot-words page's scripts under the name JSHandle in init.
     */
    protected HotWordsJsHandle jsHandle = new HotWordsJsHandle(this);

    @Override
    public void doSearch(final String keyword) {
        if (!android.text.TextUtils.isEmpty(keyword)) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    allowTextSearch = false;
                    searchInput.setText(keyword);
                    searchInput.setSelection(keyword.length());
                    isLoadingMore = false;
                    search(keyword);
                    allowTextSearch = true;
                    viewState = 3;
                    updateViewState();
                }
            });
        }
    }

    @Override
    public void getNativeInfo(final String userItmesParm, final String funIs) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String hasNetWork =  NetUtil.isNetworkAvailable(StoreSearchActivity.this) ? "1" : "0";
                String userItem = hasNetWork;
                String finalUrl = "javascript:" + funIs + "('" + OriginalConfig.getMediaHost()
                        + "','" + channelId + "','" + userItem + "','" + DangDangParams.getPublicParams() + "')";
                webView.loadUrl(finalUrl);
            }
        });
    }

    /**
     * Receives the outcomes of the search, association and guess-you-like requests, which are all
     * built with this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // search result list received
                case 135: {
                    if (msg.obj != null && msg.obj instanceof StoreSearchListHolder) {
                        StoreSearchListHolder holder = (StoreSearchListHolder) msg.obj;
                        hideLoading(decorView);
                        searching = false;
                        // Advances once per received page, whatever its size: the first reply of a
                        // new word moves 0 to 10, so load-more then asks for 10..19.
                        pageOffset += 10;
                        if (!isLoadingMore) {
                            results.clear();
                            // totalCount is taken only from the first page. isLoadFinished() compares
                            // against it for the rest of this keyword.
                            totalCount = holder.getTotalCount();
                        }

                        // Results are flagged for books already on the shelf before being
                        // appended. An empty page triggers guess-you-like instead.
                        if (holder.getSearchList().size() > 0) {
                            results.addAll(markBooksOnShelf(holder.getSearchList()));
                        } else {
                            loadGuessYouLike();
                        }
                        viewState = 3;
                        updateViewState();
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;
                }

                // search request ended without a result list
                case 136: {
                    // Clears searching so a later search can run, and still shows the result
                    // panel, now with guess-you-like loading.
                    hideLoading(decorView);
                    searching = false;
                    loadGuessYouLike();
                    viewState = 3;
                    updateViewState();
                    resultAdapter.notifyDataSetChanged();
                    break;
                }

                // associated keywords received
                case 151: {
                    if (msg.obj != null && msg.obj instanceof SearchAssociateListHolder) {
                        SearchAssociateListHolder holder = (SearchAssociateListHolder) msg.obj;
                        // Empty or missing lists leave the current associations and panel
                        // untouched. A non-empty list switches to panel 2.
                        if (holder.getSearchList() != null && holder.getSearchList().size() > 0) {
                            associates.clear();
                            associates.addAll(holder.getSearchList());
                            associateAdapter.notifyDataSetChanged();
                            viewState = 2;
                            updateViewState();
                        }
                    }
                    break;
                }

                // guess-you-like list received
                case 185: {
                    if (msg.obj != null && msg.obj instanceof StoreBookListHolder) {
                        StoreBookListHolder holder = (StoreBookListHolder) msg.obj;
                        findViewById(R.id.guess_like_progress).setVisibility(View.GONE);
                        if (holder.getMediaList() != null && holder.getMediaList().size() > 0) {
                            // A later guess_like_text click then asks for the following nine,
                            // until updateViewState() resets the offset to 0.
                            guessOffset += 9;
                            if (littleFriendsModule == null) {
                                littleFriendsModule = new StoreLittleFriendsLookBooksModule(context, decorView);
                            }
                            littleFriendsModule.setBooks(holder.getMediaList());
                            littleFriendsModule.refresh();
                        } else {
                            findViewById(R.id.guess_like_progress).setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                // guess-you-like request ended without a list
                case 186: {
                    findViewById(R.id.guess_like_progress).setVisibility(View.GONE);
                    break;
                }
            }
        }

        ;
    };

    /**
     * Handles the search, back, clear and guess-you-like views; init registers it, and Enter
     * reaches the search case through performClick().
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_button: {
                    String keyword = searchInput != null ? searchInput.getText().toString().trim() : "";
                    // A blank or whitespace-only input shows a toast and searches nothing.
                    if (android.text.TextUtils.isEmpty(keyword)) {
                        UiUtil.showToast(R.string.please_input_search_content);
                        return;
                    }

                    isLoadingMore = false;
                    viewState = 3;
                    updateViewState();
                    search(searchInput != null ? searchInput.getText().toString()
                            .trim() : "");
                    break;
                }

                case R.id.search_back_button_layout: {
                    closeSearch();
                    break;
                }

                case R.id.clear_button: {
                    // This setText("") also runs the text watcher, which can move the screen to
                    // history or hot words.
                    searchInput.setText("");
                    clearButton.setVisibility(View.INVISIBLE);
                    break;
                }

                case R.id.guess_like_text: {
                    loadGuessYouLike();
                    break;
                }
            }
        }
    };

    /**
     * Every call resets guessOffset and hides all five views before showing the one for viewState.
     * State 0 also empties keyword and the input.
     */
    void updateViewState() {
        guessOffset = 0;
        webView.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
        associateListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (viewState == 0) {
            keyword = "";
            searchInput.setText("");
            searchInput.clearFocus();
            webView.setVisibility(View.VISIBLE);
        } else if (viewState == 1) {
            historyListView.setVisibility(View.VISIBLE);
            historyAdapter.notifyDataSetChanged();
        } else if (viewState == 2) {
            associateListView.setVisibility(View.VISIBLE);
        } else if (viewState == 3) {
            resultListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns at once for an empty word or while a request is pending, so a load-more during a
     * fetch does nothing. The word is saved to history and historyKeywords rebuilt, and any
     * earlier SearchRequest is cancelled. The range is inclusive: offset 20 asks for 20..29.
     */
    void search(String word) {
        if (!TextUtils.isEmpty(word) && !searching) {
            searching = true;
            UiUtil.hideSoftInput(searchInput);
            if (!isLoadingMore) {
                pageOffset = 0;
                results.clear();
                resultAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            }
            keyword = word;
            historyManager.addKeyword(keyword);
            loadHistory();
            showLoading(decorView, 0);
            if (searchRequest != null) {
                searchRequest.cancel();
                searchRequest = null;
            }
            searchRequest = new SearchRequest(keyword, pageOffset, pageOffset + 10 - 1, handler);
            sendRequest(searchRequest);
        }
    }

    void loadGuessYouLike() {
        // Requests nine items, guessOffset to guessOffset+8; the progress view stays shown until
        // message 185 or 186 hides it.
        sendRequest(new GetGuessulikeRequest(guessOffset, guessOffset + 9 - 1, handler));
        findViewById(R.id.guess_like_progress).setVisibility(View.VISIBLE);
    }

    void loadHistory() {
        // Rebuilt in place because historyAdapter holds this same list. Three saved words give
        // five rows: guide at 0, words at 1..3, clear row at 4.
        historyKeywords.clear();
        historyKeywords.addAll(historyManager.getKeywords());
        if (historyKeywords.size() > 0) {
            historyKeywords.add(0, getString(R.string.start_guide));
            historyKeywords.add(getString(R.string.clear_start_search_history));
        }
    }

    void closeSearch() {
        UiUtil.hideSoftInput(searchInput);
        finish();
    }

    /**
     * Sets the on-shelf flag on each item in place and returns the same list; a null list returns
     * null.
     */
    private List<SearchResult> markBooksOnShelf(List<SearchResult> results) {
        if (results == null) {
            return null;
        }
        ShelfUtil shelfUtil = ShelfUtil.getInstance(context);
        for (SearchResult r : results) {
            r.setBookOnShelf(shelfUtil.containsMediaId(r.getMediaId()));
        }

        return results;
    }

    @Override
    protected final void releaseResources() {
        UiUtil.hideSoftInput(searchInput);
    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.activity_store_search);
        keyword = getIntent().getStringExtra("EXTRA_SEARCH_WARD");
        if (!TextUtils.isEmpty(keyword)) {
            viewState = 3;
        }
        historyManager = new StoreSearchHistoryManager(context);
        loadHistory();
        decorView = (ViewGroup) getWindow().getDecorView();
        searchInput = (EditText) findViewById(R.id.search_ward_input);
        clearButton = (ImageView) findViewById(R.id.clear_button);
        searchButton = (ImageView) findViewById(R.id.search_button);
        webView = (WebView) findViewById(R.id.search_webview);
        historyListView = (ListView) findViewById(R.id.search_history_list_view);
        associateListView = (ListView) findViewById(R.id.search_associate_list_view);
        resultListView = (MoreListView) findViewById(R.id.search_result_list_view);
        emptyView = findViewById(R.id.empty_layout);

        if (!TextUtils.isEmpty(keyword)) {
            searchInput.setText(keyword);
            clearButton.setVisibility(View.VISIBLE);
        }

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // IME actions can arrive with a null event; only an Enter key event is routed to
                // the search button, and anything else is left to default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only for non-blank text. Non-blank text typed by the user
                // asks for associations.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                } else {
                    if (android.text.TextUtils.isEmpty(searchInput != null ? searchInput.getText().toString().trim() : "")) {
                        clearButton.setVisibility(View.INVISIBLE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if (allowTextSearch && !TextUtils.isEmpty(searchInput != null ? searchInput.getText().toString().trim() : "")) {
                        sendRequest(new SearchAssociateRequest(searchInput != null ? searchInput.getText().toString().trim() : "", handler));
                    } else {
                        // Emptied text leaves panels 1 to 3 for history when any keywords are
                        // saved, else for hot words. The viewState != 0 check stops the loop that
                        // would follow, since updateViewState(0) calls setText("") and re-enters
                        // this watcher.
                        if (viewState != 0 && TextUtils.isEmpty(searchInput != null ? searchInput.getText().toString().trim() : "")) {
                            if (historyManager.getKeywords().size() > 0) {
                                viewState = 1;
                            } else {
                                viewState = 0;
                            }
                            updateViewState();
                        }
                    }
                }
            }
        });

        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus while the hot-words page shows moves to history, but only when
                // historyKeywords has rows.
                if (viewState == 0 && hasFocus) {
                    if (viewState != 0 || historyKeywords.size() != 0) {
                        viewState = 1;
                        updateViewState();
                    }
                }
            }
        });

        // Passed to the page later by getNativeInfo().
        channelId = OriginalConfigManager.getInstance().getChannelType();

        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.getSettings().setDefaultTextEncodingName("gbk");
        // the hot words page and its scripts are local files under ychtml/
        webView.getSettings().setAllowFileAccess(true);
        webView.addJavascriptInterface(jsHandle, "JSHandle");
        webView.setWebChromeClient(chromeClient);
        // Consumes every long press on the page, so no default long-press handling runs.
        webView.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            public boolean onLongClick(android.view.View v) {
                return true;
            }
        });
        // The page is read from local storage and loaded with BASE_URL as its base, so its
        // relative files resolve; the transparent background lets the layout show through.
        String extra = DDFileManager.readFileToString(new File(HOT_WORDS_HTML_PATH));
        webView.loadDataWithBaseURL(BASE_URL, extra, "text/html", "utf-8", null);
        webView.setBackgroundColor(0);

        historyAdapter = new StoreSearchHistoryListAdapter(context, historyKeywords);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last row is the clear row: it wipes saved keywords and returns to the
                // hot-words page. Any other row fills the input and searches that row's text.
                if (i == historyKeywords.size() - 1) {
                    historyManager.clearKeywords();
                    loadHistory();
                    historyAdapter.notifyDataSetChanged();
                    viewState = 0;
                } else {
                    allowTextSearch = false;
                    String keyword = historyKeywords.get(i);
                    searchInput.setText(keyword);
                    searchInput.setSelection(keyword.length());
                    isLoadingMore = false;
                    search(keyword);
                    allowTextSearch = true;
                    viewState = 3;
                }
                updateViewState();
            }
        });

        associateAdapter = new StoreSearchAssociationalListAdapter(context, associates);
        associateListView.setAdapter(associateAdapter);
        associateListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Searches the chosen association exactly as a history row would: input filled
                // without triggering associations, first page, result panel.
                SearchAssociate associate = associates.get(i);
                allowTextSearch = false;
                searchInput.setText(associate.getKeyword());
                searchInput.setSelection(associate.getKeyword().length());
                isLoadingMore = false;
                search(associate.getKeyword());
                allowTextSearch = true;
                viewState = 3;
                updateViewState();
            }
        });

        // The adapter shares the results list, so the handler's and search()'s changes appear
        // after notifyDataSetChanged.
        resultAdapter = new StoreSearchListAdapter(context, decorView, results);
        resultListView.setEmptyView(emptyView);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clicks at positions outside results are ignored; a result opens its detail
                // screen by sale id.
                if (results.size() > i) {
                    SearchResult result = results.get(i);
                    Intent intent = new Intent(context, StoreBookDetailActivity.class);
                    intent.putExtra("EXTRA_SALE_ID", result.getSaleId());
                    startActivity(intent);
                }
            }
        });

        resultListView.setOnLoadListener(new MoreListView.OnLoadListener() {
            @Override
            public final void onLoadMore() {
                if (!isLoadFinished()) {
                    isLoadingMore = true;
                    search(keyword);
                }
            }

            @Override
            public final boolean isLoadFinished() {
                // With totalCount 25, pages of 10, 10 and 5 bring results to 25, and further
                // load-more calls stop. A first page reporting 0 is finished at once.
                return results.size() >= totalCount;
            }
        });

        updateViewState();

        findViewById(R.id.search_back_button_layout).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);
        findViewById(R.id.guess_like_text).setOnClickListener(clickListener);
        if (!TextUtils.isEmpty(keyword)) {
            search(keyword);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewState != 0) {
				viewState = 0;
				updateViewState();
			} else {
				closeSearch();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (results != null && results.size() > 0) {
            markBooksOnShelf(results);
            resultAdapter.notifyDataSetChanged();
        }
        updateViewState();
    }

    /**
     * Each of its three overrides only defers to WebChromeClient's own behaviour.
     */
    protected final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {

            super.onConsoleMessage(message, lineNumber, sourceID);

        }

        @Override
        public boolean onConsoleMessage(
                android.webkit.ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

    };
}
