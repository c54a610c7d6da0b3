/*
 * Builds the pages of a ViewPager for one paper-expression product held in paperBean, which must
 * be set before pages are created. instantiateItem takes the page's cached view, if any, and
 * bindItem picks a builder from paperBean.viewState. For the buy, download, downloading and failed
 * states, page 0 shows the title with the matching buttons or progress bar and page 1 shows a
 * preview image. In the SHOW state each page is a grid of up to eight images from imageUrls. Buy,
 * download and present clicks go to listeners made by PaperListeners in the constructor, which
 * read the product data the adapter stores as tags on the buttons.
 */
package com.netease.huatian.module.msgsender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.LocalImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.VipUtils;

import java.util.ArrayList;
import java.util.List;

public class PaperExpressionPageAdapter extends PagerAdapter {
    private PaperBean paperBean = null;

    /**
     * Views keyed by page position. Only bindShowGrid stores into it, and instantiateItem hands
     * the cached view back to the builders for reuse.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    /**
     * Holds one product's display data and status. viewState picks the page layout in bindItem,
     * while state decides whether the buy and present buttons are enabled.
     */
    public static class PaperBean {
        int imageResId;
        String productName;
        String price;
        String detail;
        int previewResId;
        boolean downloaded;
        int progress;
        String productId;
        State viewState;
        State state;
        boolean unused;
        int unusedCount;
        boolean presended;
        int vipLevel;
    }
    public enum State {
        UNBUY, BUYING, GIFT, UNPRESEND, PRESENDING,
        UNDOWN, DOWING, DOWNFAIL, SHOW
    }

    /**
     * Number of pages reported by getCount. The caller sets it; nothing in this class changes it.
     */
    public int count;
    Context context;
    String userId;
    String userName;
    /**
     * Progress bar of the latest downloading page built by initDowning, exposed so its progress
     * can be updated from outside.
     */
    public ProgressBar progressBar;
    /**
     * Image addresses for the SHOW grid, read eight per page. labels is indexed by the same
     * positions, so it must be at least as long as the entries used from imageUrls.
     */
    public List<String> imageUrls;
    public String[] labels;

    public PaperTask.PaperClickListener clickListener;

    private LocalImageFetcher imageFetcher;

    private OnClickListener buyListener;
    private OnClickListener downListener;
    private OnClickListener presendListener;

    /**
     * Tab position stored on the download and buy buttons under tag_tab.
     */
    public int tabIndex;

