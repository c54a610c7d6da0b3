// Stand-in for the NetEase URS login SDK (see the README's list of stand-ins).
package com.netease.loginapi.http;

public class AsyncHttpComms {
}
