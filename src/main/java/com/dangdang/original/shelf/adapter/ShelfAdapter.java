/*
 * Supplies shelf book tiles to an AbsListView on top of ShelfBaseAdapter. ShelfBaseAdapter is set
 * up by init and provides cover loading, file-state binding, layout params and progress-bar
 * helpers. In normal mode the list has one extra last tile for an add button (view type 1) and
 * selection marks are cleared. In edit mode only books are shown, each with a selected or
 * unselected mark; in EDIT_BOOK mode an edit area also sends the tapped book to the handler.
 * setEditMode changes both settings and redraws. Every book tile also shows an update badge, and
 * unfinished books show a progress ring.
 */
package com.dangdang.original.shelf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.ui.RoundProgressBar;
import com.dangdang.original.shelf.domain.EditType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.view.DDImageView;

import java.util.List;

public class ShelfAdapter extends ShelfBaseAdapter {
    private List<ShelfBook> books;
    private Context context;
    private boolean editMode;
    private EditType editType;
    /**
     * Receives message what = 0 with the ShelfBook as obj when a book's edit area is tapped.
     */
    Handler handler;

    public ShelfAdapter(Context context, List<ShelfBook> books, AbsListView listView, Handler handler, Object tag) {
        super.init(context, listView, tag);
        this.context = context;
        this.books = books;
        this.handler = handler;
    }

    @Override
    public final View createItemView(int position, View convertView) {
        View view = convertView;
        // View type 1 is the add button; it has no holder and no book data.
        if (getItemViewType(position) == 1) {
            // 最后一个按钮
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.book_shelf_add_btn, null);
                this.setBookLayoutParams(view);
            }
        } else {
            // 正常的列表
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_shelf_book, null);
                // 实例化Holder并缓存findViewById
                holder = new ViewHolder();
                holder.coverImage = (DDImageView) view.findViewById(R.id.book_thumb);
                holder.selectImage = (DDImageView) view.findViewById(R.id.book_status);
                holder.titleText = (EllipsisTextView) view.findViewById(R.id.book_name);
                holder.badgeText = (TextView) view.findViewById(R.id.update_num);
                holder.editArea = view.findViewById(R.id.btn_edit_layout);
                holder.progressLayout = view.findViewById(R.id.progress_layout);
                holder.progressBar = (RoundProgressBar) view.findViewById(R.id.id_round_progressBar);
                holder.statusIcon = (DDImageView) view.findViewById(R.id.download_status_tag);
                holder.statusText = (TextView) view.findViewById(R.id.download_status_text);
                view.setTag(holder);
                setItemLayoutParams(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only reached for view type 0, whose positions are all below books.size().
            final ShelfBook book = books.get(position);
            // The cover is requested with a fixed size string that is passed through unchanged.
            this.loadCover(holder.coverImage, book.getCoverPic(), "186*248");
            this.bindFileState(book.getMediaId(), book.getTitle(), holder.statusIcon, holder.statusText);
            holder.titleText.setText(book.getTitle());
            holder.titleText.setMaxLines(2);
            if (editMode) { // 编辑模式


                // In edit mode every book shows a mark, filled when selected.
                if (book.isSelect()) {
                    holder.selectImage.setImageResource(R.drawable.rmb_publishhome_patebord_x);
                } else {
                    holder.selectImage.setImageResource(R.drawable.rmb_publishhome_patebord_n);
                }
                switch (editType) {
                    case FOLLOW_BOOK:
                        holder.editArea.setVisibility(View.GONE);
                        break;
                    case EDIT_BOOK:
                        holder.editArea.setVisibility(View.VISIBLE);
                        holder.editArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 把当前的图书传出去
                                Message msg = handler.obtainMessage(0, book);
                                handler.sendMessage(msg);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                // 正常模式下需要清除状态
                holder.selectImage.setImageDrawable(null);
                holder.editArea.setVisibility(View.GONE);
            }
            // 设置更新数量
            int updateCount = book.getServerLastIndexOrder() - book.getLocalLastIndexOrder();
            if (updateCount <= 0) {
                holder.badgeText.setVisibility(View.INVISIBLE);
            } else {
                holder.badgeText.setVisibility(View.VISIBLE);
                // Raises the badge above its siblings so it is drawn over the cover.
                holder.badgeText.bringToFront();
                if (updateCount > 99) {
                    holder.badgeText.setText("99+");
                } else {
                    holder.badgeText.setText(updateCount + "");
                }
            }
            // 更新过程条
            if (book.getBookFinish() == 1) {
                // 一次性加载
                holder.progressLayout.setVisibility(View.GONE);
            } else {
                // 没有加载完成
                holder.progressLayout.setVisibility(View.VISIBLE);
                // A bookFinish value of 1 hides the progress ring; any other value shows it and
                // lets the base class fill it from the book.
                ShelfBaseAdapter.updateProgressBar(book, holder.progressBar);
            }
        }
        return view;
    }

    /**
     * Sets the mode and edit type together and redraws, so counts and view types change at once.
     */
    public final void setEditMode(boolean editMode, EditType type) {
        this.editMode = editMode;
        this.editType = type;
        this.notifyDataSetChanged();
    }

    public final boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Edit mode counts only books; normal mode adds one for the add button. For example, a null
     * list gives 0 in edit mode and 1 in normal mode.
     */
    @Override
    public int getCount() {
        if (editMode) {
            return books == null ? 0 : books.size();
        }
        // 正常模式下多加一个按钮
        return books == null ? 1 : books.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add-button position has no book, so it returns null.
        if (getItemViewType(position) == 1) {
            return null;
        }
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Type 1 appears only at the last position in normal mode; edit mode has no add button.
     */
    @Override
    public int getItemViewType(int position) {
        if (!editMode) {
            // 正常模式下最后一个view为添加按钮
            if (position == getCount() - 1) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        if (editMode) {
            return 1;
        }
        return 2;
    }

    class ViewHolder {
        DDImageView coverImage;// 封面
        DDImageView selectImage;// 选择状态图片
        TextView badgeText; // 更新数量
        EllipsisTextView titleText;// 书名
        View editArea; // 编辑点击区域
        View progressLayout; // 进度条的隐藏
        DDImageView statusIcon;// 状态的图片
        TextView statusText;// 状态的文字
        RoundProgressBar progressBar;// 过程条
    }
}
