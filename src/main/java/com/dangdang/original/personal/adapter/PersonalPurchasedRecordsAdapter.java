/*
 * Fills purchased-record rows from a list of Bought items. For each row, getView builds a price
 * line from the main and sub prices, formats the update time, picks the button text and info
 * prefix by the whole flag, and colours the 《title》 part of the info text. Records come in through
 * updateRecords. Taps on the status button go to the OnListener with the row position. After
 * layout, a one-shot global layout listener cuts info text longer than two lines while keeping its
 * last three characters.
 */
package com.dangdang.original.personal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.personal.domain.Bought;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购记录界面ListView适配器
 */
public class PersonalPurchasedRecordsAdapter extends BaseAdapter {
	
	private static final String logTag = PersonalPurchasedRecordsAdapter.class.getSimpleName();
	
	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater;
	
	/**
	 * 系统上下文
	 */
	private Context context;
	
	/**
	 * 已购列表记录
	 */
	List<Bought> boughtRecords;
	
	/**
	 * 监听器引用  
	 */
	OnListener listener;
	
	/**
	 * 构造方法，初始化对象
	 * @param context :系统上下文
	 * @param listener :监听器
	 */
	public PersonalPurchasedRecordsAdapter(Context context,OnListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		// Passing null only creates the empty backing list, so getCount works before any data
		// arrives. No notify happens because the input is null.
		updateRecords(null);
	}
	
	/**
	 * 功能描述：获取已购列表
	 * @return
	 */
	public final List<Bought> getBoughtRecords (){
		return boughtRecords;
	}
	
