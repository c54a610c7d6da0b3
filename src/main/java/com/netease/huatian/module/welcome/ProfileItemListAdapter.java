/*
 * Renders profile rows for a ListView in two layouts chosen by each DataBean's type: type 0 is a
 * plain text header that may carry an open or upgrade VIP button, and any other type is a
 * title/value filter row. Filter rows change by profileItem: BOTH_MATCH shows a checkbox, AVATAR
 * parses a "url,state" value into a round image plus a review badge, and other rows flag
 * placeholder values with a red icon. setItems replaces the backing list and triggers a redraw.
 * getItem and getItemId carry no data, so callers read rows through getBean or findBean.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileShowItem;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.VipUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ProfileItemListAdapter extends BaseAdapter {
    private Context context;
    private List<DataBean> items = new ArrayList<DataBean>();
    private boolean enabled = true;
    /**
     * Resolved once when the class loads; a row whose trimmed value equals either string counts as
     * unfilled and gets the red icon.
     */
    private static final String fillInText = ResUtil.getString(R.string.please_fill_in);
    private static final String choiceText = ResUtil.getString(R.string.please_choice);

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProfileItemType{}
    /**
     * Only affects header rows: true adds 10dp outer top padding and 19dp vertical text padding,
     * false strips the text's compound drawables.
     */
    private boolean withPadding;

    public ProfileItemListAdapter(Context context, boolean withPadding) {
        this.context = context;
        this.withPadding = withPadding;
    }

    /**
     * The button is shown only when the row title equals the vip_slogan0 string. Any other row
     * hides it, which matters because a recycled header view may still have it visible from an
     * earlier bind.
     */
    private void  bindVipButton(View view,DataBean data){
        if (context.getString(R.string.vip_slogan0).equals(data.title)) {
            Button openVipButton = (Button) view.findViewById(R.id.open_vip_button);
            openVipButton.setVisibility(View.VISIBLE);
            openVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event and guide report fire on every click, but an activity
                    // starts only for modes 0 and 7; for any other mode the intent stays null and
                    // nothing opens.
                    int mode = VipUtils.getVipType();
                    AnchorUtil.onEvent("app_index_opensvipfromcondition");
                    AnchorUtil.reportVipGuide(context,0);
                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("vipfrom",AnchorUtil.vipGuideEvents[0]);
                    bundle.putString("buyfrom","svip_home_condition");
                    // Both branches open the same fragment with the same source extras and differ
                    // only in the title string passed in the bundle.
                    if(mode==0){

                        bundle.putString("title",context.getString(R.string.open_vip));
                        intent = SingleFragmentHelper.createIntentByName(context, VipMemberProductFragment.class.getName(),
                                "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);

                    }else if(mode == 7) {

                        bundle.putString("title",context.getString(R.string.upgrade_vip));
                        intent = SingleFragmentHelper.createIntentByName(context, VipMemberProductFragment.class.getName(),
                                "VipMemberProductFragment", bundle , null, BaseFragmentActivity.class);

                    }

                    if(intent != null){

                        context.startActivity(intent);

                    }
                }
            });
        } else {
            view.findViewById(R.id.open_vip_button).setVisibility(View.GONE);
        }


    }

    /**
     * Goes straight to List.get, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public DataBean getBean(int position) {
        return items.get(position);
    }

    /**
     * Matches by reference (==), not equals, and returns the first row holding that exact item, or
     * null if none does.
     */
    public DataBean findBean(ProfileShowItem item) {
        for (int i = 0; i < items.size(); i++) {
            DataBean dataBean = items.get(i);
            if (item == dataBean.profileItem) {
                return dataBean;
            }
        }
        return null;
    }

    /**
     * The internal list is cleared and refilled rather than replaced, so later changes to the
     * caller's list do not reach the adapter; null leaves it empty.
     */
    public void setItems(List<DataBean> datas) {
        items.clear();
        if (datas == null) {
            notifyDataSetChanged();
            return;
        }
        items.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Applies to every row at once, since isEnabled ignores the position. No notifyDataSetChanged
     * is made here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return enabled;
    }

    @Override
    public int getCount() {
        // The field is set at construction and only cleared or refilled afterwards, so the null
        // branch is never taken in the shown code.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null for every position; read rows with getBean instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Each DataBean.type must be 0 or 1, because the ListView only keeps two recycling pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry falls back to type 0. getView would still fail on it, though, because it
        // reads data.title.
        if (items != null && items.get(position) != null) {
            return items.get(position).type;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        DataBean data = items.get(position);

        View view = convertView;
        // A layout is inflated only when there is no view to reuse. A convertView is trusted to
        // already have the layout for this type, so a type outside 0..1 would break that match.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId;
            if (itemType == 0) {
                layoutId = R.layout.base_text_layout;
            } else {
                layoutId = R.layout.filter_list_item;
            }
            view = inflater.inflate(layoutId, parent, false);
        }
        if (itemType == 0) {
            TextView text = (TextView) view.findViewById(R.id.text);
            if (!withPadding) {
                text.setCompoundDrawables(null, null, null, null);
            } else {
                view.setPadding(0, DpAndPxUtils.dpToPx(10.0F), 0, 0);
                text.setPadding(0, DpAndPxUtils.dpToPx(19.0F), 0, DpAndPxUtils.dpToPx(19.0F));
            }
            text.setText(data.title);
            bindVipButton(view,data);
        } else {
            // Horizontal padding moves between the row and its inner content. Every row except the
            // last pads the outer view by 14dp; the last row pads only filter_content, so its
            // outer view, and so the divider, spans the full width.
            int padding = DpAndPxUtils.dpToPx(14.0F);
            if (position != items.size() - 1) {
                view.setPadding(padding, 0, padding, 0);
                view.findViewById(R.id.filter_content).setPadding(0, 0, 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
                view.findViewById(R.id.filter_content).setPadding(padding, 0, padding, 0);
            }

            View filterValueLayout = view.findViewById(R.id.filter_value_layout);
            View verificationIcon = view.findViewById(R.id.verification_icon);
            ImageView redIcon = (ImageView) view.findViewById(R.id.red_icon);
            TextView filterValue = (TextView) view.findViewById(R.id.filter_value);
            ImageView filterImageValue = (ImageView) view.findViewById(R.id.filter_image_value);
            TextView describe = (TextView) view.findViewById(R.id.describe);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_item_value);
            View divide = view.findViewById(R.id.filter_divider);
            // MONO_LOG hides the title and frees the value from the right edge with start gravity.
            // The else branch undoes this only when it finds the title hidden, which happens when
            // the view was recycled from a MONO_LOG row.
            if (data.profileItem == ProfileItem.MONO_LOG) {
                view.findViewById(R.id.filter_title).setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterValueLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                filterValue.setGravity(Gravity.START);
            } else {
                TextView filterTitle = (TextView) view.findViewById(R.id.filter_title);
                boolean isVisible = filterTitle.getVisibility() == View.VISIBLE;
                if (!isVisible) {
                    filterTitle.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterValueLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    filterValue.setGravity(Gravity.END);
                }
                filterTitle.setText(data.title);
            }
            // Reset on every bind because recycled views may still show the avatar image or red
            // icon from their previous row.
            filterImageValue.setVisibility(View.GONE);
            redIcon.setVisibility(View.GONE);

            if (data.profileItem == ProfileItem.BOTH_MATCH) {
                filterValue.setVisibility(View.GONE);
                describe.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                verificationIcon.setVisibility(data.verified ? View.VISIBLE : View.GONE);
                RelativeLayout checkContent = (RelativeLayout) view.findViewById(R.id.filter_content);
                LinearLayout.LayoutParams checkParams = (LinearLayout.LayoutParams) checkContent.getLayoutParams();
                checkParams.bottomMargin = DpAndPxUtils.dpToPx(10.0F);
                checkParams.topMargin = DpAndPxUtils.dpToPx(10.0F);
                checkContent.setLayoutParams(checkParams);
                // Only the exact lowercase string "true" checks the box; null, "TRUE" or any other
                // value leaves it unchecked.
                if ("true".equals(data.value)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            } else {
                divide.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                describe.setVisibility(View.GONE);
                filterValue.setVisibility(View.VISIBLE);
                // The trimmed copy is used only for the placeholder test. The text view gets the
                // untrimmed value, so " please fill in " still raises the red icon.
                String value = null;
                if(data.value != null){
                    value = data.value.trim();
                }
                if (choiceText.equals(value)
                        || fillInText.equals(value)){
                    redIcon.setVisibility(View.VISIBLE);
                }
                filterValue.setText(data.value);
                filterValue.setCompoundDrawables(null, null, null, null);
                filterValueLayout.bringToFront();
                verificationIcon.setVisibility(data.verified ? View.VISIBLE : View.GONE);

                // This is the default vertical margin for filter_content. Only an avatar value
                // that splits into exactly two parts lowers it to 3dp, to make room for the 35dp
                // image.
                int margin = DpAndPxUtils.dpToPx(10.0F);
                if (data.profileItem == ProfileItem.AVATAR && data.value != null) {
                    // avatar value is "url,state"
                    String srcStr = data.value;
                    // A value such as "a.jpg,2" yields url "a.jpg" and state 2. A value with no
                    // comma, or with more than one, skips the image block and keeps the text and
                    // the 10dp margin.
                    String[] src = srcStr.split(",");
                    if (src.length == 2) {
                        margin = DpAndPxUtils.dpToPx(3.0F);
                        filterImageValue.setVisibility(View.VISIBLE);
                        filterValue.setVisibility(View.VISIBLE);
                        // Sex 1 picks the male default avatar and any other value the female one;
                        // the choice is only used as the loader's fallback image.
                        int sex = Integer.valueOf(UserInfoManager.getManager().getUserPageInfo().sex);
                        boolean man = sex == 1;

                        int imageSize = DpAndPxUtils.dpToPx(35.0F);
                        int defaultResId = man ? R.drawable.base_avatar_default_bg : R.drawable.base_avatar_default_woman_bg;

                        // Setting the round radius equal to the 35dp size makes the center-cropped
                        // image draw as a circle.
                        Builder builder = ImageLoaderApi.Default.fromContext(context);
                        builder.setSize(imageSize, imageSize);
                        builder.setCenterCrop(true);
                        builder.setRoundRadius(imageSize);
                        builder.setUrl(src[0]);
                        builder.setFallbackResId(defaultResId);
                        builder.into(filterImageValue);

                        Drawable drawable = null;
                        // Integer.valueOf throws NumberFormatException if the second part is not
                        // an integer.
                        int state = Integer.valueOf(src[1]);
                        // State 0 shows the in-review icon with empty text, and states 2 and 3
                        // show the fake_avatar text with the unreal icon. Any other state hides
                        // the value and leaves drawable null, so setCompoundDrawables below clears
                        // any stale icon.
                        if (state == 0) {
                            filterValue.setText("");
                            drawable = ResUtil.getDrawableWithBounds(R.drawable.profile_detail_avatar_inreview_icon);
                        }else if (state == 2 || state == 3) {
                            filterValue.setText(R.string.fake_avatar);
                            drawable = ResUtil.getDrawableWithBounds(R.drawable.profile_detail_avatar_unreal_icon);
                        } else {
                            filterValue.setVisibility(View.GONE);
                        }
                        filterValue.setCompoundDrawables(drawable, null, null, null);
                    }
                }

                // Applied on every filter bind so recycled views pick up this row's 3dp or 10dp
                // margin.
                RelativeLayout filterContent = (RelativeLayout) view.findViewById(R.id.filter_content);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterContent.getLayoutParams();
                layoutParams.bottomMargin = margin;
                layoutParams.topMargin = margin;
                filterContent.setLayoutParams(layoutParams);
            }
        }
        return view;
    }

    /**
     * Plain row holder. type selects the layout, and how value is read depends on profileItem:
     * "true" for BOTH_MATCH, "url,state" for AVATAR, display text otherwise.
     */
    public static class DataBean {
        public int type;
        public String title;
        public String value;
        public boolean verified = false;
        public ProfileShowItem profileItem;
    }
}
