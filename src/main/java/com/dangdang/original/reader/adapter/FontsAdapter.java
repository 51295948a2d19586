/*
 * Feeds a ListView of font choices. After updateData, the first row is a synthetic "no font" entry
 * with product id "-1", and the remaining rows are downloadable fonts. getView binds each row
 * through a cached ViewHolder. Finished fonts show a radio button that the whole row toggles,
 * while unfinished ones show download progress and a status icon wired to the shared click
 * listener. The radio's checked state follows selectedProductId. Cover images load asynchronously,
 * and imageListener finds the row again through its image url tag.
 */
package com.dangdang.original.reader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dangdang.original.R;
import com.dangdang.original.reader.domain.FontDomain;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

import java.util.List;

public class FontsAdapter extends BaseAdapter {
    private Context context;
    private List<FontDomain> fonts;
    private String priceFormat;
    private String failedText;

    /**
     * Searched only in imageListener to find the row whose container carries a loaded image's url;
     * getView never reads it.
     */
    ListView listView;
    /**
     * Compared with each row's product id in getView, so it must be set to a non-null value before
     * rows are bound; "-1" selects the no-font row.
     */
    private String selectedProductId;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private View.OnClickListener clickListener;

    public FontsAdapter(Context context, List<FontDomain> fonts, ListView listView) {
        this.context = context;
        this.fonts = fonts;
        this.listView = listView;
        priceFormat = context.getString(R.string.price_format);
        failedText = context.getString(R.string.text_failed);
    }

    /**
     * Both listeners are shared by all rows; they learn which row fired from the position and
     * product id tags getView puts on the views.
     */
    public final void setListeners(CompoundButton.OnCheckedChangeListener checkedListener,
             View.OnClickListener clickListener) {
        this.checkedListener = checkedListener;
        this.clickListener = clickListener;
    }

