/*
 * Shows one author's profile and that author's books, taking the author id from the
 * BIG_GOD_AUTHOR_ID extra and closing at once when it is empty. loadBooks asks for books in pages
 * of thirty, and each reply comes back to handler. handler fills the header from the first author
 * info it sees, appends books and counts them in loadedCount until the adapter size equals the
 * server total. The loading flag, set in loadBooks and cleared by both reply messages, keeps one
 * request in flight at a time. A header button puts every loaded book not yet on the shelf onto
 * it, and tapping a book opens its detail page.
 */
package com.dangdang.original.store.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.MoreListView;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.common.util.StoreUtil;
import com.dangdang.original.network.base.ResultExpCode;
import com.dangdang.original.network.request.GetAllMediasByAuthorRequest;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.store.adapter.StoreMediaBookListAdapter;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.original.store.domain.StoreBookListWithAuthorInfoHolder;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 大神详情
 */
public class StoreGodDetailActivity extends OriginalBaseActivity implements View.OnClickListener, MoreListView.OnLoadListener {

    /**
     * Books per request. Ranges run from loadedCount to loadedCount + 29, for example 0 to 29,
     * then 30 to 59.
     */
    private final int pageSize = 30;
    RelativeLayout contentLayout;
    MoreListView listView;
    StoreMediaBookListAdapter adapter;

    TextView nameText;
    TextView introText;
    CircularImage avatarImage;
    
    /**
     * Guards loadBooks so only one request is in flight at a time; messages 123 and 124 clear it.
     */
    boolean loading;
    boolean allLoaded;
    /**
     * Author info from the first reply that carries one. Once it is non-null, later replies leave
     * the header alone.
     */
    StoreBookListWithAuthorInfoHolder.AuthorInfo author;

