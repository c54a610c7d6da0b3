/*
 * Shows an order-confirmation screen and runs payment for coin (ORDER_HT_COIN) or VIP
 * (ORDER_HT_VIP) orders through Alipay, WeChat, Huawei Pay, or a server-side order that may
 * redirect to a WAP page. initViews reads the argument bundle, decides which channel rows are
 * visible and preselects a channel. Selecting a row sets CHOICE and mirrors it into four
 * preference booleans, which doPayRequest reads back to choose a route. Each channel's AsyncTask
 * posts for a prepaid order and passes the parsed reply to handleOrderResult, which either
 * finishes at once or starts the Alipay or WeChat SDK. Outcomes arrive through the Alipay Handler
 * message, PayNotifyManager's onResponse callback, or onActivityResult, and each path reports
 * through sendPayResult.
 */
package com.netease.huatian.module.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONAlipay;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHWPay;
import com.netease.huatian.jsonbean.JSONPay;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONWeiPay;
import com.netease.huatian.jsonbean.PayElkBean;
import com.netease.huatian.jsonbean.PurchaseVipElkBean;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.trade.ali.PayResult;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.HuaWeiChannelHelp;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.SendShuYiStatistic;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrderFragment extends BaseLoaderFragment implements
		View.OnClickListener, OnBackPressedListener,
		PayNotifyManager.PayResponseListener {

	/**
	 * Request code for the WAP payment page that SubmitOrderTask starts; onActivityResult treats
	 * RESULT_OK under this code as a paid order.
	 */
	public static final int REQ_WAP_PAY = 0;

	/**
	 * Result code set on the host activity after a server-side order succeeds and the user info
	 * refresh emits.
	 */
	public static final int RESULT_PAY_BY_COIN = 3;

	/**
	 * Result code set on the host activity when the WAP payment page returns RESULT_OK.
	 */
	public static final int RESULT_PAY_ON_WEB = 2;

	public static final int RESULT_PAY_ERROR = 4;

	private static final int ORDER_CONFIRM_LOADER = 2;

	/**
	 * Public key that PaySignUtil.checkSign uses to verify a Huawei PayResultInfo; a return code
	 * of 0 counts as success only if this check also passes.
	 */
	public static final String huawei_pay_public_key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv2MBKijuJc11GjySlLcK7P7gBSqvV58tgPdn1supkEY4FHHcTmKTUDo/zymTPFOyhkxM927BGXQ66NJ1Luv+ID8v+hyDmKYWpK1JaqwWeyeh0zDu1vjc/0yo+sFgw/h2DZ7R6xaQlHFJW1him8kBJoBvRtu3GkadZJswJ3ifX8KjCL9gNqB5q2OwrBcRsFtt3UiWGoxgytMwEq7hT89ZJJJUpEKWkxKnBtKhmsyPQ7eBBRH3wt9KDtfC7MMbW3rdAPcPIwwWqhPsucRDOy/bXxhNH+wdwLyror3RLASxuMCeNrP5wM5Aj1CI1HWjveojvXArOKvPUm7UrlG/lyF2zQIDAQAB";

	// ///////////////////////////////////////////////////////////////////////////// 支付宝支付
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Channel codes stored in CHOICE; getPayType, updatePayState and updatePayView each map these
	 * four values, and any other value (-1 or 0) matches none of them.
	 */
	private final int ZFB = 1;
	private final int WYB = 2;
	private final int WX = 3;
	private final int HWPAY = 4;
	/**
	 * Request code whose result intent is parsed as a Huawei PayResultInfo in onActivityResult.
	 */
	private final int REQ_CODE_PAY = 4001;
	/**
	 * Deal id from the arguments; VIP channel orders send it as productId, and it is included in
	 * bridge message 1066.
	 */
	private String mDealId = null;
	/**
	 * Selected channel, -1 until a select method runs; setPayMode selects one for modes 0 to 3
	 * during initViews, and setViews can set it to 0.
	 */
	private int CHOICE = -1;
	/**
	 * Amount string used by huaWeiPayStatistic; initViews replaces it with the coin price or, for
	 * VIP, the debt still owed.
	 */
	private String mStaticsAmount = "0.00";

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	 * Alipay result sent from the worker thread is handled there rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The Alipay call runs on a worker thread and can return after the fragment has
				// detached, so the result is dropped when there is no activity.
				FragmentActivity activity = getActivity();
				if (activity == null) {
					break;
				}
				// Wraps the raw string returned by PayTask.pay and splits out the status and info
				// fields.
				PayResult result = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = result.getResultInfo();
				String resultStatus = result.getResultStatus();
				String logMessage = "resultInfo: " + resultInfo
						+ " resultStatus: " + resultStatus;
				L.debug(TAG, "method->handleMessage,alipay " + logMessage);
				// On success the order is reported, the Huawei amount statistic is recorded if
				// enabled, and the host activity is finished.
				if (TextUtils.equals(resultStatus, "9000")) {
					CustomToast.showThrottledShortToast(activity, R.string.success_to_pay);
					sendPayResult(true, null);
					huaWeiPayStatistic();
					getActivity().finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						CustomToast.showThrottledShortToast(activity, R.string.confirm_to_pay);
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						CustomToast.showThrottledShortToast(activity, R.string.fail_to_pay);
						sendPayResult(false, "支付失败，" + logMessage);
					}
				}
				break;
			}
			// Only shows msg.obj in a toast; the pay result path above never sends this code.
			case SDK_CHECK_FLAG: {
				Toast.makeText(getActivity(), "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	// ///////////////////////////////////////////////////////////////////////////// 微信支付

	private boolean aliClicking;
	/**
	 * Order type from the ORDER_TYPE argument, default ORDER_HT_COIN; initViews rewrites 0 to
	 * ORDER_HT_COIN, and doPayRequest uses it to pick the VIP or non-VIP route.
	 */
	private int mPayType;
	private String mPrice;
	private String mProduct;
	private String mProductId; // 订单号
	private Button mConfirmButton;
	private TextView mPriceView;
	private TextView mTitleView;
	private TextView mBalanceView;
	private TextView mExtraView;

	private String mTitles;
	private String mPairId;
	private int mBalance;

	/**
	 * Source from the "vipfrom" argument; sendPayResult overwrites an empty value with
	 * "NO_VIP_FROM" and keeps it for the rest of the fragment's life.
	 */
	private String mVipFrom;
	private String mVipType;
	/**
	 * Value of the "buy" argument; when non-empty, sendPayResult sends bridge message 1066 and
	 * SubmitOrderTask skips its own success toast.
	 */
	private String mBuyForWhat;
	/**
	 * ORDER_TYPE values: 1 coin, 2 offline party, 3 VIP; initViews fills views only for 0, 1 and
	 * 3, and doPayRequest sends everything except 3 down the non-VIP route.
	 */
	public static final String ORDER_TYPE = "order_type";
	public static final int ORDER_HT_COIN = 1;
	public static final int ORDER_HT_VIP = 3;
	public static final int ORDER_HT_OFFLINE_PARTY = 2;

	/**
	 * Fragment arguments kept after initViews for later reads of "month" and "productPrice".
	 */
	private Bundle bundle;
	/**
	 * Request code handled by handleHuaWeiPayError in onActivityResult.
	 */
	private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
	/**
	 * 购买来源
	 */
	private String mBuyFrom;

	public static final String ACTIVITY_STATE = "activityState";

	/**
	 * 发送支付结果并上报统计
	 */
	private void sendPayResult(boolean isSuccess, String failMessage) {
		// The sentinel is written back to mVipFrom, so later code in this fragment that checks it
		// for emptiness sees a non-empty value.
		if (TextUtils.isEmpty(mVipFrom)) {
			mVipFrom = "NO_VIP_FROM";
		}
		reportPayState(isSuccess, isSuccess ? "支付成功" : failMessage);
		// Bridge message 1020 carries the success flag and the purchase source.
		SFBridgeManager.send(1020, isSuccess, this.mVipFrom);
		if (!StringUtils.isEmpty(mBuyForWhat)) {
			// 如果是单次购买vip, h5页面通信
			Bundle b = new Bundle();
			b.putString("buy", mBuyForWhat);
			b.putString("dealId", mDealId);
			b.putBoolean("isSuccess", isSuccess);
			SFBridgeManager.send(1066, b);
		}

		// The per-month anchor events fire only for "1", "3", "6" and "12", while any non-empty
		// month still produces the purchase_svip_success report with the buy source.
		String month = BundleUtils.getStringOrDefault(bundle, "month", "");
		if (!TextUtils.isEmpty(month)) {
			if (month.equals("1")) {
				AnchorUtil.onEvent("VIP1_success_buy");
			} else if (month.equals("3")) {
				AnchorUtil.onEvent("VIP3_success_buy");
			} else if (month.equals("6")) {
				AnchorUtil.onEvent("VIP6_success_buy");
			} else if (month.equals("12")) {
				AnchorUtil.onEvent("VIP12_success_buy");
			}
			PurchaseVipElkBean svipBean = new PurchaseVipElkBean(mBuyFrom);
			svipBean.month = month;
			SendStatistic.reportEvent("purchase_svip_success",
					"pay", svipBean);
		}
	}

	/**
	 * Reports pay_order_success or pay_order_fail, tagged with the channel label from getPayType,
	 * the buy source and the message.
	 */
	private void reportPayState(boolean isSuccess, String message) {
		PayElkBean bean = new PayElkBean(getPayType()).setFrom(mBuyFrom).setErrmsg(message);
		if (!isSuccess) {
			SendStatistic.reportEvent("pay_order_fail", "pay", bean);
		} else {
			SendStatistic.reportEvent("pay_order_success", "pay", bean);
		}
	}

	/**
	 * Turns a URL-style string from a WAP page into fragment arguments; an empty string returns
	 * the given bundle unchanged (which may be null), and a null bundle with a non-empty string
	 * gets a new one.
	 */
	public static final Bundle buildBundle(Bundle bundle, String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return bundle;
		}
		if (bundle == null) {
			bundle = new Bundle();
		}
		// Missing query parameters come back null; rmb, payType and totalBalance fall back to
		// defaults through parseParameter, with payType defaulting to 3 (VIP).
		Uri uri = Uri.parse(jsonString);
		String dealId = uri.getQueryParameter("dealId");
		String productName = uri.getQueryParameter("productName");
		String buy = uri.getQueryParameter("buy");
		int rmb = parseParameter(uri.getQueryParameter("rmb"), 0);
		int type = parseParameter(uri.getQueryParameter("payType"), 3);
		String month = uri.getQueryParameter("type");

		bundle.putString("productName", productName);
		bundle.putInt(ORDER_TYPE, type);
		bundle.putString("vipfrom", "webview");
		bundle.putString("buy", buy);
		// Every type other than ORDER_HT_COIN takes the VIP layout: dealId stays dealId and the
		// "type" parameter becomes the month argument.
		if (type != ORDER_HT_COIN) {
			// VIP 在WAP页面跳转过来的参数中是dealId
			bundle.putString("dealId", dealId);
			bundle.putString("type", month);
			bundle.putString("productPrice", "" + rmb);
			int balance = parseParameter(uri.getQueryParameter("totalBalance"),
					0);
			// Example: rmb=30 and totalBalance=120 give balanceRmb 12.0, a balance string of
			// "12.0(120个" plus the icon text and ")", and debt 18.0.
			double balanceRmb = balance / 10.0;
			bundle.putString("balance", String.valueOf(balanceRmb) + "("
					+ balance + "个" + ResUtil.getString(R.string.icon)
					+ ")");
			// With totalBalance=400 and rmb=30 the raw debt is -10, clamped to 0, so "debt"
			// becomes "0.0" and initViews hides the channel list.
			float debt = (float) (rmb - balanceRmb);
			debt = debt > 0 ? debt : 0;
			bundle.putString("debt", String.valueOf(debt));
		} else {
			// 买豆在WAP页面跳转过来的参数中是productId
			bundle.putString("productId", dealId);
			bundle.putString("price", String.valueOf(rmb));
		}

		return bundle;
	}

	/**
	 * Null or empty input returns the default; anything else goes through Integer.valueOf, so a
	 * non-integer such as "9.9" throws NumberFormatException instead of falling back.
	 */
	public static int parseParameter(String value, int devValue) {
		if (TextUtils.isEmpty(value)) {
			return devValue;
		} else {
			return Integer.valueOf(value);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////// 华为支付

	private PayReq createPayReq(JSONHWPay hwPayDetail) {
		// Copies every field of the server's Huawei params into a fresh PayReq; a null detail or
		// null params yields a PayReq with all fields unset.
		PayReq payReq = new PayReq();
		if (hwPayDetail != null) {
			JSONHWPay.HuaWeiParams params = hwPayDetail.params;
			if (params != null) {
				payReq.productName = params.getProductName();
				payReq.productDesc = params.getProductDesc();
				payReq.merchantId = params.getMerchantId();
				payReq.applicationID = params.getApplicationID();
				payReq.amount = params.getAmount();
				payReq.requestId = params.getRequestId();
				payReq.sdkChannel = params.getSdkChannel();
				payReq.sign = params.getSign();
				payReq.merchantName = params.getMerchantName();
				payReq.serviceCatalog = params.getServiceCatalog();
				payReq.extReserved = params.getExtReserved();
			}
		}
		return payReq;
	}

	/**
	 * Reads the arguments into fields, wires listeners, picks the visible channel rows and fills
	 * the product rows; it runs from onViewCreated after the PayNotifyManager listener is
	 * registered.
	 */
	@Override
	public void initViews(View view) {
		bundle = getArguments();
		mPayType = BundleUtils.getIntOrDefault(bundle, ORDER_TYPE,
				ORDER_HT_COIN);
		mVipFrom = BundleUtils.getStringOrDefault(bundle, "vipfrom", "");
		mVipType = BundleUtils.getStringOrDefault(bundle, "type", "");
		mBuyForWhat = BundleUtils.getStringOrDefault(bundle, "buy", "");

		mBuyFrom = BundleUtils.getStringOrDefault(bundle, "buyfrom", "svip_normal");
		// Each channel row and its inner radio button share one listener, and onClick routes both
		// ids to the same select method.
		view.findViewById(R.id.choice_apay).setOnClickListener(this);
		view.findViewById(R.id.choice_apay).findViewById(R.id.apay_button)
				.setOnClickListener(this);
		view.findViewById(R.id.choice_wyb).setOnClickListener(this);
		view.findViewById(R.id.choice_wyb).findViewById(R.id.other_button)
				.setOnClickListener(this);
		view.findViewById(R.id.choice_weipay).setOnClickListener(this);
		view.findViewById(R.id.choice_weipay).findViewById(R.id.weipay_button)
				.setOnClickListener(this);
		view.findViewById(R.id.choice_hua_wei).setOnClickListener(this);
		view.findViewById(R.id.hua_wei_button).setOnClickListener(this);

		// Without the Huawei switch and channel, mode 0 is forced; otherwise the stored mode
		// decides, and mode 2 also sends the Huawei-only request.
		boolean huaweiPayEnable = isHuaWeiPayOk();
		if (!huaweiPayEnable) {
			setPayMode(view, 0);
		} else if (huaweiPayEnable) {
			int huaWeiPayMode = PrefHelper.getInt2("pref_key_huawei_pay_mode",
					0);
			setPayMode(view, huaWeiPayMode);
			if (huaWeiPayMode == 2) {
				sendRequestForOnlyHuaweiPay();
			}
		}

		// Remembers the order type in preferences before any payment starts.
		PrefHelper.putInt2("pref_key_last_oderer_type", mPayType);
		mProductId = BundleUtils.getStringOrDefault(bundle, "productId", "");
		mDealId = BundleUtils.getStringOrDefault(bundle, "dealId", "");
		mConfirmButton = (Button) view.findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(this);
		getActionBarHelper().setTitle(ResUtil.getString(R.string.confirm_order));
		L.info(this, "VipMemberProductViewPageAdapter5 " + mVipFrom);
		// Case 0 falls through into the coin branch after mPayType is rewritten;
		// ORDER_HT_OFFLINE_PARTY and other types leave the product rows untouched.
		switch (mPayType) {
		case 0:
			mPayType = ORDER_HT_COIN;
		case ORDER_HT_COIN:
			mProduct = BundleUtils.getStringOrDefault(bundle, "productName", "");
			mPrice = BundleUtils.getStringOrDefault(bundle, "price", "");
			mStaticsAmount = mPrice;
			((TextView) view.findViewById(R.id.product)).setText(mProduct);
			((TextView) view.findViewById(R.id.price)).setText(mPrice);
			getActionBarHelper().setTitle(ResUtil.getString(R.string.confirm_order));
			break;

		case ORDER_HT_VIP:
			mProduct = BundleUtils.getStringOrDefault(bundle, "productName", "");
			// The VIP price, balance and debt rows get a ¥ prefix, and the reported amount is the
			// unprefixed debt.
			mPrice = "¥"
					+ BundleUtils.getStringOrDefault(bundle, "productPrice", "0");
			String balance = "¥"
					+ BundleUtils.getStringOrDefault(bundle, "balance", "0");
			String debt = BundleUtils.getStringOrDefault(bundle, "debt", "0.0");
			String extra = "¥" + debt;
			// A debt that fails to parse defaults to 1.0, so the channel list stays visible; only
			// a parsed value of zero or less hides it.
			if (NumberUtils.parseFloat(debt, 1.0f) <= 0.0f) {
				view.findViewById(R.id.choice_l).setVisibility(View.GONE);
			}
			mStaticsAmount = BundleUtils.getStringOrDefault(bundle, "debt", "0.0");
			((TextView) view.findViewById(R.id.product)).setText(mProduct);
			((TextView) view.findViewById(R.id.price)).setText(mPrice);
			((TextView) view.findViewById(R.id.balance)).setText(balance);
			((TextView) view.findViewById(R.id.extra)).setText(extra);
			view.findViewById(R.id.balance_l).setVisibility(View.VISIBLE);
			view.findViewById(R.id.extra_l).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Delegates a non-null result; a null result is reported directly as pay_order_fail with the
	 * result code, without the buy source that sendPayResult adds.
	 */
	public void handleHuaWeiPayResult(int resultCode, PayResultInfo result) {
		if (result != null) {
			handleHuaWeiPayResult(result);
		} else {
			SendStatistic.reportEvent("pay_order_fail", "pay",
					new PayElkBean(getPayType()).setErrmsg("retCode: " + resultCode));
			L.error(TAG, "支付失败: pay fail=" + resultCode);
			CustomToast.showThrottledShortText(getActivity(), ResUtil.getString(R.string.fail_to_pay) + "("
					+ resultCode + ")");
		}
	}

	/**
	 * Records mStaticsAmount under huawei_noniap only when the Huawei switch and channel check
	 * pass; called after Alipay, WAP and onResponse successes.
	 */
	public void huaWeiPayStatistic() {
		if (isHuaWeiPayOk()) {
			SimpleStatics.reportAmountEvent(getActivity(), "pay", "huawei_noniap", mStaticsAmount);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.debug(TAG, "method->onActivityResult,requestCode: " + requestCode
				+ " resultCode: " + resultCode);
		switch (requestCode) {
		case REQ_WAP_PAY:
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(RESULT_PAY_ON_WEB);
				sendPayResult(true, null);
				huaWeiPayStatistic();
				getActivity().finish();
			} else {
				String response = "requestCode: " + requestCode
						+ " resultCode: " + resultCode;
				sendPayResult(false, response);
			}
			break;
		case REQ_CODE_PAY:
			// -1 is Activity.RESULT_OK; any other result code is reported as a failed payment with
			// a toast.
			if (resultCode == -1) {
				PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi
						.getPayResultInfoFromIntent(data);
				handleHuaWeiPayResult(payResultInfo);
			} else {
				String msg = "resultCode为0, 用户未登录 开发者可以处理用户不登录事件";
				L.error(TAG, msg);
				CustomToast.showThrottledShortToast(getActivity(), R.string.fail_to_pay);
				sendPayResult(false, msg);
			}
			break;
		case REQUEST_HMS_RESOLVE_ERROR:
			// handleHuaWeiPayError returns false, so every result under this code is reported as a
			// failure with a toast.
			boolean isHandled = handleHuaWeiPayError(resultCode, data);
			if (!isHandled) {
				String response = "requestCode: " + requestCode
						+ " resultCode: " + resultCode;
				sendPayResult(false, response);
				CustomToast.showThrottledShortToast(getActivity(), R.string.fail_to_pay);
			}
			break;
		default:
			break;
		}
		((BaseFragmentActivity) getActivity()).setContentFragment(null);
	}

	/**
	 * Returns false; onActivityResult adds the failure report and toast only when this returns
	 * false.
	 */
	public boolean handleHuaWeiPayError(int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		handBack();
	}

	@Override
	public boolean onBackPressed() {
		handBack();
		// Returning true tells the OnBackPressedListener caller the press was handled here.
		return true;
	}

	private void handBack() {
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apay_button:
			// alipay
		case R.id.choice_apay:
			selectAlipay();
			break;

		case R.id.weipay_button:
			// 微信支付
		case R.id.choice_weipay:
			selectWeiPay();
			break;

		case R.id.other_button:
			// 网易宝
		case R.id.choice_wyb:
			selectNeteasePay();
			break;
		case R.id.hua_wei_button:
			// HuaWei pay
		case R.id.choice_hua_wei:
			selectHuaWeiPay();
			break;
		case R.id.confirm_button:
			// Every channel request sets aliClicking and only handleOrderResult clears it, so
			// repeat taps are ignored while an order request is in flight; the SubmitOrderTask
			// route does not set it.
			if (aliClicking)
				return;
			doPayRequest();
			// The confirm statistic reads "productPrice" for every order type, so coin orders
			// report "vip0".
			AnchorUtil.report(getActivity(), "vipbuy",
					"vip" + BundleUtils.getStringOrDefault(bundle, "productPrice", "0"));
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.module_trade_affirm_order,
				container, false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listener added in onViewCreated so PayNotifyManager stops calling into this
		// fragment after its view is gone.
		PayNotifyManager.getInstance().removeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResponse(final int code, final String response) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				L.debug(TAG, "method->onActivityResult,code: " + code);
				FragmentActivity activity = getActivity();
				switch (code) {
				case 0:
					if (activity != null) {
						CustomToast.showThrottledShortToast(activity, R.string.success_to_pay);
					}
					// The pay result is reported even when the activity is already gone; only the
					// toast, statistic and finish need it.
					sendPayResult(true, null);
					if (activity != null) {
						huaWeiPayStatistic();
						activity.finish();
					}
					break;

				case -2:
				case -1:
				default:
					if (activity != null) {
						CustomToast.showThrottledShortToast(activity, R.string.fail_to_pay);
					}
					sendPayResult(false, "支付失败，code: " + code);
					break;
				}
			}
		}, 100);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		PayNotifyManager.getInstance().addListener(this);
		initViews(view);
		SendStatistic.reportEvent("pay_order_enter", "pay",
				new PayElkBean(getPayType()).setFrom(mBuyFrom));
	}

	/**
	 * Same check as the no-argument version but with a caller-chosen label; the verified Huawei
	 * result path passes huawei_iap.
	 */
	public void huaWeiPayStatistic(String payType) {
		if (isHuaWeiPayOk()) {
			SimpleStatics.reportAmountEvent(getActivity(), "pay", payType, mStaticsAmount);
		}
	}

	public void handleHuaWeiPayResult(PayResultInfo payResultInfo) {
		// Success needs both return code 0 and a valid signature; a code of 0 with a failing
		// signature falls through to the generic failure branch.
		if (payResultInfo != null) {
			int returnCode = payResultInfo.getReturnCode();
			// 验签，强制性
			if (returnCode == 0 && PaySignUtil.checkSign(payResultInfo, huawei_pay_public_key)) {
				CustomToast.showThrottledShortToast(getActivity(), R.string.success_to_pay);
				sendPayResult(true, null);
				huaWeiPayStatistic("huawei_iap");
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().finish();
				}
			} else if (30000 == payResultInfo
					.getReturnCode()) {
				CustomToast.showThrottledShortToast(getActivity(), R.string.cancel_to_pay);

				final String message = "支付失败：用户取消" + payResultInfo.getErrMsg();
				sendPayResult(false, message);
				L.error(TAG, message);

			} else {
				// Example: code 30005 with a null errMsg gives the failure text followed by
				// "(30005)".
				final String message = ResUtil.getString(R.string.fail_to_pay)
						+ "(" + payResultInfo.getReturnCode()
						+ (payResultInfo.getErrMsg() == null ? "" : payResultInfo.getErrMsg())
						+ ")";
				CustomToast.showThrottledShortText(getActivity(), message);
				sendPayResult(false, message);
				L.error(TAG, "支付失败：" + payResultInfo.getErrMsg());
			}
		} else {
			CustomToast.showThrottledShortToast(getActivity(), R.string.fail_to_pay);
			sendPayResult(false, "支付失败，payResultInfo is null");
		}
	}

	/**
	 * Arguments are productId, dealId, order type, an empty string and a flag that is true on the
	 * VIP route; the background call returns a map whose keys drive onPostExecute.
	 */
	class SubmitOrderTask extends
			AsyncTask<Object, Void, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(Object... arg0) {

			AnchorUtil.report(ConfirmOrderFragment.this.getActivity(),
					"submit_order", "submit_order");
			return AccountDataApi.createPrepaidOrder(
					ConfirmOrderFragment.this.getActivity(), (String) arg0[0],
					(String) arg0[1], (Integer) arg0[2], (String) arg0[3],
					(Boolean) arg0[4]);
		}

		protected void onPostExecute(HashMap<String, Object> result) {
			// An empty map ends silently, with no toast and no report.
			if (result.size() == 0) {
				return;
			}

			// A missing shouldJump counts as 0, meaning no WAP redirect; then code 1 is success
			// and anything else is a failure carrying apiErrorMessage.
			if (HashMapUtils.getInt(result, "shouldJump", 0) == 0) {
				if (HashMapUtils.getInt(result, "code", 0) == 1) {
					if (StringUtils.isEmpty(mBuyForWhat)) {
						CustomToast.showThrottledShortToast(getActivity(), R.string.pay_result_success);
					}
					sendPayResult(true, null);
					// sendPayResult has just filled an empty mVipFrom, so by this point it is
					// non-empty and fetchDealInfo runs on a background thread.
					if (!TextUtils.isEmpty(mVipFrom)) {
						ThreadHelp.execute(new Runnable() {
							@Override
							public void run() {
								VipDataApi.fetchDealInfo(mVipFrom, mVipType,
										AppUtil.getApplication());
							}
						});
					}
					// The result code is set and the activity finished only after the refreshed
					// user info emits.
					UserInfoManager.requestUserInfo(Utils.getSessionToken())
							.subscribe(new Consumer<JSONUserPageInfo>() {
								@Override
								public void accept(JSONUserPageInfo jsonBase)
										throws Exception {

									Activity activity = getActivity();
									Intent intent = new Intent();
									if (activity != null) {
										activity.setResult(RESULT_PAY_BY_COIN, intent);
										activity.finish();
									}
								}
							});
				} else {
					String errInfo = HashMapUtils.getString(result, "apiErrorMessage");
					if (!TextUtils.isEmpty(errInfo)) {
						CustomToast.showThrottledShortText(getActivity(), errInfo);
					}
					sendPayResult(false, "支付失败，" + errInfo);
				}
			} else {
				// Redirects only while attached and visible; every result entry is copied as a
				// string into the WAP page arguments next to vipfrom and vipType.
				if (getActivity() != null && ConfirmOrderFragment.this.isVisible()) {
					Bundle bundle = new Bundle();
					bundle.putString("vipfrom", mVipFrom);
					if (!TextUtils.isEmpty(mVipType)) {
						bundle.putString("vipType", mVipType);
					}
					for (String key : result.keySet()) {
						bundle.putString(key,
								HashMapUtils.getString(result, key));
					}
					Intent intent = SingleFragmentHelper.createIntentByName(
							getActivity(), WapProcessFragment.class.getName(),
							"WapProcessFragment", bundle, null,
							BaseFragmentActivity.class);
					if (getActivity() != null) {
						startActivityForResult(intent, REQ_WAP_PAY);
					}
					((BaseFragmentActivity) getActivity())
							.setContentFragment(ConfirmOrderFragment.this);
				}
			}
		}

	}

	/**
	 * Maps CHOICE to the channel label used in statistics; -1 and 0 both give "other".
	 */
	private String getPayType() {
		if (CHOICE == WX) {
			return "weixin";
		} else if (CHOICE == ZFB) {
			return "alipay";
		} else if (CHOICE == HWPAY) {
			return "huawei";
		} else if (CHOICE == WYB) {
			return "wangyibao";
		}
		return "other";
	}

	/**
	 * call aliPay
	 */
	public void aliPay(final String info) {
		// PayTask.pay blocks, so it runs on a ThreadHelp worker and sends its result back through
		// mHandler as SDK_PAY_FLAG.
		if (TextUtils.isEmpty(info)) {
			CustomToast.showThrottledShortToast(getActivity(), R.string.pay_try_agian);
			return;
		}
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(info, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		ThreadHelp.execute(payRunnable);
	}

	/**
	 * 获取SDK版本信息
	 *
	 * @return
	 */
	public String getSDKVersion() {
		// Builds a PayTask just to read the SDK version, so it needs an attached activity.
		PayTask payTask = new PayTask(getActivity());
		String version = payTask.getVersion();
		return version;
	}

	/**
	 * type is 2 for VIP orders keyed by dealId and 3 for others keyed by productId; a blank id
	 * stops before aliClicking is set.
	 */
	public void aliPayRequest(int type, String orderId) {
		if (Utils.isBlank(orderId)) {
			CustomToast.showThrottledShortText(getActivity(), "订单号为空");
			return;
		}
		aliClicking = true;
		SubmitAliOrderTask aliOrderTask = new SubmitAliOrderTask(type, orderId);
		aliOrderTask.execute();
	}

	private void weiPayRequest(int type, String orderId) {
		if (Utils.isBlank(orderId)) {
			CustomToast.showThrottledShortText(getActivity(), "订单号为空");
			return;
		}
		aliClicking = true;
		SubmitWeiPayOrderTask weiPayOrderTask = new SubmitWeiPayOrderTask(
				type, orderId);
		weiPayOrderTask.execute();
	}

		/**
		 * Same guard and aliClicking rule as the Alipay request, but the order goes to the Huawei
		 * endpoint.
		 */
		private void huaWeiPayRequest(int type, String orderId) {
				if (Utils.isBlank(orderId)) {
						CustomToast.showThrottledShortText(getActivity(), "订单号为空");
						return;
				}
				aliClicking = true;
				SubmitHuaWeiPayOrderTask weiPayOrderTask = new
				SubmitHuaWeiPayOrderTask(
						type, orderId);
				weiPayOrderTask.execute();
		}

	public void doPayRequest() {
		// Only VIP orders send the confirm statistic and use dealId; coin, offline-party and other
		// types take the productId route.
		if (mPayType == ORDER_HT_VIP) {
			AnchorUtil.reportVipConfirm(
					getActivity(),
					getString(
							R.string.statistic_vip_confirm,
							BundleUtils.getStringOrDefault(bundle, "productPrice",
									"0")));
			doVipPayRequest();
		} else {
			doOtherPayRequest();
		}
	}

	public void doOtherPayRequest() {
		// The channel is read back from the preference flags, not from CHOICE; with wangyibao or
		// no flag set, the server-side order task runs with the VIP flag false.
		if (isZhiFuBao()) {
			aliPayRequest(3, mProductId);
		} else if (isWXPay()) {
			weiPayRequest(3, mProductId);
		} else if (isHuaWeiPay()) {
			huaWeiPayRequest(3, mProductId);
		} else {
			SubmitOrderTask submitOrderTask = new SubmitOrderTask();
			Object[] orderParam = new Object[5];
			orderParam[0] = mProductId;
			orderParam[1] = mDealId;
			orderParam[2] = mPayType;
			orderParam[3] = "";
			orderParam[4] = false;
			submitOrderTask.execute(orderParam);
		}
	}

	public void doVipPayRequest() {
		// Same routing as doOtherPayRequest, but with type 2, dealId as the key and the
		// server-side flag true.
		if (isZhiFuBao()) {
			aliPayRequest(2, mDealId);
		} else if (isWXPay()) {
			weiPayRequest(2, mDealId);
		} else if (isHuaWeiPay()) {
			huaWeiPayRequest(2, mDealId);
		} else {
			SubmitOrderTask submitOrderTask = new SubmitOrderTask();
			Object[] orderParam = new Object[5];
			orderParam[0] = mProductId;
			orderParam[1] = mDealId;
			orderParam[2] = mPayType;
			orderParam[3] = "";
			orderParam[4] = true;
			submitOrderTask.execute(orderParam);
		}
	}

	private boolean isZhiFuBao() {
		// updatePayState writes all four flags, so after any selection at most one is true and
		// these checks agree with CHOICE.
		return PrefHelper.getBoolean2("zhifubao", false)
				&& !PrefHelper.getBoolean2("wangyibao", false)
				&& !PrefHelper.getBoolean2("weixinzhifu", false);
	}

	private boolean isWXPay() {
		return !PrefHelper.getBoolean2("zhifubao", false)
				&& !PrefHelper.getBoolean2("wangyibao", false)
				&& PrefHelper.getBoolean2("weixinzhifu", false);
	}

	private boolean isHuaWeiPay() {
		return PrefHelper.getBoolean2("huaweipay", false)
				&& !PrefHelper.getBoolean2("zhifubao", false)
				&& !PrefHelper.getBoolean2("wangyibao", false)
				&& !PrefHelper.getBoolean2("weixinzhifu", false);
	}

	private boolean isHuaWeiPayOk() {
		// Huawei Pay needs both the stored switch and HuaWeiChannelHelp's channel check to be
		// true.
		if (!PrefHelper.getBoolean2("pref_key_hua_wei_pay_switch", false)) {
			return false;
		}
		return HuaWeiChannelHelp.isHuaweiChannel(getActivity());
	}

	private void selectAlipay() {
		CHOICE = ZFB;
		updatePayHelper();
	}

	private void selectNeteasePay() {
		CHOICE = WYB;
		updatePayHelper();
	}

	private void selectWeiPay() {
		CHOICE = WX;
		updatePayHelper();
	}

	private void selectHuaWeiPay() {
		CHOICE = HWPAY;
		updatePayHelper();
	}

	private void updatePayHelper() {
		// Updates the radio backgrounds first, then the preference flags that doPayRequest reads.
		updatePayView();
		updatePayState();
	}

	private void updatePayState() {
		// Clears all four flags before setting one, so a CHOICE of -1 or 0 leaves them all false
		// and the order goes to SubmitOrderTask.
		PrefHelper.putBoolean3("zhifubao", false);
		PrefHelper.putBoolean3("wangyibao", false);
		PrefHelper.putBoolean3("weixinzhifu", false);
		PrefHelper.putBoolean3("huaweipay", false);
		if (CHOICE == WX) {
			PrefHelper.putBoolean3("weixinzhifu", true);
		} else if (CHOICE == ZFB) {
			PrefHelper.putBoolean3("zhifubao", true);
		} else if (CHOICE == HWPAY) {
			PrefHelper.putBoolean3("huaweipay", true);
		} else if (CHOICE == WYB) {
			PrefHelper.putBoolean3("wangyibao", true);
		}
	}

	private void updatePayView() {
		// Looks up the buttons through the activity rather than the fragment view, so it can run
		// only while the fragment is attached.
		getActivity().findViewById(R.id.apay_button).setBackgroundResource(
				R.drawable.radio_button_normal);
		getActivity().findViewById(R.id.other_button).setBackgroundResource(
				R.drawable.radio_button_normal);
		getActivity().findViewById(R.id.weipay_button).setBackgroundResource(
				R.drawable.radio_button_normal);
		getActivity().findViewById(R.id.hua_wei_button).setBackgroundResource(
				R.drawable.radio_button_normal);

		if (CHOICE == WX) {
			getActivity().findViewById(R.id.weipay_button).setBackgroundResource(
					R.drawable.radio_button_pressed);
		} else if (CHOICE == ZFB) {
			getActivity().findViewById(R.id.apay_button).setBackgroundResource(
					R.drawable.radio_button_pressed);
		} else if (CHOICE == HWPAY) {
			getActivity().findViewById(R.id.hua_wei_button).setBackgroundResource(R.drawable.radio_button_pressed);
		} else if (CHOICE == WYB) {
			getActivity().findViewById(R.id.other_button).setBackgroundResource(R.drawable.radio_button_pressed);
		}
	}

	/**
	 * Posts access_token, type and productId to ALIPAY_ORDER; an empty response or a parse
	 * exception returns null, which handleOrderResult reports as a failed order creation.
	 */
	class SubmitAliOrderTask extends AsyncTask<Object, Void, JSONBase> {

		private int payType;
		private String productId;

		public SubmitAliOrderTask(int type, String orderId) {
			payType = type;
			productId = orderId;
		}

		@Override
		protected JSONBase doInBackground(Object... arg0) {

			AnchorUtil.report(ConfirmOrderFragment.this.getActivity(),
					"submit_order", "submit_order");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					Utils.getUserId(ConfirmOrderFragment.this.getActivity())));
			params.add(new BasicNameValuePair("type", "" + payType));
			params.add(new BasicNameValuePair("productId", productId));
			String json = HttpUtils.postFormLegacy(
					ConfirmOrderFragment.this.getActivity(), ApiUrls.ALIPAY_ORDER,
					params);
			ResultParser.handleErrorResponse(
					ConfirmOrderFragment.this.getActivity(), json);
			if (!TextUtils.isEmpty(json)) {
				JSONAlipay alipay;
				try {
					alipay = GsonUtil.fromJson(json,
							JSONAlipay.class);

					if (alipay != null) {
						Map<String, String> paramMap = new HashMap<>();
						// A non-null reply's chargeId goes to the Prepaid statistic as "sn".
						paramMap.put("sn", alipay.chargeId);
						SendShuYiStatistic.sendEventWithParams(getContext(), "Prepaid", paramMap);
					}
				} catch (Exception e) {
					L.error(TAG,
							"method->SubmitAliOrderTask::doInBackground,exception: "
									+ e);
					return null;
				}
				return alipay;
			}
			return null;
		}

		protected void onPostExecute(JSONBase result) {
			super.onPostExecute(result);
			handleOrderResult(result, PayOrderBottomView.PayType.ALIPAY);
		}
	}

	/**
	 * 处理欲支付的订单的返回结果
	 *
	 * @param payResult
	 * @param payType
	 */
	private void handleOrderResult(JSONBase payResult,
			PayOrderBottomView.PayType payType) {
		// aliClicking is cleared first so every outcome re-enables confirm; a JSONPay with
		// shouldPay false means nothing is left to pay and counts as success.
		L.info(TAG, "method->handleOrderResult,payType: " + payType.name());
		aliClicking = false;
		if (payResult != null && payResult.isSuccess()) {
			if (payResult instanceof JSONPay
					&& !((JSONPay) payResult).shouldPay) {
				CustomToast.showThrottledShortText(getActivity(), payResult.apiErrorMessage);
				sendPayResult(true, null);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
			} else {
				doPay(payType, payResult);
                L.debug(TAG, "method->handleOrderResult,result: " + payResult);
			}
		} else {
			// A failed order creation is reported as pay_order_create_failed, not through
			// sendPayResult, so no bridge messages are sent.
			if (payResult != null) {
				CustomToast.showThrottledShortText(getActivity(), payResult.apiErrorMessage);
				SendStatistic.reportEvent("pay_order_create_failed",
						"pay", new PayElkBean(getPayType()).setFrom(mBuyFrom).setErrmsg(payResult.apiErrorMessage));
			} else {
				L.error(TAG,
						"method->handleOrderResult result is null");
				SendStatistic.reportEvent("pay_order_create_failed",
						"pay", new PayElkBean(getPayType()).setFrom(mBuyFrom).setErrmsg("result is null"));
			}
		}
	}

	private void doPay(PayOrderBottomView.PayType payType, JSONBase result) {
		// Only ALIPAY and WEIPAY start an SDK; other types, HUAWEIPAY included, are only logged.
		// ALIPAY casts the result to JSONAlipay and passes its params string.
		if (PayOrderBottomView.PayType.ALIPAY == payType) {
			aliPay(((JSONAlipay) result).params);
		} else if (PayOrderBottomView.PayType.WEIPAY == payType) {
			weiPay(result);
		} else {
			L.error(TAG,
					"method->doPay type is error,type: " + payType.name());
		}
	}

	private void weiPay(JSONBase result) {
		Activity context = getActivity();
		if (context == null) {
			L.error(TAG,
					"method->weipay,activity is null");
			return;
		}
		IWXAPI iWeipay = WXAPIFactory.createWXAPI(context, null);
		// The WeChat app must be installed; otherwise only a toast is shown and nothing is
		// reported.
		boolean isAppInstalled = iWeipay.isWXAppInstalled();
		if (isAppInstalled) {
			weiPayHelp(context, result, iWeipay);
		} else {
			CustomToast.showThrottledShortToast(context, R.string.not_install_weixin);
		}
	}

	private void weiPayHelp(Context context, JSONBase result, IWXAPI iWeipay) {
		if (result == null) {
			L.error(TAG,
					"method->weiPayHelp,weipay is null");
			return;
		}
		if (result instanceof JSONWeiPay) {
			JSONWeiPay weipay = (JSONWeiPay) result;
			// Below this fixed support-API threshold the version-too-low toast is shown and no
			// request is sent.
			boolean isSupport = iWeipay.getWXAppSupportAPI() >= 570425345;
			if (isSupport) {
				// The app is registered with the SDK before sendReq, then each server-provided
				// field is copied into the WeChat PayReq.
				iWeipay.registerApp("WEIXIN_APP_ID_PLACEHOLDER");
				if (weipay.params != null) {
					com.tencent.mm.opensdk.modelpay.PayReq payReq = new com.tencent.mm.opensdk.modelpay.PayReq();
					payReq.appId = weipay.params.appid;
					payReq.partnerId = weipay.params.partnerid;
					payReq.prepayId = weipay.params.prepayid;
					payReq.packageValue = weipay.params._package;
					payReq.nonceStr = weipay.params.noncestr;
					payReq.timeStamp = weipay.params.timestamp;
					payReq.sign = weipay.params.sign;
					L.info(TAG,
							"method->weiPayHelp,weipay request params: "
									+ payReq);
					iWeipay.sendReq(payReq);
				} else {
					L.error(TAG,
							"method->weiPayHelp,weipay.params is null");
				}
			} else {
				CustomToast.showThrottledShortToast(getActivity(),
						R.string.weixin_version_low);
			}
		} else {
			L.error(TAG,
					("method->weiPayHelp,weipay is not instanseof JSONWeipay"));
		}
	}

	/**
	 * Same request shape as the Alipay task but sent to WEIXIN_PAY_ORDER; if parsing yields null,
	 * the chargeId read throws inside the try and the task returns null.
	 */
	class SubmitWeiPayOrderTask extends AsyncTask<Object, Void, JSONBase> {

		private int payType;
		private String productId;

		public SubmitWeiPayOrderTask(int type, String orderId) {
			payType = type;
			productId = orderId;
		}

		@Override
		protected JSONBase doInBackground(Object... arg0) {

			AnchorUtil.report(ConfirmOrderFragment.this.getActivity(),
					"submit_order", "submit_order");

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					Utils.getUserId(ConfirmOrderFragment.this.getActivity())));
			params.add(new BasicNameValuePair("type", payType + ""));
			params.add(new BasicNameValuePair("productId", productId));
			String result = HttpUtils.postFormLegacy(
					ConfirmOrderFragment.this.getActivity(), ApiUrls.WEIXIN_PAY_ORDER,
					params);

			ResultParser.handleErrorResponse(
					ConfirmOrderFragment.this.getActivity(), result);
			if (!TextUtils.isEmpty(result)) {
				JSONWeiPay weipay;
				try {
					weipay = GsonUtil.fromJson(result, JSONWeiPay.class);

					Map<String, String> paramMap = new HashMap<>();
					paramMap.put("sn", weipay.chargeId);
					SendShuYiStatistic.sendEventWithParams(getContext(), "Prepaid", paramMap);
				} catch (Exception e) {
					L.error(TAG,
							"method->SubmitWeiPayOrderTask::doInBackground,exception: "
									+ e);
					return null;
				}

				return weipay;
			}
			return null;
		}

		protected void onPostExecute(JSONBase result) {
			super.onPostExecute(result);

			handleOrderResult(result, PayOrderBottomView.PayType.WEIPAY);
		}
	}

	/**
	 * Unlike the other two tasks, there is no empty check or try block; the Prepaid statistic is
	 * sent even when the parse result is null, with an empty map.
	 */
	class SubmitHuaWeiPayOrderTask extends AsyncTask<Object, Void, JSONBase> {

		private int payType;
		private String productId;

		public SubmitHuaWeiPayOrderTask(int type, String orderId) {
			payType = type;
			productId = orderId;
		}

		@Override
		protected JSONBase doInBackground(Object... arg0) {

			AnchorUtil.report(ConfirmOrderFragment.this.getActivity(),
					"submit_order", "submit_order");

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					Utils.getUserId(ConfirmOrderFragment.this.getActivity())));
			params.add(new BasicNameValuePair("type", payType + ""));
			params.add(new BasicNameValuePair("productId", productId));
			String result = HttpUtils.postFormLegacy(
					ConfirmOrderFragment.this.getActivity(), ApiUrls.HUAWEI_PAY_ORDER,
					params);
			ResultParser.handleErrorResponse(
					ConfirmOrderFragment.this.getActivity(), result);

			JSONHWPay huaWeiPayDetails = GsonUtil.fromJson(result,
					JSONHWPay.class);

			Map<String, String> paramMap = new HashMap<>();
			if(huaWeiPayDetails != null) {
				paramMap.put("sn", huaWeiPayDetails.chargeId);
			}
			SendShuYiStatistic.sendEventWithParams(getContext(), "Prepaid", paramMap);
			return huaWeiPayDetails;
		}

		protected void onPostExecute(JSONBase result) {
			super.onPostExecute(result);
			handleOrderResult(result, PayOrderBottomView.PayType.HUAWEIPAY);
		}
	}

	@SuppressWarnings("unused")
	private void setViews(HashMap<String, Object> result) {
		float price = Float.valueOf(HashMapUtils.getString(result, "price"));
		mDealId = HashMapUtils.getString(result, "dealId");
		mTitles = HashMapUtils.getString(result, "title");
		mBalance = HashMapUtils.getInt(result, "balance", 0);
		mTitleView.setText(getResources().getString(R.string.pair_pay_title, mTitles));
		mPriceView.setText("¥ " + price);
		float balance = mBalance / 10.0f;
		mBalanceView.setText(getResources().getString(R.string.pair_pay_yue,
				String.valueOf(balance), String.valueOf(mBalance)));
		float extra = (price * 10 - mBalance) / 10.0f;
		if (extra <= 0) {
			CHOICE = 0;
			mExtraView.setText("¥ " + 0);
			getActivity().findViewById(R.id.choice_apay).setEnabled(false);
			getActivity().findViewById(R.id.choice_wyb).setEnabled(false);
		} else {
			mExtraView.setText("¥ " + extra);
			getActivity().findViewById(R.id.choice_apay).setEnabled(true);
			getActivity().findViewById(R.id.choice_wyb).setEnabled(true);
		}
	}

	private void setPayMode(View view, int mode) {
		// Modes 0 and 1 hide Huawei and preselect Alipay, 2 shows only Huawei, and 3 shows all
		// four with Huawei preselected; the first visible row gets top_item_bg. Any other mode
		// changes nothing and leaves CHOICE at -1.
		switch (mode) {
		case 0:
		case 1:
			view.findViewById(R.id.choice_hua_wei).setVisibility(View.GONE);
			view.findViewById(R.id.choice_apay).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_apay).setBackgroundResource(R.drawable.top_item_bg);
			view.findViewById(R.id.choice_weipay).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_wyb).setVisibility(View.VISIBLE);
			selectAlipay();
			break;
		case 2:
			view.findViewById(R.id.choice_hua_wei).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_hua_wei).setBackgroundResource(R.drawable.top_item_bg);
			view.findViewById(R.id.choice_apay).setVisibility(View.GONE);
			view.findViewById(R.id.choice_weipay).setVisibility(View.GONE);
			view.findViewById(R.id.choice_wyb).setVisibility(View.GONE);

			selectHuaWeiPay();
			break;
		case 3:
			view.findViewById(R.id.choice_hua_wei).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_hua_wei).setBackgroundResource(R.drawable.top_item_bg);
			view.findViewById(R.id.choice_apay).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_weipay).setVisibility(View.VISIBLE);
			view.findViewById(R.id.choice_wyb).setVisibility(View.VISIBLE);
			selectHuaWeiPay();
			break;
		}
	}

	private void sendRequestForOnlyHuaweiPay() {
		// Sends a GET to HUAWEI_PAY_ONLY and ignores the result; initViews calls it only for
		// Huawei mode 2.
		NetApi<JSONBase> api = new NetApi<JSONBase>() {
			@Override
			protected void onSuccess(JSONBase result) {

			}
		};
		api.setUrl(ApiUrls.HUAWEI_PAY_ONLY);
		api.get();
		Net.executeAsync(api);
	}
}
