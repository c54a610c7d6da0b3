/*
 * Holds paging, loading, editing and selection state in protected fields for subclasses to read
 * and change. It also offers one static helper that turns epoch milliseconds into month-day
 * hour-minute text.
 */
package com.netease.huatian.module.profile;

import com.netease.huatian.common.log.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;


public abstract  class ProfileFragment  {
	protected int pageIndex=0;
    protected boolean isLoading=false;
    protected int pageCount=0;
    protected boolean showHeader=true;
    protected boolean showFooter=true;
    protected boolean enableRefresh=true;
    protected String defaultTitle = Constant.DEFAULT_TAG;
    protected int scrollOffset=0;
    protected boolean isEditing=false;
    protected boolean isSaving=false;
    protected boolean showEmptyView=true;
    protected boolean hasMore=false;
    protected int itemCount=0;
    /**
     * Starts at -1, which lies outside the range of any list index.
     */
    protected int selectedPosition=-1;
    /**
     * Each entry maps string keys to values of any type. The list is created with the instance, so
     * it is not null when a subclass first reads it.
     */
    protected ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    protected boolean isChanged=false;

    protected String currentKey = null;
    protected int startPage = 1;
    protected String errorMessage = null;
    protected String lastValue = null;
    protected int currentPage = 1;
    protected String searchText = "";
    protected boolean isVisible = false;
    protected boolean isSelected = false;
    protected boolean isEnabled = false;
    protected int lastPosition = -1;
    protected final int maxCount = 2;
    private boolean initialized = true;
    protected Boolean cachedFlag = false;

    /**
     * Builds a new SimpleDateFormat on every call because instances of that class are not
     * thread-safe. The text uses the default time zone and locale, so the same millis can print
     * differently on different devices.
     */
    public static String formatTime(long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM月dd日 HH时mm分");

        return formatter.format(new Date(millis));
    }
}