    /**
     * Total books received, used as the next start index.
     */
    int loadedCount = 0;
    private String authorId;

    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public final void onImageLoaded(String path, Drawable drawable) {
            // Reads handler once into a local because releaseResources sets the field to null. The
            // null check then stops delivery to a released activity.
            Handler h = handler;
            if (drawable != null && h != null) {
                Message msg = h.obtainMessage(1);
                msg.obj = drawable;
                h.sendMessage(msg);
            }
        }
    };

    /**
     * Request replies and image deliveries are handled here on the thread that created the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    StoreBookListWithAuthorInfoHolder resultHolder = (StoreBookListWithAuthorInfoHolder) msg.obj;
                    loading = false;
                    hideLoading(contentLayout);
                    if (resultHolder != null && adapter != null) {
                        // The list has been invisible since init and appears with the first reply
                        // that has a result.
                        listView.setVisibility(View.VISIBLE);
                        if (author == null && resultHolder.getAuthor() != null) {
                            author = resultHolder.getAuthor();
                            // An empty introduction shows a fixed placeholder text instead.
                            if (TextUtils.isEmpty(author.getIntroduction())) {
                                introText.setText(R.string.single_author_has_not_des);
                            } else {
                                introText.setText(author.getIntroduction());
                            }
                            
                            if (author.getAuthorPenname() != null) {
                                nameText.setText(author.getAuthorPenname());
                                // The pen name appears both in the header card and in the page
                                // title.
                                TextView tvTitle = (TextView) StoreGodDetailActivity.this.findViewById(R.id.tv_header_title);
                                tvTitle.setText(author.getAuthorPenname());
                            }
                            
                            if (author.getHeadPic() != null) {
                                ImageManager manage = ImageManager.getInstance();
                                // The avatar falls back to default30 when there is no picture,
                                // when the adjusted URL is empty, or when nothing is cached. In
                                // the last case a later delivery through imageListener can replace
                                // it through message 1.
                                String adjustmentUrl = ImageManager.adjustUrlForSize(author.getHeadPic(), null);
                                if (!TextUtils.isEmpty(adjustmentUrl)) {
                                    Drawable cache = manage.getImageDrawable(adjustmentUrl, imageListener, adjustmentUrl);
                                    if (cache != null) {
                                        avatarImage.setImageDrawable(cache);
                                    } else {
                                        avatarImage.setImageResource(R.drawable.default30);
                                    }
                                } else {
                                    avatarImage.setImageResource(R.drawable.default30);
                                }

                            } else {
                                avatarImage.setImageResource(R.drawable.default30);
                            }
                        }
                        // Books are appended only when the list is non-empty. Completion needs an
                        // exact match of total and adapter size: with a total of 45, the second
                        // reply makes 30 plus 15 reach 45.
                        if (resultHolder.getMediaList() != null && resultHolder.getMediaList().size() > 0) {
                            adapter.addBooks(resultHolder.getMediaList());
                            loadedCount += resultHolder.getMediaList().size();
                            if (resultHolder.getTotal() == adapter.getBooks().size()) {
                                allLoaded = true;
                                listView.onAllLoaded();
                            }
                        }

                    }
                    break;
                case 124:
                    ResultExpCode exception = (ResultExpCode) msg.obj;
                    loading = false;
                    hideLoading(contentLayout);
                    if (adapter != null) {
                        // With no books shown yet, the whole page switches to the empty view with
                        // a retry button. Codes 9998 and 408 pick the network icon and their own
                        // messages; other codes get the generic ones.
                        if (adapter.getBooks() == null || adapter.getBooks().size() == 0) {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            if (contentLayout != null) {
                                int errorIcon = R.drawable.exception_unusul_ico;
                                int errorMessage = R.string.exception_unusul_message;
                                int clickString = R.string.repeat_loading;
                                if ("9998".equals(exception.errorCode)) {
                                    errorMessage = R.string.exception_refuse_message;
                                    errorIcon = R.drawable.exception_net_ico;
                                } else if ("408".equals(exception.errorCode)) {
                                    errorMessage = R.string.exception_net_outtime_message;
                                    errorIcon = R.drawable.exception_net_ico;
                                }
                                setEmptyView(contentLayout, errorIcon, errorMessage, clickString);
                            }
                        } else {
                            // With books already shown, a failed later page keeps them and resets
                            // the list's load-more state. The toast shows the server message, or a
                            // generic text when that message is empty.
                            listView.onLoadFailed();
                            String showToast = "";
                            if (TextUtils.isEmpty(exception.errorMessage)) {
                                showToast = getString(R.string.loadmore_fail);
                            } else {
                                showToast = exception.errorMessage;
                            }
                            UiUtil.showToast(showToast);

                        }
                    }
                    break;

                case 1:
                    Drawable image = (Drawable) msg.obj;
                    // Sets the avatar once the image requested in the 123 branch arrives.
                    if (image != null && avatarImage != null) {
                        avatarImage.setImageDrawable(image);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected final void releaseResources() {
        // Removes pending messages, then nulls handler so imageListener stops posting. Nulling
        // adapter makes late replies skip their work through the adapter != null checks.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(123);
            handler.removeMessages(124);
            handler = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if(author != null){
            author = null;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // Position 0 is the header, so the book index is position - 1. A book without a sale
            // id opens nothing, and the author id extra is added only when it is present.
            if(position != 0){
                String sellId = adapter.getBooks().get(position - 1).getSaleId();
                String authorId = adapter.getBooks().get(position - 1).getAuthorId();
                if (!TextUtils.isEmpty(sellId)) {
                    Intent i = new Intent(StoreGodDetailActivity.this, StoreBookDetailActivity.class);
                    i.putExtra("EXTRA_SALE_ID", sellId);
                    if(!TextUtils.isEmpty(authorId)){
                        i.putExtra("EXTRA_AUTHOR_ID", authorId);
                    }
                    startActivity(i);
                }
            }
        }
    };

    @Override
    protected final void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.store_subject_list);
        Intent intent = this.getIntent();
        // StoreGodActivity sets this extra when an author row is tapped.
        authorId = intent.getStringExtra("BIG_GOD_AUTHOR_ID");

        if (!TextUtils.isEmpty(authorId)) {
            findViewById(R.id.iv_guest_toolbar_search).setVisibility(View.GONE);
            findViewById(R.id.btn_header_back).setOnClickListener(this);
            findViewById(R.id.btn_mylike_reload).setOnClickListener(this);
            contentLayout = (RelativeLayout) findViewById(R.id.fl_content);
            listView = (MoreListView) findViewById(R.id.store_lion_listview);
            listView.setVisibility(View.INVISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // The header card holds the name, the introduction, the avatar and the add-all button,
            // and it is added before the adapter is set.
            View layoutView = layoutInflater.inflate(R.layout.layout_store_god_item_header, null);
            nameText = (TextView) layoutView.findViewById(R.id.store_god_artist_name);
            introText = (TextView)layoutView.findViewById(R.id.store_god_des_text);
            avatarImage = (CircularImage)layoutView.findViewById(R.id.store_god_head_image);
            layoutView.findViewById(R.id.tv_add_all_book).setOnClickListener(this);
            listView.addHeaderView(layoutView);
            listView.init();
            listView.setOnLoadListener(this);
            // The empty text given to the list depends on the configured channel.
            if (OriginalConfigManager.getInstance().isNpChannel()) {
                listView.setEmptyText(R.string.np_all_book_empty);
            } else {
                listView.setEmptyText(R.string.vp_all_book_empty);
            }
            adapter = new StoreMediaBookListAdapter(StoreGodDetailActivity.this, listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            loadBooks(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the page comes back to the front, rows already loaded are redrawn; an empty adapter
        // is left alone.
        if (adapter != null && adapter.getBooks() != null && adapter.getBooks().size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * flag true shows the full-page loading overlay and is used for the first load and for retry.
     * Load-more passes false and gets no overlay.
     */
    private void loadBooks(boolean flag) {
        if (!TextUtils.isEmpty(authorId)) {
            if (!loading) {
                loading = true;
                if (flag) {
                    showLoading(contentLayout, 0);
                }
                // Nothing is sent while a request is in flight or when there is no author id.
                sendRequest(new GetAllMediasByAuthorRequest(authorId, loadedCount, loadedCount + pageSize - 1, handler));
            }
        }
    }

    @Override
    public final void onLoadMore() {
        loadBooks(false);
    }

    @Override
    public final boolean isLoadFinished() {
        return allLoaded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mylike_reload:
                // Retry hides the empty view and reloads from the current loadedCount, which is
                // still 0 after a failed first load.
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                loadBooks(true);
                break;
            case R.id.btn_header_back:
                finish();
                break;
            case R.id.tv_add_all_book:
                // Works only on books already loaded into the adapter, and does nothing when none
                // are loaded.
                if (adapter != null && (adapter.getBooks() != null && adapter.getBooks().size() != 0)) {
                    List<ShelfBook> shelfBookList = new ArrayList<ShelfBook>();
                    for (StoreBook book : adapter.getBooks()) {
                        // A book is skipped when its media id is already on the shelf or when it
                        // cannot be converted to a ShelfBook.
                        if (!ShelfUtil.getInstance(this).containsMediaId(book.getMediaId())) {
                            ShelfBook shelfBook = StoreUtil.toShelfBook(book);
                            if (shelfBook != null) {
                                shelfBookList.add(shelfBook);
                            }
                        }
                    }
                    if (shelfBookList.size() > 0) {
                        ShelfBookService shelfBookService = ShelfBookService.getInstance(this);
                        // New books are saved, handed to the application object and announced by
                        // the refresh broadcast. If no book qualified, only a toast says they are
                        // all on the shelf already.
                        shelfBookService.saveShelfBooks(shelfBookList);
                        ((DDOriginalApp) getApplication()).setShelfBooks(shelfBookList);
                        sendBroadcast(new Intent("dangdang.broadcast.refresh.booklist"));
                        UiUtil.showToast(R.string.add_shelf_success);
                    } else {
                        UiUtil.showToast(R.string.all_book_alreay_add_shelf);
                    }
                }
                break;
            default:
                break;
        }
    }
}
