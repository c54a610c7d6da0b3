/*
 * Shows an order confirmation screen for coin purchases, offline party sign-ups and VIP products,
 * lets the user pick a payment mode, and starts the payment. initData reads the fragment arguments
 * to decide which rows are shown and what amounts to display; for offline parties the amounts come
 * from a loader instead. Each pay-mode click writes the "zhifubao" and "wangyibao" flags to
 * PaySettings, and shouldPayByAliPay reads them back when Pay is tapped to choose between
 * AliPayTask and the other paths. mExtra holds the amount still due and is adjusted by coupon
 * deductions. The coupon and web-payment screens are started for a result, and this fragment is
 * registered on the host activity while they are open.
 */
package com.netease.huatian.module.trade;

import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.CommonUtils;
import com.netease.huatian.utils.EventTracker;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.util.pref.PaySettings;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.HashMap;
import java.util.Set;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;

public class OrderConfirmFragment extends BaseLoaderFragment implements View.OnClickListener,OnBackPressedListener{
	
	private static final int ORDER_INFO_OF_ACTIVITY_LOADER = 1;
	private static final int ORDER_CONFIRM_LOADER = 2;
	private static final int ACTIVITY_STATE_LOADER = 3;
	
	/**
	 * Message codes with no user in this code; the values are separate from the loader ids above
	 * even though both start at 1.
	 */
	private static final int ALI_PAY_PAY_RESULT = 1;
	private static final int ALI_PAY_CHECK_RESULT = 2;
	
	/**
	 * Values held in mPayMode; resetPayMode uses them to know which selection mark to hide.
	 */
	public static final int MODE_ALI_PAY = 0;
	public static final int MODE_WYB = 1;
	public static final int MODE_UNION_PAY = 2;
	
	private ImageView mWybIv;
	private ImageView mAliPayIv;
	private ImageView mUnionPayIv;
	
	public static final String CURRENCY_SYMBOL = "￥";
	
	private CustomProgressDialog mProgressDialog;
	
	private int mCoinBalance;
	private int mOrderType=1;
	private int mPayMode=MODE_ALI_PAY;
	public static final String ORDER_TYPE = "order_type";
	public static final int ORDER_HT_COIN=1;
	public static final int ORDER_HT_OFFLINE_PARTY=2;
	public static final int ORDER_HT_VIP=3;
	
	Handler mHandler;
	private View mWybLayout;
	private View mAliPayLayout;
	private View mUnionPayLayout;
	private View mPayButton;
	private TextView mProductNameTv;
	private TextView mProductPriceTv;
	private TextView mCoinCountTv;
	TextView mBalanceTv;
	TextView mExtraTv;
	CheckBox mCoinSwitch;
	private View mDiscountLayout;
	private String mPairId;
	private String mDealId;
	private String mProductId;
	private String mProduct;
	private String mPrice;
	private Bundle mArguments;
	String mVipFrom;
	String mVipType;
	float mBalance;
	float mExtra;
	boolean mPaying;
	
	BaseFragmentActivity mBaseActivity;
	
	/**
	 * Request codes for the screens started from here, and result codes that this fragment sets on
	 * its host activity before finishing it.
	 */
	public static final int REQ_CODE_WAP_PAY=0;
	public static final int RESULT_PAY_ON_WEB=2;
	public static final int RESULT_PAY_BY_COIN=3;
	public static final int RESULT_PAY_ERROR=4;
	
	public static final int REQ_CODE_ADD_COUPON=5;
	private View mLineCoinAndCoupon;
	String mCouponCode;
	private View mCouponLayout;
	private float mCouponDeduction;
	private TextView mCouponDeductionTv;
	/**
	 * The handler is created together with the fragment and holds a reference back to it.
	 */
	public OrderConfirmFragment() {
		mHandler = new OrderHandler(this);
	}
	
