/*
 * Runs two share items through their actions and logs each listener callback as a string in
 * results. The copy item's text must land on the system clipboard with one COPY success. The
 * WeiXin item must fail while its package is absent. Once Robolectric's package manager lists the
 * package, it must start an ACTION_SEND intent aimed at it that carries the link. The share helper
 * idles the main looper after each share, because results are delivered there.
 */
package com.netease.huatian.module.sns.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.CopyBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.WeiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Share items run their actions: copy to the clipboard, and the WeiXin share through its app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareActionsTest {

    /**
     * Callback log in the forms "success TYPE", "failure TYPE code" and "cancel TYPE"; the failure
     * message text is left out.
     */
    private final List<String> results = new ArrayList<>();
    private final OnXShareListener listener = new OnXShareListener() {
        @Override
        public void onShareSuccess(XShareType type) {
            results.add("success " + type);
        }

        @Override
        public void onShareFailure(XShareType type, int errCode, String msg) {
            results.add("failure " + type + " " + errCode);
        }

        @Override
        public void onShareCancel(XShareType type) {
            results.add("cancel " + type);
        }
    };

    /**
     * Each item builds its own action, and the result is posted to the main looper, so idle()
     * flushes it into results before any assertion.
     */
    private void share(XBaseShareItem item) {
        item.createAction().share(item, listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyItemPutsItsTextOnTheClipboard() {
        Application app = RuntimeEnvironment.getApplication();
        share(new CopyBaseShareItem("invite code 42", app));

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Exactly one success callback of type COPY is expected.
        assertEquals("[success COPY]", results.toString());
    }

    @Test
    public void weiXinShareNeedsTheAppAndSendsTheLinkToIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShareContent content = new ShareContent.ShareContentBuilder().setTitle("title")
                .setContent("come and see").setUrl("http://localhost/invite").build();

        share(new WeiXinBaseShareItem(app, content));
        // With the package not installed, the action reports failure with code -1001.
        assertEquals("[failure WEIXIN -1001]", results.toString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registers a package under that name in Robolectric's package manager, so the second
        // share finds the app.
        shadowOf(app.getPackageManager()).installPackage(info);
        share(new WeiXinBaseShareItem(app, content));

        // Takes the next activity start recorded by the shadow application, which is expected to
        // be the send intent to the app.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost/invite"));
        // Index 1, because results still holds the earlier failure at index 0.
        assertEquals("success WEIXIN", results.get(1));
    }
}
