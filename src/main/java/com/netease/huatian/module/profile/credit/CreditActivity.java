/*
 * Hosts a screen whose content comes entirely from the activity_credit layout, adding no behaviour
 * beyond setting it.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;

import com.netease.huatian.R;
import com.netease.huatian.base.navi.FragmentActivity;

public class CreditActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_credit);
  }
}