	/**
	 * Fills the offline-party order from the loader result; balance is a coin count at 10 coins
	 * per currency unit, so the amount still due is (price*10 - balance)/10. For example, price 50
	 * with 200 coins gives (500-200)/10 = 30. A price string that Float.valueOf cannot parse
	 * throws here.
	 */
	private void onLoadOrderInfoOfActivity(
			HashMap<String, Object> map) {
		mDealId = HashMapUtils.getString(map, "dealId");
		mCoinBalance = HashMapUtils.getInt(map, "balance", 0);
		float price = Float.valueOf(HashMapUtils.getString(map,"price"));
		String activityTitle = HashMapUtils.getString(map,"title");
		mProductNameTv.setText(getResources().getString(R.string.order_hintholder_product_offline_party, activityTitle));
		mProductPriceTv.setText(CURRENCY_SYMBOL+price);
		mCoinCountTv.setText(String.format(getString(R.string.order_hintholder_coin_has), mCoinBalance));
		mBalanceTv.setText(CURRENCY_SYMBOL+mCoinBalance/10f);
		float debt = ((price*10)-mCoinBalance)/10f;
		// When the coins cover the whole price, nothing is left to pay, so all three pay-mode rows
		// are disabled.
		if(debt<=0){
			mExtraTv.setText(CURRENCY_SYMBOL+"0");
			mAliPayLayout.setEnabled(false);
			mWybLayout.setEnabled(false);
			mUnionPayLayout.setEnabled(false);
		}else{
			mExtraTv.setText(CURRENCY_SYMBOL+debt);
			mAliPayLayout.setEnabled(true);
			mWybLayout.setEnabled(true);
			mUnionPayLayout.setEnabled(true);
		}
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // A web payment always closes this screen; RESULT_PAY_ON_WEB is passed back only when the
	    // web screen returned RESULT_OK.
	    if(requestCode==REQ_CODE_WAP_PAY){
            if(resultCode==Activity.RESULT_OK){
                getActivity().setResult(RESULT_PAY_ON_WEB);
            }
            getActivity().finish();
        }else if(requestCode==REQ_CODE_ADD_COUPON && resultCode==Activity.RESULT_OK){
        	String couponNo = data.getStringExtra("code");
        	float deduction  = data.getFloatExtra("deduction", 0);
        	mCouponCode = couponNo;
        	// Before the new coupon is applied, the old deduction is added back to mExtra.
        	// Example: due 30, old coupon 5 gives 25; a new coupon of 8 restores 30, and
        	// updateCouponDeductionAndExtra then shows 22.
        	if(mCouponDeduction != deduction){
        		if(mCouponDeduction != 0){
        			mExtra+=mCouponDeduction;
        		}
        		updateCouponDeductionAndExtra(deduction);
        	}

        }
	    // Clears the registration made with setContentFragment(this) before the coupon or
	    // web-payment screen was started.
	    mBaseActivity.setContentFragment(null);
	}
	
	/**
	 * Subtracts a coupon deduction from mExtra and shows both values. A deduction of zero changes
	 * nothing, not even the stored mCouponDeduction.
	 */
	private void updateCouponDeductionAndExtra(float deduction){
		if(deduction==0) return;
		this.mCouponDeduction = deduction;
    	mCouponDeductionTv.setText("-"+CURRENCY_SYMBOL+deduction);
    	mExtra-=deduction;
	    // Repeated float subtraction can drift, so the amount shown is rounded to one decimal
	    // first.
	    mExtra=Math.round(mExtra * 10) / 10f;
	    mExtraTv.setText(CURRENCY_SYMBOL+mExtra);
    
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate casts the host to BaseFragmentActivity, so this fragment can only be hosted by
		// that activity type; it also takes over back presses there.
		mBaseActivity = (BaseFragmentActivity)getActivity();
		mBaseActivity.setOnBackPressedListener(this);
	}
	
