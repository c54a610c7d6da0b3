/*
 * Runs a swipeable stack of candidate user cards and sends each "not interested" or "like" choice
 * to the server. It also keeps an unread-follower badge up to date. startLoaders fetches the first
 * page through the ENCOUNTER_LIST loader, and handleEncounterList merges it into mList, whose head
 * is always the top card. The first successful page reveals the stack, and looperTagView builds
 * the Layer3DHelper, whose callbacks read and consume mList from the head. Button taps and profile
 * results send ENCOUNTER_PERSON marks and set mBottomItemClicked, which tells onRemoveCard and
 * handleEncounterPerson whether a removal came from a swipe or from an explicit choice.
 */
package com.netease.huatian.module.feature;

import com.netease.huatian.common.utils.app.SystemUtils;
import android.animation.Animator;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONEncounterResult;
import com.netease.huatian.jsonbean.JSONFeatureSearchResult;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.sfmsg.SFIntegerMessage;
import com.netease.huatian.sfmsg.ThreadId;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.ToastUtils;
import com.netease.huatian.yixinstack.Layer3DHelper;
import com.netease.huatian.yixinstack.view.Layer3DLayout;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.custom.CustomToast;

public class FeatureSearchFragment extends BaseLoaderFragment{
	/**
	 * Loader ids for the JSON requests started through startJsonLoader; FOLLOWING_COUNT_LOADER
	 * instead goes through the base class's map-loader path via startMapLoader.
	 */
	private static final int ENCOUNTER_LIST = 1;
	private static final int ENCOUNTER_PERSON = 2;
	private static final int ENCOUNTER_LIKE_OTHER = 6;
	private static final int ENCOUNTER_LIKE = 7;
	/** 拉取篇铂数据 **/
	private static final int FETCH_BOBO_ANCHOR_LIST = 7;
	/**
	 * Static, so the page number used by getBoBoAnchorListUrl is shared by every instance of this
	 * fragment rather than reset per instance.
	 */
	private static int mBoBoPageNo = 1;
	
	private static final int FOLLOWING_COUNT_LOADER = 8;
	
	private View mRoot;

	public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
	
	private FeatureAlbumView mFirstCard;
	private TextView mLikeToast;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private RelativeLayout mEmptyLayout;
	private RelativeLayout mResultLayout;
	private View mPhotoStackView;
	private ImageView mUnlikeLeft;
	private ImageView mUnlikeRight;
	/**
	 * Queue of cards in display order: index 0 is the card on top, onRemoveCard takes from the
	 * head, and addUsers appends new pages at the tail.
	 */
	private List<JSONUser> mList;
	/**
	 * Set to true after the first page is shown, after which showContentOrLoadingIndicator does
	 * nothing, so later loads never bring the spinner back.
	 */
	private boolean showLoading = false;
	private ImageView mMaskBg;
	
	private static final int INIT_LOAD_STATE_CONTENT = 1;
	private static final int INIT_LOAD_STATE_FOLLOW = 1 << 1;

	/**
	 * Bit flags built from the INIT_LOAD_STATE_* constants; handleEncounterList ORs in the content
	 * bit on a successful list response.
	 */
	private int mInitLoadState = 0;

	// 动画是否正在进行
	private boolean hasPendingAnimation = false;

	// 底部按钮是否被点击
	private boolean mBottomItemClicked = false;
	
	private TextView mLikeCount;

	private TextView mEmptyText;
	private boolean isResultExit = false;
	
	/**
	 * Tri-state: TRUE allows loadMore to fetch, FALSE means the server reported no further pages,
	 * and null means a page request is in flight or none has answered yet. loadMore sets it to
	 * null before requesting, so repeated removals can't queue duplicate page requests.
	 */
	private Boolean hasMore = null;
	
	private JSONUserPageInfo mInfo;
	private View mLoadingView;

	private final int ACTION_BAR_LIKE = 0;
	private final String FIRST_ENTER_FEATURE_RESULT = "first_enter_feature_result";
	
	private static final int REQUEST_UPLOAD_AVATAR = 9;

	/**
	 * Debounce for the bottom buttons: set on a tap and cleared 1500 ms later, so taps inside that
	 * window are dropped.
	 */
	private boolean blockCardClick = false;
	/**
	 * User of the last explicit like or unlike, from a button or from the profile result;
	 * handleLikeMutual receives it to fill the mutual-like dialog.
	 */
	private JSONUser mJsonUser = null;
	private String mUserId = null;

	private ViewGroup mContainerView;

	private ImageView blurImage=null;
	
