/*
 * Shows a paged list of trends for one tag and lets the user post, praise, chat and filter from
 * it. The base list fragment calls requestDataFromNetSync on a loader thread, which builds the
 * query from page and timestamp plus filters, or from maxTimestamp once the tag is in video mode.
 * onLoadFinished then passes the parsed page either to handleSuccessResult or to the error view.
 * handleSuccessResult switches to video mode when the first page reports media type 2, works out a
 * last-read marker from the stored read record, updates paging and caches the first page under the
 * tag. The inner adapter mixes trend rows, one recommended-tag row and the marker row, and
 * onDestroy writes this visit's read window back into the record.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseListFragment;
import com.netease.huatian.base.fragment.DataSetModel;
import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.base.image.ImageDisplayerParamsBean;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.BaseOnTouchListener;
import com.netease.huatian.base.view.CreditSelectPopWindow;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.URLEncodedUtils;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONConversationList;
import com.netease.huatian.jsonbean.JSONSerializeHelper;
import com.netease.huatian.jsonbean.JSONTagTrendList;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.RecommendTagsWithPhoto;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.index.RecommendAdapter;
import com.netease.huatian.module.index.RecommendUserViewHolder;
import com.netease.huatian.module.index.view.RecommendTagWithPhotoScrollLayout;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.credit.CreditFragment;
import com.netease.huatian.module.profile.credit.CreditType;
import com.netease.huatian.module.profile.credit.CreditUtil;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.DynamicMediaManager;
import com.netease.huatian.module.profile.view.DynamicScrollListener;
import com.netease.huatian.module.profile.view.MultiImageView;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.video.VideoTagReadRecord;
import com.netease.huatian.module.video.VideoTagRecordManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.TagTrendUtil;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list host and also receives MessageSender's send-state and avatar callbacks,
 * registered on the sender in initViews and cleared in onDestroy.
 */
