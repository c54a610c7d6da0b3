// Stand-in for the NetEase URS login SDK (com.netease.loginapi): marks classes whose methods keep their names.
package com.netease.loginapi.expose;

public interface MethodReserved {
}
