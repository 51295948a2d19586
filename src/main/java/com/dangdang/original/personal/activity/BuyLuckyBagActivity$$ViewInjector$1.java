/*
 * Click listener that calls the activity's buyLuckyBag when its view is clicked;
 * DebouncingOnClickListener passes the click to doClick, and the injector field is stored but not
 * read here.
 */
package com.dangdang.original.personal.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class BuyLuckyBagActivity$$ViewInjector$1 extends DebouncingOnClickListener{
  final BuyLuckyBagActivity$$ViewInjector injector;
  final BuyLuckyBagActivity target;

  BuyLuckyBagActivity$$ViewInjector$1(BuyLuckyBagActivity$$ViewInjector injector, BuyLuckyBagActivity target)
  {
    this.injector = injector;
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    this.target.buyLuckyBag();
  }
}
