/*
 * Supplies the fixed header size that the Reader reads before each frame body.
 */
package com.netease.common.socketcore.socket.protoclo;

public interface IHeaderProtocol {

    int getHeaderLength();
}
