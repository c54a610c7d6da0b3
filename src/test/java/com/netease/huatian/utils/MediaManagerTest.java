/*
 * Verifies that each MediaManager.playSound call loads its sound into a new SoundPool and releases
 * the pool made by the call before it. A Robolectric shadow records every pool that loads a sound
 * and every pool released. The test compares those two lists, then fires the load callback on the
 * last pool to check that it plays.
 */
package com.netease.huatian.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;

import com.netease.huatian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaManagerTest.CountedSoundPool.class)
public class MediaManagerTest {

    @Implements(SoundPool.class)
    public static class CountedSoundPool extends ShadowSoundPool {
        /**
         * Static because Robolectric makes one shadow per pool, so the lists gather entries from
         * every pool in the run.
         */
        static final List<SoundPool> loaded = new ArrayList<>();
        static final List<SoundPool> released = new ArrayList<>();

        @RealObject
        SoundPool pool;

        @Override
        @Implementation
        protected int load(Context context, int resId, int priority) {
            loaded.add(pool);
            return super.load(context, resId, priority);
        }

        @Implementation
        protected void release() {
            // The release is only recorded and super is not called, so the released pools can
            // still be compared by identity.
            released.add(pool);
        }
    }

    @Test
    public void eachSoundLetsGoOfThePoolBeforeIt() {
        Application app = RuntimeEnvironment.getApplication();

        MediaManager.playSound(app, R.raw.get_icon_sound, 0.3f);
        MediaManager.playSound(app, R.raw.get_icon_sound, 0.3f);
        MediaManager.playSound(app, R.raw.get_icon_sound, 0.3f);

        List<SoundPool> pools = CountedSoundPool.loaded;
        assertEquals(3, pools.size());
        // After three calls, pools 0 and 1 must have been released in that order, and pool 2 kept.
        assertEquals(pools.subList(0, 2), CountedSoundPool.released);
        CountedSoundPool last = Shadow.extract(pools.get(2));
        // Playback waits for the load to finish, so the load is reported as done before the play
        // is checked.
        last.notifyResourceLoaded(R.raw.get_icon_sound, true);
        assertTrue(last.wasResourcePlayed(R.raw.get_icon_sound));
    }
}
