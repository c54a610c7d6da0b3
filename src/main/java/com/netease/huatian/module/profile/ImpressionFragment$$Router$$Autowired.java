/*
 * Copies the "userId" argument from an ImpressionFragment's arguments Bundle into its mUserId
 * field when Router.inject runs, and preCondition performs no checks.
 */
package com.netease.huatian.module.profile;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class ImpressionFragment$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance();
    ImpressionFragment substitute = (ImpressionFragment)target;
    Bundle bundle = substitute.getArguments();
    if (bundle == null) {
      return;
    }
    // A missing key yields an empty string, which ImpressionFragment.initViews replaces with the
    // session token.
    substitute.mUserId = bundle.containsKey("userId") ? bundle.getString("userId") : "";
  }

  @Override
  public void preCondition(Bundle bundle) throws ParamException {
  }
}
