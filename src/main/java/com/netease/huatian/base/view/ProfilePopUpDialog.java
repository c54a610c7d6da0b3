/*
 * Builds and runs a full-screen registration dialog that cannot be cancelled. In it the user fills
 * in seven profile rows, picks an avatar, may enter an inviter ID and, when the launching intent
 * asks for it, types an image verification code. Values chosen in the per-row editors reach
 * valueListener, which writes them into the shared profileValues map and into the row text;
 * refreshSubmitButton enables submit only while all seven rows show text. On submit,
 * findIncompleteItem checks the map. A missing avatar is handled through the upload state
 * (uploadState, submitAfterUpload), so an upload still running can trigger the submit when it
 * succeeds. The register call runs off the main thread, and handleSubmitResult then chooses among
 * success, restriction, age-limit and generic error handling.
 */
package com.netease.huatian.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.NotchUtils;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.notch.CutoutUtil;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.introduction.NewerIntroductionFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.setting.SettingFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.welcome.StepHelper;
import com.netease.huatian.module.welcome.presenter.ProfilePopUpPresenter;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.music.ifloat.FloatLifecycle;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Acts as the click listener for the tagged profile rows, the inviter row and the
 * verification-code refresh row; onClick tells them apart by view id, then by tag.
 */
public class ProfilePopUpDialog implements View.OnClickListener {

    /**
     * The order matters: findIncompleteItem returns the first incomplete entry in this order.
     * AVATAR is last, so any missing text item is reported before the avatar, and submit treats
     * only AVATAR specially.
     */
    private static final ProfileItem[] PROFILE_ITEMS = {ProfileItem.NAME, ProfileItem.GENDER, ProfileItem.BIRTHDAY,
            ProfileItem.PLACE, ProfileItem.HEIGHT, ProfileItem.SALARY, ProfileItem.EDUCATION, ProfileItem.AVATAR};
    /**
     * Public so callers can reach the inflated layout; the OkHttp callbacks also use
     * contentView.post to get back onto the main thread.
     */
    public View contentView;
    /**
     * Created only on a worker thread in initViews when coarse location permission is granted, so
     * it may stay null; the dismiss listener releases it if set.
     */
    private ProfilePopUpPresenter presenter;
    private IntentArgumentsListener argumentsListener;
    /**
     * Moves from IDLE to LOADING when an upload starts, then to SUCCESS or FAILED when it ends;
     * submit reads it to decide what a missing avatar means.
     */
    private PhotoUploadTaskState uploadState = PhotoUploadTaskState.IDLE;
    /**
     * Set only by submit while an upload is LOADING; the upload callbacks read it to resume or
     * cancel that pending submit, and uploadAvatar resets it for each new upload.
     */
    private boolean submitAfterUpload = false;
    private Disposable subscription = null;
    private Context context;
    private CustomProgressDialog progressDialog;
    private Dialog dialog;
    private View nameItem;
    private View genderItem;
    private View salaryItem;
    private View heightItem;
    private View educationItem;
    private View placeItem;
    private View inviteItem;
    private View birthdayItem;
    private EditText vcCodeEditText;
    private Button submitButton;
    /**
     * Set to true when the background inviter lookup reports a code other than 1; submit then
     * sends an empty inviter instead of the row text.
     */
    private boolean inviterInvalid;
    private ImageView vcCodeRefreshImage;
    private ImageView vcCodeRefreshDrawableImage;
    private ProgressBar vcCodeProgressBar;
    private ImageView avatarView;
    /**
     * True once initViews runs; cleared when the avatar picker returns request code 2160. After
     * that, a missing avatar with an idle upload no longer blocks submit.
     */
    private boolean needAvatar;

    /**
     * The single source of submitted values, keyed by ProfileUtils. The row editors, the presenter
     * and the register API all read or write this same instance.
     */
    private Map<String, String> profileValues = new HashMap<>();
    /**
     * Receives each edited value: it stores the values in profileValues, updates the row text and
     * button state, then copies a new gender or nickname into the cached user page info when it is
     * loaded. Otherwise it only records the gender as the default gender, and Integer.parseInt
     * throws if that value is not numeric.
     */
    private ProfileUtils.ProfileValueListener valueListener = new ProfileUtils.ProfileValueListener() {
        @Override
        public void onValueChanged(ProfileItem type, String text, Object[] values) {
            ProfileUtils.putValuesToMap(type, profileValues, values);
            setItemValue(type, text);
            JSONUserPageInfo userData = UserInfoManager.getManager().getUserPageInfo();
            if (userData != null) {
                if (type == ProfileItem.GENDER && values != null && values.length == 1) {
                    userData.sex = String.valueOf((values[0]));

                } else if (type == ProfileItem.NAME && values != null && values.length == 1) {
                    userData.nickName = (String) (values[0]);
                }
            } else {
                if (type == ProfileItem.GENDER && values != null && values.length == 1) {
                    GenderUtils.setDefaultGender(Integer.parseInt(String.valueOf((values[0]))));
                }
            }
        }
    };

    /**
     * Builds the whole dialog immediately but does not show it; callers show it through getDialog.
     * The listener supplies the launching intent, and submit calls it without a null check, so it
     * must be non-null by the time a complete profile is submitted.
     */
    public ProfilePopUpDialog(Context context, IntentArgumentsListener argumentsListener) {
        this.context = context;
        this.argumentsListener = argumentsListener;
        setupDialog();
    }

