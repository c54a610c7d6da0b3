package com.netease.huatian.view.cardview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of swipeable cards. The top card follows the finger; released far enough (or flung) it
 * flies out to the left (type 0) or right (type 1), goes to the bottom of the stack and is bound
 * to the next index. The cards below grow into place while the top card is dragged.
 */
public class CardSlidePanel extends ViewGroup {

    public static final int VANISH_TYPE_LEFT = 0;
    public static final int VANISH_TYPE_RIGHT = 1;

    /**
     * Cards kept in the stack; the last one waits hidden behind the one above it.
     */
    private static final int VIEW_COUNT = 4;
    private static final float SCALE_STEP = 0.06f;
    /**
     * Rotation, in degrees, of the top card when it has moved one card width sideways.
     */
    private static final int MAX_ROTATION = 40;

    /**
     * The cards, top card first. The top card is the last child, so it is drawn above the others.
     */
    private final List<CardItemView> mViewList = new ArrayList<CardItemView>();
    private final ViewDragHelper mDragHelper;
    private final int mYOffsetStep;
    private final int mFlingVelocity;

    private CardAdapter mAdapter;
    private CardSwitchListener mCardSwitchListener;

    /**
     * Adapter index of the top card.
     */
    private int mShowingIndex = 0;
    /**
     * Index last reported through onShow, so one card is not reported twice.
     */
    private int mLastShownIndex = -1;
    /**
     * Resting place of the top card.
     */
    private int mInitLeft;
    private int mInitTop;
    /**
     * The side the top card is flying out to, or -1 while no card is leaving.
     */
    private int mVanishType = -1;
    /**
     * Whether the current press started inside the adapter's draggable area.
     */
    private boolean mDownInArea;
    /**
     * Set while the end of a fly-out waits to be handled after the current frame.
     */
    private boolean mVanishPosted;

    private final Runnable mVanishRunnable = new Runnable() {
        @Override
        public void run() {
            mVanishPosted = false;
            if (mVanishType != -1 && mAdapter != null && !mViewList.isEmpty()) {
                onTopCardVanished();
            }
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindCards(false);
            applyStack(0f);
            dispatchShow(false);
        }
    };

    public interface CardSwitchListener {
        /**
         * A card was bound to a new index.
         */
        void onCardBind(int index, CardItemView cardView);

        /**
         * The card at index became the top card.
         */
        void onShow(int index, CardItemView cardView);

        /**
         * The card at index left the stack; type is VANISH_TYPE_LEFT or VANISH_TYPE_RIGHT.
         */
        void onCardVanish(int index, int type);

        /**
         * The top card moved; degree is its rotation, positive to the right.
         */
        void onDragging(View cardView, int degree);

        /**
         * The last card left the stack.
         */
        void onCardEmpty();
    }

    public CardSlidePanel(Context context) {
        this(context, null);
    }

