/*
 * Builds the rows of a filter list from DataBean entries that are added with addItem, emptied with
 * clear, and looked up by position or by type code. Each bean's viewType picks its layout: 0 gives
 * a group header, and any other value gives a setting row. One header title gets a VIP button that
 * opens the VIP product screen for vip types 0 and 7. A setting row shows a checkbox for type 36
 * and a text value for any other type, with a filter icon when that value means no limit.
 * setEnabled turns clicks on or off for every row at once.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {
    /**
     * A value is trimmed and then compared with these two texts; a match with either one shows the
     * filter icon on a text row.
     */
    public static final String NO_LIMIT_TEXT = ResUtil.getString(R.string.no_limit_text);
    public static final String UNLIMITED_TEXT = ResUtil.getString(R.string.unlimited_text);
    Context context;
    /**
     * Rows in display order, so an adapter position is used directly as an index into this list.
     */
    List<DataBean> items = new ArrayList();
    private boolean enabled = true;
    /**
     * Set once in the constructor; it decides only how header rows are padded.
     */
    private boolean withPadding = false;

    /**
     * viewType selects the layout (0 is a header). type is a code that findByCode searches, and
     * codes 36 and 61 change how a row is drawn. visible shows the divider line, and value holds
     * either the shown text or "true"/"false" for type 36.
     */
    public static class DataBean {
        public boolean visible = false;
        public int viewType;
        public String title;
        public String value;
        public int type;
    }

    public FilterListAdapter(Context context, boolean withPadding) {
        this.context = context;
        this.withPadding = withPadding;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean isEnabled(int position) {
        return enabled;
    }

    /**
     * Headers (viewType 0) and setting rows use two layouts, and the list recycles each kind on
     * its own.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        TextView rightInfo;
        TextView sideTitle;
        int padding;
        // A recycled convertView keeps whatever was set on it for an earlier bean of the same
        // type, so each branch below resets the visibility and alignment it changes.
        int typeCheck = getItemViewType(position);
        DataBean data = items.get(position);
        if (convertView == null) {
            if (typeCheck == 0) {
                convertView = View.inflate(this.context, R.layout.layout_filter_group_item, null);
            } else {
                convertView = View.inflate(this.context, R.layout.filter_description_check, null);
            }
        }
        if (typeCheck == 0) {
            TextView groupTitle = (TextView) convertView.findViewById(R.id.text);
            // Without padding the header title loses its compound drawables; with padding the row
            // gets 10dp on top and the title gets 19dp above and below.
            if (!this.withPadding) {
                groupTitle.setCompoundDrawables(null, null, null, null);
            } else {
                convertView.setPadding(0, Utils.dipToPx(this.context, 10.0f), 0, 0);
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) groupTitle.getLayoutParams();
                padding = Utils.dipToPx(this.context, 19.0f);
                groupTitle.setPadding(0, padding, 0, padding);
            }
            // Only the header whose title equals this string resource shows the VIP button; every
            // other header hides it, which also clears a button left visible on a recycled view.
            if (this.context.getString(R.string.title_other_regionality).equals(data.title)) {
                Button button = (Button) convertView.findViewById(R.id.vip_btn);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent vipIntent = null;
                        // Types 0 and 7 both open VipMemberProductFragment and differ only in the
                        // title text; any other type still records the two events but opens
                        // nothing.
                        int type = ProfileTableUtils.getVipType(FilterListAdapter.this.context);
                        AnchorUtil.onEvent("app_index_opensvipfromcondition");
                        AnchorUtil.reportVipGuide(FilterListAdapter.this.context, 0);
                        if (type == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[0]);
                            bundle.putString("title", FilterListAdapter.this.context.getString(R.string.vip_profile_buy_vip_open_hint));
                            vipIntent = SingleFragmentHelper.createIntentByName(FilterListAdapter.this.context, VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                        } else if (type == 7) {
                            Bundle bundle = new Bundle();
                            bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[0]);
                            bundle.putString("title", FilterListAdapter.this.context.getString(R.string.write_buy_vip));
                            vipIntent = SingleFragmentHelper.createIntentByName(FilterListAdapter.this.context, VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                        }
                        if (vipIntent != null) {
                            FilterListAdapter.this.context.startActivity(vipIntent);
                        }
                    }
                });
            } else {
                convertView.findViewById(R.id.vip_btn).setVisibility(View.GONE);
            }
            groupTitle.setText(data.title);
        } else {
            padding = Utils.dipToPx(this.context, 14.0f);
            // A row that is not last puts its 14dp side inset on the whole row. The last row moves
            // that inset onto the description view and sets the row's own padding to zero.
            if (position != this.items.size() - 1) {
                convertView.setPadding(padding, 0, padding, 0);
                view = convertView.findViewById(R.id.filter_description);
                view.setPadding(0, 0, 0, 0);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                view = convertView.findViewById(R.id.filter_description);
                view.setPadding(padding, 0, padding, 0);
            }
            View titleView = convertView.findViewById(R.id.filter_title);
            View line = convertView.findViewById(R.id.filter_item_line);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.filter_icon);
            TextView descriptionLeft = (TextView) convertView.findViewById(R.id.filter_text);
            rightInfo = (TextView) convertView.findViewById(R.id.filter_text_flip);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.filter_check_btn);
            View icon = convertView.findViewById(R.id.filter_text_flip_read);
            // Type 61 hides the side title, drops ALIGN_PARENT_RIGHT and
            // left-aligns the text.
            if (data.type == 61) {
                convertView.findViewById(R.id.filter_text_flip_title).setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                descriptionLeft.setGravity(Gravity.LEFT);
            } else {
                sideTitle = (TextView) convertView.findViewById(R.id.filter_text_flip_title);
                // Runs only when a recycled type-61 view hid the title: ALIGN_PARENT_RIGHT is set
                // back to TRUE and the text right-aligned.
                if (sideTitle.getVisibility() != View.VISIBLE) {
                    sideTitle.setVisibility(View.VISIBLE);
                    ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    descriptionLeft.setGravity(Gravity.RIGHT);
                }
                sideTitle.setText(data.title);
            }
            // The icon is hidden first so a recycled row never keeps it; only an unlimited-style
            // value shows it again below.
            iconView.setVisibility(View.GONE);
            if (data.type == 36) {
                descriptionLeft.setVisibility(View.GONE);
                rightInfo.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                // Any value other than exactly "true", null included, leaves the box unchecked.
                if ("true".equals(data.value)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                icon.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                rightInfo.setVisibility(View.GONE);
                descriptionLeft.setVisibility(View.VISIBLE);
                String tempValue = null;
                // The trim is used only for the comparison, and the untrimmed value is what is
                // displayed. A null value stays null and matches neither text, so the icon stays
                // hidden.
                if (data.value != null) {
                    tempValue = data.value.trim();
                }
                if (UNLIMITED_TEXT.equals(tempValue) || NO_LIMIT_TEXT.equals(tempValue)) {
                    iconView.setVisibility(View.VISIBLE);
                }
                descriptionLeft.setText(data.value);
                // Moves the title view to the top of its parent's drawing order, above the
                // description it may overlap.
                titleView.bringToFront();
            }
            // 8 and 0 are View.GONE and View.VISIBLE, so the divider shows only when data.visible
            // is true.
            line.setVisibility(!data.visible ? 8 : 0);
        }
        return convertView;
    }

    /**
     * Returns the bean's viewType, or 0 when the list or the bean is null. An exception, such as a
     * position out of range, is logged and also gives 0, so the header layout is used.
     */
    public int getItemViewType(int position) {
        int item_view_type = 0;
        try {
            if (!(this.items == null || this.items.get(position) == null)) {
                item_view_type = this.items.get(position).viewType;
            }
        } catch (Exception e) {
            L.error(e);
        }
        return item_view_type;
    }

    public void addItem(DataBean bean) {
        items.add(bean);
    }

    public void clear() {
        items.clear();
    }

    public DataBean getBean(int position) {
        return items.get(position);
    }

    /**
     * Linear scan that returns the first bean whose type equals code, or null when none does; a
     * later bean with the same code is never found.
     */
    public DataBean findByCode(int code) {
        for (int i = 0; i < items.size(); i++) {
            DataBean dataBean = items.get(i);
            if (code == dataBean.type) {
                return dataBean;
            }
        }
        return null;
    }
}
