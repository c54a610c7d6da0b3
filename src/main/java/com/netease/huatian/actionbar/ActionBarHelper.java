/*
 * Drives an inflated action bar layout. It looks up the back icon and text, the title, the right
 * icon and text, the action container, the overflow spinner and the tab indicator by id, registers
 * itself as their click or selection listener, and forwards events to one OnActionCallbacks.
 * Actions added at runtime are stored in viewCache under their action id, so adding the same id
 * again replaces the earlier view. Clickable action views carry their id as a tag, which onClick
 * and onSelected read back. An IClickInterceptor taken from Router can swallow clicks that pass
 * through onClick. Many public setters are aliases that forward to a single implementation.
 */
package com.netease.huatian.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;
import com.netease.huatian.widget.spinner.DropdownSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionBarHelper implements View.OnClickListener, DropdownSpinner.OnDropdownClickListener {
    private View rootView;
    private OnActionCallbacks callbacks;
    /**
     * Maps each action id to the view currently placed in actionContainer for it. For icon
     * dropdowns that view is the wrapping FrameLayout, not the spinner. The visibility, enabled
     * and lookup methods read this cache and do nothing for ids it lacks.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();

    private ImageView backIcon;
    private ImageView rightIcon;
    protected TextView backText;
    private TextView rightText;
    private LinearLayout actionContainer;
    private DropdownSpinner dropdownSpinner;
    private RelativeLayout titleLayout;

    private TabPageIndicator tabIndicator;

    private LayoutInflater inflater;
    private Context context;


    /**
     * Filled from Router in the constructor and may be null; onClick checks for null before using
     * it.
     */
    private IClickInterceptor clickInterceptor;
    /**
     * When true, onClick dispatches clicks even while the interceptor asks to intercept.
     */
    private boolean interceptBypassed = false;

    private View titleContainer;
    private TextView titleText;

    /**
     * Set by setLeftIcon. After that, the back-text setters stop reapplying the 34dp title margin,
     * so the layout chosen by applyLeftIconLayout is kept.
     */
    private boolean leftIconShown = false;

    public static interface OnActionCallbacks {
        /**
         * actionId comes from the clicked view's Integer tag, or is 100002 for the layout's own
         * overflow spinner. position is 0 for plain clicks and the selected row for dropdowns.
         */
        public void onActionClick(int actionId, int position);

        /**
         * Fired for clicks on back_icon or back_text; onPublishClick is fired for right_text.
         */
        public void onBackClick();

        public void onPublishClick();
    }

    /**
     * 拦截器接口
     */
    public static interface IClickInterceptor {

        /**
         * Consulted on every onClick. When it returns true and interceptBypassed is false,
         * interceptClick gets the helper's context and the click is not dispatched.
         */
        boolean shouldIntercept();

        void interceptClick(Context activity);
    }

    /**
     * Builds fresh params rather than editing the current ones, so any RIGHT_OF rule set by
     * applyLeftIconLayout is dropped. The title ends up full width with a 34dp left margin.
     */
    private void adjustTitleMargin() {
        if (titleLayout != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = DpAndPxUtils.dpToPx(34);
            layoutParams.setMargins(margin, 0, 0, 0);
            titleLayout.setLayoutParams(layoutParams);
        }
    }

    private void setBackTextEnabled(boolean enable) {
        backText.setEnabled(enable);
    }

    /**
     * 分发Action点击
     */
    private void dispatchActionClick(int actionId, int position) {
        L.info(this,"action callaction "+actionId);
        // Events that arrive before setActionCallbacks, or after it is set to null, are dropped
        // without error.
        if (callbacks != null) {
            callbacks.onActionClick(actionId, position);
        }
    }

    private void dispatchBackClick() {
        if (callbacks != null) {
            callbacks.onBackClick();
        }
    }

    private void dispatchPublishClick() {
        if (callbacks != null) {
            callbacks.onPublishClick();
        }
    }

    /**
     * The layout must contain back_icon and back_text, since both are used without null checks.
     * The right icon, right text, overflow spinner and tab indicator are optional.
     */
    public ActionBarHelper(Context context, View rootView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.rootView = rootView;

        /** 截获touch事件 */
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        backIcon = (ImageView) this.rootView.findViewById(R.id.back_icon);
        titleContainer = this.rootView.findViewById(R.id.title_container);
        titleText = (TextView) this.rootView.findViewById(R.id.title_text);
        ImageView extraIcon = (ImageView) this.rootView.findViewById(R.id.extra_icon);
        rightIcon = (ImageView) this.rootView.findViewById(R.id.right_icon);
        backText = (TextView) this.rootView.findViewById(R.id.back_text);
        ImageView shadow = (ImageView) this.rootView.findViewById(R.id.shadow);
        rightText = (TextView) this.rootView.findViewById(R.id.right_text);


        actionContainer = (LinearLayout) this.rootView.findViewById(R.id.action_container);
        dropdownSpinner = (DropdownSpinner) this.rootView.findViewById(R.id.overflow_spinner);
        titleLayout = (RelativeLayout) this.rootView.findViewById(R.id.title_layout);
        tabIndicator = (TabPageIndicator) this.rootView.findViewById(R.id.tab_indicator);
        if (tabIndicator != null) {
            tabIndicator.setTabViewWidth(50);
            tabIndicator.setTabViewMargin(7);
            tabIndicator.setTabViewTextSize(17);
            tabIndicator.setTabViewColor(context.getResources().getColor(R.color.tab_text_color));
            tabIndicator.setIsMainPange(true);
        }

        backText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        if (rightIcon != null) {
            rightIcon.setOnClickListener(this);
        }
        if (rightText != null) {
            rightText.setOnClickListener(this);
        }
        // Hides the right icon and sets the back text size to 18dip. Because visible is false, the
        // title layout is not touched here.
        setRightIconVisible(false);

        if (dropdownSpinner != null) {
            dropdownSpinner.setOnDropdownClickListener(this);
        }

        this.clickInterceptor = Router.getService(IClickInterceptor.class);
    }

    public void setBackgroundColorRes(int colorRes) {
        rootView.setBackgroundColor(colorRes);
    }

    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setActionCallbacks(OnActionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * 设置Action是否可点击
     */
    public void setActionClickable(int actionId, boolean clickable) {
        View view = viewCache.get(actionId);
        if (view != null) {
            view.setClickable(clickable);
        }
    }

    public void setActionImageResource(int actionId, int resId) {
        View view = viewCache.get(actionId);
        // Dropdowns with an icon are cached as a FrameLayout, so this call has no effect on them.
        if (view != null && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    /**
     * Also moves the title to the right of right_icon with a 6dp margin, and marks the left icon
     * as custom so back-text changes no longer reset that layout.
     */
    public void setLeftIcon(int res) {
        backIcon.setImageResource(res);
        applyLeftIconLayout();
        leftIconShown = true;
    }

    public void setRightIcon(int res) {
        rightIcon.setImageResource(res);
    }

    /**
     * 设置是否跳过点击拦截
     *
     */
    public void setBypassInterceptor(boolean bypass) {
        interceptBypassed = bypass;
    }

    public void setLogoVisible(boolean visible) {
        if (rootView != null){
            View logoView = rootView.findViewById(R.id.logo);
            if (logoView != null) {
                logoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setLogo(int res) {
        if (rootView != null) {
            View logoView = rootView.findViewById(R.id.logo);
            if (logoView instanceof ImageView) {
                ((ImageView) logoView).setImageResource(res);
                logoView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.VISIBLE);
            title = "";
        } else {
            titleContainer.setVisibility(View.INVISIBLE);
        }
        titleText.setText(title);
    }

    public void setTitle(int res) {
        // Resolves the string resource and goes through setTitle(String). setTitleRes and
        // setTitleText below are further aliases of the same path.
        setTitle(context.getString(res));
    }

    public void setTitleRes(int res) {
        setTitle(res);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setTitleVisible(boolean visible) {
        // Changes only the title text view, not titleContainer; GONE also removes the space the
        // text took.
        titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleEnabled(boolean enabled) {
        setTitleVisible(enabled);
    }

    public void setDisplayTitle(boolean display) {
        setTitleVisible(display);
    }

    public TextView getTitleView() {
        return titleText;
    }

    /**
     * Uses the drawables' own bounds; set them before calling.
     */
    public void setTitleCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        titleText.setCompoundDrawables(left, top, right, bottom);
    }

    public void setTitleDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Unlike setTitleCompoundDrawables, this applies each drawable's intrinsic size, so
        // callers need not set bounds first.
        titleText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setBackTextRes(int res) {
        backText.setText(res);
        // The 34dp title margin is reapplied only while the back icon is visible and setLeftIcon
        // has not been called. The two setters below follow the same rule.
        if (backIcon.getVisibility() == View.VISIBLE && !leftIconShown) {
            adjustTitleMargin();
        }
    }

    public void setBackText(String title) {
        backText.setText(title);
        if (backIcon.getVisibility() == View.VISIBLE && !leftIconShown) {
            adjustTitleMargin();
        }
    }

    public TextView getBackText() {
        return backText;
    }

    public void setBackDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        backText.setCompoundDrawables(left, top, right, bottom);
        if (backIcon.getVisibility() == View.VISIBLE && !leftIconShown) {
            adjustTitleMargin();
        }
    }

    /**
     * Requires the layout to contain tab_indicator, because this method does not null-check it.
     */
    public void setViewPager(final ViewPager viewPager) {
        tabIndicator.setViewPager(viewPager);
        Log.i("getVirePager:", tabIndicator.getViewPager().toString());
    }

    public TabPageIndicator getTabIndicator() {
        return tabIndicator;
    }

    /**
     * Shows the tab indicator in the bar and returns it.
     */
    public TabPageIndicator getPageIndicator() {
        // Returns null when the layout has no tab_indicator.
        if (tabIndicator != null) {
            tabIndicator.setVisibility(View.VISIBLE);
        }
        return tabIndicator;
    }

    public void setupViewPager(ViewPager viewPager) {
        setViewPager(viewPager);
    }

    public void setActionVisible(int actionId, boolean visible) {
        View view = viewCache.get(actionId);
        if (view != null) {
            // GONE frees the action's slot in the container, so the actions after it shift over.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setActionButtonVisible(int actionId, boolean visible) {
        setActionVisible(actionId, visible);
    }

    public void setActionEnabled(int actionId, boolean enabled) {
        View view = viewCache.get(actionId);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setActionsVisible(boolean visible) {
        // Hides or shows the whole container, so every cached action goes with it; each action's
        // own visibility is left unchanged.
        actionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows or hides the whole action bar. */
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMenuEnabled(boolean enabled) {
        setActionsVisible(enabled);
    }

    /**
     * When hiding, the back text stays visible but is disabled, so it no longer fires onClick.
     * When showing, the 34dp title margin replaces any RIGHT_OF layout, while hiding leaves the
     * title layout as it was.
     */
    public void setLeftIconVisible(boolean visible) {
        backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        setBackTextEnabled(visible);
        if (visible) {
            adjustTitleMargin();
        }
    }

    /**
     * This setter and the ones after it, down to setDisplayEnabled, all forward to
     * setLeftIconVisible with the same flag.
     */
    public void setBackVisible(boolean visible) {
        setLeftIconVisible(visible);
    }

    public void setBackEnabled(boolean enabled) {
        setLeftIconVisible(enabled);
    }

    public void setShowBack(boolean show) {
        setLeftIconVisible(show);
    }

    public void setDisplayBack(boolean display) {
        setLeftIconVisible(display);
    }

    public void showBackButton(boolean show) {
        setLeftIconVisible(show);
    }

    public void setHomeEnabled(boolean enabled) {
        setLeftIconVisible(enabled);
    }

    public void setHomeVisible(boolean visible) {
        setLeftIconVisible(visible);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        setLeftIconVisible(enabled);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        setLeftIconVisible(enabled);
    }

    public void setDisplayHomeAsUp(boolean display) {
        setLeftIconVisible(display);
    }

    public void setDisplayEnabled(boolean enabled) {
        setLeftIconVisible(enabled);
    }

    /**
     * The back text is set to 18dip whatever the flag is. Showing the icon also calls
     * applyLeftIconLayout, which needs titleLayout to be present.
     */
    public void setRightIconVisible(boolean visible) {
        if (rightIcon != null) {
            rightIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (backText != null) {
            backText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }

        if (visible) {
           applyLeftIconLayout();
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * getRootView, getActionBarView and getAnchorView all return the same root view.
     */
    public View getActionBarView() {
        return rootView;
    }

    /**
     * The bar itself; hints and popups are placed below it.
     */
    public View getAnchorView() {
        return rootView;
    }


    /**
     * The direction comes from the current visibility. GONE slides in; VISIBLE or INVISIBLE slides
     * out, and the view becomes GONE when the animation ends. If this is called again while an
     * out-animation is running, the view is not yet GONE, so the out-animation starts again.
     * Exceptions, such as an unknown animation resource, are logged and the bar is left as it was.
     */
    public void toggleSlideAnimation(int inAnimation, int outAnimation) {
        final View target = getRootView();
        if (null == target) {
            return;
        }
        boolean toShow = target.getVisibility() == View.GONE;
        try {
            Animation animation;
            if (toShow) {
                // Made visible before the in-animation starts, so the animation is actually drawn.
                target.setVisibility(View.VISIBLE);
                animation = AnimationUtils.loadAnimation(target.getContext(), inAnimation);
            } else {
                animation = AnimationUtils.loadAnimation(target.getContext(), outAnimation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only at the end, so the bar stays visible while it slides out.
                        target.setVisibility(View.GONE);
                    }
                });
            }

            target.startAnimation(animation);

        } catch (Exception ex) {
            L.error(ex);
        }

    }

    public void setRightTextVisible(boolean visible) {
        rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackTextVisible(boolean visible) {
        backText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void applyLeftIconLayout() {
        // Places the title to the right of right_icon with a 6dp left margin, replacing any
        // earlier params. titleLayout is not null-checked here.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DpAndPxUtils.dpToPx(6), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.right_icon);

        titleLayout.setLayoutParams(layoutParams);
    }

    /**
     * Renders overflow rows itself instead of relying on SimpleAdapter binding. The title comes
     * from the "title" key, the left icon from the "icon" key, and the "enabled" key is a Boolean
     * where a missing value counts as enabled.
     */
    public static class ActionBarOverflowListAdapter extends SimpleAdapter {

        private LayoutInflater inflater;

        private int itemLayout = -1;

        private Context context;

        /**
         * The overflow_icon_size dimension in pixels, cut down to an int. It is used as both the
         * width and height of each row icon.
         */
        private int mIconSize;


        public ActionBarOverflowListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.context = context;
            this.itemLayout = resource;
            this.inflater = LayoutInflater.from(context);
            this.mIconSize = (int) context.getResources().getDimension(R.dimen.overflow_icon_size);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Recycled rows are reused; new rows are inflated without attaching them, and the
                // ListView places them itself.
                view = inflater.inflate(itemLayout, parent, false);
            }
            // A recycled row's old title and icon are cleared before the new entry's values are
            // set, so an entry lacking a key shows nothing for it.
            view.setEnabled(isEnabled(position));

            @SuppressWarnings("unchecked")
            Map<String, Object> entry = (Map<String, Object>) getItem(position);
            TextView textView = (TextView) view.findViewById(R.id.overflow_item_title);
            textView.setText("");
            textView.setCompoundDrawables(null, null, null, null);
            Object title = ActionBarHelper.getMapValue(entry, "title");

            if (title != null) {
                // An Integer is treated as a string resource id. Any other object is shown through
                // toString(), so a Long 5 appears as "5".
                if (title instanceof Integer) {
                    Integer tVal = (Integer) title;
                    textView.setText(tVal);
                } else {
                    textView.setText(title.toString());
                }
            }
            Object icon = ActionBarHelper.getMapValue(entry, "icon");
            if (icon != null) {
                // Only Integer drawable resource ids are used; icons of any other type are
                // ignored.
                if (icon instanceof Integer) {
                    int icVal = (Integer) icon;
                    Drawable drawable = context.getResources().getDrawable(icVal);
                    // Bounds must be set because setCompoundDrawables draws using them, not the
                    // drawable's intrinsic size.
                    drawable.setBounds(0, 0, mIconSize, mIconSize);
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            @SuppressWarnings("unchecked")
            Map<String, Object> entry = (Map<String, Object>) getItem(position);
            // A non-Boolean value under "enabled" throws ClassCastException, and a null entry
            // throws NullPointerException.
            Boolean enabled = (Boolean) entry.get("enabled");
            return enabled == null || enabled;
        }

    }

    /**
     * Selects which DropdownSpinner constructor addDropdownMenu uses: 1 passes 1 as the second
     * argument, any other value uses the one-argument constructor. createOverflowMenu resets it to
     * 0.
     */
    private int dropdownMode = 0;


    /**
     * A null list becomes an empty one. The adapter is installed as a dropdown under actionId and
     * also returned to the caller.
     */
    public ListAdapter createOverflowMenu(int actionId, String title, int icon,
                                          List<Map<String, Object>> data) {
        if (data == null) {
            data = new ArrayList<Map<String, Object>>();
        }
        this.dropdownMode = 0;
        ActionBarOverflowListAdapter overFlowAdapter = new ActionBarOverflowListAdapter(context,
                data, R.layout.overflow_item, new String[]{"title"},
                new int[]{R.id.overflow_item_title});

        addDropdownMenu(actionId, title, icon, overFlowAdapter);
        return overFlowAdapter;
    }

    public ListAdapter setMoreAction(int actionId, String title, int icon,
                                     List<Map<String, Object>> data) {
        return createOverflowMenu(actionId, title, icon, data);
    }

    public ListAdapter setMenuActions(int actionId, String title, int icon,
                                      List<? extends Map<String, Object>> data) {
        // Copies the rows into a new list so that the wildcard-typed input fits the adapter's
        // type; a null input gives an empty menu.
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (data != null) {
            rows.addAll(data);
        }
        return createOverflowMenu(actionId, title, icon, rows);
    }


    /**
     * Returns null for a null map or an empty or null key, and also when the key is absent or
     * mapped to null.
     */
    public static Object getMapValue(Map<String, Object> map, String key) {
        if (map != null && !TextUtils.isEmpty(key)) {
            Object val = map.get(key);
            return val;
        }
        return null;
    }


    /**
     * Any earlier view for this id is removed and the new one is appended at the end of the
     * container. For example, addActionView(5, a) followed by addActionView(5, b) removes a, puts
     * b last and caches b under 5. The id overwrites the view's existing tag, and clicks reach
     * onActionClick with position 0.
     */
    public void addActionView(int actionId, View view) {
        View preView = viewCache.get(actionId);
        if (preView != null) {
            actionContainer.removeView(preView);
        }
        actionContainer.addView(view);
        view.setTag(actionId);
        view.setOnClickListener(this);
        viewCache.put(actionId, view);
    }

    public void setActionView(int actionId, View view) {
        addActionView(actionId, view);
    }

    public void setRightView(int actionId, View view) {
        addActionView(actionId, view);
    }

    /**
     * 添加Action Icon
     */
    public void addActionIcon(int actionId, String title, int icon) {
        View view = viewCache.get(actionId);
        if (view != null) {
            actionContainer.removeView(view);
        }
        // The action_icon layout's root must be an ImageView, because of the cast below.
        view = inflater.inflate(R.layout.action_icon, actionContainer, false);
        ((ImageView) view).setImageResource(icon);
        actionContainer.addView(view);
        view.setTag(actionId);
        view.setOnClickListener(this);
        viewCache.put(actionId, view);
    }

    /**
     * addAction, addRightAction and setActionIcon all delegate to addActionIcon with the same
     * arguments.
     */
    public void addAction(int actionId, String title, int icon) {
        addActionIcon(actionId, title, icon);
    }

    public void addRightAction(int actionId, String title, int icon) {
        addActionIcon(actionId, title, icon);
    }

    public void setActionIcon(int actionId, String title, int icon) {
        addActionIcon(actionId, title, icon);
    }

    /**
     * Replaces any earlier view for the id. An icon of -1 puts a text spinner directly in the
     * container. Any other icon puts a textless spinner under an ImageView inside an icon-sized
     * FrameLayout; tapping the image clicks the spinner, which opens its popup. The spinner
     * carries the id tag used by onSelected, and the FrameLayout is what gets cached.
     */
    public void addDropdownMenu(int actionId, String title, int icon, ListAdapter adapter) {
        View view = viewCache.get(actionId);
        if (view != null) {
            actionContainer.removeView(view);
        }
        view = null;
        DropdownSpinner spinner = null;
        if (this.dropdownMode == 1) {
            spinner = new DropdownSpinner(this.context, 1);
        } else {
            spinner = new DropdownSpinner(this.context);
        }
        spinner.setOnDropdownClickListener(this);
        spinner.setTag(actionId);
        // -1 is the marker for a text-only menu that shows title instead of an image.
        if (icon == -1) {
            spinner.setText(title);
            spinner.setTextColor(context.getResources().getColor(R.color.action_text_color));
            spinner.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            spinner.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            int pharpsPadding = DpAndPxUtils.dpToPx(12);
            spinner.setPadding(pharpsPadding, 0, pharpsPadding, 0);
            spinner.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionContainer.addView(spinner, lp);
            view = spinner;
        } else {
            int size = (int) context.getResources().getDimension(R.dimen.action_icon_size);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(size, size);
            FrameLayout baseFrameLayout = new FrameLayout(this.context);
            baseFrameLayout.setLayoutParams(lp);

            spinner.setBackgroundColor(Color.TRANSPARENT);
            spinner.setNoText(true);
            // Both children share the same size. The ImageView is added later, so it is drawn on
            // top and takes the taps.
            baseFrameLayout.addView(spinner, lp2);
            ImageView imageView = new ImageView(this.context);
            imageView.setImageResource(icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            final DropdownSpinner spinnerRef = spinner;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActionBarHelper.this.context != null) {
                        spinnerRef.performClick();
                    }
                }
            });
            baseFrameLayout.addView(imageView, lp2);

            actionContainer.addView(baseFrameLayout, lp);
            view = baseFrameLayout;
        }
        spinner.setNoText(true);
        // getItemText returns null for every row in the wrapped adapter.
        spinner.setDropdownAdapter(new DropdownSpinner.DropdownAdapter(adapter) {

            @Override
            public String getItemText(ListAdapter adapter, int position) {
                return null;
            }
        });
        spinner.getListPopupWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.overflow_popup_background));
        // For icon menus, getActionView returns this FrameLayout, not the spinner.
        viewCache.put(actionId, view);
    }

    /**
     * 添加Action Custom View
     */
    public void addCustomView(int actionId, View view) {
        // Unlike addActionView, the view is neither tagged nor given this helper as its click
        // listener, so its clicks never reach OnActionCallbacks.
        View oldView = viewCache.get(actionId);
        if (oldView != null) {
            actionContainer.removeView(oldView);
        }
        actionContainer.addView(view);
        viewCache.put(actionId, view);

    }

    public void setCustomView(int actionId, View view) {
        addCustomView(actionId, view);
    }

    public void addActionButton(int actionId, int res) {
        // The styled button goes through addActionView, so its clicks report actionId with
        // position 0.
        Button button = createActionButton(context);
        button.setText(res);
        addActionView(actionId, button);
    }

    public void addActionButtonText(int actionId, String text) {
        Button button = createActionButton(context);
        button.setText(text);
        addActionView(actionId, button);
    }

    public void addActionButton(int actionId, String title, int icon) {
        addActionIcon(actionId, title, icon);
    }

    /**
     * These addAction, addTextAction and addMenuItem overloads forward to the two button builders
     * by argument type.
     */
    public void addAction(int actionId, String text) {
        addActionButtonText(actionId, text);
    }

    public void addAction(int actionId, int res) {
        addActionButton(actionId, res);
    }

    public void addTextAction(int actionId, String text) {
        addActionButtonText(actionId, text);
    }

    public void addTextAction(int actionId, int res) {
        addActionButton(actionId, res);
    }

    public void addMenuItem(int actionId, String text) {
        addActionButtonText(actionId, text);
    }

    @Override
    public void onClick(View view) {

        L.info(this,"action onclick " + view.getTag());
        // The interceptor is checked before any view is matched, so an intercepted click is not
        // dispatched, even on the back controls.
        boolean shouldIntercept = clickInterceptor != null && clickInterceptor
                .shouldIntercept();
        if (shouldIntercept && !interceptBypassed) {
            if (clickInterceptor != null) {
                clickInterceptor.interceptClick(context);
            }
            return;
        }
        // The check is by view id first, then by Integer tag; a view with neither a known id nor
        // an Integer tag is ignored.
        if (view.getId() == R.id.back_icon || view.getId() == R.id.back_text) {
            dispatchBackClick();
        } else if (view.getId() == R.id.right_text) {
            dispatchPublishClick();
        } else {
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer) {
                dispatchActionClick((Integer) tag, 0);
            }
        }
    }

    /**
     * The button is transparent, with 12dp padding on every side and 13sp text in
     * action_text_color.
     */
    private Button createActionButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        int paddingSize = DpAndPxUtils.dpToPx(12);
        button.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        button.setTextColor(context.getResources().getColor(R.color.action_text_color));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return button;
    }

    @Override
    public void onSelected(DropdownSpinner spinner, int position) {
        // The layout's own overflow spinner reports the fixed id 100002. Spinners made by
        // addDropdownMenu report the id in their tag, together with the selected row.
        if (dropdownSpinner == spinner) {
            dispatchActionClick(100002, position);
        } else {
            Object tag = spinner.getTag();
            if (tag != null && tag instanceof Integer) {
                dispatchActionClick((Integer) tag, position);
            }
        }
    }

    public ViewGroup getActionContainer() {
        return actionContainer;
    }

    public View getActionView(int actionId) {
        // Returns null for an id that was never added.
        return viewCache.get(actionId);
    }

    public View findActionView(int actionId) {
        return getActionView(actionId);
    }

    public View getMenuItemView(int actionId) {
        return getActionView(actionId);
    }

    public static View createActionView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching; the caller adds it to a parent and then passes it to the
        // constructor as rootView.
        View view = inflater.inflate(R.layout.action_bar, parent, false);
        return view;
    }

    /**
     * 取得Progress Bar
     */
    public ProgressBar getProgressBar() {
        if (rootView != null) {
            // Looked up on each call; returns null when the layout has no progress_bar, in which
            // case setLoading does nothing.
            return (ProgressBar) rootView.findViewById(R.id.progress_bar);
        }
        return null;
    }

    public void setLoading(boolean loading) {
        ProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
