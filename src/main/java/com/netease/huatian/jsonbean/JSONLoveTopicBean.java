package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * @description: json bean for getting topic list
 **/
public class JSONLoveTopicBean extends JSONBase {

  private static final long serialVersionUID = 1197082797549814359L;

  /**
   * Topic list. TopicBean equality depends on topicId only.
   */
  public List<JSONLoveTopicIdeaBean.TopicBean> data;

}
