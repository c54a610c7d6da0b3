/*
 * Copies the "page" int from the fragment arguments into MyRichesFragment.mPage when Router.inject
 * calls it. If there are no arguments or no "page" key, mPage keeps its current value.
 * preCondition accepts any arguments.
 */
package com.netease.huatian.module.profile.riches;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class MyRichesFragment$$Router$$Autowired implements ISyringe {

  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance();

    MyRichesFragment fragment = (MyRichesFragment) target;

    Bundle fragmentArgs = fragment.getArguments();

    if (fragmentArgs == null) {
      return ; // 没有参数
    }

    fragment.mPage = fragmentArgs.containsKey("page") ? fragmentArgs.getInt("page") : fragment.mPage;
  }

  @Override
  public void preCondition(Bundle arguments) throws ParamException {

  }
}
