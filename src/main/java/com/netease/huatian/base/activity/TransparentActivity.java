package com.netease.huatian.base.activity;

import com.netease.huatian.base.navi.FragmentActivity;

public class TransparentActivity extends FragmentActivity {
}
