/*
 * Queues gift animation requests and plays them one after another in a container view. Each
 * showGift call wraps a GiftAnimator play call in a Runnable, and the queue head is posted to a
 * main-looper handler after 200 ms. The animator then calls addGiftView to lay a GiftSurfaceView
 * over the container, or clearQueue if loading fails. When a view reports its end, onAnimationEnd
 * removes it, drops the head and posts the next entry. The queue, the animating flag and the
 * last-gift fields are shared by these callbacks.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.c.GiftAnimator;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.f.AnimationListener;
import com.netease.vshow.android.sdk.f.GiftAnimatorListener;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.utils.DensityUtils;
import com.netease.vshow.android.sdk.view.GiftSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Plays gift animations one at a time. The head of animationQueue is always the animation
 * currently scheduled or playing, and it leaves the queue only when that animation ends, is
 * replaced, or fails to load (clearQueue then empties the queue).
 */
public class LiveGiftAnimationFragment extends Fragment implements AnimationListener, GiftAnimatorListener {
    private FrameLayout animationContainer;
    private boolean animating;
    private RoomActivity activity;
    private Handler handler;
    private Queue<Runnable> animationQueue = new LinkedList<Runnable>();
    private Gift lastGift = null;
    private int lastGiftId = -1;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The host must be a RoomActivity, otherwise this cast throws.
        activity = (RoomActivity) getActivity();
        // Bound to the main looper, so every posted animation starts on the UI thread.
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_gift_anim_fragment, null, false);
        animationContainer = (FrameLayout) v.findViewById(R.id.animation_container);
        return v;
    }

    public void showGift(final Gift gift, final int giftId, final String nick) {
        final GiftAnimator giftAnimator = new GiftAnimator(activity, this);
        boolean addMainQueue = true; // 将消息加入队列
        // A repeat of the previous request counts when both ids are the same listed id, or when it
        // is the same gift with an effect and both giftIds are 0. With a queue of one, the pending
        // or playing animation is cancelled and replaced by the new one. With more queued, the
        // repeat is dropped. Example: last 520 and new 520 with size 1 removes the head, adds the
        // new entry and restarts it; with size 3 nothing is added.
        if (lastGift != null && lastGiftId != -1) {
            if((isSpecialGiftId(lastGiftId) && isSpecialGiftId(giftId))){
                if (lastGiftId == giftId) {
                    if (animationQueue.size() == 1) {
                        handler.removeCallbacks(animationQueue.peek());
                        // Detaching the listener first keeps the removed view's end callback from
                        // popping the replacement out of the queue.
                        if (animationContainer.getChildCount() > 0) {
                            ((GiftSurfaceView) animationContainer.getChildAt(animationContainer.getChildCount() - 1)).setAnimationListener(null);
                            animationContainer.removeView(animationContainer.getChildAt(animationContainer.getChildCount() - 1));
                        }
                        animating = false;
                        animationQueue.remove();
                        addMainQueue = true;
                    } else addMainQueue = false;
                } else{
                    addMainQueue = true;
                }
            } else if (lastGift.getGiftId() == gift.getGiftId() && gift.getEffect() > 0 && lastGiftId == 0 && giftId == 0) {
                if (animationQueue.size() == 1) {
                    handler.removeCallbacks(animationQueue.peek());
                    if (animationContainer.getChildCount() > 0) {
                        ((GiftSurfaceView) animationContainer.getChildAt(animationContainer.getChildCount() - 1)).setAnimationListener(null);
                        animationContainer.removeView(animationContainer.getChildAt(animationContainer.getChildCount() - 1));
                    }
                    animating = false;
                    animationQueue.remove();
                    addMainQueue = true;
                } else addMainQueue = false;
            }
        }
        // Recorded even when the request is dropped, so the next call compares against this one.
        lastGift = gift;
        lastGiftId = giftId;
        if (addMainQueue) animationQueue.add(new Runnable() {
            public void run() {
                giftAnimator.play(gift, giftId, nick);
            }
        });
        // Starts playback only for a lone entry when nothing plays. Any other entry waits for
        // onAnimationEnd to post it.
        if (animationQueue.size() == 1 && !animating) {
            animating = true;
            handler.postDelayed(animationQueue.peek(), 200);
        }
    }

    @Override
    public void onAnimationStart(final View v) {
        animating = true;
    }

    @Override
    public void onAnimationEnd(final View v) {
        // Switches to the UI thread before touching the container and queue.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                //清除动画
                animationContainer.removeView(v);
                animating = false;
                // Drops the finished head, then starts the new head after the same 200 ms delay.
                if (animationQueue.size() > 0) animationQueue.remove();
                if (animationQueue.size() > 0) handler.postDelayed(animationQueue.peek(), 200);
            }
        });
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending post, so no queued animation can start after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        animationQueue.clear();
    }

    /**
     * True only for the eight listed ids.
     */
    private boolean isSpecialGiftId(int giftId) {
        return giftId == 50 || giftId == 99 || giftId == 100 || giftId == 365 || giftId == 520 ||
                giftId == 1314 || giftId == 3344 || giftId == 9999;
    }

    @Override
    public void addGiftView(Gift gift, SparseArray<Bitmap> bitmaps) {
        View v = activity.getPlayerFragment().getVideoView();
        if (v != null) {
            GiftSurfaceView surfaceView = new GiftSurfaceView(activity);
            surfaceView.setBitmapSet(bitmaps);
            surfaceView.setPosition(0, DensityUtils.dpToPx(activity, 50.0F));
            // The first frame sets the aspect ratio, so bitmaps must not be empty.
            Bitmap tempBitmap = bitmaps.get(bitmaps.keyAt(0));
            int w = v.getWidth();
            // Fits the width of the video view and keeps the frame's ratio with integer division.
            // A 400x200 frame on a 1080 px wide view gives h = 1080*200/400 = 540.
            int h = w * tempBitmap.getHeight() / tempBitmap.getWidth();
            surfaceView.setSize(w, h);
            surfaceView.setAnimationListener(this);
            surfaceView.setGiftId(gift.getGiftId());
            // Shows the anchor's nick when the anchor has a user id, otherwise the current user's
            // nick.
            if (activity.getAnchor() != null && activity.getAnchor().getUserId() != null) {
                surfaceView.setAnchorNick(StringUtils.formatNick(activity.getAnchor().getNick()));
            }else{
                surfaceView.setAnchorNick(StringUtils.formatNick(activity.getUserInfo().getNick()));
            }
            animationContainer.addView(surfaceView);
        } else {
            // Nothing will play, so move the queue on as if the animation ended.
            onAnimationEnd(null);
        }
    }

    @Override
    public void clearQueue(Gift gift) {
        // Drops waiting requests along with the failed head.
        if(animationQueue.size()>0){
            animationQueue.clear();
        }
        // The failed head never plays, so no end callback will clear the flag.
        animating = false;
    }
}
