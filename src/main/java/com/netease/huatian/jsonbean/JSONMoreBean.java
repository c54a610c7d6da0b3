package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * The "see more topics" row of the square list.
 */
public class JSONMoreBean implements Serializable {
}