    /**
     * flag is the page position. Page 0 reuses the unshow layout with only the download button
     * visible, relabeled as a retry, and page 1 shows the preview image. Any other position
     * returns the view unchanged.
     */
    private View initDownFail(View view, int flag) {
        L.log(context, "initDownFail " + flag + "," + paperBean.viewState);
        if (flag == 0) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.msg_sender_paper_unshow_lay, null);
            }

            bindTitle(view, flag);

            View buyView = view.findViewById(R.id.buy_lay);
            buyView.setVisibility(View.GONE);

            View dowing = view.findViewById(R.id.dowing_lay);
            dowing.setVisibility(View.GONE);

            Button button = (Button) view.findViewById(R.id.down);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.down_again);

            // DownListener reads these three tags to build the download request.
            button.setTag(R.id.tag_product_id, paperBean.productId);
            button.setTag(R.id.tag_drecorty_path, MessageSender.PAPER_ROOT_PATH);
            button.setTag(R.id.tag_paper_path, paperBean.productId);

            button.setOnClickListener(downListener);
        } else if (flag == 1) {
            view = initPreviewImage(view);
        }

        return view;
    }

    private void setDownButtonStyle(Button button) {
        button.setBackgroundResource(R.drawable.module_msgsender_to_down);
        button.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Page 0 shows only the downloading section, with the bar set to paperBean.progress; page 1
     * shows the preview.
     */
    private View initDowning(View view, int flag) {

        L.log(context, "initDowning " + flag + "," + paperBean.viewState);
        if (flag == 0) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.msg_sender_paper_unshow_lay, null);
            }

            bindTitle(view, flag);

            View down = view.findViewById(R.id.down);
            down.setVisibility(View.GONE);

            View buy = view.findViewById(R.id.buy_lay);
            buy.setVisibility(View.GONE);

            View dowing = view.findViewById(R.id.dowing_lay);
            dowing.setVisibility(View.VISIBLE);

            // Keeps a reference so later progress updates reach the bar on this page.
            progressBar = (ProgressBar) dowing.findViewById(R.id.progress_bar);
            progressBar.setProgress(paperBean.progress);
        } else if (flag == 1) {
            view = initPreviewImage(view);
        }

        return view;
    }

    private void setForbiddenButtonStyle(Button button) {
        button.setBackgroundResource(R.drawable.expression_tab_forbidn);
        button.setTextColor(context.getResources().getColor(R.color.expression_forbidn));
    }

    /**
     * BUYING, GIFT, UNPRESEND and PRESENDING have no case, so the incoming view is returned
     * untouched. A null viewState throws, which instantiateItem catches and logs.
     */
    private View bindItem(View view, int flag) {
        L.log(context, "initItem " + flag + "," + paperBean.viewState + "," + count);
        switch (paperBean.viewState) {
        case UNBUY:
            view = initUnBuy(view, flag);
            break;
        case UNDOWN:
            view = initUnDown(view, flag);
            break;
        case DOWING:
            view = initDowning(view, flag);
            break;
        case DOWNFAIL:
            view = initDownFail(view, flag);
            break;
        case SHOW:
            view = bindShowGrid(flag);
            break;
        }
        return view;
    }

    /**
     * Stores the product id as the untagged tag and the user and product names under keys for
     * PresendListener, then styles the button from state and presended.
     */
    private void setPresendButton(Button button) {
        button.setTag(paperBean.productId);
        button.setTag(R.id.tag_user_id, userId);
        button.setTag(R.id.tag_user_name, userName);
        button.setTag(R.id.tag_product_name, paperBean.productName);

        int text;
        if (paperBean.presended) {
            text = R.string.presend_already;
        } else {
            text = R.string.presend_it;
        }

        // Any pending buy, download or present operation disables the button.
        boolean enabled = !(paperBean.state == State.BUYING ||
                paperBean.state == State.DOWING ||
                paperBean.state == State.PRESENDING);
        int resid;
        int colorId;
        if (enabled) {
            resid = R.drawable.paper_buy_bg;
            colorId = R.color.expression_white;
        } else {
            resid = R.drawable.expression_tab_forbidn;
            colorId = R.color.expression_forbidn;
        }

        // Example: state UNBUY with presended false is enabled and clickable with the presend_it
        // label; presended true keeps the presend_already label but is not clickable.
        boolean clickable = enabled && !paperBean.presended;
        styleButton(resid, text, colorId, clickable, button);

        // The style applied here replaces the background and text color just set by styleButton.
        if (paperBean.presended || !enabled) {
            setForbiddenButtonStyle(button);
            button.setOnClickListener(null);
        } else {
            setBuyStyle(button);
            button.setOnClickListener(presendListener);
        }
    }

    /**
     * Shared by page 1 of every non-SHOW state; inflates the image layout only when no view is
     * given.
     */
    private View initPreviewImage(View view) {
        L.log(context, "initPreviewImage ," + paperBean.viewState);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.module_msgsender_paper_image, null);
        }
        ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageResource(paperBean.previewResId);
        return view;
    }

    /**
     * flag is the page index: page n shows imageUrls entries 8n to 8n+7, clamped to the list size,
     * in slots i % 8. Example: with 19 urls, page 2 fills slots 0 to 2 with entries 16 to 18 and
     * leaves the other five slots unbound. A cached view is returned as is, so later changes to
     * imageUrls or labels do not reach an already built page.
     */
    private View bindShowGrid(int flag) {
        L.log(context, "initShow " + flag + "," + paperBean.presended);

        View view = viewCache.get(flag);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.module_paper_gridview,
                    null);
            List<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add((ImageView) view.findViewById(R.id.image_11));
            imageViews.add((ImageView) view.findViewById(R.id.image_12));
            imageViews.add((ImageView) view.findViewById(R.id.image_13));
            imageViews.add((ImageView) view.findViewById(R.id.image_14));
            imageViews.add((ImageView) view.findViewById(R.id.image_21));
            imageViews.add((ImageView) view.findViewById(R.id.image_22));
            imageViews.add((ImageView) view.findViewById(R.id.image_23));
            imageViews.add((ImageView) view.findViewById(R.id.image_24));

            List<TextView> textViews = new ArrayList<TextView>();
            textViews.add((TextView) view.findViewById(R.id.text_11));
            textViews.add((TextView) view.findViewById(R.id.text_12));
            textViews.add((TextView) view.findViewById(R.id.text_13));
            textViews.add((TextView) view.findViewById(R.id.text_14));
            textViews.add((TextView) view.findViewById(R.id.text_21));
            textViews.add((TextView) view.findViewById(R.id.text_22));
            textViews.add((TextView) view.findViewById(R.id.text_23));
            textViews.add((TextView) view.findViewById(R.id.text_24));
            L.log(context, "show paper " + imageUrls.size());
            int size = 8;
            int max = (flag + 1) * size;
            if (max > imageUrls.size()) {
                max = imageUrls.size();
            }

            for (int i = flag * size; i < max; ++i) {
                String iurl = imageUrls.get(i).toString();
                String label = formatImageLabel(iurl);
                int slot = i % size;
                ImageView imageView = imageViews.get(slot);
                // The bracketed label travels with the image view so clickListener can tell which
                // image was tapped.
                imageView.setTag(R.id.default_tag, label);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clickListener.onPaperClick(v);
                    }
                });
                String url = imageUrls.get(i).toString();
                // The constructor already creates the fetcher; this only covers it being null.
                if (imageFetcher == null) {
                    imageFetcher = new LocalImageFetcher(context, null);
                }
                imageFetcher.display(url, imageView);
                TextView textView = textViews.get(slot);
                String text = labels[i];
                // The caption is the label after the first underscore. With no underscore, indexOf
                // gives -1, so the whole label is kept.
                text = text.substring(text.indexOf("_") + 1, text.length());
                textView.setText(text);
            }
        }

        // Also runs on a cache hit, which simply rewrites the same entry.
        viewCache.put(flag, view);
        return view;
    }

    /**
     * Fills the shared header views (image, name, price, detail) of the unshow layout; flag is
     * used only for logging.
     */
    private void bindTitle(View view, int flag) {
        L.log(context, "initTitle " + flag + "," + paperBean.viewState);

        ImageView img = (ImageView) view.findViewById(R.id.image);
        img.setImageResource(paperBean.imageResId);

        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(paperBean.productName);

        TextView price = (TextView) view.findViewById(R.id.price);
        price.setText(paperBean.price);

        TextView detail = (TextView) view.findViewById(R.id.detail);
        detail.setText(paperBean.detail);
    }

    /**
     * Page 0 shows the buy section with both buy and present buttons, page 1 shows the preview,
     * and other pages return the view unchanged.
     */
    private View initUnBuy(View view, int flag) {
        L.log(context, "initUnBuy " + flag + "," + paperBean.viewState);

        switch (flag) {
        case 0:
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.msg_sender_paper_unshow_lay, null);
            }

            bindTitle(view, flag);

            Button bntDown = (Button) view.findViewById(R.id.down);
            bntDown.setVisibility(View.GONE);

            View downingLay = view.findViewById(R.id.dowing_lay);
            downingLay.setVisibility(View.GONE);

            View buyLay = view.findViewById(R.id.buy_lay);
            buyLay.setVisibility(View.VISIBLE);

            Button bntBuy = (Button) buyLay.findViewById(R.id.buy);
            setBuyButton(bntBuy);

            Button present = (Button) buyLay.findViewById(R.id.presend);
            setPresendButton(present);

            break;
        case 1:
            view = initPreviewImage(view);
            break;
        }
        return view;
    }

    /**
     * Page 0 shows the download button. When the VIP type is 0, the product is not downloaded and
     * vipLevel is 2, the button instead opens the VIP purchase screen.
     */
    private View initUnDown(View view, int flag) {
        L.log(context, "initUnDown " + flag + "," + paperBean.viewState);

        if (flag == 0) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.msg_sender_paper_unshow_lay, null);
            }
            bindTitle(view, flag);

            View buyView = view.findViewById(R.id.buy_lay);
            buyView.setVisibility(View.GONE);

            View dowing = view.findViewById(R.id.dowing_lay);
            dowing.setVisibility(View.GONE);

            Button button = (Button) view.findViewById(R.id.down);
            button.setVisibility(View.VISIBLE);

            if (VipUtils.getVipType() == 0 && !paperBean.downloaded) {
                if (paperBean.vipLevel == 2) {
                    button.setText(R.string.open_vip);
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the new-VIP flag and reports guide event 4 before opening the
                            // VIP product page with its source extras.
                            PrefHelper.putBoolean3("account_vip_new", false);
                            AnchorUtil.reportVipGuide(context, 4);
                            Bundle pb = new Bundle();
                            pb.putString("vipfrom",
                                    AnchorUtil.vipGuideEvents[4]);
                            pb.putString("title",
                                    context.getString(R.string.open_vip));
                            pb.putString("buyfrom", "svip_paper");
                            // The cast on the next lines requires the adapter's context to be an
                            // Activity to start the screen for a result.
                            Intent goi = SingleFragmentHelper.createIntentByName(context,
                                    VipMemberProductFragment.class.getName(), "VipMemberProductFragment", pb, null, BaseFragmentActivity.class);
                            ((Activity) context).startActivityForResult(goi, 0);
                        }
                    });
                    // Returns before the download tags and downListener are set, so this button
                    // never starts a download.
                    return view;
                }
            }

            // Outside the VIP gate, the button starts the download through downListener using
            // these tags.
            button.setText(R.string.down_now);
            button.setTag(R.id.tag_product_id, paperBean.productId);
            button.setTag(R.id.tag_drecorty_path, MessageSender.PAPER_ROOT_PATH);
            button.setTag(R.id.tag_paper_path, paperBean.productId);
            button.setTag(R.id.tag_tab, tabIndex);

            button.setOnClickListener(downListener);
        } else if (flag == 1) {
            view = initPreviewImage(view);
        }
        return view;
    }

    /**
     * A text of 0 keeps the button's current label.
     */
    private void styleButton(int resid, int text, int colorId, boolean clickable, Button button) {
        button.setClickable(clickable);
        if (text != 0)
            button.setText(text);
        button.setBackgroundResource(resid);
        button.setTextColor(colorId);
    }

    // Takes the last path segment and keeps the part before '@', wrapped in brackets.
    public static String formatImageLabel(String iurl) {
        String[] els;
        String label = "";
        els = iurl.split("/");
        for (String el : els) {
            label = el;
        }
        els = label.split(".");
        for (String el: els) {
            label = el;
        }
        // indexOf returns -1 when the segment has no '@', and substring then throws.
        label = label.substring(0, label.indexOf("@"));
        label = "[" + label + "]";
        return label;
    }

    /**
     * Builds one set of click listeners that all report to paperListener; clickListener receives
     * taps on grid images.
     */
    public PaperExpressionPageAdapter(Context context, PaperTask.PaperListener paperListener, PaperTask.PaperClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        if (imageFetcher == null) {
            imageFetcher = new LocalImageFetcher(context, null);
        }
        PaperListeners listeners = new PaperListeners(context);
        listeners.setListener(paperListener);
        buyListener = listeners.createBuyListener();
        downListener = listeners.createDownListener();
        presendListener = listeners.createPresendListener();
    }

    /**
     * BuyListener sends the untagged product id; once the product is downloaded, DownListener uses
     * the keyed tags.
     */
    private void setBuyButton(Button bntBuy) {
        bntBuy.setTag(paperBean.productId);
        bntBuy.setTag(R.id.tag_product_id, paperBean.productId);
        bntBuy.setTag(R.id.tag_drecorty_path, MessageSender.PAPER_ROOT_PATH);
        bntBuy.setTag(R.id.tag_paper_path, paperBean.productId);
        bntBuy.setTag(R.id.tag_tab, tabIndex);
        bntBuy.setTag(R.id.tag_product_name, paperBean.productName);

        int text;
        if (!paperBean.downloaded) {
            text = R.string.buy_now;
        } else {
            text = R.string.down_now;
        }

        boolean enabled = !(paperBean.state == State.BUYING ||
                paperBean.state == State.DOWING ||
                paperBean.state == State.PRESENDING);
        int resid;
        int colorId;
        if (enabled) {
            resid = R.drawable.paper_buy_bg;
            colorId = R.color.expression_white;
        } else {
            resid = R.drawable.expression_tab_forbidn;
            colorId = R.color.expression_forbidn;
        }

        styleButton(resid, text, colorId, !enabled, bntBuy);

        // A downloaded product gets the download style and downListener; otherwise it gets the buy
        // style and buyListener, matching the label chosen above.
        if (paperBean.downloaded) {
            setDownButtonStyle(bntBuy);
        } else {
            setBuyStyle(bntBuy);
        }

        bntBuy.setOnClickListener(paperBean.downloaded ? downListener : buyListener);
    }

    /**
     * Every builder reads this bean, so it must be set before any page is instantiated.
     */
    public void setPaperBean(PaperBean paperBean) {
        this.paperBean = paperBean;
    }

    private void setBuyStyle(Button bntBuy) {
        bntBuy.setBackgroundResource(R.drawable.paper_buy_bg);
        bntBuy.setTextColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    /**
     * Nothing is removed from the container, so built pages stay attached and cached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /**
     * The position doubles as the flag passed to the builders.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewCache.get(position);
        try {
            view = bindItem(view, position);
            L.log(context, "instantiateItem " + container + "," + view);
            // A View can have only one parent, so a cached view still attached elsewhere is
            // detached before being added.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
            container.addView(view);
        } catch (Exception e) {
            L.error(e);
        }
        return view;
    }

    public PaperBean getPaperBean() {
        return paperBean;
    }
}
