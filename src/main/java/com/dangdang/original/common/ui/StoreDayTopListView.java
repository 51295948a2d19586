/*
 * Shows a book's daily reward ranking as a podium of up to three bars. A caller passes the header
 * view and user list to setData, then calls refreshViews. refreshViews inflates either an
 * empty-state layout or the ranking layout, writes ranks 1 to 3 onto the users it shows, and
 * attaches a ConfigurationView and click handlers to each filled slot. playAnimation then starts
 * those bars; it runs once until resetAnimation clears its counter, and it scales the second and
 * third bars against the first user's cons value. Clicks lead to the hosting
 * StoreBookDetailActivity, a user's personal page or the login screen.
 */
package com.dangdang.original.common.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.personal.activity.LoginActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder;
import com.dangdang.original.store.domain.StoreBookRewardUserListHolder.RewardDayTopUser;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.UiUtil;

import java.util.List;

public class StoreDayTopListView extends LinearLayout {
	
	/**
	 * Ranking data from setData, where index 0 is rank one. calcBarHeight reads index 0 without a
	 * check, so callers must rule out an empty list first, as playAnimation does.
	 */
	private List<StoreBookRewardUserListHolder.RewardDayTopUser> users;
	private View headerView;
	/**
	 * Counts playAnimation runs since the last resetAnimation. Any value above zero makes
	 * playAnimation return early.
	 */
	private int animationCount;
	
	/**
	 * Bar views for the three slots, created during refreshViews and kept so that playAnimation
	 * can start them later. A view from an earlier, longer list is not cleared, which is why
	 * playAnimation checks the list size as well as null for slots two and three.
	 */
	private ConfigurationView firstRankView;
	private ConfigurationView secondRankView;
	private ConfigurationView thirdRankView;
	
	/**
	 * Hosting context. Click handlers call the detail activity only when the context is a
	 * StoreBookDetailActivity; otherwise they use it just to start activities.
	 */
	Context context;
	
	/*
	 * 计算条形图高度
	 */
	private int calcBarHeight(RewardDayTopUser user) {
		// Scales a bar to the user's share of the first user's cons: 60 times the ratio plus 40,
		// in int math with the multiply done first. With first cons 200 and user cons 50,
		// 60*50/200 = 15, so the height is 55. The first user itself gives 100, the value
		// playAnimation passes for rank one. The result is in dp and is converted with dip2px by
		// the caller.
		RewardDayTopUser firstUser = users.get(0);
		return (60 * user.getCons() /firstUser.getCons()) + 40;
	}

	public StoreDayTopListView(Context context) {
		super(context);
		this.context = context;
	}
	
	public StoreDayTopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public final List<StoreBookRewardUserListHolder.RewardDayTopUser> getUsers() {
		return users;
	}

	/**
	 * Only stores the references; nothing is drawn until refreshViews runs.
	 */
	public final void setData(View headerView, List<StoreBookRewardUserListHolder.RewardDayTopUser> users) {
		this.headerView = headerView;
		this.users = users;
	}
	
