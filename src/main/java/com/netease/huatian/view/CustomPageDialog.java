/*
 * Shows a dialog with a pager of image resources, a page indicator and a cancel button, and turns
 * the pages on its own. The constructor builds and shows everything at once, then starts a Handler
 * message loop. Each page selection updates the indicator and the time of the last change, which
 * the loop uses to postpone turning. Dismissing the dialog removes pending messages, which stops
 * the loop.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

public class CustomPageDialog {
    private Context context;
    private int[] images;
    private int pageCount;
    private CustomDialog dialog;
    private ViewPager viewPager;
    private int currentPage = 0;
    private ViewPagerCursor pageCursor;
    /**
     * Starts at 0, so a message finds more than five seconds elapsed and turns the page at once
     * unless a page was selected in the meantime.
     */
    private long lastPageChangeTime = 0;
    // turns the page every 5 seconds, counted from the last manual page change
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Example: a page change 2000 ms ago gives a delay of 3000, so the message is
            // re-posted for 3 s. A change 4500 ms ago gives 500, which is below 1000, so the page
            // turns now.
            long delay = 5*1000 - System.currentTimeMillis() + lastPageChangeTime;
            if (delay >= 1000) {
                handler.sendEmptyMessageDelayed(0, delay);
            }else {
                currentPage++ ;
                // Wraps to the first page: with 3 pages, page 2 becomes 0, and that jump back is
                // made without animation.
                currentPage %= (viewPager.getAdapter().getCount()) ;
                boolean withAnim = (currentPage != 0) ;
                viewPager.setCurrentItem(currentPage, withAnim);
                handler.sendEmptyMessageDelayed(0, 5*1000);
            }
        };
    };

    public CustomPageDialog(Context context, int[] images){
        this.images = images;
        this.pageCount = images.length;
        this.context = context;
        dialog = new CustomDialog(this.context);
        View view = View.inflate(this.context, R.layout.qa_dialog_layout, null);
        dialog.setContentView(view);
        viewPager = (ViewPager) view.findViewById(R.id.page_content);
        // The cancel button dismisses only a showing dialog; an exception from dismiss is logged
        // rather than thrown.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    try{
                        dialog.dismiss();
                    }catch(Exception e){
                        L.log(this,"ann fragment not ready");
                    }
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops the auto-turn loop once the dialog closes.
                handler.removeMessages(0);
            }
        });

        viewPager.setAdapter(new GuidePageAdapter(this.context));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This fires for automatic turns as well as swipes, so each turn resets
            // lastPageChangeTime. The next 5-second message then finds a delay near 0 and advances
            // again.
            @Override
            public void onPageSelected(int position) {
                currentPage = position ;
                pageCursor.setCurrentPage(position) ;
                lastPageChangeTime = System.currentTimeMillis();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pageCursor = (ViewPagerCursor) view.findViewById(R.id.cursor_layout);
        // The indicator gets one mark per image and starts on page 0 to match the pager.
        pageCursor.setPageCount(pageCount);
        pageCursor.setIndicatorResources(R.drawable.welcome_page_cursor_normal, R.drawable.welcome_page_cursor_selected);
        pageCursor.setCurrentPage(0);
        dialog.show();
        // The first turn is attempted five seconds after the dialog is shown.
        handler.sendEmptyMessageDelayed(0, 5*1000);
    }

    /**
     * Creates one ImageView per page from images, adds it to the pager and uses the view itself as
     * the page key. isViewFromObject compares that key by identity, and destroyItem removes it.
     */
    public class GuidePageAdapter extends PagerAdapter {
        public GuidePageAdapter(Context context) {
        }
        @Override
        public void destroyItem(View view, int position, Object object) {
            ViewPager pager = (ViewPager) view;
            pager.removeView((View) object);
        }
        @Override
        public int getCount() {
            return pageCount;
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(images[position]);

            ViewPager pager = (ViewPager) container;
            pager.addView(imageView, 0);
            return imageView;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }
    }
}
