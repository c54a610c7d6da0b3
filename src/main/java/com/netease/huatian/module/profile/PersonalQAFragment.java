/*
 * Shows the signed-in user's answered Q&A list, one page of 20 items at a time, under a header
 * that holds the answered count, an empty or network-error state and a prompt for the newest
 * unanswered question. requestDataFromNetSync posts the page request and returns the parsed result
 * only on success, and onLoadFinished uses it to update the header, the per-session cached values
 * in PrefHelper and the next page number. Tapping the header prompt opens QAFragment with
 * REQUEST_REFRESH. Tapping a re-answerable row opens QAAnswerFragment with REQUEST_UPDATE.
 * onActivityResult then reloads the list or patches a single row in place, and marks the host
 * activity's result with 3002.
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnClickListener;
import com.netease.huatian.common.cache.ViewCache;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONPersonalQA;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.module.sns.ShareStatistic;
import com.netease.huatian.module.sns.share.OnXShareListenerToastAdapter;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareHelper;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomPageDialog;
import com.netease.huatian.view.MyButton;
import com.netease.huatian.view.QALayoutView;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

@RouteNode
public class PersonalQAFragment extends BaseListFragment<JSONPersonalQA.JSONPersonalQAItem> implements
		AdapterView.OnItemClickListener {
	protected View mQAHeaderView;
	
	private String myQaAnwserIdString;
	private String myNewQaTitle;
	private View qaQuestionView;
	private Button qaQuestionButton;
	private TextView qaQuestionTitle;
	private View qaHeaderView;
	public static final int REQUEST_REFRESH = 1;
	public static final int REQUEST_UPDATE = 2;
	/**
	 * Prefix keys only: each is joined with the session token so that cached values stay apart per
	 * signed-in session.
	 */
	private final String QA_COUNT = "qa_count";
	private final String QA_TITLE = "qa_title";
	private final String QA_TITLE_ID = "qa_title_ID";
	public static final String QA_REANSER_CHOICE = "qa_reanser_choice";
	public static final String QA_REANSER_POSITION = "qa_reanwser_position";
	private final int ANWSER_QA = 5;

	/**
	 * Builds a JSON array string by hand, e.g. ["a","b"] gives ["a","b"] and an empty list gives
	 * []; each element is only wrapped in quotes after its backslashes and quotes are escaped and
	 * its slashes are replaced. The list must not
	 * be null.
	 */
	public static String arraylistToJsonString(ArrayList<String> question){
		String QAString = "[";
		for (int i = 0; i < question.size(); i++) {
			QAString += "\"";
			// Backslashes are doubled before quotes are escaped, so the backslash added in front
			// of each quote is not doubled again; for a\"b the steps give a\\"b and then a\\\"b.
			QAString += StringUtils
					.replace(question.get(i).replace("\\", "\\\\").replace("\"", "\\\""), "/", "\\\\/");
			QAString += "\"";
			if (i != question.size() - 1) {
				QAString += ",";
			}
		}
		QAString += "]";
		return QAString;
	}

	private class PeasonalQAAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list header is not counted here: adapter position p maps directly to dataSet
			// index p.
			return mDataSetModel.dataSet.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the item; callers read items from
			// mDataSetModel.dataSet instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ImageView listArrow;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.my_qa_list_item_layout, null);
				holder = new ViewHolder();
				holder.groupContent = (RelativeLayout) convertView
						.findViewById(R.id.group_content);
				listArrow = (ImageView) convertView
						.findViewById(R.id.list_arrow);
				holder.qaLayout = (QALayoutView) convertView.findViewById(R.id.qa_layout);
				holder.shareButton = (MyButton) convertView.findViewById(R.id.share);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONPersonalQA.JSONPersonalQAItem qaItemBean = mDataSetModel.dataSet
					.get(position);
			boolean reAnswerable = qaItemBean.reAnswerable;
			ArrayList<String> optionsNew = qaItemBean.options;
			String optionNew = null;
			// QALayoutView.showQa takes the options as one JSON array string, so the list is
			// serialized on every bind.
			optionNew = arraylistToJsonString(optionsNew);
			L.debug(this, "kai qa optionnew" + optionNew);
			String title = qaItemBean.title;
			int anwserId = qaItemBean.answerId;
			
			// Only the final row gets the bottom-rounded background; when rows are added by
			// paging, the previous last row switches to the middle background on the next rebind.
			if (position == mDataSetModel.dataSet.size() - 1) { // 最后一项
				holder.groupContent.setBackgroundResource(R.drawable.qa_bottom_item_bg);
			} else {
				holder.groupContent.setBackgroundResource(R.drawable.qa_middle_item_bg);
			}
			holder.qaLayout.showQa(title, optionNew, anwserId);

			// A row that cannot be answered again shows the wait icon; a re-answerable one shows
			// the edit icon, matching the branch taken in onItemClick.
			if (!reAnswerable) {
				holder.qaLayout.setImageView(R.drawable.module_profile_wait_ic);
			} else {
				holder.qaLayout.setImageView(R.drawable.module_profile_edit_ic);
			}
			
			holder.shareButton.setOnClickListener(new BaseOnClickListener(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures the button's parent (the whole row) as the shared image, and also
					// writes it as a PNG with a timestamp name to the temp directory so the file
					// path can be passed as the image URL.
					Bitmap bitmap = ViewCache.captureView((View)v.getParent());
					String icon = ImgUtils.saveBitmap(bitmap,
							Constant.tempDirPath + System.currentTimeMillis() + ".png");
					ShareContent.ShareContentBuilder builder = new ShareContent.ShareContentBuilder();
					String title = getResources().getString(R.string.share_qa_title);
					String content = getResources().getString(R.string.share_my_qa);
					builder.setTitle(title);
					builder.setContent(content);
					builder.setBitmap(bitmap);
					builder.setUrl(ApiUrls.QA_SHARE_URL);
					builder.setImageUrl(icon);
					// The extra 3 matches the tab index that onShareSuccess passes to
					// ShareStatistic.anchorTab.
					builder.setExtra(String.valueOf(3));
					ShareContent shareContent = builder.build();
					ShareHelper.showDefaultDialog(getContext(), shareContent, new OnXShareListenerToastAdapter() {

						@Override
						public void onShareSuccess(XShareType type) {
							super.onShareSuccess(type);
							// The callback can arrive after the fragment has left its activity;
							// getActivity would then return null, so it returns early.
							if(!isAdded()){
								return;
							}
							ShareStatistic.anchorTab(getActivity(), 3);
							ProfileTaskHelper.handleShare(getActivity(), type);
						}
					});
				}
			}));
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	private class ViewHolder {
		public RelativeLayout groupContent;
		public QALayoutView qaLayout;
		public MyButton shareButton;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.debug(this, "kai requestCode requestCode" + requestCode + resultCode);
		// Result 10 from QAFragment only needs a reload. Result 20 also rebuilds the new-question
		// prompt, using whatever title and id the fields hold at that moment.
		if (requestCode == REQUEST_REFRESH && resultCode == 10) {
			onRefresh(-1);
			setActivityResult();
		}
		if (requestCode == REQUEST_REFRESH && resultCode == 20) {
			// 刷新页面及头部信息
			onRefresh(-1);
			setGoAnser();
			setActivityResult();
		}
		// Updates one row in place with no network reload. The position in the extras is the
		// dataSet index that onItemClick already adjusted for the header; the -1 defaults make the
		// update skip when either extra is missing.
		if (requestCode == REQUEST_UPDATE && resultCode == 10 && data != null) {
			setActivityResult();
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int anwserChoice = bundle.getInt(QA_REANSER_CHOICE, -1);
				int position = bundle.getInt(QA_REANSER_POSITION, -1);
				if (anwserChoice != -1 && position != -1) {
					mDataSetModel.dataSet.get(position).answerId = anwserChoice;
					mDataSetModel.dataSet.get(position).reAnswerable = false;
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		// Paging starts at page 1 with 20 items per request; onLoadFinished raises pageNum after
		// each non-empty page.
		mDataSetModel.pageNum = 1;
		mDataSetModel.pageSize = 20;
		mQAHeaderView = View.inflate(getActivity(),
				R.layout.my_qa_header, null);
		qaHeaderView = mQAHeaderView.findViewById(R.id.qa_head_lay);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		mListView.setLayoutParams(params);
		qaQuestionView = mQAHeaderView.findViewById(R.id.new_question);
		qaQuestionButton = (Button) mQAHeaderView
				.findViewById(R.id.question_button);
		qaQuestionTitle = (TextView) mQAHeaderView
				.findViewById(R.id.question_title);
		// The header is added as not selectable, and it takes adapter position 0, which is why
		// onItemClick shifts positions by one.
		mListView.addHeaderView(mQAHeaderView,null,false);

		// Restores the last cached count, title and question id for this session so the header can
		// be drawn before the first load ends; -1 means nothing is cached, and showListEmptyView
		// then hides the header parts.
		int anwserQACount = PrefHelper.getInt2(QA_COUNT
				+ Utils.getSessionToken(getActivity()), -1);
		myNewQaTitle = PrefHelper.getString2(QA_TITLE
				+ Utils.getSessionToken(getActivity()), "");
		myQaAnwserIdString = PrefHelper.getString2(QA_TITLE_ID
				+ Utils.getSessionToken(getActivity()), "");
		showListEmptyView(anwserQACount);
		PeasonalQAAdapter mAdapter = new PeasonalQAAdapter();
		mListAdapter = mAdapter;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void setActivityResult() {
		// Result 3002 tells the opening activity that answers changed; it is set each time an
		// answer flow returns with a change.
		getActivity().setResult(3002);
	}

	/**
	 * Count codes: -1 hides everything (nothing known yet), -2 shows the network-error text, 0
	 * shows the empty layout, and any positive count shows the formatted title, e.g. 7 fills
	 * my_qa_list_title with 7. Only 0 and positive counts rebuild the new-question prompt.
	 */
	public void showListEmptyView(int anwserQACount) {
		TextView listTitle = (TextView) mQAHeaderView
				.findViewById(R.id.qa_list_title);
		View emptyLayout = mQAHeaderView
				.findViewById(R.id.empty_layout);
		if (anwserQACount == -1) {
			emptyLayout.setVisibility(View.GONE);
			listTitle.setVisibility(View.GONE);
			qaQuestionView.setVisibility(View.GONE);
		} else if (anwserQACount == -2) {
			emptyLayout.setVisibility(View.VISIBLE);
			TextView emptyText = (TextView) emptyLayout
					.findViewById(R.id.empty_tips);
			emptyText.setText(R.string.top_net_error);
			listTitle.setVisibility(View.GONE);
			qaQuestionView.setVisibility(View.GONE);
		} else if (anwserQACount == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listTitle.setVisibility(View.GONE);
			setGoAnser();
		} else {
			emptyLayout.setVisibility(View.GONE);
			listTitle.setVisibility(View.VISIBLE);
			String title = String.format(getString(R.string.my_qa_list_title),
					anwserQACount);
			listTitle.setText(title);
			setGoAnser();
		}
	}

	private void setGoAnser() {

		// The prompt is shown only when both the title and the question id are non-blank; either
		// one empty hides it.
		if (Utils.isBlank(myNewQaTitle) || Utils.isBlank(myQaAnwserIdString)) {
			qaQuestionView.setVisibility(View.GONE);
		} else {
			qaQuestionView.setVisibility(View.VISIBLE);
			qaQuestionTitle.setText(myNewQaTitle);
			qaQuestionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id",
							Utils.getSessionToken(getActivity()));
					bundle.putString("qa_id", myQaAnwserIdString);
					Intent intent = SingleFragmentHelper.createIntentByName(
							getActivity(), QAFragment.class.getName(),
							"QAFragment", bundle, null,
							BaseFragmentActivity.class);
					// QAFragment reports back through onActivityResult with REQUEST_REFRESH and
					// result 10 or 20.
					startActivityForResult(intent, REQUEST_REFRESH);
				}

			});

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view; subtracting one turns a list position into a dataSet
		// index, e.g. tapping the third row (position 3) selects dataSet.get(2).
		if(position == 0){
			return;
		}
		position = position - 1;
		// Guards taps on list positions past the loaded data, such as a footer row.
		if(!(position < mDataSetModel.dataSet.size())){
			return;
		}
		JSONPersonalQA.JSONPersonalQAItem qaItemBean = mDataSetModel.dataSet
				.get(position);
		boolean reAnswerable = qaItemBean.reAnswerable;
		if (!reAnswerable) {
			// A row that cannot be answered again only shows the server-supplied tip as a
			// throttled toast.
			String tip = qaItemBean.reAnswerTips;
			CustomToast.showThrottledShortText(getActivity(), tip);
			return;
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("answer_tag", 1);
			bundle.putString("user_id", Utils.getSessionToken(getActivity()));
			bundle.putString("qa_id", qaItemBean.questionId);
			bundle.putString("title", qaItemBean.title);
			ArrayList<String> optionsNew = qaItemBean.options;
			String optionNew = null;
			optionNew = arraylistToJsonString(optionsNew);
			bundle.putString("content", optionNew);
			// The dataSet index travels to QAAnswerFragment and back so onActivityResult can patch
			// the same row.
			bundle.putInt(QA_REANSER_POSITION, position);
			Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
					QAAnswerFragment.class.getName(), "QAAnswerFragment",
					bundle, null, BaseFragmentActivity.class);
			startActivityForResult(intent, REQUEST_UPDATE);
		}
	}
	
	@Override
	public void onRefresh(int direction) {
		// Reset before the base refresh so that the request and onLoadFinished treat the reload as
		// page 1, which selects the first-page URL and resets the header and cached values.
		mDataSetModel.pageNum = 1;
		super.onRefresh(direction);
	}

	@Override
	public RawData<JSONPersonalQA.JSONPersonalQAItem> requestDataFromNetSync(
			DataSetModel<JSONPersonalQA.JSONPersonalQAItem> dataSetModel,
			int direction) {
		L.debug(this, "kai qa oncreate");
		// Reads page number and size from the field mDataSetModel, not from the dataSetModel
		// parameter.
		List<BasicNameValuePair> qaList = new ArrayList<BasicNameValuePair>();
		qaList.add(new BasicNameValuePair("access_token", Utils
				.getUserId(getActivity())));
		qaList.add(new BasicNameValuePair("pageNo", ""
				+ mDataSetModel.pageNum));
		qaList.add(new BasicNameValuePair("pageSize", ""
				+ mDataSetModel.pageSize));
		String url;
		// Page 1 uses MY_QA_LIST and every later page MY_QA_LIST_MORE.
		if (mDataSetModel.pageNum == 1) {
			url = ApiUrls.MY_QA_LIST;
		} else {
			url = ApiUrls.MY_QA_LIST_MORE;
		}
		String responseString = HttpUtils.postFormLegacy(getActivity(), url, qaList);
		if (!TextUtils.isEmpty(responseString)) {
			JSONPersonalQA qaData = GsonUtil.fromJson(responseString,
					JSONPersonalQA.class);
			if (qaData !=null && qaData.isSuccess()) {
				return qaData;
			}
		}
		// An empty response, an unparsable body or a result that does not report success all give
		// null, which onLoadFinished treats as a failed load.
		return null;
	}

    @Override
     public void onLoadFinished(
             Loader<RawData<JSONPersonalQA.JSONPersonalQAItem>> loader,
             RawData<JSONPersonalQA.JSONPersonalQAItem> data) {
    	// hasData is false for a null result and for a successful page with no items.
    	boolean hasData = (data != null && data.getData() != null && !data.getData().isEmpty());
    	L.debug(this, "kai qa hasdata" + hasData);
    	// The cast holds because requestDataFromNetSync returns either null or a JSONPersonalQA.
    	JSONPersonalQA qaData = (JSONPersonalQA)data;
    	qaHeaderView.setVisibility(View.VISIBLE);
    	// The guide flag is cleared on the first load even when that load fails, so the guide
    	// pages are constructed at most once, and only when that first result is non-null.
    	if (PrefHelper.getBoolean2("first_qa_guide", true)) {
    		PrefHelper.putBoolean3("first_qa_guide", false);
    		if (qaData != null) {
    			new CustomPageDialog(
    					getActivity(), new int[] { R.drawable.qa_guide_page2,
    							R.drawable.qa_guide_page1 });
    		}

    	}
    	// Only the first page carries the new-question data; a missing question clears both the
    	// fields and the cached values so a stale prompt is not restored later.
    	if (mDataSetModel.pageNum == 1) {
    		if (qaData != null && qaData.newQuestion != null) {
    			myQaAnwserIdString = qaData.newQuestion.questionId;
    			myNewQaTitle = qaData.newQuestion.title;
    			PrefHelper.putString3(QA_TITLE_ID
    					+ Utils.getSessionToken(getActivity()),
    					myQaAnwserIdString);
    			PrefHelper.putString3(QA_TITLE
    					+ Utils.getSessionToken(getActivity()), myNewQaTitle);
    		} else {
    			myQaAnwserIdString = "";
    			myNewQaTitle = "";
    			PrefHelper.putString3(QA_TITLE_ID
    					+ Utils.getSessionToken(getActivity()), "");
    			PrefHelper.putString3(QA_TITLE
    					+ Utils.getSessionToken(getActivity()), "");
    		}
    	}
    	
    	if (data != null && qaData.isSuccess()) {
    		if (hasData) {
    			// Count and cache are taken only from page 1, and pageNum rises after every
    			// non-empty page, e.g. a full first page moves it to 2 so the next load uses the
    			// "more" URL.
    			if (mDataSetModel.pageNum == 1) {
    				showListEmptyView(qaData.qaInfo.myAnsweredCount);
    				PrefHelper.putInt2(QA_COUNT
    						+ Utils.getSessionToken(getActivity()),
    						qaData.qaInfo.myAnsweredCount);
    			}
    			mDataSetModel.pageNum++;
    		} else {
    			if (mDataSetModel.pageNum == 1) {
    				// An empty first page shows the empty state only if no rows are already
    				// loaded, and it caches 0 so the next start shows the empty state instead of
    				// hiding the header.
    				if (mDataSetModel.dataSet.size() <= 0) {
    					showListEmptyView(0);
    				}
    				PrefHelper.putInt2(QA_COUNT
    						+ Utils.getSessionToken(getActivity()), 0);
    			}
    		}

    	} else {
    		// On a failed first page the header falls back to the cached count, e.g. a cached 5
    		// still shows the title; with nothing cached the default -2 shows the network-error
    		// text.
    		if (mDataSetModel.pageNum == 1) {
    			showListEmptyView(PrefHelper.getInt2(QA_COUNT
    					+ Utils.getSessionToken(getActivity()), -2));
    		}
    	}
    	String receiveMsg = PrefHelper.getString2(
    			"pref_key_qa_text", "");
    	boolean firstQaToday = PrefHelper.getBoolean2(
    			"pref_key_first_qa_today", false);
    	boolean fromMyWelfare = false;
    	if (getArguments() != null) {
    		fromMyWelfare = getArguments().getBoolean(
    				"params_from_my_welfare");
    	}
    	// The welfare hint needs saved hint text, the first-QA-today flag, an action bar, and a
    	// screen not opened from the welfare page.
    	if (!TextUtils.isEmpty(receiveMsg) && !fromMyWelfare && firstQaToday
    			&& getActionBarHelper() != null) {
    		DialogUtil.showWelfareHint(getActionBarHelper().getAnchorView(), receiveMsg);
    	}
    	// The base class runs after pageNum and the header are updated, so it sees the incremented
    	// page number.
    	super.onLoadFinished(loader, data);
		L.debug(this, "kai qa hasmore" + mDataSetModel.hasMore);
     }

	@Override
	public void setActionBar() {
		// The action bar title is the fixed person_qa string.
		getActionBarHelper().setTitle(ResUtil.getString(R.string.person_qa));
	}

}
