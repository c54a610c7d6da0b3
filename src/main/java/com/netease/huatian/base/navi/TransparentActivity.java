package com.netease.huatian.base.navi;

/**
 * FragmentActivity subclass that adds nothing; it inherits every behaviour unchanged.
 */
public class TransparentActivity extends FragmentActivity {
}
