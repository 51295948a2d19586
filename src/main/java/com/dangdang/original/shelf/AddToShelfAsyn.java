/*
 * Adds scanned files to the shelf without blocking the UI. onPreExecute builds a TxtCommonParam on
 * the UI thread from the context and service, and doInBackground passes the whole scanItems list
 * to its addBooks.
 */
package com.dangdang.original.shelf;

import android.content.Context;
import android.os.AsyncTask;

import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.shelf.domain.ScanItem;

import java.util.List;

/**
 * 描述：将文件添加到书架，解决不阻塞界面
 *
 */
public class AddToShelfAsyn extends AsyncTask {

    private Context context;
    private TxtCommonParam txtParam;
    private List<ScanItem> scanItems;
    private ShelfBookService bookService;

    public AddToShelfAsyn(Context context, List<ScanItem> scanItems, ShelfBookService bookService){
        this.scanItems = scanItems;
        this.context = context;
        this.bookService = bookService;
    }
    @Override
    protected void onPreExecute() {
        txtParam = new TxtCommonParam(context, bookService);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Runs off the UI thread. It relies on txtParam, which onPreExecute has already created.
        txtParam.addBooks(scanItems);

        // Returns nothing and onPostExecute is empty, so callers get no completion signal from
        // this task.
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
    }
}
