/*
 * Checks that loading further merchants asks TryLoveDataApi for the page after the rows already
 * held. The Robolectric shadow RecordedApi replaces the static fetchMerchants, stores the cursor
 * it was called with and returns an empty list. Instrumenting the tryLove package lets that shadow
 * apply to the app class.
 */
package com.netease.huatian.module.tryLove;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.jsonbean.JSONTryLoveMerchantList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The merchant list's further pages, with the request to the server recorded in place of sending it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TryLovePlaceListFragmentTest.RecordedApi.class,
        instrumentedPackages = "com.netease.huatian.module.tryLove")
public class TryLovePlaceListFragmentTest {

    @Implements(TryLoveDataApi.class)
    public static class RecordedApi {
        /**
         * Stays -1 until a fetch is made; because it is static, it keeps its value from one test
         * to the next.
         */
        static long cursor = -1;

        @Implementation
        protected static JSONTryLoveMerchantList fetchMerchants(Context context, long cursor, int areaId) {
            RecordedApi.cursor = cursor;
            return new JSONTryLoveMerchantList();
        }
    }

    @Test
    public void loadingMoreAsksForThePageAfterTheRowsShown() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TryLovePlaceListFragment fragment = new TryLovePlaceListFragment();
        fragment.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "places").commitNow();
        DataSetModel<JSONTryLoveMerchantList.Merchants> model = new DataSetModel<>();
        for (int i = 0; i < 20; i++) {
            model.addData(new JSONTryLoveMerchantList.Merchants(), false);
        }

        // With 20 rows in the model, the fetch cursor is expected to be 20, the count of rows
        // already shown.
        fragment.requestDataFromNetSync(model, 1);

        assertEquals(20, RecordedApi.cursor);
    }
}
