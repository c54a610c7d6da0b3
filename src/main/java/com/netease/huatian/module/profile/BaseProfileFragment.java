/*
 * Gives each editable personal-profile item its own edit dialog and uploads the result.
 * setProfileValue maps a SET_* key to a dialog method. That method reads the current text and key
 * indices through ProfileTableUtils, shows a picker, and on confirm writes the new text and
 * indices back with ProfileTableUtils.updateProfileValue before calling onItemValueChanged. That
 * hands ProfileDataApi.updateProfile to ThreadHelp.execute; on failure an error is shown and the
 * old value may be written back, and on success mHandler calls the empty updateDetailItemValueHook
 * so the row can be refreshed. Nicknames first pass a CheckNameLoader, and initViews must fill
 * mTitles before any dialog opens, because every dialog title is mTitles[key].
 */
package com.netease.huatian.module.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.CityTableUtils;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HashMapLoader;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.AgeRangeDialog;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.DatePickerDialog;
import com.netease.huatian.view.HeightRangeDialog;
import com.netease.huatian.view.IncomeRangeDialog;
import com.netease.huatian.view.PlacePickerDialog;
import com.netease.huatian.view.ReqPlacePickDialog;
import com.netease.huatian.view.wheel.ArrayWheelAdapter;
import com.netease.huatian.view.wheel.WheelView;

import java.util.HashMap;
import java.util.Vector;

/**
 * 对应各种个人资料设置项的处理，对每一个设置项独立的修改弹出框，供其子类使用
 * 
 */
public class BaseProfileFragment extends BaseLoaderFragment {
    /**
     * Sentinel that can be stored as the nickname value. setName returns at once while the stored
     * name equals it, and a typed name equal to it or to NAME_INVALIDE is rejected on confirm.
     */
    public static final String CHECKING_NAME = "checking_name";
    /**
     * Loader id for the nickname check. onCreateLoader builds a CheckNameLoader only for this id,
     * and onDestroyView and both cancel paths of setName destroy it.
     */
    public static final int CHECK_NAME_LOADER = 0;
    /**
     * Preference key under which setIndustry saves the current post key before it replaces the
     * post with the placeholder text.
     */
    public static final String LAST_POST = "last_post";
    public static final int AVATAR_FLAG = 27;
    /**
     * What codes for messages sent to mHandler. UPDATE_VALUE_SUCCESS carries a MsgBean in obj and
     * the key in arg1; UPDATE_POST carries nothing.
     */
    private final int UPDATE_VALUE_SUCCESS = 0;
    private final int UPDATE_POST = 1;
    private final int RESTART_GET_ALL_TAGS = 3;
    /**
     * mNickName holds the name last confirmed in setName, and CheckNameLoader is built from it.
     * mNameView and previousNickname keep the row and the old name for the same round trip, so
     * only one nickname check is tracked at a time.
     */
    private String mNickName;
    protected String mUserId;
    /**
     * Holds the most recent CustomDialog; each dialog method overwrites it, and setName's
     * listeners reach the open dialog through BaseProfileFragment.this.dialog.
     */
    protected CustomDialog dialog;
    private View mNameView;
    private String previousNickname;

    /**
     * Dialog instances kept across calls. setBirthday, setReqPlace and the three range setters
     * check their field and return early while an earlier dialog is still showing; pickerDialog is
     * only reassigned, never checked.
     */
    protected PlacePickerDialog pickerDialog;
    ReqPlacePickDialog reqPlacePickDialog;
    IncomeRangeDialog incomeRangeDialog;
    HeightRangeDialog heightRangeDialog;
    AgeRangeDialog ageRangeDialog;
    DatePickerDialog datePickerDialog;
    /**
     * Item keys. For every key that opens a dialog, the key is also the index into mTitles, so the
     * order of R.array.detail_items must line up with these numbers.
     */
    public static final int SET_GENDER = 0;
    public static final int SET_NAME = 1;
    public static final int SET_BIRTHDAY = 2;
    public static final int SET_PLACE = 3;
    public static final int SET_HEIGHT = 4;
    public static final int SET_INCOME = 5;
    public static final int SET_DEGREE = 6;
    public static final int SET_SCHOOL = 7;
    public static final int SET_INDUSTRY = 8;
    public static final int SET_POST = 9;
    public static final int SET_COMPANY = 10;
    public static final int SET_STATUS = 11;
    public static final int SET_HOUSE = 12;
    public static final int SET_CAR = 13;
    public static final int SET_WEIGHT = 14;
    public static final int SET_NATIONALITY = 15;
    public static final int SET_BIRTHPALACE = 16;
    public static final int SET_CONSTELLATION = 17;
    public static final int SET_BLOOD = 18;
    public static final int SET_MCROBLOG = 19;
    // url
    public static final int SET_URL = 20;

    public static final int SET_REQ_AGE = 21;
    public static final int SET_REQ_PLACE = 22;
    public static final int SET_REQ_HEIGHT = 23;
    public static final int SET_REQ_DEGREE = 24;
    public static final int SET_REQ_INCOME = 25;
    public static final int SET_AVATAR = 26;
    public static final int SET_WORK_TIME = 27;
    public static final int SET_SMOKING = 28;
    public static final int SET_DRINKING = 29;
    public static final int SET_MARRIGE_TIME = 30;
    public static final int SET_CHILDREN = 31;
    public static final int SET_WITH_PARENTS = 32;
    public static final int SET_HOUSEWORK = 33;
    public static final int SET_FANANICAL = 34;
    public static final int SET_COOKING = 35;
    public static final int SET_REQ_MATCH = 36;
    public static final int SET_REQ_INDUSTRY =37;
    public static final int SET_REQ_BIRTHPALACE = 38;
    public static final int SET_REQ_HOUSE = 39;
    public static final int SET_REQ_CAR = 40;
    public static final int SET_REQ_CONSTELLATION = 41;
    public static final int SET_REQ_NATIONALITY = 42;
    public static final int SET_REQ_STATUS = 43;

    /**
     * Keys 44 to 53 have no case in setProfileValue, so passing one of them there does nothing.
     */
    public static final int VIP_LEVEL = 44;
    public static final int HUTIAN_ICON = 45;
    public static final int BUY_ZXD = 46;
    public static final int BUY_AJMD = 47;
    public static final int BUY_PRX = 48;
    public static final int BUY_TMZ = 49;
    
    public static final int PRESEND_ZXD = 50;
    public static final int PRESEND_AJMD = 51;
    public static final int PRESEND_PRX = 52;
    public static final int PRESEND_TMZ = 53;
    
    public static final int SET_HUKOU = 54;
    public static final int SET_ARRANGE_IN_FAMILY = 55;
    public static final int SET_HAS_CHILDREN = 56;
    public static final int SET_ZODIAC = 57;
    public static final int SET_RELIGION = 58;
    public static final int SET_LOOKING_FOR = 59;

    public static final int DOU_BAN = 60;
    public static final int MONO_LOG = 61;

    /**
     * These two are also matched as the literals 62 and 63 inside setReqValues, so renumbering
     * them means changing that method too.
     */
    public static final int SET_REQ_LOGINTIME = 62;
    public static final int SET_REQ_CREDIT = 63;

    /**
     * Static, so one array is shared by all instances and filled by whichever instance last ran
     * initViews; it is null before that, and each dialog method indexes it by key.
     */
    public static String[] mTitles;

    Vector<Integer> mUpdatedMateIndexs = new Vector<>();

    public Context mContext;
    private boolean mUserDataChanged;

