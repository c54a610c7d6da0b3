package com.netease.huatian.module.profile;

/**
 * Has no members; the greet loaders are separate GreetLoaders$ classes.
 */
public class GreetLoaders {
}
