/*
 * Draws one ranked user's column: a bar colored by ranking that grows upward from a base line.
 * Above the bar it places the name, a round avatar and, for rank one, a badge, with a count inside
 * that rises to the user's total. startAnimation sets the final height and step sizes, then starts
 * a thread that posts a tick every 20 ms. The handler moves currentY and displayedCons toward
 * their targets and invalidates on each tick until both are reached. The avatar loads
 * asynchronously through ImageManager and is swapped in by the same handler.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dangdang.original.R;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder.RewardDayTopUser;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.ImageManager.DrawableListener;
import com.dangdang.zframework.utils.BitmapUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.text.DecimalFormat;

public class ConfigurationView extends View {
	/**
	 * Forwards the loaded image as message 2 so the avatar is replaced on the handler's thread
	 * rather than in the callback.
	 */
	final DrawableListener imageListener = new DrawableListener() {
		@Override
		public final void onImageLoaded(String url, Drawable drawable) {
			if (drawable != null) {
				ImageHolder holder = new ImageHolder();
				holder.url = url;
				holder.drawable = drawable;
				Message msg = animHandler.obtainMessage(2);
				msg.obj = holder;
				animHandler.sendMessage(msg);
			}
		}
	};

	Bitmap avatar;

	private RewardDayTopUser rewardUser;

	/**
	 * Cleared at the end of the constructor and set again by startAnimation; the tick thread loops
	 * only while it is true.
	 */
	boolean animating = true;

	int displayedCons;

	// coordinates
	int currentY;

	/**
	 * The bar starts this many pixels tall (currentY begins at baseHeight minus it), and
	 * startAnimation subtracts it from the full height when computing steps.
	 */
	private int offset;
	int baseHeight;
	/**
	 * Per-tick increments for the bar top and the count, computed in startAnimation.
	 */
	int pixelStep, consStep;
	int totalCons;
	int totalHeight;
	private int bottomY;

	// view width
	private int viewWidth;

	// graphics related
	private Bitmap rankBadge;
	private String username;
	private Paint rankPaint;
	private Paint fillPaint;
	private Paint namePaint;
	private Paint scorePaint;
	private Paint unitPaint;

	public ConfigurationView(Context context, int baseHeight, int width, int gap, RewardDayTopUser user) {
		super(context);
		this.baseHeight = baseHeight;
		this.viewWidth = width;
		this.offset = gap;
		this.rewardUser = user;

		this.rankPaint = new Paint();
		this.rankPaint.setAntiAlias(true);
		if (this.rewardUser.getRanking() == 1) {
			this.rankPaint.setColor(0x8813bac5);
		} else if (this.rewardUser.getRanking() == 2) {
			this.rankPaint.setColor(0x88525d7b);
		} else {
			this.rankPaint.setColor(0x88565c6f);
		}

		this.fillPaint = new Paint();
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.namePaint = new Paint();
		this.namePaint.setAntiAlias(true);
		this.namePaint.setColor(0xffffffff);
		this.namePaint.setTextSize(UiUtil.dip2px(getContext(), 14));

		this.scorePaint = new Paint();
		this.scorePaint.setAntiAlias(true);
		this.scorePaint.setColor(0xffffffff);
		this.scorePaint.setTextSize(UiUtil.dip2px(getContext(), 14));

		this.unitPaint = new Paint();
		this.unitPaint.setAntiAlias(true);
		this.unitPaint.setColor(0xffffffff);
		this.unitPaint.setTextSize(UiUtil.dip2px(getContext(), 9));

		if (this.rewardUser.getRanking() == 1) {
            this.rankBadge = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.n_creation_rank);
        }

		final ImageManager mgr = ImageManager.getInstance();

		String url = ImageManager.adjustUrlForSize(this.rewardUser.getUserImgUrl(), "");
		Drawable drawable = mgr.getImageDrawable(url, this.imageListener, url);
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			this.avatar = BitmapUtil.toRoundBitmap(cropAvatar(bitmap));
		} else {
			this.avatar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_default);
		}

		// Must follow the namePaint setup, because truncateName measures with that paint.
		this.username = truncateName(this.rewardUser.getUsername());

		this.bottomY = this.baseHeight;
		this.currentY = this.baseHeight - this.offset;
		animating = false;

		invalidate();
	}

	/**
	 * Scales to the default portrait's width in both dimensions, because half also reads the
	 * width, so the result is square before rounding. Returns null if scaling runs out of memory.
	 */
	private Bitmap cropAvatar(Bitmap srcBitmap) {
        Bitmap defaultAvatar = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.portrait_default);
		int width = defaultAvatar.getWidth();
		int half = defaultAvatar.getWidth();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtil.scaleBitmap(srcBitmap, width, half);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Examples: 10000 stays "10000"; 25000 gives "2.5" with suffix 万; 30000000 gives "3.0" with
	 * suffix 千万.
	 */
	private String formatCons() {
		String str = null;

		if (this.displayedCons <= 10000) {
			str = "" + this.displayedCons;
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("#0.0");
			if (this.displayedCons <= 10000000) {
				str = decimalFormat.format(this.displayedCons / 10000.0f);
			} else {
				str = decimalFormat.format(this.displayedCons / 10000000.0f);
			}
		}

		return str;
	}

	/**
	 * Decodes the gradient resource on each call, stretches it to totalHeight at its own width,
	 * and recycles the decoded source. Returns null if the scaling runs out of memory.
	 */
	private Bitmap cropBackground() {
		Bitmap result = null;

		Resources res = getContext().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.n_hard_copy_rank_gradualchange);
		int width = bitmap.getWidth();
		try {
			result = BitmapUtil.scaleBitmap(bitmap, width, this.totalHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// recycle the invisible bitmap
			bitmap.recycle();
			bitmap = null;
		}
		return result;
	}

	private String getUnitSuffix() {
		String unit = "";
		if (this.displayedCons > 10000000) {
			unit = "千万";
		} else if (this.displayedCons > 10000) {
			unit = "万";
		}
		return unit;
	}

	Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// Each tick moves the top up by pixelStep, clamped at the target, and adds
				// consStep to the count, clamped at totalCons. The tick after the top reaches the
				// target snaps the count to the total and stops the loop. Example: height 200, gap
				// 20, pixelStep 3 gives 60 ticks to rise 180 pixels.
				if (currentY > baseHeight - totalHeight) {
					if (currentY - pixelStep > baseHeight - totalHeight) {
						currentY -= pixelStep;
					} else {
						currentY = baseHeight - totalHeight;
					}

					if (displayedCons + consStep < totalCons) {
						displayedCons += consStep;
					} else {
						displayedCons = totalCons;
					}
				} else {
					displayedCons = totalCons;
					animating = false;
				}

				invalidate();

				break;

			case 2:
				ImageHolder holder = (ImageHolder) msg.obj;
				if (holder != null) {
					BitmapDrawable drawable = (BitmapDrawable) (holder.drawable);
					Bitmap bitmap = drawable.getBitmap();
					bitmap = cropAvatar(bitmap);
					avatar = BitmapUtil.toRoundBitmap(bitmap);
				}

				break;
			}
		}
	};

	/**
	 * Started by startAnimation; a Thread cannot be started twice, so a second startAnimation call
	 * throws IllegalThreadStateException.
	 */
	private Thread animThread = new Thread() {
		public void run() {
			while (!currentThread().isInterrupted() && animating) {
				Message msg = new Message();
				msg.what = 1;
				animHandler.sendMessage(msg);

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
					this.interrupt();
				}
			}
		}
	};

	/**
	 * duration is a count of ticks and must be nonzero, since both steps divide by it. Example:
	 * height 200, gap 20, duration 50 gives pixelStep 180 / 50 = 3. A total of 30 with duration 50
	 * would give consStep 0, so it is raised to 1.
	 */
	public final void startAnimation(int height, int duration) {
		this.totalHeight = height;
		this.totalCons = rewardUser.getCons();

		this.pixelStep = (height - offset) / duration;
		if ((height - offset) < duration) {
			this.pixelStep = 1;
		}
		this.consStep = totalCons / duration;
		if (this.totalCons < duration) {
			this.consStep = 1;
		}

		this.animating = true;
		this.animThread.start();
	}

	/**
	 * Limit is 50 dp of text width. A name that is too wide is first cut to 6 characters, then
	 * trimmed one character at a time until it fits, which may end at "".
	 */
	private String truncateName(String username) {
		while (true) {
			if (TextUtils.isEmpty(username)) {
				return "";
			}

		    if (this.namePaint.measureText(username) > UiUtil.dip2px(getContext(), 50)) {
                if (username.length() > 6) {
                    //过宽时先截断到6个字符
                    username = username.substring(0, 6);
                } else {
                    username = username.substring(0, username.length() - 1);
                }
            } else {
                break;
            }
		}
		
		return username;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.currentY < this.baseHeight - this.totalHeight && this.totalHeight > 0) {
			return;
		}

		super.onDraw(canvas);

		canvas.drawRect(0, this.currentY, viewWidth, bottomY, this.rankPaint);

        // The gradient is drawn over the bar only once the bar has reached its final height.
        if (this.currentY == this.baseHeight - this.totalHeight) {
            canvas.drawBitmap(cropBackground(), 0, this.currentY, this.fillPaint);
        }

        float nameWidth = namePaint.measureText(username);
        // Despite its name, this is the x offset that centers the name in the 50 dp column,
        // clamped to 0 when the name is wider than the column.
        float nameHeight = (UiUtil.dip2px(getContext(), 50) - nameWidth) / 2;
        if (nameHeight < 0) {
            nameHeight = 0;
        }
        canvas.drawText(username, nameHeight, this.currentY - UiUtil.dip2px(getContext(), 8), this.namePaint);
        
		if (this.rankBadge != null) {
			// Badge and avatar are centered in the same 50 dp column, with their tops placed 84 dp
			// and 74 dp above the bar top.
			int badgeWidth = (UiUtil.dip2px(getContext(), 50) - this.rankBadge.getWidth()) / 2;
			canvas.drawBitmap(this.rankBadge, badgeWidth, this.currentY - UiUtil.dip2px(getContext(), 84), this.fillPaint);
		}
		if (this.avatar != null) {
			int avatarWidth = (UiUtil.dip2px(getContext(), 50) - this.avatar.getWidth()) / 2;
			canvas.drawBitmap(avatar, avatarWidth, this.currentY - UiUtil.dip2px(getContext(), 74), this.fillPaint);
		}
        

		float scoreWidth = scorePaint.measureText(formatCons());
		float unitWidth = unitPaint.measureText(getUnitSuffix()); 

		// 数值与单位居中
		float consWidth = (UiUtil.dip2px(getContext(), 50) - scoreWidth - unitWidth) / 2;
		// The baseline is the bar's vertical midpoint plus 11 pixels. The unit is drawn directly
		// after the number so the pair is centered together.
		canvas.drawText(formatCons(), consWidth, this.bottomY - (this.bottomY - this.currentY) / 2 + 11, this.scorePaint);
		canvas.drawText(getUnitSuffix(), consWidth + scoreWidth, this.bottomY - (this.bottomY - this.currentY) / 2 + 11, this.unitPaint);
		
	}

	/**
	 * Carries a loaded drawable and its url from the image listener to the handler; the handler
	 * reads only the drawable.
	 */
	static class ImageHolder {
		String url;
		Drawable drawable;
	}

}
