/*
 * Fills the two @Autowired fields of FragmentHappyEventShowIntroduce from that fragment's
 * arguments bundle, reading the register day count as an int and the register time as a long.
 */
package com.netease.huatian.happyevent.view;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class FragmentHappyEventShowIntroduce$$Router$$Autowired implements ISyringe {
  private JsonService jsonService;

  @Override
  public void inject(Object target) {
    jsonService = JsonService.Factory.getInstance();
    FragmentHappyEventShowIntroduce substitute = (FragmentHappyEventShowIntroduce) target;
    Bundle bundle = substitute.getArguments();
    // Without arguments, both fields keep their current values.
    if (bundle == null) {
      return;
    }
    String fieldName = null;
    fieldName = "userRegisterDays";
    // A missing key keeps the field's existing value instead of resetting it to 0.
    substitute.userRegisterDays = bundle.containsKey(fieldName) ? bundle.getInt("userRegisterDays") : substitute.userRegisterDays;
    fieldName = "userRegisterTime";
    substitute.userRegisterTime = bundle.containsKey(fieldName) ? bundle.getLong("userRegisterTime") : substitute.userRegisterTime;
  }

  @Override
  public void preCondition(Bundle arguments) throws ParamException {
  }
}
