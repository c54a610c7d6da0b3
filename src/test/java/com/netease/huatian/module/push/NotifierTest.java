package com.netease.huatian.module.push;

import com.netease.huatian.base.Env;
import com.netease.huatian.module.conversation.MessageHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A message that comes while the app is in front plays the notification sound, and a device with
 * no sound set (RingtoneManager answers no ringtone) plays none instead of failing the push.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @After
    public void background() {
        Env.setTermFlag(false);
    }

    @Test
    public void noNotificationSoundSetPlaysNothing() {
        Env.setTermFlag(true);
        new Notifier(RuntimeEnvironment.getApplication()).playNotifySound(
                Collections.singletonList(new MessageHelper.NotifyType("message", "1000002")));
    }
}
