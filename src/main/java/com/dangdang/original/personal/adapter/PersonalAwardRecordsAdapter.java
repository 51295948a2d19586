/*
 * Binds award records to list rows. Each row gets a date line and a content line built from fixed
 * Chinese phrases, with the amount or prize name coloured by a ForegroundColorSpan. Records arrive
 * through setRecords into one backing list. getView picks the phrase from each record's activity
 * type and, for activity type 1, from its prize type. Both constructors cast the Context to
 * OnItemListener, so the host must implement it. The one-argument constructor turns off the
 * bag-title prefix, and only in that mode can a chapter prize row show an action button that
 * reports clicks to that listener.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.personal.domain.AwardRecord;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PersonalAwardRecordsAdapter extends BaseAdapter
{
    private static final String TAG = PersonalAwardRecordsAdapter.class
            .getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    List<AwardRecord> awardRecords;
    /**
     * When true, activity type 1 rows start with the bag-lottery prefix and chapter rows never
     * show the action button; the one-argument constructor sets it false.
     */
    private boolean showBagTitle = true;
    PersonalAwardRecordsAdapter.OnItemListener itemListener;

    public PersonalAwardRecordsAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException if the Context does not implement OnItemListener.
        itemListener = (OnItemListener) context;
        showBagTitle=false;
        // With null this only creates the empty backing list; no change notification is sent.
        setRecords(null);
    }
    public PersonalAwardRecordsAdapter(List<AwardRecord> records, Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        itemListener = (OnItemListener) context;
        setRecords(records);
    }

    public interface OnItemListener
    {
        void onItemClick(View view, AwardRecord record);
    }

    /**
     * Creates the backing list on first use and ignores null input. While the list holds fewer
     * than 10 items it is cleared first, so the new batch replaces it; from 10 items on, batches
     * are appended, as when paging. Example: 4 held plus 10 new gives 10; 10 held plus 10 new
     * gives 20.
     */
    public final void setRecords(List<AwardRecord> records)
    {
        if (awardRecords == null)
        {
            awardRecords = new ArrayList<AwardRecord>();
        }
        if (records != null)
        {
            if (awardRecords.size() < 10)
            {
                awardRecords.clear();
            }
            awardRecords.addAll(records);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        return awardRecords.size();
    }

    @Override
    public Object getItem(int position)
    {
        return awardRecords.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Uses the holder pattern: a row's TextViews are looked up once at inflation and stored in
        // the view's tag for reuse.
        PersonalAwardRecordsAdapter.ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(
                    R.layout.personal_awardrecords_item, null);
            holder = new PersonalAwardRecordsAdapter.ViewHolder();
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.awardRecordsItem_contentTV);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.awardRecordsItem_dateTV);
            holder.actionView = (TextView) convertView
                    .findViewById(R.id.awardRecordsItem_ActionTV);
            convertView.setTag(holder);
        } else
        {
            // A recycled row keeps the holder that was stored with setTag when it was inflated.
            holder = (PersonalAwardRecordsAdapter.ViewHolder) convertView.getTag();
        }

        holder.dateView.setText(awardRecords.get(position).getCreationDate());
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // One span per row, applied by the single setSpan call in whichever case runs.
        ForegroundColorSpan colorSpanIrredeemable = new ForegroundColorSpan(
                context.getResources().getColor(R.color.awardRecordsItem_content));
        // Hidden by default so a recycled row does not keep the visible button from an earlier
        // chapter row.
        holder.actionView.setVisibility(View.GONE);
        // Activity types outside 1 to 8 leave the builder empty, so the content line shows no
        // text.
        switch (awardRecords.get(position).getActivityType())
        {

            case 1: //抽奖活动
                if (showBagTitle)
                {
                    ss.append("福袋抽奖：");
                }
                switch (awardRecords.get(position).getPrizeType())
                {
                    case AwardRecord.TYPE_MONEY:
                        ss.append("获得\t" + "银铃铛" + "\t" + awardRecords.get(position).getAmount());
                        // Finds the amount by splitting the built text on its decimal string;
                        // element 0 is everything before the first match. Example: with no prefix,
                        // the text "获得\t银铃铛\t50" has 7 characters before "50", so the colour
                        // covers offsets 7 to 9.
                        String [] indexS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                        int start=indexS[0].length();
                        ss.setSpan(colorSpanIrredeemable,start, start+("" + awardRecords.get(position).getAmount()).length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case AwardRecord.TYPE_CHAPTER:
                        // The read/download button appears only without the bag-title prefix and
                        // when the record has a prize id.
                        if (!showBagTitle && !StringUtil.isEmpty(awardRecords.get(position).getPrizeId()))
                        {
                            holder.actionView.setVisibility(View.VISIBLE);
                            // The label says read if the shelf already holds the record's media
                            // id, otherwise download.
                            if (ShelfUtil.getInstance(context).containsMediaId(awardRecords.get(position).getMediaId()))
                                holder.actionView.setText(context.getString(R.string.shelf_labaord_read).toString());
                            else
                                holder.actionView.setText(context.getString(R.string.shelf_labaord_download).toString());
                            // The click handler reads the record at the bound position at click
                            // time and passes it with the clicked view to the host listener.
                            holder.actionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    itemListener.onItemClick(v,awardRecords.get(position));
                                }
                            });
                        }
                        ss.append("获得\t" + awardRecords.get(position).getPrizeName());
                        // Pattern.quote makes the prize name match literally even if it contains
                        // regex characters; the colour starts at its first occurrence.
                        String [] voucherNS=ss.toString().split(Pattern.quote(awardRecords.get(position).getPrizeName()+""));
                        int voucherN=voucherNS[0].length();
                        // The coloured length is the part of the prize name before the amount's
                        // digits, or the whole name if those digits do not occur in it.
                        ss.setSpan(colorSpanIrredeemable,voucherN, voucherN+(awardRecords.get(position).getPrizeName().split(awardRecords.get(position).getAmount() + "")[0].length()),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case AwardRecord.TYPE_PROPS:
                        ss.append("获得\t" + awardRecords.get(position).getPrizeName());
                        // If the amount's digits do not occur in the text, split returns the whole
                        // text; voucher then equals the text length and the guard below skips the
                        // span.
                        String [] voucherS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                        int voucher=voucherS[0].length();
                        if (voucher < ss.length())
                        ss.setSpan(colorSpanIrredeemable,voucher, voucher+("" + awardRecords.get(position).getAmount()).length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case AwardRecord.TYPE_MONTHLY_PAYMENT:
                        ss.append("获得\t" + "包月权限" + "\t" + awardRecords.get(position).getAmount() + "天");
                        // Unlike the other cases, the colour runs from the amount to the end of
                        // the text. Example: amount 30 colours "30天".
                        ss.setSpan(colorSpanIrredeemable, ss.toString().split("" + awardRecords.get(position).getAmount())[0].length(), ss.toString().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case AwardRecord.TYPE_ENTER:
                        ss.append("获得\t" + "免费抽取福袋机会" + "\t" + awardRecords.get(position).getAmount() + "次");
                        String [] actionNS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                        int actionN=actionNS[0].length();
                        ss.setSpan(colorSpanIrredeemable,actionN, actionN+(""+awardRecords.get(position).getAmount()).length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }
                break;
            // The prefix is part of the text before the split point, so the start offset already
            // accounts for it.
            case 2:
                ss.append("膜拜奖励：");
                ss.append("获得\t" + "银铃铛" + "\t" + awardRecords.get(position).getAmount());
                String [] mbAmountS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int mbAmount=mbAmountS[0].length();
                ss.setSpan(colorSpanIrredeemable,mbAmount, mbAmount+(""+awardRecords.get(position).getAmount()).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3: // 分享活动
                ss.append("分享奖励：");
                ss.append("获得\t" + "免费抽取福袋机会 " + "\t" + awardRecords.get(position).getAmount() + "次");
                String [] adS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int ad=adS[0].length();
                ss.setSpan(colorSpanIrredeemable,ad, ad+(""+awardRecords.get(position).getAmount()).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 4: // 收红包活动
                ss.append("红包手气：");
                ss.append("获得\t" + "银铃铛" + "\t" + awardRecords.get(position).getAmount());
                String [] hbAmountS=ss.toString().split(awardRecords.get(position).getAmount()+"");
                int hbAmount=hbAmountS[0].length();
                ss.setSpan(colorSpanIrredeemable,hbAmount,hbAmount+(""+awardRecords.get(position).getAmount()).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 5:
                ss.append("登录奖励：");
                ss.append("获得\t" + "免费抽取福袋机会" + "\t" + awardRecords.get(position).getAmount() + "次");
                String [] loginNS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int loginN=loginNS[0].length();
                ss.setSpan(colorSpanIrredeemable,loginN, loginN+(""+awardRecords.get(position).getAmount()).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 6:
                // The heading of this row is the record's prize name followed by a full-width
                // colon.
                ss.append(awardRecords.get(position).getPrizeName() + "：");
                ss.append("获得\t" + "银铃铛" + "\t" + awardRecords.get(position).getAmount());
                String [] lotteryNS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int lotteryN=lotteryNS[0].length();
                ss.setSpan(colorSpanIrredeemable,lotteryN, lotteryN+(""+awardRecords.get(position).getAmount()).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 7:
                ss.append("首次登录：");
                // The trailing "天 " stays uncoloured; only the amount digits get the span.
                ss.append("获得\t" + "包月权限" + "\t" + awardRecords.get(position).getAmount() + "天 ");
                String [] firstLDS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int firstLD=firstLDS[0].length();
                ss.setSpan(colorSpanIrredeemable,firstLD, firstLD+("" + awardRecords.get(position).getAmount()).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                break;
            case 8:
                ss.append("首次分享：");
                ss.append("获得\t" + "包月权限" + "\t" + awardRecords.get(position).getAmount() + "天 ");
                String [] firstSYS=ss.toString().split(awardRecords.get(position).getAmount() + "");
                int firstSY=firstSYS[0].length();
                ss.setSpan(colorSpanIrredeemable,firstSY, firstSY+("" + awardRecords.get(position).getAmount()).length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        // The content line is set even when empty, which clears text left over from a recycled
        // row.
        holder.contentView.setText(ss);
        return convertView;
    }

    /**
     * Holds the content, date and action TextViews of one inflated row.
     */
    class ViewHolder
    {
        TextView contentView;
        TextView dateView;
        TextView actionView;
    }
}
