package com.netease.huatian.module.profile;

/**
 * user profile list item interface
 *
 */
public interface ProfileShowItem {
}
