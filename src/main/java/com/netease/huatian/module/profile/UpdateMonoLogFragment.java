/*
 * Lets the user edit one profile text section and publish it at most once a day. The section is
 * chosen by mType as "monolog", "hobby", "loveViewPoint" or "futurePlan". The static start method
 * decides whether to open the editor at all: it checks a per-session, per-type date stored in
 * preferences and the cached user page info's canUpdate flags, then routes here with content and
 * type as arguments. Router.inject in onCreate fills those fields before initViews builds the
 * editor and word counter, plus the sync toggle and voice-introduction button for the monolog
 * type. Publishing runs UpdateMonologLoader in the background, and onLoadFinished records today's
 * date, clears the matching canUpdate flag and returns the saved text as the activity result.
 */
package com.netease.huatian.module.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionBaseBean;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionGetData;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.router.annotation.Autowired;
import com.netease.router.annotation.RouteNode;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RouteNode
public class UpdateMonoLogFragment extends BaseLoaderFragment {

    /**
     * Action id used both to register the publish view in the action bar and to recognize its
     * click in onActionClick.
     */
    public static final int ACTION_MONOLOGY_PUBLISH = 1;

    /**
     * Key for the text in the loader Bundle and in the result Intent extra; it has the same value
     * as the router argument key.
     */
    public static final String CONTENT = "content";

    public static final String TYPE = "type";

    public static final String TAG = "tag";

    /**
     * Sync choice toggled by the sync_peach_letter view. It is only passed to the loader when
     * mType is "monolog"; every other type sends false.
     */
    boolean mSyncPeachLetter = true;

    private EditText mMonologText;

    /**
     * Pending voice-introduction request, kept so onDestroy can dispose it. Each callback resets
     * it to null once the request has answered.
     */
    private Disposable getVoiceIntroDisposable;

    private CustomProgressDialog mProgressDialog;

    private TextView mWordNumText;

    private TextView mMonologPublish;

    /**
     * Set by Router.inject from the "content" argument; when non-empty it pre-fills the editor.
     */
    @Autowired
    String content = "";

    /**
     * Set from the "type" argument. It selects the title, the hint, which extra controls are
     * shown, and which canUpdate flag is cleared after success.
     */
    @Autowired
    String mType = "";

