/*
 * Adds pull-to-refresh and load-more triggers to a CommonListView. While the list is at its top,
 * onTouchEvent measures the pull from the down point, and a release past pullDistance calls
 * onRefresh. Separately, onScroll calls onLoadMore once the last item is visible and hasMore is
 * set. Both triggers move the shared state off IDLE and block further triggers until
 * setLoadComplete restores it. The mode flags choose which triggers are allowed, and
 * onInterceptTouchEvent leaves horizontal gestures to child views.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;

public class HTListView extends CommonListView implements AbsListView.OnScrollListener {

    private final String TAG = HTListView.class.getName();

    //横向移动超过该距离且大于纵向移动距离时，认为是横向滑动，不拦截。
    private int touchSlop = 0;

    //达到该距离即为“下拉够了”
    private int pullDistance = 0;

    //确定此次触摸动作后，是否可以松手触发刷新。
    private boolean isPullEnough = false;

    //是否还有更多数据，调用setHasMore设置该指。
    private boolean hasMore = false;

    //按下时的y值，用于计算下拉距离
    private float touchDownY;
    /**
     * Told the pull distance while the list is at its top, and told of every finger-up; only used
     * when refreshEnabled is true.
     */
    private HTListViewScrollDistanceListener distanceListener;

    private boolean refreshEnabled = true;

    /**
     * HTMode 刷新模式：下拉刷新，显示更多，都有
     */
    public enum HTMode {
        REFRESH, LOAD_MORE, BOTH
    }

    /**
     * 标志位值：1 表示下拉刷新，16 表示加载更多，17 表示两者都有。
     */
    private int mode = 1;//默认使用REFRESH 模式

    /**
     * Moved off IDLE by loadMore and by a refresh release; only setLoadComplete moves it back, and
     * neither checkLoadMore nor a pull release fires until then.
     */
    private HTState state = HTState.IDLE;

    public enum HTState {
        IDLE, REFRESH, LOAD_MORE;
    }

    public interface HTListViewScrollDistanceListener {

        /**
         * 手指抬起。
         */
        void onTouchUp();

        /**
         * 按住之后，手持状态。
         * @param distanceY 从按下开始到现在竖直方向移动的距离。
         */
        void onPulled(float distanceY);
    }

    /**
     * 是否从上次使用onInterceptTouchEvent进行判断后，就是横向滑动了。
     * 记录此变量，是为了只判断一次是否横向滑动，防止突然发现纵向滑动的距离比较大，而且知道了他滚动过，而持续拦截时间。
     */
    private boolean interceptHorizontal = false;

    /**
     * 按下时y值
     */
    private float interceptDownY = 0;

    /**
     * 按下时x值
     */
    private float interceptDownX = 0;

    /**
     * 满足条件时触发加载更多。
     */
    public void checkLoadMore() {
        // All four must hold: a listener is set, nothing is loading or refreshing, the mode has
        // the load-more flag, and hasMore is true.
        if (scrollListener != null && state == HTState.IDLE && canLoadMore() && hasMore) {
            loadMore();
        }
    }

    /**
     * 触发加载更多。此方法可以手动调用。
     */
    public void loadMore() {
        // Unlike checkLoadMore, this skips the state and hasMore checks, and scrollListener must
        // be set before calling it.
        state = HTState.LOAD_MORE;
        scrollListener.onLoadMore();
    }

    /**
     * 加载数据完成。恢复
     *
     * @param hasMore 是否还有更多数据。
     */
    public void setLoadComplete(boolean hasMore) {
        // Also ends a refresh, since both triggers wait on this call to return state to IDLE.
        state = HTState.IDLE;
        this.hasMore = hasMore;
    }

    public int getPullDistance() {
        return pullDistance;
    }

    public HTState getState() {
        return state;
    }

    public interface HTListViewScrollListener {
        void onLoadMore();
        void onRefresh();
    }

    private HTListViewScrollListener scrollListener;

    public void setHTScrollListener(HTListViewScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private void initialize() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Default pull threshold taken from Utils.dipToPx for 100 dp; setPullDistance replaces it.
        pullDistance = Utils.dipToPx(getContext(), 100.0F);
        // The list is its own scroll listener, so onScroll can check for load-more.
        addOnScrollListener(this); // 初始化滚动监听
    }

    public HTListView(Context context) {
        this(context, null);
    }

    public HTListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 当前列表是否滚动到头部。
     */
    private boolean isAtTop() {
        boolean atTop = false;
        // With header views, the top counts as reached when the first position is shown and the
        // first child is not shifted above the list.
        if (getHeaderViewsCount() > 0) {
            View firstVisibleChild = this.getChildAt(0);
            // A getY() of 0 or more means the first child's top is not scrolled above the list's
            // top edge.
            if (getFirstVisiblePosition() == 0 && firstVisibleChild.getY() >= 0) {
                atTop = true;
            }
        } else {
            int count = getChildCount();
            int firstPos = getFirstVisiblePosition();
            if (firstPos == 0) {
                // An empty list does not count as at top, so no pull is tracked.
                atTop = count > 0 && getChildAt(0).getY() >= 0;
            }
        }
        return atTop;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                interceptHorizontal = false;
                break;
            case MotionEvent.ACTION_DOWN:
                interceptHorizontal = false;
                interceptDownY = ev.getY();
                interceptDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                float currentX = ev.getX();
                float diffX = Math.abs(currentX - interceptDownX);
                float diffY = Math.abs(currentY - interceptDownY);
                //一旦从竖直切换到水平，就不拦截。
                if (interceptHorizontal) {
                    return false;
                }
                // Example with touchSlop 24: moving 30 px sideways and 10 px down is horizontal
                // and not intercepted, while 30 px down and 10 px sideways goes on to super.
                if (diffX > touchSlop && diffX > diffY) {
                    interceptHorizontal = true;
                    return false;
                }
                break;
        }
        // Down, up, cancel and vertical moves defer to ListView's own interception.
        result = super.onInterceptTouchEvent(ev);
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // True once the last item is visible: first 10 plus 5 visible is more than 15 − 1. An
        // empty list also passes, since 0 > −1.
        if (firstVisibleItem + visibleItemCount > totalItemCount - 1) {
            checkLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With refresh gestures off, touch handling is left wholly to ListView and no pull is
        // tracked.
        if(!refreshEnabled){
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (distanceListener != null) {
                distanceListener.onTouchUp();
            }
        }

        // ListView scrolls first; the pull checks below run only if the list is then at its top.
        super.onTouchEvent(ev);
        //当前列表滚动到顶部时，才进行手势滚动控制
        if (isAtTop()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPullEnough = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float distance;
                    float diffY;
                    diffY = ev.getY() - touchDownY;
                    distance = diffY;
                    if (distanceListener != null) {
                        distanceListener.onPulled(distance);
                    }
                    // Example: with pullDistance 300 px, a move 300.5 px below the down point sets
                    // the flag but exactly 300 px does not, and moving back up clears it.
                    if (diffY - pullDistance > 0.01) {
                        isPullEnough = true;
                    } else {
                        isPullEnough = false;
                    }
                    L.info(TAG, "onTouchEvent dy: " + diffY);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A refresh fires on release only if the last move at the top was past the
                    // threshold and nothing is loading.
                    if (isPullEnough && scrollListener != null && state == HTState.IDLE && canRefresh()) {
                        state = HTState.REFRESH;
                        scrollListener.onRefresh();
                    }
            }
            L.info(TAG, "onTouchEvent isPullEnough: " + isPullEnough + " action: " + ev.getAction());
        }
        // Returning true keeps this view receiving the rest of the gesture, whatever ListView
        // returned.
        return true;
    }

    public void setDistanceListener(HTListViewScrollDistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    /**
     * 是否启用下拉刷新的手势处理
     */
    public void setRefreshEnable(boolean refreshEnabled){
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * HTMode:用于控制当前列表是否能下拉刷新和上拉加载更多
     */
    public void setMode(HTMode mode) {
        if (mode == HTMode.REFRESH) {
            this.mode = 1;
        } else if (mode == HTMode.LOAD_MORE) {
            this.mode = 16;
        } else {
            this.mode = 16 + 1;
        }
    }

    /**
     * 当前是否能够上拉加载更多
     *
     * @return true 能 ， false：不能
     */
    private boolean canLoadMore() {
        // Modes 16 and 17 pass the mask unchanged, so this is true for LOAD_MORE and BOTH.
        return (mode & 0x1111) == 16 + 1 || (mode & 0x1111) == 16;
    }

    /**
     * 当前能否下拉刷新
     *
     * @return true 能 ， false：不能
     */
    private boolean canRefresh() {
        // True for REFRESH (1) and BOTH (17).
        return (mode & 0x1111) == 16 + 1 || (mode & 0x1111) == 1;
    }

    /**
     * 设置下拉刷新所需的拖动距离
     */
    public void setPullDistance(int pullDistance) {
        this.pullDistance = pullDistance;
    }
}
