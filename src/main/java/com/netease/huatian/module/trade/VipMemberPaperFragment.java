/*
 * Lists purchasable paper products, marks which ones the user already owns, and runs the purchase
 * flow for a tapped item. initAdapter first builds the list from resource arrays, and on every
 * resume re-checks ownership through hasBuy; the network loaders can replace or extend the list.
 * Tapping an unbought item opens a dialog that either leads to the VIP product screen or starts a
 * PaperTask purchase. A purchase answering status 2 stores the position and opens the coin screen,
 * and the purchase is retried when that screen returns result code 2 for request code 0.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.msgsender.PaperTask;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.trade.VipMemberPaperListAdapter.VipDataBean;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.util.HashMap;

public class VipMemberPaperFragment extends BaseListLoaderFragment {

    /**
     * Position of the purchase waiting on the coin screen; it stays -1 until the status-2 branch
     * of onBuyFinish sets it.
     */
    private int mPendingPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 将自己设置为内容Fragment
        ((BaseFragmentActivity) getActivity()).setContentFragment(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initAdapter runs on every resume, so ownership flags are recomputed after returning from
        // the VIP or coin screens, before notifyDataSetChanged redraws the rows.
        initAdapter();
        ((BaseAdapter) mAdapter).notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.debug(VipMemberPaperFragment.class.getSimpleName(), "onActivityResult(" + requestCode + "," + resultCode + ")");
        // Request code 0 is used for both the VIP product screen and the coin screen. Result code
        // 2 retries the purchase at mPendingPosition with the current activity as context.
        if (requestCode == 0 && resultCode == 2) {
            buyPaper(mPendingPosition, getActivity());
        } else if (data != null && requestCode == 0) {
            ((BaseFragmentActivity) getActivity()).setContentFragment(null);
        }
    }

    @Override
    protected Loader<HashMap<String, Object>> getNetLoader(Bundle bundle) {
        return new VipMemberLoaders.VipPaperLoad(getActivity(), bundle);
    }

    @Override
    protected Loader<HashMap<String, Object>> getMoreLoader(Bundle bundle) {
        return new VipMemberLoaders.VipPaperLoad(getActivity(), bundle);
    }

    @Override
    protected void handleNetLoadResult(HashMap<String, Object> data) {
        // A null or empty map moves to state 1. Anything else moves to state 2, the same state
        // initAdapter sets after filling the list.
        if (data == null || data.size() == 0) {
            onStateChanged(1);
        } else {
            onStateChanged(2);
            ((VipMemberPaperListAdapter) mAdapter).clear();
            int count = data.size();
            for (int i = 0; i < count; i++) {
                VipDataBean bean = (VipDataBean) data.get(i);
                ((VipMemberPaperListAdapter) mAdapter).addItem(bean, i);
            }

        }
    }

    @Override
    protected void handleMoreLoadResult(HashMap<String, Object> data) {
        if (data == null || data.size() == 0) {
            return;
        } else {
            onStateChanged(2);
            int count = data.size();
            for (int i = 0; i < count; i++) {
                VipDataBean bean = (VipDataBean) data.get(i);
                ((VipMemberPaperListAdapter) mAdapter).addItem(bean, i);
            }
        }
    }

    @Override
    protected Loader<Cursor> getCursorLoader(Bundle data) {
        // There is no cursor source; rows come only from resources and the network loaders.
        return null;
    }

    @Override
    protected void handleCursorLoadResult(Cursor data) {
    }

    @Override
    public void initList() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final VipDataBean item = (VipDataBean) mAdapter.getItem(position);
                if (item == null) {
                    return;
                } else if (!item.bought) {
                    // Type 2 items are not bought here. The dialog sends the user to the VIP
                    // product screen under request code 0, whose result onActivityResult handles.
                    if (item.type == 2) {
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setDialogTitleRes(R.string.vip_paper_tittle_dialog);
                        dialog.setMessageRes(R.string.vip_paper_content_dialog);
                        dialog.setRightButton(R.string.vip_action, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                AnchorUtil.reportVipGuide(getActivity(), 4);
                                Bundle data = new Bundle();
                                // Index 4 is the same guide entry reported just above, so the
                                // report and the "vipfrom" extra name the same event.
                                data.putString("vipfrom", AnchorUtil.vipGuideEvents[4]);
                                data.putString("title", getString(R.string.vip_action));
                                Intent launch = SingleFragmentHelper.createIntentByName(getActivity(), VipMemberProductFragment.class.getName(), 
                                        "VipMemberProductFragment", data, null, BaseFragmentActivity.class);
                                startActivityForResult(launch, 0);
                            }
                        });
                        dialog.setLeftButton(R.string.cancel, null).show();
                    } else if (item.type == 3) {
                        // The context captured here is used for the dialog, the purchase task and
                        // the main-looper handler in buyPaper.
                        final Context context = getActivity();
                        CustomDialog dialog = new CustomDialog(context);
                        String contentStr = String.format(context.getString(R.string.buy_paper_dialog_content),
                                item.title);

                        dialog.setDialogTitleRes(R.string.buy_paper_dialog_tittle)
                                .setMessage(contentStr)
                                .setRightButton(R.string.buy_action, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        L.info(this, "product id1222 " + item.productId);
                                        buyPaper(position, context);
                                    }
                                }).setLeftButton(R.string.cancel, null).show();
                    }
                } else {
                    // Bought items only show a type-specific toast; other types do nothing.
                    if (item.type == 2) {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.guarantee_paper_has_buy);
                    } else if (item.type == 3) {
                        CustomToast.showThrottledShortToast(getActivity(), R.string.coin_paper_has_buy);
                    }
                }
            }
        });
        // The footer shows only its spacer, with the loading and retry views hidden, so it only
        // adds space below the last row.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        footer.findViewById(R.id.footer_height_view).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.footer_view_loading).setVisibility(View.GONE);
        footer.findViewById(R.id.footer_view_retry).setVisibility(View.GONE);
        footer.setBackgroundDrawable(null);
        mListView.addFooterView(footer);
    }

    private void buyPaper(final int position, final Context context) {        
        // The loading indicator turns on before the item lookup and is turned off again in
        // onBuyFinish.
        showLoading(true);
        final VipDataBean item = (VipDataBean) mAdapter.getItem(position);
        if (item == null) {
            return;
        }

        String[] param = new String[] { item.productId };
        PaperTask.PaperListener listener = new PaperTask.PaperListener() {
            @Override
            public void onPresendFinish(HashMap<String, Object> result) {
                // do nothing
            }

            @Override
            public void onBuyFinish(final HashMap<String, Object> result) {
                showLoading(false);
                // A missing status counts as 0. Status 2 leads to the coin screen, and every other
                // value is treated as a successful purchase.
                int status = HashMapUtils.getInt(result, "status", 0);
                if (status == 2) {
                    // A Handler on the context's main looper runs the screen launch on the main
                    // thread, whatever thread calls onBuyFinish.
                    new Handler(context.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Stored so onActivityResult can retry this exact row once the coin
                            // screen returns result code 2.
                            VipMemberPaperFragment.this.mPendingPosition = position;
                            String debt = HashMapUtils.getString(result, "debt");
                            String productPrice = HashMapUtils.getString(result, "productPrice");
                            String restAmount = HashMapUtils.getString(result, "balance");
                            String dealId = HashMapUtils.getString(result, "dealId");
                            Bundle bundle = new Bundle();
                            // debt is already a String, so this resolves to
                            // String.valueOf(Object): a missing value becomes the text "null"
                            // rather than null.
                            bundle.putString("debt", String.valueOf(debt));
                            bundle.putString("productName", item.title);
                            bundle.putString("productPrice", productPrice);
                            bundle.putString("balance", restAmount);
                            bundle.putString("dealId", dealId);
                            Intent launch = SingleFragmentHelper.createIntentByName(context,GetCoinFragment.class.getName(),
                                    "GetCoinFragment", bundle, null,BaseFragmentActivity.class);
                            startActivityForResult(launch, 0);
                        }
                    }.sendEmptyMessage(0);
                } else {
                    // The profile key is looked up for every success but is only used when status
                    // is 1.
                    int key = ProfileDataApi.getKeyByProductId(getActivity(), item.productId);
                    AnchorUtil.report(getActivity(), "buy_paper", "buy_paper");
                    CustomToast.showThrottledShortToast(getActivity(), R.string.buy_paper_success);
                    // Marks the in-memory bean so the row updates at once; the next initAdapter
                    // recomputes the flag through hasBuy.
                    item.bought = true;
                    ((VipMemberPaperListAdapter) mAdapter).updateItem(item, position);
                    // Only status 1 also writes the product into the stored profile, which hasBuy
                    // later reads.
                    if (status == 1) {
                        ProfileTableUtils.saveProfileValue(getActivity(),Utils.getUserId(getActivity()), key, item.productId, 0);
                    }
                }
            }

            @Override
            public void onDownloadFinish(HashMap<String, Object> result) {
                // do nothing
            }

            @Override
            public void onDownloadStart(HashMap<String, Object> result) {
                // do nothing
            }

            @Override
            public void onDownloadProgress(HashMap<String, Object> result) {
                // do nothing
            }

            @Override
            public void onBuyStart(HashMap<String, Object> result) {
                // do nothing
            }

            @Override
            public void onPresendStart(HashMap<String, Object> result) {
                // do nothing
            }
        };
        new PaperTask.BuyTask(context, listener, 0).execute(param);
    }

    @Override
    public void initAdapter() {

        // The adapter is created once and reused, so later calls only refresh it.
        if (mAdapter == null) {
            mAdapter = new VipMemberPaperListAdapter(getActivity());
        }
        // When the adapter already has rows, for example after a resume, only the bought flags are
        // recomputed; the resource arrays are read only while it is empty.
        int count = ((VipMemberPaperListAdapter) mAdapter).getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                VipDataBean bean = (VipDataBean) ((VipMemberPaperListAdapter) mAdapter).getItem(i);
                bean.bought = hasBuy(bean.productId, i);
                ((VipMemberPaperListAdapter) mAdapter).updateItem(bean, i);
            }
        } else {
            final TypedArray titles = getResources().obtainTypedArray(R.array.vip_paper_title_array);
            final TypedArray subtitles = getResources().obtainTypedArray(R.array.vip_paper_subtitle_array);
            final String[] ids = getResources().getStringArray(R.array.vip_paper_product_id);
            final TypedArray icons = getResources().obtainTypedArray(R.array.vip_paper_icon_normal_size);
            final TypedArray hoverIcons = getResources().obtainTypedArray(R.array.vip_paper_icon_hover_size);
            subtitles.length();
            // only entries 4..12 of the resource arrays are shown
            for (int i = 4; i <= 12; i++) {
                final VipDataBean bean = new VipDataBean();
                bean.title = titles.getString(i);
                bean.subtitle = subtitles.getString(i);
                bean.productId = ids[i];
                bean.icon = icons.getDrawable(i);
                bean.hoverIcon = hoverIcons.getDrawable(i);
                // getPaperType returns 2 for every position, so every row built here is type 2 and
                // opens the VIP dialog while unbought.
                bean.type = getPaperType(i-1);
                bean.bought = hasBuy(bean.productId, i-1);
                ((VipMemberPaperListAdapter) mAdapter).addItem(bean, i - 4);
            }
            onStateChanged(2);
            // The TypedArrays are recycled once all rows are built; ids is a plain String array
            // and needs no recycling.
            titles.recycle();
            subtitles.recycle();
            icons.recycle();
            hoverIcons.recycle();
        }
    }

    @Override
    public void setActionBar() {
        if (getActionBarHelper() != null) {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.title_activity_coin_paper));
        }
    }

    private boolean hasBuy(String pid, int pos) {
        final Context context = getActivity();
        boolean hasBuy = false;
        int vipType = ProfileTableUtils.getVipType(getActivity());
        // A VIP type of 7 or 8 marks every product as bought without reading the profile.
        if(vipType==8||vipType==7)
        {
            hasBuy=true;
        }else{
            // Otherwise the product's profile key gives the stored value, and Utils.hasProduct
            // checks pid against it.
            int index = ProfileDataApi.getKeyByProductId(context, pid);
            hasBuy = Utils.hasProduct(ProfileTableUtils.getProfileValue(context, index), pid);        
        }
        return hasBuy;
    }

    private int getPaperType(int pos) {
        // The position is ignored, and the result is always 2.
        return 2;
    }
}
