package com.netease.huatian.module.feature;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.huatian.R;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONEncounterResult;
import com.netease.huatian.jsonbean.JSONFeatureSearchResult;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.yixinstack.Layer3DHelper;
import com.netease.huatian.yixinstack.view.Layer3DLayout;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;

/**
 * Shows a stack of user cards, loaded in pages of 20. The top card is always mList index 0.
 * Swiping it away reports it with type "3" and fetches the next page once fewer than 7 users
 * remain.
 */
public class FeatureFaceScoreFragment extends BaseLoaderFragment {	
	private static final int INIT_LOAD_STATE_CONTENT = 1;

	/**
	 * ENCOUNTER_LIST and ENCOUNTER_PERSON are loader ids for this fragment's LoaderManager.
	 * ENCOUNTER_LIKE is only used as the request code when opening a profile.
	 */
	private static final int ENCOUNTER_LIST = 1;
	private static final int ENCOUNTER_PERSON = 2;
	private static final int ENCOUNTER_LIKE = 7;
	
	private View mPhotoStackView;
	private RelativeLayout mEmptyLayout;
    private View mLoadingView;
    private TextView mEmptyText;
    private List<JSONUser> mList;
    private Boolean hasMore;
    private FeatureAlbumView mFirstCard;
    private ImageView blurImage = null;
    private View mFeatureLikeRelative = null;
	private RelativeLayout mResultLayout;
    
    private int mInitLoadState;

