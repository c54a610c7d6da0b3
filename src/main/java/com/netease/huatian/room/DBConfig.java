package com.netease.huatian.room;

/**
 * Settings of the Room database.
 */
public class DBConfig {

    /**
     * Schema version of the Room database; HTRoomDataBase_Impl opens the schema of this version.
     */
    public static final int DATABASE_VERSION = 4;
}
