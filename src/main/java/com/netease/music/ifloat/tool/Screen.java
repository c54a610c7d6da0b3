package com.netease.music.ifloat.tool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Screen {
    @Retention(RetentionPolicy.SOURCE)
    public @interface screenType {}
}
