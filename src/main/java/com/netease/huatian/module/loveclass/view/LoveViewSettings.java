/*
 * Sizes card layouts from the screen width and applies those sizes to inflated views. Each nested
 * class computes its sizes once, in its constructor. The card width is the screen width minus 16
 * dp on each side, and the card height, cover height and cover top margin are fixed fractions
 * derived from it. adjustLayout then writes these into the card's and the cover's layout params
 * and sets text sizes in pixels scaled from the card height.
 */
package com.netease.huatian.module.loveclass.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.utils.Utils;

public class LoveViewSettings {

    public static class LoveClassView {
        private int cardWidth;
        private int cardHeight;
        private int coverHeight;
        private int coverTopMargin;

        public LoveClassView() {
            cardWidth = Math.round(SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(16.0F) * 2);
            // Example: a 1080 px screen at density 3 gives 16 dp = 48 px, so cardWidth = 984,
            // cardHeight = (int) 357.6 = 357, coverHeight = 54 and coverTopMargin = 115.
            cardHeight = (int) (cardWidth * 0.36345777f);
            coverHeight = (int) (cardHeight * 0.15405406f);
            coverTopMargin = (int) (cardHeight * 0.3243243f);
        }

        public void adjustLayout(android.view.View v) {
            v.findViewById(R.id.layout_card).getLayoutParams().height = cardHeight;
            ImageView imgCover = v.findViewById(R.id.iv_cover);
            // The cast needs iv_cover's parent to give MarginLayoutParams, otherwise it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) imgCover.getLayoutParams();
            imgParams.topMargin = coverTopMargin;
            imgParams.height = coverHeight;
            // 42 * cardHeight is integer math before the float division, so a 357 px card gives
            // 14994 / 370 = 40.5, truncated to 40 px.
            int title = (int) (42 * cardHeight / 370f);
            TextView tvContent = v.findViewById(R.id.tv_content);
            // Only tv_content is optional in this layout.
            if (tvContent != null) {
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
            }
        }

        public int getCardWidth() {
            return cardWidth;
        }

        public int getCardHeight() {
            return cardHeight;
        }
    }

    public static class LoveLabView {
        private int cardWidth;
        private int cardHeight;
        private int coverHeight;
        private int coverTopMargin;

        public LoveLabView() {
            cardWidth = Math.round(SystemUtils.getScreenWidth() - Utils.dipToPxSystem(16.0F) * 2);
            cardHeight = (int) (cardWidth * 0.36345777f);
            // For a 357 px card, the cover gets 159 px of height and an 82 px top margin.
            coverHeight = (int) (cardHeight * 0.44594595f);
            coverTopMargin = (int) (cardHeight * 0.22972973f);
        }

        public void adjustLayout(android.view.View v) {
            v.findViewById(R.id.layout_card).getLayoutParams().height = cardHeight;
            ImageView imgCover = v.findViewById(R.id.iv_cover);
            ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) imgCover.getLayoutParams();
            imgParams.topMargin = coverTopMargin;
            imgParams.height = coverHeight;
            // For a 357 px card this is 16065 / 370 = 43.4, truncated to 43 px, shared by all
            // three texts.
            int labDetails = (int) (45 * cardHeight / 370f);
            TextView tvTitle = v.findViewById(R.id.tv_test_count);
            // None of these three views is null-checked, so the layout must contain tv_test_count,
            // tv_title and tv_subject_count.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labDetails);
            TextView tvRate = v.findViewById(R.id.tv_title);
            tvRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, labDetails);
            TextView tvAuth = v.findViewById(R.id.tv_subject_count);
            tvAuth.setTextSize(TypedValue.COMPLEX_UNIT_PX, labDetails);
        }

        public int getCardWidth() {
            return cardWidth;
        }

        public int getCardHeight() {
            return cardHeight;
        }
    }
}
