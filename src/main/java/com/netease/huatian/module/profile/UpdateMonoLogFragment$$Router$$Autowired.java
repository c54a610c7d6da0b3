/*
 * Copies the "content" and "type" arguments from a fragment's Bundle into its content and mType
 * fields, using an empty string for any missing key. A fragment with no arguments keeps its field
 * initializers, and preCondition checks nothing.
 */
package com.netease.huatian.module.profile;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class UpdateMonoLogFragment$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance();
    UpdateMonoLogFragment substitute = (UpdateMonoLogFragment)target;
    Bundle bundle = substitute.getArguments();
    if(bundle == null) {
      return;
    }

    substitute.content = bundle.containsKey("content")?bundle.getString("content"):"";
    substitute.mType = bundle.containsKey("type")?bundle.getString("type"):"";
  }

  @Override
  public void preCondition(Bundle bundle) throws ParamException {
  //无需校验
  }
}