	@Override
	public void initViews(View rootView) {
		mArguments = getArguments();
		getActionBarHelper().setTitle(
				ResUtil.getString(R.string.product_order_confirm));
		mProductNameTv = (TextView) rootView.findViewById(R.id.order_product_tv);
		mProductPriceTv = (TextView) rootView.findViewById(R.id.order_price_tv);
		mCoinCountTv = (TextView) rootView.findViewById(R.id.ht_count_tv);
		mBalanceTv= (TextView) rootView.findViewById(R.id.have_balance_tv);
		mExtraTv= (TextView) rootView.findViewById(R.id.extra_needed_tv);
		mCouponDeductionTv = (TextView) rootView.findViewById(R.id.tv_deduction);
		mCoinSwitch= (CheckBox) rootView.findViewById(R.id.ht_switch_toggle_button);
		mDiscountLayout = rootView.findViewById(R.id.ht_switch_toggle_layout);
		mCouponLayout = rootView.findViewById(R.id.ll_coupon);
		mLineCoinAndCoupon=rootView.findViewById(R.id.v_line_coin_and_coupon);
		mPayButton = rootView.findViewById(R.id.pay_now_view);
		
		// The three pay-mode rows share the same child ids, so each selection mark is looked up
		// inside its own row.
		mWybLayout = initPayModeItem(rootView, R.id.ll_wyb, R.string.pay_mode_wyb, R.drawable.selector_icon_wyb);
		mAliPayLayout = initPayModeItem(rootView, R.id.ll_alipay, R.string.pay_mode_ali_pay, R.drawable.selector_icon_alipay);
		mUnionPayLayout = initPayModeItem(rootView, R.id.ll_unionpay, R.string.pay_mode_union_pay, R.drawable.selector_icon_unionpay);
		
		mAliPayIv =(ImageView) mAliPayLayout.findViewById(R.id.iv_mode_selected);
		mWybIv =(ImageView) mWybLayout.findViewById(R.id.iv_mode_selected);
		mUnionPayIv =(ImageView) mUnionPayLayout.findViewById(R.id.iv_mode_selected);
		
		
		mWybLayout.setOnClickListener(this);
		mAliPayLayout.setOnClickListener(this);
		mUnionPayLayout.setOnClickListener(this);
		mCouponLayout.setOnClickListener(this);
		mPayButton.setOnClickListener(this);
		
		// The listeners must be set before this call, because the simulated click is what selects
		// Alipay by default and writes its PaySettings flag.
		mAliPayLayout.performClick();

		mCoinSwitch.setOnCheckedChangeListener(new CoinSwitchListener(this));
		// initData runs last because it writes into the views found above.
		initData();
	}

