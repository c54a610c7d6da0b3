package com.netease.huatian.module.msgsender;

/**
 * A GIF being played, as GifContainersPool's task map names it by source. The pool only declares
 * the map, so no member is called on a task.
 */
public class GifPlayTask {
}