    public CardSlidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSlidePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mYOffsetStep = (int) (10 * density);
        mFlingVelocity = (int) (800 * density);
        mDragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
    }

    public void setCardSwitchListener(CardSwitchListener cardSwitchListener) {
        mCardSwitchListener = cardSwitchListener;
    }

    public CardAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Builds the stack anew and shows the adapter's first card.
     */
    public void setAdapter(CardAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mDragHelper.abort();
        removeCallbacks(mVanishRunnable);
        mVanishPosted = false;
        mAdapter = adapter;
        mShowingIndex = 0;
        mLastShownIndex = -1;
        mVanishType = -1;
        removeAllViews();
        mViewList.clear();
        if (adapter == null) {
            return;
        }
        adapter.registerDataSetObserver(mObserver);
        for (int i = 0; i < VIEW_COUNT; i++) {
            CardItemView card = new CardItemView(getContext());
            card.inflateContent(adapter.getLayoutId());
            mViewList.add(card);
            // Each later card goes below the ones already added.
            addView(card, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        bindCards(true);
        applyStack(0f);
        dispatchShow(false);
    }

    /**
     * Puts every card back in its resting place and binds the stack again from the top card's
     * index, for data that changed under the cards already bound.
     */
    public void restoreCard() {
        if (mAdapter == null) {
            return;
        }
        mDragHelper.abort();
        mVanishType = -1;
        mVanishPosted = false;
        removeCallbacks(mVanishRunnable);
        for (CardItemView card : mViewList) {
            resetCard(card);
        }
        bindCards(true);
        applyStack(0f);
        dispatchShow(true);
    }

    /**
     * Sends the top card out to the given side (VANISH_TYPE_LEFT or VANISH_TYPE_RIGHT), as a
     * swipe would.
     */
    public void vanishOnBtnClick(int type) {
        if (mAdapter == null || mViewList.isEmpty() || mVanishType != -1) {
            return;
        }
        CardItemView top = mViewList.get(0);
        if (top.getVisibility() != VISIBLE || mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return;
        }
        mVanishType = type;
        if (mDragHelper.smoothSlideViewTo(top, getVanishLeft(top, type), mInitTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            onTopCardVanished();
        }
    }

    /**
     * Drops a drag in progress and puts the top card back.
     */
    public void releaseDrag() {
        if (mViewList.isEmpty() || mVanishType != -1
                || mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            return;
        }
        mDragHelper.abort();
        CardItemView top = mViewList.get(0);
        resetCard(top);
        applyStack(0f);
        if (mCardSwitchListener != null) {
            mCardSwitchListener.onDragging(top, 0);
        }
    }

    private void bindCards(boolean force) {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < mViewList.size(); i++) {
            CardItemView card = mViewList.get(i);
            int index = mShowingIndex + i;
            if (index < count) {
                card.setVisibility(VISIBLE);
                if (force || card.getBoundIndex() != index) {
                    bindCard(card, index);
                }
            } else {
                card.setVisibility(INVISIBLE);
                card.setBoundIndex(-1);
            }
        }
    }

    private void bindCard(CardItemView card, int index) {
        mAdapter.bindView(card, index);
        card.setBoundIndex(index);
        if (mCardSwitchListener != null) {
            mCardSwitchListener.onCardBind(index, card);
        }
    }

    private void dispatchShow(boolean force) {
        if (mCardSwitchListener == null || mAdapter == null || mViewList.isEmpty()
                || mShowingIndex >= mAdapter.getCount()) {
            return;
        }
        if (!force && mLastShownIndex == mShowingIndex) {
            return;
        }
        mLastShownIndex = mShowingIndex;
        mCardSwitchListener.onShow(mShowingIndex, mViewList.get(0));
    }

    private void resetCard(CardItemView card) {
        card.offsetLeftAndRight(mInitLeft - card.getLeft());
        card.offsetTopAndBottom(mInitTop - card.getTop());
        card.setRotation(0);
        card.setAlpha(1f);
    }

    /**
     * Scales and lowers the cards under the top one. progress runs from 0 (top card at rest) to 1
     * (top card far enough away), moving each card up one place.
     */
    private void applyStack(float progress) {
        for (int i = 0; i < mViewList.size(); i++) {
            CardItemView card = mViewList.get(i);
            card.setPivotX(card.getWidth() / 2f);
            card.setPivotY(card.getHeight());
            float level;
            if (i == 0) {
                level = 0;
            } else if (i <= VIEW_COUNT - 2) {
                level = i - progress;
            } else {
                level = VIEW_COUNT - 2;
            }
            card.setScaleX(1 - SCALE_STEP * level);
            card.setScaleY(1 - SCALE_STEP * level);
            card.setTranslationY(mYOffsetStep * level);
        }
    }

    private int getVanishLeft(View card, int type) {
        if (type == VANISH_TYPE_RIGHT) {
            return mInitLeft + getWidth() + card.getWidth() / 2;
        }
        return mInitLeft - getWidth() - card.getWidth() / 2;
    }

    private void onTopCardMoved(View card, int left, int top) {
        int dx = left - mInitLeft;
        int dy = top - mInitTop;
        int width = Math.max(card.getWidth(), 1);
        float rotation = dx * MAX_ROTATION / (float) width;
        card.setRotation(rotation);
        float progress = Math.min((Math.abs(dx) + Math.abs(dy)) / (width / 2f), 1f);
        applyStack(progress);
        if (mCardSwitchListener != null) {
            mCardSwitchListener.onDragging(card, (int) rotation);
        }
    }

    /**
     * The top card has left: it moves to the bottom of the stack and takes the next free index.
     */
    private void onTopCardVanished() {
        int type = mVanishType;
        mVanishType = -1;
        CardItemView card = mViewList.remove(0);
        int vanishedIndex = mShowingIndex;
        mShowingIndex++;
        resetCard(card);
        mViewList.add(card);
        detachViewFromParent(card);
        attachViewToParent(card, 0, card.getLayoutParams());

        int index = mShowingIndex + mViewList.size() - 1;
        if (index < mAdapter.getCount()) {
            card.setVisibility(VISIBLE);
            bindCard(card, index);
        } else {
            card.setVisibility(INVISIBLE);
            card.setBoundIndex(-1);
        }
        applyStack(0f);
        invalidate();

        if (mCardSwitchListener != null) {
            mCardSwitchListener.onCardVanish(vanishedIndex, type);
        }
        if (mShowingIndex < mAdapter.getCount()) {
            dispatchShow(false);
        } else if (mCardSwitchListener != null) {
            mCardSwitchListener.onCardEmpty();
        }
    }

    private boolean isInDraggableArea(MotionEvent ev) {
        if (mAdapter == null || mViewList.isEmpty()) {
            return false;
        }
        CardItemView top = mViewList.get(0);
        if (top.getVisibility() != VISIBLE) {
            return false;
        }
        Rect area = mAdapter.obtainDraggableArea(top);
        return area != null && area.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownInArea = isInDraggableArea(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownInArea = isInDraggableArea(ev);
        }
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (mVanishType != -1 && !mVanishPosted
                && mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            // Handled after this frame, since the cards are reordered and rebound there.
            mVanishPosted = true;
            post(mVanishRunnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        int height = maxHeight + getPaddingTop() + getPaddingBottom() + mYOffsetStep * (VIEW_COUNT - 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean moving = mDragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE || mVanishType != -1;
        for (int i = 0; i < mViewList.size(); i++) {
            CardItemView card = mViewList.get(i);
            // The top card keeps the place the finger or the fly-out gave it.
            if (i == 0 && moving) {
                continue;
            }
            int width = card.getMeasuredWidth();
            int height = card.getMeasuredHeight();
            int left = (r - l - width) / 2;
            int top = getPaddingTop();
            card.layout(left, top, left + width, top + height);
            if (i == 0) {
                mInitLeft = left;
                mInitTop = top;
            }
        }
        applyStack(0f);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return mAdapter != null && mVanishType == -1 && mDownInArea && !mViewList.isEmpty()
                    && child == mViewList.get(0) && child.getVisibility() == VISIBLE;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            onTopCardMoved(changedView, left, top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int dx = releasedChild.getLeft() - mInitLeft;
            int type = -1;
            if (Math.abs(xvel) > mFlingVelocity && (dx == 0 || (dx > 0) == (xvel > 0))) {
                type = xvel > 0 ? VANISH_TYPE_RIGHT : VANISH_TYPE_LEFT;
            } else if (Math.abs(dx) > releasedChild.getWidth() / 4) {
                type = dx > 0 ? VANISH_TYPE_RIGHT : VANISH_TYPE_LEFT;
            }
            if (type == -1) {
                mDragHelper.settleCapturedViewAt(mInitLeft, mInitTop);
            } else {
                mVanishType = type;
                mDragHelper.settleCapturedViewAt(getVanishLeft(releasedChild, type), releasedChild.getTop());
            }
            ViewCompat.postInvalidateOnAnimation(CardSlidePanel.this);
        }
    }
}