	private void initData() {
		// An explicit order type of 0 is treated the same as a missing one and falls back to a
		// coin order.
		mOrderType = BundleUtils.getIntOrDefault(mArguments, ORDER_TYPE, ORDER_HT_COIN);
		mDealId = BundleUtils.getStringOrDefault(mArguments,"dealId", "");
		mProductId = BundleUtils.getStringOrDefault(mArguments, "productId","");
		mVipFrom = BundleUtils.getStringOrDefault(mArguments,"vipfrom","");
		mVipType = BundleUtils.getStringOrDefault(mArguments,"type","");
		mCouponCode = BundleUtils.getStringOrDefault(mArguments, "couponCode","");
		mCouponDeduction = BundleUtils.getFloatOrDefault(mArguments, "couponDeduction", 0f);
		if(mOrderType==0){
			mOrderType=ORDER_HT_COIN;
		}
		switch (mOrderType) {
		case ORDER_HT_COIN:
			mProduct = BundleUtils.getStringOrDefault(mArguments, "productName","");
			mPrice = BundleUtils.getStringOrDefault(mArguments, "price","");
			mProductNameTv.setText(mProduct);
			mProductPriceTv.setText(CURRENCY_SYMBOL+mPrice);
			mExtraTv.setText(CURRENCY_SYMBOL+mPrice);
			mDiscountLayout.setVisibility(View.GONE);
			break;
		// Only offline parties load their price and balance from the server; the progress dialog
		// is created here and is later dismissed by the loader callbacks, which are the only ones
		// that use it.
		case ORDER_HT_OFFLINE_PARTY:
			mLineCoinAndCoupon.setVisibility(View.GONE);
			mPairId = mArguments.getString("partyId");
			startMapLoader(ORDER_INFO_OF_ACTIVITY_LOADER, null);
			mProgressDialog = new CustomProgressDialog(getActivity());
			mProgressDialog.show();
			break;
		case ORDER_HT_VIP:
			mProduct= BundleUtils.getStringOrDefault(mArguments, "productName","");
			// For VIP orders, mPrice already includes the currency symbol, unlike the coin branch
			// where the symbol is added when the text is set.
			mPrice= CURRENCY_SYMBOL+BundleUtils.getStringOrDefault(mArguments, "productPrice", "0");
			mBalance = BundleUtils.getFloatOrDefault(mArguments, "balance", 0f);
			mExtra = BundleUtils.getFloatOrDefault(mArguments,"debt",0f);
			
			int htb = BundleUtils.getIntOrDefault(getArguments(), "htb",0);
			mCouponLayout.setVisibility(View.VISIBLE);
			mCoinCountTv.setText(String.format(getString(R.string.order_hintholder_coin_has), htb));
			mProductNameTv.setText(mProduct);
			mProductPriceTv.setText(mPrice);
			mBalanceTv.setText("-"+CURRENCY_SYMBOL+mBalance);
			mExtraTv.setText(CURRENCY_SYMBOL+mExtra);
			break;
		}
		// Applies any coupon passed in with the arguments; in the VIP branch it reduces the debt
		// read just above.
		updateCouponDeductionAndExtra(mCouponDeduction);
	}
	

	@Override
	public android.support.v4.content.Loader<HashMap<String, Object>> onCreateLoader(
			int id, Bundle bundel) {
		// An unknown id returns a null loader.
		AsyncTaskLoader<HashMap<String, Object>> loader = null;
		switch (id) {
		case ORDER_INFO_OF_ACTIVITY_LOADER:
			loader = new OrderInfoOfActivityLoader(getActivity(), mPairId);
			break;
		case ORDER_CONFIRM_LOADER:
			loader = new OrderConfirmLoader(getActivity(),mDealId);
			break;
		case ACTIVITY_STATE_LOADER:
			loader = new ActivityStateLoader(getActivity(),mPairId);
			break;
		default:
			break;
		}
		return loader;
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater,
			ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ht_payment_or_exchange_confirm,container,false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity context = getActivity();
		
		switch (v.getId()) {
			case R.id.ll_coupon:
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				// The coupon screen is started from the host activity rather than the fragment, so
				// the fragment is registered with setContentFragment first and gets the result
				// that way.
				Intent intent =  SingleFragmentHelper.createIntentByName(context,ExchangeFragment.class.getName(),"ExchangeFragment",bundle,null, BaseFragmentActivity.class);
				mBaseActivity.setContentFragment(this);
				getActivity().startActivityForResult(intent, REQ_CODE_ADD_COUPON);
				break;
			case R.id.ll_alipay:
				// Each pay-mode click first hides the previous mark and clears both flags; the
				// Alipay row then sets "zhifubao", while the WYB and UnionPay rows both set
				// "wangyibao", so both of those take the non-Alipay path.
				resetPayMode();
				mPayMode = MODE_ALI_PAY;
				mAliPayIv.setVisibility(View.VISIBLE);
				PaySettings.putBoolean(context,"zhifubao", true);
				break;
			case R.id.ll_wyb:
				resetPayMode();
				mPayMode = MODE_WYB;
				mWybIv.setVisibility(View.VISIBLE);
				PaySettings.putBoolean(context,"wangyibao", true);
				break;
			case R.id.ll_unionpay:
				resetPayMode();
				mPayMode = MODE_UNION_PAY;
				mUnionPayIv.setVisibility(View.VISIBLE);
				PaySettings.putBoolean(context,"wangyibao", true);
				break;
			
			case R.id.pay_now_view:
				// mPaying is set only by payByAliPay, so this guard blocks a second tap only once
				// an Alipay payment has started.
				if(!mPaying){
					if (mOrderType == ORDER_HT_OFFLINE_PARTY) {
						AnchorUtil.report(context,"party", "确认购买");
						if(shouldPayByAliPay()){
							payByAliPay(1, mDealId);
						}else{
							// For a party paid without Alipay, the activity state is checked
							// first; ORDER_CONFIRM_LOADER runs only if signing up is still open.
							startMapLoader(ACTIVITY_STATE_LOADER, null);
							mProgressDialog.show();
						}
					} else if(mOrderType == ORDER_HT_VIP){
						AnchorUtil.onEvent(context,getString(R.string.vip_product_buy,BundleUtils.getStringOrDefault(mArguments, "productPrice","0")));
						if(shouldPayByAliPay()){
							payByAliPay(2, mDealId);
						}else{
							// VIP orders pass the coupon code and the coin-switch state, whereas
							// coin orders below send an empty coupon and false.
							new PayTask2(this).execute(mProductId,mDealId,mOrderType,mCouponCode, mCoinSwitch.isChecked());
						}
					}else {
						if(shouldPayByAliPay()){
							// Coin orders pass the product id as the Alipay trade id, whereas the
							// other order types pass mDealId.
							payByAliPay(3, mProductId);
						}else{
							new PayTask2(this).execute(mProductId,mDealId,mOrderType,"", false);
						}
					}
					AnchorUtil.report(context,"vipbuy","vip"+BundleUtils.getStringOrDefault(mArguments, "productPrice","0"));
				}
				break;
		}
		
	}