    public static final String NAME_INVALIDE = "name_invalid";

    /**
     * Written inside the Runnable passed to ThreadHelp.execute, hence volatile. It starts true,
     * and the text form of updateProfile only reassigns it while it is still true, so that method
     * never turns false back into true.
     */
    protected volatile boolean isCompleteGreet = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUserId is read once here and is the owner id passed to every updateProfileValue call.
        // mContext is the host activity, used for dialogs, strings and resource arrays.
        mUserId = Utils.getUserId(getActivity());
        mContext = this.getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the nickname-check loader together with the view, so a check started in setName
        // does not outlive it.
        destroyLoader(CHECK_NAME_LOADER);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void initViews(View root) {
        // Must run before any dialog method. A key at or beyond the length of detail_items would
        // throw here when its dialog opens.
        mTitles = mContext.getResources().getStringArray(R.array.detail_items);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle bundle) {
        // Only the nickname check is built here, and other ids go to the base class. The loader
        // copies mNickName when it is created, so setName assigns mNickName before it calls
        // startMapLoader.
        if (id != CHECK_NAME_LOADER) {
            return super.onCreateLoader(id, bundle);
        }
        return new CheckNameLoader(getActivity(), mNickName);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, Object>> loader) {
        super.onLoaderReset(loader);
    }

    /**
     * Loader that sends a single nickname to ProfileDataApi.checkNickName in loadInBackground and
     * hands the response map to onLoadFinished. It keeps its own copy of the name, so later
     * changes to mNickName do not affect a running check.
     */
    public static class CheckNameLoader extends HashMapLoader {

        String nickName;

        @Override
        public HashMap<String, Object> loadInBackground() {
            return checkName();
        }

        public CheckNameLoader(Context context, String nickName) {
            super(context);
            this.nickName = nickName;
        }

        public HashMap<String, Object> checkName() {
            return ProfileDataApi.checkNickName(getContext(), nickName);
        }
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> body) {
        // A code of 1 means the name passed, and the full profile upload starts with
        // previousNickname kept for rollback. Any other code shows the server's apiErrorMessage
        // and writes previousNickname back with index -1, undoing the write setName made before
        // the check.
        if (loader.getId() == CHECK_NAME_LOADER) {
            if (Utils.getCodeFromMap(body) == 1) {
                onItemValueChanged(new ValueChangedBean(SET_NAME, mNickName, previousNickname), mNameView);
            } else {
                CustomToast.showThrottledShortText(getActivity(), (String) body.get("apiErrorMessage"));
                ProfileTableUtils.updateProfileValue(getActivity(), mUserId, SET_NAME, previousNickname, -1);
            }
        }

    }

