/*
 * Shows one user's avatar as a single card inside a Layer3DHelper stack, with its score details
 * and a review-status tip taken from the fragment arguments. onCreate parses the arguments into
 * fields and into a JSONUser. initViews hands those values to the FeatureAlbumView card, and the
 * helper binds the user into that card. When the viewer owns the avatar, the card can request a
 * new picture through pickPicture. The returned result re-reads the avatar URL, rebuilds the card
 * and refreshes the cached user page info.
 */
package com.netease.huatian.module.profile;

import android.content.Intent;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.feature.FeatureAlbumView;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.RateAvatarView;
import com.netease.huatian.yixinstack.Layer3DHelper;
import com.netease.huatian.yixinstack.view.Layer3DLayout;

/**
 * 头像查看页
 */
public class AvatarViewFragment extends BaseFragment implements RateAvatarView.SendMessageListener{
    public static final String SCORE = "score";


    /**
     * Request code for UploadAvatarActivity, matched in onActivityResult.
     */
    public static final int REQ_AVATAR_CHANGED = 10;
    private View mPhotoStackView;
    private FeatureAlbumView mFirstCard;
    private ImageButton mShare;
    private View view;
    private int[] size;
    /**
     * Backs the SendMessageListener getter and setter, so the card can store an asking flag here
     * and read it back.
     */
    private boolean asking = false;

    private String mUserId;
    private String mSex;
    private String mAvatarStatus;
    private float mAvatarScore;
    private String mAvatarScoreHint;
    private boolean mAvatarScoreState;
    private String tagString;
    private Float mMyGivenScore;
    private int mTotalGivenNum;

    private Layer3DHelper mLayer3dHelper = null;
    private JSONUser mUser;
    private boolean isMyId;
    private TextView avatarStatusTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = new JSONUser();
        size = ImgUtils.getTargetResolution(getActivity());
        mUserId = getArguments().getString("user_id");
        // user_id must be present, since equals is called on it. The result picks the title, the
        // status texts and whether the score bar is offered.
        isMyId = mUserId.equals(Utils.getUserId(getActivity()));
        mAvatarScoreHint = getArguments().getString("avatar_score_hint");
        mAvatarScoreState = getArguments().getBoolean("avatar_score_state");
        mAvatarStatus = getArguments().getString("avatar_status");
        mSex = getArguments().getString("sex");
        tagString = getArguments().getString("facevote_user_facevote");
        // avatar_score, like sex below, must hold numeric text; otherwise parsing throws and the
        // fragment fails to create.
        mAvatarScore = Float.parseFloat(getArguments().getString("avatar_score"));
        // Optional values: without them mMyGivenScore stays null and mTotalGivenNum stays 0.
        if(getArguments().getString("avatar_score_my_given") != null){
            mMyGivenScore = Float.parseFloat(getArguments().getString("avatar_score_my_given"));
        }
        if(getArguments().getString("avatar_score_total_given_num") != null){
            mTotalGivenNum = Integer.parseInt(getArguments().getString("avatar_score_total_given_num"));
        }
        // The avatar URL comes from ProfileTableUtils under the user id, not from the arguments.
        String url = ProfileTableUtils.getNameValue(getActivity(), mUserId);
        mUser.avatar = url;
        mUser.id = mUserId;
        mUser.sex = Integer.parseInt(mSex);

