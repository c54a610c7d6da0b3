/*
 * Copies the "page" value from a NewRichesFragment's arguments Bundle into its mPage field. When
 * there is no Bundle it does nothing, and when the key is absent mPage keeps its current value;
 * preCondition checks nothing.
 */
package com.netease.huatian.module.profile.riches;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class NewRichesFragment$$Router$$Autowired implements ISyringe{
  private JsonService jsonService;

  @Override public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance();
    NewRichesFragment substitute = (NewRichesFragment)target;
      Bundle bundle = substitute.getArguments();
      if (bundle == null) return;
    substitute.mPage=  bundle.containsKey("page")?bundle.getInt("page"):substitute.mPage ;
  }
  @Override
  public void preCondition(Bundle configs) throws ParamException {

  }
}