    /**
     * Two check boxes act as a pair. Stored key 1 checks male and 2 checks female; any other key
     * leaves both clear. Confirm writes the matching text with key 1 or 2 and uploads through the
     * text form of onItemValueChanged with no previous value, so a failed upload shows the error
     * but keeps the new gender.
     */
    @SuppressWarnings({ "static-access", "deprecation" })
    public void setGender(final int key, final View view) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_gender);
        final CheckBox male = (CheckBox) dialog.findViewById(R.id.male);
        final CheckBox female = (CheckBox) dialog.findViewById(R.id.female);
        int gender = ProfileTableUtils.getProfileKeys(mContext, key)[0];
        if (gender == 1) {
            male.setChecked(true);
        } else if (gender == 2) {
            female.setChecked(true);
        }
        // Each listener sets the other box to the opposite state. CompoundButton only notifies on
        // a real change, so the pair settles after one bounce: turning male on turns female off,
        // and turning male off turns female on.
        male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                female.setChecked(!isChecked);
            }
        });
        female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                male.setChecked(!isChecked);
            }
        });
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If neither box was ever checked, confirm writes nothing and starts no upload.
                if (male.isChecked()) {
                    ProfileTableUtils.updateProfileValue(mContext, mUserId, key, mContext.getString(R.string.male),
                            1);
                    onItemValueChanged(key, null, mContext.getString(R.string.male), view);
                } else if (female.isChecked()) {
                    ProfileTableUtils.updateProfileValue(mContext, mUserId, key, mContext.getString(R.string.female),
                            2);
                    onItemValueChanged(key, null, mContext.getString(R.string.female), view);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    /**
     * Free-text editor used for school and company. A stored value equal to the not_set text or to
     * a single space counts as empty, so the field opens blank in both cases.
     */
    @SuppressWarnings("static-access")
    public void setInputItem(final int key, final View view) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile_edit);
        final EditText inputEditText = (EditText) dialog.findViewById(R.id.input);
        String inputValue = ProfileTableUtils.getProfileValueOrEmpty(mContext, key);
        final String finalValue = ResUtil.getString(R.string.not_set).equals(inputValue) ? "" : inputValue;
        final String previousValueCopy = finalValue.equals(" ") ? "" : finalValue;
        if (!TextUtils.isEmpty(previousValueCopy)) {
            inputEditText.setText(previousValueCopy);
            inputEditText.setSelection(previousValueCopy.length());
        }
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = inputEditText.getText().toString();
                // An empty entry is stored as a single space, not an empty string, and the reading
                // code above turns that space back into a blank field. Example: the user clears
                // "abc" and confirms, " " is written, and the next open shows an empty box.
                if (value.equals("")) {
                    value = " ";
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, -1);
                // The bean holds the old text, and its two indices stay at -1. If the upload
                // fails, the bean form of updateProfile writes the old text back with the key pair
                // {-1, -1}.
                onItemValueChanged(new ValueChangedBean(key, value, previousValueCopy), view);
                // Confirm, the cancel button and back each hide the keyboard that setProfileValue
                // toggled open before showing this dialog.
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });
        dialog.setLeftButton(R.string.logoff_alert_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        }).show();

    }

    /**
     * Number editor for weight. A stored "0" means unset and opens an empty field.
     * setManualDismiss keeps the dialog open after confirm, so an out-of-range entry can be
     * corrected; the confirm handler closes the dialog itself only after a valid value is written
     * and the upload is queued.
     */
    @SuppressWarnings("static-access")
    public void setWeight(final int key, final View view) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile_weight);
        final EditText inputEditText = (EditText) dialog.findViewById(R.id.weight);
        String inputValue = ProfileTableUtils.getProfileValueOrEmpty(mContext, key);
        final String finalValue = "0".equals(inputValue) ? ""
                : inputValue;
        final String previousValueCopy = finalValue;
        if (!TextUtils.isEmpty(finalValue)) {
            inputEditText.setText(finalValue);
            inputEditText.setSelection(finalValue.length());
        }
        dialog.setManualDismiss();
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = inputEditText.getText().toString();
                if (value.equals("")) {
                    // Empty input becomes "0" (unset) and passes the range check below.
                    value = "0";
                }
                int temp;
                try {
                    temp = Integer.parseInt(value);
                } catch (Exception e) {
                    L.error(e);
                    temp = -1;
                }
                // Accepted values are 0 and 25 to 400 inclusive. Examples: "" becomes 0 and is
                // accepted; "24", "401" and "-5" are rejected; "70" is written; "abc" fails to
                // parse, becomes -1 and is rejected. A rejection shows a toast and returns with
                // the dialog still open.
                if ((temp > 0 && (temp > 400 || temp < 25)) || temp < 0) {
                    CustomToast.showThrottledShortToast(mContext, R.string.weight_limit_warning);
                    return;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, -1);
                onItemValueChanged(new ValueChangedBean(key, value, previousValueCopy), view);
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });
        dialog.setLeftButton(R.string.logoff_alert_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        }).show();

    }

    /**
     * Nickname editor with a server check. The stored value can be a real name, a single space
     * meaning empty, or one of the sentinels CHECKING_NAME and NAME_INVALIDE. While it equals
     * CHECKING_NAME the method returns at once, so no second edit starts.
     */
    public void setName(final int key, final View view) {
        String value = ProfileTableUtils.getProfileValueOrEmpty(mContext, key);
        if ((value.equals(CHECKING_NAME))) {
            return;
        }
        // Saved for onLoadFinished, which either uploads for this row or writes previousNickname
        // back.
        mNameView = view;
        previousNickname = value;
        KeyBoardUtil.toggleKeyBoard(getActivity());

        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile_edit);
        dialog.setManualDismiss();

        final EditText inputEditText = (EditText) dialog.findViewById(R.id.input);
        if (" ".equals(value)) {
            value = "";
        }
        // CHECKING_NAME already returned above, so only NAME_INVALIDE can match here. The field is
        // then filled from mNickName, the last name confirmed here; if that is still null the
        // field stays blank.
        if ((value.equals(CHECKING_NAME)) || (value.equals(NAME_INVALIDE))) {
            value = mNickName;
        }
        if (!TextUtils.isEmpty(value)) {
            inputEditText.setText(value);
            inputEditText.setSelection(value.length());
        }
        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs HTUtils.isValidUsername on each change and shows the alarm view while the
                // text fails it.
                View alarm = dialog.findViewById(R.id.alarm);
                boolean valid = HTUtils.isValidUsername(s.toString());
                if (valid) {
                    alarm.setVisibility(View.GONE);
                } else {
                    alarm.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @SuppressWarnings("unused")
			@Override
            public void onClick(DialogInterface dialog, int which) {
                // Sentinel strings and names that fail validation show the alarm and leave the
                // dialog open. A valid, non-empty name is written at once and the check loader
                // started, with mNickName set first because CheckNameLoader copies it. If empty
                // text passes validation, the dialog just closes with nothing written.
                mNickName = inputEditText.getText().toString();
                if (mNickName.equals(CHECKING_NAME) || mNickName.equals(NAME_INVALIDE)
                        || (!HTUtils.isValidUsername(mNickName))) {
                    BaseProfileFragment.this.dialog.findViewById(R.id.alarm).setVisibility(View.VISIBLE);
                } else {
                    if (!mNickName.equals("")) {
                        ProfileTableUtils.updateProfileValue(mContext, mUserId, key, mNickName,
                                -1);
                        startMapLoader(CHECK_NAME_LOADER, null);
                    }
                    KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
                    BaseProfileFragment.this.dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel and back both destroy the check loader before hiding the keyboard.
                destroyLoader(CHECK_NAME_LOADER);
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        });
        dialog.setLeftButton(R.string.logoff_alert_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                destroyLoader(CHECK_NAME_LOADER);

                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
        }).show();
    }

    /**
     * Wheel of 61 labels, "150cm" to "210cm" in 1cm steps, where position = stored key − 150. Key
     * 180 opens at position 30; a key below 150, including 0, opens at position 20 ("170cm").
     * Confirm writes the label with key position + 150, so position 25 writes "175cm" with key
     * 175.
     */
    @SuppressLint("DefaultLocale")
    public void setHeight(final int key, final View view) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView heightPicker = (WheelView) dialog.findViewById(R.id.time_picker);
        final String[] height = new String[61];
        for (int i = 0; i <= 60; i++) {
            height[i] = (i + 150) + "cm";
        }
        heightPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, height));
        final int oldValues[] = ProfileTableUtils.getProfileKeys(mContext, key);
        int current = 20;
        if (oldValues[0] >= 150) {
            current = oldValues[0] - 150;
        }
        heightPicker.setCurrentItem(current);
        heightPicker.setViewWidth(100);
        final int initialIndex = current;
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String curent = height[heightPicker.getCurrentItem()];
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, curent, heightPicker.getCurrentItem()
                        + 150);
                // The old label comes from the start position, but the old key is the raw stored
                // key. For an unset height the bean records "170cm" as previous text with key 0.
                onItemValueChanged(new ValueChangedBean(key, curent, height[initialIndex], oldValues[0], -1), view);

            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    /**
     * Does nothing while a date picker from an earlier call is still showing. The chosen date is
     * written unpadded as year-month-day, so 1990, 3, 7 becomes "1990-3-7", with index -1. It is
     * uploaded with no previous value to restore.
     */
    public void setBirthday(final int key, final View view) {
        if (datePickerDialog != null && datePickerDialog.isDialogShowing()) {
            return;
        }
        datePickerDialog = new DatePickerDialog(mContext, mTitles[key]) {

            @Override
            public void onDateSet(int year, int month, int day) {
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, year + "-" + month + "-" + day, -1);
                onItemValueChanged(key, null, year + "-" + month + "-" + day, view);
            }
        };
        datePickerDialog.showDialog();
    }

    public void setIndustry(final int key,final ProfileValueListener listener, final View v) {
        // Industry wheel. The adjusted stored key (offset 0) is the start position, and the key
        // written is 1-based: wheel position p is written with key p + 1.
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView industryPicker = (WheelView) dialog.findViewById(R.id.time_picker);
        industryPicker.setViewWidth(200);
        final String[] industry = mContext.getResources().getStringArray(R.array.industry);
        industryPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, industry));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, false);
        industryPicker.setCurrentItem(defaults[0]);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = industryPicker.getCurrentItem()+1;
                String industrySelect = industry[index-1];
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, industrySelect, index);
                String post="";
                // Picking the last entry (index == industry.length, e.g. position 19 of 20 gives
                // 20) saves the current post key under LAST_POST, then sets the post to the
                // placeholder text with post key 5. Picking any other entry clears the post only
                // if its key is 5.
                if(index==industry.length){
                    PrefHelper.putInt2(BaseProfileFragment.LAST_POST, ProfileTableUtils.getWeight9Key(mContext));
                    post = mContext.getString(R.string.industry_other_hold_place);
                    ProfileTableUtils.updateProfileValue(mContext, mUserId, BaseProfileFragment.SET_POST, post, 5);
                } else {
                    /* 计算上次是否为其他 */
                    if (ProfileTableUtils.getWeight9Key(mContext) == 5) {
                        ProfileTableUtils.updateProfileValue(mContext, mUserId, BaseProfileFragment.SET_POST, "", -1);
                    }
                }
                // index is passed as the bean's last field. The bean form of updateProfile
                // compares it with the array length to decide whether to send UPDATE_POST after a
                // successful upload.
                onItemValueChanged(new ValueChangedBean(key, industrySelect, industry[defaults[0]], defaults[0], -1,
                        index), v);
                
                if(listener != null) {
                    listener.onValueChanged(key, industrySelect);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }
    
    public void setPost(final int key, final View v) {
        // Post wheel that writes keys like setIndustry: position p is written with key p + 1.
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView industryPicker = (WheelView) dialog.findViewById(R.id.time_picker);
        final String[] posts = mContext.getResources().getStringArray(R.array.posts);
        industryPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, posts));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, false);
        industryPicker.setCurrentItem(defaults[0]);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = industryPicker.getCurrentItem()+1;
                String post = posts[index-1];
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, post, index);
                // Only for the rollback label: a start position of 4 or more is replaced by 0
                // before it picks the previous text and index, and lower positions are kept.
                defaults[0] = defaults[0] >= 4 ? 0 : defaults[0];
                L.debug(this,"dbg defaults[0]"+defaults[0]);
                L.debug(this,"dbg index, post, posts[defaults[0]], defaults[0]"+key+post+posts[defaults[0]]+defaults[0]);
                onItemValueChanged(new ValueChangedBean(key, post, posts[defaults[0]], defaults[0], -1), v);
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }
    
    /**
     * 除了行业之外，其他的单项弹框
     * @param key
     * @param arrayId
     * @param listener
     * @param v
     */
    public void setOtherValues(final int key, final int arrayId, int wheelWidth,final ProfileValueListener listener, final View v) {
        // Single-choice wheel over a string array. The start position is the adjusted stored key
        // (offset 0), and confirm writes position p with key p + 1. The rollback text is
        // array[start], unless start is at or past the last entry; then array[0] is used, so with
        // 5 entries a start of 4 records array[0]. The optional listener gets the new text after
        // the upload is queued.
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView wheel = (WheelView) dialog.findViewById(R.id.time_picker);
        if (wheelWidth>0) {
            wheel.setViewWidth(wheelWidth);
        }
        final String[] array = mContext.getResources().getStringArray(arrayId);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, false);
        wheel.setCurrentItem(defaults[0]);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = wheel.getCurrentItem()+1;
                String strValue = array[index-1];
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, strValue, index);
                onItemValueChanged(new ValueChangedBean(key, strValue, defaults[0]>=array.length-1?array[0]:array[defaults[0]], defaults[0], -1), v);
                if(listener != null) {
                    listener.onValueChanged(key, strValue);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    /**
     * 房产、车辆、民族、星座、血型等单项弹框
     * @param key
     * @param arrayId
     * @param listener
     * @param v
     * @param isMyId
     */
    public void setOtherValuesChange(final int key, final int arrayId, int wheelWidth,final ProfileValueListener listener, final View v,boolean isMyId) {
        // Like setOtherValues, but keys are read with offset -1, so -1 means unset; -1 opens at
        // position 0 and key k at k + 1. With isMyId true, a "please choose" entry goes first and
        // the key written is the wheel position itself, 0 for the prompt. Otherwise the plain
        // array is used and the key is position + 1.
        L.debug( this,"dbg isMyId"+isMyId);
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView wheel = (WheelView) dialog.findViewById(R.id.time_picker);
        if (wheelWidth>0) {
            wheel.setViewWidth(wheelWidth);
        }
        final String[] sizef = mContext.getResources().getStringArray(arrayId);
        L.debug(this,"dbg isMyId sizef"+sizef.length);
        final String[] array;
        if (isMyId) {
            array = ProfileMapUtils.prependPleaseChoice(mContext,sizef);
        } else {
            array = sizef;
        }
        L.debug( this,"dbg isMyId size"+array.length);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, -1, false);
        wheel.setCurrentItem(defaults[0]==-1?0:defaults[0]+1);
        // Once the wheel is placed, an unset start is set to 0 so it can index the array for the
        // rollback text.
        if (defaults[0]==-1) {
        	defaults[0]=0;
        }
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strValue;
                int index;
                if (isMyId) {
                    index = wheel.getCurrentItem();
                    strValue = array[index];
                    L.debug(this, "dbg value detail"+strValue);
                } else {
                    index = wheel.getCurrentItem()+1;
                    strValue = array[index-1];
                }
                L.debug(this,"dbg value detail"+strValue+"key"+index);
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, strValue, index);
                onItemValueChanged(new ValueChangedBean(key, strValue, defaults[0]>=array.length-1?array[0]:array[defaults[0]], defaults[0], -1), v);
                if(listener != null) {
                    listener.onValueChanged(key, strValue);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    /**
     * Income wheel, read with the last getAdjustedKeys argument true. Position 0 is written with
     * key -1 and any other position p with key p, so position 3 writes array[3] with key 3 and the
     * first entry stands for no value.
     */
    public void setIncoming(final int key, final int arrayId, int wheelWidth,final ProfileValueListener listener, final View v) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView wheel = (WheelView) dialog.findViewById(R.id.time_picker);
        if (wheelWidth>0) {
            wheel.setViewWidth(wheelWidth);
        }
        final String[] array = mContext.getResources().getStringArray(arrayId);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, true);
        wheel.setCurrentItem(defaults[0]);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = wheel.getCurrentItem();
                String strValue = array[index];
                index = index == 0 ? -1 : index;
                ProfileTableUtils.updateProfileValue(getActivity(), mUserId, key, strValue, index);
                onItemValueChanged(new ValueChangedBean(key, strValue, array[defaults[0]], defaults[0], -1), v);
                if(listener != null) {
                    listener.onValueChanged(key, strValue);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }
    

    /**
     * Opens no dialog; it flips the stored text between "true" and "false". Any value other than
     * "true", including an empty one, becomes "true". The upload gets the opposite string as
     * previous and a null view, and the listener gets the new text.
     */
    public void setReqMatched(final int key,final ProfileValueListener listener) {
        L.debug(this,"dbg match reqb"+ProfileTableUtils.getProfileValueOrEmpty(mContext, key));
        final String value = "true".equals(ProfileTableUtils.getProfileValueOrEmpty(mContext, key))?"false":"true";
        ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, -1);
        L.debug(this,"dbg match reqa"+ProfileTableUtils.getProfileValueOrEmpty(mContext, key));
        onItemValueChanged(key, "true".equals(value)?"false":"true", value, null);
        if(listener != null) {
            listener.onValueChanged(key, value);
        }
    }
    
    /**
     * Requirement wheel where position and key are the same number: position p writes array[p]
     * with key p. The wheel is placed at the adjusted key and then moved to the row key for the
     * current user, so the start shown is the row key.
     */
    public void setReqValues(final int key, final int arrayId,int wheelWidth,final ProfileValueListener listener, final View v) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView wheel = (WheelView) dialog.findViewById(R.id.time_picker);
        int index = ProfileTableUtils.getRowKey(mContext, Utils.getUserId(mContext), key);
        if (wheelWidth>0) {
            wheel.setViewWidth(wheelWidth);
        }
        final String[] array = mContext.getResources().getStringArray(arrayId);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(mContext, array));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, false);
        wheel.setCurrentItem(defaults[0]);
        wheel.setCurrentItem(index);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = wheel.getCurrentItem();
                String value = array[index];
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, index);
                // For the login-time (62) and credit (63) requirements, the new index is also
                // passed to ProfileTableUtils' match setters. It is copied into the user page
                // info's condition fields when that object exists, before the upload is queued.
                if (62 == key) {
                    ProfileTableUtils.setMatchLogin(value);
                    if (UserInfoManager.getManager().getUserPageInfo() != null) {
                        UserInfoManager.getManager().getUserPageInfo().reqLoginTimeCond = index;
                    }
                } else if (63 == key) {
                    ProfileTableUtils.setMatchCredit(index);
                    if (UserInfoManager.getManager().getUserPageInfo() != null) {
                        UserInfoManager.getManager().getUserPageInfo().reqCreditLevelCond = index;
                    }
                }
                onItemValueChanged(key, null, value, v);
                if(listener != null) {
                    listener.onValueChanged(key, value);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }
    /*
     * 相亲状态
     */
    public void setStatus(final int key, final View v) {
        // Marital status wheel. An adjusted key of 2 opens at position 1. Confirm writes position
        // p with key p + 1, except that index 2 is stored as 3, so position 0 gives key 1,
        // position 1 gives key 3 and position 3 gives key 4.
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView statusPicker = (WheelView) dialog.findViewById(R.id.time_picker);
        final String[] status = mContext.getResources().getStringArray(R.array.status);
        statusPicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, status));
        int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, 0, false);
        defaults[0] = defaults[0]==2?1:defaults[0];
        final int initialValue = defaults[0];
        statusPicker.setCurrentItem(defaults[0]);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = statusPicker.getCurrentItem()+1;
                String maritalStatus = status[index-1];
                // 选项2按3存储
                if (index == 2) {
                    index = 3;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, maritalStatus, index);
                onItemValueChanged(new ValueChangedBean(key, maritalStatus, status[initialValue], initialValue, -1),
                        v);

            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();

    }

    /**
     * Picker for the user's own location. province is 1-based, so index = province − 1. For the
     * special provinces at positions 32 and 35, the province name alone is stored instead of the
     * full result; for example province 33 stores provinces[32]. Both ids also go into the user
     * page info when it exists.
     */
    public void setPlace(final int key,final ProfileValueListener listener, final View view) {
        pickerDialog = new PlacePickerDialog(mContext, mTitles[key],key) {
            @Override
            public void onPlaceSelected(String result, int province, int city) {
                int index = province-1;
                String resultFinal=isSpecilaProvince(index)?provinces[index]:result;
                ProfileTableUtils.updateProfileValue(context, mUserId, key, resultFinal, province, city);
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    UserInfoManager.getManager().getUserPageInfo().reqProvince = String.valueOf(province);
                    UserInfoManager.getManager().getUserPageInfo().reqCity = String.valueOf(city);
                }
                onItemValueChanged(key, null, resultFinal, view);
                L.debug(this,"dbg citykey"+province);
                if(listener != null) {
                    listener.onValueChanged(key, resultFinal);
                }
            }

        };
        pickerDialog.showDialog();
    }
    
    /**
     * 地区选择具体省市
     * @param key
     * @param listener
     * @param view
     */
    public void setPlaceChoice( int key, final ProfileValueListener listener, final View view) {
         // Picker for birthplace and household registration. Both wheels start with a "please
         // choose" entry, wheel position p maps to table index p − 1, and the ids stored are the
         // raw wheel positions, because getProvinceKey and getCityKey return their inputs
         // unchanged.
         pickerDialog = new PlacePickerDialog(mContext, mTitles[key],key) {
            @Override
            public void setProvinceItem(WheelView provincesPick, int id) {
                super.setProvinceItem(provincesPick, id);
            }
            @Override
            protected void setCityItem(WheelView citysPick, int cityId) {
                super.setCityItem(citysPick, cityId);
            }

            @Override
            public String[] getProvinces() {
                String[] array = CityTableUtils.getProvinces(context, false);
                return ProfileMapUtils.prependPleaseChoice(context, array);
            }

            @Override
            public String[] getCities(WheelView v) {
                // Subtracts 1 to skip the prompt entry; with the prompt selected this asks for
                // index -1.
                String[] fromDB = CityTableUtils.getCities(context, v.getCurrentItem() - 1, false);
                return ProfileMapUtils.prependPleaseChoice(context, fromDB);
            }
        
            @Override
            public int getProvinceKey(int realid) {
                return realid;
            }
            
            @Override
            public int getCityKey(int v,int id) {
                return id;
            }
            @Override
            public void onPlaceSelected(String result, int province, int city) {
                int index = province-1;
                // provinces here has the prompt at 0, so the test uses province − 1 while
                // provinces[index + 1] is the entry at the selected wheel position itself.
                String resultFinal=isSpecilaProvince(index)?provinces[index+1]:result;
                L.debug(this,"dbg proviceKey"+province+"city"+city);
                ProfileTableUtils.updateProfileValue(context, mUserId, key, resultFinal, province, city);
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    UserInfoManager.getManager().getUserPageInfo().reqProvince = String.valueOf(province);
                    UserInfoManager.getManager().getUserPageInfo().reqCity = String.valueOf(city);
                }
                onItemValueChanged(key, null, resultFinal, view);
                if(listener != null) {
                    listener.onValueChanged(key, resultFinal);
                }
            }

            /**
             * 地区编辑接口
             */
            @Override
            public void onConfirm(WheelView v1,WheelView v2) {
               String result;
               int proId=v1.getCurrentItem();
               int cityId=v2.getCurrentItem();
               // Both prompts selected gives the not_selected text with ids 0 and 0; city prompt
               // only gives the province name; otherwise the result is province plus city.
               // Province position 5 with city 2 gives provinces[5] + cities[2] with ids 5 and 2.
               if (proId==0&&cityId==0) {
                   result = context.getString(R.string.not_selected);
               } else {
                   if (cityId==0) {
                       result = provinces[proId];
                       
                   } else {
                       result = provinces[proId]+cities[cityId];
                   }
               }
                onPlaceSelected(result,proId,cityId);
            }
            
        };
        pickerDialog.showDialog();
    }

    /**
     * Requirement birthplace picker, ignored while an earlier one still shows. A city id of 0
     * stores the province name alone, with both ids written as given.
     */
    public void setReqPlace( final int key,final ProfileValueListener listener, final View view) {
        if (reqPlacePickDialog != null && reqPlacePickDialog.isDialogShowing()) {
            return;
        }
        reqPlacePickDialog = new ReqPlacePickDialog(mContext, mTitles[key],key) {
            @Override
            public void onPlaceSelected(String value, int proId, int cityId) {
               String result = value;
               if (cityId==0) {
                   result=provinces[proId];
               }
               ProfileTableUtils.updateProfileValue(context, mUserId, key, result, proId, cityId);
               onItemValueChanged(key, null, result, view);
               if(listener != null) {
                    listener.onValueChanged(key, result);
                }
            }

           
        };
        reqPlacePickDialog.showDialog();
    }

    /**
     * Range picker, ignored while an earlier one still shows. If the text and both ids equal what
     * is stored, the selection is dropped with no write, no upload and no listener call. Otherwise
     * the range is written, its ids are copied into the user page info when present, and the
     * change is uploaded.
     */
    public void setRequireIncome(final int key,final ProfileValueListener listener, final View view) {
        if (incomeRangeDialog != null && incomeRangeDialog.isDialogShowing()) {
            return;
        }

        incomeRangeDialog = new IncomeRangeDialog(mContext, mTitles[key]) {
            @Override
            public void onRangeSelected(String value, int fromId, int endId) {
                L.debug("mate", fromId + "," + endId);
                String oldVal = ProfileTableUtils.getProfileValue(mContext, key);
                int[] oldIds = ProfileTableUtils.getProfileKeys(mContext, key);
                if (TextUtils.equals(oldVal, value) &&
                        oldIds[0] == fromId && oldIds[1] == endId) {
                    return;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, fromId, endId);
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    UserInfoManager.getManager().getUserPageInfo().reqSalaryStart = String.valueOf(fromId);
                    UserInfoManager.getManager().getUserPageInfo().reqSalaryEnd = String.valueOf(endId);
                }
                onItemValueChanged(key, null, value, view);
                if (listener != null) {
                    listener.onValueChanged(key, value);
                }
            }
            
        };

        incomeRangeDialog.showDialog();
    }
    /**
     * Same flow as setRequireIncome, without the copy into the user page info.
     */
    public void setRequireHeight(final int key,final ProfileValueListener listener, final View view) {
        if (heightRangeDialog != null && heightRangeDialog.isDialogShowing()) {
            return;
        }
        heightRangeDialog = new HeightRangeDialog(mContext, mTitles[key]) {
            @Override
            public void onRangeSelected(String value, int fromId, int endId) {
                L.debug("mate", fromId + "," + endId);
                String oldVal = ProfileTableUtils.getProfileValue(mContext, key);
                int[] oldIds = ProfileTableUtils.getProfileKeys(mContext, key);
                if (TextUtils.equals(oldVal, value) &&
                        oldIds[0] == fromId && oldIds[1] == endId) {
                    return;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, fromId, endId);
                onItemValueChanged(key, null, value, view);
                if (listener != null) {
                    listener.onValueChanged(key, value);
                }
            }
            
        };
        heightRangeDialog.showDialog();
    }
    /**
     * Degree wheel, read with offset -1 and opened at key + 1, so unset opens at position 0.
     * Confirm uses the position as the key, so position 3 writes degrees[3] with key 3. It stops
     * early when the text and first key equal the stored pair.
     */
    public void setRequireDegree( final int key, final ProfileValueListener listener,final View view) {
        dialog = new CustomDialog(mContext);
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final WheelView degreePicker = (WheelView) dialog.findViewById(R.id.time_picker);
        final String[] degrees = mContext.getResources().getStringArray(R.array.degree);
        degreePicker.setViewAdapter(new ArrayWheelAdapter<String>(mContext, degrees));
        final int[] defaults = ProfileTableUtils.getAdjustedKeys(mContext, key, -1, false);
        degreePicker.setCurrentItem(defaults[0] + 1);
        degreePicker.setViewWidth(140);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = degreePicker.getCurrentItem();
                String degree = degrees[index];
                L.debug("mate", String.valueOf(index));
                String oldVal = ProfileTableUtils.getProfileValue(mContext, key);
                int[] oldIds = ProfileTableUtils.getProfileKeys(mContext, key);
                if (TextUtils.equals(oldVal, degree) &&
                        oldIds[0] == index) {
                    return;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, degree, index);
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    UserInfoManager.getManager().getUserPageInfo().reqEducation = String.valueOf(index);
                }
                onItemValueChanged(key, null, degree, view);
                if(listener != null) {
                    listener.onValueChanged(key, degree);
                }
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    /**
     * Requirement location picker over the plain province list, with no prompt entry. Provinces in
     * isWholeRegion get a city wheel that holds only their own name, and their selection always
     * counts as the whole province.
     */
    public void setRequirePlace(final int key, final ProfileValueListener listener, final View view) {
        pickerDialog = new PlacePickerDialog(mContext, mTitles[key],key) {

            // 这些省份不再细分城市
            public boolean isWholeRegion(int position) {
                // Wheel positions 0–3, 31–33 and 35 are whole regions.
                return (0 <= position && position <= 3) || (31 <= position && position <= 33) || position == 35;
            }

            /**
             * 地区编辑接口
             */
            @Override
            public void onConfirm(WheelView v1, WheelView v2) {
                String result;
                int proId = v1.getCurrentItem();
                int cityId = v2.getCurrentItem();
                // A whole region or city position 0 gives cityId -1 and the province name alone;
                // otherwise the result is province plus city. Positions are then turned into table
                // keys, and getCityKey is passed cityId − 1, so a city at position 3 is looked up
                // as 2 and a whole region as -2.
                if (isWholeRegion(proId) || cityId == 0) {
                    cityId = -1;
                    result = provinces[proId];
                } else {
                    result = provinces[proId] + cities[cityId];
                }
                proId = CityTableUtils.getProvinceKey(context, proId);
                cityId = CityTableUtils.getCityKey(context, v1.getCurrentItem(), cityId - 1);
                onPlaceSelected(result, proId, cityId);
            }

            @Override
            protected void setCityItem(WheelView citysPick, int position) {
                // A stored city position p opens at p + 1, and a negative one opens at 0.
                citysPick.setCurrentItem(position >= 0 ? position + 1 : 0);

            }

            @Override
            public void setProvinceItem(WheelView provincesPick, int position) {
                provincesPick.setCurrentItem(position);
            }

            @Override
            public String[] getProvinces() {
                return CityTableUtils.getProvinces(context, false);
            }

            @Override
            public void onPlaceSelected(String value, int proId, int cityId) {
                L.debug("mate", proId + "," + cityId);
                // Stops here with no write or upload when the text and both ids are unchanged.
                String oldVal = ProfileTableUtils.getProfileValue(context, key);
                int[] oldIds = ProfileTableUtils.getProfileKeys(context, key);
                if (TextUtils.equals(oldVal, value) &&
                        oldIds[0] == proId && oldIds[1] == cityId) {
                    return;
                }
                ProfileTableUtils.updateProfileValue(context, mUserId, key, value, proId, cityId);
                if (UserInfoManager.getManager().getUserPageInfo() != null) {
                    UserInfoManager.getManager().getUserPageInfo().reqProvince = String.valueOf(proId);
                    UserInfoManager.getManager().getUserPageInfo().reqCity = String.valueOf(cityId);
                }
                onItemValueChanged(key, null, value, view);
                if(listener != null) {
                    listener.onValueChanged(key, value);
                }
            }

            @Override
            public void updateCities(WheelView provincesPick, WheelView citysPick) {
                int id1 = provincesPick.getCurrentItem();
                // Rebuilds the city wheel each time the province wheel changes and resets it to
                // position 0.
                if (isWholeRegion(id1)) {
                    cities = new String[] { provinces[id1] };
                } else {
                    cities = CityTableUtils.getCities(context, provincesPick.getCurrentItem(),
                            true);
                }
                citysPick.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
                citysPick.setCurrentItem(0);
            }
        };
        pickerDialog.showDialog();
    }
    
    /**
     * Same flow as setRequireHeight, ignored while an earlier age dialog still shows.
     */
    public void setRequireAge(final int key,final ProfileValueListener listener, final View view) {
        if (ageRangeDialog != null && ageRangeDialog.isDialogShowing()) {
            return;
        }
        ageRangeDialog = new AgeRangeDialog(mContext, mTitles[key]) {
            @Override
            public void onRangeSelected(String value, int fromId, int endId) {
                L.debug("mate", fromId + "," + endId);
                String oldVal = ProfileTableUtils.getProfileValue(mContext, key);
                int[] oldIds = ProfileTableUtils.getProfileKeys(mContext, key);
                if (TextUtils.equals(oldVal, value) &&
                        oldIds[0] == fromId && oldIds[1] == endId) {
                    return;
                }
                ProfileTableUtils.updateProfileValue(mContext, mUserId, key, value, fromId, endId);
                onItemValueChanged(key, null, value, view);
                if(listener != null) {
                    listener.onValueChanged(key, value);
                }
            }
        };
        ageRangeDialog.showDialog();
    }


    /**
     * These wrappers and the three below all delegate to setCommonValues, differing only in the
     * key and array that setProfileValue passes.
     */
    protected void setArrangement(int key, int arrayId, View view, boolean b) {
        setCommonValues(key, arrayId, view, b);
    }

    protected void setHasChildren(int key, int arrayId, View view, boolean b) {
        setCommonValues(key, arrayId, view, b);
    }

    /**
     * Shared wheel. Keys are read with offset -1; unset opens at position 0 and key k at k + 1.
     * When b is true a prompt entry goes first. Confirm writes array[p] with key p, the wheel
     * position itself, and uploads through the text form with no previous value, so a failure is
     * shown but nothing is rolled back.
     */
    private void setCommonValues(final int key, final int arrayId, final View view, boolean b) {
        dialog = new CustomDialog(getActivity());
        dialog.setDialogTitle(mTitles[key]);
        dialog.setCustomViewRes(R.layout.dialog_profile);
        final String[] sizef = getActivity().getResources().getStringArray(arrayId);
        final String[] array = b ? ProfileMapUtils.prependPleaseChoice(mContext, sizef) : sizef;
        final WheelView wheel = (WheelView) dialog.findViewById(R.id.time_picker);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array));
        final int defaults[] = ProfileTableUtils.getAdjustedKeys(mContext, key, -1, false);
        wheel.setCurrentItem(defaults[0] == -1 ? 0 : defaults[0] + 1);
        defaults[0] = defaults[0] == -1 ? 0 : defaults[0];
        wheel.setViewWidth(150);
        dialog.setRightButton(R.string.logoff_alert_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index; 
                String value; 
                value = array[wheel.getCurrentItem()];
                index = wheel.getCurrentItem();
                L.debug(this, "dbg valuec"+value+"key"+index);
                ProfileTableUtils.updateProfileValue(getActivity(), mUserId, key, value, index);
                onItemValueChanged(key, null, value, view);
            }
        }).setLeftButton(R.string.logoff_alert_cancel, null).show();
    }

    protected void setZodiac(int key, int arrayId, View view, boolean b) {
        setCommonValues(key, arrayId, view, b);
    }

    protected void setReligion(int key, int arrayId, View view, boolean b) {
        setCommonValues(key, arrayId, view, b);
    }
    protected void setLookingFor(int key, int arrayId,  View view) {
        setCommonValues(key, arrayId, view, false);
    }

    /**
     * Text-only entry point; it passes everything unchanged to the text form of updateProfile.
     */
    public void onItemValueChanged(int key, String previous, String value, View v) {
        updateProfile(key, previous, value,v);
    }

    /**
     * Passes ProfileDataApi.updateProfile to ThreadHelp.execute. That call receives only the
     * application context, so callers write the value with updateProfileValue first. A code other
     * than 1 shows the API error, and only SET_NAME gets its previous text written back, with
     * index -1. On success isCompleteGreet may drop and mHandler is asked to refresh the row.
     */
    private void updateProfile(final int key, final String previous,
                               final String value, final View v) {
        L.debug("updateProfile",String.valueOf(mUserDataChanged));
        ThreadHelp.execute(new Runnable() {

            @Override
            public void run() {
                HashMap<String, Object> ret = ProfileDataApi.updateProfile(AppUtil.getApplication());
                if (Utils.getCodeFromMap(ret) != 1) {
                    Utils.showApiErrorMessage(getActivity(), ret);
                    if (key == SET_NAME) {
                        ProfileTableUtils.updateProfileValue(getActivity(), mUserId, key, previous, -1);
                    }
                } else {
                    // Only a Boolean isCompleteGreet in the response is taken, and only while the
                    // flag is still true.
                    if (isCompleteGreet && ret.get("isCompleteGreet") instanceof Boolean) {
                        isCompleteGreet = (boolean) ret.get("isCompleteGreet");
                    }
                    // 行业选择为最后一项时提示添加岗位
                    if (key == SET_INDUSTRY) {
                        // For industry this form parses previous as a number and compares it with
                        // the length of the industry array. A null or non-numeric previous throws
                        // and is only logged; a match queues UPDATE_POST before the success
                        // message.
                        try {
                            int industryId = Integer.valueOf(previous);
                            int length = (getActivity().getResources().getStringArray(R.array.industry).length);
                            if (industryId == length) {
                                mHandler.obtainMessage(UPDATE_POST).sendToTarget();
                            }
                        } catch (Exception e) {
                            L.error(e);
                        }
                    }
                    // The result goes through mHandler so that the hook runs on the handler's
                    // thread. The key is sent twice, inside MsgBean in obj and in arg1.
                    Message obtainMessage = mHandler.obtainMessage(UPDATE_VALUE_SUCCESS);
                    MsgBean messageBean = new MsgBean(value, key);
                    obtainMessage.obj = messageBean;
                    obtainMessage.arg1 = key;
                    
                    obtainMessage.sendToTarget();
                }
            }
        });
    }
    
    /**
     * A null bean is ignored.
     */
    public void onItemValueChanged(ValueChangedBean bean, View v) {
        if(bean != null) {
            updateProfile(bean, v);
        }
    }
    
    /**
     * Bean form. It returns at once if the fragment has no activity. On failure it always rolls
     * back: names with index -1, other items with selectedIndex and secondaryIndex as the key
     * pair. A failed height change from key 180 writes back "180cm" with {180, -1}.
     */
    private void updateProfile(final ValueChangedBean bean, final View v) {
        final int key = bean.key;
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> ret = ProfileDataApi.updateProfile(context);
                if (Utils.getCodeFromMap(ret) != 1) {
                    Utils.showApiErrorMessage(getActivity(), ret);
                    if (key == SET_NAME) {
                        ProfileTableUtils.updateProfileValue(getActivity(), mUserId, key, bean.previousValue,
                                -1);
                    } else {
                        int[] values = new int[2];
                        values[0] = bean.selectedIndex;
                        values[1] = bean.secondaryIndex;
                        ProfileTableUtils.updateProfileValue(getActivity(), mUserId, key, bean.previousValue, values);
                    }
                } else {
                    // bean.index is set only by setIndustry. It equals the array length only when
                    // the last industry was picked, and then UPDATE_POST is queued ahead of the
                    // success message.
                    if (key == SET_INDUSTRY) {
                        try {
                            int length = (getActivity().getResources().getStringArray(R.array.industry).length);
                            if (bean.index == length) {
                                mHandler.obtainMessage(UPDATE_POST).sendToTarget();
                            }
                        } catch (Exception e) {
                            L.error(e);
                        }
                    }
                    Message msg = mHandler.obtainMessage(UPDATE_VALUE_SUCCESS);
                    MsgBean msgBean = new MsgBean(bean.value, key);
                    msg.obj = msgBean;
                    msg.arg1 = key;
                    msg.sendToTarget();
                }
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the fragment, and handleMessage runs there. UPDATE_VALUE_SUCCESS passes the
     * uploaded key and value to the hook; UPDATE_POST reports the post row as the placeholder
     * text.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VALUE_SUCCESS:
                    MsgBean bean = (MsgBean) msg.obj;
                    if (bean != null) {
                        updateDetailItemValueHook(bean.key, bean.value);
                    }
                    break;
                case UPDATE_POST: // 更新行业，为了显示弹层
                    updateDetailItemValueHook(SET_POST, mContext.getString(R.string.industry_other_hold_place));
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Empty here. Both callers in this class pass the new or placeholder value as the second
     * argument.
     */
    public void updateDetailItemValueHook(int key, String previousValue) {

    }

    /**
     * Pairs an uploaded value with its key for an UPDATE_VALUE_SUCCESS message.
     */
    private final class MsgBean {
        private String value;
        private int key;

        public MsgBean(String value, int key) {
            this.value = value;
            this.key = key;
        }
    }
    /**
     * Carries a change together with what is needed to undo it. previousValue is the text to
     * restore, and selectedIndex and secondaryIndex are the key pair, both -1 unless given. index
     * is an extra number read only by the industry check, 0 unless given.
     */
    protected final class ValueChangedBean{
        protected int key;
        protected String value;
        protected String previousValue;
        protected int selectedIndex = -1;
        protected int secondaryIndex = -1;
        protected int index;
        private ValueChangedBean(int key, String value){
            this.key = key;
            this.value = value;
        }
        private ValueChangedBean(int key, String value, String previousValue){
            this(key, value);
            this.previousValue = previousValue;
        }
        private ValueChangedBean(int key, String value, String previousValue, int selectedIndex, int secondaryIndex){
            this(key, value, previousValue);
            this.selectedIndex = selectedIndex;
            this.secondaryIndex = secondaryIndex;
        }
        private ValueChangedBean(int key, String value, String previousValue, 
                        int selectedIndex, int secondaryIndex, int index){
            this(key, value, previousValue, selectedIndex, secondaryIndex);
            this.index = index;
        }
    }

    /**
     * 设置个人资料项
     * 
     * @param key
     * @param listener
     * @param view
     */
    public void setProfileValue(int key, ProfileValueListener listener, View view,boolean b) {

        // Sends a key to its dialog. b reaches only setOtherValuesChange and the setCommonValues
        // wrappers, where it decides whether a prompt entry goes first. Keys with no case, such as
        // avatar, URL, the VIP and purchase keys, do nothing. The listener is not passed on for
        // gender, name, birthday, height, income, degree, post, the family wheels or looking-for.
        switch (key) {
            case SET_GENDER: {
                setGender(key, view);
                break;
            }
            case SET_NAME: {
                setName(key, view);
                break;
            }
            case SET_BIRTHDAY: {
                setBirthday(key, view);
                break;
            }
            case SET_PLACE: {
                setPlace(key,listener, view);
                break;
            }
            case SET_HEIGHT: {
                setHeight(key, view);
                break;
            }
            case SET_INCOME: {
                setIncoming(key, R.array.income, 130,null, view);
                break;
            }
            case SET_DEGREE: {
                setOtherValues(key, R.array.degree_options, 150,null, view);
                break;
            }
            // School and company share the free-text dialog. The keyboard is toggled before it
            // opens, and every exit from the dialog hides it again.
            case SET_COMPANY:
            case SET_SCHOOL: {
                KeyBoardUtil.toggleKeyBoard(getActivity());
                setInputItem(key, view);
                break;
            }
            case SET_INDUSTRY: {
                setIndustry(key, listener, view);
                break;
            }
            case SET_POST: {
                setPost(key, view);
                break;
            }
            case SET_STATUS: {
                setOtherValues(key, R.array.marital_status, 160,listener, view);
                break;
            }
            case SET_HOUSE: {
                setOtherValuesChange(key, R.array.house,140, listener, view,b);
                break;
            }
            case SET_CAR: {
                setOtherValuesChange(key, R.array.car,100, listener, view,b);
                break;
            }
            case SET_BIRTHPALACE:{
                setPlaceChoice(key, listener, view);
                break;
            }
            case SET_NATIONALITY: {
                setOtherValuesChange(key, R.array.nationality, 100, listener, view,b);
                break;
            }
            case SET_CONSTELLATION: {
                setOtherValuesChange(key, R.array.constellation,100, listener, view,b);
                break;
            }
            case SET_BLOOD: {
                setOtherValuesChange(key, R.array.bloodtype, 0, listener, view,b);
                break;
            }
            case SET_WEIGHT: {
                KeyBoardUtil.toggleKeyBoard(getActivity());
                setWeight(key, view);
                break;
            }
            case SET_REQ_PLACE:{
                setRequirePlace(key, listener, view);
                break;
            }
            case SET_REQ_AGE:{
                setRequireAge(key, listener, view);
                break;
            }
            case SET_REQ_HEIGHT:{
                setRequireHeight(key, listener, view);
                break;
            }
            case SET_REQ_DEGREE:{
                setRequireDegree(key, listener, view);
                break;
            }
            case SET_REQ_INCOME:{
                setRequireIncome(key, listener, view);
                break;
            }
            case SET_WORK_TIME:{
                setOtherValues(key, R.array.workhour, 0, listener, view);
                break;
            }
            case SET_SMOKING:{
                setOtherValues(key, R.array.smoking, 0, listener, view);
                break;
            }
            case SET_DRINKING:{
                setOtherValues(key, R.array.drinking, 0, listener, view);
                break;
            }
            case SET_MARRIGE_TIME:{
                setOtherValues(key, R.array.marrige_time, 0, listener, view);
                break;
            }
            case SET_CHILDREN:{
                setOtherValues(key, R.array.children_type, 0, listener, view);
                break;
            }
            case SET_WITH_PARENTS:{
                setOtherValues(key, R.array.with_parents, 0, listener, view);
                break;
            }
            case SET_HOUSEWORK:{
                setOtherValues(key, R.array.housework, 200, listener, view);
                break;
            }
            case SET_FANANICAL:{
                setOtherValues(key, R.array.fananical, 0, listener, view);
                break;
            }
            case SET_COOKING:{
                setOtherValues(key, R.array.cooking, 200, listener, view);
                break;
            }
            case SET_REQ_MATCH:{
                setReqMatched(key, listener);
                break;
            }
            case SET_REQ_INDUSTRY:{
                setReqValues(key, R.array.industry_req, 200, listener, view);
                break;
            }
            case SET_REQ_BIRTHPALACE:{
                setReqPlace(key, listener, view);
                break;
            }
            case SET_REQ_HOUSE:{
                setReqValues(key, R.array.house_req, 140, listener, view);
                break;
            }
            case SET_HUKOU:{
                setPlaceChoice(key, listener, view);
                break;
            }
            case SET_ARRANGE_IN_FAMILY:{
                setArrangement(key, R.array.arrange_in_family, view, b);
                break;
            }
            case SET_HAS_CHILDREN:{
                setHasChildren(key, R.array.has_children, view, b);
                break;
            }
            case SET_REQ_CAR:{
                setReqValues(key, R.array.car_req, 100, listener, view);
                break;
            }
            case SET_REQ_CONSTELLATION:{
                setReqValues(key, R.array.constellation_req, 100, listener, view);
                break;
            }
            case SET_ZODIAC:{
                setZodiac(key, R.array.zodiac, view, b);
                break;
            }
            case SET_RELIGION:{
                setReligion(key, R.array.religion, view, b);
                break;
            }
            case SET_REQ_NATIONALITY:{
                setReqValues(key, R.array.nationality_req, 100, listener, view);
                break;
            }
            case SET_REQ_STATUS:{
                setReqValues(key, R.array.status_req, 160, listener, view);
                break;
            }
            case SET_LOOKING_FOR:{
                setOtherValues(key, R.array.looking_for, 100, null, view);
                break;
            }
            case MONO_LOG:{
                // The monologue is edited in its own fragment, started for a result with the
                // current text; nothing is written or uploaded here.
                UpdateMonologFragment.startForResult(this, 
                        ProfileTableUtils.getProfileValueOrEmpty(mContext, key), 18);
                break;
            }
            case SET_REQ_LOGINTIME: {
                setReqValues(key, R.array.login_time_require, 140, listener, view);
                break;
            }
            case SET_REQ_CREDIT: {
                setReqValues(key, R.array.credit_require, 140, listener, view);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives the key and new text after a dialog has written the value and queued the upload.
     * Some dispatch paths pass null instead of a listener.
     */
    public interface ProfileValueListener {
        void onValueChanged(int key, String value);
    }

    /**
     * True only for province positions 32 and 35; setPlace and setPlaceChoice then store the
     * province name alone.
     */
    public static boolean isSpecilaProvince(int position) {
        return (position == 32 || position == 35)?true:false;
    }
}
