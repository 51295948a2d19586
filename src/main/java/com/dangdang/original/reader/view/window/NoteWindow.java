/*
 * Shows a note bubble with an arrow beside a point on the reading screen. Each showNote call
 * inflates a new layout and chooses to open above or below the point, depending on whether a
 * full-height popup fits below it. It then measures the bubble. computeArrowPosition sets popupX
 * and arrowX, and createPopup sizes the PopupWindow and sets popupHeight. These steps pass their
 * results through shared fields, so measuring, arrow placement, popup creation and showAtLocation
 * must run in that order. Tapping the text reports to the INoteWindowOperation listener and closes
 * the window.
 */
package com.dangdang.original.reader.view.window;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dangdang.original.R;
import com.dangdang.original.reader.config.ReadConfig;
import com.dangdang.zframework.utils.DRUiUtility;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

/**
 * 书评弹出浮窗
 */
public class NoteWindow {
	/**上下文**/
	private Context				context;

	/**旁提窗口**/
	private PopupWindow			popupWindow;

	/**旁提内容View**/
	private View				contentView;

	/**旁提容器**/
	private RelativeLayout 		container;

	/**旁提气泡背景如果上下换位置的话，要换气泡背景**/
	private View				bubbleView;
	
	/**旁提内容滚动区域**/
	private ScrollView 			scrollView;

	/** 旁提详细内容文本 **/
	private DDTextView 			textView;

	/**旁提箭头图标**/
	private DDImageView 		arrowImage;
	
	/**内容宽度**/
	private int 				contentWidth = 0;

	/**内容高度**/
	private int 				contentHeight = 0;
	
	/**旁提总高度**/
	private int 				popupHeight = 0;
	
	/**旁提最大高度**/
	private int 				maxHeight;
	
	/**旁提容器边距**/
	private int		 			padding = 20;

	/**箭头对于坐标X**/
	private int 				arrowX;
	
	/**设备缩放比例**/
	private float				density = 1.f;

	/**当前屏幕宽度**/
	private int 				screenWidth = 0;

	/**当前旁提的锚View**/
	private View 				anchorView;
	
	/**上划框向下代码用绝对定位，显示在旁提坐标上面位置X坐标:popupX,Y坐标:anchorPoint.y - popupHeight**/
	private int 				popupX;

	/** 默认的文本颜色 **/
	private int 				textColor;

	/** 活动的文本颜色 **/
	private int 				dimTextColor;

	/**当前旁提View绝对位置**/
	private Point				anchorPoint;

	/**用户界面操作接口的实现**/
	NoteWindow.INoteWindowOperation		operationListener;
	
	/**
	 * 构造方法
	 * @param context
	 * @param anchor
	 */
	public NoteWindow(Context context, View anchor) {
		this.context = context;
		this.anchorView = anchor;
		
        // Sizes below are dp scaled by density. At density 3, padding becomes 60 px and maxHeight
        // 450 px, replacing the field default of 20.
        this.density = DRUiUtility.getInstance(context).getDensity();
        // Width of the reading area, read once here; later changes in ReadConfig are not seen by
        // this window.
        this.screenWidth = ReadConfig.getInstance().getReadWidth();
        this.padding = (int)(20*density);
        this.maxHeight = (int)(150*density);
        anchorPoint = new Point(0, 0);
        
        textColor = context.getResources().getColor(R.color.ReuseFontWhiteColor);
		dimTextColor = context.getResources().getColor(R.color.AlphaFullColor);
	}
	
	/**
	 * 生成旁提窗口
	 * @param w
	 * @param h
	 */
	private void createPopup(int w, int h) {
		// The popup width is capped at the screen width less padding on both sides. When it is
		// capped, the height is estimated from the number of wrapped rows. Example: screenWidth
		// 1080 and padding 60 give maxWidth 960; a content width of 1200 gives rows = 1200 / 960 +
		// 1 = 2, so h is twice contentHeight.
		int maxWidth = screenWidth - padding * 2;
		
		if(w > maxWidth) {
			w = maxWidth;
			
			// 计算可以放下多少行，主要为高度准确
			int rows = contentWidth / w + 1;
			
			h = contentHeight * rows;
		}
		
		// Adds 10dp to the height and then caps the total at maxHeight. The result is kept in
		// popupHeight, which showNote uses to place an upward popup.
		int popup = h + (int)(10*density);

		if(popup > maxHeight) {
			popup = maxHeight;
		}
		this.popupHeight = popup;
		
		popupWindow = new PopupWindow(contentView, w, popup);
	}

