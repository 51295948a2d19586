/*
 * Binds a list of WorshipRecord objects to ListView rows and reuses row views through a ViewHolder
 * stored as each row's tag. Each row shows an avatar, a nickname, the record's last time as a
 * yyyy-MM-dd date, and a count text whose string resource depends on type. Both row buttons carry
 * the row position as their tag and share the caller's click listener, which reads that tag to
 * find the record. Avatars load asynchronously: each image view is tagged with its URL, and
 * imageListener later finds the view in listView by that tag.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.WorshipRecord;
import com.dangdang.zframework.network.image.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PersonalWorshipAdapter extends BaseAdapter
{

    /**
     * Stored as the caller's list, not copied, so getCount and getView always read its current
     * contents.
     */
    private List<WorshipRecord> records;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Only imageListener uses this, to find a row's avatar by its URL tag once an image arrives.
     */
    ListView listView;
    /**
     * Picks the count text: 1 uses R.string.worship_times, and every other value uses
     * R.string.worship_ack.
     */
    private int type;
    
    public PersonalWorshipAdapter(Context context, int type, ListView listView, List<WorshipRecord> records, View.OnClickListener listener)
    {
        this.context = context;
        this.listView = listView;
        this.records = records;
        this.clickListener = listener;
        this.type = type;
    }
    
    @Override
    public int getCount()
    {
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Rows are inflated and looked up only when no recycled view is offered; a recycled view
        // brings its holder back through getTag.
        if(convertView == null)
        {
            convertView = View.inflate(context, R.layout.personal_worship_content_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.worship_content_item_avatar);
            holder.nickName = (TextView) convertView.findViewById(R.id.worship_content_item_name);
            holder.times = (TextView) convertView.findViewById(R.id.worship_content_item_receive);
            holder.lastTime = (TextView) convertView.findViewById(R.id.worship_content_item_date);
            holder.firstButton = (Button) convertView.findViewById(R.id.worship_content_item_smile_bt);
            holder.secondButton = (Button) convertView.findViewById(R.id.worship_content_item_thanks_bt);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        WorshipRecord record = records.get(position);
        
        String url = record.getCustImg();
        // Re-tagging a recycled row with the new URL means a late image for the row's old URL no
        // longer matches it in imageListener.
        holder.image.setTag(url);
        // A null result clears the recycled row's old picture. Any image delivered later is
        // applied by imageListener.
        Drawable drawable = ImageManager.getInstance().getImageDrawable(url, imageListener, url);
        holder.image.setImageDrawable(drawable);
        
        holder.nickName.setText(record.getNickName());
        // getLastTime is passed to Date(long) as milliseconds and formatted in the device's
        // default time zone.
        holder.lastTime.setText(dateFormat.format(new Date(record.getLastTime())));
        
        if(type == 1)
        {
            holder.times.setText(context.getString(R.string.worship_times, record.getTimes()));
        }
        else
        {
            holder.times.setText(context.getString(R.string.worship_ack, record.getTimes()));
        }
        
        // Positions are boxed as Integer tags, so the shared click listener can look up
        // records.get(position) for either button.
        holder.firstButton.setTag(position);
        holder.secondButton.setTag(position);
        
        holder.firstButton.setOnClickListener(clickListener);
        holder.secondButton.setOnClickListener(clickListener);
        return convertView;
    }

  
    private ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener()
    {

        @Override
        public void onImageLoaded(final String token, final Drawable drawable)
        {
            // findViewWithTag compares tags with equals; if the row has scrolled away or now shows
            // another URL, no view matches and the drawable is dropped.
            ImageView view = (ImageView) listView.findViewWithTag(token);
            if(view != null)
            {
                view.setImageDrawable(drawable);
            }
        }
    };

    /**
     * Caches the six child views of a row so that findViewById runs once per inflated row, not
     * once per bind.
     */
    static class ViewHolder
    {
        ImageView image;
        TextView nickName;
        TextView times;
        TextView lastTime;
        Button firstButton;
        Button secondButton;
    }
    
    /**
     * As a field initializer it exists before any getView call; the pattern gives dates such as
     * 2014-03-05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
}