	private View mFeatureLikeRelative =null;
	private ImageView mFeatureGradeImage=null;
	private Layer3DHelper mLayer3dHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the queue and paging state, so each creation starts with an empty stack and no
		// known next page.
		mInitLoadState = 0;
		mList = new LinkedList<JSONUser>();
		hasMore = null;
	}

	@Override
	public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateViewNR(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.feature_search_tags, null);
		mRoot = view;
		mEmptyLayout = (RelativeLayout)view.findViewById(R.id.feature_empty_view);
		mEmptyText = (TextView) view.findViewById(R.id.feature_empty_text);
		mLoadingView = view.findViewById(R.id.loading_spinner);
		mMaskBg = (ImageView) view.findViewById(R.id.mask_bg);
		// Hosts the first-visit guide overlay that looperTagView adds and removes.
		mContainerView = (ViewGroup)view.findViewById(R.id.float_view_container);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mResultLayout = (RelativeLayout) view.findViewById(R.id.feature_result_layout);
		mPhotoStackView = view.findViewById(R.id.feature_container);
		// Front card of the stack; setFirstCardClickable toggles it while a mark request is
		// pending.
		mFirstCard = (FeatureAlbumView) mPhotoStackView
				.findViewById(R.id.fling_view_front).findViewById(R.id.card);
		mUnlikeLeft = (ImageView) view.findViewById(R.id.unlike_left);
		mUnlikeRight = (ImageView) view.findViewById(R.id.unlike_right);
		mLikeToast = (TextView) view.findViewById(R.id.like_toast);
		blurImage = (ImageView) view.findViewById(R.id.feature_blur_image);
		mFeatureLikeRelative = view.findViewById(R.id.feature_like_top_relative);
		mFeatureGradeImage = (ImageView) view.findViewById(R.id.feature_like_grade);
		mLikeCount=(TextView)view.findViewById(R.id.actionbar_like_count);
		// Opens the follower page at index 0 and clears the badge locally; updateFeatureCount(0)
		// also broadcasts a zero count.
		view.findViewById(R.id.fate_count).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FateViewPagerFragment.startWithIndex(getActivity(), 0);
				updateFeatureCount(0);
			}
		});
		mLeftBtn = (TextView) view.findViewById(R.id.feature_album_view_left_item);
		mRightBtn = (TextView) view.findViewById(R.id.feature_album_view_right_item);
	}
	
	/**
	 * Wires the card stack to mList through Layer3DHelper callbacks. It is called from
	 * looperTagView only after the first successful page, so getCount and onBindCard always see a
	 * populated or at least initialised list.
	 */
	private void initContainerChildView(){
		mLayer3dHelper = new Layer3DHelper(mPhotoStackView, new Layer3DHelper.Layer3DListener() {
			
			@Override
			public void onFinishFling(int position) {
				L.debug("test", "onFinishFling:" + position);
				AnchorUtil.report(
						getActivity(), "switch_tag", "slide");
				// A fling ending at a non-zero position shows the empty layout and then consumes
				// the head card through the same path as a normal removal.
				if(position != 0){
					noResult();
					onRemoveCard(0);
				}
			}
			
			@Override
			public int getCount() {
				return mList.size();
			}
			
			@Override
			public void onRemoveCard(int position) {
				L.debug("test", "removeCurContact:" + position);
				// Always removes the head, whatever position is passed, because the stack is
				// consumed strictly from the top.
				JSONUser user = mList.remove(0);
				setFirstCardClickable(false);
				// A swipe sends its own mark as type "3". The loader sends every type except "2"
				// to the server as "1", and handleEncounterPerson later ignores the reply because
				// mBottomItemClicked is false.
				if(!mBottomItemClicked){
					Bundle bundle = new Bundle();
					bundle.putString("userId", user.id);
					bundle.putString("type", "3");
					AnchorUtil.reportUninterest(
							getActivity(), 2);
					startJsonLoader(ENCOUNTER_PERSON, bundle);
				}
				// Refills before the stack runs dry. For example, after a 20-user first page, the
				// 14th removal leaves 6 and triggers loadMore, which fires only if hasMore is
				// TRUE.
				if(mList.size()<7){
					loadMore();
				}
				// Cleared after every removal, so the next removal counts as a swipe unless a
				// button or profile result sets it again.
				mBottomItemClicked = false;
				
			}
			
			@Override
			public void onBindCard(View mPhotoStackView, int index,int mdisagree) {
                try {

                    // 顶部 实现高斯模糊
                    Layer3DLayout layer3DLayout = (Layer3DLayout) mPhotoStackView;
                    FeatureAlbumView topCard = (FeatureAlbumView) layer3DLayout.getChildAt(0);
                    L.info(getActivity(),"zed blur index" + index);
                    // Binds the user at index to the layout's first child; the last argument
                    // becomes a boolean that is true only when mdisagree is 0.
                    topCard.setData(mList.get(index), mdisagree == 0, blurImage,index);

                    // 左右按钮点击处理
                    if (index == 0){
                        // The buttons are rebound only when binding index 0, so the captured index
                        // is 0 and a tap always acts on the current head card. The size check
                        // below drops taps once the list is empty.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(index > mList.size() - 1){
                                    return;
                                }
                                JSONUser jsonUser = mList.get(index);

                                // When this returns true the tap does nothing; both the button
                                // handler and onCardClick gate on it.
                                boolean hasSetAvatar = DialogUtil.isAvatarCheckingTipShown(getActivity(), getString(R.string.txt_need_upload_avatar));
                                if(!hasSetAvatar && !blockCardClick) {
                                    blockCardClick = true;
                                    // Releases the debounce after 1500 ms on the stack view's
                                    // handler.
                                    FeatureSearchFragment.this.mPhotoStackView.postDelayed(new Runnable() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                            blockCardClick = false;
                                        }
                                    }, 1500);
                                    // Order matters: mJsonUser feeds the mutual-like dialog, the
                                    // card stays disabled until handleEncounterPerson re-enables
                                    // it, and the flag makes the result be handled and stops
                                    // onRemoveCard from sending a second mark.
                                    mJsonUser = jsonUser;
                                    int id = v.getId();
                                    setFirstCardClickable(false);
                                    mBottomItemClicked = true;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", jsonUser.id);
                                    // Left sends type "1" (unlike) and right sends "2" (like). Any
                                    // other view id leaves type unset, so the loader returns a
                                    // local result without a network call.
                                    if (id == R.id.feature_album_view_left_item) {
                                        bundle.putString("type", "1");
                                        AnchorUtil.reportUninterest(getActivity(), 2);

                                    } else if (id == R.id.feature_album_view_right_item) {
                                        bundle.putString("type", "2");
                                        AnchorUtil.reportFollow(getActivity(), 0);
                                    }
                                    startJsonLoader(ENCOUNTER_PERSON, bundle);
                                }
                            }
                        };
                        mRightBtn.setOnClickListener(listener);
                        mLeftBtn.setOnClickListener(listener);
                    }
                } catch (Exception e) {
                    L.logException(e);
                }
            }
			
			@Override
			public void onCardClick(int position) {
				
				FragmentActivity fragmentActivity = getActivity();
				if (fragmentActivity == null) {
					return;
				}
				// Same avatar-tip gate as the bottom buttons: if a tip was shown, the profile
				// isn't opened.
				boolean hasSetAvatar = DialogUtil.isAvatarCheckingTipShown(getActivity(), getString(R.string.txt_need_upload_avatar));
				if(hasSetAvatar) {
					return;
				}

				// Relies on the helper passing a position inside mList; get() throws otherwise.
				JSONUser userInfo = mList.get(position);
				if (userInfo == null) {
					return;
				}
					
				int myGender = ProfileTableUtils.getGenderByUser(fragmentActivity, Utils.getUserId(fragmentActivity));
				
				Bundle bundle = new Bundle();
				bundle.putInt("from", 3);
				bundle.putString("user_id", userInfo.id);
				bundle.putString("user_name", userInfo.nickName);
				// The flag is true for every stored gender value other than 1.
				bundle.putBoolean("com.netease.huatian.isMale", myGender != 1);
				bundle.putString("from_index", "feature_search");
				Intent intent = SingleFragmentHelper.createIntentByName(
						fragmentActivity, NewProfileFragment.class.getName(),
						"NewProfileFragment", bundle, null,
						BaseFragmentActivity.class);
				// Request code 7 is matched in onActivityResult, where a "collect" made on the
				// profile page is turned into a like on the head card.
				startActivityForResult(intent, 7);
			}
		}, true);
	}

	private void enterLiveRoom(JSONUser user){
		Intent intent=new Intent(getActivity(),LiveActivity.class);
		// The room id is parsed from the user id, so a non-numeric id throws
		// NumberFormatException.
		intent.putExtra("roomId", Integer.valueOf(user.id));
		intent.putExtra("roomType", user.boboRoomType);
		startActivity(intent);
	}

	private void enterLiveRoomList(JSONUser user) {
		Intent intent = new Intent(getActivity(), VshowMainActivity.class);
		startActivity(intent);
	}
	
	private void loadMore() {
		// Only a TRUE hasMore fetches; null (in flight) and FALSE (exhausted) both return without
		// a request.
		if (hasMore != null && hasMore) {
			hasMore = null;
			startJsonLoader(ENCOUNTER_LIST, null);
		}
	}
	
	/**
	 * Runs one of the JSON requests under the given loader id and sends the result to the matching
	 * handler. Each call builds a fresh callback, so the Bundle captured by onCreateLoader is the
	 * one passed to this call.
	 */
	public void startJsonLoader(int id, final Bundle args) {
		// A detached fragment has no LoaderManager to use, so the request is dropped and a stack
		// trace is logged.
		if (getActivity() == null) {
			L.error("test", "hasMore startLoaders", new Throwable());
			return;
		}
		Loader<JSONBase> loader = getLoaderManager()
				.getLoader(id);
		LoaderManager.LoaderCallbacks<JSONBase> callback = new LoaderManager
				.LoaderCallbacks<JSONBase>() {
			
			@Override
			public void onLoadFinished(Loader<JSONBase> loader,
					JSONBase jsonObject) {
				handleLoadResult(loader,jsonObject);
			}
			
			public void handleLoadResult(Loader<JSONBase> loader,
							JSONBase jsonObject) {
				// A null result, such as a failed list or like-other request, reaches no handler
				// at all.
				if (jsonObject != null) {
					switch (loader.getId()) {
										
					case ENCOUNTER_LIST:
						handleEncounterList(jsonObject);
						break;
					case ENCOUNTER_PERSON:
						handleEncounterPerson(jsonObject);
						break;
					case ENCOUNTER_LIKE_OTHER:
						// Like-other failures with code 564 or 565 stay silent; any other failure
						// shows the server message.
						if (!jsonObject.isSuccess()
								&& !TextUtils.equals(jsonObject.code, "564")
								&& !TextUtils.equals(jsonObject.code, "565")) {
							ToastUtils.show(getActivity(), jsonObject.apiErrorMessage);
						}
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onLoaderReset(
					Loader<JSONBase> loader) {
			}

			@Override
			public Loader<JSONBase> onCreateLoader(
					int id, final Bundle args) {
				BaseAsyncTaskLoader<JSONBase> loader = null;
				switch (id) {
								
				case ENCOUNTER_LIST:
					loader = new BaseAsyncTaskLoader(getActivity()) {

						@Override
						public Object loadInBackground() {
							return loadData();
						}

						public JSONBase loadData() {
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// Pages are requested 20 users at a time.
							params.add(new BasicNameValuePair("size", "20"));
							// The access_token field is filled from Utils.getUserId.
							params.add(new BasicNameValuePair("access_token", Utils
									.getUserId(getContext())));
							String result = HttpUtils.postFormLegacy(getContext(),
									ApiUrls.ENCOUNTER_LIST_URL, params);
							if (!TextUtils.isEmpty(result)) {
								try {
									Gson gson = new Gson();
									JSONFeatureSearchResult object = gson.fromJson(result,
											JSONFeatureSearchResult.class);
									return object;
								} catch (JsonSyntaxException e) {
									L.error(
											"ENCOUNTER_LIST", "JsonSyntaxException",
											e);
								}
							}
							return null;
						}

					};
					break;
				case ENCOUNTER_PERSON:
					loader = new BaseAsyncTaskLoader(getActivity()) {

						@Override
						public Object loadInBackground() {
							return loadData();
						}

						public JSONBase loadData() {
							JSONEncounterResult object = null;
							// Missing keys or a null Bundle fall back to "", which the next check
							// treats as incomplete.
							String userId = BundleUtils.getStringOrDefault(args, "userId", "");
							String type = BundleUtils.getStringOrDefault(args, "type", "");
							// With no user or no type, nothing is sent; a blank result carrying
							// the echoed fields is returned so the handler can still route it.
							if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(type)) {
								object = new JSONEncounterResult();
								object.type = type;
								object.userId = userId;
								return object;
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// Only "2" goes out as a like; "1" and the swipe type "3" are both
							// sent as 1.
							params.add(new BasicNameValuePair("type", "2".equals(type) ? "2" : "1"));
							params.add(new BasicNameValuePair("userId", userId));
							params.add(new BasicNameValuePair("access_token", Utils
									.getUserId(getContext())));
							String result = HttpUtils.postFormLegacy(getContext(),
									ApiUrls.ENCOUNTER_MARK_URL, params);
							if (!TextUtils.isEmpty(result)) {
								try {
									Gson gson = new Gson();
									object = gson.fromJson(result,
											JSONEncounterResult.class);
									// type and userId are copied from the request, not from the
									// response, so handlers know which action and which card the
									// reply belongs to.
									object.type = type;
									object.userId = userId;
								} catch (JsonSyntaxException e) {
									L.error(
											"ENCOUNTER_MARK", "JsonSyntaxException",
											e);
									// A parse failure, like an empty response below, still yields
									// a result with type and userId, so handleEncounterPerson runs
									// and re-enables the card.
									object = new JSONEncounterResult();
									object.type = type;
									object.userId = userId;
								}
							} else {
								object = new JSONEncounterResult();
								object.type = type;
								object.userId = userId;
							}
							return object;
						}
					};
					break;
				case ENCOUNTER_LIKE_OTHER:
					loader = new BaseAsyncTaskLoader(getActivity()) {
						
						@Override
						public Object loadInBackground() {
							return loadData();
						}
						
						public JSONBase loadData() {
							JSONBase jsonBase = null;
							String toUserId = BundleUtils.getStringOrDefault(args, "userId", "");
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("toUserId", toUserId));
							// Like-other requests always use type 3.
							params.add(new BasicNameValuePair("type", "3"));
							params.add(new BasicNameValuePair("access_token", Utils
									.getUserId(getContext())));
							String result = HttpUtils.postFormLegacy(getContext(),
									ApiUrls.ENCOUNTER_LIKE_OTHER_URL, params);
							if (!TextUtils.isEmpty(result)) {
								try {
									Gson gson = new Gson();
									jsonBase = gson.fromJson(result, JSONBase.class);
								} catch (Exception e) {
									L.logException(e);
								}
							}
							return jsonBase;
						}
					};
					break;
				default:
					break;
				}
				return loader;
			}

		};
		Loader<JSONBase> newLoader = null;
		// The first use of an id creates the loader. Later uses call restartLoader, because
		// initLoader would keep the old loader and its old arguments instead of the new user and
		// type.
		if (loader == null) {
			newLoader = getLoaderManager().initLoader(id, args,
					callback);
		} else {
			newLoader = getLoaderManager().restartLoader(id, args, callback);
		}
		// forceLoad starts a new background load on every call.
		if (newLoader != null) {
			newLoader.forceLoad();
		}
	}
	
	/**
	 * Appends a newly fetched page without repeating cards already queued. It finds the last
	 * position in the page whose id equals the current tail's id and appends only what follows.
	 * For example, with tail "c" and a page [a,b,c,d,e], the start is 3, so d and e are added. If
	 * the tail isn't in the page the whole page is added, and if it is last nothing is added and
	 * false is returned.
	 */
	private boolean addUsers(ArrayList<JSONUser> users) {
		boolean hasChange = false;
		if (mList.isEmpty()) {
			mList.addAll(users);
			hasChange = true;
		} else {
			String lastId = mList.get(mList.size() - 1).id;
			int newUserStartIndex = 0;
			for (int i = 0; i < users.size(); i++) {
				JSONUser user = users.get(i);
				if (TextUtils.equals(user.id, lastId)) {
					newUserStartIndex = i + 1;
				}
			}
			L.debug("test", "hasMore newUserStartIndex:" + newUserStartIndex);
			if (newUserStartIndex != users.size()) {
				mList.addAll(users.subList(newUserStartIndex, users.size()));
				hasChange = true;
			}
		}
		return hasChange;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		startLoaders();
	}
	
	private void setFirstCardClickable(boolean clickable){
		mFirstCard.setActive(clickable);
	}
	
	private boolean isFirst = true;

	/**
	 * isFirst makes the next successful page reveal the stack once. Both the card list and the
	 * follower count are requested.
	 */
	private void startLoaders() {
		isFirst = true;
		mResultLayout.setVisibility(View.VISIBLE);
		mEmptyLayout.setVisibility(View.GONE);
		mFeatureLikeRelative.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		// false shows the spinner and mask and hides the stack and top bar.
		showContentOrLoadingIndicator(false);
		startJsonLoader(ENCOUNTER_LIST, null);
		startMapLoader(FOLLOWING_COUNT_LOADER, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reattached on every resume, replacing the previous listener; opens the face-score page
		// and reports the tap.
		mFeatureGradeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
						FeatureFaceScoreFragment.class.getName(),
						"FeatureFaceScoreFragment", null, null,
						BaseFragmentActivity.class);
				startActivity(intent);
				AnchorUtil.report(getActivity(),"featurefacescore", "featurefacescore");
			}
		});
	}

	/**
	 * Adds a 29dp banner below the top bar. After 5 s the text slides up by its own height over
	 * 500 ms, then the banner is removed. Both steps check for an attached activity, so nothing
	 * runs after the fragment is detached.
	 */
	public void showWelfareHint(final String text) {
		final View hint = LayoutInflater.from(getActivity()).inflate(R.layout.welfare_hint_layout, null);
		final TextView tv = (TextView) hint.findViewById(R.id.welfare_hint);
		tv.setText(text);
		final View relative = mRoot.findViewById(R.id.feature_like_top_relative);
		final RelativeLayout parent = (RelativeLayout) relative.getParent();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(29));
		params.addRule(RelativeLayout.BELOW, relative.getId());
		parent.addView(hint, params);
		
		parent.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(getActivity() != null) {
					final ObjectAnimator anim = ObjectAnimator.ofFloat(tv, "translationY", 0, -dp2px(29));
					anim.setDuration(500);
					anim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator arg0) {
							super.onAnimationEnd(arg0);
							if (getActivity() != null) {
								parent.removeView(hint);
							}
						}
					});
					anim.start();
				}
			}
		}, 5000);
		
	}
	
	@Override
	public Loader<HashMap<String, Object>> onCreateLoader(
			int id, Bundle args) {
		Loader<HashMap<String, Object>> loader = null;
		switch (id) {
		// Only the follower-count loader is built here; other ids go to the base class.
		case FOLLOWING_COUNT_LOADER:
			loader = new BaseAsyncTaskLoader(getActivity()) {

				@Override
				public Object loadInBackground() {
					return loadData();
				}

				public HashMap<String, Object> loadData() {
					HashMap<String, Object> jsonObject = MessageDataApi.fetchUnreadState(getContext());
					return jsonObject;
				}
			};
			break;
		default:
			loader = super.onCreateLoader(id, args);
			break;
		}
		return loader;
	}

	@SuppressLint("NewApi")
	@Override
	public void onLoadFinished(
			Loader<HashMap<String, Object>> loader,
			HashMap<String, Object> data) {
		
		super.onLoadFinished(loader, data);
		switch(loader.getId()){
		case FOLLOWING_COUNT_LOADER:
			// A missing key reads as 0, which hides the badge.
			int newFollowerCount = HashMapUtils.getInt(data, "newFollowerCount", 0);
			updateFeatureCount(newFollowerCount);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bus message 1011, delivered on the main thread, carries a new follower count.
	 */
	@SFIntegerMessage(messageId = 1011, thread = ThreadId.MainThread)
	public void changeFeatureCount(int followCount) {
		updateFeatureCount(followCount);
	}
	
	/**
	 * Sets the badge and broadcasts the raw count with index 1. A value of 0 or less hides the
	 * badge, 1 to 99 is shown as is, and 100 or more is capped, so 150 shows "99+". It needs an
	 * attached activity for the broadcast.
	 */
	private void updateFeatureCount(int newFollowerCount){
		L.info(TAG, "updateFeatureCount newFollowerCount: " + newFollowerCount);
		if (newFollowerCount <= 0) {
			mLikeCount.setVisibility(View.GONE);						
		} else if (newFollowerCount >= 100) {
			mLikeCount.setVisibility(View.VISIBLE);
			mLikeCount.setText("99+");
		} else {
			mLikeCount.setVisibility(View.VISIBLE);
			mLikeCount.setText("" + newFollowerCount);
		}
		Intent intent = new Intent();
		intent.setAction("update_main_unread_count");
		intent.putExtra("receiver_unread_count", newFollowerCount);
		intent.putExtra("receiver_unread_index", 1);
		getActivity().sendBroadcast(intent);
	}
	
	/**
	 * Grows the badge to 1.25x about its centre over 500 ms, then shrinks it back over the next
	 * 500 ms.
	 */
	private void scaleLike(){
		ScaleAnimation in = new ScaleAnimation(1, 1.25f, 1, 1.25f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		in.setDuration(500);
		ScaleAnimation out = new ScaleAnimation(1.25f, 1, 1.25f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		out.setStartOffset(500);
		out.setDuration(500);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(in);
		set.addAnimation(out);
		mLikeCount.startAnimation(set);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateActionBarView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroying these ids makes the next startJsonLoader call for them take the initLoader
		// branch again.
		getLoaderManager().destroyLoader(ENCOUNTER_LIST);
		getLoaderManager().destroyLoader(ENCOUNTER_PERSON);
		getLoaderManager().destroyLoader(FOLLOWING_COUNT_LOADER);
	}
	
	/**
	 * Decides what shows after the first page. It hides everything when isResultExit is set;
	 * otherwise it shows the one-time guide, then the stack or the empty view, and then builds the
	 * card helper.
	 */
	private void looperTagView() {
		if(isResultExit){
			mResultLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.GONE);
			mFeatureLikeRelative.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			return;
		}else{
            // The stored count is 0 only until the guide has been shown once; it is incremented
            // and saved right after the overlay is added.
            int count = PrefHelper.getInt2(FIRST_ENTER_FEATURE_RESULT, 0);
			if (count == 0) {
				TextView view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.feature_mon, null);
				mContainerView.setVisibility(View.VISIBLE);
				mContainerView.setBackgroundColor(getActivity().getResources().getColor(R.color.half_transparent));
				mContainerView.addView(view);
				mContainerView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any tap on the overlay dismisses it and clears its background and
						// children.
						mContainerView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
						mContainerView.removeAllViews();
						mContainerView.setVisibility(View.GONE);
					}
				});
				PrefHelper.putInt2(FIRST_ENTER_FEATURE_RESULT, ++count);
			}
			
			// An empty queue goes to the empty view, which also turns the top bar red through
			// setActionBar.
			if(mList.size()==0){
				noResult();
			}else{
				mEmptyLayout.setVisibility(View.GONE);
				mResultLayout.setVisibility(View.VISIBLE);
				mFeatureLikeRelative.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
			
			initContainerChildView();
		}
	}
	
	/**
	 * Swaps the stack for the empty view and turns the top bar red.
	 */
	private void noResult(){
			mResultLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			setActionBar();
	}

	private void UploadAvatarDialog(final Context context, final Fragment fragment){
		// The dialog is built on the main looper. BadTokenException is raised when
		// the window token is gone, and a toast is shown instead.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					CustomDialog dialog=new CustomDialog(context);
					dialog.setDialogTitleRes(R.string.avatar_setting_fragment_title);
					dialog.setMessageRes(R.string.upload_avatar_dialog_msg);
					dialog.setRightButton(R.string.avatar_setting_fragment_title, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setProfileAvatar(context,fragment);
						}
					});
					dialog.setLeftButton(R.string.upload_avatar_dialog_negtive, null).show();
				}catch (WindowManager.BadTokenException e){
					ToastUtils.showMessage(context, R.string.avatar_invalid_msg);
				}
				}
		});
	}

	/**
	 * Opens avatar editing in mode 1; the result returns under REQUEST_UPLOAD_AVATAR.
	 */
	private void setProfileAvatar(Context context, Fragment fragment) {
		Intent intent = new Intent(getActivity(),
                UploadAvatarActivity.class);
        intent.putExtra("edit_avatar_mode", 1);
		startActivityForResult(intent,
				REQUEST_UPLOAD_AVATAR);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.info(this, "onActivityResult() requestCode: " + requestCode + " result: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled results are ignored for every request code.
        if(resultCode == Activity.RESULT_CANCELED){
        	return;
        }
        switch (requestCode) {
		case REQUEST_UPLOAD_AVATAR:
            // Result code 2139 with a non-empty "msg" extra shows the task-complete notice.
            if (resultCode == 2139 && data != null) {
                String msg = data.getStringExtra("msg");
                if (!TextUtils.isEmpty(msg)) {
                    notifyTaskComplete(getActivity(), msg, true);
                }
            }
            break;
		case 7:
        	// Result code 1006 from the profile page opened by onCardClick.
        	if(resultCode == 1006 && data != null){
        		boolean isLike = data.getBooleanExtra("hasCollect", false);
        		String userId = data.getStringExtra("userId");
        		// Reads the head card, so it needs a non-empty mList and a "userId" extra; a like
        		// is sent only if the collected user is still on top.
        		JSONUser user = mList.get(0);
        		mJsonUser = user;
        		if(isLike && userId.equals(user.id)){
        			setFirstCardClickable(false);
        			mBottomItemClicked = true;
        			Bundle bundle = new Bundle();
        			bundle.putString("userId", user.id);
        			bundle.putString("type", "2");
					AnchorUtil.reportFollow(getActivity(), 0);
        			startJsonLoader(ENCOUNTER_PERSON, bundle);
        		}
        	}
			break;
		}
        
    }

	public void onBackPressed(){
		
	}
	
	private void showContentOrLoadingIndicator(boolean contentLoaded) {

		// Once showLoading is true this does nothing. Otherwise true shows the stack and hides the
		// spinner and mask, and false does the reverse; the face-score image is hidden in both
		// cases.
		if(!showLoading){
			View contentView = contentLoaded ? mPhotoStackView : mLoadingView;
			View loadingView = contentLoaded ? mLoadingView : mPhotoStackView;
			mMaskBg.setVisibility(contentLoaded ? View.GONE
					: View.VISIBLE);
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			if (contentLoaded) {
				mFeatureGradeImage.setVisibility(View.GONE);
				mFeatureLikeRelative.setVisibility(View.VISIBLE);
			}else{
				mFeatureGradeImage.setVisibility(View.GONE);
				mFeatureLikeRelative.setVisibility(View.GONE);
			}
		}

	}	
	
	/**
	 * Plays the two unlike icons. Only the left animation has a listener, and when it ends both
	 * icons are hidden and the stack advances as seen.
	 */
	private void showDiscardAnimation(int resLeft, int resRight) {
		mUnlikeLeft.setVisibility(View.VISIBLE);
		mUnlikeRight.setVisibility(View.VISIBLE);
		Animation animLeft = AnimationUtils.loadAnimation(getActivity(),
				resLeft);
		Animation animRight = AnimationUtils.loadAnimation(getActivity(),
				resRight);

		animLeft.setFillAfter(false);
		animRight.setFillAfter(false);

		animLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mUnlikeLeft.setVisibility(View.INVISIBLE);
				mUnlikeRight.setVisibility(View.INVISIBLE);
				showNext(true);
			}
		});
		mUnlikeLeft.clearAnimation();
		mUnlikeRight.clearAnimation();
		mUnlikeLeft.startAnimation(animLeft);
		mUnlikeRight.startAnimation(animRight);
	}
	
	/**
	 * Builds a pop-in for a view: it scales from 0 to full over 0–300 ms, down to 0.8 over 300–600
	 * ms and back to full over 600–900 ms, all about the centre. The caller must start the
	 * returned set; when it ends, the view is hidden and the stack advances.
	 */
	private AnimationSet startLikeAnimation(final View avatar) {
		ScaleAnimation in = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ScaleAnimation zoomout = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ScaleAnimation zoomin = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		in.setDuration(300);
		zoomout.setDuration(300);
		zoomout.setStartOffset(300);
		zoomin.setDuration(300);
		zoomin.setStartOffset(600);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(in);
		set.addAnimation(zoomout);
		set.addAnimation(zoomin);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hasPendingAnimation = false;
				avatar.setVisibility(View.INVISIBLE);
				showNext(false);
			}
		});
		return set;
	}

	private void startLikeAnimation() {
		mLikeToast.setVisibility(View.VISIBLE);
		// Slides the like toast up from 150 px below into place over 500 ms, decelerating; on end
		// it hides and advances the stack.
		TranslateAnimation translateY = new TranslateAnimation(
	               0, 0, 150, 0);
		translateY.setDuration(500);
		translateY.setFillAfter(false);
		translateY.setInterpolator(new DecelerateInterpolator());
		translateY.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hasPendingAnimation = false;
				mLikeToast.setVisibility(View.INVISIBLE);
				showNext(false);
			}

		});
		mLikeToast.clearAnimation();
		mLikeToast.startAnimation(translateY);
	}
	
	@SuppressLint("NewApi")
	private void showNext(boolean hasSeen){
		if(mLayer3dHelper!=null)
			mLayer3dHelper.showNext(hasSeen);
	}

	/**
	 * Shows a failure toast, then a dialog whose title and button are "open VIP" for level 0 and
	 * "upgrade VIP" for level 1. Other levels leave titleId as 0. An empty message falls back to a
	 * default string.
	 */
	private void popupOpenOrUpgradeVipDialog(int vipNeedLevel,
											 String message) {
		ToastUtils.show(getActivity(), R.string.feature_unlike_faile);
		CustomDialog dialog = new CustomDialog(getActivity());
		int titleId = 0;
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.vip_follow_upgrade);
		}
		switch (vipNeedLevel) {
			case 0:
				titleId = R.string.open_vip;
				break;
			case 1:
				titleId = R.string.upgrade_vip;
				break;
			default:
				break;
		}
		dialog.setDialogTitleRes(titleId);
		dialog.setMessage(message);
		dialog.setLeftButton(R.string.cancel, null);
		dialog.setRightButton(titleId, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						AnchorUtil.reportVipGuide(getActivity(), 7);

						Bundle args = new Bundle();
						// Index 7 of the VIP guide events is used both for the report and for the
						// "vipfrom" argument.
						args.putString("vipfrom", AnchorUtil.vipGuideEvents[7]);
						Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
								VipMemberProductFragment.class.getName(),
								"VipMemberProductFragment", args, null,
								BaseFragmentActivity.class);
						startActivity(intent);
					}
				});
		dialog.show();
	}
	
	private void handleEncounterPerson(JSONBase jsonObject) {
		// The card is re-enabled for every result, including swipe results that are ignored next.
		setFirstCardClickable(true);
		// Swipe marks were already handled by onRemoveCard, so their replies stop here.
		if(!mBottomItemClicked){
			return;
		}
		boolean success = false;
		if(jsonObject!=null&&jsonObject instanceof JSONEncounterResult){
			JSONEncounterResult result = (JSONEncounterResult) jsonObject;
			success = result.isSuccess();
			// Routes by the type echoed from the request: "2" goes to the like path, with a
			// mutual-like check, and "1" to the unlike path.
			if (TextUtils.equals("2", result.type)) {
				handleLikeMutual(getActivity(), mJsonUser, result);
			} else if (TextUtils.equals("1", result.type)) {
				handleUnlikeResult(result);
			}
		}
		// A failed or unrecognised result clears the flag. A success leaves it set, and
		// onRemoveCard is where it is then cleared.
		if (!success) {
			mBottomItemClicked = false;
		}
	}

	private void handleUnlikeResult(JSONEncounterResult result) {
		if(result.isSuccess()){
			showDiscardAnimation(R.anim.feature_unlike_my_anim, R.anim.feature_unlike_other_anim);
		} else {
			// 423 offers to open a VIP and 424 to upgrade one. 565 stays silent, and anything else
			// shows a network error or the server message.
			if ("423".equals(result.code)) {
				popupOpenOrUpgradeVipDialog(0,result.apiErrorMessage);
			} else if ("424".equals(result.code)) {
				popupOpenOrUpgradeVipDialog(1, result.apiErrorMessage);
			} else if(!String.valueOf(565).equals(result.code)) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					ToastUtils.show(getActivity(),
                            R.string.net_err);
				} else {
					if(!TextUtils.isEmpty(result.apiErrorMessage)) {
						ToastUtils.show(getActivity(),
								result.apiErrorMessage);
					}
				}
			}
		}
	}
	
	@SFIntegerMessage(messageId = 1003, thread = ThreadId.MainThread)
    public void onTabChange(TabChangeInfo tab) {
        // Acts only for the tab id "featuresearch", refreshing the badge each time.
        if ("featuresearch".equals(tab.getTabId())) {
        	startMapLoader(FOLLOWING_COUNT_LOADER, null);
        	final String text = PrefHelper.getString2("pref_key_encounter_text", "");
        	boolean isTodayFirst = PrefHelper.getBoolean2("pref_key_first_encounter_today", false);
        	boolean isFromWelfare = PrefHelper.getBoolean2("pref_key_is_from_my_welfare", false);
        	// The welfare hint appears 1 s after switching in, only when text is stored, the
        	// first-today flag is set and the switch didn't come from the welfare page. The flag
        	// is cleared so it shows once.
        	if (!isFromWelfare && !TextUtils.isEmpty(text) && isTodayFirst) {
        		PrefHelper.putBoolean3("pref_key_first_encounter_today", false);
        		mRoot.postDelayed(new Runnable() {
					@Override
					public void run() {

						showWelfareHint(text);
					}
				}, 1000);
        	} 
        	// The from-welfare flag is cleared on every switch to this tab, whatever happened
        	// above.
        	PrefHelper.putBoolean3("pref_key_is_from_my_welfare", false);
        }
    }
	
	@SFIntegerMessage(messageId = 1016, thread = ThreadId.MainThread)
	public void refreshFollowingCount(){
		// Bus message 1016 re-fetches the follower count.
		startMapLoader(FOLLOWING_COUNT_LOADER, null);
	}
	
	private void handleEncounterList(JSONBase jsonObject){
		if(jsonObject!=null&&jsonObject instanceof JSONFeatureSearchResult){
			
			JSONFeatureSearchResult result = (JSONFeatureSearchResult)jsonObject;
			// A missing hasMore counts as true, so loadMore stays enabled until the server
			// explicitly says false.
			hasMore = result.hasMore == null? true : result.hasMore;
			if(!hasMore) {
				AnchorUtil.report(getActivity(), "switch_tag", "finish");
			}
			// The server message, if any, becomes the empty-view text; otherwise a default string
			// is used.
			String message = result.message;
			if(TextUtils.isEmpty(message)){
				mEmptyText.setText(R.string.feature_empty);
			}else{
				mEmptyText.setText(message);		
				// An exhausted and still empty queue turns the top bar red even before noResult
				// runs.
				if(!hasMore&&mList.size()==0){
					setActionBar();
				}
			}
			// A failed response still updates hasMore and the empty text above, but adds no users
			// and doesn't reveal the stack.
			if(result.isSuccess()){
			mInitLoadState |= INIT_LOAD_STATE_CONTENT;
			if (result.getUserList() != null && !result.getUserList().isEmpty()) {
				addUsers(result.getUserList());
			}
			// Runs once per startLoaders: it shows the stack, builds the helper and locks the
			// loading indicator off.
			if(isFirst){
				showContentOrLoadingIndicator(true);
				looperTagView();
				showLoading = true;
				isFirst = false;
			}
			}else if(!TextUtils.isEmpty(result.apiErrorMessage)){
				ToastUtils.show(getActivity(), result.apiErrorMessage);
			}
			
		}else {
			if(!NetworkUtils.isNetworkAvailable(getActivity())){
				ToastUtils.show(getActivity(), R.string.net_err);
			}
		}
		// Any list outcome that leaves the queue empty shows the empty view.
		if(mList.size()<=0){
			noResult();
		}
	}
	
	@SuppressLint("NewApi")
	private void handleLikeMutual(final Context context,final JSONUser user,final JSONEncounterResult result){
		// A one-way like goes straight to the normal like handling.
		if (!result.followEachOther) {
			handleLikeResult(result);
		} else {
			final Dialog dialog = new Dialog(context, R.style.feature_like_full_dialog);
			View view = View.inflate(context,
					R.layout.feature_like_mutual, null);
			ImageView myAvatar = (ImageView) view
					.findViewById(R.id.myavatar);
			ImageView otherAvatar = (ImageView) view
					.findViewById(R.id.otheravatar);
			TextView likeMutual = (TextView) view
					.findViewById(R.id.likemutual);
			Button btSendLetter = (Button) view
					.findViewById(R.id.send_letter);
			TextView btLostLetter = (TextView) view
					.findViewById(R.id.lost_letter);
			ImageView blurImageView = (ImageView) view.findViewById(R.id.feature_blur_image);
			
			ViewGroup.LayoutParams param = blurImageView.getLayoutParams();
			param.width = getPhotoWidthSize(getActivity());
			param.height = getPhotoHeightSize(getActivity());
			blurImageView.setLayoutParams(param);

			
			// Mutual likes get a full-screen dialog over a blurred screenshot; without a
			// screenshot it falls back to the normal like handling and shows no dialog.
			Bitmap bitmap= takeScreenShot(getActivity());
			if(bitmap==null){
				handleLikeResult(result);
			}else{
				// The blurred copy of the screenshot becomes the dialog's background, sized to the
				// full screen just above.
				blurImageView.setBackground(new BitmapDrawable(ImgUtil.fastBlur(bitmap,Utils.dipToPx(getActivity(),6),-1, 30)));
				
				// "Send letter", "skip" and the back key each dismiss the dialog and call
				// handleLikeResult, so every exit advances the stack the same way.
				btSendLetter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Bundle args = new Bundle();
						String userId = user.id;
						String userName = user.nickName;
						args.putString("friend_id", userId);
						args.putString("friend_name", userName);
						Intent intent = SingleFragmentHelper.createIntentByName(
								getActivity(),
								MessageFragment.class.getName(),
								"MessageFragment", args, null,
								MessageActivity.class);
						startActivity(intent);
						AnchorUtil.report(context,"lovebothchat", "lovebothchat");
						dialog.dismiss();
						handleLikeResult(result);
					}
				});
				
				btLostLetter.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						handleLikeResult(result);
					}
				});
					
				// My avatar loads at 90dp and the other user's at 150dp.
				int httpSize = Utils.dipToPx(context, 90);
				int orginSize = Utils.dipToPx(context, 150);
				String httpUrl = ProfileTableUtils
						.getNameValue(context, Utils.getUserId(context));
				int myGender = ProfileTableUtils.getGenderByUser(context, Utils.getUserId(context));
				int defaultAvatar = R.drawable.round_avatar_woman;
				// The other avatar's default is the woman's for every gender value except 2; my own
				// avatar's is the opposite.
				if (myGender == 2) {
					defaultAvatar = R.drawable.round_avatar_man;
				}
				NetworkImageFetcher.displayImageWithFlag(httpUrl,
						myAvatar, myGender == 2 ? R.drawable.round_avatar_woman : R.drawable.round_avatar_man,
						httpSize, httpSize, true);
				NetworkImageFetcher.displayImageWithFlag(user.avatar, otherAvatar,
						defaultAvatar, orginSize, orginSize, true);
				Animation anim = AnimationUtils.loadAnimation(context,
						R.anim.scale_out_big);
				myAvatar.setAnimation(anim);
				otherAvatar.setAnimation(anim);
				dialog.setContentView(view);
				dialog.setCancelable(false);

				// The dialog isn't cancelable, so back is handled here and treated like "skip".
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode, KeyEvent event) {
						boolean eventBacked = false;
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							dialog.dismiss();
							handleLikeResult(result);
							eventBacked = true;
							break;
						}
						return eventBacked;
					}
				});
				dialog.show();
				AnchorUtil.report(context, "loveboth", "loveboth");

				// Once the dialog is shown, a like-other request is sent for the matched user.
				Bundle bundle = new Bundle();
				bundle.putString("userId", user.id);
				startJsonLoader(ENCOUNTER_LIKE_OTHER, bundle);
			}
		}
	}
	
	/**
	 * Finishes a like. Success starts the toast animation, shows task prompts (preferring the
	 * prompt list over the single description) and, when the top card's user matches the reply,
	 * shows a throttled notice. Failure is silent for 565, offers avatar upload for 547, and
	 * otherwise shows a network error or the server message.
	 */
	private void handleLikeResult(JSONEncounterResult result) {
		if (result.isSuccess()) {
			startLikeAnimation();
			FeatureAlbumView topView = (FeatureAlbumView) mPhotoStackView
					.findViewById(R.id.fling_view_front).findViewById(R.id.card);
			boolean hasCompleteTask = !TextUtils
					.isEmpty(result.taskFinishDesc);
			if (result.prompts != null && result.prompts.size() > 0) {
				DialogUtil.showTaskCompleteDialogNoFinish(getActivity(), result.prompts);
			} else if (hasCompleteTask) {
				notifyTaskComplete(getActivity(),
						result.taskFinishDesc);
			}
			// The top card's tag must hold a JSONUser with a non-null id, because of the cast and
			// the equals call below.
			if (topView != null) {
				JSONUser user = (JSONUser) topView
						.getTag();
				if (user.id.equals(result.userId)) {
					hasPendingAnimation = true;
					CustomToast.showThrottledShortToast(getActivity(),
                            R.string.no_avatar_like);

				}
			}
		} else {
			if(String.valueOf(565).equals(result.code)){
				return;
			}
			if(String.valueOf(547).equals(result.code)) {
				UploadAvatarDialog(getActivity(), this);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastUtils.show(getActivity(), R.string.net_err);
			} else {
				if (!TextUtils.isEmpty(result.apiErrorMessage)) {
					ToastUtils.show(
							getActivity(),
							result.apiErrorMessage);
				}
			}
		}
	}
    
    /**
     * Used with the height below to size the blurred background in the mutual-like dialog to the
     * full screen.
     */
    public int getPhotoWidthSize(Context context) {
       // Screen width
       return SystemUtils.getScreenWidthSafe(context);
    }

    public int getPhotoHeightSize(Context context) {
       // Screen height
       return SystemUtils.getScreenHeight();
    }
    
    /* get the activity screen image */
    private Bitmap takeScreenShot(Activity activity){
        // Captures the window's decor view through its drawing cache and returns null if no cache
        // could be built.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height and cropped off.
        int statusBarHeight = frame.top;
        Bitmap b = null;
        if (b1 != null) {
            int width = b1.getWidth();
            int height = b1.getHeight();
            // Keeps the rows below the status bar. For example, a 1920-row capture with a frame
            // top of 72 yields 1848 rows starting at y = 72.
            b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
            view.destroyDrawingCache();
        }
        return b;
    }
    
    /**
     * Shows the top bar with a red background, used whenever the empty view is shown.
     */
    public void setActionBar(){
    	mFeatureLikeRelative.setVisibility(View.VISIBLE);
    	mFeatureLikeRelative.setBackgroundColor(getResources().getColor(R.color.red_color));
    }
    
    /**
	 * 获得地址
	 * 
	 * @return url
	 */
	private String getBoBoAnchorListUrl() {
		// One item per page while fewer than 16 cards are queued, and two once 16 or more are.
		int pageSize = 1;
		if (mList.size() >= 16) {
			pageSize = 2;
		}
		StringBuffer buffer = new StringBuffer("http://live.example/spe-data/api/index/sdk-anchorlist.htm");
		// The page number comes from the static mBoBoPageNo.
		buffer.append("?typeId=0&pageSize=").append(pageSize).append("&pageNo=").append(mBoBoPageNo);
		return buffer.toString();
	}
}