        // The bar is offered only on someone else's avatar whose status is "1" and whose score
        // state flag is false. This replaces the field's default before initViews reads it.
        isShowBar = !(isMyId) && "1".equals(mAvatarStatus) && !mAvatarScoreState;
    }


    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_rate_avatar, container,false);
        initViews(view);
        setActionBar();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on upload result code 2139 and only for the owner; any other result leaves the
        // page as it is.
        if(requestCode == REQ_AVATAR_CHANGED && resultCode == 2139){
        	if(!isMyId)
		        return;
            // Passes 3002 as this activity's result to its own caller.
            getActivity().setResult(3002);
            // The card receives the same stored values again. Only the avatar URL is re-read, so
            // status and score stay unchanged.
            mFirstCard.setSearchParams(mAvatarStatus,mAvatarScore,tagString,isShowBar,isMyId,mMyGivenScore,mTotalGivenNum);
            mFirstCard.setSendMessageListener(this);
            String url = ProfileTableUtils.getNameValue(getActivity(), mUserId);
            mUser.avatar = url;
            // A new Layer3DHelper is built so the card binds the user with the new avatar URL.
            initContainerChildView();
            updateBottomView();

            // Refreshes the cached user page info after the avatar change.
            UserInfoManager.getManager().loadUserPageInfo();
        }
    }

    @Override
    public void initViews(View view) {
        mPhotoStackView = view.findViewById(R.id.photo_stack);
        // The card is found inside the fl_mid child of the photo stack.
        mFirstCard = (FeatureAlbumView)mPhotoStackView.findViewById(R.id.fl_mid).findViewById(R.id.avatar_info_container);
        mFirstCard.setSearchParams(mAvatarStatus,mAvatarScore,tagString,isShowBar,isMyId,mMyGivenScore,mTotalGivenNum);
        mFirstCard.setSendMessageListener(this);
        avatarStatusTips = (TextView) mFirstCard.findViewById(R.id.avatar_status_reason);
        // Hidden by default; updateBottomView shows it only for the reviewed statuses.
        avatarStatusTips.setVisibility(View.GONE);

        initContainerChildView();
        updateBottomView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setActionBar(){
        getActionBarHelper().setBackVisible(true);
        if(!isMyId){
	        getActionBarHelper().setTitle(ResUtil.getString(R.string.title_avatar_view));
        }else if(isMyId){
	        getActionBarHelper().setTitle(ResUtil.getString(R.string.title_my_avatar_view));
        }
    }

    @Override
    public void onBackClick() {
        getActivity().finish();
        // Finishes with a slide animation toward the right instead of the default transition.
        getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private void initContainerChildView() {

        mLayer3dHelper = new Layer3DHelper(mPhotoStackView,
                new Layer3DHelper.FlingListener() {
                    @Override
                    public int getCount() {
                        // The stack holds exactly one card, this user's avatar.
                        return 1;
                    }

                    @Override
                    public void onFlingStart(int dataIndex) {
                        if (getActivity() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onBindView(View view, int index, int gestureType) {
                        try {
                                FeatureAlbumView featureView = (FeatureAlbumView) ((Layer3DLayout) view).getChildAt(0);
                                // Gesture type 0 binds the user as liked; any other type binds as
                                // not liked.
                                boolean like = gestureType == 0;
                                featureView.bindUser(mUser, like);
                        } catch (Exception ex) {
                            L.exception(ex);
                        }

                    }

                    @Override
                    public void onFlingEnd(int dataIndex) {
                        L.debug("test", "removeCurContact:" + dataIndex);
                    }

                    @Override
                    public void onFlingCancel(int dataIndex) {
                        L.debug("test", "onFinishFling:" + dataIndex);
                    }
                }, false);
    }

    /**
     * Default true, always overwritten in onCreate. It is passed to the card as its bar flag.
     */
    boolean isShowBar = true;

    private void updateBottomView(){
        // Statuses "0", "2" and "3" show the tip. "0" reads as under review for everyone, while
        // "2" and "3" show a failed-check text, with separate wording when the viewer is not the
        // owner.
        if("0".equals(mAvatarStatus) || "2".equals(mAvatarStatus) || "3".equals(mAvatarStatus)){
	        avatarStatusTips.setVisibility(View.VISIBLE);
            if(isMyId){
                if("0".equals(mAvatarStatus)){
	                avatarStatusTips.setText(R.string.avatar_checking);
                }else{
	                avatarStatusTips.setText(R.string.avatar_check_failed);
                }
            }else{
                if("0".equals(mAvatarStatus)){
	                avatarStatusTips.setText(R.string.avatar_checking);
                }else{
	                avatarStatusTips.setText(R.string.avatar_check_failed_by_youself);
                }
            }
        }
    }


    @Override
    public void setAskValue(boolean value) {
        asking = value;
    }

    @Override
    public boolean getAskValue() {
        return asking;
    }

    @Override
    public void pickPicture() {
        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
        // The result comes back to onActivityResult under REQ_AVATAR_CHANGED.
        startActivityForResult(intent, REQ_AVATAR_CHANGED);
    }

}