	/**
	 * True only when "zhifubao" is set and "wangyibao" is not; these flags are the ones written by
	 * the pay-mode clicks.
	 */
	private boolean shouldPayByAliPay() {
		return (PaySettings.getBoolean(getActivity(), "zhifubao", false)&&
				!PaySettings.getBoolean(getActivity(), "wangyibao", false)
				);
	}

	/**
	 * A blank id shows a toast and leaves mPaying false, so the user can tap Pay again.
	 */
	public void payByAliPay(int orderType,String dealId){
		
		if(Utils.isBlank(dealId)){
			ToastUtils.showToast(getActivity(), R.string.ali_pay_no_trade);
		}else{
			mPaying = true;
			new AliPayTask(this,orderType,dealId).execute();
		}
		
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> result) {
		// A null result is ignored, and the progress dialog is left showing.
		if(result != null ){
			int code = HashMapUtils.getInt(result, "code", 0);
			switch (loader.getId()) {
				case ORDER_CONFIRM_LOADER:{
					mProgressDialog.dismiss();
					// code 1 means success. shouldJump 0 means the coins alone paid the order; 1
					// means payment continues on a web page.
					int shouldJump = HashMapUtils.getInt(result, "shouldJump",0);
					if(code == 1){
						if(shouldJump==0){
							ToastUtils.showToast(getActivity(), R.string.user_coin_bought);
							getActivity().setResult(RESULT_PAY_BY_COIN);
							getActivity().finish();
						}else if(shouldJump==1){
							Bundle bundle = new Bundle();
							// code and shouldJump are removed so that only the remaining fields,
							// turned into strings, are passed on to the web-payment screen.
							result.remove("code");
							result.remove("shouldJump");
							Set<String> keys = result.keySet();
							for (String key : keys) {
								bundle.putString(key, HashMapUtils.getString(result, key));
							}
							bundle.putString("vipfrom", mVipFrom);
							if(!TextUtils.isEmpty(mVipType)){
								bundle.putString("vipType",mVipType);
							}
							startActivityForResult(SingleFragmentHelper.createIntentByName(getActivity(),WapProcessFragment.class.getName(),"WapProcessFragment",bundle,null, BaseFragmentActivity.class), REQ_CODE_WAP_PAY);
							mBaseActivity.setContentFragment(this);
						}
					}else {
						ToastUtils.showToast(getActivity(), HashMapUtils.getString(result, "apiErrorMessage"));
					}
					break;
				}
				case ORDER_INFO_OF_ACTIVITY_LOADER:{
					mProgressDialog.dismiss();
					if(code == 1){
						onLoadOrderInfoOfActivity(result);
					}else{
						ToastUtils.showToast(getActivity(), HashMapUtils.getString(result, "apiErrorMessage"));
					}
					break;
				}
				
				// The progress dialog stays up while the state is checked; it is dismissed here on
				// every outcome except the continuing one, where ORDER_CONFIRM_LOADER dismisses
				// it.
				case ACTIVITY_STATE_LOADER:{
					if(code==1){
						String state = HashMapUtils.getString(result, "activityState");
						// state.equals is called on the value read from the map without a null
						// check, so a success result must carry activityState.
						if(state.equals("end")){
							mProgressDialog.dismiss();
							ToastUtils.showToast(getActivity(), R.string.act_finished);
							getActivity().setResult(RESULT_PAY_ERROR);
							getActivity().finish();
						}else if(state.equals("signUpEnd")){
							mProgressDialog.dismiss();
							ToastUtils.showToast(getActivity(), R.string.act_checkin_finished);
							getActivity().setResult(RESULT_PAY_ERROR);
							getActivity().finish();
						}else if(state.equals("fullQuota")){
							mProgressDialog.dismiss();
							ToastUtils.showToast(getActivity(), R.string.act_has_full);
							getActivity().setResult(RESULT_PAY_ERROR);
							getActivity().finish();
						}else{
							startMapLoader(ORDER_CONFIRM_LOADER, null);
						}
					}else{
						mProgressDialog.dismiss();
						ToastUtils.showToast(getActivity(), HashMapUtils.getString(result, "apiErrorMessage"));
					}
					break;
				}
			}
		}
		
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		handBack();
	}

