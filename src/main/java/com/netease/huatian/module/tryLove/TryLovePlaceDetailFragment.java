/*
 * Shows one try-love merchant's details and can also build confirm and invite requests for that
 * merchant. onCreateViewNR inflates the layout and calls initViews, which sets the action-bar
 * title, binds the view fields, then reads the merchant and friend ids from the arguments and
 * starts the detail loader. The fields must be bound first because the loader's result writes into
 * them. onCreateLoader maps each loader id to a TryLoveDataApi loader, and onLoadFinished hides
 * the loading indicator and renders the detail result.
 */
package com.netease.huatian.module.tryLove;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONTryLoveDetail;

public class TryLovePlaceDetailFragment extends BaseJsonLoaderFragment {
    /**
     * Loader ids: each one selects a request in onCreateLoader and is read back through
     * loader.getId() in onLoadFinished.
     */
    private static final int LOADER_Detail_TASK = 0;
    private static final int LOADER_CONFIRM_TASK = 1;
    private static final int LOADER_ASK_TASK = 2;
    /**
     * Argument keys for the merchant and friend ids, plus the Bundle key for the response value
     * that the confirm loader reads.
     */
    public static final String MERCHANT_ID = "merchantId";
    public static final String FRIEND_ID = "friend_id";
    public static final String RESPONSE_TYPE = "response_type";

    private TextView tv_shop_name;
    private TextView tv_shop_price;
    private TextView tv_shop_info_name;
    private TextView tv_shop_info_detail;
    private ImageView iv_shop_info;
    private TextView tv_shop_environment_name;
    private TextView tv_shop_environment_detail;
    private ImageView iv_shop_environment;
    private TextView tv_shop_style_name;
    private TextView tv_shop_style_detail;
    private ImageView iv_shop_style;
    private TextView tv_shop_suit_name;
    private TextView tv_shop_suit_detail;

    private Context mContext;
    private String merchantId;
    private String friendId;
    private JSONTryLoveDetail placeDetail;

    /**
     * The ids must be read before startLoader, because onCreateLoader builds the loader from these
     * fields.
     */
    private void initData() {
        if (getArguments() != null) {
            merchantId = getArguments().getString(MERCHANT_ID);
            friendId = getArguments().getString(FRIEND_ID);
        } else {
            getActivity().finish();
        }
        startLoader(LOADER_Detail_TASK, null);
    }

    private void initView(View view) {
        tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
        tv_shop_price = (TextView) view.findViewById(R.id.tv_shop_price);
        tv_shop_info_name = (TextView) view.findViewById(R.id.tv_shop_info_name);
        tv_shop_info_detail = (TextView) view.findViewById(R.id.tv_shop_info_detail);
        iv_shop_info = (ImageView) view.findViewById(R.id.iv_shop_info);
        tv_shop_environment_name = (TextView) view.findViewById(R.id.tv_shop_environment_name);
        tv_shop_environment_detail = (TextView) view.findViewById(R.id.tv_shop_environment_detail);
        iv_shop_environment = (ImageView) view.findViewById(R.id.iv_shop_environment);
        tv_shop_style_name = (TextView) view.findViewById(R.id.tv_shop_style_name);
        tv_shop_style_detail = (TextView) view.findViewById(R.id.tv_shop_style_detail);
        iv_shop_style = (ImageView) view.findViewById(R.id.iv_shop_style);
        tv_shop_suit_name = (TextView) view.findViewById(R.id.tv_shop_suit_name);
        tv_shop_suit_detail = (TextView) view.findViewById(R.id.tv_shop_suit_detail);
    }

    private void setActionBar() {
        if (mActionBarHelper != null) {
            mActionBarHelper.setBackTextRes(R.string.try_love_fragment_detail_title);
        }

    }

    @Override
    public void onDestroy() {
        destroyLoader(LOADER_Detail_TASK);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews(View root) {
        mContext = getActivity();
        setActionBar();
        initView(root);
        initData();
    }

    /**
     * LOADER_CONFIRM_TASK needs a non-null Bundle, and a missing RESPONSE_TYPE key sends 0 because
     * Bundle.getInt defaults to 0. Unknown ids return null.
     */
    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle data) {
        switch (id) {
        case LOADER_Detail_TASK:
            return new TryLoveDataApi.MerchantDetailLoader(getActivity(), merchantId);
        case LOADER_CONFIRM_TASK:
            return new TryLoveDataApi.ConfirmShilian(getActivity(), friendId, merchantId,
                    data.getInt(RESPONSE_TYPE));
        case LOADER_ASK_TASK:
            return new TryLoveDataApi.SendInvite(getActivity(), friendId, merchantId);

        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        showLoading(false);

        // Null data covers every failure that the loaders collapse to null, so all such failures
        // get the generic network-error toast.
        if (loader == null || data == null) {
            CustomToast.showThrottledShortToast(getActivity(), R.string.net_err);
            return;
        }
        // Only the detail result is applied; confirm and invite results also arrive here but do
        // nothing beyond hiding the loading indicator.
        switch (loader.getId()) {
        case LOADER_Detail_TASK:
            if (!data.isSuccess()) {
                CustomToast.showThrottledShortText(getActivity(), data.apiErrorMessage);
                return;
            }
            // This cast holds because LOADER_Detail_TASK is only ever created as a
            // MerchantDetailLoader, which returns JSONTryLoveDetail.
            placeDetail = (JSONTryLoveDetail) data;
            updateView(placeDetail);
            break;
        }

    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.try_love_place_detail_fragment, null);
        initViews(view);
        return view;
    }

    /**
     * Fills only the name and the per-person price, adding the 人均¥ prefix in front of the price,
     * so an averageCostume of 80 shows as 人均¥80; a null detail leaves the views unchanged.
     */
    private void updateView(JSONTryLoveDetail detail) {
        if (detail != null) {
            tv_shop_name.setText(detail.name);
            tv_shop_price.setText("人均¥" + detail.averageCostume);

        }
    }
}
