/*
 * Click listener that calls the activity's goToRecharge when its view is clicked; the debounced
 * doClick receives the click, and the injector field is stored but not read here.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class BuyLuckyBagActivity$$ViewInjector$5 extends DebouncingOnClickListener{
  final BuyLuckyBagActivity$$ViewInjector injector;
  final BuyLuckyBagActivity target;

  BuyLuckyBagActivity$$ViewInjector$5(BuyLuckyBagActivity$$ViewInjector injector, BuyLuckyBagActivity target)
  {
    this.injector = injector;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.goToRecharge();
  }
}
