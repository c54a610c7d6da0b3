/*
 * Drives buying mall props and previewing avatar decorations for a view that calls start() before
 * use and detach() when it goes away. Buying goes over HTTP through NetApi. A successful reply
 * whose status is not 1 is treated as an unpaid debt: the prop is remembered and the coin payment
 * screen opens. After the view calls markRetryBuy(), a later retryBuy() sends the same purchase
 * again. Previewing fetches the prop's detail over the socket and shows it in a dialog with the
 * user's cached avatar and sex. The buying and avatarLoading flags drop repeat taps while a
 * request is in flight.
 */
package com.netease.huatian.module.prop.presenter;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.bean.MallPropDetailParam;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.bean.MallPropBuyResult;
import com.netease.sfmsg.SFBridgeManager;

import java.util.List;

public class MallAvatarCommonPresenter implements MallAvatarCommonContract.Presenter {

	private MallAvatarCommonContract.View view;
	/**
	 * Set by start() and cleared by detach(); socket callbacks that arrive while it is false
	 * return without touching the view.
	 */
	private boolean attached;

	/**
	 * Cached profile from UserInfoManager, loaded in start(); while it is null, previews use no
	 * avatar URL and sex 1.
	 */
	private JSONUserPageInfo userPageInfo;

	public MallAvatarCommonPresenter(MallAvatarCommonContract.View view) {
		this.view = view;
	}

	@Override
	public void detach() {
		attached = false;
	}

	@Override
	public void start() {
		attached = true;
		loadUserPageInfo();
	}

	@Override
	public void buyProp(final JSONMallProp prop) {
		// Only one purchase runs at a time; both network callbacks clear the flag.
		if (buying) {
			return;
		}
		buying = true;
		view.buyingLoading();
		// Drops any earlier debt, so retryBuy() only repeats a purchase that this request leaves
		// unpaid.
		pendingProp = null;
		NetApi<MallPropBuyResult> buyPropNetApi = new NetApi<MallPropBuyResult>() {
			@Override
			protected boolean onError(NetException ex) {
				view.buyFail();
				buying = false;
				return super.onError(ex);
			}

			@Override
			protected void onSuccess(MallPropBuyResult result) {
				L.debug("MallAvatarCommonPresent", "buy prop onSuccess: " + result);
				if (result.isSuccess()) {
					// 购买成功
					if (result.getStatus() == 1) {
						view.buySuccess();
						SFBridgeManager.send(1052);
					} else { // 购买失败 欠费 请求支付
						view.buyFail();
						// Kept for retryBuy(), which also needs markRetryBuy() to have set
						// retryPending.
						pendingProp = prop;
						payDebt(result, prop);
					}
				} else {
					view.buyFail();
				}
				buying = false;
			}
		};
		buyPropNetApi.setUrl(ApiUrls.BUY_MALL_PROP);
		buyPropNetApi.addParam("serviceId", prop.payServiceId);
		buyPropNetApi.get();
		Net.executeAsync(buyPropNetApi);
	}

	private void payDebt(MallPropBuyResult result, JSONMallProp jsonMallProp) {
		// The payment screen needs an attached activity; pendingProp stays set even when it cannot
		// open.
		if (view.getFragment().getActivity() == null) return;
		PayOrderHelper.openCoinListFromActivity(view.getFragment().getActivity(),
				result.getDebt(),
				jsonMallProp.name,
				result.getPrice(),
				String.valueOf(result.getTotalBalance()),
				result.getDealId(),
				"MALL_PROP_DEBT");
	}

	private JSONMallProp pendingProp;
	private boolean retryPending;

	@Override
	public void retryBuy() {
		// Both conditions must hold: a debt is outstanding and the view has asked for a retry.
		// retryPending is cleared first, so a second call does nothing until it is marked again.
		if (pendingProp != null && retryPending) {
			retryPending = false;
			buyProp(pendingProp);
		}
	}

	private boolean buying;
	private boolean avatarLoading;

	@Override
	public void showAvatarDetail(final JSONMallProp prop) {
		if (avatarLoading) {
			return;
		}
		avatarLoading = true;
		view.reLoading(true);
		SocketManager.getInstance().release();
		// Detail request for one item, keyed by its itemId; only the first entry of the reply list
		// is used.
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 5,
				new MallPropDetailParam(prop.itemId),
				new SocketMessageCallback<List<JSONMallDetail>>(view.getFragment().getContext()) {
			@Override
			public void onFailure(int code, int errorcode, String message) {
				if (!attached) {
					return;
				}
				view.showFailToast(message);
				avatarLoading = false;
			}

			@Override
			public void onSuccess(List<JSONMallDetail> msgFragme, int code, String message) {
				if (!attached) {
					return;
				}
				if (msgFragme.size() > 0) {
					JSONMallDetail mallDetail = msgFragme.get(0);
					String avatarUrl = null;
					// Defaults to 1 without a cached profile; otherwise it is parsed from the
					// profile's sex string.
					int sex = 1;
					if (userPageInfo != null) {
						avatarUrl = userPageInfo.avatar;
						sex = Integer.valueOf(userPageInfo.sex);
					}
					view.showAvatarDialog(prop, mallDetail, avatarUrl, sex);
				} else {
					view.showFailToast("No Data Error");
				}
				avatarLoading = false;
			}
		});
	}

	/**
	 * Reads the profile only while the cache is null, so later start() calls keep the first
	 * non-null result.
	 */
	private void loadUserPageInfo() {
		if (userPageInfo == null) {
			userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		}
	}

	@Override
	public void markRetryBuy() {
		retryPending = true;
	}
}
