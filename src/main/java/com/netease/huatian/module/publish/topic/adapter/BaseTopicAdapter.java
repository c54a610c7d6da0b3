/*
 * Abstract BaseAdapter base for the topic list adapters in this package; it adds nothing of its
 * own.
 */
package com.netease.huatian.module.publish.topic.adapter;

import android.widget.BaseAdapter;

public abstract class BaseTopicAdapter extends BaseAdapter{

}