    private boolean isResultExit = false;
    private boolean showLoading = false;
    private boolean isLikeClicked = false;
	private Layer3DHelper mLayer3dHelper;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null hasMore means no page has been handled yet, so loadMore does nothing until the
        // first list result arrives.
        mInitLoadState = 0;
        mList = new LinkedList<JSONUser>();
        hasMore = null;
    }
	
	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateViewNR(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.feature_like_grade_layout, null);
		mEmptyLayout = (RelativeLayout) layout.findViewById(R.id.feature_empty_view);
		mEmptyText = (TextView) layout.findViewById(R.id.feature_empty_text);
		mLoadingView = layout.findViewById(R.id.loading_spinner);
		initView(layout);
		return layout;
	}
	
	private void initView(View layout) {
		mResultLayout = (RelativeLayout)layout.findViewById(R.id.feature_result_layout);
		mPhotoStackView = layout.findViewById(R.id.feature_container);
		mFirstCard = (FeatureAlbumView) mPhotoStackView.findViewById(R.id.fling_view_front).findViewById(R.id.card);
		blurImage = (ImageView) layout.findViewById(R.id.feature_blur_image);
		mFeatureLikeRelative = layout.findViewById(R.id.feature_like_top_relative);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The action bar stays hidden while cards are shown; noResult makes it visible again.
		getActionBarHelper().getActionBarView().setVisibility(View.GONE);
		startLoaders();
	}

	private void startLoaders(){		
		mResultLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		showContentOrLoadingIndicator(false);
		startJsonLoader(ENCOUNTER_LIST, null);
	}
	
	/**
	 * Once showLoading is true (after the first non-empty page), this does nothing. Later page
	 * loads therefore never swap the card stack back to the spinner.
	 */
	private void showContentOrLoadingIndicator(boolean show) {
        if(!showLoading){
			View viewToShow = show ? mPhotoStackView : mLoadingView;
	        View viewToHide = show ? mLoadingView : mPhotoStackView;

	        viewToShow.setVisibility(View.VISIBLE);
	        viewToHide.setVisibility(View.GONE);
	        if(show){
				mFeatureLikeRelative.setVisibility(View.VISIBLE);
			}else{
				mFeatureLikeRelative.setVisibility(View.GONE);
			}
		}
	}
	
	public void startJsonLoader(int loaderId, final Bundle args) {
		// Loaders need the activity's context, so without an activity the request is only logged
		// and dropped.
		if (getActivity() == null) {
			L.error("test", "hasMore startLoaders", new Throwable());
			return;
		}

		Loader<JSONBase> loader = getLoaderManager().getLoader(loaderId);

		LoaderManager.LoaderCallbacks<JSONBase> callback = new LoaderManager.LoaderCallbacks<JSONBase>() {

			@Override
			public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
				// Only ENCOUNTER_LIST and ENCOUNTER_PERSON get a loader; any other id returns
				// null.
				Loader<JSONBase> loader = null;
				switch (id) {
				case ENCOUNTER_LIST:
					loader = new BaseAsyncTaskLoader<JSONBase>(
							getActivity()) {
						@Override
						public JSONBase loadInBackground() {
							return fetchUserList();
						}

						public JSONBase fetchUserList() {
							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							nvps.add(new BasicNameValuePair("size", "20"));
							nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

							String path = HttpUtils.postFormLegacy(getContext(), ApiUrls.FEATURE_SEARCH_URL,
									nvps);
							JSONFeatureSearchResult result = null;
							// Returns null on an empty response or malformed JSON; onLoadFinished
							// then ignores it.
							if (!TextUtils.isEmpty(path)) {
								try {
									Gson gson = new Gson();
									result = gson.fromJson(path, JSONFeatureSearchResult.class);
								} catch (JsonSyntaxException e) {
									L.error("ENCOUNTER_LIST",
											"JsonSyntaxException", e);
								}
							}
							return result;
						}
					};
					break;
				case ENCOUNTER_PERSON:
					loader = new BaseAsyncTaskLoader<JSONBase>(
							getActivity()) {
						@Override
						public JSONBase loadInBackground() {
							return fetchEncounterResult();
						}

						public JSONBase fetchEncounterResult() {
							String userId = BundleUtils.getStringOrDefault(args, "userId", "");
							String type = BundleUtils.getStringOrDefault(args, "type", "");
							// With a missing userId or type, no request is sent, but a result
							// carrying both values is still returned.
							if (TextUtils.isEmpty(userId)
									|| TextUtils.isEmpty(type)) {
								JSONEncounterResult result = new JSONEncounterResult();
								result.type = type;
								result.userId = userId;
								return result;
							}

							List<NameValuePair> nvps = new ArrayList<NameValuePair>();
							// Any type other than "2" is sent as "1", so the "3" from onRemove
							// goes out as "1".
							nvps.add(new BasicNameValuePair("type", "2"
									.equals(type) ? "2" : "1"));
							nvps.add(new BasicNameValuePair("userId", userId));
							nvps.add(new BasicNameValuePair("access_token", Utils.getUserId(getContext())));

							String path = HttpUtils.postFormLegacy(getContext(), ApiUrls.ENCOUNTER_MARK_URL,
									nvps);
							JSONEncounterResult result = null;
							if (!TextUtils.isEmpty(path)) {
								try {
									Gson gson = new Gson();
									result = gson.fromJson(path,
											JSONEncounterResult.class);

									result.type = type;
									result.userId = userId;
								} catch (JsonSyntaxException e) {
									L.error("ENCOUNTER_MARK",
											"JsonSyntaxException", e);
								}
							}

							// Null here means the response was empty or could not be parsed. A
							// fresh result still carries type and userId, so this loader never
							// returns null.
							if (result == null) {
								result = new JSONEncounterResult();

								result.type = type;
								result.userId = userId;
							}

							return result;
						}
					};					
					break;
					default:
						break;
				}
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<JSONBase> loader, JSONBase json) {
				// Null results stop here, so neither handler is reached from this callback with
				// null.
				if (null == json) {
					return;
				}
				switch (loader.getId()) {
				case ENCOUNTER_LIST:
					handleEncounterList(json);
					break;
				case ENCOUNTER_PERSON:
					handleEncountePerson(json);
					break;
				default:
					break;
				}
			}

			@Override
			public void onLoaderReset(Loader<JSONBase> loader) {

			}

		};

		if (loader == null) {
			loader = getLoaderManager().initLoader(loaderId, args, callback);
		} else {
			loader = getLoaderManager().restartLoader(loaderId, args, callback);
		}

		if (loader != null) {
			loader.forceLoad();
		}
	}	
	
	private void handleEncounterList(JSONBase json){
		if (null == json) {
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastUtils.show(getActivity(), R.string.net_err);
			}
		} else if (json instanceof JSONFeatureSearchResult) {
			JSONFeatureSearchResult result = (JSONFeatureSearchResult) json;
			
			// A missing hasMore from the server counts as true, so loading continues.
			hasMore = result.hasMore;
			if (hasMore == null) {
				hasMore = true;
			}
			
			if(!hasMore){
				AnchorUtil.report(getActivity(), "switch_tag", "finish");
			}
			if (TextUtils.isEmpty(result.message)) {
				mEmptyText.setText(R.string.feature_empty);
			} else {
				mEmptyText.setText(result.message);
			}
			
			if (result.isSuccess()) {
				// The flag is ORed in and never cleared in this class.
				mInitLoadState |= INIT_LOAD_STATE_CONTENT;

				if (result.getUserList() != null && !result.getUserList().isEmpty()) {
					addUsers(result.getUserList());
					showContentOrLoadingIndicator(true);
					looperTagView();
					showLoading = true;
				}
			} else if (!TextUtils.isEmpty(result.apiErrorMessage)) {
				ToastUtils.show(getActivity(),result.apiErrorMessage);
			}			
		}else{
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastUtils.show(getActivity(), R.string.net_err);
			}
		}
		// Runs after every list result, failed or not, so an empty list always ends on the empty
		// view.
		if(mList.size() <=0){
			noResult();
		}
	}
	
	/**
	 * Appends only users that come after the current tail's id in the new page, using its last
	 * occurrence. Example: mList ends with "C", page [B, C, D, E] gives start index 2 and appends
	 * D and E. If the tail id is absent, the whole page is appended. If it is the page's last
	 * entry, nothing is added and false is returned.
	 */
	private boolean addUsers(ArrayList<JSONUser> userList) {
		boolean changed = false;
		if (mList.isEmpty()) {
			mList.addAll(userList);
			changed = true;
		} else {
			String lastUserId = mList.get(mList.size() - 1).id;
			int newUserStartIndex = 0;
			for (int i = 0; i < userList.size(); ++i) {
				if (TextUtils.equals(userList.get(i).id, lastUserId)) {
					newUserStartIndex = i + 1;
				}
			}
			L.debug("test", "hasMore newUserStartIndex:"
					+ newUserStartIndex);
			if (newUserStartIndex != userList.size()) {
				mList.addAll(userList.subList(
						newUserStartIndex, userList.size()));
				changed = true;
			}
		}
		return changed;
	}
	
	private void looperTagView(){
		if (isResultExit) {
			mResultLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
		}else{
			if (mList.size() == 0) {
				noResult();
			}else{
				mEmptyLayout.setVisibility(View.GONE);
				mResultLayout.setVisibility(View.VISIBLE);
			}
			initContainerChildView();
		}
	}
	
	private void noResult(){
		mResultLayout.setVisibility(View.GONE);
		mEmptyLayout.setVisibility(View.VISIBLE);
		setActionBar();
	}
	
	//3D相册
	private void initContainerChildView() {
		// 设置3dlayer
		mLayer3dHelper = new Layer3DHelper(mPhotoStackView, new Layer3DHelper.Layer3DListener() {

			@Override
			public void bindView(View convertView, int position, int childViewIndex) {
				try {
					final FeatureAlbumView card = (FeatureAlbumView) ((Layer3DLayout) convertView).getChildAt(0);
					// childViewIndex 0 is the front child of the layout and is bound with true.
					card.bindUser(mList.get(position), childViewIndex == 0 ? true : false);
					if(position == 0){
						// For the first position, the photo is captured 600 ms after binding,
						// blurred, and set as the background behind the stack.
						card.postDelayed(new Runnable() {
							
							@SuppressLint("NewApi")
							@Override
							public void run() {
								Bitmap curBitmap = takeFeaturePeopleBackground(card);
								if(curBitmap != null){
									blurImage.setBackground(new BitmapDrawable(ImgUtil
										.fastBlur(curBitmap, Utils.dipToPx(getActivity(), 6.0f), -1.0f, 40)));
								}
							}
						}, 600);
					}
				} catch (Exception e) {
					L.error(e);
				}
			}

			@Override
			public void onClick(int position) {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					JSONUser userInfo = mList.get(position);
					if (userInfo != null) {
						int gender = ProfileTableUtils.getGenderByUser(activity, Utils.getSessionToken(activity));
						Bundle bundle = new Bundle();
						bundle.putInt("from", 3);
						bundle.putString("user_id", userInfo.id);
						bundle.putString("user_name", userInfo.nickName);
						// Any gender value other than 1 sets isMale to true.
						bundle.putBoolean("com.netease.huatian.isMale", gender != 1);
						bundle.putString("from_index", "feature_search");
						Intent i = SingleFragmentHelper.createIntentByName(activity,
								NewProfileFragment.class.getName(),
								"NewProfileFragment", bundle, null,
								BaseFragmentActivity.class);
						startActivityForResult(i, ENCOUNTER_LIKE);
					}
				}
			}

			@Override
			public void onRemove(int position) {
				L.debug("test", "removeCurContact:" + position);
				// Always removes the head, whatever position is reported, because the top card is
				// mList index 0.
				final JSONUser user = mList.remove(0);
				// Clicks on the front card stay off until handleEncountePerson turns them back on.
				setFirstCardClickable(false);
				
				// When the removal came from a like, the mark request and refill are skipped and
				// the flag is reset for the next card.
				if(!isLikeClicked){
					final Bundle bundle = new Bundle();
					bundle.putString("userId", user.id);
					bundle.putString("type", "3");
					AnchorUtil.reportRecommend(getActivity(), 2);
					startJsonLoader(ENCOUNTER_PERSON, bundle);
					if (mList.size() < 7) {
						loadMore();
					}
				}
				isLikeClicked = false;
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public void onFinishFling(int position) {
				L.debug("test", "onFinishFling:" + position);
				AnchorUtil.report(getActivity(), "switch_tag", "slide");
				// A fling ending away from position 0 shows the empty view, then removes the head
				// as onRemove does.
				if(position != 0){
					noResult();
					onRemove(0);
				}
			}
		}, true);
	}
	
	private Bitmap takeFeaturePeopleBackground(FeatureAlbumView convertView){
		final FeatureImageView photo = convertView.getmPhoto();
		photo.setDrawingCacheEnabled(true);
		photo.buildDrawingCache();
		Bitmap curBitmap = photo.getDrawingCache();
		// Copies the cache bitmap so the returned image outlives destroyDrawingCache below.
		Bitmap takeBitmap = Bitmap.createBitmap(curBitmap, 0, 0, (int)curBitmap.getWidth(), (int)curBitmap.getHeight());
		photo.destroyDrawingCache();
		return takeBitmap;
		
	}
	
	private void setFirstCardClickable(boolean active){
		mFirstCard.setActive(active);
	}
	
	private void loadMore(){
		// Setting hasMore to null marks a page request in flight, so further removals cannot start
		// a second one until handleEncounterList sets it again.
		if (hasMore != null && hasMore.booleanValue()){
			hasMore = null;
			startJsonLoader(ENCOUNTER_LIST, null);
		}
	}
	
	private void handleEncountePerson(JSONBase json){
		// Pairs with setFirstCardClickable(false) in onRemove.
		setFirstCardClickable(true);
		boolean nextSucess = false;
		if(isLikeClicked){
			if (json instanceof JSONEncounterResult) {
				JSONEncounterResult result = (JSONEncounterResult) json;
				nextSucess = result.isSuccess();
				if (result.prompts != null && result.prompts.size() > 0) {
					DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), result.prompts);
				}
			}
			// A failed or non-encounter result after a like clears isLikeClicked, so the next
			// removal sends its own mark request.
			if (!nextSucess) {
				isLikeClicked = false;
			}	
		}
	}

	public void setActionBar() {
		getActionBarHelper().getActionBarView().setVisibility(View.VISIBLE);
		getActionBarHelper().setBackEnabled(true);
		getActionBarHelper()
				.setTitle(getActivity().getString(R.string.feature_like_title));
	}
}
