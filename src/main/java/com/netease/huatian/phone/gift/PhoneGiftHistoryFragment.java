/*
 * Shows the history of gifts exchanged during a call as a horizontal strip, with the selected
 * gift's message and sender label, and totals of charm and intimacy at the top. The list has no
 * copy of its own: the adapter and the totals both read GiftModule's history on each call, so any
 * refresh just redraws from that shared state. Selecting an item records its position in the
 * adapter, and the redraw of that row writes the description texts. Tapping an item can also
 * forward the gift through SFBridgeManager, and tapping outside the strip removes the fragment.
 */
package com.netease.huatian.phone.gift;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.phone.bean.GiftSendParamBean;
import com.netease.huatian.phone.bean.PhoneGiftReceiveBean;
import com.netease.huatian.phone.bean.PhoneHistoryGiftBean;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HorizontalListView;
import com.netease.sfmsg.SFBridgeManager;

public class PhoneGiftHistoryFragment extends BaseFragment {
    private GiftAdapter mAdapter;
    private HorizontalListView mGiftListView;
    private TextView mGiftDescription;
    private TextView charmIntimactValue;
    private TextView mNameTv;

    /**
     * Sums glamour score and affinity over every history entry, skipping entries whose bean is
     * null; for example, two gifts with charm 5 and 3 and affinity 2 and 1 display intimacy +3 and
     * charm +8.
     */
    private void showNewValue() {
        int historyCount = GiftModule.getInstance().getHistoryCount();
        int charm = 0;
        int intimacy = 0;
        for (int index = 0; index < historyCount; index++) {
            PhoneHistoryGiftBean historyGift = GiftModule.getInstance().getHistoryGift(index);
            if (historyGift.getBean() != null) {
                charm += historyGift.getBean().getGlamourScore();
                intimacy += historyGift.getBean().getAffinity();
            }
        }
        charmIntimactValue.setText("(总亲密度+" + intimacy + " 总魅力值+" + charm + " )");
    }


    /**
     * Removes this fragment in its own transaction, using the bottom slide animations.
     */
    public void hideSelf() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.remove(this);
        transaction.commit();
    }

    @Override
    public void initViews(View contentView) {
        charmIntimactValue = (TextView) contentView.findViewById(R.id.charm_intimacy_value);
        // A tap on the root view, meaning outside the list items that consume their own clicks,
        // dismisses the panel and closes any open keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelf();
                KeyBoardUtil.hideKeyBoard(getActivity());
            }
        });

        mGiftDescription = (TextView) contentView.findViewById(R.id.gift_history_content_tv);
        mNameTv = (TextView) contentView.findViewById(R.id.gift_history_name_tv);
        getActionBarHelper().getRootView().setVisibility(View.GONE);
        mGiftListView = (HorizontalListView) contentView.findViewById(R.id.gift_history_hl);
        mAdapter = new GiftAdapter();
        mGiftListView.setAdapter(mAdapter);
        mGiftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries without a receive bean cannot be shown or forwarded, so the click is
                // ignored and the selection is left unchanged.
                PhoneHistoryGiftBean bean = (PhoneHistoryGiftBean) mAdapter.getItem(position);
                if (bean == null) {
                    return;
                }
                PhoneGiftReceiveBean giftBean = bean.getBean();
                if (giftBean == null) {
                    return;
                }
                // Redrawing is what updates the description: getView for the newly selected row
                // writes its message and sender label.
                mAdapter.setSelectedPosition(position);
                mAdapter.notifyDataSetChanged();
                GiftBean item = GiftModule.getInstance().getGiftBean(bean.getGiftFileNameId());
                // Forwards only when GiftModule knows a gift for this file-name id and that gift's
                // title does not contain "bg"; the receive bean's attached message travels with
                // it.
                if (null != item && !item.getTitle().contains("bg")) {
                    GiftSendParamBean param = new GiftSendParamBean(bean.getGiftFileNameId(), "", giftBean.getAttachMsg());
                    SFBridgeManager.send(1035, param);
                }
            }
        });
        // Fills the totals once the views exist; later changes arrive through onGiftNumberChange
        // or onHiddenChanged.
        showNewValue();
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout attributes from XML are not applied; the fragment
        // container sizes the view.
        return inflater.inflate(R.layout.gift_history_fragment, null);
    }

    /**
     * Called when the history changes, so both the totals and the strip are rebuilt from
     * GiftModule.
     */
    public void onGiftNumberChange() {
        showNewValue();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Count and items come straight from GiftModule, so the adapter stays in step with it without
     * holding data.
     */
    class GiftAdapter extends BaseAdapter {
        /**
         * Starts at 0, so on first display the oldest-indexed entry is selected and its message is
         * shown.
         */
        private int selectedPosition = 0;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return GiftModule.getInstance().getHistoryCount();
        }

        @Override
        public Object getItem(int position) {
            return GiftModule.getInstance().getHistoryGift(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.call_gift_history_item, null);
            }
            View giftItemContainer = convertView.findViewById(R.id.gift_item_container);
            ImageView icon = (ImageView) convertView.findViewById(R.id.gift_icon_iv);
            // getBean can be null; the icon and texts below each guard for that case.
            final PhoneGiftReceiveBean item = GiftModule.getInstance().getHistoryGift(position).getBean();
            if (item != null) {
                Builder requestBean = ImageLoaderApi.Default.fromUrl(item.getIcon());
                requestBean.setFallbackResId(R.drawable.default_rec_img);
                requestBean.into(icon);
            }
            // The selected row drives the shared description views, so they follow whichever row
            // was last selected and drawn.
            if (selectedPosition == position) {
                giftItemContainer.setSelected(true);
                final String prefix;
                // If the recipient id matches the value from Utils.getSessionToken the label is
                // the sender's nickname, if the sender id matches it is "you said", otherwise the
                // label is empty.
                if (item != null && item.getToUid().equals(Utils.getSessionToken(getActivity()))) {
                    prefix = item.getFromNick() + "说：";
                } else if (item != null && item.getFromUid().equals(Utils.getSessionToken(getActivity()))) {
                    prefix = "你说：";
                } else {
                    prefix = "";
                }
                final String attachMsg = item != null ? item.getAttachMsg() : null;
                // Values are captured as finals so the posted runnable uses the texts computed for
                // this row.
                ThreadHelp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGiftDescription.setText(attachMsg);
                        mNameTv.setText(prefix);
                        L.log(PhoneGiftHistoryFragment.this.TAG, "prefixDesc: " + prefix + " attachMsg: " + attachMsg);
                    }
                });
            } else {
                giftItemContainer.setSelected(false);
            }
            return convertView;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mAdapter.notifyDataSetChanged();
            showNewValue();
        }
    }
}
