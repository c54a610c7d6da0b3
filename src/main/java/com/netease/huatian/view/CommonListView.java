/*
 * A ListView that lets several scroll listeners observe it at once. The constructor installs one
 * inner listener as the list's single platform scroll listener. That inner listener forwards each
 * onScroll and onScrollStateChanged call to every registered listener, in the order they were
 * added.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CommonListView extends ListView {
    /**
     * Duplicates are allowed, so a listener added twice receives each event twice.
     */
    List<OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();

    public CommonListView(Context context) {
        this(context, null);
    }

    public CommonListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Calling setOnScrollListener directly later would replace this forwarder and stop all
        // fan-out.
        setOnScrollListener(new InnerOnScrollListener());
        
    }
    
    public void addOnScrollListener(OnScrollListener listener) {
        if(scrollListeners == null) {
            scrollListeners = new ArrayList<OnScrollListener>();
        }
        
        scrollListeners.add(listener);
    }
    
    public void removeOnScrollListener(OnScrollListener listener) {
        if(scrollListeners != null) {
            // Removes only the first matching entry.
            scrollListeners.remove(listener);
        }
    }

    private class InnerOnScrollListener implements OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            
            if(scrollListeners == null) {
                return;
            }
            
            // The list is iterated directly, so listeners must not add or remove listeners from
            // inside these callbacks.
            for(OnScrollListener	listener : scrollListeners) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollListeners == null) {
                return;
            }
            
            for(OnScrollListener	listener : scrollListeners) {
                listener.onScrollStateChanged(view, scrollState);
            }
        }

    }
}
