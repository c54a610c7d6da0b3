/*
 * Shows the phone impression tags of one user and, when the page belongs to the signed-in user,
 * lets them delete tags one at a time. The arguments from buildBundle are read in onViewCreated,
 * which starts the tag-fetch loader and shows a progress dialog. onLoadFinished stores the
 * returned tags in mTags, and setPhoneImpression switches between the empty layout and the tag
 * layout. A delete tap records the tag in mDeleteTag before starting the delete loader. A
 * confirmed response then removes that tag from mTags and redraws, falling back to the empty
 * layout once no tags remain.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONDeletePhoneImpressionTag;
import com.netease.huatian.jsonbean.JSONGetPhoneImpressionTag;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.tag.PhoneImpressionView;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PhoneImpressionFragment extends BaseJsonLoaderFragment{
    /**
     * Loader ids passed to startLoader and switched on in onCreateLoader; they must stay distinct.
     */
    private static final int GET_TAG_LOADER = 1;
    private static final int DELETE_TAG_LOADER = 2;
    /**
     * Argument keys shared by buildBundle (writer) and onViewCreated (reader).
     */
    private static final String USER_ID = "user_id";
    private static final String IS_MY_IMPRESSION = "is_my_impression";
    private static final String USER_NAME = "user_name";
    private static final String IS_MALE = "is_male";

    private PhoneImpressionView mImpressionView;
    private TextView mGotoPhone;
    private TextView mImpressionBottomHint;
    private View mImpressLayout;
    private View mEmptyImpressionLayout;
    private TextView mImpressionText;
    /**
     * Current tag list from the last successful fetch; removeTag edits it in place, and the delete
     * listener indexes into it by the position PhoneImpressionView reports.
     */
    private List<String> mTags;
    /**
     * Tag awaiting deletion; onCreateLoader reads it to build the request and onLoadFinished reads
     * it again to drop it locally, so it must not change while a delete is in flight.
     */
    private String mDeleteTag;
    private TextView mImpressionDeleteText;
    private View mImpressionFragmentLayout;

    private String mUserId;
    /**
     * Selects edit mode: delete hint, delete buttons, selection clearing and the own-page header
     * text only apply when true.
     */
    private boolean mIsMyImpression;
    private String mUserName;
    private boolean mIsMale;
    private CustomProgressDialog mCustomProgressDialog;

    /**
     * A null extras gets a fresh Bundle, so callers can pass null; existing keys with the same
     * names are overwritten.
     */
    public static final Bundle buildBundle(Bundle extras, String userId, boolean isMyImpression, String userName,
                                           boolean isMale) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(USER_ID, userId);
        extras.putBoolean(IS_MY_IMPRESSION, isMyImpression);
        extras.putString(USER_NAME,userName);
        extras.putBoolean(IS_MALE,isMale);
        return extras;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.phone_impression_fragment_layout, container, false);
    }

    @Override
    public void initViews(View rootView) {
        mImpressionBottomHint = (TextView) rootView.findViewById(R.id.impress_bottom_hint);
        mImpressLayout = rootView.findViewById(R.id.impress_layout);
        mImpressionText = (TextView) rootView.findViewById(R.id.impression_text);
        mImpressionView = (PhoneImpressionView) rootView.findViewById(R.id.impression_view);
        mEmptyImpressionLayout = rootView.findViewById(R.id.empty_impression_layout);
        mGotoPhone = (TextView) rootView.findViewById(R.id.goto_phone);
        mImpressionDeleteText = (TextView) rootView.findViewById(R.id.impression_delete_text);
        mImpressionFragmentLayout = rootView.findViewById(R.id.impression_fragment_layout);
        // When the phone module reports ready, the shortcut to it is hidden from the start.
        if (PhoneFragmentModule.getInstance().isReady()) {
            mGotoPhone.setVisibility(View.GONE);
        }
        mGotoPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gotoPhone();
            }
        });
    }

    private void gotoPhone() {
        // The two numeric arguments are passed through to MainActivity.buildBundle as they stand.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtras(MainActivity.buildBundle(null, 1, 1));
        getActivity().startActivity(intent);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle bind) {
        switch (id){
            case GET_TAG_LOADER:
                // Uses mUserId, which onViewCreated must have read from the arguments before
                // starting this loader.
                return new GetPhoneImpressionTagLoader(getContext(),mUserId);

            case DELETE_TAG_LOADER:
                // An empty or null mDeleteTag yields an empty list, so the request carries only
                // the access token and no tag.
                List<String> deleteTags = new ArrayList<>();
                if(!TextUtils.isEmpty(mDeleteTag)){
                    deleteTags.add(mDeleteTag);
                }
                return new DeletePhoneImpressionTagLoader(getContext(), deleteTags);
        }
        // Unknown ids fall through to the base fragment's loaders.
        return super.onCreateLoader(id, bind);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setTitle(getString(R.string.phone_impression_string));
        // Views are bound first so the loader callback can always touch them.
        initViews(view);
        if(getArguments() != null){
            // Arguments are read before startLoader because the fetch loader is built from
            // mUserId.
            mUserId = getArguments().getString(USER_ID);
            mIsMyImpression = getArguments().getBoolean(IS_MY_IMPRESSION);
            mUserName = getArguments().getString(USER_NAME);
            mIsMale = getArguments().getBoolean(IS_MALE);
        }
        startLoader(GET_TAG_LOADER, null);
        mCustomProgressDialog = new CustomProgressDialog(getContext());
        mCustomProgressDialog.show();
    }


    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase jsonBase) {
        // Both branches dismiss the single shared progress dialog whether or not the call
        // succeeded, so the user is never left blocked.
        if(loader instanceof GetPhoneImpressionTagLoader){
            mCustomProgressDialog.dismiss();
            if(jsonBase instanceof JSONGetPhoneImpressionTag && jsonBase.isSuccess()){
                mTags = ((JSONGetPhoneImpressionTag) jsonBase).tags;
                setPhoneImpression();
            }
        }else if(loader instanceof DeletePhoneImpressionTagLoader){
            mCustomProgressDialog.dismiss();
            // Deletion counts only when the base response succeeds and its own success flag is
            // also true; otherwise mTags and the view stay as they were.
            if(jsonBase instanceof JSONDeletePhoneImpressionTag && jsonBase.isSuccess()){
                JSONDeletePhoneImpressionTag object = (JSONDeletePhoneImpressionTag) jsonBase;
                if(object.success){
                    removeTag(mDeleteTag);
                }

            }
        }
        // The base class still receives every result after local handling.
        super.onLoadFinished(loader, jsonBase);
    }

    private void removeTag(String tag) {
        // Removes only the first entry equal to tag.
        for(String editTag : mTags){
            if(TextUtils.equals(tag, editTag)) {
                mTags.remove(editTag);
                // Breaking right after the removal is required: continuing the for-each over the
                // modified list would throw ConcurrentModificationException on the next step.
                break;
            }
        }
        // With tags left, the view is refreshed in place; the last removal instead goes through
        // setPhoneImpression to show the empty layout.
        if(!mTags.isEmpty()){
            mImpressionView.setTags(mTags);
            mImpressionView.requestRebuild();
        }
        else {
            setPhoneImpression();
        }
    }

    private void setPhoneImpression() {
        // Null (never loaded) and empty lists are treated alike and show the empty layout.
        if( mTags == null || mTags.isEmpty()){
            mImpressLayout.setVisibility(View.GONE);
            mEmptyImpressionLayout.setVisibility(View.VISIBLE);
            mImpressionBottomHint.setVisibility(View.GONE);
        }
        else{
            mImpressLayout.setVisibility(View.VISIBLE);
            mEmptyImpressionLayout.setVisibility(View.GONE);
            mImpressionDeleteText.setVisibility(mIsMyImpression? View.VISIBLE: View.GONE);
            // The bottom hint is hidden only for the user's own page when the phone module is
            // ready; other users' pages always show it so the viewer can jump to their own
            // impressions.
            if(PhoneFragmentModule.getInstance().isReady() && mIsMyImpression){
                mImpressionBottomHint.setVisibility(View.GONE);
            }
            else{
                mImpressionBottomHint.setVisibility(View.VISIBLE);
            }
            mImpressionBottomHint.setText(mIsMyImpression ? R.string.goto_phone : R.string.go_to_my_impress);
            mImpressionBottomHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mIsMyImpression){
                        gotoPhone();
                    }
                    else{
                        // For another user's page, the hint opens a new instance of this fragment
                        // for the signed-in user with isMyImpression true.
                        JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
                        Intent intent = startPhoneImpressionFragment(getActivity(),info.userId, true, info.nickName, info.isMale());
                        startActivity(intent);
                    }
                }
            });
            // These two values are passed to PhoneImpressionView as they stand before the tag list
            // is set and the view rebuilt.
            mImpressionView.setMaxLine(-1);
            mImpressionView.setViewType(2);
            mImpressionView.setTags(mTags);
            mImpressionView.requestRebuild();
            if(mIsMyImpression){
                // On the own page, a tap on either surrounding layout clears the tag selection in
                // PhoneImpressionView.
                mImpressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mImpressionView.clearSelection();
                    }
                });
                mImpressionFragmentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mImpressionView.clearSelection();
                    }
                });
                mImpressionView.setOnTagDeleteListener(new PhoneImpressionView.OnTagDeleteListener() {
                    @Override
                    public void onTagDelete(int position) {
                        // mDeleteTag is set before startLoader because onCreateLoader copies it
                        // into the request.
                        mDeleteTag = mTags.get(position);
                        startLoader(DELETE_TAG_LOADER, null);
                        mCustomProgressDialog.show();
                    }
                });
                mImpressionText.setText(R.string.my_phone_impression_head_text);
                mImpressionView.setCanShowDeleteBtn(true);
            }
            else{

                String userName = mUserName;
                // Names longer than 6 characters are cut to 5 plus an ellipsis; a 9-character name
                // becomes its first 5 characters followed by "...", 8 characters in all, while a
                // 6-character name stays whole.
                if (!TextUtils.isEmpty(userName) && userName.length() > 6) {
                    userName = userName.substring(0, 5) + "...";
                }
                userName = TextUtils.isEmpty(userName)? "" : userName;
                // The pronoun argument is chosen by mIsMale.
                SpannableString champString = new SpannableString(getString(R.string.other_phone_impression_head_text, userName, mIsMale? "他" : "她"));
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#E0D77A"));
                // The colour span runs from index 1 across userName.length() characters, so it
                // relies on the formatted name starting at index 1 of the header string; with an
                // empty name the span is empty.
                champString.setSpan(span, 1, userName.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                mImpressionText.setText(champString);
                mImpressionView.setCanShowDeleteBtn(false);
            }
        }
    }

    /**
     * Posts the tag deletion off the main thread and parses the reply into
     * JSONDeletePhoneImpressionTag.
     */
    private static class DeletePhoneImpressionTagLoader extends BaseAsyncTaskLoader<JSONBase> {

        private List<String> deleteTags;

        public DeletePhoneImpressionTagLoader(Context context, List<String> deleteTags) {
            super(context);
            // The tags are copied into a new list, so later edits to the caller's list do not
            // change the request, and a null list becomes empty.
            if(deleteTags != null){
                this.deleteTags = new ArrayList<>(deleteTags);
            }else{
                this.deleteTags = new ArrayList<>();
            }
        }

        @Override
        public JSONBase loadData() {
            String url = ApiUrls.DELETE_PHONE_IMPRESSION_TAG_URL;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends one "tags" field per tag after the access_token field, repeating the key
            // rather than joining the values.
            params.add(new BasicNameValuePair("access_token",Utils.getUserId(getLoaderContext())));
            for(String tag: deleteTags){
                params.add(new BasicNameValuePair("tags",tag));
            }
            String jsonStr = HttpUtils.postFormLegacy(getLoaderContext(), url,params);
            // An empty or missing response returns null; onLoadFinished then fails its instanceof
            // check and only dismisses the dialog.
            if (!TextUtils.isEmpty(jsonStr)) {
                return GsonUtil.fromJson(jsonStr,
                        JSONDeletePhoneImpressionTag.class);
            }
            return null;
        }
    }

    /**
     * Builds an Intent that hosts this fragment in BaseFragmentActivity, with arguments packed by
     * buildBundle.
     */
    public static Intent startPhoneImpressionFragment(Context context, String ownerId, boolean isMyImpression, String nickName, boolean isMale){
        return SingleFragmentHelper
                .createIntent(context, PhoneImpressionFragment.class,
                        buildBundle(null, ownerId, isMyImpression, nickName, isMale), null, BaseFragmentActivity.class);
    }

}
