/*
 * Binds the views of SendRedEnvelopeActivity by resource id into its package-visible fields and
 * wires their clicks to its methods; reset clears those fields again. Each lookup goes through
 * findRequiredView, so a view missing from the layout fails the whole inject. Every click listener
 * is a DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SendRedEnvelopeActivity$$ViewInjector<T extends com.dangdang.original.personal.activity.SendRedEnvelopeActivity> implements ButterKnife.Injector<T> {
  /**
   * Runs once per ButterKnife.inject call, with the activity serving as both target and source.
   * The string argument only names the field or method in the error raised when a view is missing.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The bell and bag buttons share onChangeType, which tells them apart by the id of the clicked
    // view.
    view = finder.findRequiredView(source, 2131361866, "field 'mBellButton' and method 'onChangeType'");
    target.mBellButton = finder.castView(view, 2131361866, "field 'mBellButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onChangeType(v);
        }
      });
    view = finder.findRequiredView(source, 2131361867, "field 'mBagButton' and method 'onChangeType'");
    target.mBagButton = finder.castView(view, 2131361867, "field 'mBagButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onChangeType(v);
        }
      });
    view = finder.findRequiredView(source, 2131361865, "field 'mModeButtonLayout'");
    target.mModeButtonLayout = finder.castView(view, 2131361865, "field 'mModeButtonLayout'");
    view = finder.findRequiredView(source, 2131361868, "field 'mLeftTv'");
    target.mLeftTv = finder.castView(view, 2131361868, "field 'mLeftTv'");
    view = finder.findRequiredView(source, 2131361869, "field 'mBalanceTv'");
    target.mBalanceTv = finder.castView(view, 2131361869, "field 'mBalanceTv'");
    view = finder.findRequiredView(source, 2131361870, "field 'mCountEt'");
    target.mCountEt = finder.castView(view, 2131361870, "field 'mCountEt'");
    view = finder.findRequiredView(source, 2131361871, "field 'mMessageEt'");
    target.mMessageEt = finder.castView(view, 2131361871, "field 'mMessageEt'");
    // The buy and recharge buttons have both a field and a click handler, because the activity
    // also toggles their visibility.
    view = finder.findRequiredView(source, 2131361873, "field 'mBuyLuckyButton' and method 'jumpToBuyLuckyActivity'");
    target.mBuyLuckyButton = finder.castView(view, 2131361873, "field 'mBuyLuckyButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.jumpToBuyLuckyActivity();
        }
      });
    view = finder.findRequiredView(source, 2131361874, "field 'mRechargeButton' and method 'jumpToChargeActivity'");
    target.mRechargeButton = finder.castView(view, 2131361874, "field 'mRechargeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.jumpToChargeActivity();
        }
      });
    view = finder.findRequiredView(source, 2131361833, "field 'mRechargePromptTv'");
    target.mRechargePromptTv = finder.castView(view, 2131361833, "field 'mRechargePromptTv'");
    view = finder.findRequiredView(source, 2131361863, "field 'mRoot'");
    target.mRoot = finder.castView(view, 2131361863, "field 'mRoot'");
    // The confirm and close views get only a click handler; the activity holds no field for them.
    view = finder.findRequiredView(source, 2131361875, "method 'confirmSendRedEnvelope'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.confirmSendRedEnvelope();
        }
      });
    view = finder.findRequiredView(source, 2131361836, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.close();
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners set during inject stay on the views.
   */
  @Override public void reset(T target) {
    target.mBellButton = null;
    target.mBagButton = null;
    target.mModeButtonLayout = null;
    target.mLeftTv = null;
    target.mBalanceTv = null;
    target.mCountEt = null;
    target.mMessageEt = null;
    target.mBuyLuckyButton = null;
    target.mRechargeButton = null;
    target.mRechargePromptTv = null;
    target.mRoot = null;
  }
}