	/**
	 * 根据气泡宽度，容器宽度计算箭头中心位置，及气泡位置
	 */
	private void computeArrowPosition() {
		// popupX is a screen coordinate, while arrowX is an offset from the popup's left edge.
		// arrowWidth is 39dp, so subtracting half of it centres the arrow on anchorPoint.x.
		int maxWidth = (screenWidth - padding * 2);
		int arrowWidth = (int)(39*density);

		arrowX = padding;
		if (contentWidth > maxWidth) {
			// Content wider than the usable width starts at the padding. The arrow follows the
			// anchor, and Math.min stops it from passing the popup's right end.
			popupX = padding;
			
			arrowX = anchorPoint.x - padding - arrowWidth / 2;
			
			arrowX = Math.min(arrowX, screenWidth - 2 * popupX - arrowWidth);
		} else {
			// Centring would overflow the right edge, so the popup's right edge is aligned to the
			// screen padding instead.
			if (anchorPoint.x + contentWidth / 2 > screenWidth - padding) {
				// Example: screenWidth 1080, padding 60, contentWidth 400, anchor x 1000,
				// arrowWidth 117 gives popupX 620 and arrowX = 1000 - 58 - 620 = 322.
				popupX = screenWidth - padding - contentWidth;
				arrowX = anchorPoint.x - arrowWidth / 2 - popupX;
				
			} else {
				// Centring would cross the left padding, so the popup starts at the padding.
				// Example: anchor x 200, padding 60, contentWidth 400 gives 140 < 200, so popupX
				// is 60 and arrowX = 200 - 60 - 58 = 82.
				if (anchorPoint.x - padding < contentWidth / 2) {
					popupX = padding;
					arrowX = anchorPoint.x - padding - arrowWidth / 2;
				} else {
					if (anchorPoint.x - padding >= contentWidth / 2) {
						// Otherwise the popup is centred on the anchor and the arrow sits at its
						// middle. Anchor x 540 with contentWidth 400 gives popupX 340 and arrowX
						// 200 - 58 = 142.
						popupX = anchorPoint.x - contentWidth / 2;
						arrowX = contentWidth / 2 - arrowWidth / 2;
					}
				}
			}
		}
		
		// A negative offset, such as an anchor nearer the edge than half the arrow width, is
		// clamped to 0.
		arrowX = Math.max(0, arrowX);
	}
	
