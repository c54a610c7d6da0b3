/*
 * Shows one daily recommended person on a scrollable page and handles the viewer's reaction to
 * them. ZuijianLoader fetches the recommendation, and onLoadFinished stores it in zuijianInfo; on
 * the first load it fills the avatar, blurred background, score, info grid, tags and buttons. Like
 * and unlike go through UpdateAttitudeTask, which rewrites the shared zuijianInfo and the button
 * state. While needShowDialog is set, opening the profile or liking first offers VIP or a one-time
 * purchase, and leaveForType remembers the interrupted action. When another activity returns,
 * onActivityResult reloads the data, and onLoadFinished replays that action once it is unlocked.
 */
package com.netease.huatian.module.index.zuijian;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.ImgUtil;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.DialyRecommendEvent;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONZuijianAttitude;
import com.netease.huatian.jsonbean.JsonZuiJian;
import com.netease.huatian.jsonbean.JsonZuijianDeal;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.ObservableScrollView;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

public class ZuijianFragment extends BaseJsonLoaderFragment {

    /**
     * Request code for the VIP page opened by openVip; onActivityResult does not check it.
     */
    public static final int VIP_REQUEST_CODE = 11;
    public static final int HUATIANBI_REQUEST_CODE = 10;
    /**
     * Set as the activity result after a successful unlike ("2") so the caller can react to it.
     */
    public static final int RESULT_MOVE_ZUIJIAN = 100;
    public static final int REQ_COIN = 2;

    TextView matchTextView;
    Button choicedButton;
    Button leftButton;
    Button rightButton;
    View avatorView;
    ImageView blurBgView;
    TextView otherTagTitleTextView;
    View othertags;
    View myTags;
    View myTagsLayout;
    View otherTagsLayout;
    ObservableScrollView scrollView;
    TextView intro2TextView;
    TextView intro3TextView;

    TextView infoTitleTextView;

    View emptyView;

    /**
     * Static, so it is shared by every instance; only the left (unlike) button checks it, and
     * UpdateAttitudeTask.onPostExecute clears it on every outcome.
     */
    public static boolean isClicking;

    CustomProgressDialog dialog;

    /**
     * Null until the first successful load, and that null check is how onLoadFinished tells the
     * first load apart; each reload replaces it, and the click handlers always read the current
     * object.
     */
    JsonZuiJian zuijianInfo;

    /**
     * Nine info cells; setUserInfo adds at most nine rows (place, age, height, weight, hometown,
     * salary, education, house, car), so its indexes stay inside this array.
     */
    private int[] mGrids = {R.id.grid0, R.id.grid1, R.id.grid2,
            R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6,
            R.id.grid7, R.id.grid8};

    /**
     * Seven chip ids used by both othertags and myTags, which each contain views with these ids.
     */
    private int[] mTags = {R.id.tag1, R.id.tag2, R.id.tag3,
            R.id.tag4, R.id.tag5, R.id.tag6, R.id.tag7,
    };

    /**
     * Broadcasts a DialyRecommendEvent of type "1" on bridge channel 1076 whenever the user leaves
     * or acts with attitude "2".
     */
    private void sendUnlikeEvent() {
        DialyRecommendEvent event = new DialyRecommendEvent();
        event.setType("1");
        SFBridgeManager.send(1076, event);
    }

