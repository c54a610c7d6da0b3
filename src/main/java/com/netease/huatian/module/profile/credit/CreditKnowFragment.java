/*
 * Shows an explanatory credit text and, below it, a list of credit records fetched from the
 * server. initViews builds the description from an HTML string resource, then starts an
 * asynchronous GET request. Its success callback inflates one row per record into the record
 * layout. An empty, unsuccessful or failed response hides that layout instead. Both callbacks
 * first check that the fragment is still attached to an activity before touching views.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONCreditRecord;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;

public class CreditKnowFragment extends BaseFragment {

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.credit_know_lay, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void initViews(final View rootView ) {
		mActionBarHelper.setTitle(getString(R.string.credit_intro_bar));

		TextView credit_desc = (TextView) rootView
				.findViewById(R.id.credit_desc);

		credit_desc.setText(Html.fromHtml(getResources().getString(R.string.txt_credit_desc)));

		NetApi<JSONCreditRecord> api = new NetApi<JSONCreditRecord>() {

			@Override
			protected void onSuccess(JSONCreditRecord respBodyBean) {
				// The response can arrive after the fragment has detached; without an activity the
				// row inflater cannot be created, so the result is dropped.
				if(getActivity() == null){
					return;
				}
				// The record layout is shown only for a successful response with at least one
				// record; a null body, a failure flag, or a null or empty list all hide it.
				if (respBodyBean != null
						&& respBodyBean.isSuccess() && respBodyBean.dataList!=null && respBodyBean.dataList.size()>0) {
					rootView.findViewById(R.id.credit_record_layout).setVisibility(
            View.VISIBLE);
					LinearLayout itemlayout = null;
					ImageView img = null;
					TextView name = null;
					TextView time = null;
					for (int i = 0; i < respBodyBean.dataList.size(); i++) {
						// Each row is inflated with no parent, so the row root's layout params are
						// not applied, and it is appended after any children the record layout
						// already has.
						itemlayout = (LinearLayout) LayoutInflater.from(getActivity())
								.inflate(R.layout.credit_item_layout_new, null);
						img = (ImageView) itemlayout.findViewById(R.id.img);
						// An operationType of 1 selects the up icon; any other value, including 0,
						// selects the down icon.
						img.setImageResource(respBodyBean.dataList.get(i).operationType==1?R.drawable.credit_up:R.drawable.credit_down);
						name = (TextView) itemlayout.findViewById(R.id.content);
						name.setText(respBodyBean.dataList.get(i).content);
						time = (TextView) itemlayout.findViewById(R.id.time);
						time.setText(DateUtils.formatTimeAgo(respBodyBean.dataList.get(i).createdTime));

						((LinearLayout) rootView
								.findViewById(R.id.credit_record_layout))
								.addView(itemlayout);
					}
				}else{
					rootView.findViewById(R.id.credit_record_layout).setVisibility(
            View.GONE);
				}
			}

			@Override
			protected boolean onError(NetException exception) {
				// When detached, only the view update is skipped; the base error handling still
				// runs and its result is returned.
				if(getActivity() == null){
					return super.onError(exception);
				}
				rootView.findViewById(R.id.credit_record_layout).setVisibility(
						View.GONE);
				return super.onError(exception);
			}
		};
		// The request is set to GET on the record URL before Net runs it asynchronously, so the
		// callbacks fire later.
		api.setUrl(ApiUrls.CREDIT_RECORD_URL);
		api.get();
		Net.executeAsync(api);

	}

}
