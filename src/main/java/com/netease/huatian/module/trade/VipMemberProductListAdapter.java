/*
 * Builds the rows of one VIP product list from a flat list of VipBean entries, each tagged with a
 * type string (price, price_without_desc, string, privilege, bar, more, banner). That tag picks
 * both the layout getView inflates and the branch bindView fills. Callers fill the list with
 * addBean or empty it with clear, then the ListView calls getView, which reuses a recycled row
 * only when its tag matches the bean's type. When the adapter is buyable, price rows start an
 * order through startOrder, which is gated by the static orderInProgress flag shared by every
 * instance.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.jsonbean.JSNOPrivilege;
import com.netease.huatian.jsonbean.JSNOVipProduct;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class VipMemberProductListAdapter extends BaseAdapter {

    Context context;
    /**
     * When false, price rows get a grey button and no order listeners, so no order can start from
     * this list.
     */
    boolean buyable;
    /**
     * 0 picks the super-member label text and the svipBuy order source; any other value picks the
     * member label and vipBuy.
     */
    int memberType;

    /**
     * Rows in display order; getView, bindView and startOrder index it directly by list position.
     */
    ArrayList<VipBean> beans = new ArrayList<VipBean>();
    // Set once an order is started so that repeated taps do not create further orders
    public static boolean orderInProgress;
    /**
     * Loads privilege icons; its fallback bitmap is decoded from the avatar resource given by
     * MessageUtils.
     */
    NetworkImageFetcher imageFetcher;
    /**
     * Created when the first banner row is bound, sized to screen width by 80dp, then shared by
     * later banner rows.
     */
    NetworkImageFetcher bannerFetcher;
    /**
     * Passed unchanged to each order task this adapter creates.
     */
    public String fromPage;

    public VipMemberProductListAdapter(Context context, int type, boolean buyable, String fromPage) {
        this.context = context;
        imageFetcher = new NetworkImageFetcher(
                context,
                ImgUtils.decodeResourceSafe(context.getResources(), MessageUtils.getAvatarResId(context))
        );
        this.memberType = type;
        this.buyable = buyable;
        this.fromPage = fromPage;
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Gives true only when the bean at position holds a JSNOVipProduct whose promotion text has
     * non-whitespace content; positions past the end, null beans and other data types give false.
     */
    private boolean hasPromotion(int position) {
        if (beans.size() > position) {
            VipBean bean = beans.get(position);
            if (bean != null) {
                Object data = bean.data;
                if (data instanceof JSNOVipProduct) {
                    JSNOVipProduct product = (JSNOVipProduct) data;
                    if (!TextUtils.isEmpty(product.getPromotionDesc()) && !TextUtils.isEmpty(product.getPromotionDesc().trim())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VipBean bean = beans.get(position);
        View rtn = null;

        // A view is only reused when it was inflated for the same item type (stored as its tag)
        if (convertView != null && Utils.isStringEqualSafe(bean.type, (String) convertView.getTag())) {
            // Detaches the recycled row from any parent it still has before it is rebound and
            // returned.
            ViewGroup vg = (ViewGroup) convertView.getParent();
            if (vg != null) {
                vg.removeView(convertView);
            }
            bindView(convertView, position);
            rtn = convertView;
        } else {
            // Each type string maps to its own layout; the tag set below is what later lets this
            // row be recycled for the same type only.
            if (Utils.isStringEqualSafe("price", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_price, null);
            } else if (Utils.isStringEqualSafe("price_without_desc", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_price_without_desc, null);
            } else if (Utils.isStringEqualSafe("string", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_string, null);
            } else if (Utils.isStringEqualSafe("privilege", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_privilege, null);
            } else if (Utils.isStringEqualSafe("bar", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_bar, null);
            } else if (Utils.isStringEqualSafe("more", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_more, null);
            } else if (Utils.isStringEqualSafe("banner", bean.type)) {
                rtn = LayoutInflater.from(context).inflate(R.layout.item_vip_product_banner, null);
            }

            bindView(rtn, position);
            if (rtn != null) {
                rtn.setTag(bean.type);
            }
        }

        return rtn;
    }

    /**
     * Fills an inflated row from the bean at position, casting bean.data by type: JSNOVipProduct
     * for price rows, CharSequence for string, a JSNOPrivilege list for privilege, Integer for bar
     * and more, and any object turned into text for banner.
     */
    private void bindView(View view, final int position) {
        VipBean bean = beans.get(position);

        if (Utils.isStringEqualSafe("price", bean.type) || Utils.isStringEqualSafe("price_without_desc", bean.type)) {
            JSNOVipProduct product = (JSNOVipProduct) bean.data;

            if (product != null) {
                if (!TextUtils.isEmpty(product.introduction)) {
                    SpannableString spannableString = new SpannableString(product.introduction);
                    // The first character is drawn at 20dp and the rest at 12dp: for an
                    // introduction of "3 months", "3" is large and " months" small. A
                    // one-character text gets an empty second span.
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(context, 20.0F)), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(Utils.dipToPx(context, 12.0F)), 1,
                            product.introduction.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) view.findViewById(R.id.time)).setText(spannableString);
                }

                ((TextView) view.findViewById(R.id.txt_rmb)).setText("¥" + product.rmb);
                TextView mTvOriginMoney = (TextView) view.findViewById(R.id.txt_origin_rmb);
                // The struck-through original price is hidden when no original amount is given.
                if (TextUtils.isEmpty(product.originAmount)) {
                    mTvOriginMoney.setVisibility(View.GONE);
                } else {
                    mTvOriginMoney.setVisibility(View.VISIBLE);
                }

                mTvOriginMoney.setText(product.originAmount);

                mTvOriginMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

                ((Button) view.findViewById(R.id.btn_buy)).setText(product.buttonName);

                // True only when the promotion text is non-empty and not all whitespace, the same
                // test hasPromotion applies.
                boolean hasPromotion = !TextUtils.isEmpty(product.getPromotionDesc()) && (product.getPromotionDesc() == null || !TextUtils.isEmpty(product.getPromotionDesc().trim()));

                // Order label: button name, the member-type label, then the introduction in
                // brackets, with "再" plus the promotion text added before the closing bracket when
                // there is a promotion. The click listeners below capture it.
                final String label = product.buttonName + (memberType == 0 ? context.getString(R.string.buy_vip_label_super) : context.getText(R.string.buy_vip_label_member)) + "(" + product.introduction +
                        (hasPromotion ? ("再" + product.getPromotionDesc()) : "")
                        + ")";
                // The button and the row container start the same order, so a tap anywhere on the
                // row buys.
                if (buyable) {
                    view.findViewById(R.id.btn_buy).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startOrder(position, label);
                                }
                            });
                    view.findViewById(R.id.container).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startOrder(position, label);
                                }
                            });
                    ((Button) view.findViewById(R.id.btn_buy)).setTextColor(context.getResources().getColor(R.color.white));
                    ((Button) view.findViewById(R.id.btn_buy)).setBackgroundResource(R.drawable.icon_vip_price_buy);
                    ((Button) view.findViewById(R.id.btn_buy)).setPadding(Utils.dipToPx(context, 10.0F), Utils.dipToPx(context, 5.0F),
                            Utils.dipToPx(context, 10.0F), Utils.dipToPx(context, 5.0F));
                } else {
                    ((Button) view.findViewById(R.id.btn_buy)).setTextColor(context.getResources().getColor(R.color.expression_forbidn));
                    ((Button) view.findViewById(R.id.btn_buy)).setBackgroundResource(R.drawable.btn_darkgray);
                    ((Button) view.findViewById(R.id.btn_buy)).setPadding(Utils.dipToPx(context, 10.0F), Utils.dipToPx(context, 5.0F),
                            Utils.dipToPx(context, 10.0F), Utils.dipToPx(context, 5.0F));
                    view.findViewById(R.id.btn_buy).setOnClickListener(null);
                    view.setOnClickListener(null);
                }

                View radioButton = view.findViewById(R.id.img_vip_price_radio_button);
                View radioButtonGray = view.findViewById(R.id.img_vip_price_radio_button_gray);
                // The selected flag decides which of the two radio images is shown; one is always
                // visible and the other gone.
                if (bean.selected) {
                    radioButtonGray.setVisibility(View.GONE);
                    radioButton.setVisibility(View.VISIBLE);
                } else {
                    radioButtonGray.setVisibility(View.VISIBLE);
                    radioButton.setVisibility(View.GONE);
                }
                // With a promotion, the promotion text is shown and price_desc is left untouched;
                // otherwise price_desc, if the layout has one, gets priceDesc or is blanked so a
                // recycled row shows no earlier text.
                if (hasPromotion(position)) {
                    TextView tvPromotionDesc = (TextView) view.findViewById(R.id.tv_promotion);
                    tvPromotionDesc.setText(product.getPromotionDesc());
                } else {
                    TextView price_desc = (TextView) view.findViewById(R.id.price_desc);
                    if (price_desc != null && !TextUtils.isEmpty(product.priceDesc)) {
                        price_desc.setText(product.priceDesc);
                    } else if (price_desc != null) {
                        price_desc.setText("");
                    }
                }

            }
        } else if (Utils.isStringEqualSafe("string", bean.type)) {
            L.log(context, "string data333 " + bean.data + "," + position);
            TextView textString = (TextView) view.findViewById(R.id.text);
            // bean.data must be a CharSequence here; the text view is made visible on every bind.
            textString.setText((CharSequence) bean.data);
            textString.setVisibility(View.VISIBLE);
        } else if (Utils.isStringEqualSafe("privilege", bean.type)) {
            ArrayList<JSNOPrivilege> priv_list = (ArrayList<JSNOPrivilege>) bean.data;
            LinearLayout priv_main = (LinearLayout) view;
            // Privilege icons are laid out three per row
            for (int i = 0; i < priv_list.size(); ++i) {
                // A new row starts at every third item and item i goes into row i / 3, so five
                // privileges put items 0 to 2 in row 0 and items 3 and 4 in row 1. This relies on
                // the rows being the only children of priv_main, in order.
                if (i % 3 == 0) {
                    LinearLayout priv_item = new LinearLayout(context);
                    priv_main.addView(priv_item, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                LinearLayout vg = (LinearLayout) priv_main.getChildAt(i / 3);
                RelativeLayout priv_item_gap = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_vip_product_privilege_icon, null);
                // Each cell is square, a third of the screen width on each side.
                vg.addView(priv_item_gap, new RelativeLayout.LayoutParams(
                        SystemUtils.getScreenWidthSafe(context) / 3,
                        SystemUtils.getScreenWidthSafe(context) / 3));
                ((TextView) priv_item_gap.findViewById(R.id.tv_priv)).setText(priv_list.get(i).title);
                imageFetcher.display(priv_list.get(i).icon, (ImageView) priv_item_gap.findViewById(R.id.img_priv));
            }
        } else if (Utils.isStringEqualSafe("bar", bean.type)) {
            // Data 0 shows title 1 with the tv_diamond view; any other value shows title 2 with
            // tv_diamond_super.
            if ((Integer) bean.data == 0) {
                ((TextView) view.findViewById(R.id.txt_bar_type)).setText(R.string.vip_price_item_title_1);
                view.findViewById(R.id.tv_diamond).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_diamond_super).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.txt_bar_type)).setText(R.string.vip_price_item_title_2);
                view.findViewById(R.id.tv_diamond).setVisibility(View.GONE);
                view.findViewById(R.id.tv_diamond_super).setVisibility(View.VISIBLE);
            }

            View radioButton = view.findViewById(R.id.img_vip_price_radio_button);
            View radioButtonGray = view.findViewById(R.id.img_vip_price_radio_button_gray);
            if (bean.selected) {
                radioButtonGray.setVisibility(View.GONE);
                radioButton.setVisibility(View.VISIBLE);
            } else {
                radioButtonGray.setVisibility(View.VISIBLE);
                radioButton.setVisibility(View.GONE);
            }
        } else if (Utils.isStringEqualSafe("more", bean.type)) {
            // On tap, the integer in bean.data is passed as the "type" extra to
            // VipMemberPrivilegeListFragment, opened inside a BaseFragmentActivity.
            final Integer moreType = (Integer) bean.data;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", moreType);
                    Intent intent = SingleFragmentHelper.createIntentByName(
                            context, VipMemberPrivilegeListFragment.class.getName(), "VipMemberPrivilegeListFragment", bundle, null, BaseFragmentActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (Utils.isStringEqualSafe("banner", bean.type)) {
            // String.valueOf turns a null data value into the text "null" rather than throwing.
            String banner_url = String.valueOf(bean.data);
            ImageView banner = (ImageView) view.findViewById(R.id.banner);
            if (bannerFetcher == null) {
                bannerFetcher = new NetworkImageFetcher(context, SystemUtils.getScreenWidthSafe(context), Utils.dipToPx(context, 80.0F));
            }
            bannerFetcher.display(banner_url, banner);
        }
    }

    /**
     * Acts only on price rows and only while orderInProgress is false; this class only ever sets
     * the flag to true.
     */
    private void startOrder(int position, String label) {
        VipBean bean = beans.get(position);

        if (Utils.isStringEqualSafe("price", bean.type) || Utils.isStringEqualSafe("price_without_desc", bean.type)) {
            if (!orderInProgress) {
                orderInProgress = true;
                JSNOVipProduct product = (JSNOVipProduct) bean.data;
                // Logs an analytics event whose text is the vipprice_popTip string formatted with
                // the product price.
                AnchorUtil.onEvent(context.getString(R.string.vipprice_popTip, product.rmb + ""));
                // The order source is svipBuy for memberType 0 and vipBuy otherwise; execute
                // receives the product id as a string.
                VipMemberLoaders.CreateVipOrderTask task = new VipMemberLoaders.CreateVipOrderTask(
                        context, label, fromPage, (memberType == 0 ? "svipBuy" : "vipBuy")
                );
                task.execute(product.id + "");
            }
        }
    }

    /**
     * Appends to the end without calling notifyDataSetChanged, so the caller must refresh the
     * list.
     */
    public void addBean(VipBean vipBean) {
        beans.add(vipBean);
    }

    public void clear() {
        beans.clear();
    }

    /**
     * One row: type selects the layout and binding, data holds the type-specific payload, and
     * selected drives the radio images on price and bar rows.
     */
    static public class VipBean {
        String type;
        Object data;
        boolean selected = false;
    }
}
