package com.netease.huatian.server;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;
import com.netease.vshow.android.sdk.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live show against the stand-in server: a room that an app user opened shows in the main
 * screen's grid, and its room, entered over the server's room socket, shows the anchor.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowServerTest {

    @Test
    public void aRoomOpenedOnTheServerIsListedAndEntered() throws Exception {
        AppConfig.setServer(StubServer.start());
        StubServer server = StubServer.get();
        Store.User anchor = server.getStore().login("anchor-account");
        anchor.nickName = "Nora";
        int roomId = server.openLiveRoom(anchor.id, "Nora's room", "1", "Hangzhou");

        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        waitFor(() -> {
            GridView grid = findGrid(main.getWindow().getDecorView());
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
        GridView grid = findGrid(main.getWindow().getDecorView());
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (textOf(grid.getAdapter().getView(i, null, grid)).contains("Nora")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        Intent roomIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(roomId, roomIntent.getIntExtra("roomId", -1));

        final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, roomIntent).create().start().resume().get();
        live.enterRoom();
        waitFor(() -> ((TextView) live.findViewById(R.id.live_anchor_name)).getText().toString().contains("Nora"));
        assertEquals("Nora", live.getAnchor().getNick());
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView && view.getId() == R.id.main_anchor_grid_view) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
