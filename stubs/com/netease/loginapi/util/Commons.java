// Stand-in for the NetEase URS login SDK (see the README's list of stand-ins).
package com.netease.loginapi.util;

public class Commons {
}
