/*
 * Shows an error detail text passed in through the fragment arguments, with a button that opens
 * TestingFragment in a new BaseFragmentActivity.
 */
package com.netease.huatian.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

public class ErrorTipFragment extends BaseWidgetFragment {

	private TextView detailView;

	private StringBuilder detailBuilder = new StringBuilder();

	@Override
	public String getTitle() {
		return getString(R.string.error_title);
	}

	@Override
	public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onFragmentViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Expects a Bundle holding "detail_txt". If the key is absent, getString returns null and
		// StringBuilder.append writes the text "null".
		String diffTip = args.getString("detail_txt");
		detailBuilder.append(diffTip);
		detailView = (TextView) view.findViewById(R.id.test_detail_tv);
		detailView.setText(detailBuilder.toString());

		View closeBtn = view.findViewById(R.id.close_tips_tv);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new activity for the testing screen, and this fragment's activity is
				// not finished here.
				Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
						TestingFragment.class.getName(), "TestingFragment", null, null,
						BaseFragmentActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayoutResId() {
		return R.layout.test_error_fragment;
	}

}
