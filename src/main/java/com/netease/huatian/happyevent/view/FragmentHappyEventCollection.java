/*
 * Shows the happy-event collection page: a greeting with the current user's nickname and two
 * choices, write another day or share a love story. Writing later shows loading, logs out through
 * AccountUtils and then opens the login page. Sharing opens FragmentHappyEventInputFirst for a
 * result, and any RESULT_OK that comes back goes to the login page at once without the logout
 * call. Each of these paths ends in finishMy, which starts LoginFragment, sets RESULT_OK on the
 * host activity and finishes it. onCreateViewNR must assign root before initViews runs, because
 * initViews searches root rather than its parameter.
 */
package com.netease.huatian.happyevent.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.utils.AccountUtils;

/**
 * 收藏汇集
 * 
 * 
 */

public class FragmentHappyEventCollection extends BaseFragment implements OnClickListener {
	/**
	 * Request code for the share flow; onActivityResult does not check it and acts on the result
	 * code alone.
	 */
	public final static int HAPPY_EVENT_REQUEST_CODE=101;
	private Context context;
	private View root;
	private TextView mTxtDearTitle,mTxtWriteOtherDay,mTxtShare;

	private RelativeLayout mOpenLayout;

	/**
	 * Requires the fragment to be attached, since all three calls go through getActivity().
	 */
	private void finishMy() {
			startActivity(SingleFragmentHelper.createIntentByName(getActivity(), LoginFragment.class.getName(), LoginFragment.class.getSimpleName(), null, null, BaseFragmentActivity.class));
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
	
	}

	private void initialActionBar() {
	    getActionBarHelper().setLeftIcon(-1);
	    getActionBarHelper().setTitle(R.string.happy_event_collection);
	}

	private void initialData() {
		// An empty name is used when no user page info is loaded.
		String name=(UserInfoManager.getManager().getUserPageInfo()!=null?UserInfoManager.getManager().getUserPageInfo().nickName:"");
		String str = String.format(getString(R.string.dear_nick), name);
		SpannableString spannableString= new SpannableString(str);
		// Colours the text from index 3 to the end, so the first three characters keep the default
		// colour; the formatted string needs at least three characters for this range to be valid.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_color)), 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTxtDearTitle.setText(spannableString);
	}
	public static FragmentHappyEventCollection newInstance(){
	        Bundle args = new Bundle();
	        FragmentHappyEventCollection fragment = new FragmentHappyEventCollection();
	        fragment.setArguments(args);
	        return fragment;
	    }

	/**
	 * When finishDirectly is true, the logout is skipped and the page finishes at once; otherwise
	 * finishMy waits for the logout callback.
	 */
	private void toLoginPage(final boolean finishDirectly) {
		showLoading();
		if (finishDirectly) {
			finishMy();
		} else {
			AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {
				@Override
				public void onLogoutFinished() {
					// If the page is no longer visible when logout completes, nothing further
					// happens and the loading shown above is not closed here.
					if (!isVisible())
						return;
					finishMy();
				}
			});
		}
	}

	private void toShareLoveStory() {
		Bundle bundle=new Bundle();
		bundle.putString("channel", "channel_collection");
		// The input page is started from this fragment, so its result comes back to
		// onActivityResult below.
		startActivityForResult(SingleFragmentHelper.createIntentByName(getActivity(), FragmentHappyEventInputFirst.class.getName(), FragmentHappyEventInputFirst.class.getSimpleName(), bundle, null, BaseFragmentActivity.class), HAPPY_EVENT_REQUEST_CODE);

	}

	@Override
	public void initViews(View view) {
		// The stub exists only before its first inflate, which replaces it with the entrance
		// layout; if it is gone, mOpenLayout must already hold that layout from an earlier call.
		ViewStub stub = (ViewStub) root.findViewById(R.id.happy_event_entrance_share_close_viewstub);
	    if (stub != null) {
	        mOpenLayout = (RelativeLayout) stub.inflate();
	        mOpenLayout.setVisibility(View.VISIBLE);
	    }
		mTxtDearTitle = (TextView) mOpenLayout.findViewById(R.id.happy_event_dear_title);
		mTxtWriteOtherDay = (TextView) mOpenLayout.findViewById(R.id.happy_write_otherday);
		mTxtShare = (TextView) mOpenLayout.findViewById(R.id.happy_share);

		mTxtWriteOtherDay.setOnClickListener(this);
		mTxtShare.setOnClickListener(this);
	}

	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialData();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the share flow result: the user goes straight to the login page, with no logout.
        if(resultCode==Activity.RESULT_OK){
			toLoginPage(true);
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.happy_write_otherday:
			toLoginPage(false);
			break;
		case R.id.happy_share:
			toShareLoveStory();
			break;
		}
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.frag_happy_event_entrance, null);
		initViews(root);
		initialActionBar();
		return root;
	}


	/**
	 * These two wrappers let the hosting ActivityHappyEventShare turn this page's loading
	 * indicator on and off around its own logout.
	 */
	public void closeLoading(){
		showLoading(false);
	}

	public void showLoading() {
		showLoading(true);
	}


}
