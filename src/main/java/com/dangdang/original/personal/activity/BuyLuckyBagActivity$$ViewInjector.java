/*
 * Binds BuyLuckyBagActivity's view fields to views found under the given source, and attaches six
 * click listeners that forward to the activity's handler methods. Each lookup uses ButterKnife's
 * findRequiredView, so a missing id fails with the quoted description, which names the field
 * and/or method involved. The views must already be inflated when inject runs. reset undoes the
 * field half of the binding by nulling every field inject sets; the listeners stay on the views.
 */
package com.dangdang.original.personal.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dangdang.original.R;
import com.dangdang.zframework.view.DDImageView;
import com.dangdang.zframework.view.DDTextView;

public class BuyLuckyBagActivity$$ViewInjector<T extends BuyLuckyBagActivity>
        implements ButterKnife.Injector<T> {
  /**
   * Plain display views are found and cast in one expression. Views that also need a listener go
   * through the local variable view, so the same instance gets both the field and the listener.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mRootView = (RelativeLayout)finder.castView((View) finder.findRequiredView
            (source, R.id.buylucky_rl_rootview, "field 'mRootView'"), R.id.buylucky_rl_rootview, "field 'mRootView'");
    target.mBalanceTv = (DDTextView)finder.castView((View) finder.findRequiredView
            (source, R.id.buylucky_balance_tv, "field 'mBalanceTv'"), R.id.buylucky_balance_tv, "field 'mBalanceTv'");
    target.mBuyLuckyBagTv1 = (DDTextView)finder.castView((View)finder.findRequiredView
            (source, R.id.dialog_buylucky_tv_select1, "field 'mBuyLuckyBagTv1'"), R.id.dialog_buylucky_tv_select1, "field 'mBuyLuckyBagTv1'");
    target.mBuyLuckyBagTv2 = (DDTextView)finder.castView((View)finder.findRequiredView
            (source, R.id.dialog_buylucky_tv_select2, "field 'mBuyLuckyBagTv2'"), R.id.dialog_buylucky_tv_select2, "field 'mBuyLuckyBagTv2'");
    target.mBuyLuckyBagTv3 = (DDTextView)finder.castView((View) finder.findRequiredView
            (source, R.id.dialog_buylucky_tv_select3, "field 'mBuyLuckyBagTv3'"), R.id.dialog_buylucky_tv_select3, "field 'mBuyLuckyBagTv3'");
    target.mRechargePromptTv = (DDTextView) finder.castView((View) finder.findRequiredView
            (source, R.id.dialog_buylucky_prompt, "field 'mRechargePromptTv'"), R.id.dialog_buylucky_prompt, "field 'mRechargePromptTv'");
    // The description names both the field and the method, so a failure on this id reports both
    // uses.
    view = (View) finder.findRequiredView(source, R.id.dialog_buylucky_btn_ok,
            "field 'mBuyLuckyBagIv' and method 'buyLuckyBag'");
    target.mBuyLuckyBagIv = (DDImageView)finder.castView(view, R.id.dialog_buylucky_btn_ok, "field 'mBuyLuckyBagIv'");
    // Listeners $2, $3 and $4 all call onSelectBag; since they are separate instances, the
    // activity distinguishes the three options by the clicked view's id.
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$1(this, target));
    view = (View)finder.findRequiredView(source, R.id.dialog_buylucky_select1,
            "field 'mDialogBuyLuckySelect1' and method 'onSelectBag'");
    target.mDialogBuyLuckySelect1 = ((LinearLayout)finder.castView(view, R.id.dialog_buylucky_select1, "field 'mDialogBuyLuckySelect1'"));
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$2(this, target));
    view = (View)finder.findRequiredView(source, R.id.dialog_buylucky_select2,
            "field 'mDialogBuyLuckySelect2' and method 'onSelectBag'");
    target.mDialogBuyLuckySelect2 = ((LinearLayout)finder.castView(view, R.id.dialog_buylucky_select2, "field 'mDialogBuyLuckySelect2'"));
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$3(this, target));
    view = (View)finder.findRequiredView(source, R.id.dialog_buylucky_select3,
            "field 'mDialogBuyLuckySelect3' and method 'onSelectBag'");
    target.mDialogBuyLuckySelect3 = ((LinearLayout)finder.castView(view, R.id.dialog_buylucky_select3, "field 'mDialogBuyLuckySelect3'"));
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$4(this, target));
    target.mBuyLuckyBagIv1 = (DDTextView)finder.castView((View) finder.findRequiredView
            (source, R.id.buylucky_tv1, "field 'mBuyLuckyBagIv1'"), R.id.buylucky_tv1, "field 'mBuyLuckyBagIv1'");
    target.mBuyLuckyBagIv2 = (DDTextView)finder.castView((View)finder.findRequiredView
            (source, R.id.buylucky_tv2, "field 'mBuyLuckyBagIv2'"), R.id.buylucky_tv2, "field 'mBuyLuckyBagIv2'");
    target.mBuyLuckyBagIv3 = (DDTextView)finder.castView((View) finder.findRequiredView
            (source, R.id.buylucky_tv3, "field 'mBuyLuckyBagIv3'"), R.id.buylucky_tv3, "field 'mBuyLuckyBagIv3'");
    view = (View)finder.findRequiredView(source, R.id.buylucky_btn_recharge,
            "field 'mRechargeIv' and method 'goToRecharge'");
    target.mRechargeIv = (DDImageView)finder.castView(view, R.id.buylucky_btn_recharge, "field 'mRechargeIv'");
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$5(this,target));
    // The close button has no field in the activity; it is looked up only to attach its listener,
    // and its description names just the method.
    view = (View)finder.findRequiredView(source, R.id.buylucky_btn_close, "method 'close'");
    view.setOnClickListener(new BuyLuckyBagActivity$$ViewInjector$6(this, target));
  }

  /**
   * All fourteen fields assigned in inject are cleared, so the activity no longer holds the views;
   * the click listeners set in inject are not removed.
   */
  @Override public void reset(T target) {
    target.mRootView = null;
    target.mBalanceTv = null;
    target.mBuyLuckyBagTv1 = null;
    target.mBuyLuckyBagTv2 = null;
    target.mBuyLuckyBagTv3 = null;
    target.mRechargePromptTv = null;
    target.mBuyLuckyBagIv = null;
    target.mDialogBuyLuckySelect1 = null;
    target.mDialogBuyLuckySelect2 = null;
    target.mDialogBuyLuckySelect3 = null;
    target.mBuyLuckyBagIv1 = null;
    target.mBuyLuckyBagIv2 = null;
    target.mBuyLuckyBagIv3 = null;
    target.mRechargeIv = null;
  }
}
