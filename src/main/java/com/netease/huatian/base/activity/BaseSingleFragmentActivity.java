/*
 * Adds nothing to BaseFragmentActivity and inherits its behaviour unchanged.
 */
package com.netease.huatian.base.activity;

public class BaseSingleFragmentActivity extends BaseFragmentActivity {
}
