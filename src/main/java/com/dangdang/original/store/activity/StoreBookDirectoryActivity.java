/*
 * Shows a book's volumes and chapters in one list and opens the reader at a tapped chapter. init
 * reads the book from the intent, finishing at once if it is missing, then requests all chapters
 * by media id. The handler flattens the reply with parseItems and hands the rows to the adapter
 * with a bought flag. The item click listener reads the book and columnType that init stored.
 */
package com.dangdang.original.store.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.BaseChapter;
import com.dangdang.original.common.domain.BaseVolume;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetAllChapterByMediaIdRequest;
import com.dangdang.original.reader.domain.OriginalChapter;
import com.dangdang.original.store.adapter.StoreBookDirectoryListAdapter;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.zframework.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书的目录：卷与章节，标出免费章节；已购买（或包月、限免）时标出可读。点章节从该章打开阅读。
 */
public class StoreBookDirectoryActivity extends OriginalBaseActivity implements View.OnClickListener {

    private StoreBook book;
    private String columnType;
    private boolean timeFree;
    private ViewGroup rootView;
    private StoreBookDirectoryListAdapter adapter;

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_book_directory_activity);
        book = (StoreBook) getIntent().getSerializableExtra("EXTRA_STORE_BOOK");
        columnType = getIntent().getStringExtra("EXTRA_COLUMN_TYPE");
        timeFree = getIntent().getBooleanExtra("EXTRA_TIME_FREE", false);
        // Without a book there is nothing to request; returning after finish() keeps the rest of
        // init from touching views or sending a request.
        if (book == null) {
            finish();
            return;
        }
        rootView = (ViewGroup) findViewById(R.id.content_layout);
        ((TextView) findViewById(R.id.tv_header_title)).setText(book.getTitle());
        findViewById(R.id.btn_header_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.book_directory_listview);
        adapter = new StoreBookDirectoryListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // Loading stays shown until the handler receives message 1.
        showLoading(rootView, 0);
        sendRequest(new GetAllChapterByMediaIdRequest(book.getMediaId(), 0, 0, handler, 0, 0));
    }

    final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Volume rows are BaseVolume headers and are ignored; only chapter rows open the
            // reader, starting at that chapter's id.
            Object item = adapter.getItem(position);
            if (item instanceof BaseChapter) {
                StoreUtil.openReadActivity(StoreBookDirectoryActivity.this, book, ((BaseChapter) item).getId(), columnType);
            }
        }
    };

    /**
     * 卷后跟其章节，按服务器顺序排成一列
     */
    private static List<Object> parseItems(JSONObject data) {
        // Each volume header is followed by its chapters, e.g. two volumes with 3 and 2 chapters
        // give 7 rows: header, 3 chapters, header, 2 chapters.
        List<Object> items = new ArrayList<Object>();
        JSONArray volumes = data.getJSONArray("contents");
        for (int i = 0; i < volumes.size(); i++) {
            JSONObject volume = volumes.getJSONObject(i);
            JSONArray chapters = volume.getJSONArray("chapterList");
            // A volume without a chapterList gets a count of 0 and adds only its header row.
            int chapterCount = chapters == null ? 0 : chapters.size();
            items.add(new BaseVolume(volume.getString("volumeId"), volume.getString("title"), chapterCount));
            for (int j = 0; j < chapterCount; j++) {
                items.add(chapters.getObject(j, OriginalChapter.class));
            }
        }
        return items;
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored and leaves loading shown. For message 1, arg1 of 0
            // means obj holds the JSONObject reply; otherwise obj is a ResultExpCode.
            if (msg.what != 1) {
                return;
            }
            hideLoading(rootView);
            if (msg.arg1 == 0) {
                // Chapters are shown as readable when the intent marked the book as time-free or
                // the book has full download authority.
                boolean bought = timeFree || book.isHasDownloadFullAuthority();
                adapter.setItems(parseItems((JSONObject) msg.obj), bought);
                adapter.notifyDataSetChanged();
            } else {
                ResultExpCode error = (ResultExpCode) msg.obj;
                UiUtil.showToast(TextUtils.isEmpty(error.errorMessage) ? getString(R.string.http_card_3) : error.errorMessage);
            }
        }
    };

    @Override
    protected final void releaseResources() {
        // Drops pending replies so none reaches the adapter after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected final void trackStart() {
        UmengStatistics.onResume(this);
    }

    @Override
    protected final void trackEnd() {
        UmengStatistics.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_header_back:
                finish();
                break;
        }
    }
}
