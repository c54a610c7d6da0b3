/*
 * A popup for picking one of four message filters over a dimmed backdrop. createContentView builds
 * a FrameLayout with a translucent dim view and places the inflated filter list on top. It tags
 * the four TextViews 0 to 3 and selects the first. Tapping an item selects it, calls the listener
 * only if the selection changed, and always dismisses the popup. Tapping the backdrop dismisses
 * the popup and calls the inherited dismissListener. showWithAnimation fades the backdrop in over
 * 100 ms.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;

public class MessageFilterPopWindow extends BaseCornerPopWindow implements View.OnClickListener {

    private View contentView;
    /**
     * Added before contentView, so it lies underneath the list; a click on it closes the popup.
     */
    private View dimBackground;

    private TextView[] filterItems;
    private TextView selectedItem;

    /**
     * Holds -1 only until initItems selects index 0.
     */
    private int selectedIndex = -1;

    private OnMessageFilterClickListener clickListener;

    public MessageFilterPopWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {

        FrameLayout wrapper = new FrameLayout(getContext());

        dimBackground = new View(getContext());
        dimBackground.setBackgroundColor(0x9a000000);
        dimBackground.setOnClickListener(this);
        wrapper.addView(dimBackground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        contentView = inflater.inflate(R.layout.fragment_message_filter, null);
        initItems(contentView);
        wrapper.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return wrapper;
    }

    @Override
    protected void configureWindow(PopupWindow popupWindow) {
        super.configureWindow(popupWindow);
        // 0 turns off the window animation; the only fade is the backdrop fade in
        // showWithAnimation.
        popupWindow.setAnimationStyle(0);
        // Outside touches do not dismiss the popup; closing goes through the backdrop's click
        // handler.
        popupWindow.setOutsideTouchable(false);
    }

    private void initItems(View view) {
        // Array position, tag value and filter index are all the same number for each item.
        filterItems = new TextView[4];
        filterItems[0] = (TextView) view.findViewById(R.id.text_1);
        filterItems[1] = (TextView) view.findViewById(R.id.text_2);
        filterItems[2] = (TextView) view.findViewById(R.id.text_3);
        filterItems[3] = (TextView) view.findViewById(R.id.text_4);

        for (int i = 0; i < filterItems.length; i++) {
            TextView item = filterItems[i];
            // The tag holds the item's index, which onClick reads back.
            item.setTag(i);
            item.setOnClickListener(this);
            item.setBackground(ResUtil.getDrawable(R.drawable.item_click_selector));
        }

        // Sets the starting selection without calling the listener, since clickListener is used
        // only in onClick.
        selectItem(0, filterItems[0]);
    }

    private boolean selectItem(int itemIndex, TextView textView) {

        // Choosing the current index again returns false, so onClick skips the listener.
        if (selectedIndex == itemIndex) {
            return false;
        }
        selectedIndex = itemIndex;

        // The previously selected item gets back the click selector background and the default
        // title color.
        if (selectedItem != null) {
            selectedItem.setBackground(ResUtil.getDrawable(R.drawable.item_click_selector));
            selectedItem.setTextColor(ResUtil.getColor(R.color.base_list_title_color));
        }
        selectedItem = textView;
        // A solid color replaces the selector, so the selected item shows no press feedback.
        textView.setBackgroundColor(ResUtil.getColor(R.color.light_gray));
        selectedItem.setTextColor(ResUtil.getColor(R.color.color_primary_red));
        return true;
    }

    @Override
    public void showWithAnimation(View parent, int x, int y) {
        super.showWithAnimation(parent, x, y);
        // Alpha is reset to 0 on every show so the fade plays again each time.
        ViewCompat.setAlpha(dimBackground, 0.0F);
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(dimBackground);
        animatorCompat.alpha(1.0F);
        animatorCompat.setDuration(100L);
        animatorCompat.start();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnMessageFilterClickListener(OnMessageFilterClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {

        if (v == dimBackground) {
            if (isShowing()) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        } else {
            Object tag = v.getTag();

            if (tag != null) {
                // The tag is the Integer set in initItems and is unboxed here; views without a tag
                // are ignored.
                int i = (int) tag;
                final int filterIndex;
                // Values 0 to 3 map to themselves, and any other value falls back to filter 0.
                switch (i) {
                    case 1:
                        filterIndex = 1;
                        break;
                    case 2:
                        filterIndex = 2;
                        break;
                    case 3:
                        filterIndex = 3;
                        break;
                    case 0:
                    default:
                        filterIndex = 0;
                        break;
                }

                boolean changed = selectItem(filterIndex, (TextView) v);
                if (changed) {
                    if (clickListener != null) {
                        clickListener.onFilterSelected(filterIndex);
                    }
                }
                // The popup closes even when the selection did not change, and dismissListener is
                // not called on this path.
                dismiss();
            }
        }
    }

    public interface OnMessageFilterClickListener {
        void onFilterSelected(int filterIndex);
    }
}
