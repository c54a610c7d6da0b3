/*
 * Opens a bare FragmentActivity under Robolectric and asks PermissionManager to show the camera
 * explanation. It then checks that the dialog held by the PermissionExplainToast singleton shows
 * the permission's title in its title view and its description in its content view.
 */
package com.netease.huatian.rom;

import android.Manifest;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.netease.huatian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The explanation shown while the system asks for a permission has its title on top and its
 * description below.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void explainToastShowsTitleAsTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionManager.showExplainToast(activity, Manifest.permission.CAMERA);
        // The dialog is read from the singleton, so showExplainToast must already have built and
        // filled it on that same instance before these lookups run.
        TextView title = (TextView) PermissionExplainToast.getInstance().dialog.findViewById(R.id.title);
        TextView content = (TextView) PermissionExplainToast.getInstance().dialog.findViewById(R.id.content);
        assertEquals(PermissionManager.getPermissionTitle(Manifest.permission.CAMERA), title.getText().toString());
        assertEquals(PermissionManager.getPermissionDescription(Manifest.permission.CAMERA), content.getText().toString());
    }
}
