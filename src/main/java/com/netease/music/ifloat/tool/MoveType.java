package com.netease.music.ifloat.tool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MoveType {
    @Retention(RetentionPolicy.SOURCE)
    public @interface MOVE_TYPE {}
}
