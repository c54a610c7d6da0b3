package com.netease.huatian.net.core;

import com.netease.huatian.jsonbean.JSONResult;

/**
 * A NetApi for the answers that carry their content in a "data" field: the subclass names the
 * data's type only (new QNetApi&lt;ClassData&gt;() {...}) and gets a JSONResult of it.
 */
public abstract class QNetApi<D> extends NetApi<JSONResult<D>> {
}
