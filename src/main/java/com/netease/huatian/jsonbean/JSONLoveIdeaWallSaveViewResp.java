/*
 * Response wrapper carrying one saved ViewContainerBean in data on top of JSONBCode.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONLoveIdeaWallSaveViewResp extends JSONBCode implements Serializable {
    public JSONLoveTopicIdeaBean.ViewContainerBean data;
}
