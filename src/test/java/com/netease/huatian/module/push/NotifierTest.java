package com.netease.huatian.module.push;

import com.netease.huatian.base.Env;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.module.conversation.MessageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A message that comes while the app is in front plays the notification sound, and a device with
 * no sound set (RingtoneManager answers no ringtone) plays none instead of failing the push.
 * Push settings are kept per account that is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @After
    public void background() {
        Env.setTermFlag(false);
        CurUserInfo.getInstance().setUserId("");
    }

    @Test
    public void noNotificationSoundSetPlaysNothing() {
        Env.setTermFlag(true);
        new Notifier(RuntimeEnvironment.getApplication()).playNotifySound(
                Collections.singletonList(new MessageHelper.NotifyType("message", "1000002")));
    }

    @Test
    public void pushSettingsFollowTheLoggedInAccount() {
        Notifier notifier = new Notifier(RuntimeEnvironment.getApplication());
        CurUserInfo.getInstance().setUserId("1000001");
        notifier.setHiddenEnabled(true);
        notifier.setNoAvatarFilter(0);
        CurUserInfo.getInstance().setUserId("1000002");
        assertEquals(false, notifier.isHiddenEnabled());
        assertEquals(1, notifier.getNoAvatarFilter());
        CurUserInfo.getInstance().setUserId("1000001");
        assertEquals(true, notifier.isHiddenEnabled());
        assertEquals(0, notifier.getNoAvatarFilter());
    }
}