	/**
	 * 功能描述： 更新View显示数据
	 */
	public final void updateRecords (List<Bought> boughtRecords) {
		// The backing list is created once and reused afterwards, so getBoughtRecords returns the
		// same live list on every call.
		if (this.boughtRecords == null) {
			this.boughtRecords = new ArrayList<Bought>();
		}
		if (boughtRecords != null){
			// While fewer than 10 records are held, new data replaces them; from 10 on, it is
			// appended as a further page. For example, holding 4 and passing 10 gives 10, while
			// holding 10 and passing 10 gives 20. Null input changes nothing and does not notify.
			if (this.boughtRecords.size() < 10) {
				this.boughtRecords.clear();
			}
			this.boughtRecords.addAll(boughtRecords);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return boughtRecords.size();
	}

	@Override
	public Object getItem(int arg0) {
		return boughtRecords.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is given. Its four TextViews are then
		// cached in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.personal_book_shop_buy_record_item , null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.priceView = (TextView) view.findViewById(R.id.tv_price);
			viewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.statusView = (TextView) view.findViewById(R.id.check_repay);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		//价格费用
		StringBuilder priceBuilder = new StringBuilder();
		// With main 5 and sub 3, the line reads "金铃铛5  |  银铃铛3". With only one non-zero price,
		// that part appears alone without the separator. When both are zero, the text comes from a
		// string resource instead.
		if (boughtRecords.get(position).getPayMainPrice() != 0){
			priceBuilder.append("金铃铛").append(boughtRecords.get(position).getPayMainPrice());
		}
		if (boughtRecords.get(position).getPaySubPrice() != 0 && boughtRecords.get(position).getPayMainPrice() != 0){
			priceBuilder.append("  |  ");
		}
		if (boughtRecords.get(position).getPaySubPrice() != 0){
			priceBuilder.append("银铃铛").append(boughtRecords.get(position).getPaySubPrice());
		}
		if (boughtRecords.get(position).getPaySubPrice() == 0 && boughtRecords.get(position).getPayMainPrice() == 0){
			priceBuilder.append(context.getString(2131230829));
		}
		viewHolder.priceView.setText(priceBuilder.toString());
		viewHolder.priceView.setVisibility(View.VISIBLE);
		if (StringUtil.isEmpty(priceBuilder.toString())) {
			viewHolder.priceView.setVisibility(View.GONE);
		}
		
		
		//更新时间
		String timeString = DateUtil.formatDate(boughtRecords.get(position).getUpdateTime() , "yyyy-MM-dd HH:mm:ss");
		viewHolder.timeView.setText(timeString);
		
		StringBuilder infoBuilder = new StringBuilder();
		//根据全本标记设置按钮文字和信息前缀
		switch (boughtRecords.get(position).getWholeFlag()) {
		
		case 0:
			viewHolder.statusView.setText(context.getResources().getString(R.string.repay));
			infoBuilder.append(context.getResources().getString(R.string.tv_empty_info));
			infoBuilder.append(":");
			break;
		
		case 1:
			viewHolder.statusView.setText(context.getResources().getString(R.string.buy_book_shop));
			infoBuilder.append(context.getResources().getString(R.string.tv_empty_shop));
			infoBuilder.append(":");
			break;
		}

		// The listener is set on every bind so that the captured position matches the item
		// currently shown. The whole flag is read again at click time to choose the callback.
		viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (boughtRecords.get(position).getWholeFlag()) {
				
				case 0:
					listener.onWholeBuyClicked(position);
					break;
				
				case 1:
					listener.onPartBuyClicked(position);
					break;
				}
			}
		});
		
		//标题
		int start = infoBuilder.length();
		infoBuilder.append("《");
		infoBuilder.append(StringUtil.isEmpty(boughtRecords.get(position).getMediaTitle())? "":boughtRecords.get(position).getMediaTitle());
		infoBuilder.append("》");
		viewHolder.titleView.setMaxLines(2);
		
		//信息内容
		int  end = infoBuilder.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(infoBuilder.toString());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.top_tab_tiltle));
		builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		//设置信息内容
		viewHolder.titleView.setText(builder);
		
		
		//标题超过两行时截断，并保留结尾
		final String title = viewHolder.titleView.getText().toString();
		final TextView tv = viewHolder.titleView;
		ViewTreeObserver vto2 = viewHolder.titleView.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = tv.getViewTreeObserver();
				// The listener removes itself first, so the setText below cannot trigger it again
				// on the next layout pass.
				obs.removeGlobalOnLayoutListener(this);
				int lineCount = tv.getLineCount();
				if (title != null && lineCount > 2 && title.equals(tv.getText().toString())) {
					tv.setLines(2);
					// The last three characters of the full text, including the closing 》, are
					// kept so the end of the title stays visible after the cut.
					CharSequence cSequence = tv.getText().subSequence(title.length() - 3, title.length());
					String later = cSequence.toString();
					// getLineEnd(1) is the offset just past the second line. The text is cut six
					// characters before it, then "..." and the saved three characters are
					// appended. For example, end1 30 keeps indices 0–23, and 24 + 3 + 3 gives 30
					// characters again. If end1 is 6 or less, nothing is cut.
					int end1 = tv.getLayout().getLineEnd(1);
					int div = end1 - 6;
					if (div > 0) {
						CharSequence subSequence = tv.getText().subSequence(0, end1 - 6);
						StringBuilder strbuilder = new StringBuilder(subSequence + "...");
						tv.setText(strbuilder.append(later));
					}
				}
			}
		});
		return view;
	}

	/**
	 * 内部类：用于存放View中的子元素
	 */
	class ViewHolder {
		
		/**
		 * <h1>描述：标题</h1>
		 */
		TextView titleView;

		/**
		 * <h1>描述：售价</h1>
		 */
		TextView priceView;

		/**
		 * <h1>描述：更新时间</h1>
		 */
		TextView timeView;
		
		/**
		 * <h1>描述：书本状态</h1>
		 */
		TextView statusView;
	}
	
	/**
	 * 功能描述：监听器接口
	 *
	 */
	public interface OnListener {
		
		/**
		 * 功能描述：全本标记为0时点击状态按钮
		 * @param position  position指针
		 */
		public void  onWholeBuyClicked(int position);
		
		/**
		 * 功能描述：全本标记为1时点击状态按钮
		 * @param position  position指针
		 */
		public void  onPartBuyClicked(int position);
	}
}
