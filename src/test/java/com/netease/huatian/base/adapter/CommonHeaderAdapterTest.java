/*
 * Checks with Robolectric that CommonHeaderAdapter puts header views before an inner adapter's
 * items and footer views after them. It also checks that positions are translated both ways. Outer
 * positions are shifted down by the header count before the inner adapter binds them. Inner change
 * notifications are shifted up by the same count before they reach observers registered on the
 * wrapper.
 */
package com.netease.huatian.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonHeaderAdapterTest {

    /**
     * Minimal inner adapter with three fixed items. It records each position it is asked to bind
     * in bound, so a test can see which inner position the wrapper passed on.
     */
    private static class Names extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> names = new ArrayList<String>(Arrays.asList("a", "b", "c"));
        final List<Integer> bound = new ArrayList<Integer>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass around a plain TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    @Test
    public void headersComeFirstFootersLastAndItemsKeepTheirOwnPositions() {
        Names names = new Names();
        CommonHeaderAdapter adapter = new CommonHeaderAdapter(names);
        View header = new View(RuntimeEnvironment.getApplication());
        View footer = new View(RuntimeEnvironment.getApplication());
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // One header plus three items plus one footer gives 5.
        assertEquals(5, adapter.getItemCount());
        // A holder created from the view type of position 0 must carry the very header view
        // instance; position 4 is the last slot, so it must carry the footer.
        assertSame(header, adapter.onCreateViewHolder(parent, adapter.getItemViewType(0)).itemView);
        assertSame(footer, adapter.onCreateViewHolder(parent, adapter.getItemViewType(4)).itemView);
        RecyclerView.ViewHolder item = adapter.onCreateViewHolder(parent, adapter.getItemViewType(2));
        // Outer position 2 minus one header is inner position 1, which the inner adapter should
        // record as its first bind.
        adapter.onBindViewHolder(item, 2);
        assertEquals(Integer.valueOf(1), names.bound.get(0));

        // Dropping the footers leaves one header plus three items.
        adapter.removeAllFooters();
        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getFooterCount());
    }

    @Test
    public void changesOfTheInnerAdapterAreMovedPastTheHeaders() {
        Names names = new Names();
        CommonHeaderAdapter adapter = new CommonHeaderAdapter(names);
        adapter.addHeaderView(new View(RuntimeEnvironment.getApplication()));
        final List<int[]> inserted = new ArrayList<int[]>();
        // The observer sits on the wrapper, not the inner adapter, so it sees the range after
        // translation.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(new int[]{positionStart, itemCount});
            }
        });

        names.names.add("d");
        // Inner position 3 with one header in front must reach the wrapper's observers as position
        // 4, with the count unchanged.
        names.notifyItemRangeInserted(3, 1);

        assertEquals(4, inserted.get(0)[0]);
        assertEquals(1, inserted.get(0)[1]);
    }
}
