package com.netease.huatian.module.profile;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The logged-in user's profile rows go through the manifest's provider (authority
 * com.netease.huatian.provider) into its database's profile_list, and are read back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileRowsTest {

    @Test
    public void theUsersGenderIsStoredAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", "1000002");
        account.put("access_token2", "1000002");
        Utils.saveAccountInfo(app, account);

        ProfileTableUtils.saveGenderLabel(app, "1000002", 2);

        assertEquals(2, ProfileTableUtils.getGenderByUser(app, "1000002"));
        assertEquals(app.getString(R.string.woman), ProfileTableUtils.getProfileValueOrEmpty(app, 0));
    }
}