    /**
     * Fetches the captcha image asynchronously, sending device headers. Both callbacks run on an
     * OkHttp thread, so every view change is posted to contentView. On failure only the spinner is
     * hidden and the refresh icon shown; the previous image stays.
     */
    private void loadVerifyCode() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ApiUrls.VERIFY_CODE_IMAGE_URL);
        // Newlines are stripped because OkHttp rejects header values that contain line breaks.
        requestBuilder.header("deviceInfo", Env.getDeviceInfo().replace("\n", ""));
        requestBuilder.header("deviceNo", Env.getUuid(context));
        Request request = requestBuilder.build();
        HTHttpManager.getCommonClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Skips UI work once the host Activity is finishing, because the dialog views are
                // about to go away.
                if (isActivityFinishing()) {
                    return;
                }
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        setVerifyCodeVisibility(View.INVISIBLE, View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (isActivityFinishing()) {
                    // The body is never read on this path, so the response is closed to release
                    // its connection.
                    response.close();
                    return;
                }
                Bitmap bitmap = null;
                try {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        byte[] data = responseBody.bytes();
                        // decodeByteArray returns null for bytes it cannot decode; a null bitmap
                        // then clears the image view instead of failing.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }

                } catch (Exception e) {
                    L.error(e);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final Bitmap codeBitmap = bitmap;
                contentView.post(new Runnable() {

                    @Override
                    public void run() {
                        setVerifyCodeVisibility(View.INVISIBLE, View.VISIBLE);
                        vcCodeRefreshImage.setImageBitmap(codeBitmap);
                    }
                });
            }
        });
    }

    /**
     * Walks PROFILE_ITEMS in order and returns the first item whose stored values are missing or
     * include an empty string, or null when every item is filled. For example, with name and
     * gender stored but no birthday in the map, it returns BIRTHDAY; with all seven text items
     * filled and no avatar, it returns AVATAR.
     */
    private ProfileItem findIncompleteItem(Map<String, String> values) {
        for (ProfileItem profileItem : PROFILE_ITEMS) {
            String[] vs = ProfileUtils.getValuesFromMap(profileItem, values);
            if (vs == null) {
                return profileItem;
            }
            for (String v : vs) {
                if (TextUtils.isEmpty(v)) {
                    return profileItem;
                }
            }
        }
        return null;
    }

    /**
     * Puts a hint on only the first empty row, in the order name, gender, birthday, place, height,
     * salary, education. It checks the visible row text, not profileValues; initViews has already
     * set the hint colour to red.
     */
    private void showIncompleteHint() {
        if (TextUtils.isEmpty(((TextView) nameItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) nameItem.findViewById(R.id.list_item_value)).setHint("请完善昵称");
        } else if (TextUtils.isEmpty(((TextView) genderItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) genderItem.findViewById(R.id.list_item_value)).setHint("请完善性别");
        } else if (TextUtils.isEmpty(((TextView) birthdayItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) birthdayItem.findViewById(R.id.list_item_value)).setHint("请完善出生日期");
        } else if (TextUtils.isEmpty(((TextView) placeItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) placeItem.findViewById(R.id.list_item_value)).setHint("请完善居住地");
        } else if (TextUtils.isEmpty(((TextView) heightItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) heightItem.findViewById(R.id.list_item_value)).setHint("请完善身高");
        } else if (TextUtils.isEmpty(((TextView) salaryItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) salaryItem.findViewById(R.id.list_item_value)).setHint("请完善月收入");
        } else if (TextUtils.isEmpty(((TextView) educationItem.findViewById(R.id.list_item_value)).getText())) {
            ((TextView) educationItem.findViewById(R.id.list_item_value)).setHint("请完善学历");
        }
    }

    /**
     * Looks up every view, wires the click handlers, sets the row titles and hints, applies
     * one-time prefilled values, and then starts location in the background. The verification-code
     * block is shown and loaded only when the intent extra verify_code_type equals 1.
     */
    private void initViews(View contentView) {
        View vcCodeRefreshLL = contentView.findViewById(R.id.vc_code_refresh_ll);
        View vcCodeContainer = contentView.findViewById(R.id.vccode_container);
        vcCodeEditText = (EditText) contentView.findViewById(R.id.vc_code_et);
        vcCodeRefreshImage = (ImageView) contentView.findViewById(R.id.vc_code_refresh_iv);
        vcCodeRefreshDrawableImage = (ImageView) contentView.findViewById(R.id.vc_code_refresh_drawable_iv);
        vcCodeProgressBar = (ProgressBar) contentView.findViewById(R.id.vc_code_refresh_pb);
        vcCodeRefreshLL.setOnClickListener(this);
        submitButton = (Button) contentView.findViewById(R.id.submit_info);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (argumentsListener != null) {
                    Intent intent = argumentsListener.getIntent();
                    // When a verification code is required, submitting with an empty code stops
                    // here with a toast, before any statistic is sent.
                    if (intent != null && intent.getIntExtra("verify_code_type", -1) == 1 && TextUtils.isEmpty(vcCodeEditText.getText())) {
                        CustomToast.showThrottledShortToast(context, R.string.profile_incomleted);
                        return;
                    }
                }
                ResponseElkBean statistic = new ResponseElkBean();
                SendStatistic.reportEvent("register_click", "user_register", statistic);
                // submit receives either the first incomplete item or null, and null means
                // everything is present.
                submit(findIncompleteItem(profileValues));
            }
        });
        // One progress dialog is created here and reused by every showProgress call.
        progressDialog = new CustomProgressDialog(context);
        progressDialog.setMessage(R.string.upload_register_info);
        progressDialog.setCanceledOnTouchOutside(false);
        if (argumentsListener != null) {
            Intent intent = argumentsListener.getIntent();
            if (intent != null && intent.getIntExtra("verify_code_type", -1) == 1) {
                vcCodeContainer.setVisibility(View.VISIBLE);
                refreshVerifyCode();
            }
        }
        avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        // On devices with a notch, the status bar height is added to the avatar's existing top
        // margin; the layout params are changed in place.
        if (avatarView.getContext() != null && NotchUtils.hasNotch(avatarView.getContext())) {
            int height = SystemUtils.getStatusBarHeight(avatarView.getContext());
            ((ViewGroup.MarginLayoutParams) avatarView.getLayoutParams()).topMargin += height;
        }
        needAvatar = true;
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAvatarPicker();
                SimpleStatics.reportEventTag(context, "register", "photo");
            }
        });
        NetworkImageFetcher profileImageFetcher = new NetworkImageFetcher(context, null);
        profileImageFetcher.setSize(DpAndPxUtils.dpToPx(80.0F), DpAndPxUtils.dpToPx(80.0F));
        // A stored social avatar URL, when present, is downloaded and uploaded at once, and the
        // avatar background switches to the set state.
        String snsAvatarUrl = PrefHelper.getString2("sns_avatar_url", "");
        boolean avatarSet = false;
        if (!TextUtils.isEmpty(snsAvatarUrl)) {
            loadAvatarFromUrl(snsAvatarUrl);
            avatarSet = true;
        }
        if (avatarSet) {
            avatarView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.register_avatar_set));
        } else {
            avatarView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.register_avatar_unset));
        }
        contentView.findViewById(R.id.changAccount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeAccount();
            }
        });

        nameItem = contentView.findViewById(R.id.name);
        genderItem = contentView.findViewById(R.id.sex);
        salaryItem = contentView.findViewById(R.id.incoming);
        heightItem = contentView.findViewById(R.id.height);
        educationItem = contentView.findViewById(R.id.education);
        placeItem = contentView.findViewById(R.id.place);
        birthdayItem = contentView.findViewById(R.id.birthday);
        inviteItem = contentView.findViewById(R.id.invite);

        // Each row's ProfileItem tag lets the shared onClick open the matching editor; the invite
        // row has no tag and is matched by its id instead.
        nameItem.setTag(ProfileItem.NAME);
        nameItem.setOnClickListener(this);
        genderItem.setTag(ProfileItem.GENDER);
        genderItem.setOnClickListener(this);
        birthdayItem.setTag(ProfileItem.BIRTHDAY);
        birthdayItem.setOnClickListener(this);
        placeItem.setTag(ProfileItem.PLACE);
        placeItem.setOnClickListener(this);
        salaryItem.setTag(ProfileItem.SALARY);
        salaryItem.setOnClickListener(this);
        heightItem.setTag(ProfileItem.HEIGHT);
        heightItem.setOnClickListener(this);
        educationItem.setTag(ProfileItem.EDUCATION);
        educationItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);

        ((TextView) nameItem.findViewById(R.id.list_item_title)).setText("昵称");
        ((TextView) nameItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) genderItem.findViewById(R.id.list_item_title)).setText("性别");
        ((TextView) genderItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) birthdayItem.findViewById(R.id.list_item_title)).setText("出生日期");
        ((TextView) birthdayItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) placeItem.findViewById(R.id.list_item_title)).setText("居住在");
        ((TextView) placeItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) salaryItem.findViewById(R.id.list_item_title)).setText("月收入");
        ((TextView) salaryItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) heightItem.findViewById(R.id.list_item_title)).setText("身高");
        ((TextView) heightItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) educationItem.findViewById(R.id.list_item_title)).setText("学历");
        ((TextView) educationItem.findViewById(R.id.list_item_value)).setHintTextColor(Color.parseColor("#ff645a"));
        ((TextView) inviteItem.findViewById(R.id.list_item_title)).setText("邀请人ID");


        ((TextView) genderItem.findViewById(R.id.list_item_value)).setHint("保存后不可修改");
        ((TextView) birthdayItem.findViewById(R.id.list_item_value)).setHint("保存后不可修改");

        ((TextView) inviteItem.findViewById(R.id.list_item_value)).setHint("选填");
        ((TextView) inviteItem.findViewById(R.id.list_item_value)).setHintTextColor(0xffbdbdbd);

        // The prefilled name is used once: it is written to the row and the map, and the
        // preference is cleared so later dialogs do not prefill it again.
        String ralName = PrefHelper.getString2("pref_key_sns_info_default_name", "");
        if (!TextUtils.isEmpty(ralName)) {
            ((TextView) nameItem.findViewById(R.id.list_item_value)).setText(ralName);
            PrefHelper.putString3("pref_key_sns_info_default_name", "");
            ProfileUtils.putValuesToMap(ProfileItem.NAME, profileValues, ralName);
        }

        // The prefilled gender is handled the same way; the row shows its text form, while the map
        // receives the raw stored value.
        String ralGender = PrefHelper.getString2("pref_key_sns_info_default_gender", "");
        if (!TextUtils.isEmpty(ralGender)) {
            ((TextView) genderItem.findViewById(R.id.list_item_value)).setText(ProfileMapUtils.getGenderText(AppUtil.getApplication(),
                    NumberUtils.parseInt(ralGender)));
            // Clear it immediately.
            PrefHelper.putString3("pref_key_sns_info_default_gender", "");
            ProfileUtils.putValuesToMap(ProfileItem.GENDER, profileValues, ralGender);
        }
        // Runs after the prefill so the button already reflects the prefilled rows.
        refreshSubmitButton();

        // The permission check and the presenter start run on a worker thread, so the presenter
        // field is assigned off the main thread; exceptions from startLocation are printed and
        // ignored.
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                if (PermissionUtil.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                    presenter = new ProfilePopUpPresenter(context, ProfilePopUpDialog.this, profileValues);
                    try {
                        presenter.startLocation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reports register step 2, picks the notch or plain full-screen style, inflates the layout and
     * wires everything before setContentView. Touch-outside and back both leave the dialog open;
     * back instead triggers changeAccount.
     */
    private void setupDialog() {
        AnchorUtil.reportRegisterStep(context, 2);
        boolean hasNotch = false;
        if (context instanceof Activity) {
            hasNotch = CutoutUtil.hasCutout((Activity) context);
        } else {
            hasNotch = NotchUtils.hasNotch(context);
        }

        // The style depends only on cutout detection: the Activity-based check when the context is
        // an Activity, otherwise NotchUtils.
        dialog = new CustomDialog(context, 0, hasNotch ? R.style.Profile_Dialog_Fullscreen_Notch : R.style.Profile_Dialog_Fullscreen);
        contentView = LayoutInflater.from(context).inflate(R.layout.register_layout, null);
        contentView.invalidate();
        initViews(contentView);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press sends both ACTION_DOWN and ACTION_UP, so acting only on UP runs
                // changeAccount once. Returning false does not consume the key, but the dialog is
                // not cancelable anyway.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    changeAccount();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // On dismiss, the stored subscription and the presenter are released if they
                // exist.
                if (subscription != null) {
                    subscription.dispose();
                }
                if (presenter != null) {
                    presenter.release();
                }
            }
        });
    }

    /**
     * Returns true only when all seven rows show non-empty text. The avatar, the inviter and the
     * profileValues map are not checked, so the button can be enabled while findIncompleteItem
     * still reports AVATAR.
     */
    private boolean isInfoComplete() {
        if (TextUtils.isEmpty(((TextView) genderItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) nameItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) birthdayItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) placeItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) salaryItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) heightItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        if (TextUtils.isEmpty(((TextView) educationItem.findViewById(R.id.list_item_value)).getText())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true unconditionally, so submit's idle-avatar branch always goes on to the
     * needAvatar check.
     */
    private boolean hasAvatar() {
        return true;
    }

    /**
     * Non-Activity contexts are treated as never finishing.
     */
    private boolean isActivityFinishing() {
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else {
            return false;
        }
    }

    /**
     * Runs on the main thread with either the server response or null, where null means the call
     * failed or returned nothing. Codes 1 and 704 take the success path, which is the only path
     * that returns early after a non-null result. So the confirm_fail event at the end is reported
     * for 410, 558 and every other code.
     */
    private void handleSubmitResult(@Nullable JSONBase base, String errorLog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            // When the Activity is finishing, it returns before hiding the progress dialog or
            // reporting anything.
            return;
        }
        if (base == null) {
            showProgress(false);
            // Failures with no response are reported with code -101 and the captured stack trace
            // as the message.
            ResponseElkBean statistic = new ResponseElkBean().setResponseCode("-101").setErrmsg(errorLog);
            SendStatistic.reportEvent("register_error", "user_register", statistic);
            CustomToast.showShortToast(R.string.common_error);
            return;
        }
        // The string code is parsed with NumberUtils, and the progress dialog is hidden for every
        // non-null result before branching.
        int errorCode = NumberUtils.parseInt(base.code);
        showProgress(false);
        if (errorCode == 1 || errorCode == 704) {
            // A phone verify state of 1 is promoted to 2; any other stored state is left as it is.
            int state = PrefHelper.getInt2("phone_verify_state", 0);
            if (state == 1) {
                PrefHelper.putInt2("phone_verify_state", 2);
            }
            // The new-user flag key includes the current session token, so it applies to this
            // session's account.
            PrefHelper.putBoolean3("pref_key_is_new_user" + Utils.getSessionToken(), true);
            SimpleStatics.reportUserEvent(context, "register", "confirm_success");
            AnchorUtil.report(context, "ktcomp", "ktcomp");
            AnchorUtil.reportRegisterStep(context, 6);
            AnchorUtil.reportRegisterComplete(context);
            ResponseElkBean statistic = new ResponseElkBean();
            SendStatistic.reportEvent("register_success", "user_register", statistic);
            CustomToast.showThrottledShortToast(context, R.string.complete_info);
            // Load user's page info.
            UserInfoManager.getManager().loadUserPageInfo();
            NewerIntroductionFragment.start(context, true);
            // Close the register dialog.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    ProfileTaskHelper.profileComplete = true;
                    StepHelper.setStep(context, 3);
                    SFBridgeManager.send(1100);
                }
            }, 300);
            return;
        } else if (errorCode == 410) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            customDialog.setMessageRes(R.string.register_restriction);
            customDialog.setRightButton(R.string.txt_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The top Activity is captured when the button is pressed, before the login
                    // screen is started.
                    Activity activity = FloatLifecycle.getTopActivity();
                    Intent intent = SingleFragmentHelper.createIntentByName(context, LoginFragment.class.getName(),
                            "LoginFragment", null, null, BaseFragmentActivity.class);
                    context.startActivity(intent);
                    // After 300 ms this dialog is dismissed, and the captured Activity is finished
                    // only if it is a MainActivity that is not already finishing.
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProfilePopUpDialog.this.dialog.dismiss();
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            if (activity instanceof MainActivity) {
                                activity.finish();
                            }
                        }
                    }, 300);
                }
            });
            customDialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
            customDialog.show();
        } else if (errorCode == 558) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setCancelable(false);
            // The server's error text is preferred; an empty one falls back to the age-limit
            // string resource.
            String err = TextUtils.isEmpty(base.apiErrorMessage) ? ResUtil.getString(R.string.register_age_limit) : base.apiErrorMessage;
            customDialog.setMessage(err);
            customDialog.setRightButtonText("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The exit button kills the app process outright.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            customDialog.setLeftButtonText("选错了", null);
            customDialog.show();
        } else {
            // Other codes report the raw server code and message, then show the server message, or
            // a fixed fallback text when it is empty.
            ResponseElkBean statistic = new ResponseElkBean()
                    .setResponseCode(base.code)
                    .setErrmsg(base.apiErrorMessage);
            SendStatistic.reportEvent("register_error", "user_register", statistic);
            if (base != null && !TextUtils.isEmpty(base.apiErrorMessage)) {
                CustomToast.showTextImmediately(context, base.apiErrorMessage);
            } else {
                CustomToast.showTextImmediately(context, "注册花田用户失败");
            }
        }
        SimpleStatics.reportEventTag(context, "register", "confirm_fail");
    }

    /**
     * Writes the display text into the row for the seven text items; other items such as AVATAR
     * change nothing here. The button state is refreshed in every case.
     */
    private void setItemValue(ProfileItem item, String text) {
        switch (item) {
            case GENDER:
                ((TextView) genderItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case BIRTHDAY:
                ((TextView) birthdayItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case PLACE:
                ((TextView) placeItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case SALARY:
                ((TextView) salaryItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case HEIGHT:
                ((TextView) heightItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case EDUCATION:
                ((TextView) educationItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            case NAME:
                ((TextView) nameItem.findViewById(R.id.list_item_value)).setText(text);
                break;
            default:
                break;
        }
        refreshSubmitButton();
    }

    /**
     * Wraps loadVerifyCode so an exception raised while building or enqueuing the request is
     * logged instead of thrown into a click handler.
     */
    private void refreshVerifyCode() {
        try {
            loadVerifyCode();
        } catch (Exception e) {
            L.error(e);
        }
    }

    /**
     * Exceptions from show or dismiss, such as a window that is no longer attached, are logged and
     * swallowed.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    /**
     * Downloads the image at the URL, saves it at full quality to the shared temp picture path and
     * uploads that file; a null bitmap stops the chain silently.
     */
    private void loadAvatarFromUrl(String url) {
        ImageLoaderApi.Default.fromUrl(url).loadAsync(new ImageLoaderApi.DefaultOnLoadCallback() {
            @Override
            public void onLoadStart(String url) {

            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                String defaultIconPath = Constant.tempPicPath;
                ImgUtils.saveBitmapToFile(bitmap, defaultIconPath, 100);
                uploadAvatar(defaultIconPath);
            }
        });
    }

    /**
     * Shows the picked image, then uploads it on the IO scheduler and handles the result on the
     * main scheduler, driving uploadState. It returns early when the Activity is finishing, when
     * the path is empty (with a toast and a statistic) or while another upload is LOADING. Without
     * a network it only shows a toast and leaves uploadState unchanged.
     */
    private void uploadAvatar(final String path) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!StringUtils.isEmpty(path)) {
            if (uploadState == PhotoUploadTaskState.LOADING) {
                CustomToast.showShortToast(R.string.uploading_photo_tips);
                return;
            }
            avatarView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.register_avatar_set));

            // show the picked avatar
            Builder reqBuilder = ImageLoaderApi.Default.fromContext(avatarView.getContext());
            reqBuilder.setAnimated(true);
            reqBuilder.setUrl("");
            reqBuilder.into(avatarView);
            reqBuilder = ImageLoaderApi.Default.fromContext(avatarView.getContext());
            reqBuilder.setAnimated(true);
            reqBuilder.setUrl(path);
            reqBuilder.into(avatarView);

            final String[] paths = {path};
            if (!NetworkUtils.isNetworkAvailable()) {
                CustomToast.showShortToast(R.string.net_err);
            } else {
                uploadState = PhotoUploadTaskState.LOADING;
                // Clearing the flag keeps a submit requested during an earlier upload from firing
                // when this new upload completes.
                submitAfterUpload = false;
                Single.create(new SingleOnSubscribe<HashMap<String, Object>>() {
                    @Override
                    public void subscribe(SingleEmitter<HashMap<String, Object>> emitter) throws Exception {

                        HashMap<String, Object> hashMap = ProfileDataApi.uploadImage(context, paths[0]);
                        emitter.onSuccess(hashMap);
                    }
                }).subscribeOn(SchedulerProvider.getIoScheduler())
                        .observeOn(SchedulerProvider.getMainScheduler())
                        .subscribe(new Consumer<HashMap<String, Object>>() {
                            @Override
                            public void accept(HashMap<String, Object> data) throws Exception {
                                ResponseElkBean statistic = new ResponseElkBean();
                                try {
                                    // The result value is stored before the code is checked, and
                                    // an exception from storing it is recorded in the statistic
                                    // rather than ending the callback.
                                    ProfileUtils.putValuesToMap(ProfileItem.AVATAR,
                                            profileValues, Utils.getStringValue(data, "result"));
                                } catch (Exception e) {
                                    L.error(e);
                                    statistic.setErrmsg(L.getStackTraceString(e));
                                }
                                int errorCode = HashMapUtils.getInt(data, "code", -1);
                                // Any code other than 1, including the -1 default when no code is
                                // present, counts as a failure; a pending submit is cancelled and
                                // its progress dialog hidden.
                                if (errorCode != 1) {
                                    uploadState = PhotoUploadTaskState.FAILED;
                                    if (submitAfterUpload) {
                                        showProgress(false);
                                        submitAfterUpload = false;
                                    }
                                    CustomToast.showShortToast(R.string.upload_avatar_fail);
                                    statistic.setResponseCode(String.valueOf(errorCode));
                                    SendStatistic.reportEvent("register_avatar_error", "user_register", statistic);
                                } else {
                                    uploadState = PhotoUploadTaskState.SUCCESS;
                                    // On success, a pending submit resumes by checking
                                    // profileValues again, which now holds the stored result.
                                    if (submitAfterUpload) {
                                        submit(findIncompleteItem(profileValues));
                                    }
                                    statistic.setExtra("mWillTriggerSubmitBasicInfo: " + String.valueOf(submitAfterUpload));
                                    SendStatistic.reportEvent("register_avatar_success", "user_register", statistic);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Errors thrown during the upload cancel a pending submit in the
                                // same way as a failed code.
                                uploadState = PhotoUploadTaskState.FAILED;
                                if (submitAfterUpload) {
                                    showProgress(false);
                                    submitAfterUpload = false;
                                }
                                CustomToast.showShortToast(R.string.upload_avatar_fail);
                                ResponseElkBean statistic = new ResponseElkBean();
                                statistic.setErrmsg(L.getStackTraceString(throwable));
                                SendStatistic.reportEvent("register_avatar_error", "user_register", statistic);
                            }
                        });
            }
        } else {
            CustomToast.showShortToast(R.string.fail_to_get_photo);
            ResponseElkBean statistic = new ResponseElkBean();
            statistic.setErrmsg("path is empty");
            SendStatistic.reportEvent("register_avatar_error", "user_register", statistic);
        }
    }

    /**
     * Opens the avatar picker only when the context is a FragmentActivity; otherwise nothing
     * happens. Request code 2141 with an image_path extra starts an upload, and 2160 clears
     * needAvatar; other codes are ignored.
     */
    private void openAvatarPicker() {
        if (context instanceof FragmentActivity) {
            Intent intent = new Intent(context, UploadAvatarActivity.class);
            intent.putExtra("channel_from", "register_key");
            intent.putExtra("crop_just_call_back", true);
            ((FragmentActivity) context).startActivityForResult(intent, new ResultAction() {

                @Override
                public void onResult(int requestCode, Intent data) {
                    if (requestCode == 2141) {
                        if (data != null) {
                            String path = data.getStringExtra("image_path");
                            uploadAvatar(path);
                        }
                    } else if (requestCode == 2160) {
                        needAvatar = false;
                    }
                }
            });
        }
    }

    /**
     * Sends one statistic tag per edited row; PLACE and BIRTH_PLACE share the residence tag, and
     * unlisted items send nothing.
     */
    private void sendItemStatistic(ProfileItem item) {
        switch (item) {
            case GENDER:
                SimpleStatics.reportEventTag(context, "register", "gender");
                break;
            case BIRTHDAY:
                SimpleStatics.reportEventTag(context, "register", "birth");
                break;
            case PLACE:
            case BIRTH_PLACE:
                SimpleStatics.reportEventTag(context, "register", "residence");
                break;
            case HEIGHT:
                SimpleStatics.reportEventTag(context, "register", "height");
                break;
            case SALARY:
                SimpleStatics.reportEventTag(context, "register", "salary");
                break;
            case EDUCATION:
                SimpleStatics.reportEventTag(context, "register", "education");
                break;
            case NAME:
                SimpleStatics.reportEventTag(context, "register", "name");
                break;
            default:
                break;
        }
    }

    /**
     * The argument order is spinner first, then refresh icon: loading is (VISIBLE, INVISIBLE) and
     * done is (INVISIBLE, VISIBLE).
     */
    private void setVerifyCodeVisibility(int progress, int drawable) {
        vcCodeProgressBar.setVisibility(progress);
        vcCodeRefreshDrawableImage.setVisibility(drawable);
    }

    /**
     * The enabled state and the background are switched together, based only on isInfoComplete.
     */
    private void refreshSubmitButton() {
        if (isInfoComplete()) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.register_button_new);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.login_button_disabled);
        }
    }

    /**
     * With null it registers: it shows progress, collects the inviter and mobile number, and calls
     * the register API off the main thread. A non-null item that is not AVATAR only shows the row
     * hint. For AVATAR the action depends on uploadState: FAILED shows a toast, IDLE opens the
     * picker or submits without an avatar, and LOADING waits; SUCCESS has no branch, so nothing
     * happens.
     */
    private void submit(ProfileItem incompleteItem) {
        if (incompleteItem == null) {
            showProgress(true);
            SimpleStatics.reportEventTag(context, "register", "confirm");
            CharSequence inviter = ((TextView) inviteItem.findViewById(R.id.list_item_value)).getText();
            // An empty inviter, or one the lookup flagged invalid, is sent as an empty string.
            if (TextUtils.isEmpty(inviter) || inviterInvalid) {
                inviter = "";
            }
            String inviteValue = inviter.toString();

            Intent intent = argumentsListener.getIntent();
            String mobileNum = "";
            if (intent != null) {
                // A missing intent or extra yields an empty mobile number, never null.
                mobileNum = intent.getStringExtra("verify_mobile_num");
            }
            if (mobileNum == null) {
                mobileNum = "";
            }
            final String finalInviteValue = inviteValue;
            final String finalMobileNum = mobileNum;
            Single.create(new SingleOnSubscribe<JSONBase>() {
                @Override
                public void subscribe(SingleEmitter<JSONBase> emitter) {
                    JSONBase base = ProfileDataApi.registerWithInvite(context,
                            finalInviteValue, finalMobileNum, vcCodeEditText.getText().toString(), profileValues);
                    // A null API result is turned into an error, so handleSubmitResult receives
                    // null along with a stack trace.
                    if (base != null) {
                        emitter.onSuccess(base);
                    } else {
                        emitter.onError(new IllegalStateException("the submit info result is not return"));
                    }
                }
            })
                    .compose(SchedulerProvider.ioToMainTransformer())
                    .subscribe(new SingleObserver<JSONBase>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(JSONBase s) {
                            handleSubmitResult(s, "");
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleSubmitResult(null, L.getStackTraceString(e));
                        }
                    });
        } else {
            if (incompleteItem == ProfileItem.AVATAR) {
                if (uploadState == PhotoUploadTaskState.FAILED) {
                    CustomToast.showShortToast(R.string.upload_photo_failed_tips);
                    SendStatistic.reportEvent("register_error",
                            "user_register", new ResponseElkBean().setErrmsg("task_fail"));
                } else if (uploadState == PhotoUploadTaskState.IDLE) {
                    if (hasAvatar()) {
                        // When needAvatar is still true, the picker opens and a toast asks for an
                        // avatar; after the picker clears it, submit(null) registers without one.
                        if (needAvatar) {
                            openAvatarPicker();
                            CustomToast.showThrottledShortToast(context, R.string.need_avatar);

                        } else {
                            submit(null);
                        }
                    } else {
                        CustomToast.showThrottledShortToast(context, R.string.no_avatar);
                        String no_avatar = ResUtil.getString(R.string.no_avatar);
                        SendStatistic.reportEvent("register_error",
                                "user_register", new ResponseElkBean().setErrmsg(no_avatar));
                    }
                } else if (uploadState == PhotoUploadTaskState.LOADING) {
                    // submit once the running avatar upload succeeds
                    showProgress(true);
                    submitAfterUpload = true;
                }
            } else {
                showIncompleteHint();
            }
        }
    }

    /**
     * Hides progress and opens the login route before finishing the host Activity. It then clears
     * the cache without a toast and logs out; the dialog is dismissed and the Activity finished
     * only when the context is an Activity.
     */
    private void changeAccount() {
        final SettingFragment.ClearCacheTask clearTask = new SettingFragment.ClearCacheTask(context);
        clearTask.showToast = false;
        showProgress(false);
        Router.build("login")
                .navigate(context);
        if (context instanceof Activity) {
            dialog.dismiss();
            ((Activity) context).finish();
        }
        clearTask.execute();
        AccountUtils.logout(null);

        SimpleStatics.reportEventTag(context, "register", "change_account");
    }

    /**
     * The constructor never shows the dialog, so callers use this to show it.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Reads the visible place row text, not profileValues.
     */
    public boolean isPlaceEmpty() {
        return TextUtils.isEmpty(((TextView) placeItem.findViewById(R.id.list_item_value)).getText());
    }

    /**
     * The invite row opens an inviter dialog, the refresh row reloads the captcha, and any other
     * view with a ProfileItem tag opens that item's editor.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.invite) {
            SimpleStatics.reportEventTag(v.getContext(), "register", "inviter");
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                // Toggles the soft keyboard so it is ready for the inviter field.
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            final CustomDialog customDialog = new CustomDialog(context);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.setDialogTitle("邀请人ID");
            customDialog.setCustomViewRes(R.layout.set_name_layout);
            // Automatic dismissal is turned off for all three buttons, so each handler hides the
            // keyboard and dismisses the dialog itself.
            customDialog.setRightNoAutoDismiss();
            customDialog.setCenterNoAutoDismiss();
            customDialog.setLeftNoAutoDismiss();
            final EditText inviterInput = (EditText) customDialog.findViewById(R.id.name_text);
            String content = ((TextView) inviteItem.findViewById(R.id.list_item_value)).getText().toString();
            if (!TextUtils.isEmpty(content)) {
                inviterInput.setText(content);
            }
            customDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entered ID is shown immediately and treated as valid until the
                    // background lookup answers. Only a present code other than 1 marks it
                    // invalid; for example {"code":0} sets the flag, while a map without a code or
                    // a failed request leaves it cleared.
                    inviterInvalid = false;
                    final String inviterId = inviterInput.getText().toString();
                    ((TextView) inviteItem.findViewById(R.id.list_item_value)).setText(inviterId);

                    InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null) {
                        inputMgr.hideSoftInputFromWindow(inviterInput.getWindowToken(), 0);
                        inputMgr.hideSoftInputFromWindow(inviterInput.getApplicationWindowToken(), 0);
                    }
                    customDialog.dismiss();
                    Single.create(new SingleOnSubscribe<HashMap<String, Object>>() {
                        @Override
                        public void subscribe(SingleEmitter<HashMap<String, Object>> emitter) throws Exception {
                            HashMap<String, Object> map = ProfileDataApi.getUserByUrl(context, inviterId);
                            emitter.onSuccess(map);
                        }
                    }).subscribeOn(SchedulerProvider.getIoScheduler())
                            .observeOn(SchedulerProvider.getMainScheduler())
                            .subscribe(new SingleObserver<HashMap<String, Object>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onSuccess(HashMap<String, Object> map) {
                                    if (map.get("code") != null && HashMapUtils.getInt(map, "code", 0) != 1) {
                                        inviterInvalid = true;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                }
            });
            customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null) {
                        inputMgr.hideSoftInputFromWindow(inviterInput.getWindowToken(), 0);
                        inputMgr.hideSoftInputFromWindow(inviterInput.getApplicationWindowToken(), 0);
                    }
                    dialog.dismiss();
                }
            });
            customDialog.setLeftButton(R.string.negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMgr != null) {
                        inputMgr.hideSoftInputFromWindow(inviterInput.getWindowToken(), 0);
                        inputMgr.hideSoftInputFromWindow(inviterInput.getApplicationWindowToken(), 0);
                    }
                    dialog.dismiss();

                }
            });
            customDialog.show();
        } else if (v.getId() == R.id.vc_code_refresh_ll) {
            // Shows the spinner and hides the refresh icon; loadVerifyCode's callbacks swap them
            // back when the request ends either way.
            setVerifyCodeVisibility(View.VISIBLE, View.INVISIBLE);
            refreshVerifyCode();
        } else {
            // Editors need an Activity context and a tagged row; anything else only shows an error
            // toast. The edited value comes back through valueListener.
            if (context instanceof Activity && v.getTag() instanceof ProfileItem) {
                ProfileUtils.showEditor((Activity) context, (ProfileItem) v.getTag(),
                        false, valueListener, profileValues, false);
                sendItemStatistic((ProfileItem) v.getTag());
            } else {
                CustomToast.showShortToast(R.string.other_error);
            }
        }
    }

    /**
     * Supplies the launching intent; it is read in initViews and again on each submit for the
     * verification-code type and the mobile number.
     */
    public interface IntentArgumentsListener {
        public Intent getIntent();
    }

    /**
     * Starts IDLE; each upload sets LOADING, and its result sets SUCCESS or FAILED. A later upload
     * can start from either end state.
     */
    enum PhotoUploadTaskState {
        IDLE, LOADING, SUCCESS, FAILED
    }

    /**
     * Clickable text span that opens one of three legal pages in a SimpleWebFragment: type 0 is
     * the terms URL, type 1 a fixed page, and any other value the privacy URL.
     */
    public static class PrivacyTerms extends ClickableSpan {
        private Context context;
        private int urlType;

        public PrivacyTerms(int type, Context context) {
            urlType = type;
            this.context = context;
        }

        @Override
        public void onClick(@NonNull View widget) {
            String url = "";
            if (urlType == 0) {
                url = ApiUrls.TERMS_URL;
            } else if (urlType == 1) {
                url = "https://terms.example/webapp/special/legal/index.html?style=E";

            } else {
                url = ApiUrls.PRIVACY_URL;
            }
            Bundle params = new Bundle();
            params.putString("bundle_url", url);
            params.putString("key_from", "profileDialog");
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    SimpleWebFragment.class.getName(), "SimpleWebFragment", params, null, BaseFragmentActivity.class);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Keeps the default link styling from ClickableSpan but removes the underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

}
