/*
 * Lists purchase details in the same row layout as bought chapters, with the subtitle slot showing
 * the order time. Each row shows the order content cut to two lines, a price line joining gold and
 * silver bell prices, the formatted order time and a click target. The click is routed by order
 * type to the listener given to the constructor. setDetails replaces the list while it holds fewer
 * than 10 items and appends after that.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.BoughtDetail;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalBoughtDetailAdapter extends BaseAdapter
{
    private static final String TAG = PersonalBoughtDetailAdapter.class
            .getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    List<BoughtDetail> details;
    /**
     * Supplied by the caller rather than cast from the Context, so the host need not implement it.
     */
    PersonalBoughtDetailAdapter.OnListener listener;

    public PersonalBoughtDetailAdapter(Context context, OnListener listener)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // With null this only creates the empty list; no notification is sent.
        setDetails(null);
    }

    /**
     * Returns the live backing list; changes made through it do not notify the list view.
     */
    public final List<BoughtDetail>getDetails(){
        return details;
    }

    /**
     * Batches replace the list while it holds under 10 items and are appended after that; null
     * input is ignored.
     */
    public final void setDetails(List<BoughtDetail> details)
    {
        if (this.details == null)
        {
            this.details = new ArrayList<BoughtDetail>();
        }
        if (details != null)
        {
            if (this.details.size() < 10)
            {
                this.details.clear();
            }
            this.details.addAll(details);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return details.size();
    }

    @Override
    public Object getItem(int position)
    {
        return details.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        PersonalBoughtDetailAdapter.ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.personal_bought_item, null);
            holder = new PersonalBoughtDetailAdapter.ViewHolder();
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.bought_titleTV);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.bought_priceTV);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.bought_subtitleTV);
            holder.clickView = (TextView) convertView
                    .findViewById(R.id.bought_cllickTV);
            convertView.setTag(holder);
        } else
        {
            holder = (PersonalBoughtDetailAdapter.ViewHolder) convertView.getTag();
        }
        StringBuilder sbPrice=new StringBuilder();
        if(details.get(position).getPayMainPrice()!=0){
            sbPrice.append("金铃铛");
            sbPrice.append(details.get(position).getPayMainPrice());
        }
        // The separator appears only when both a gold and a silver price are present. Example:
        // gold 0 and silver 8 give "银铃铛8".
        if(details.get(position).getPaySubPrice()!=0&&details.get(position).getPayMainPrice()!=0){
            sbPrice.append("  |  ");

        }
        if(details.get(position).getPaySubPrice()!=0){
            sbPrice.append("银铃铛");
            sbPrice.append(details.get(position).getPaySubPrice());
        }
        // The empty branch means: when both prices are zero, the zero-price resource string is
        // used as the whole price text.
        if(details.get(position).getPaySubPrice()!=0||details.get(position).getPayMainPrice()!=0) ;
        else sbPrice.append(context.getString(R.string.bought_price_zero));
        holder.priceView.setText(sbPrice.toString());
        holder.priceView.setVisibility(View.VISIBLE);
        // The price line is hidden only when the built text is empty.
        if(StringUtil.isEmpty(sbPrice.toString())){
            holder.priceView.setVisibility(View.GONE);
        }
        // The order time is shown as year-month-day and 24-hour time with seconds, in the slot the
        // layout names subtitle.
        holder.timeView.setText(DateUtil.formatDate(
                details.get(position).getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order type is read at click time. Type 0 goes to onOrderClick, type 1 to
                // onChapterClick, and any other value does nothing.
                switch (details.get(position).getOrderType())
                {
                    case 0:
                        listener.onOrderClick(position);
                        break;
                    case 1:
                        listener.onChapterClick(position);
                        break;
                }
            }
        });
        // 设置2行标题的情况
        holder.contentView.setText(details.get(position).getOrderContent());
        //获取textView中信息
        final String textTel=holder.contentView.getText().toString();
        // The callback compares against the textTel snapshot and truncates only if the view still
        // shows that content, guarding rows rebound before layout.
        final TextView  textView=  holder.contentView;
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {


                // Removed at once so the truncation runs on a single layout pass.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                Layout textViewLayout =null;

                int lineCount=textView.getLineCount();

                if(textTel!=null&&lineCount>2&&textTel.equals(textView.getText().toString())){
                    textView.setLines(2);
                    // Keeps the last three characters of the full content for use after the
                    // ellipsis.
                    String decStr = textView.getText().subSequence(textTel.length()-3, textTel.length()).toString();
                    textViewLayout = textView.getLayout();

                    // Cuts six characters before the end of the second line and joins "..." and
                    // the saved tail; when that cut point is not positive the text is left alone.
                    int indexEnd=textViewLayout.getLineEnd(1)-6;
                    if (indexEnd>0) {
                        String decstr2  = textView.getText().subSequence(0, indexEnd).toString()+"...";
                        textView.setText(decstr2+decStr);
                    }

                }
            }

        });
        // 设置结束
        return convertView;
    }

    /**
     * Order type 0 rows report through onOrderClick and type 1 rows through onChapterClick, both
     * with the row position.
     */
    public interface OnListener
    {
        void onChapterClick(int position);
        void onOrderClick(int position);
    }

    /**
     * timeView is bound to the layout's subtitle view, which this adapter uses for the order time.
     */
    class ViewHolder
    {
        TextView contentView;
        TextView priceView;
        TextView timeView;
        TextView clickView;
    }
}