    /**
     * Formats a millisecond timestamp as a yyyy-MM-dd date in the default time zone; isSameDate
     * compares this string and saveDate stores it. A non-positive time still formats to a date, so
     * the initial fallback string is returned only if formatting throws.
     */
    public static String getDateTime(long time) {
        String result = time <= 0 ? "未知" : "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(new Date(time));
        } catch (Exception e) {
            L.error(e);
        }
        return result;
    }

    /**
     * Null gives an empty title, while any unknown type falls back to the monolog title, the same
     * as "monolog". The result is used as the action bar text and inside the refusal toast.
     */
    private static String getTypeName(String type) {
        if (type == null)
            return "";
        switch (type) {
            case "monolog":
                return ResUtil.getString(R.string.my_monolog_heart);
            case "hobby":
                return ResUtil.getString(R.string.myself_desc_hobby);
            case "loveViewPoint":
                return ResUtil.getString(R.string.myself_desc_love_point);
            case "futurePlan":
                return ResUtil.getString(R.string.myself_desc_future);
            default:
                break;
        }
        return ResUtil.getString(R.string.my_monolog_heart);
    }

    /**
     * Unknown or empty types keep the monolog default hint set on the first line.
     */
    private String hintForPublishEditView() {
        String result = ResUtil.getString(R.string.my_monolog_default);
        if ("monolog".equals(mType)){
            result = ResUtil.getString(R.string.my_monolog_default);
        } else if ("hobby".equals(mType)){
            result = ResUtil.getString(R.string.myself_desc_hobby_hint);
        } else if ("loveViewPoint".equals(mType)){
            result = ResUtil.getString(R.string.myself_desc_love_point_hint);
        } else if ("futurePlan".equals(mType)){
            result = ResUtil.getString(R.string.myself_desc_future_hint);
        }
        return result;
    }

    /**
     * 今天是否申请过更改内心独白
     */
    public static boolean isSameDate(Context context, String type) {
        // The key joins the session token and the type; for example, token "42" and type "hobby"
        // give "42_date_hobby", so each account and section has its own date. Returns true only
        // when the stored date equals today's formatted date. A missing key reads as "", which
        // getDateTime never returns.
        String time = Utils.getSessionToken(context) + "_date_" + type;
        long long1 = System.currentTimeMillis();
        boolean ret = getDateTime(long1).equals(PrefHelper.getString2(time, ""));
        return ret;
    }

    public static void start(Context context, String monolog, String type, ResultAction action) {
        // A null monolog returns silently, with no toast and no navigation.
        if (monolog == null) {
            return;
        }

        // Editing is refused when this type was already published today, or when the cached page
        // info holds exactly "0" in the type's canUpdate flag. With no cached info or an unknown
        // type, navigation proceeds.
        boolean willRequest;
        final JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (isSameDate(context, type)) {
            willRequest = false;
        } else if (userPageInfo != null) {
            if ("monolog".equals(type)) {
                // TextUtils.equals treats null as different from "0", so a null flag still allows
                // the edit.
                willRequest = !TextUtils.equals(userPageInfo.canUpdateMonolog, "0");
            } else if ("hobby".equals(type)) {
                willRequest = !TextUtils.equals(userPageInfo.canUpdateHobby, "0");
            } else if ("loveViewPoint".equals(type)) {
                willRequest = !TextUtils.equals(userPageInfo.canUpdateLoveViewPoint, "0");
            } else if ("futurePlan".equals(type)) {
                willRequest = !TextUtils.equals(userPageInfo.canUpdateFuturePlan, "0");
            } else {
                willRequest = true;
            }
        } else {
            willRequest = true;
        }
        if (!willRequest) {
            // The refusal message embeds the type's title, which is the monolog title for unknown
            // types.
            CustomToast.showShortText(ResUtil.getFormattedString(R.string.monolog_update_failed2, getTypeName(type)));
        } else {
            // Routes to this fragment with both arguments for the generated injector; action
            // receives the result that onLoadFinished sets before finishing the activity.
            Postcard postcard = Router.build("profile/monoLog");
            postcard.withString("content", monolog);
            postcard.withString("type",type);
            postcard.navigateForResult(context,action);
        }
    }

    @Override
    public void initViews(final View view) {
        mProgressDialog = new CustomProgressDialog(getActivity());
        mWordNumText = (TextView) view.findViewById(R.id.word_num_text);
        mMonologText = (EditText) view.findViewById(R.id.monolog_text);
        mMonologText.setHint(hintForPublishEditView());
        // Pre-filling happens before the TextWatcher is attached, so it does not fire the watcher.
        // The watcher uses mMonologPublish, which is only assigned later in onViewCreated.
        if (!TextUtils.isEmpty(content)) {
            mMonologText.setText(content);
            // Places the cursor after the pre-filled text.
            setTextCursor(content);
        }
        Button deleteBtn = (Button) view.findViewById(R.id.delete_button);
        // Clearing asks for confirmation first. Only the right button empties the editor, and that
        // fires the watcher, which disables publishing.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog(getActivity());
                dialog.setMessageRes(R.string.delete_text_msg);
                dialog.setRightButton(R.string.positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMonologText.setText("");
                            }
                        });
                dialog.setLeftButton(R.string.negative_button, null);
                dialog.show();
            }
        });
        mMonologText.addTextChangedListener(new TextWatcher() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onTextChanged(CharSequence cs, int startTextIndex, int before, int count) {
                // Whitespace-only text counts as empty: the delete button hides and publishing
                // becomes unclickable with the muted color. The counter below still measures the
                // untrimmed text.
                if (cs.toString().trim().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    mActionBarHelper.setActionClickable(ACTION_MONOLOGY_PUBLISH, true);
                    mMonologPublish.setTextColor(getResources()
                            .getColor(R.color.actionbar_button));
                } else {
                    deleteBtn.setVisibility(View.INVISIBLE);
                    mActionBarHelper.setActionClickable(ACTION_MONOLOGY_PUBLISH, false);
                    mMonologPublish.setTextColor(getResources()
                            .getColor(R.color.new_profile_monolog_edit_publish));
                }
                updateWordsNum(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the counter once for the pre-filled text, because the watcher was attached after
        // setText.
        updateWordsNum(mMonologText.getText().toString());
        // Resizing keeps the editor and counter above the keyboard, which is then toggled open.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyBoardUtil.toggleKeyBoard(getActivity());
        // Only the monolog type offers the sync toggle and the voice introduction; all other types
        // hide both views.
        if (!"monolog".equals(mType)){
            view.findViewById(R.id.sync_peach_letter).setVisibility(View.GONE);
            view.findViewById(R.id.tv_voice_introduction).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.sync_peach_letter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, then updates the background and text color so the view
                    // reflects the new state.
                    mSyncPeachLetter = !mSyncPeachLetter;
                    if (mSyncPeachLetter){
                        view.findViewById(R.id.sync_peach_letter).setBackgroundResource(R.drawable.sync_peach_letter);
                        ((TextView)view.findViewById(R.id.sync_peach_letter)).setTextColor(0xffed533e);
                    }else {
                        view.findViewById(R.id.sync_peach_letter).setBackgroundResource(R.drawable.not_sync_peach_letter);
                        ((TextView)view.findViewById(R.id.sync_peach_letter)).setTextColor(0xff999999);
                    }
                }
            });
            view.findViewById(R.id.tv_voice_introduction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is dismissed in both callbacks, except when the activity
                    // has become unusable.
                    mProgressDialog.show();

                    // Uses the session token as a numeric user id, or 0 when it does not parse.
                    // The request runs on the IO scheduler and delivers its result on the main
                    // thread.
                    HTRetrofitApi.getService().getVoiceIntroByUserId(NumberUtils.parseLong(Utils.getSessionToken(), 0L))
                            .subscribeOn(SchedulerProvider.getIoScheduler())
                            .observeOn(SchedulerProvider.getMainScheduler())
                            .subscribe(new SingleObserver<VoiceIntroductionBaseBean<VoiceIntroductionGetData>>() {

                                @Override
                                public void onSubscribe(Disposable d) {
                                    getVoiceIntroDisposable = d;
                                }

                                @Override
                                public void onSuccess(VoiceIntroductionBaseBean<VoiceIntroductionGetData> voiceIntroductionBaseBean) {
                                    // On an unusable activity it returns early, leaving the dialog
                                    // and the disposable as they are; onDestroy later disposes the
                                    // disposable.
                                    if (Utils.isActivityUnusable(getActivity())) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    // An existing voice needs a success flag, non-null data and a
                                    // non-empty voiceUrl. In that case the listen page opens with
                                    // the URL, the amplitudes (an empty list when null) and the
                                    // time; otherwise the record page opens.
                                    if (voiceIntroductionBaseBean.isSuccess() && voiceIntroductionBaseBean.data != null && !TextUtils.isEmpty(voiceIntroductionBaseBean.data.voiceUrl)) {
                                        //展示语音
                                        ArrayList<Integer> list = new ArrayList<>();
                                        if (voiceIntroductionBaseBean.data.amplitude != null)
                                            list.addAll(voiceIntroductionBaseBean.data.amplitude);
                                        Postcard postcard = Router.build(UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/listen"));
                                        postcard.withString("voiceUrl", voiceIntroductionBaseBean.data.voiceUrl);
                                        postcard.withIntegerArrayList("amplitudes", list);
                                        postcard.withInt("time", voiceIntroductionBaseBean.data.time);
                                        postcard.navigate(getContext());
                                    } else {
                                        //设置语音
                                        Router.build(UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/record")).navigate(getContext());
                                    }
                                    // Clearing the handle means onDestroy will not dispose a
                                    // request that has already finished.
                                    getVoiceIntroDisposable = null;
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (Utils.isActivityUnusable(getActivity())) {
                                        return;
                                    }
                                    mProgressDialog.dismiss();
                                    CustomToast.showThrottledShortToast(getActivity(), R.string.voice_introduction_load_fail);
                                    getVoiceIntroDisposable = null;
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onActionClick(int aID, int aIndex) {
        switch (aID) {
            case ACTION_MONOLOGY_PUBLISH:
                // Captures the editor text at click time, shows progress, and starts loader 0,
                // whose result arrives in onLoadFinished.
                Bundle bundle = new Bundle();
                bundle.putString(CONTENT, mMonologText.getText().toString());
                mProgressDialog.show();
                startMapLoader(0, bundle);
                break;

        }
    }

    @Override
    public void onBackClick() {
        // The action bar back button goes through the same exit confirmation as showBackDialog.
        showBackDialog();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must run in onCreate, before onCreateViewNR calls initViews, so content and mType are
        // already set when the views read them.
        Router.inject(this);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState) {
        return ActionBarHelper.createActionView(inflater, container);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int aId, Bundle aBundle) {
        // Reads the text captured in onActionClick; this local variable shadows the content field.
        String content = aBundle.getString(CONTENT);
        // For non-monolog types the sync flag is forced to false, so the toggle state never
        // reaches other sections.
        return new UpdateMonologLoader(getActivity(), content, "monolog".equals(mType) ? mSyncPeachLetter : false,mType);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Inflates without attaching to the container, and initViews wires the widgets before the
        // view is returned.
        View view = inflater.inflate(R.layout.update_monolog_fragment_layout,
                container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished voice request so its callbacks do not run on a destroyed fragment.
        if (getVoiceIntroDisposable != null) {
            getVoiceIntroDisposable.dispose();
            getVoiceIntroDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The type name becomes the back text.
        mActionBarHelper.setBackText(getTypeName(mType));
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setRightIconVisible(false);

        // The publish view is added after initViews has run, so mMonologPublish exists only from
        // this point on; any watcher event before then would fail.
        View publishView = View.inflate(getActivity(),
                R.layout.myprofile_monolog_publish, null);
        mActionBarHelper.addActionView(ACTION_MONOLOGY_PUBLISH, publishView);
        mMonologPublish = (TextView) publishView
                .findViewById(R.id.monolog_publish);
        mMonologPublish.setText(R.string.my_monolog_publish);
        // Starts with the active color even for empty text; the watcher switches it once the text
        // changes.
        mMonologPublish.setTextColor(getResources().getColor(
                R.color.actionbar_button));
    }

    public void saveDate(Context context) {
        long long1 = System.currentTimeMillis();
        String str = getDateTime(long1);
        // Writes today's date under the same key that isSameDate reads, so start refuses this type
        // for the rest of the day.
        String time = Utils.getSessionToken(context) + "_date_" + mType;
        PrefHelper.putString3(time, str);
    }

    public void setTextCursor(String text) {
        // Moves the cursor to the end. The text must be no longer than the editor's content,
        // because setSelection throws for an index past the end.
        mMonologText.setSelection(text.length());
    }

    public void showBackDialog() {
        // Hides the keyboard first. Confirmation is asked only when the editor is non-empty, and
        // here whitespace counts as content, unlike in the watcher.
        KeyBoardUtil.hideKeyBoardImmediately(getActivity());
        if (!TextUtils.isEmpty(mMonologText.getText().toString())) {
            CustomDialog dialog = new CustomDialog(getActivity());
            dialog.setTitle(R.string.exit_publish_dialog_title);
            dialog.setMessageRes(R.string.exit_publish_dialog_msg);
            dialog.setRightButton(R.string.positive_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    });
            dialog.setLeftButton(R.string.negative_button, null);
            dialog.show();
        } else {
            getActivity().onBackPressed();
        }
    }

    public void updateWordsNum(String text) {
        final int MONOLOG_MAX_LENGTH = 500;
        // Remaining count is 500 minus StringUtils.getLength(text); for example, a length of 120
        // shows 380. Beyond 500 it shows text_too_long instead of a negative number. The other two
        // branches display the same value.
        int num = MONOLOG_MAX_LENGTH - StringUtils.getLength(text);
        if (num < 0) {
            mWordNumText.setText(R.string.text_too_long);
        } else if (num == MONOLOG_MAX_LENGTH) {
            mWordNumText.setText(num + "");
        } else {
            mWordNumText.setText(num + "");
        }
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> aLoader,
                               HashMap<String, Object> aData) {
        mProgressDialog.dismiss();
        // The outcome is taken from the result map's code; JSONBase.isSuccess selects the success
        // path.
        int code = Utils.getCodeFromMap(aData);
        if (JSONBase.isSuccess(code)) {
            // Records the date and clears the cached canUpdate flag for this type, so start
            // refuses another edit locally without refetching the page info.
            saveDate(getActivity());
            JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
            if (userPageInfo != null){
                if ("monolog".equals(mType)){
                    userPageInfo.canUpdateMonolog = "0";
                }else if ("hobby".equals(mType)){
                    userPageInfo.canUpdateHobby = "0";
                }else if ("loveViewPoint".equals(mType)){
                    userPageInfo.canUpdateLoveViewPoint = "0";
                }else if ("futurePlan".equals(mType)){
                    userPageInfo.canUpdateFuturePlan = "0";
                }
            }

            final Intent intent = new Intent();
            // The result carries the map's "richContent" when present, or else the editor's
            // current text.
            String content = HashMapUtils.getString(aData, "richContent");
            intent.putExtra(CONTENT,StringUtils.isEmpty(content)?mMonologText.getText().toString():content);
            // The activity finishes after a 300 ms delay posted on the publish view. The null
            // check covers a fragment that detached during that wait.
            mMonologPublish.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(getActivity() != null){
                        KeyBoardUtil.hideKeyBoardImmediately(getActivity());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }, 300);
        } else {
            // Code 534 also records today's date, so start refuses this type locally afterwards.
            // Code 520 shows a long publish-failed toast. Any other code shows the map's
            // apiErrorMessage, or a generic message when that is blank.
            if (code == 534) {
                saveDate(getActivity());
                CustomToast.showThrottledShortToast(getActivity(), R.string.monolog_update_failed2);
            } else if (code == 520) {
                CustomToast.postLongToast(getActivity(),
                        R.string.publish_failed_text);
            } else {
                String error = Utils.getStringValue(aData, "apiErrorMessage");
                if (Utils.isBlank(error)) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.monolog_update_failed);
                } else {
                    CustomToast.showThrottledShortText(getActivity(), error);
                }
            }
        }
    }

    /**
     * Runs the profile update off the main thread using values captured at construction. Being a
     * static class, it holds no reference to the fragment.
     */
    private static class UpdateMonologLoader extends AsyncTaskLoader<HashMap<String, Object>> {

        private String content;

        private String type;

        private boolean syncPeachLetter;

        UpdateMonologLoader(Context context, String content, boolean syncPeachLetter,String type) {
            super(context);
            this.content = content;
            this.syncPeachLetter = syncPeachLetter;
            this.type = type;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            // Delegates to ProfileDataApi.updateMonolog; onLoadFinished reads the returned map's
            // code, richContent and apiErrorMessage entries.
            return ProfileDataApi.updateMonolog(getContext(), content, syncPeachLetter,type);
        }
    }
}
