/*
 * Declares the Room contract for profile_main_extra: inserting one profile, and observing the row
 * for a given userId as LiveData.
 */
package com.netease.huatian.room.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.netease.huatian.room.enties.ProfileEntity;

@Dao
public interface ProfileDao {

    @Insert
    void insertProfile(ProfileEntity profileEntity);


    @Query("SELECT * FROM profile_main_extra WHERE userId = :id ")
    LiveData<ProfileEntity> findProfileLive(String id);


}
