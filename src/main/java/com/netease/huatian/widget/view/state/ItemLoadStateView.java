/*
 * Shows one of several per-state layouts inside this frame and forwards clicks on them.
 * setupStateView maps state ids to layout resources and passes the map, with this view as
 * container, to StateView.create. The returned handler reports each state view it finds back
 * through onStateViewFound. That callback first passes the view to the outside finder listener and
 * then wires the click listener, so both listeners must already be set when a state view is
 * reported to take effect for it. setCurrentState and getCurrentState delegate to the handler.
 */
package com.netease.huatian.widget.view.state;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.huatian.widget.R;
import com.netease.huatian.widget.state.StateView;
import com.netease.huatian.widget.state.StateViewHandler;

public class ItemLoadStateView extends FrameLayout implements StateViewHandler.OnFindStateViewListener{

    private StateViewHandler stateViewHandler;
    private StateViewHandler.OnFindStateViewListener findStateViewListener;

    private onLoadStateClickListener loadStateClickListener;

    public interface onLoadStateClickListener {
        void onLoadStateClick(View view, int state);
    }

    private void initialize(){
        setupStateView();
    }

    public ItemLoadStateView(Context context) {
        super(context);
        initialize();
    }

    public ItemLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ItemLoadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Ids -4 and -5 map to the same fail layout, so both show identical content; ids not listed
     * here have no entry in the map.
     */
    private void setupStateView(){
        // state id -> layout shown for that state
        SparseIntArray stateViews = new SparseIntArray();
        stateViews.append(-2,getLoadingResId());
        stateViews.append(-4,getLoadFailResId());
        stateViews.append(-5,getLoadFailResId());
        stateViews.append(-3,getEmptyResId());
        stateViewHandler = StateView.create(stateViews,this);
        // Registering this view as the finder listener is what routes every found state view into
        // onStateViewFound.
        stateViewHandler.setOnFindStateViewListener(this);
    }

    private int getEmptyResId(){
        return R.layout.item_load_state_empty;
    }

    private int getLoadFailResId(){
        return R.layout.item_load_state_fail;
    }

    private int getLoadingResId(){
        return R.layout.item_load_state_loading;
    }

    @Override
    public void onStateViewFound(final View stateView, final int state) {
        if(findStateViewListener != null){
            findStateViewListener.onStateViewFound(stateView, state);
        }
        if(loadStateClickListener != null){
            View clickView = stateView;
            // When the state layout's root is a NestedScrollView, the click listener goes on its
            // first child rather than on the scroll view itself.
            if (stateView instanceof NestedScrollView) {
                clickView = ((NestedScrollView) stateView).getChildAt(0);
            }
            clickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported state view and state are passed, not the child that was
                    // clicked, so callers receive the same view as in onStateViewFound.
                    loadStateClickListener.onLoadStateClick(stateView, state);
                }
            });
        }

    }

    /**
     * Always goes through the handler's setStateAnimated; this class exposes no other way to
     * switch state.
     */
    public void setCurrentState(int state){
        stateViewHandler.setStateAnimated(state);
    }

    public int getCurrentState(){
        return stateViewHandler.getCurrentState();
    }

    public void setOnFindStateViewListener(StateViewHandler.OnFindStateViewListener onFindStateViewListener){
        findStateViewListener = onFindStateViewListener;
    }

    public void setOnLoadStateClickListener(onLoadStateClickListener onLoadStateClickListener){
        loadStateClickListener = onLoadStateClickListener;
    }

}
