/*
 * Tests XBaseShareView as an adapter view over share targets, using two test classes.
 * RecordingItem's action logs which item was shared and keeps the listener it got. TwoTargetView
 * serves two RecordingItems and counts how often getShareItems is called. A simple
 * BaseShareAdapter shows each target's title in a TextView. The tests check that the adapter
 * covers every target, that one tap calls the click listener and then the item's action with the
 * share listener, and that setting a share adapter again fetches the targets again.
 */
package com.netease.huatian.module.sns.share.sharecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XBaseShareViewTest {

    private Context context;
    /**
     * Shared log of clicks and shares in the order they happen, used to check which came first.
     */
    private final List<String> events = new ArrayList<String>();

    /** A share target whose action records which item it shared and with which listener. */
    private class RecordingItem extends XBaseShareItem {
        final String title;
        /**
         * The listener the last share was called with; it stays null until a share runs.
         */
        OnXShareListener sharedWith;

        RecordingItem(Context context, String title) {
            super(context);
            this.title = title;
        }

        @Override
        public XShareAction createAction() {
            return new XShareAction() {
                @Override
                public void share(XBaseShareItem item, OnXShareListener listener) {
                    // Logs the title of the item passed in rather than that of the enclosing item;
                    // the cast means this action only works on RecordingItem.
                    events.add("share " + ((RecordingItem) item).title);
                    sharedWith = listener;
                }
            };
        }

        @Override
        public XShareType getShareType() {
            return null;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getIconRes() {
            return 0;
        }
    }

    private class TwoTargetView extends XBaseShareView {
        int built;
        final ArrayList<XBaseShareItem> items = new ArrayList<XBaseShareItem>();

        TwoTargetView(Context context) {
            super(context);
            items.add(new RecordingItem(context, "first"));
            items.add(new RecordingItem(context, "second"));
        }

        @Override
        public ArrayList<XBaseShareItem> getShareItems() {
            // Each call is counted, so tests can see when the view asks for the list again; the
            // same list object is returned every time.
            built++;
            return items;
        }
    }

    private final BaseShareAdapter titleAdapter = new BaseShareAdapter() {
        @Override
        public View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent) {
            // Reuses a given convertView, and otherwise makes a bare TextView for bindView to
            // fill.
            return convertView != null ? convertView : new TextView(parent.getContext());
        }

        @Override
        public void bindView(int position, View convertView, XBaseShareItem shareItem) {
            ((TextView) convertView).setText(shareItem.getTitle());
        }
    };

    private final OnXShareListener shareListener = new OnXShareListener() {
        @Override
        public void onShareSuccess(XShareType type) {
        }

        @Override
        public void onShareFailure(XShareType type, int errCode, String msg) {
        }

        @Override
        public void onShareCancel(XShareType type) {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.application;
    }

    @Test
    public void adapterShowsEveryTargetThroughTheShareAdapter() {
        TwoTargetView view = new TwoTargetView(context);
        view.setShareAdapter(titleAdapter);

        // Two rows for the two targets; row 1 is built through getView and bound with the second
        // item's title.
        assertEquals(2, view.getAdapter().getCount());
        TextView row = (TextView) view.getAdapter().getView(1, null, view);
        assertEquals("second", row.getText().toString());
        // The list is asked for once and then kept.
        assertEquals(1, view.built);
    }

    @Test
    public void tapTellsTheListenerFirstThenSharesWithTheShareListener() {
        TwoTargetView view = new TwoTargetView(context);
        view.setShareAdapter(titleAdapter);
        view.setOnXShareListener(shareListener);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                events.add("click " + position);
            }
        });

        // Position 1 and id 1 with no row view; performItemClick returns true because a click
        // listener is set.
        assertTrue(view.performItemClick(null, 1, 1));

        // The click listener logs before the share, so the view calls it first and then the second
        // target's action.
        assertEquals(2, events.size());
        assertEquals("click 1", events.get(0));
        assertEquals("share second", events.get(1));
        // The action received the same listener object that was set with setOnXShareListener.
        assertSame(shareListener, ((RecordingItem) view.items.get(1)).sharedWith);
    }

    @Test
    public void newShareAdapterAsksForTheTargetsAgain() {
        TwoTargetView view = new TwoTargetView(context);
        view.setShareAdapter(titleAdapter);
        view.getAdapter().getCount();
        // Setting the adapter again, even the same object, makes the next getCount fetch the
        // targets anew, so built reaches 2.
        view.setShareAdapter(titleAdapter);
        view.getAdapter().getCount();

        assertEquals(2, view.built);
    }
}
