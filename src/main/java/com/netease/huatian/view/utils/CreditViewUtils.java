/*
 * Builds a row of views for one user: an optional name label followed by small badge images chosen
 * from the flags and codes of a CreditBean. Callers fill the bean through its Builder and pass it
 * with a container to bindCreditView, which clears the container and adds the name, then each
 * badge in a fixed order. getCreditLevel turns the text form of a credit level into the rating
 * that creditRating is compared against.
 */
package com.netease.huatian.view.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;

import java.util.Locale;

/**
 * The line of a user in the lists: the name, then the badges of membership, credit level, Zhima
 * credit and the verified car, job, education and house.
 */
public class CreditViewUtils {

    /**
     * The credit rating of "high" credit; "middle" is one less.
     */
    public static final int CREDIT_HIGH = 3;
    public static final int CREDIT_MIDDLE = 2;

    /**
     * Membership codes arrive as text and are compared with equals, so a null or unknown vipType
     * gives no membership badge and the plain name color.
     */
    private static final String VIP = "7";
    private static final String SUPER_VIP = "8";

    /**
     * The rating of a credit level sent as text ("high", "middle", any case); 0 for any other.
     */
    public static int getCreditLevel(String creditLevelEn) {
        if (TextUtils.isEmpty(creditLevelEn)) {
            return 0;
        }
        // Locale.ROOT keeps the lowering independent of the device language; under a Turkish
        // locale, for instance, "HIGH" would not lower to "high". Example: "Middle" gives 2.
        String level = creditLevelEn.toLowerCase(Locale.ROOT);
        if ("high".equals(level)) {
            return CREDIT_HIGH;
        }
        if ("middle".equals(level)) {
            return CREDIT_MIDDLE;
        }
        return 0;
    }

    /**
     * Fills the container (emptied first) with the bean's name and badges.
     */
    public static void bindCreditView(ViewGroup container, CreditBean bean) {
        if (container == null || bean == null) {
            return;
        }
        // Clearing first lets the same container, such as a recycled list row, be bound again
        // without badges piling up.
        container.removeAllViews();
        // Set on every bind so a reused container does not keep the previous user's setting.
        container.setClickable(bean.clickable);
        Context context = container.getContext();
        if (!TextUtils.isEmpty(bean.name)) {
            TextView nameView = new TextView(context);
            nameView.setSingleLine(true);
            nameView.setEllipsize(TextUtils.TruncateAt.END);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            nameView.setText(bean.name);
            // Both membership types get the resource color for member names; everyone else gets a
            // fixed dark grey.
            nameView.setTextColor(bean.isVip() ? context.getResources().getColor(com.netease.huatian.base.R.color.vip_common_name)
                    : 0xFF333333);
            container.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (VIP.equals(bean.vipType)) {
            addBadge(container, R.drawable.mark_vip);
        } else if (SUPER_VIP.equals(bean.vipType)) {
            addBadge(container, R.drawable.mark_vip_vip);
        }
        // Only the exact ratings 3 and 2 draw a badge; the 0 from getCreditLevel, or any other
        // number, draws none.
        if (bean.creditRating == CREDIT_HIGH) {
            addBadge(container, R.drawable.home_highcredit);
        } else if (bean.creditRating == CREDIT_MIDDLE) {
            addBadge(container, R.drawable.home_midcredit);
        }
        if (bean.checkZmcredit) {
            addBadge(container, R.drawable.credit_certificate);
        }
        if (bean.checkVehicle) {
            addBadge(container, R.drawable.certificate_car);
        }
        if (bean.checkOccupation) {
            addBadge(container, R.drawable.job_certification);
        }
        if (bean.checkEducation) {
            addBadge(container, R.drawable.certificate_education);
        }
        if (bean.checkHouse) {
            addBadge(container, R.drawable.certificate_house);
        }
    }

    private static void addBadge(ViewGroup container, int resId) {
        ImageView badge = new ImageView(container.getContext());
        badge.setImageResource(resId);
        // Each badge sits 4 dp right of what precedes it; the cast truncates, so at density 1.5
        // the margin is 6 px and at 2.625 it is 10 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                container.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.gravity = Gravity.CENTER_VERTICAL;
        container.addView(badge, params);
    }

    /**
     * Fields are package-private, so code outside this package sets them only through the Builder;
     * flags default to false, the rating to 0 and clickable to true.
     */
    public static class CreditBean {

        String name;
        String vipType;
        boolean checkZmcredit;
        int creditRating;
        boolean checkVehicle;
        boolean checkOccupation;
        boolean checkEducation;
        boolean checkHouse;
        boolean clickable = true;

        boolean isVip() {
            return VIP.equals(vipType) || SUPER_VIP.equals(vipType);
        }

        public static class Builder {

            /**
             * build returns this one instance, so setters called on the builder after build still
             * change the bean already handed out.
             */
            private final CreditBean bean = new CreditBean();

            public Builder setName(String name) {
                bean.name = name;
                return this;
            }

            public Builder setVipType(String vipType) {
                bean.vipType = vipType;
                return this;
            }

            public Builder setCheckZmcredit(boolean checkZmcredit) {
                bean.checkZmcredit = checkZmcredit;
                return this;
            }

            public Builder setCreditRating(int creditRating) {
                bean.creditRating = creditRating;
                return this;
            }

            public Builder setCheckVehicle(boolean checkVehicle) {
                bean.checkVehicle = checkVehicle;
                return this;
            }

            public Builder setCheckOccupation(boolean checkOccupation) {
                bean.checkOccupation = checkOccupation;
                return this;
            }

            public Builder setCheckEducation(boolean checkEducation) {
                bean.checkEducation = checkEducation;
                return this;
            }

            public Builder setCheckHouse(boolean checkHouse) {
                bean.checkHouse = checkHouse;
                return this;
            }

            public Builder setClickable(boolean clickable) {
                bean.clickable = clickable;
                return this;
            }

            public CreditBean build() {
                return bean;
            }
        }
    }
}