public class TagTrendFragment extends BaseListFragment<JSONTagTrendList.TagTrend>
		implements MessageSender.MessageSendingStateListener, MessageSender.AvatarListener {
	/**
	 * Id given to the only menu item added in setActionBar and matched in onActionClick; the item
	 * is hidden again by updateVideoTagTrendStyle in video mode.
	 */
	private static final int ACTION_BAR_SELECT = 0;// 选择
	/**
	 * Argument keys written only by the trend-locating getStartIntent overload and read back in
	 * onCreate.
	 */
	private static final String TREND_TARGET_ID = "trend_target_id";
	private static final String NEED_TO_LOCATE_TREND = "need_to_locate_trend";

	/**
	 * mTag is also the title, the cache file key, the tag passed to the publish screen and the key
	 * for the video read record; mRequestTag is what is actually sent to the server.
	 */
	private String mTag;// 用于应用内跳转的标签，传给服务器的标签
	private String mOrginContent;// 可能为用于app内部跳转的标签

	private MessageSender mMessageSender;

	/**
	 * Last page number confirmed by the server; a load-more asks for mCurrentPage + 1, and a
	 * refresh resets it to 1.
	 */
	private int mCurrentPage = 1;
	/**
	 * Filters changed from the pop window and sent as creditLevel, onlyReqCity and onlyReqSex, but
	 * only on page-based requests.
	 */
	private boolean mIsHighCredit = false;
	private boolean mOnlySameCity = false;
	private boolean mOnlyOppositeSex = false;
	private CreditSelectPopWindow creditSelectPopWindow;

	/**
	 * Server timestamp echoed on the next page request; zeroed by onRefresh and by refresh loads
	 * so the first page carries 0.
	 */
	private long mTimestamp;

	private View mRoot;
	private View mEditLayoutView;
	private ViewGroup mNoTrendLayout;
	private FrameLayout mErrorLayout;
	private TextView mErrorTv;
	/**
	 * Cleared by the first successful result, which may be the cached page fed in by initViews, so
	 * the hint and the trend locating run once.
	 */
	private boolean mIsFirstLoad = true;
	private ImageView mPublishIv;

	public static final String TREND_TAG = "trend_tag";
	public static final String TREND_ORIGIN_CONTENT = "trend_origin_content";

	private JSONTagTrendList mDateList;
	/**
	 * When true the adapter has one extra row; getAdapterRealPosition shifts rows after index 5
	 * back by one because of it.
	 */
	private boolean hasRecommendTag = false;
	/**
	 * Set together with hasRecommendTag and consumed by getView so the recommended-tag strip
	 * rebinds once per new page.
	 */
	private boolean needRefreshTag = false;

	private boolean needToLocateTrend = false;
	private long trendTargetId;

	/**
	 * Per-tag record fetched from VideoTagRecordManager; it keeps two windows (first and second)
	 * of the newest and oldest createdTime seen on earlier visits.
	 */
	private VideoTagReadRecord tagReadRecord;
	/**
	 * Newest and oldest createdTime among video rows rendered during this visit, and the data
	 * index of the oldest; onDestroy stores them as the new first window.
	 */
	private long videoNewCreateTime;
	private long videoOldCreateTime;
	private long videoOldCreatePositoin;

	private boolean videoTagTrendMode = false;

	/**
	 * showLastReadRecord means the marker row has been handled for this refresh;
	 * lastReadRecordPosition is the data index of the row whose createdTime equals
	 * lastReadRecordTime, or -1 while that row is not loaded.
	 */
	private boolean showLastReadRecord = false;
	private int lastReadRecordPosition = -1;
	private long lastReadRecordTime;
	// 是否因为lastReadRecordPosition=-1进行的重新加载
	private boolean loadLastReadRecord = false;

	private LinearLayout mAdLayout;

	private String mRequestTag;

	private DynamicScrollListener mDynamicScrollListener;

	private boolean mIsShowing;

	/**
	 * Written on the loader thread and read on the main thread, hence volatile; false while a
	 * request is in flight so a second load-more returns nothing.
	 */
	private volatile boolean mLoadFinished = true;

	/**
	 * Builds an intent that hosts this fragment in BaseFragmentActivity with the tag and the text
	 * it was taken from as arguments.
	 */
	public static Intent getStartIntent(Context context, String tag,
			String originContent) {
		Bundle arguments = new Bundle();
		arguments.putString(TREND_TAG, tag);
		arguments.putString(TREND_ORIGIN_CONTENT, originContent);
		return SingleFragmentHelper.createIntentByName(context,
				TagTrendFragment.class.getName(), "TagTrendFragment",
				arguments, null, BaseFragmentActivity.class);
	}

	/**
	 * 进入后定位到特定动态
	 */
	public static Intent getStartIntent(Context context, String tag,
			String originContent, long trendId) {
		// Same as the two-argument form plus the trend id and a flag; onCreate reads both, and the
		// first successful load scrolls to that trend.
		Bundle arguments = new Bundle();
		arguments.putString(TREND_TAG, tag);
		arguments.putString(TREND_ORIGIN_CONTENT, originContent);
		arguments.putLong(TREND_TARGET_ID, trendId);
		arguments.putBoolean(NEED_TO_LOCATE_TREND, true);
		return SingleFragmentHelper.createIntentByName(context,
				TagTrendFragment.class.getName(), "TagTrendFragment",
				arguments, null, BaseFragmentActivity.class);
	}

	/**
	 * Passes only the tag, so onCreate has no original content to search for a matching token.
	 */
	public static Intent getStartIntent(Context context, String tag) {
		Bundle arguments = new Bundle();
		arguments.putString(TREND_TAG, tag);
		return SingleFragmentHelper.createIntentByName(context,
				TagTrendFragment.class.getName(), "TagTrendFragment",
				arguments, null, BaseFragmentActivity.class);
	}

	/**
	 * Offers an avatar upload; if the window token is no longer valid, show() throws
	 * BadTokenException and the user gets a toast instead.
	 */
	private void UploadAvatarDialog(final Context context, final Fragment fragment) {
		try {
			CustomDialog dialog = new CustomDialog(context);
			dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
			dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
			dialog.setRightButton(R.string.avatar_setting_fragment_title,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setProfileAvatar(context, fragment);
						}
					});
			dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null);
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			CustomToast.showThrottledLongToast(context, R.string.avatar_invalid_msg);
			L.error(e);
		}
	}

	//添加用户头像
	private void setProfileAvatar(Context context, final Fragment fragment) {
		// Request code 12 is matched in onActivityResult, where result code 2139 with a non-empty
		// "msg" extra opens the task-complete dialog.
		Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
		startActivityForResult(intent, 12);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finds the raw tag token to send: mRequestTag starts as mTag, then is replaced by the
		// token from the original content that matches it.
		if (getArguments() != null) {
			mTag = getArguments().getString(TREND_TAG);
			mOrginContent = getArguments().getString(TREND_ORIGIN_CONTENT);
			// 先赋初值。避免取不到包含这个tag的内容时，tag为null，导致网络请求没有返回。
			mRequestTag = mTag;
			List<String> tags = TagTrendUtil.extractTags(mOrginContent);
			for (int i = 0; i < tags.size(); i++) {
				// Keeps the text between the first and last '#', e.g. "#travel#" gives "travel".
				String tag = tags.get(i).substring(
						tags.get(i).indexOf("#") + 1,
						tags.get(i).lastIndexOf("#"));
				// 兼容切换语言之后的情况，mTag将变样
				if (mTag.equals(tag)
						|| mTag.equals(TextSpanEngine
								.getInstance(getActivity()).toSpannable(tag)
								.toString())) {
					mRequestTag = tag;
					break;
				}
			}
			// getLong returns 0 when the key is absent, so intents without a trend id leave
			// trendTargetId at 0 and needToLocateTrend false.
			trendTargetId = getArguments().getLong(TREND_TARGET_ID);
			needToLocateTrend = getArguments().getBoolean(NEED_TO_LOCATE_TREND,
					false);
		}

	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.tag_trend_list_fragment_layout, null);
		initViews(mRoot);
		return mRoot;
	}

	@Override
	public void initViews(View root) {
		super.initViews(root);
		mEditLayoutView = root.findViewById(R.id.edit_panel);
		mEditLayoutView.setVisibility(View.GONE);
		// The sender drives the reply panel under the list; its popup listener hides the publish
		// button while the keyboard is up and shows it again afterwards.
		mMessageSender = MessageSender.create(getActivity(), false);
		mMessageSender.setIgnoreFailure(false);
		mMessageSender.setLayoutView(mEditLayoutView, mListView);
		mPublishIv = (ImageView) root.findViewById(R.id.publish_dynamic_iv);
		mMessageSender.setImmPopupListener(new MessageSender.OnIMMPopupListener() {
			@Override
			public void onPopupChanged(boolean isImmPopup,
									   boolean isEmojiPopup) {
				if (isImmPopup) {
					mPublishIv.setVisibility(View.GONE);
				} else {
					mPublishIv.setVisibility(View.VISIBLE);
				}
			}
		});
		mMessageSender.setMessageStateListener(this);
		mMessageSender.setAvatarListener(this);

		// Page size recorded in the shared data model; handleSuccessResult still decides hasMore
		// from the server's page info.
		mDataSetModel.pageSize = 20;
		mListAdapter = new TagTrendAdapter();
		mListView.setAdapter(mListAdapter);
		mNoTrendLayout = (ViewGroup) root.findViewById(R.id.empty_view);
		TextView emptyText = (TextView) mNoTrendLayout
				.findViewById(R.id.empty_tv);
		emptyText.setText(R.string.txt_no_trend);
		Button publishBtn = (Button) mNoTrendLayout
				.findViewById(R.id.upload_photo_btn);
		publishBtn.setText(R.string.txt_send_a_trend);
		// Both publish entries use request code 10, which onActivityResult answers with
		// refreshData; video mode opens the video publish type instead of text.
		mNoTrendLayout.findViewById(R.id.upload_photo_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishContentFragment.toPublishFragmentForResult(TagTrendFragment.this, 10,
						mTag, videoTagTrendMode ? PublishContentFragment.PublishType.PUBLISH_VIDEO
								: PublishContentFragment.PublishType.PUBLISH_TEXT);
			}
		});

		mErrorLayout = (FrameLayout) root.findViewById(R.id.error_layout);
		mErrorTv = (TextView) mErrorLayout.findViewById(R.id.error_tv);
		mPublishIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PublishContentFragment.toPublishFragmentForResult(TagTrendFragment.this, 10, mTag,
						videoTagTrendMode ? PublishContentFragment.PublishType.PUBLISH_VIDEO
								: PublishContentFragment.PublishType.PUBLISH_TEXT);
			}
		});

		final BaseOnTouchListener touchListener = getBaseOnTouchListener();

		// Forwards every event to the base touch listener, then hides the keyboard once per
		// gesture: the first DOWN or MOVE hides it and UP or CANCEL re-arms it. Returning false
		// leaves scrolling to the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			boolean shouldHideKeyboard = true;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchListener.onTouch(v, event);
				if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() ==
						MotionEvent.ACTION_MOVE) && shouldHideKeyboard) {
					KeyBoardUtil.hideKeyBoard(getActivity());
					shouldHideKeyboard = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==
						MotionEvent.ACTION_CANCEL) {
					shouldHideKeyboard = true;
				}
				return false;
			}
		});

		// The media scroll listener is only set up when the base created mOnScrollHelper;
		// bindLifecycle ties it to this fragment.
		if (mOnScrollHelper != null) {
			mDynamicScrollListener = new DynamicScrollListener(new DynamicMediaManager());
			mOnScrollHelper.setScrollListener(mDynamicScrollListener);
			mDynamicScrollListener.bindLifecycle(this);
		}

		//读取缓存数据
		JSONTagTrendList jsonTagTrendList = JSONSerializeHelper.readFromFile(JSONTagTrendList.class, mTag);
		if (jsonTagTrendList != null) {
			Loader<RawData<JSONTagTrendList.TagTrend>> defloader = new Loader<>(getActivity());
			defloader.registerListener(0, null);
			super.onLoadFinished(defloader, jsonTagTrendList);
			handleSuccessResult(defloader, jsonTagTrendList, false);
		}
	}

	@Override
	public RawData<JSONTagTrendList.TagTrend> requestDataFromNetSync(
			DataSetModel<JSONTagTrendList.TagTrend> dataSetModel, int loadType) {
		// Serialized on the fragment; loadType 0 is a refresh and 1 a load-more, and a load-more
		// while mLoadFinished is false returns null so the same page is not fetched twice.
		synchronized (this) {
			if (loadType == 1 && !mLoadFinished) {
				return null;
			}
			mLoadFinished = false;
			List params = new ArrayList<>();
			params.add(new BasicNameValuePair("access_token", Utils
					.getCurrentAccountName(getActivity())));
			params.add(new BasicNameValuePair("tag", mRequestTag));
			// Video tags page by time: maxTimestamp is lastReadRecordTime when jumping to the
			// last-read row, otherwise the createdTime of the last loaded row (e.g. 1000 if the
			// oldest row shown is 1000), or 0 with an empty list. Refreshes take the page branch.
			if (videoTagTrendMode && loadType != 0) {
				long maxTimestamp = 0;
				if (loadType != 0) {
					if (loadLastReadRecord) {
						maxTimestamp = lastReadRecordTime;
					} else if (!mDataSetModel.dataSet.isEmpty()) {
						JSONBaseTrend baseTrend = mDataSetModel.dataSet
								.get(mDataSetModel.dataSet.size() - 1).trend;
						if (baseTrend != null) {
							maxTimestamp = baseTrend.createdTime;
						}
					}
				}
				params.add(new BasicNameValuePair("maxTimestamp", String
						.valueOf(maxTimestamp)));
			} else {
				// Page mode: a refresh asks for page 1 with timestamp 0; after page 2 is
				// confirmed, a load-more asks for page 3.
				int pageno = 1;
				if (loadType == 0) {
					mCurrentPage = 1;
					mTimestamp = 0;
				} else {
					pageno = mCurrentPage + 1;
				}
				params.add(new BasicNameValuePair("page", String.valueOf(pageno)));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(mTimestamp)));
				// High-credit filter sends creditLevel "3", otherwise "0".
				params.add(new BasicNameValuePair("creditLevel", mIsHighCredit ? String.valueOf(3) : "0"));
				params.add(new BasicNameValuePair("onlyReqCity", mOnlySameCity ? "1" : "0"));
				params.add(new BasicNameValuePair("onlyReqSex", mOnlyOppositeSex ? "1" : "0"));
			}

			StringBuilder sb = new StringBuilder(ApiUrls.TAG_TREND_LIST_URL).append("?")
					.append(URLEncodedUtils.format(params, "utf-8"));
			// An empty response yields null, which onLoadFinished treats as a failed load.
			String response = HttpUtils.httpGetLegacy(getActivity(), null,
					sb.toString());
			if (!TextUtils.isEmpty(response)) {
				JSONTagTrendList jsonData = GsonUtil.fromJson(response, JSONTagTrendList.class);
				// On a refresh of a video tag, the visit history is loaded unless a record is
				// already held in video mode.
				if (loadType == 0 && jsonData != null && jsonData.tagInfo != null &&
						jsonData.tagInfo.mediaType == 2 && !(videoTagTrendMode && tagReadRecord != null)) {
					//如果是视频标签访问历史
					VideoTagRecordManager.getInstance().loadCacheIfNeeded();
				}
				return jsonData;
			} else {
				return null;
			}
		}
	}

	/**
	 * Maps an adapter row to a data index when the recommended row sits at index 5: rows from 5 on
	 * shift back by one, so row 7 reads data 6.
	 */
	private int getAdapterRealPosition(int position) {
		return position >= 5 && hasRecommendTag ? position - 1 : position;
	}

	@Override
	protected boolean isDownRefreshable() {
		return true;
	}

	/**
	 * After a refresh replaces the rows, the scroll listener rechecks the visible items.
	 */
	@Override
	protected void onLoadDataFinish(boolean bClearOld,
									RawData<JSONTagTrendList.TagTrend> data) {
		super.onLoadDataFinish(bClearOld, data);
		if (mDynamicScrollListener != null && bClearOld) {
			mDynamicScrollListener.scheduleScrollCheck(mListView);
		}
	}

	/**
	 * Loader id 0 is a refresh and id 1 a load-more; a page counts as success only if it is a
	 * JSONTagTrendList reporting isSuccess.
	 */
	@Override
	public void onLoadFinished(
			Loader<RawData<JSONTagTrendList.TagTrend>> loader,
			RawData<JSONTagTrendList.TagTrend> data) {
		if (loader == null)
			return;
		boolean bSucess = data != null && data instanceof JSONTagTrendList
				&& ((JSONTagTrendList) data).isSuccess();

		// The completion toast appears only when the user pulled to refresh.
		if (loader.getId() == 0 && bSucess) {
			if (mPullToRefreshLayout.isRefreshing()) {
				CustomToast.showThrottledShortToast(getActivity(), R.string.txt_refrensh_compelete);
			}
		}

		// The base call runs first, so handleSuccessResult scans the row list as the base left it.
		super.onLoadFinished(loader, data);
		if (bSucess) {
			handleSuccessResult(loader, (JSONTagTrendList) data, true);
		} else {
			// 如果第一页没有取到，提示没有数据
			if (loader.getId() == 0) {
				if (data != null && data instanceof JSONBase) {
					JSONBase jsonBase = (JSONBase) data;
					if (String.valueOf(3401)
							.equals(jsonBase.code)) {
						showErrorView(getString(R.string.txt_tag_illegal));
					} else if(!TextUtils.isEmpty(jsonBase.apiErrorMessage)) {
						showErrorView(jsonBase.apiErrorMessage);
					} else if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
						L.debug(TagTrendFragment.class.getCanonicalName(), "page has data, do nothing");
					} else {
						showErrorView(getString(R.string.net_err));
					}
				} else if (mDataSetModel != null && mDataSetModel.dataSet != null && mDataSetModel.dataSet.size() > 0) {
					L.debug(TagTrendFragment.class.getCanonicalName(), "page has data, do nothing");
				} else {
					showErrorView(getString(R.string.net_err));
				}
			}
		}
		// Runs on every outcome so the spinner stops and the next load-more is allowed.
		onDownRefreshFinish();
		mLoadFinished = true;
	}

	/**
	 * 专门用于成功结果的逻辑处理
	 * 
	 * @param loader
	 * @param data
	 * @param needSave
	 */
	private void handleSuccessResult(
			Loader<RawData<JSONTagTrendList.TagTrend>> loader, JSONTagTrendList data,
			boolean needSave) {
		// Kept for the adapter, which reads the recommended tags and their label from the latest
		// page.
		mDateList = data;

		// Video mode is entered only from a refresh page whose tag info has media type 2, and once
		// entered it stays on for this fragment.
		if (loader.getId() == 0 && !videoTagTrendMode) {
			JSONTagTrendList.TrendTagInfo tagInfo = mDateList.tagInfo;
			if (tagInfo != null && tagInfo.mediaType == 2) {
				//是视频标签
				videoTagTrendMode = true;
				VideoTagRecordManager.getInstance().loadCacheAsync();
				updateVideoTagTrendStyle();
			}
		}
		// needSave is false for the cached page, so the read record is fetched only after a
		// network result.
		if (needSave && videoTagTrendMode && tagReadRecord == null) {
			tagReadRecord = VideoTagRecordManager.getInstance()
					.getRecord(mTag);
		}

		// A refresh clears the marker state; a load-more started by onLastReadItemClick clears
		// loadLastReadRecord once its page arrives.
		if (loader.getId() == 0) {
			//刷新重置
			showLastReadRecord = false;
			lastReadRecordPosition = -1;
			lastReadRecordTime = 0;
		} else if (loader.getId() == 1 && loadLastReadRecord) {
			//加载到最后一页
			loadLastReadRecord = false;
		}

		if (tagReadRecord != null) {
			L.debug("tagReadRecord", "firstOldReadTime : " + tagReadRecord.firstOldReadTime +
					", firstOldReadTime : " + tagReadRecord.firstNewReadTime + ", secondNewReadTime : " +
					tagReadRecord.secondNewReadTime + ", secondOldReadTime : " + tagReadRecord.secondOldReadTime);
			// Chosen once per refresh. If firstOld is newer than secondNew, or older than
			// secondOld, firstOld is used; if firstOld lies inside the second window, secondOld is
			// used. E.g. firstOld 500 with second window 300 to 800 gives 300. All-zero records
			// give 0, so no marker.
			if (lastReadRecordTime == 0) {
				if (tagReadRecord.firstOldReadTime <= tagReadRecord.secondNewReadTime) {
					if (tagReadRecord.firstOldReadTime >= tagReadRecord.secondOldReadTime) {
						if (tagReadRecord.secondOldReadTime <= tagReadRecord.firstOldReadTime &&
								tagReadRecord.firstOldReadTime <= tagReadRecord.secondNewReadTime) {
							lastReadRecordTime = tagReadRecord.secondOldReadTime;
						}
					} else {
						lastReadRecordTime = tagReadRecord.firstOldReadTime;
					}
				} else {
					lastReadRecordTime = tagReadRecord.firstOldReadTime;
				}
			}

			// Scans from the list end toward the top and stops at the first row newer than
			// firstNewReadTime. A marker goes directly above the row created at firstNewReadTime,
			// pushing that row down one index, but not when that row is last; showLastReadRecord
			// is set either way.
			if (!showLastReadRecord && lastReadRecordTime > 0 && tagReadRecord.firstNewReadTime > 0 &&
					!mDataSetModel.dataSet.isEmpty()) {
				//存在上次读到的位置
				for (int i = mDataSetModel.dataSet.size() - 1; i >= 0; i--) {
					JSONBaseTrend baseTrend = mDataSetModel.dataSet.get(i).trend;
					if (baseTrend != null) {
						if (baseTrend.createdTime == tagReadRecord.firstNewReadTime) {
							showLastReadRecord = true;
							JSONTagTrendList.TagTrend lastReadType = new JSONTagTrendList.TagTrend();
							lastReadType.isLastReadType = true;
							if (i != mDataSetModel.dataSet.size() - 1) {
								//如果不是最后一条
								mDataSetModel.dataSet.add(i, lastReadType);
							}
						} else if (baseTrend.createdTime > tagReadRecord.firstNewReadTime) {
							break;
						}
					}
				}
			}

			// Runs after the marker is inserted, so the stored index already counts it; it stays
			// -1 until a page containing that createdTime is loaded.
			if (lastReadRecordTime > 0 && lastReadRecordPosition == -1 &&
					!mDataSetModel.dataSet.isEmpty()) {
				for (int i = mDataSetModel.dataSet.size() - 1; i >= 0; i--) {
					JSONBaseTrend baseTrend = mDataSetModel.dataSet.get(i).trend;
					if (baseTrend != null) {
						if (baseTrend.createdTime == lastReadRecordTime) {
							lastReadRecordPosition = i;
						} else if (baseTrend.createdTime > lastReadRecordTime) {
							break;
						}
					}
				}
			}
		}
		if (mDateList == null) {
			return;
		}

		// A server flag triggers a background reload of the red-point counts.
		if (mDateList.newFlag) {
			RedPointHelper.asyncLoadNewCounts();
		}
		// Stores each author's avatar, frame and sex by user id for the shared head-view cache.
		ArrayList<JSONTagTrendList.TagTrend> infos = mDateList.infos;
		if (infos != null) {
			for (JSONTagTrendList.TagTrend trend : infos) {
				if (trend.user != null) {
					final HeadViewBean headViewBean = new HeadViewBean(trend.user.avatar,
							trend.user.avatarBox, trend.user.sex);
					HeadDataMonitorHelper.getInstance().putHeadViewBean(trend.user.id, headViewBean);
				}
			}
		}
		//添加推荐标签
		ArrayList<RecommendTagsWithPhoto> recommendTagVos = mDateList.recommendTagWithPhotos;
		// hasRecommendTag and needRefreshTag are set from the same test, which runs on every page,
		// so a page without recommendations removes the extra row.
		hasRecommendTag = recommendTagVos != null && !recommendTagVos.isEmpty();
		needRefreshTag = recommendTagVos != null && !recommendTagVos.isEmpty();
		mListAdapter.notifyDataSetChanged();

		// The banner is set only on a refresh; a refresh without a banner URL removes any existing
		// header.
		if (mDateList.tagInfo != null && !TextUtils.isEmpty(mDateList.tagInfo.bannerUrl)) {
			if (loader.getId() == 0) {
				showAdView(mDateList.tagInfo.bannerUrl);
			}
		} else if (loader.getId() == 0) {
			showAdView(null);
		}

		if (mIsFirstLoad) {
			// 只显示一次提示
			mIsFirstLoad = false;
			final String addTrendText = PrefHelper.getString2("pref_key_add_trend_text", "");
			if (!TextUtils.isEmpty(addTrendText)) {
				// Posted so the action bar anchor view exists before the hint is attached to it.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						if (getActionBarHelper() != null) {
							DialogUtil.showWelfareHint(getActionBarHelper().getAnchorView(), addTrendText);
						}
					}
				});
			}
			if (needToLocateTrend) {//需要定位到指定动态
				needToLocateTrend = false;
				locateTargetTrend();
			}

		}
		// On a refresh, an empty page shows the empty view; a non-empty page is written to the
		// file keyed by mTag that initViews reads next time.
		if (loader.getId() == 0) {
			mListView.setVisibility(View.VISIBLE);
			boolean show = mDateList.getData() == null
					|| mDateList.getData().size() == 0;
			showNoTrendView(show);
			if (!show) {
				JSONSerializeHelper.writeToFile(mDateList, mTag);
			}
		}

		mTimestamp = data.timestamp;

		// Only network results move mCurrentPage, so a load-more after the cached page still
		// follows the server's paging.
		if (needSave) {
			if (mDateList.pageinfo != null
					&& mDateList.pageinfo.pageNo != null) {
				mCurrentPage = mDateList.pageinfo.pageNo;
			}
		}
		JSONConversationList.JSONPageInfo pageInfo = mDateList.pageinfo;
		int pageno = 0;
		int pagesize = 0;
		int totalsize = 0;
		if (pageInfo != null) {
			pageno = pageInfo.pageNo == null ? 0 : pageInfo.pageNo;
			pagesize = pageInfo.pageSize == null ? 0 : pageInfo.pageSize;
			totalsize = pageInfo.totalSize == null ? 0 : pageInfo.totalSize;
		}
		// More pages exist when pageNo * pageSize < totalSize: page 2 of 20 with 45 items gives 40
		// < 45, so more; page 3 gives 60, so none. Missing page info also means none.
		if (pageInfo != null && pageno * pagesize < totalsize) {
			mDataSetModel.hasMore = true;
			if (mOnScrollHelper != null) {
				mOnScrollHelper.setCanLoadMore(mDataSetModel.hasMore);
			}
			updateFooter();
		} else {
			mDataSetModel.hasMore = false;
			updateFooter();
		}

	}

	/**
	 * Walks adapter rows, using offset to turn a row into a data index by counting recommended
	 * rows passed. A trend row whose id matches trendTargetId is scrolled to a third of the screen
	 * height from the top.
	 */
	private void locateTargetTrend() {
		int targetPosition = 0, mOffset = SystemUtils.getScreenHeight() / 3;
		if (mListAdapter != null && mDataSetModel != null
				&& mDataSetModel.dataSet != null) {
			int pos = 0, offset = 0;
			int totalCount = mListAdapter.getCount();
			for (pos = 0; pos < totalCount; pos++) {
				int typeId = mListAdapter.getItemViewType(pos);
				if (typeId == 0) {// 类型为 0才进行处理
					int datapos = pos + offset;
					if (datapos < mDataSetModel.dataSet.size()) {
						JSONTrendIndexBase mTrendData = mDataSetModel.dataSet
								.get(datapos);
						if (mTrendData != null) {
							JSONBaseTrend mTrend = mTrendData.trend;
							if (mTrend != null) {
								if (TextUtils.equals(mTrend.id,
										String.valueOf(trendTargetId))
										&& mListView != null) {
									targetPosition = pos;
									final int finalTargetPosition = targetPosition;
									final int finalOffset = mOffset;
									mListView.post(new Runnable() {
										@Override
										public void run() {
											if (mListView != null) {
												mListView
														.setSelectionFromTop(
																finalTargetPosition,
																finalOffset);
											}
										}
									});
								}
							}
						}
					}
				} else if (typeId == 1) {
					// A recommended row has no data entry, so later rows read one index lower.
					offset--;
				}
			}
		}
	}

	@Override
	public void onRefresh(int type) {
		// Clears the timestamp before the base starts reloading.
		mTimestamp = 0;
		super.onRefresh(type);
	}

	/**
	 * Renders dataSet plus an optional recommended row; view type 0 is a trend, 1 the
	 * recommended-tag strip and 2 the last-read marker.
	 */
	private class TagTrendAdapter extends BaseAdapter {

		private ImageDisplayerParamsBean imageParams = new ImageDisplayerParamsBean();

		ImageDisplayerParamsBean thumbParams;
		ImageDisplayerParamsBean photoParams;

		TagTrendAdapter() {
			Utils.dipToPx(AppUtil.getApplication(), 2F);
			thumbParams = new ImageDisplayerParamsBean();
			photoParams = new ImageDisplayerParamsBean();
			Utils.dipToPx(AppUtil.getApplication(), 2F);
		}

		@Override
		public int getCount() {
			int dataSize = mDataSetModel.dataSet.size();
			// One extra row when recommended tags exist.
			return hasRecommendTag ? (dataSize + 1) : dataSize;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from mDataSetModel directly by position, so the item is the position
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			int totalCount = getCount();
			if(hasRecommendTag){
				if(totalCount <= 6 && position == totalCount - 1) {
					return 1;
				} else if(totalCount > 6 && position == 5) {
					return 1;
				}
			}
			int realPos = getAdapterRealPosition(position);
			JSONTagTrendList.TagTrend trend = mDataSetModel.dataSet.get(realPos);
			if(trend != null) {
				if(trend.isLastReadType) {
					return 2;
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			final int itemViewType = getItemViewType(position);
			if (itemViewType == 1) {
				RecommendTagWithPhotoScrollLayout rvLayout = null;
				// The click listener is set only on inflation; recycled rows keep it. It opens
				// MainActivity with a bundle built by buildBundle.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_recommend_tag_with_photo, parent, false);

					convertView.findViewById(R.id.tag_refresh).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), MainActivity.class);
							intent.putExtras(MainActivity.buildBundle(null, 0, 2));
							startActivity(intent);
						}
					});

				}
				rvLayout = (RecommendTagWithPhotoScrollLayout) convertView.findViewById(R.id.recommend_tag_layout);
				//从缓存数据中获取
				if ((rvLayout.getData() == null || needRefreshTag) && mDateList != null && mDateList.recommendTagWithPhotos != null) {
					needRefreshTag = false;
					rvLayout.setData(mDateList.recommendTagWithPhotos);
				}

				TextView tagRefresh = (TextView) convertView
						.findViewById(R.id.tag_refresh);

				//从缓存数据中获取
				if (mDateList != null
						&& !TextUtils.isEmpty(mDateList.recommendTagContent)) {
					tagRefresh.setText(mDateList.recommendTagContent);
				}
				result = convertView;
			} else if(itemViewType == 2) {
				//最后一次读到的位置的布局
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.module_home_recommand_last_read_item, null);
					TextView tvAction = (TextView) convertView.findViewById(R.id.tv_action);
					tvAction.setBackground(ShapeUtil.createRounded(Color.WHITE, DpAndPxUtils.dpToPx(30)));
					tvAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLastReadItemClick();
						}
					});
				}
				result = convertView;
			} else {
				int realPos = getAdapterRealPosition(position);

				final RecommendUserViewHolder holder;
				View view;
				// The layout is picked by video mode at inflation; recycled rows are cast back to
				// the holder stored as their tag.
				if (convertView == null) {
					if (videoTagTrendMode) {
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.module_home_recommand_video_item, null);
						holder = new RecommendUserViewHolder(view, 2, 1);
						holder.dynamicItemView.setVideoTrendStyle(true);
						holder.setNameMaxLength(15);
					} else {
						view = LayoutInflater.from(parent.getContext())
								.inflate(R.layout.module_home_recommand_item, null);
						holder = new RecommendUserViewHolder(view, 2);
					}
				} else {
					holder = (RecommendUserViewHolder) convertView.getTag();
					view = convertView;
				}
				// Takes the first BOTH_MATCH value from the user's profile, or "false" when there
				// is none.
				final String[] labels = ProfileUtils.getFieldValues(ProfileItem.BOTH_MATCH,
						UserInfoManager.getManager().getUserPageInfo());
				holder.setRecommendFrom(labels != null && labels.length >= 1 ? labels[0] : "false");
				final DynamicItemViewModel viewModel = new DynamicItemViewModel<>(
						TagTrendFragment.this, mMessageSender);
				holder.dynamicItemView.setDynamicItemViewModel(viewModel);
				final JSONTagTrendList.TagTrend item = mDataSetModel.dataSet.get(realPos);
				// Widens this visit's createdTime window: rows seen at 900, 700 and 400 leave new
				// 900, old 400 and the data index of 400. It counts only while a read record is
				// held.
				if (videoTagTrendMode && tagReadRecord != null && item.trend != null) {
					if (videoNewCreateTime == 0 || item.trend.createdTime > videoNewCreateTime) {
						videoNewCreateTime = item.trend.createdTime;
					}
					if (videoOldCreateTime == 0 || item.trend.createdTime < videoOldCreateTime) {
						videoOldCreateTime = item.trend.createdTime;
						videoOldCreatePositoin = realPos;
					}
				}
				holder.bind(
						realPos,
						mTag,
						item,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}, new RecommendAdapter.UnlikeAndReportListener() {
							@Override
							public void unlikeAndReportProcess(JSONTrendIndexBase trendIndex) {

							}
						});
				holder.setPraiseListener(new DynamicItemView.OnPraiseViewClickedListener() {
					@Override
					public void onPraiseClick(View v, JSONBaseTrend item,
											  int position) {
						// Looks up the author at dataSet.get(position) and redraws the list when
						// the praise call completes.
						viewModel.praiseTrend(
								item,
								mDataSetModel.dataSet.get(position).user.id,
								v, new CallBack() {
									@Override
									public void onComplete() {
										notifyDataSetChanged();
									}
								});
						AnchorUtil.report(v.getContext(), "praise", "TAG_TREND");
					}
				});
				holder.setSendMessageListener(new DynamicItemView.OnSendMessageViewClickedListener() {
					@Override
					public void onSendMessageClick(JSONBaseTrend item,
												   int position) {
						// The user's id, name, sex and avatar-reject flag are all read from the
						// row at position, with "ShouYeDongtai" as the source label.
						viewModel.sendMessage(position, item.id,
								mDataSetModel.dataSet.get(position).user.id,
								mDataSetModel.dataSet.get(position).user.name,
								mDataSetModel.dataSet.get(position).user.sex,
								mDataSetModel.dataSet.get(position).user.invalidAvatarMsgReject,
								"ShouYeDongtai");
						AnchorUtil.report(AppUtil.getApplication(), "chat", "TAG_TREND");
					}
				});
				holder.setQAListener(new DynamicItemView.OnQAViewClickedListener() {
					@Override
					public void onQAClick(View view, JSONBaseTrend baseTrend, int position) {
						// Missing authors fall back to empty strings for name, id and avatar.
						viewModel.openQa(position, baseTrend, item.user != null ? item.user.name : "", item.user != null ? item.user.id : "", item.user != null ? item.user.avatar : "");
					}
				});
				holder.setSealTestListener(new DynamicItemView.OnSealTestClickedListener() {
					@Override
					public void onSealTestClick(View view, JSONBaseTrend baseTrend, int position) {
						viewModel.openTrendEntry(position, baseTrend, item.user != null ? item.user.name : "", item.user != null ? item.user.id : "", item.user != null ? item.user.avatar : "");
					}
				});
				holder.dynamicItemView
						.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
							@Override
							public void onImageClicked(int position, ImageView element, String tag) {
								viewModel.showPhotoPreview(element, tag, position, item);
							}
						});
				holder.dynamicItemView.setOnVideoClickListener(new DynamicItemView.OnVideoClickedListener() {
					@Override
					public void onVideoClick(View view, JSONBaseTrend baseTrend, VideoInfo videoInfo) {
						viewModel.showTrendVideo(view.getContext(), videoInfo, item);
					}
				});
				result = view;
			}
			return result;

		}

	}

	@Override
	public void onBackClick() {
		L.trace(this, "onBackClick");
		// A back press first collapses an expanded reply panel, meaning neither input nor default
		// state, and otherwise leaves normally.
		if (mEditLayoutView != null
				&& (mMessageSender != null
						&& !mMessageSender.isInputState() && !mMessageSender
							.isDefaultState())) {
			mMessageSender.hideKeyboardAndCollapse();
		} else {
			super.onBackClick();
		}
	}

	@Override
	public void setActionBar() {
		// Emoji in the tag are shown as text in the title.
		String title = TextSpanEngine.getInstance(getActivity()).emojiToText(mTag);
		getActionBarHelper().setTitle(title);
		getActionBarHelper().addMenuItem(ACTION_BAR_SELECT, getString(R.string.txt_action_select));
	}

	@Override
	public void onActionClick(int viewId, int layoutId) {
		switch (viewId) {
		case ACTION_BAR_SELECT:
			showMessageSettingPopWindow();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMessageStateChanged(String msg_key, int status) {
		// Status 1 shows sending, 3 success and 2 failure; other states show nothing.
		switch (status) {
		case 1:
			CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_sending);
			break;
		case 3:
			CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_success);
			break;
		case 2:
			CustomToast.showThrottledShortToast(getActivity(), R.string.index_message_send_fail);
			break;
		default:
			break;
		}
	}

	/**
	 * Each tap toggles the filter pop window, which is created on the first tap.
	 */
	private void showMessageSettingPopWindow() {
		View view = getActionBarHelper().getAnchorView();
		if (creditSelectPopWindow != null && !creditSelectPopWindow.isShowing()) {
			creditSelectPopWindow.showAsDropDown(view, 0, 0);
		} else if (creditSelectPopWindow != null
				&& creditSelectPopWindow.isShowing()) {
			creditSelectPopWindow.dismiss();
		} else if (creditSelectPopWindow == null) {
			creditSelectPopWindow = new CreditSelectPopWindow(getActivity(),
					this, new CreditSelectPopWindow.ICreditWillChangeIntercepter() {
				@Override
				public boolean onCreditWillChange(int viewId, boolean willChange) {
					// Enabling any filter needs high credit or a VIP type other than 0 or 7;
					// otherwise the upgrade dialog is shown and the change is refused. Turning a
					// filter off is always accepted, sets the matching flag and reloads from page
					// 1.
					boolean isHighCredit = CreditUtil.toCreditType(
							UserInfoManager.getManager().getUserPageInfo().credit) == CreditType.HIGH;
					int vipType = VipUtils.getVipType();
					boolean isVip = vipType != 0 && vipType != 7;
					if (willChange && !isHighCredit && !isVip) {
						showOtherCreditGreetSuc();
						return false;
					} else {
						if (viewId == R.id.high_credit_container) {
							mIsHighCredit = willChange;
						} else if (viewId == R.id.same_city_container) {
							mOnlySameCity = willChange;
						} else if (viewId == R.id.opposite_sex_container) {
							mOnlyOppositeSex = willChange;
						}
						refreshData();
						return true;
					}
				}
			});
			creditSelectPopWindow.showAsDropDown(view, 0, 0);
			creditSelectPopWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						public void onDismiss() {

						}
					});
		}
	}

	private void showOtherCreditGreetSuc() {

		// Offers two routes: the credit page on the left button and the VIP product page on the
		// bold right button.
		CustomDialog dialog = new CustomDialog(getActivity());
		dialog.setMessageRes(R.string.txt_tag_trend_credit_upgrade_tips);
		dialog.setLeftButton(R.string.upgrade_credit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity().getApplicationContext(),
								CreditFragment.class.getName(),
								"CreditFragment", null, null,
								BaseFragmentActivity.class);
						getActivity().startActivity(intent);
					}
				});
		SpannableString s = new SpannableString(
				getActivity().getString(R.string.go_to_become_vip));
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		s.setSpan(bold, 0, s.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		dialog.setRightButtonText(s,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("buyfrom",
								"svip_only_highcredit");
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity().getApplicationContext(),
								VipMemberProductFragment.class.getName(),
								"VipMemberProductFragment", null, null,
								BaseFragmentActivity.class);
						getActivity().startActivity(intent);
					}
				});
		dialog.show();
	}

	/**
	 * Praise from the photo gallery raises the count without marking the trend praised.
	 */
	public void onPhotoPraiseSuccess(String photoId, String trendId) {
		onPraise(trendId, true);
	}

	public void onPraise(String trendId) {
		onPraise(trendId, false);
	}

	/**
	 * Ignored while mIsShowing is true, i.e. between onResume and onStop. A null id becomes "" so
	 * equals can be called; every row with that trend id is updated.
	 */
	public void onPraise(String trendId, boolean gallery) {
		if (mIsShowing) {
			return;
		}
		if (trendId == null) {
			trendId = "";
		}
		if (mDataSetModel != null && mDataSetModel.dataSet != null
				&& mDataSetModel.dataSet.size() > 0) {
			for (int i = 0; i < mDataSetModel.dataSet.size(); i++) {
				JSONTrendIndexBase indexBase = mDataSetModel.dataSet.get(i);
				if (indexBase.trend != null && trendId.equals(indexBase.trend.id)) {
					if (!gallery) {
						indexBase.trend.isPraise = true;
					}
					indexBase.trend.praiseCount++;
					if (mListAdapter != null) {
						mListAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	}

	private int getRecAdHeight(Context context) {
		int screenWidth = SystemUtils.getScreenWidthSafe(context);
		int marginLeft = Utils.dipToPx(context, 7);
		int paddingLeft = Utils.dipToPx(context, 4);
		// Screen width minus two 7dp margins, four 4dp paddings and 50dp, split in three: 1080px
		// at density 3 gives (1080 - 42 - 48 - 150) / 3 = 280.
		return (screenWidth - marginLeft * 2 - paddingLeft * 4 - Utils
				.dipToPx(context, 50)) / 3;// 已经扣除了paddding外的大小；
	}

	private void showAdView(String adImageUrl) {
		// A null or empty URL removes the banner header; otherwise the existing header image is
		// reused or a new header is added with that minimum height.
		if (TextUtils.isEmpty(adImageUrl)) {
			if (mAdLayout != null) {
				mListView.removeHeaderView(mAdLayout);
				mAdLayout = null;
			}
		} else {
			ImageView ad;
			if (mAdLayout != null) {
				ad = (ImageView) mAdLayout.getChildAt(0);
			} else {
				mAdLayout = (LinearLayout) LayoutInflater.from(getActivity())
						.inflate(R.layout.tag_trend_ad_layout, null);

				ad = new ImageView(getActivity());
				ad.setMinimumHeight(getRecAdHeight(getActivity()));
				mListView.addHeaderView(mAdLayout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				mAdLayout.addView(ad, 0, params);
			}

			final ImageView adImage = ad;
			Builder builder = ImageLoaderApi.Default.fromContext(getContext());
			builder.setUrl(adImageUrl);
			builder.loadInto(adImage, new ImageLoaderApi.OnLoadCallback() {
				@Override
				public void onLoadStart(String url) {
					// The image stays hidden until a bitmap arrives, and a failed load leaves it
					// hidden.
					adImage.setVisibility(View.GONE);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {

				}

				@Override
				public void onLoadSuccess(String url, Bitmap bitmap) {
					DisplayMetrics dm = new DisplayMetrics();
					if (Utils.isActivityUnusable(getActivity())) {
						return;
					}
					if (adImage.getVisibility() != View.VISIBLE) {
						adImage.setVisibility(View.VISIBLE);
					}

					getActivity().getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					int screenWidth = dm.widthPixels;
					// Scales to the screen width and keeps the aspect ratio: a 750x300 bitmap on a
					// 1080px screen gives ratio 1.44 and height 432. Clearing the minimum height
					// lets short banners shrink.
					float ratio = screenWidth / ((float) (bitmap.getWidth()));
					float newHeight = bitmap.getHeight() * ratio;
					adImage.setMinimumHeight(0);
					ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
					layoutParams.width = screenWidth;
					layoutParams.height = (int) newHeight;
					adImage.setLayoutParams(layoutParams);
					adImage.setImageBitmap(bitmap);
				}

			});
		}
	}

	/**
	 * 刷新完成的时候做一些事
	 */
	private void onDownRefreshFinish() {
		// isDownRefreshable always returns true here, so the spinner is always stopped.
		if (isDownRefreshable()) {
			mPullToRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * 显示无数据的文本。
	 * 
	 * @param shouldShow
	 *            表示是否需要展示无数据的提示
	 */
	private void showNoTrendView(boolean shouldShow) {
		mListView.setVisibility(View.VISIBLE);
		// With recommended tags, the empty view's top margin is set to the measured height of the
		// recommend layout. The footer and banner are dropped while empty, and the footer is added
		// back only if the list has none.
		if (shouldShow) {
			mNoTrendLayout.setVisibility(View.VISIBLE);
			if(hasRecommendTag) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)mNoTrendLayout.getLayoutParams();
				View emptyTagLayout = LayoutInflater.from(mListView.getContext()).inflate(
						R.layout.module_home_recommend_tag, null);
				int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				emptyTagLayout.measure(makeMeasureSpec, makeMeasureSpec);
				marginLayoutParams.topMargin = emptyTagLayout.getMeasuredHeight();
			}
			mListView.removeFooterView(mMoreView);
			if (mAdLayout != null) {
				mListView.removeHeaderView(mAdLayout);
				mAdLayout = null;
			}
			mErrorLayout.setVisibility(View.GONE);
		} else {
			mNoTrendLayout.setVisibility(View.GONE);
			if (mListView.getFooterViewsCount() < 1) {
				mListView.addFooterView(mMoreView);
			}
			mErrorLayout.setVisibility(View.GONE);
		}

	}

	public void videoTrendSendSuccess(JSONTrendIndexBase trendIndexBase) {
		// Wraps the new trend and adds it through addData with true, then resets the adapter and
		// scrolls to the top after layout.
		if(mListAdapter != null && trendIndexBase != null) {
			JSONTagTrendList.TagTrend trendIndex = new JSONTagTrendList.TagTrend();
			trendIndex.user = trendIndexBase.user;
			trendIndex.trend = trendIndexBase.trend;
			mDataSetModel.addData(trendIndex, true);
			mListAdapter.notifyDataSetChanged();
			mListView.setAdapter(mListAdapter);
			mListView.post(new Runnable() {
				@Override
				public void run() {
					mListView.setSelection(0);
				}
			});
		}
	}

	/**
	 * 显示错误提示。
	 *
	 */
	private void showErrorView(String msg) {
		// Hides both the list and the empty view so only the message shows.
		mNoTrendLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mErrorLayout.setVisibility(View.VISIBLE);
		mErrorTv.setText(msg);
	}

	/**
	 * 刷新当前页面
	 *
	 */
	private void refreshData() {
		// A fresh model and adapter clear the old rows at once, and the list stays hidden until a
		// refresh result makes it visible again.
		mDataSetModel = new DataSetModel<>();
		showAdView(null);//去掉banner广告
		mListAdapter = new TagTrendAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setVisibility(View.GONE);
		onRefresh(0);
	}

	@Override
	public void onDestroy() {
		// Listeners and the adapter are detached before the record is saved, and the list
		// reference is dropped.
		mListView.setOnScrollListener(null);
		mListView.setOnTouchListener(null);
		mMessageSender.setImmPopupListener(null);
		mMessageSender.setAvatarListener(null);
		mListView.setAdapter(null);
		mListView = null;
		//保存浏览记录
		if (videoTagTrendMode && mTag != null) {
			if (tagReadRecord != null && mDataSetModel.dataSet != null &&
					!mDataSetModel.dataSet.isEmpty()) {
				// If no more pages exist and the oldest rendered row is the last data row, the
				// record is zeroed; otherwise the first window moves to second, and this visit's
				// window becomes first, stamped with the current time.
				if (mDataSetModel.hasMore != null && !mDataSetModel.hasMore &&
						(mDataSetModel.dataSet.size() -1) == videoOldCreatePositoin) {
					//所有数据已读
					tagReadRecord.recordTime = 0;
					tagReadRecord.secondNewReadTime = 0;
					tagReadRecord.secondOldReadTime = 0;
					tagReadRecord.firstNewReadTime = 0;
					tagReadRecord.firstOldReadTime = 0;
				} else {
					tagReadRecord.recordTime = System.currentTimeMillis();
					tagReadRecord.secondNewReadTime = tagReadRecord.firstNewReadTime;
					tagReadRecord.secondOldReadTime = tagReadRecord.firstOldReadTime;
					tagReadRecord.firstNewReadTime = videoNewCreateTime;
					tagReadRecord.firstOldReadTime = videoOldCreateTime;
				}
			}
			VideoTagRecordManager.getInstance().saveCacheAsync();
		}
		super.onDestroy();
	}

	private void updateVideoTagTrendStyle() {
		// Swaps the publish icon, hides the filter menu and puts a 1.3x scaled video icon to the
		// right of the title.
		mPublishIv.setImageResource(R.drawable.publish_dynamic_video);
		getActionBarHelper().getMenuItemView(0).setVisibility(View.GONE);
		Drawable videoIc = ResUtil.getDrawable(R.drawable.ic_tag_video);
		TextView tvTitle = getActionBarHelper().getTitleView();
		tvTitle.setIncludeFontPadding(false);
		tvTitle.setCompoundDrawablePadding(DpAndPxUtils.dpToPx(5));
		videoIc.setBounds(0, 0, (int) (videoIc.getIntrinsicWidth() * 1.3F),
				(int) (videoIc.getIntrinsicHeight() * 1.3f));
		getActionBarHelper().setTitleCompoundDrawables(null,
				null, videoIc, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 returns from publishing and always reloads; code 12 is the avatar upload.
		if (requestCode == 10) {
			refreshData();
		} else if (requestCode == 12 && resultCode == 2139) {
			if (data != null) {
				String msg = data.getStringExtra("msg");
				if (!TextUtils.isEmpty(msg)) {
					ProfileTaskHelper.showTaskCompleteDialog(getActivity(), msg, true);
				}
			}
		}
	}

	@Override
	public void onResume() {
		// mIsShowing makes onPraise ignore updates until onStop; the rows are redrawn on every
		// resume.
		mIsShowing = true;
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		mIsShowing = false;
		super.onStop();
	}

	private void onLastReadItemClick() {
		int position = lastReadRecordPosition;
		// Index 0 falls through to the reload branch. A loaded index is shifted by one for the
		// banner header and one more for the recommended row: index 7 with both becomes 9.
		if (position > 0) {
			//有定位
			position += mAdLayout != null ? 1 : 0;
			int newPos = lastReadRecordPosition >= 5 && hasRecommendTag ? (position + 1) : position;
			mListView.setSelection(newPos);
		} else if (lastReadRecordTime > 0) {
			//需要重新加载
			loadLastReadRecord = true;
			mListView.setSelection(mListView.getCount() - 1);
		}
	}

	@Override
	public void SetProfileAvatar() {
		// Called by MessageSender when the user must set an avatar first; it shows the upload
		// dialog.
		UploadAvatarDialog(getActivity(), this);
	}
}