	@Override
	public boolean onBackPressed() {
		handBack();
		return true;
	}

	private void handBack() {
		getActivity().finish();
	}

	

	public String getSDKVersion() {
		PayTask payTask = new PayTask(getActivity());
		String version = payTask.getVersion();
		return version;
	}

	/**
	 * Runs AliPayRunnable on a new thread instead of the calling one.
	 */
	public void executeAliPayTask(String dealId) {
		AliPayRunnable run = new AliPayRunnable(this,dealId);
		new Thread(run).start() ;
	}

	private View initPayModeItem(View rootView,int llResId,int nameResId,int iconResId) {
		
		View itemView = rootView.findViewById(llResId);
		ImageView modeIcon = (ImageView) itemView.findViewById(R.id.iv_pay_mode);
		TextView modeName = (TextView) itemView.findViewById(R.id.tv_pay_mode_name);
		modeIcon.setImageResource(iconResId);
		modeName.setText(nameResId);
		
		return itemView;
	}
	/**
	 * Only one selection mark is visible at a time, so hiding the current mode's mark is enough;
	 * both PaySettings flags are cleared so that the next selection starts from false.
	 */
	private void resetPayMode(){
		if(mPayMode == MODE_ALI_PAY){
			mAliPayIv.setVisibility(View.GONE);
		}else if(mPayMode == MODE_WYB){
			mWybIv.setVisibility(View.GONE);
		}else if(mPayMode == MODE_UNION_PAY){
			mUnionPayIv.setVisibility(View.GONE);
		}
		PaySettings.putBoolean(getActivity(),"zhifubao", false);
		PaySettings.putBoolean(getActivity(),"wangyibao", false);
	}
	
}