	/**
	 * 根据坐标与文字旁提
	 */
	public final void showNote(int x, int y, String content) {
		// computeArrowPosition reads anchorPoint, so it must be set first.
		anchorPoint.x = x;
		anchorPoint.y = y;

		// A new layout is inflated on every call, so the view fields below always point at the
		// latest content.
		contentView = LayoutInflater.from(context).inflate(R.layout.ui_note_window_panel, null);

		container = (RelativeLayout)contentView.findViewById(R.id.ui_note_content_container);
		scrollView = (ScrollView)contentView.findViewById(R.id.note_scroll_view);
		textView = (DDTextView)contentView.findViewById(R.id.note_content_text);
		textView.setOnClickListener(clickListener);
		// This tag value 1 is what onNoteAction receives when the text is tapped.
		textView.setTag(Integer.valueOf(1));
		arrowImage = (DDImageView)contentView.findViewById(R.id.ui_note_arrow_image);
		bubbleView = contentView.findViewById(R.id.ui_note_bubble_view);
		
		try{
			// The regex turns each literal backslash-n pair in the text into a real line break.
			// Any exception, including one from null content, is swallowed and the text is used
			// unchanged.
			content = content.replaceAll("\\\\n", "\n");
		}catch(Exception e) {}
		
		textView.setText(content);
		
		// While a popup is showing, this call only dismisses it and shows nothing. The next call
		// shows the new note.
		if(popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		else {
			//旁提显示位置分上下，根据下弹区域能否容下旁提框最大高度为准
			int screenHeigh = ReadConfig.getInstance().getReadHeight() - (int) (density * 16);
			
			// Opens upward when a popup of maxHeight below the anchor would pass the reading
			// height less 16dp.
			if (anchorPoint.y + maxHeight > screenHeigh)
			{
				//如果文字则在标识上边，上弹框公式为：旁提位置Y坐标 - 旁提弹框总长 - 阅读标识照片大小
				RelativeLayout.LayoutParams bubbleLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				bubbleLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				bubbleLayout.bottomMargin = (int)(9 * density);
				//气泡靠容器底部
				container.updateViewLayout(bubbleView, bubbleLayout);
				//指向标的背景换成指向向下的
				arrowImage.setImageResource(R.drawable.reading_window_bubble_outline_arrow_down);
				bubbleView.setBackgroundResource(R.drawable.panel_background);
				textView.setTextColor(textColor);
				// The measured size must come before computeArrowPosition and createPopup, which
				// read contentWidth and contentHeight.
				bubbleView.measure(bubbleLayout.width, bubbleLayout.height);
				//但上弹和下弹的气泡宽度可能不一样
				contentWidth = bubbleView.getMeasuredWidth();
				contentHeight = bubbleView.getMeasuredHeight();
				
				// 更新箭头位置
				computeArrowPosition();
				
				RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// arrowX, as computed just above, becomes the arrow's left margin inside the
				// container.
				arrowLayout.leftMargin = arrowX;
				arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// 更新箭头位置
				container.updateViewLayout(arrowImage, arrowLayout);
				
				createPopup(contentWidth, contentHeight);
				
				//计算绝对定位坐标
				int offsetTop = anchorPoint.y - popupHeight;
				//非全屏时加一个状态栏高度
				offsetTop = ReadConfig.getInstance().isFullScreen() ? offsetTop : offsetTop + DRUiUtility.getStatusBarHeightPx(context);
				// offsetTop = y - popupHeight puts the popup's bottom at the anchor y.
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, offsetTop);
			}
			else
			{
				//如果文字则在标识下边，上弹框公式为：旁提位置Y坐标 + 阅读标识照片大小
				RelativeLayout.LayoutParams bubbleLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				bubbleLayout.topMargin = (int)(9 * density);
				bubbleLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				//气泡靠容器顶部
				container.updateViewLayout(bubbleView, bubbleLayout);
				//指向标的背景换成指向向上的
				arrowImage.setImageResource(R.drawable.reading_window_bubble_outline_arrow_up);
				bubbleView.setBackgroundResource(R.drawable.panel_background);
				textView.setTextColor(textColor);
				bubbleView.measure(bubbleLayout.width, bubbleLayout.height);
				//但上弹和下弹的气泡宽度可能不一样
				contentWidth = bubbleView.getMeasuredWidth();
				contentHeight = bubbleView.getMeasuredHeight();
				
				// 更新箭头位置
				computeArrowPosition();
				
				RelativeLayout.LayoutParams arrowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				arrowLayout.leftMargin = arrowX;
				arrowLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// 更新箭头位置
				container.updateViewLayout(arrowImage, arrowLayout);
				
				createPopup(contentWidth, contentHeight);
				
				//计算绝对定位坐标
				int offsetTop = anchorPoint.y;
				//非全屏时加一个状态栏高度
				offsetTop = ReadConfig.getInstance().isFullScreen() ? offsetTop : offsetTop + DRUiUtility.getStatusBarHeightPx(context);
				// A downward popup starts at the anchor y. Its bubble sits 9dp below the container
				// top, the edge the arrow is aligned to.
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupX, offsetTop);
			}
		}
	}

	/**
	 * 按钮点击
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only taps on the note text act. The listener, if one is set, gets the view's tag,
			// and the window closes either way.
			switch(v.getId()){
	            case R.id.note_content_text:
	            	if(operationListener != null) {
	            		operationListener.onNoteAction((Integer)v.getTag());
	            	}

	            	dismiss();
	            	
	                break;
	            default:
	                break;
	        }
		}
	};

	/**设置用户交互接口**/
	public final void setOperationListener(NoteWindow.INoteWindowOperation listener) {
		this.operationListener = listener;
	}
	
	/**旁提是否显示**/
    public final boolean isShowing() {
        // Before the first showNote there is no popup, so this returns false and dismiss does
        // nothing.
        if(popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }
	
	/**旁提消失**/
    public final void dismiss() {
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

	/**用户界面操作接口**/
	public interface INoteWindowOperation {
		void onNoteAction (int id);
	}
}