    @Override
    public void initViews(View parent) {
        // Binds every view once; both tag layouts and the scroll view stay hidden until data
        // arrives.
        emptyView = parent.findViewById(R.id.empty_view);
        blurBgView = (ImageView) parent.findViewById(R.id.back_blur);

        infoTitleTextView = (TextView) parent.findViewById(R.id.zuijian_info_title);

        scrollView = (ObservableScrollView) parent.findViewById(R.id.zuijian_scroll_layout);

        matchTextView = (TextView) parent.findViewById(R.id.zuijian_text);
        choicedButton = (Button) parent.findViewById(R.id.zuijian_choice_button);
        leftButton = (Button) parent.findViewById(R.id.zuijian_left_button);
        rightButton = (Button) parent.findViewById(R.id.zuijian_right_button);
        otherTagTitleTextView = (TextView) parent.findViewById(R.id.zuijian_ta_tag_title);

        othertags = parent.findViewById(R.id.zuijian_other_tag);
        myTags = parent.findViewById(R.id.zuijian_my_tag);

        otherTagsLayout = parent.findViewById(R.id.other_tag_layout);
        myTagsLayout = parent.findViewById(R.id.my_tag_layout);

        otherTagsLayout.setVisibility(View.GONE);
        myTagsLayout.setVisibility(View.GONE);

        intro2TextView = (TextView) parent.findViewById(R.id.zuijian_into2);
        intro3TextView = (TextView) parent.findViewById(R.id.zuijian_into3);


        // The progress dialog has to exist before startLoader, because onCreateLoader calls
        // dialog.show().
        dialog = new CustomProgressDialog(getActivity());
        startLoader(0, null);

        View backView = parent.findViewById(R.id.zuijian_back);

        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back button announces the unlike only when the current attitude
                // is already "2".
                if (zuijianInfo != null && "2".equals(zuijianInfo.attitude)) {
                    sendUnlikeEvent();
                }
                getActivity().finish();
            }
        });

        scrollView.setScrollViewListener(listener);

        // onLoadFinished shows the scroll view only after a successful response.
        scrollView.setVisibility(View.GONE);

        StatusBarCompat.setStatusBarPadding(getActivity(),parent.findViewById(R.id.zuijian_actionbar_layout));

    }

    public boolean isScrolled = false;
    // Plays the tag animation once, after the page has been scrolled past 1.2 screen heights
    ObservableScrollView.ScrollViewListener listener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                    int oldx, int oldy) {

            // Fires once, when the scroll offset passes 1.2 screen heights: on a 1920 px screen,
            // once y exceeds 2304.
            if (!isScrolled && y > SystemUtils.getScreenHeight() * 1.2) {

                isScrolled = true;


                // setFillAfter keeps each chip in the animation's end state instead of snapping
                // back.
                for (int i = 0; i < mTags.length; i++) {
                    final TextView tag = (TextView) othertags.findViewById(mTags[i]);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out_all);
                    animation.setFillAfter(true);

                    tag.startAnimation(animation);
                }

                for (int i = 0; i < mTags.length; i++) {
                    final TextView tag = (TextView) myTags.findViewById(mTags[i]);
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out_all);
                    animation.setFillAfter(true);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    tag.startAnimation(animation);
                }
            }



        }
    };

    /**
     * Replays the action the purchase interrupted: 0 clicks the avatar (profile) and 1 clicks the
     * right button (like). Callers clear needShowDialog first, so the click goes through rather
     * than opening showDialog again.
     */
    private void performAfterDeal(int leaveForType) {
        if (leaveForType == 0) {
            if (avatorView != null) {
                avatorView.performClick();
            }
        }
        if (leaveForType == 1) {
            if (rightButton != null) {
                rightButton.performClick();
            }
        }

    }

    // Action to repeat once the user returns from the VIP or payment page; -1 when none is pending
    int leaveForType = -1;


    /**
     * Offers three items for a locked action: 0 opens VIP, 1 buys once and 2 closes. The
     * zuijian_sorry text takes the pronoun twice and zuijian_sorry2 takes it once.
     */
    private void showDialog(final int leaveType) {
        String sex = Utils.getPronounByGender(zuijianInfo.sex);
        String sexStr;
        if (leaveType == 0) {
            sexStr = String.format(getResources().getString(R.string.zuijian_sorry), sex, sex);
        } else {
            sexStr = String.format(getResources().getString(R.string.zuijian_sorry2), sex);
        }
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setDarkText(true);
        customDialog.setDialogTitle(sexStr);
        customDialog.setItems(getActivity().getResources().getStringArray(R.array.zuijian_svip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Recorded before leaving for the VIP page so the reload in
                        // onActivityResult can replay the action.
                        leaveForType = leaveType;
                        openVip();
                        break;
                    case 1:
                        // No leaveForType here; BuyOnceTask replays the action itself on success,
                        // or records it only when a top-up is needed.
                        buyOnce(leaveType);
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        customDialog.show();

    }

    private void buyOnce(int leaveType) {
        // BuyOnceTask.onPostExecute dismisses this progress dialog.
        dialog.show();
        new BuyOnceTask(getActivity(), leaveType).execute();
    }

    private void openVip() {
        Intent intent = VipMemberProductFragment.createIntent(getActivity(), "daily_recommend", "svip_daily_recommend");
        startActivityForResult(intent, VIP_REQUEST_CODE);
    }



    /**
     * Posts the user id as access_token to ZUIJIAN_INFO and parses the reply as JsonZuiJian. An
     * empty reply returns null, so onLoadFinished shows nothing.
     */
    public static class ZuijianLoader extends BaseAsyncTaskLoader<JSONBase> {


        public ZuijianLoader(Context context) {
            super(context);
        }

        @Override
        public JSONBase loadInBackground() {
            final Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            final String uid = Utils.getUserId(context);
            params.add(new BasicNameValuePair("access_token", uid));
            String result = HttpUtils.postFormLegacy(context, ApiUrls.ZUIJIAN_INFO, params);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            JsonZuiJian info = GsonUtil.fromJson(result, JsonZuiJian.class);

            return info;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever request or result code comes back, so that onLoadFinished can replay a
        // pending leaveForType with fresh unlock data.
        startLoader(0, null);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {

        // Every loader creation shows the progress dialog; onLoadFinished dismisses it whether or
        // not data arrived.
        dialog.show();
        return new ZuijianLoader(getActivity());
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zuijian_layout, null);
        initViews(root);
        return root;
    }

    /**
     * Makes a balance string fit for the top-up page: an empty value becomes "0", otherwise the
     * coin unit text is removed, so a balance of 120 followed by that unit becomes "120".
     */
    private String formatStr(String str) {
        if (TextUtils.isEmpty(str)) {
            return "0";
        } else {
            return str.replace("花田币", "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the access token, the recommendation id and the flag ("1" like, "2" unlike) to
     * ZUIJIAN_ATTITUDE off the main thread and applies the reply on it.
     */
    public class UpdateAttitudeTask extends AsyncTask<Void, Void, JSONZuijianAttitude> {

        private Context context;
        /**
         * Hides the fragment's field of the same name; the fragment's own copy is written through
         * ZuijianFragment.this.
         */
        JsonZuiJian zuijianInfo;
        String flag;

        public UpdateAttitudeTask(JsonZuiJian jsonInfo, String flag, Context context) {
            this.context = context;
            this.zuijianInfo = jsonInfo;
            this.flag = flag;
        }

        @Override
        protected JSONZuijianAttitude doInBackground(Void... params) {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("access_token", Utils
                    .getUserId(context)));
            postParams.add(new BasicNameValuePair("id", zuijianInfo.id));
            postParams.add(new BasicNameValuePair("flag", flag));

            String json = HttpUtils.postFormLegacy(context, ApiUrls.ZUIJIAN_ATTITUDE, postParams);
            if (!TextUtils.isEmpty(json)) {
                JSONZuijianAttitude result = GsonUtil.fromJson(json,
                        JSONZuijianAttitude.class);
                return result;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONZuijianAttitude result) {
            // Cleared before any early return, so a failed or detached result still unlocks the
            // unlike button.
            isClicking = false;
            if (result == null) {
                return;
            }
            // Skips the UI work once the fragment is no longer attached.
            if (!isAdded()) {
                return;
            }

            if (result.isSuccess()) {
                // The returned othersId is what lets the avatar open the profile and the choice
                // button start a chat.
                ZuijianFragment.this.zuijianInfo.othersId = result.othersId;
                ZuijianFragment.this.zuijianInfo.needShowDialog = false;
                // A successful unlike also sets the activity result, so the caller learns of it
                // even if the user leaves another way.
                if ("2".equals(flag)) {
                    sendUnlikeEvent();
                    if (getActivity() != null) {
                        getActivity().setResult(RESULT_MOVE_ZUIJIAN);
                    }
                }
                // The analytics label depends only on the flag: "1" gives the like label and
                // anything else the other.
                AnchorUtil.report(getActivity(), "recommend_click", "1".equals(flag) ? "心动" : "没感觉");
                updateButtons(flag, this.zuijianInfo);
            } else {
                // Errors with a blank message are dropped silently.
                if (!Utils.isBlank(result.apiErrorMessage)) {
                    CustomToast.showThrottledShortText(context, result.apiErrorMessage);
                }

            }
        }
    }

    private void updateAttitudeFunc(JsonZuiJian jsonInfo, String flag, Context context) {
        new UpdateAttitudeTask(jsonInfo, flag, context).execute();
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState) {
        // Returns null, so this fragment supplies no action bar view.
        return null;
    }


    /**
     * Stores the flag as the attitude, then shows the state. "0" leaves the layout untouched, "1"
     * shows the liked text and chat button, and any other value (null or "2" included) shows the
     * unlike text and back-home button. The left and right buttons are hidden in both decided
     * states.
     */
    public void updateButtons(final String flag, final JsonZuiJian jsonInfo) {
        if (jsonInfo == null) {
            return;
        }
        jsonInfo.attitude = flag;
        if ("0".equals(flag)) {
        } else if ("1".equals(flag)) {
            String str = getString(R.string.zuijian_like_text);
            matchTextView.setText(str);

            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            choicedButton.setText(R.string.zuijian_like_button);
            choicedButton.setVisibility(View.VISIBLE);
        } else {
            String nickname = jsonInfo.nickName;
            // Colours the nickname, which zuijian_unlike_text must place at index 7: a 4-character
            // nickname gets the span 7 to 11.
            updateTime(R.string.zuijian_unlike_text, nickname, 7, 7 + nickname.length());
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            choicedButton.setText(R.string.zuijian_unlike_button);
            choicedButton.setVisibility(View.VISIBLE);
        }

    }

    private void updateTime(int resId, String nickname, int st, int en) {
        Activity activity = getActivity();
        // Returns while detached, because getString and getResources need an attached fragment.
        if (activity == null || isDetached()) {
            return;
        }
        String str = getString(resId, nickname);
        SpannableString ss = new SpannableString(str);
        ForegroundColorSpan what = new ForegroundColorSpan(getResources().getColor(R.color.zuijian_yellow_color));
        ss.setSpan(what, st, en, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        matchTextView.setText(ss);
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
        super.onLoadFinished(loader, data);

        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        // With no data the scroll view stays hidden and no empty view appears.
        if (null == loader || null == data) {
            return;
        }

        if (data.isSuccess()) {
            scrollView.setVisibility(View.VISIBLE);

            final JsonZuiJian jsonInfo = (JsonZuiJian) data;
            // A blank id means there is no recommendation, so the page closes after a toast.
            if (Utils.isBlank(jsonInfo.id)) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.zuijian_null);
                getActivity().finish();
                return;
            }
            // Views are filled only on the first load; later reloads just swap zuijianInfo, which
            // the click handlers read, and may replay a pending action.
            boolean firstLoad = false;
            if (zuijianInfo == null) {
                firstLoad = true;
            }
            zuijianInfo = jsonInfo;

            if (firstLoad) {
                setAvatar();
                setButtons();
                setUserInfo();
                setTags();

                intro2TextView.setText(String.format(getResources().getString(R.string.zuijian_intro2), Utils.getPronounByGender(jsonInfo.sex)));
                intro3TextView.setText(String.format(getResources().getString(R.string.zuijian_intro3), Utils.getPronounByGender(jsonInfo.sex)));
            }

            // A pending action is replayed only if the reload shows it unlocked; in both cases it
            // is cleared so it runs at most once.
            if (leaveForType >= 0) {
                if (!zuijianInfo.needShowDialog) {
                    performAfterDeal(leaveForType);
                }
                leaveForType = -1;
            }
        } else {
            // A failed response shows the empty view; the scroll view stays hidden.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills both chip groups, in red for the first commtagList.size() chips and blue for the rest.
     * With 2 common tags and 5 of the other's tags, chips 0–1 are red, 2–4 blue and 5–6 hidden.
     */
    private void setTags() {
        otherTagTitleTextView.setText(String.format(getResources().getString(R.string.zuijian_normal_biaoqian),
                Utils.getPronounByGender(zuijianInfo.sex)));

        ArrayList<String> mSameTagString = zuijianInfo.getMyTags();
        ArrayList<String> mOtherTagString = zuijianInfo.getOtherTags();

        for (int i = 0; i < mOtherTagString.size(); i++) {
            TextView tagView = (TextView) othertags.findViewById(mTags[i]);
            tagView.setText(zuijianInfo.getOtherTags().get(i));
            if (i < zuijianInfo.commtagList.size()) {
                tagView.setBackgroundResource(R.drawable.zuijian_big_red);
            } else {
                tagView.setBackgroundResource(R.drawable.zuijian_big_blue);
            }
        }
        int total = zuijianInfo.getOtherTags().size();
        for (int i = total; i < 7; i++) {
            TextView tagView = (TextView) othertags.findViewById(mTags[i]);
            tagView.setVisibility(View.GONE);
        }
        for (int i = 0; i < mSameTagString.size(); i++) {
            TextView tagView = (TextView) myTags.findViewById(mTags[i]);
            tagView.setText(zuijianInfo.getMyTags().get(i));
            if (i < zuijianInfo.commtagList.size()) {
                tagView.setBackgroundResource(R.drawable.zuijian_big_red);
            } else {
                tagView.setBackgroundResource(R.drawable.zuijian_big_blue);
            }
        }
        int myTagCount = zuijianInfo.getMyTags().size();

        for (int i = myTagCount; i < 7; i++) {
            TextView tagView = (TextView) myTags.findViewById(mTags[i]);
            tagView.setVisibility(View.GONE);
        }

        // When tagList1 and tagList2 are both empty, only the other-tags block can appear, and
        // only if there are common tags; it is then retitled as same tags. Otherwise each block
        // shows when it has chips.
        int count = zuijianInfo.commtagList.size();
        int tag1 = zuijianInfo.tagList1.size();
        int tag2 = zuijianInfo.tagList2.size();


        myTagsLayout.setVisibility(View.GONE);
        otherTagsLayout.setVisibility(View.GONE);
        if (tag1 == 0 && tag2 == 0) {
            if (count > 0) {
                otherTagsLayout.setVisibility(View.VISIBLE);
                otherTagTitleTextView.setText(String.format(getResources().getString(R.string.zuijian_normal_same_biaoqian),
                        Utils.getPronounByGender(zuijianInfo.sex)));
            }
        } else {
            if (mSameTagString.size() != 0) {
                myTagsLayout.setVisibility(View.VISIBLE);
            }
            if (mOtherTagString.size() != 0) {
                otherTagsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds matching name and value lists, skipping optional rows so later rows shift up. With no
     * place and weight "0", cell 0 is age, cell 1 height and cell 2 hometown.
     */
    private void setUserInfo() {
        infoTitleTextView.setText(String.format(getResources().getString(R.string.zuijian_normal_ziliao),
                Utils.getPronounByGender(zuijianInfo.sex)));

        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();

        String[] titleArray = getResources().getStringArray(R.array.zuijian);

        String place = ProfileMapUtils.getPlaceText(getActivity(),
                NumberUtils.parseInt(zuijianInfo.province, 0),
                NumberUtils.parseInt(zuijianInfo.city, 0));

        // Blank places and place text containing "null" are dropped, and the doubled 其他 text is
        // reduced to a single 其他.
        if (!Utils.isBlank(place)) {
            if (!place.contains("null")) {
                if ("其他其他".equals(place)) {
                    place = "其他";
                }
                names.add(titleArray[0]);
                values.add(place);
            }

        }
        names.add(titleArray[1]);
        // Age and height are always added, with their units appended.
        values.add(zuijianInfo.age + "岁");
        names.add(titleArray[2]);
        values.add(zuijianInfo.height + "cm");
        // A weight of "0" is treated as unset and left out.
        if (!"0".equals(zuijianInfo.weight)) {
            names.add(titleArray[3]);
            values.add(zuijianInfo.weight + "kg");
        }

        String hometown = ProfileMapUtils.getPlaceText(getActivity(),
                NumberUtils.parseInt(zuijianInfo.birthProvince, 0),
                NumberUtils.parseInt(zuijianInfo.birthCity, 0));
        if (!Utils.isBlank(hometown)) {
            if (!hometown.contains("null")) {
                if ("其他其他".equals(hometown)) {
                    hometown = "其他";
                }
                names.add(titleArray[4]);
                values.add(hometown);
            }
        }

        // Salary and education are always added without a blank check; each value is added before
        // its name, which keeps both lists at the same index.
        String salary = ProfileMapUtils.getIncomeRangeText(getActivity(), NumberUtils.parseInt(zuijianInfo.salary, 0));
        values.add(salary);
        names.add(titleArray[5]);
        String education = ProfileMapUtils.getDegreeText(getActivity(), NumberUtils.parseInt(zuijianInfo.education, 0));
        values.add(education);
        names.add(titleArray[6]);
        String house = ProfileMapUtils.getHouseText(getActivity(), NumberUtils.parseInt(zuijianInfo.house, 0));

        // House and car rows appear only when their mapped text is not blank.
        if (!Utils.isBlank(house)) {
            names.add(titleArray[7]);
            values.add(house);
        }

        String car = ProfileMapUtils.getCarText(getActivity(), NumberUtils.parseInt(zuijianInfo.car, 0));
        if (!Utils.isBlank(car)) {
            names.add(titleArray[8]);
            values.add(car);
        }


        for (int i = 0; i < values.size(); i++) {

            TextView titleView = (TextView) scrollView.findViewById(mGrids[i]).findViewById(R.id.title);
            titleView.setText(names.get(i));

            TextView contentView = (TextView) scrollView.findViewById(mGrids[i]).findViewById(R.id.content);
            contentView.setText(values.get(i));
        }

        // Hides the cells past the last row, so the grid never shows stale placeholder text.
        for (int i = values.size(); i < 9; i++) {
            scrollView.findViewById(mGrids[i]).setVisibility(View.GONE);

        }
    }

    private void setButtons() {
        // The score is parsed with 0 as the fallback. All but the last four characters of the
        // formatted text are enlarged to 43 dp: with a 10-character string, characters 0–5.
        String matchNumber = getString(R.string.zuijian_match,
                NumberUtils.parseInt(zuijianInfo.score, 0));
        SpannableString spanText = new SpannableString(matchNumber);
        spanText.setSpan(new AbsoluteSizeSpan(43, true), 0, matchNumber.length() - 4,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView score = (TextView) scrollView.findViewById(R.id.zuijian_match);
        score.setText(spanText);


        // Restores the button state from the attitude the server returned before the listeners are
        // attached.
        updateButtons(zuijianInfo.attitude, this.zuijianInfo);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked like opens the purchase dialog with type 1; otherwise the like is
                // posted at once.
                if (zuijianInfo.needShowDialog) {
                    showDialog(1);
                } else {
                    updateAttitudeFunc(zuijianInfo, "1", getActivity());
                }

            }
        });
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second unlike request while one is still in flight.
                if (isClicking) {
                    return;
                }
                isClicking = true;
                updateAttitudeFunc(zuijianInfo, "2", getActivity());
            }
        });

        choicedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a like, the button opens a chat using othersId; after an unlike, it
                // announces the unlike and closes the page; any other attitude does nothing.
                if ("1".equals(zuijianInfo.attitude)) {
                    AnchorUtil.report(getActivity(), "recommend_click", "私信聊天");
                    MessageFragment.getPostCard(zuijianInfo.othersId, zuijianInfo.nickName).navigate(getContext());
                } else if ("2".equals(zuijianInfo.attitude)) {
                    sendUnlikeEvent();
                    AnchorUtil.report(getActivity(), "recommend_click", "回首页看看");
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    /**
     * Loads the avatar into the round-cornered image and builds the blurred page background from
     * the same bitmap. It also keeps avatorView so performAfterDeal can click it.
     */
    private void setAvatar() {

        Builder getUrl = ImageLoaderApi.Default.fromContext(getContext());
        getUrl.setUrl(zuijianInfo.avatar);
        ImageWrapperListener listener = new ImageWrapperListener() {
            @Override
            protected void onLoadingComplete(String url, View view, Bitmap loadedImage, Drawable accent) {
                super.onLoadingComplete(url, view, loadedImage, accent);
                // The image loads asynchronously, so the result is dropped if the activity is gone
                // or finishing.
                if (null == getActivity() || getActivity().isFinishing()) {
                    return;
                }
                if (view instanceof ImageView) {
                    // Corners are rounded at 4 dp converted to pixels.
                    int roundPixels = DpAndPxUtils.dpToPx(4);
                    Bitmap roundBitmap = ImgUtils.toRoundedCorners(loadedImage, roundPixels);
                    ((ImageView) view).setImageBitmap(roundBitmap);
                }

                // Width-to-height ratio of the screen, for example 1080 / 1920 = 0.5625; a 400 px
                // tall avatar is then cropped to 225 × 400 to match the screen shape.
                float scale = SystemUtils.getScreenWidth() * 1.0f / SystemUtils.getScreenHeight();
                Bitmap bmp = loadedImage;
                if (bmp == null) {
                    return;
                }

                // Blurred, screen-shaped crop of the avatar used as page background
                Bitmap blurMap;
                try {

                    Bitmap center = ImgUtils.centerCrop(bmp, (int) (bmp.getHeight() * scale), bmp.getHeight());

                    if (center == null) {
                        return;
                    }

                    // Blur radius is 15 dp in pixels; on OutOfMemoryError the error is logged and
                    // the background stays unchanged.
                    blurMap = ImgUtil.fastBlur(center, Utils.dipToPx(view.getContext(), 15), scale);
                } catch (OutOfMemoryError error) {
                    L.error(error);
                    return;
                }

                blurBgView.setBackground(new BitmapDrawable(getResources(), blurMap));

            }
        };
        getUrl.setListener(listener);
        ImageView iconView = (ImageView) scrollView
                .findViewById(R.id.zuijian_avatar);
        getUrl.into(iconView);

        final TextView name = (TextView) scrollView
                .findViewById(R.id.zuijian_other_name);
        name.setText(getString(R.string.zuijian_other_name,
                zuijianInfo.nickName, zuijianInfo.age));

        // Kept in a field so performAfterDeal can replay a profile open after a purchase.
        avatorView = scrollView
                .findViewById(R.id.zuijian_avatar);
        avatorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // A locked profile opens the purchase dialog with type 0. Otherwise the profile
                // opens, but only once othersId is known.
                if (zuijianInfo.needShowDialog) {
                    showDialog(0);
                } else {
                    if (Utils.isBlank(zuijianInfo.othersId)) {
                        return;
                    }

                    // Extras read by NewProfileFragment, identifying the user and marking the
                    // daily recommendation as the source.
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", zuijianInfo.othersId);
                    bundle.putString("user_name", zuijianInfo.nickName);
                    bundle.putString("from_index", "jinrizuijian");
                    bundle.putString("source", "daily_recommend");
                    final Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), NewProfileFragment.class.getName(),
                            "NewProfileFragment", bundle, null, BaseFragmentActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Buys one unlock by posting serviceId to Q2 and parsing the reply as JsonZuijianDeal. The
     * context argument is not stored; the fragment's activity is used instead.
     */
    public class BuyOnceTask extends AsyncTask<Void, Void, JSONBase> {
        private int leaveType;

        public BuyOnceTask(Context context, int leaveType) {
            this.leaveType = leaveType;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("access_token", Utils
                    .getUserId(getActivity())));
            postParams.add(new BasicNameValuePair("serviceId", zuijianInfo.serviceId));

            String json = HttpUtils.postFormLegacy(getActivity(), ApiUrls.Q2, postParams);
            if (!TextUtils.isEmpty(json)) {
                JSONBase result = GsonUtil.fromJson(json,
                        JsonZuijianDeal.class);
                return result;
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONBase result) {
            // Dismissed before the attach check, so the progress dialog closes even if the
            // fragment has left.
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            // A null result means an empty reply and is reported as a network error.
            if (result == null) {
                CustomToast
                        .showThrottledShortToast(getActivity(), R.string.net_err);
                return;
            }
            JsonZuijianDeal jsonZuijianDeal = (JsonZuijianDeal) result;
            if (jsonZuijianDeal.isSuccess()) {
                String status = jsonZuijianDeal.status;
                // Statuses "1" and "3" are handled alike: the unlock is applied and the action is
                // replayed at once.
                if ("1".equals(status) || "3".equals(status)) {
                    zuijianInfo.othersId = jsonZuijianDeal.othersId;
                    zuijianInfo.needShowDialog = false;
                    performAfterDeal(leaveType);
                } else if ("2".equals(status)) {
                    // Not enough coins: remember the action and open the top-up page
                    leaveForType = leaveType;
                    // The balance passes through formatStr first, so an empty balance is sent as
                    // "0".
                    PayOrderHelper.openCoinListFromActivity(getActivity(), jsonZuijianDeal.debt, getString(R.string.gift_product_prefix, "今日最荐"), jsonZuijianDeal.price, formatStr(jsonZuijianDeal.totalBalance), jsonZuijianDeal.dealId, "charge_coin_today_recommend");
                }
            } else {
                // Forbidden responses show no toast; other failures show the server's error
                // message.
                if (!jsonZuijianDeal.isForbiden()) {
                    CustomToast.showThrottledShortText(getActivity(), jsonZuijianDeal.getErrorMessage());
                }
            }
        }
    }


}
