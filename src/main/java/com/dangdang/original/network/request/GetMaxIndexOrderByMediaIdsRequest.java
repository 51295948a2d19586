/*
 * Posts the media ids of a list of shelf books and syncs each book with the server's completion
 * state and last chapter index. getParams writes the ids as a bracketed list. onResult looks each
 * returned mediaId up in that same list, changes matching ShelfBook objects in place and collects
 * only the changed ones. The outcome is always message 2: arg1 0 with the list of updated books,
 * or arg1 1 with an error string.
 */
package com.dangdang.original.network.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dangdang.original.network.base.OriginalStringRequest;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.network.RequestConstant.HttpMode;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;

import java.util.ArrayList;
import java.util.List;

public class GetMaxIndexOrderByMediaIdsRequest extends OriginalStringRequest
{
    public GetMaxIndexOrderByMediaIdsRequest(List<ShelfBook> books,
                                             Handler handler)
    {
        super((byte) 0);
        this.books = books;
        this.handler = handler;
    }

    /**
     * 所有书籍
     */
    private List<ShelfBook> books;

    /**
     * Must be non-null: onResult and sendError use it without a check.
     */
    private Handler         handler;

    @Override
    public HttpMode getHttpMode()
    {
        return HttpMode.POST;
    }

    @Override
    public String getAction()
    {
        return "getMaxIndexOrderByMediaIds";
    }

    @Override
    public String getParams()
    {
        StringBuilder params = new StringBuilder();
        // mediaIds 书籍id集合
        params.append("mediaIds=");
        params.append("[");

        // length is the index of the last book. The loop writes every earlier id followed by a
        // comma, then the last id is written alone. For ids a, b and c the result is
        // "mediaIds=[a,b,c]". An empty list gives length -1 and "mediaIds=[]".
        int length = books.size() - 1;
        for (int i = 0; i < length; i++)
        {
            ShelfBook shelfBook = books.get(i);
            params.append(shelfBook.getMediaId());
            params.append(",");
        }

        if (length >= 0)
        {
            ShelfBook shelfBook = books.get(length);
            params.append(shelfBook.getMediaId());
        }
        params.append("]");

        return params.toString();
    }

    /**
     * Linear search that returns the first book with that id. A null or empty id, or an id not in
     * the list, returns null, so unknown ids in the reply are skipped.
     */
    private ShelfBook findBookByMediaId(String mediaId)
    {
        ShelfBook result = null;
        if (!TextUtils.isEmpty(mediaId))
        {
            for (int i = 0; i < books.size(); i++)
            {
                ShelfBook shelfBook = books.get(i);
                if (mediaId.equals(shelfBook.getMediaId()))
                {
                    result = shelfBook;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void appendParams(StringBuilder builder)
    {
    }

    @Override
    protected void onResult(NetResult result, ResultExpCode resultExpCode,
                            JSONObject jsonResulte)
    {
        if (success)
        {
            JSONArray jsonArray = jsonResulte.getJSONArray("maxIndexOrderList");
            int size = jsonArray.size();
            List<ShelfBook> updateBooks = new ArrayList<ShelfBook>();
            for (int i = 0; i < size; i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String mediaId = jsonObject.getString("mediaId");
                ShelfBook shelfBook = findBookByMediaId(mediaId);
                if (shelfBook != null)
                {
                    boolean needUpdate = false;
                    // "isFull" is mapped through BookType.valueOf. A different type marks the book
                    // as changed.
                    int newFulledStatus = jsonObject.getIntValue("isFull");
                    ShelfBook.BookType serverBookType = ShelfBook.BookType.valueOf(newFulledStatus);
                    if(shelfBook.getBookType() != serverBookType)
                    {
                        shelfBook.setBookType(serverBookType);
                        needUpdate = true;
                    }
                    
                    int newLastUpdateChapter = jsonObject.getIntValue("lastUpdateChapter");
                    // When the server's last chapter changes, the local index is capped at the new
                    // value. With local 12 and server 10, both become 10. With local 8 and server
                    // 10, local stays 8.
                    if (shelfBook.getServerLastIndexOrder() != newLastUpdateChapter)
                    {
                        if(shelfBook.getLocalLastIndexOrder()>newLastUpdateChapter)
                        {
                            shelfBook.setLocalLastIndexOrder(newLastUpdateChapter);
                        }
                        shelfBook.setServerLastIndexOrder(newLastUpdateChapter);
                        
                        needUpdate = true;
                    }
                    
                    // Unchanged books are left out, so an empty list means nothing needed
                    // updating.
                    if(needUpdate)
                    {
                        updateBooks.add(shelfBook);
                    }
                }
            }

            // Success and failure share what code 2; arg1 tells them apart.
            Message message = handler.obtainMessage(2);
            message.obj = updateBooks;
            message.arg1 = 0;
            handler.sendMessage(message);
        }
        else
        {
            sendError(resultExpCode.errorMessage);
        }
    }
    private void sendError(String msg) {
        Message message = handler.obtainMessage(2);
        message.arg1 = 1;
        message.obj = msg;
        handler.sendMessage(message);
    }
    @Override
    protected void onNetError(NetResult result)
    {
        // A network error reports an empty string as its message.
        sendError("");
    }

}