    public final void setSelectedProductId(String selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    /**
     * Clears and refills the list given to the constructor in place, so the caller's reference
     * sees the change. The result is the no-font entry followed by the new fonts; for example,
     * three fonts give a count of four.
     */
    public final void updateData(List<FontDomain> fonts) {
        if (this.fonts != null) {
            this.fonts.clear();
        }
        FontDomain domain = new FontDomain();
        domain.setProductname(context.getString(R.string.text_no_font));
        domain.productId = "-1";
        this.fonts.add(domain);
        this.fonts.addAll(fonts);
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child lookups are cached once; a recycled row reuses the
        // holder stored as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.setting_font_on_list, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.layout_item);
            holder.titleView = (DDTextView) convertView.findViewById(R.id.textview_title);
            holder.coverView = (DDImageView) convertView.findViewById(R.id.imageview_cover);
            holder.sizeView = (DDTextView) convertView.findViewById(R.id.textview_font_size);
            holder.extraView = (DDTextView) convertView.findViewById(R.id.textview_extra);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.right_selector);
            holder.positionView = convertView.findViewById(R.id.padding_top_view);
            holder.downloadLayout = convertView.findViewById(R.id.download_status_layout);
            holder.actionView = convertView.findViewById(R.id.btn_download);
            holder.statusIcon = (DDImageView) convertView.findViewById(R.id.imageview_status);
            holder.progressView = (DDTextView) convertView.findViewById(R.id.textview_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FontDomain domain = fonts.get(position);
        holder.titleView.setText(domain.getProductname());
        String price = String.format(priceFormat, domain.getSalePrice());
        holder.sizeView.setText(domain.getFontSize());
        holder.downloadLayout.setTag(domain.getProductId());

        holder.positionView.setTag("tag_position=" + position);

        // The action button and status icon share clickListener and carry the row position as tag,
        // so the listener can tell which font was tapped.
        holder.actionView.setOnClickListener(clickListener);
        holder.actionView.setTag(position);

        holder.statusIcon.setOnClickListener(clickListener);
        holder.statusIcon.setTag(position);

        // Detached before setChecked below, so binding a recycled row does not fire
        // checkedListener; it is reattached at the end. The plain tag holds the position and the
        // right_selector key holds the product id.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setTag(position);
        holder.radioButton.setTag(R.id.right_selector, domain.getProductId());

        // Visibility is reset on every bind because the view may be recycled from a row of another
        // kind.
        holder.sizeView.setVisibility(View.VISIBLE);
        holder.extraView.setVisibility(View.GONE);
        // The no-font entry has nothing to download, so it shows only its title and radio.
        if (domain.getProductId().equals("-1")) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.GONE);
        } else {
            RadioButton radioButton = holder.radioButton;
            View downloadLayout = holder.downloadLayout;
            DDImageView statusIcon = holder.statusIcon;
            DDTextView progressView = holder.progressView;
            // A finished font is selectable: tapping anywhere on the row flips its radio.
            if (domain.status == DownloadConstant.Status.FINISH) {
                convertView.setOnClickListener(toggleClickListener);
                radioButton.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                // Otherwise the row takes no clicks, and the download controls replace the radio.
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
                radioButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                int percent = domain.percent();
                // Text priority is the failed text, then the wait text for pending, then for
                // example "42%" once progress is above zero, and otherwise an empty string.
                progressView.setText(domain.status == DownloadConstant.Status.FAILED ? failedText
                        : domain.status == DownloadConstant.Status.PENDING ? context.getString(R.string.text_wait) : domain.progress > 0L ? percent + "%" : "");
                // 下载状态图标
                switch (domain.status) {
                    // DOWNLOADING and RESUME show the pause icon; every other listed state shows
                    // the start icon.
                    case UNSTART:
                    case FAILED:
                        statusIcon.setImageResource(R.drawable.ic_start_download_book);
                        break;
                    case PENDING:
                    case PAUSE:
                    case FINISH:
                        statusIcon.setImageResource(R.drawable.ic_start_download_book);
                        break;
                    case DOWNLOADING:
                    case RESUME:
                        statusIcon.setImageResource(R.drawable.ic_pause_book);
                        break;
                    default:
                        break;
                }
            }
        }
        RadioButton rightSelector = holder.radioButton;
        if (selectedProductId.equals(domain.getProductId())) {
            rightSelector.setChecked(true);
        } else {
            rightSelector.setChecked(false);
        }
        rightSelector.setOnCheckedChangeListener(checkedListener);
        final String imageUrl = domain.getImageURL();
        // The container is tagged with the image url so imageListener can find this row with
        // findViewWithTag. A recycled row is retagged, so a late image for its old font no longer
        // matches it.
        holder.container.setTag(imageUrl);
        // A non-null result is drawn at once; null means no image is available yet, so the title
        // text stands in.
        Drawable drawable = ImageManager.getInstance().getImageDrawable(imageUrl, imageListener, imageUrl);
        if (drawable != null) {
            showImageState(holder.coverView, holder.titleView, drawable);
        } else {
            showTextState(holder.coverView, holder.titleView);
        }
        return convertView;
    }


    static void showTextState(DDImageView coverView, DDTextView titleView) {
        titleView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
    }

    static void showImageState(DDImageView coverView, DDTextView titleView, Drawable drawable) {
        titleView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        coverView.setImageDrawable(drawable);
    }


    /**
     * Receives the url that getView passed as the tag. If no attached row carries that tag, the
     * image is dropped and the row keeps its text state until it is bound again.
     */
    private ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public void onImageLoaded(String tag, Drawable drawable) {
            if (drawable != null) {
                LinearLayout itemLayout = (LinearLayout) listView.findViewWithTag(tag);
                // the item may have been recycled or not yet attached
                if (itemLayout == null) {
                    return;
                }
                DDImageView cover = (DDImageView) itemLayout.findViewById(R.id.imageview_cover);
                DDTextView textView = (DDTextView) itemLayout.findViewById(R.id.textview_title);
                if (drawable != null) {
                    showImageState(cover, textView, drawable);
                } else {
                    showTextState(cover, textView);
                }
            }
        }
    };

    /**
     * 切换
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        // The clicked view is the whole row; flipping its radio also fires checkedListener,
        // because getView reattaches that listener after binding.
        @Override
        public void onClick(View view) {
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.right_selector);
            radioButton.setChecked(!radioButton.isChecked());
        }
    };

    /**
     * Holds the child views looked up once per inflated row, so rebinding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        View container;
        DDTextView titleView, sizeView, extraView;
        DDImageView coverView;
        RadioButton radioButton;
        View positionView;
        View downloadLayout;
        View actionView;
        DDImageView statusIcon;
        DDTextView progressView;
    }

}
