/*
 * Fills routed arguments into a ZmVerifyFragment. inject copies the isFrom string from the
 * fragment's arguments, using an empty string when the key is absent. With no arguments at all, it
 * leaves the field untouched. preCondition checks nothing.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class ZmVerifyFragment$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    this.jsonService = JsonService.Factory.getInstance();
    ZmVerifyFragment substitute = (ZmVerifyFragment)target;
    Bundle bundle = substitute.getArguments();
    if (bundle == null) {
      return;
    }

    substitute.isFrom = bundle.containsKey("isFrom") ? bundle.getString("isFrom") : "";
  }

  @Override
  public void preCondition(Bundle bundle) throws ParamException {
  }
}