	public final void refreshViews() {
		// Without a context nothing can be inflated, so the current content is left as it is.
		if (context == null) {
			return;
		}
		
		// Clears the previous layout so that repeated refreshes do not stack ranking layouts.
		removeAllViews();
        
		View topListView = null;
        // A null list and an empty list both get the empty-state layout. Its tip text depends on
        // isNpChannel.
        if (users == null || users.size() == 0) {
        	topListView = LayoutInflater.from(context).inflate(R.layout.store_book_detail_reward_day_rank_empty, null);
        	TextView emptyView = (TextView)topListView.findViewById(R.id.store_book_detail_reward_day_rank_empty_tips_textView);
        	if (OriginalConfigManager.getInstance().isNpChannel()) {
        		emptyView.setText(R.string.store_book_detail_reward_day_rank_np_empty_tips);
        	} else {
        		emptyView.setText(R.string.store_book_detail_reward_day_rank_empty_tips);
        	}
        	LinearLayout top3Layout = (LinearLayout)topListView.findViewById(R.id.store_book_detail_reward_day_rank_top3_layout);
        	// Tapping the empty podium asks the host detail activity to refresh user info. In any
        	// other host the tap does nothing.
        	top3Layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// 点击刷新UserInfo
					if (context != null && context instanceof StoreBookDetailActivity) {
						StoreBookDetailActivity storeBookDetailActivity = (StoreBookDetailActivity)context;
						storeBookDetailActivity.refreshUserInfo();
					}
					
				}
			});
        } else {
        	topListView = LayoutInflater.from(context).inflate(R.layout.store_book_detail_reward_day_rank_list, null);
        	ImageManager imageManager = ImageManager.getInstance();
        	
        	// 第一名
			final RewardDayTopUser firstRewardDayTopUser = users.get(0);
			// Ranks are set on the user objects held in the list, matching positions 0, 1 and 2.
			firstRewardDayTopUser.setRanking(1);
        	RelativeLayout itemFirstBarLayout = (RelativeLayout) topListView.findViewById(R.id.store_book_reward_day_rank_first_item_bar);
        	if (firstRankView == null) {
        		firstRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), firstRewardDayTopUser);
        	} else {
        		firstRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), firstRewardDayTopUser);
        	}
        	// The bar fills its slot in the freshly inflated layout.
        	itemFirstBarLayout.addView(firstRankView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        	// Tapping a bar opens that user's personal page, with the user id passed as cust_id.
        	// Slots two and three do the same.
        	itemFirstBarLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, StorePersonalActivity.class);
					intent.putExtra("cust_id", firstRewardDayTopUser.getCustId());
					context.startActivity(intent);
				}
			});
        	
        	// 第一名按钮：已登录交给详情页处理，未登录跳转登录页
        	View firstDayRankRewardLayout = topListView.findViewById(R.id.store_book_detail_reward_day_rank_first_top_layout);
        	// worshipUser receives the list index (0 here), not the rank.
        	firstDayRankRewardLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (AccountManager.getInstance().isLoggedIn()) {
						if (context != null && context instanceof StoreBookDetailActivity) {
							StoreBookDetailActivity storeBookDetailActivity = (StoreBookDetailActivity)context;
							storeBookDetailActivity.worshipUser(0);
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
        	
        	// 第二名
        	if (users.size() > 1) {
        		final RewardDayTopUser secondRewardDayTopUser = users.get(1);
        		secondRewardDayTopUser.setRanking(2);
        		topListView.findViewById(R.id.store_book_detail_reward_day_rank_second_empty_layout).setVisibility(View.GONE);
        		RelativeLayout itemSecondBarLayout = (RelativeLayout) topListView.findViewById(R.id.store_book_reward_day_rank_second_item_bar);
        		itemSecondBarLayout.setVisibility(View.VISIBLE);
        		if (secondRankView == null) {
        			secondRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), secondRewardDayTopUser);
                } else {
                	secondRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), secondRewardDayTopUser);
                }
        		itemSecondBarLayout.addView(secondRankView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        		itemSecondBarLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, StorePersonalActivity.class);
						intent.putExtra("cust_id", secondRewardDayTopUser.getCustId());
						context.startActivity(intent);
					}
				});
        		
        		// 第二名按钮
        		View secondDayRankRewardLayout = topListView.findViewById(R.id.store_book_detail_reward_day_rank_second_top_layout);
        		// Same login check as the first slot, passing index 1.
        		secondDayRankRewardLayout.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    					if (AccountManager.getInstance().isLoggedIn()) {
    						if (context != null && context instanceof StoreBookDetailActivity) {
    							StoreBookDetailActivity storeBookDetailActivity = (StoreBookDetailActivity)context;
    							storeBookDetailActivity.worshipUser(1);
    						}
    					} else {
    						Intent intent = new Intent(context, LoginActivity.class);
    						context.startActivity(intent);
    					}
    				}
    			});
        	}
        	
        	// 第三名
        	if (users.size() > 2) {
        		final RewardDayTopUser thirdRewardDayTopUser = users.get(2);
        		thirdRewardDayTopUser.setRanking(3);
        		topListView.findViewById(R.id.store_book_detail_reward_day_rank_third_empty_layout).setVisibility(View.GONE);
        		RelativeLayout itemThirdBarLayout = (RelativeLayout) topListView.findViewById(R.id.store_book_reward_day_rank_third_item_bar);
        		itemThirdBarLayout.setVisibility(View.VISIBLE);
        		if (thirdRankView == null) {
        			thirdRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), thirdRewardDayTopUser);
                } else {
                	thirdRankView = new ConfigurationView(context, UiUtil.dip2px(context, 185f), UiUtil.dip2px(context, 50f), UiUtil.dip2px(context, 40f), thirdRewardDayTopUser);
                }
        		itemThirdBarLayout.addView(thirdRankView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        		itemThirdBarLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, StorePersonalActivity.class);
						intent.putExtra("cust_id", thirdRewardDayTopUser.getCustId());
						context.startActivity(intent);
					}
				});
        		
        		// 第三名按钮
        		View thirdDayRankRewardLayout = topListView.findViewById(R.id.store_book_detail_reward_day_rank_third_top_layout);
        		thirdDayRankRewardLayout.setOnClickListener(new OnClickListener() {
    				
    				@Override
    				public void onClick(View view) {
    					if (AccountManager.getInstance().isLoggedIn()) {
    						if (context != null && context instanceof StoreBookDetailActivity) {
    							StoreBookDetailActivity storeBookDetailActivity = (StoreBookDetailActivity)context;
    							storeBookDetailActivity.worshipUser(2);
    						}
    					} else {
    						Intent intent = new Intent(context, LoginActivity.class);
    						context.startActivity(intent);
    					}
    				}
    			});
        	}
        }
		
		// Attached last, so the empty branch and the ranked branch share one attach point.
		addView(topListView);
	}
	
	public final void resetAnimation() {
		// Re-arms playAnimation.
		animationCount = 0;
	}
	
	public final void playAnimation() {
		// Runs at most once between resets, and never without users.
		if (animationCount > 0 || users == null || users.size() == 0) {
			return;
		}
		animationCount++;
		
		if (firstRankView != null) {
			// Rank one gets a fixed 100 dp, the same value calcBarHeight would give it; slots two
			// and three are scaled from their cons. The second argument differs per slot (30, 25,
			// 20) and is passed to ConfigurationView unchanged.
			firstRankView.startAnimation(UiUtil.dip2px(context, 100f), 30);
		}
		
		if (secondRankView != null && users.size() > 1) {
			secondRankView.startAnimation(UiUtil.dip2px(context, calcBarHeight(users.get(1))), 25);
		}
		
		if (thirdRankView != null && users.size() > 2) {
			thirdRankView.startAnimation(UiUtil.dip2px(context, calcBarHeight(users.get(2))), 20);
		}
	}
}
