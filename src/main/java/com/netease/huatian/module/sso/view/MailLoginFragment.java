/*
 * Runs a login screen that takes a mail address and password, or, when started with a phone
 * number, only a password for an address built from that number. When the view is created, views
 * are found, set up for phone or mail mode, given the suggestion adapter and then wired to
 * listeners, in that order; the presenters are built afterwards in onViewCreated. Typing a
 * username asks the mail login presenter for address suggestions, which appear in a drop-down
 * list. After login, the token result goes to a user-info presenter, and the navigation and error
 * callbacks are forwarded to a LoginUserInfoView.
 */
package com.netease.huatian.module.sso.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.sso.contract.MailLoginContract;
import com.netease.huatian.module.sso.model.MailLoginModel;
import com.netease.huatian.module.sso.presenter.LoginUserInfoPresenter;
import com.netease.huatian.module.sso.presenter.MailLoginPresenter;
import com.netease.huatian.module.sso.widget.CleanableEditText;
import com.netease.huatian.module.sso.widget.CleanablePwdText;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the view for both the mail login contract and the user-info contract, so one fragment
 * receives callbacks from both presenters.
 */
public class MailLoginFragment extends BaseFragment implements MailLoginContract.View, View.OnClickListener,
        LoginUserInfoContract.View {
    /**
     * Assigned in onViewCreated, so it is still null while the views are being set up; it is only
     * used later, in response to input.
     */
    private MailLoginContract.Presenter presenter;
    private View parentView;
    private ListView autoListView;
    private CleanableEditText usernameLayout;
    private EditText usernameText;
    private CleanablePwdText passwordLayout;
    private EditText passwordText;
    private Button loginBtn;
    private TextView forgetPwd;
    private View backBtn;
    private TextView actionBarTitle;
    /**
     * Backing list shared with mAdapter: it is cleared and refilled in place and followed by
     * notifyDataSetChanged, so the adapter always reads the current suggestions.
     */
    private List<String> usernameHints;
    private ArrayAdapter<String> mAdapter;

    private LoginUserInfoContract.View loginUserInfoView;
    private LoginUserInfoContract.Presenter loginUserInfoPresenter;

    /**
     * Null selects mail mode; a value switches the screen to phone-password mode.
     */
    private String phoneNumber;
    private View phoneLayout;
    private TextView registerNewAccountTxt;
    private TextView phoneNumberTxt;

    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * fragment; here it only schedules the delayed hide of the suggestion list.
     */
    private Handler handler = new Handler();

    /**
     * Set just before a suggestion is written into the username field, so the text watcher treats
     * that one change as a selection and does not query again.
     */
    private boolean hintSelected = false;

    /**
     * Reads every view field and the adapter list, so it must run after initViews and
     * initHintAdapter.
     */
    private void bindAction() {
        autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hintSelected = true;
                usernameText.setText(usernameHints.get(position));
                usernameText.setSelection(usernameHints.get(position).length());
            }
        });

        usernameLayout.addOnFocusChangeListener(new CleanableEditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    /**
                     * 失去焦点后延迟隐藏候选列表
                     */
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            autoListView.setVisibility(View.GONE);
                        }
                    }, 150);
                }
            }
        });

        passwordLayout.addOnFocusChangeListener(new CleanablePwdText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    autoListView.setVisibility(View.GONE);
                }
            }
        });

        usernameLayout.addTextWatcher(new CleanableEditText.DefaultTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                // Example: tapping a suggestion sets hintSelected, the resulting setText lands
                // here, the list hides and the flag resets, so the next keystroke queries
                // suggestions again.
                if (input.length() == 0 || hintSelected) {
                    hintSelected = false;
                    autoListView.setVisibility(View.GONE);
                } else {
                    usernameHints.clear();
                    List<String> suggestions = presenter.getEmailSuggestions(input);
                    usernameHints.addAll(suggestions);
                    mAdapter.notifyDataSetChanged();
                    // Shows the list and scrolls it to the top only when it goes from hidden to
                    // visible; if it is already visible, only its contents change, and zero
                    // suggestions hide it.
                    if (usernameHints.size() > 0 && autoListView.getVisibility() == View.GONE) {
                        autoListView.setVisibility(View.VISIBLE);
                        autoListView.setSelectionFromTop(0, 0);
                    } else if (usernameHints.size() <= 0) {
                        autoListView.setVisibility(View.GONE);
                    }
                }
                // Runs on every change, including empty input and chosen suggestions, so the login
                // button always follows the current field contents.
                checkCompleted();
            }
        });

        /**
         * 选择第一个邮箱
         */
        usernameText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The Next key acts like a tap on the background, which fills in the first
                    // suggestion if the list is showing; returning false leaves the default Next
                    // handling in place.
                    parentView.performClick();
                }
                return false;
            }
        });

        passwordLayout.addTextWatcher(new CleanablePwdText.DefaultTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any password edit also closes the suggestion list.
                autoListView.setVisibility(View.GONE);
                checkCompleted();
            }
        });

        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only logs in while the button is enabled, so the keyboard cannot skip the
                // length check in checkCompleted.
                if (actionId == EditorInfo.IME_ACTION_DONE && loginBtn.isEnabled()) {
                    loginBtn.performClick();
                }
                return false;
            }
        });

        parentView.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Enables login only for a non-empty username and a password of 6 to 16 characters. Example: a
     * 5-character password stays disabled, 6 or 16 characters enable, and 17 disables again.
     */
    private void checkCompleted() {
        loginBtn.setEnabled(!TextUtils.isEmpty(usernameText.getText())
                && passwordText.getText().length() >= 6
                && passwordText.getText().length() <= 16);
    }

    @Override
    public void forbidden(String msg) {
        loginUserInfoView.forbidden(msg);
    }

    /**
     * The key written here is the one onCreate reads back.
     */
    public static Bundle getStartBundle(String phoneNumber) {
        Bundle b = new Bundle();
        b.putString("phoneNumber", phoneNumber);
        return b;
    }

    @Override
    public void hideLoading() {
        showLoadingDialog(false);
    }

    private void initHintAdapter() {
        usernameHints = new ArrayList<>();
        // Each suggestion is rendered with email_list_item, and its text goes into the email_text
        // view.
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.email_list_item, R.id.email_text, usernameHints);
        autoListView.setAdapter(mAdapter);
    }

    /**
     * Runs before bindAction, so the setText in phone mode fires no text watcher: no suggestions
     * appear and the button state is not updated until the password changes.
     */
    private void initPhoneOrEmailLogin() {
        if (phoneNumber == null) {
            actionBarTitle.setText(R.string.login_action_bar_email);
        } else {
            actionBarTitle.setText(R.string.phone_pwd_input_fragment_title);
            usernameLayout.setVisibility(View.GONE);
            // The username field is hidden but holds the phone number plus a fixed mail suffix, so
            // login sends that composed address while phoneNumberTxt shows the bare number.
            usernameText.setText(phoneNumber + "@163.com");
            phoneLayout.setVisibility(View.VISIBLE);
            phoneNumberTxt.setText(phoneNumber);

            registerNewAccountTxt.setVisibility(View.VISIBLE);
            String part1 = ResUtil.getString(R.string.account_none_tip);
            String part2 = ResUtil.getString(R.string.register_new_account);
            // Both spans run from part1.length() to the end, so only part2 is colored and
            // clickable. Example: part1 of 5 characters and part2 of 4 characters gives a span
            // from 5 to 9.
            SpannableString spannableString = new SpannableString(part1 + part2);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // Opens phone captcha login for the same number and closes this screen's
                    // activity.
                    PhoneCaptchaLoginFragment.start(getContext(), PhoneCaptchaLoginFragment.getBundle(phoneNumber, false, false));
                    getActivity().finish();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, part1.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#78B4FA")), part1.length(), spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            registerNewAccountTxt.setText(spannableString);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            registerNewAccountTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void initViews(View rootView) {
        parentView = rootView.findViewById(R.id.parent_view);
        autoListView = (ListView) rootView.findViewById(R.id.auto_listview);
        usernameLayout = (CleanableEditText) rootView.findViewById(R.id.username_layout);
        usernameText = usernameLayout.getEditText();
        passwordLayout = (CleanablePwdText) rootView.findViewById(R.id.password_layout);
        passwordText = passwordLayout.getEditText();
        loginBtn = (Button) rootView.findViewById(R.id.login_button);
        forgetPwd = (TextView) rootView.findViewById(R.id.forget_pwd);
        SelectorUtil.applyTextColorSelector(forgetPwd);
        backBtn = rootView.findViewById(R.id.base_action_bar_back);
        actionBarTitle = (TextView) rootView.findViewById(R.id.title_tv);

        phoneLayout = rootView.findViewById(R.id.phone_layout);
        // The phone number text is looked up inside phoneLayout, not the whole root view.
        phoneNumberTxt = (TextView) phoneLayout.findViewById(R.id.tv_phone);

        registerNewAccountTxt = (TextView) rootView.findViewById(R.id.register_new_account);
    }

    @Override
    public void onCheckTokenComplete(SSOBean bean) {
        // Chains the mail login result into loading the user's profile; that presenter then calls
        // back through the delegating methods below.
        loginUserInfoPresenter.loadUserInfo(bean);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_view:
                // Fills in the first suggestion only when the list is showing and has entries;
                // setting hintSelected makes the watcher hide the list.
                if (autoListView.getVisibility() == View.VISIBLE && usernameHints.size() > 0) {
                    hintSelected = true;
                    usernameText.setText(usernameHints.get(0));
                    usernameText.setSelection(usernameHints.get(0).length());
                }
                break;
            case R.id.login_button:
                // Hides the keyboard and shows the loading dialog before calling the presenter;
                // hideLoading closes the dialog.
                KeyBoardUtil.hideKeyBoardImmediately(getActivity());
                showLoadingDialog(true, false);
                String username = usernameText.getText().toString();
                String password = passwordText.getText().toString();
                presenter.login(username, password);
                break;
            case R.id.base_action_bar_back:
                onBackClick();
                break;
            case R.id.forget_pwd:
                // Opens the password recovery page in a SimpleWebFragment hosted by
                // BaseFragmentActivity, passing the page address and title under the keys
                // bundle_url and bundle_title.
                Bundle findPwdBundle = new Bundle();
                findPwdBundle.putString("bundle_url", "https://reg.163.com/naq/findPassword#/verifyAccount");
                findPwdBundle.putString("bundle_title", getString(R.string.login_find_secret_button));
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        SimpleWebFragment.class.getName(), "SimpleWebFragment",
                        findPwdBundle, null, BaseFragmentActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the layout around the soft keyboard so the fields and the list stay reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getArguments() != null) {
            String phone = getArguments().getString("phoneNumber");
            // A missing or null phoneNumber argument leaves the field null, which keeps mail mode.
            if (phone != null) this.phoneNumber = phone;
        }
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null, so no separate action bar view is built; the title and back button come
        // from the fragment layout itself.
        return null;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initPhoneOrEmailLogin must follow initViews, and bindAction must come last because it
        // needs the adapter list.
        View rootView = inflater.inflate(R.layout.mail_login_fragment_layout, container, false);
        initViews(rootView);
        initPhoneOrEmailLogin();
        initHintAdapter();
        bindAction();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes messages with code zero that are still queued on the handler.
        handler.removeMessages(0);
    }

    public void onPhoneVCLoginFinish() {
        // getActivity() is null once the fragment is detached, so the check avoids calling finish
        // on nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestUserInfoComplete() {
        loginUserInfoView.onRequestUserInfoComplete();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        KeyBoardUtil.toggleKeyBoard(getActivity());

        // The presenters are built only after the views exist and are kept in fields for the
        // listeners and for the token callback.
        MailLoginModel model = new MailLoginModel(getContext());
        presenter = new MailLoginPresenter(this, model);
        loginUserInfoPresenter = new LoginUserInfoPresenter(getContext(), this);
        // Wraps this fragment; the user-info callbacks below pass straight through to it.
        loginUserInfoView = new LoginUserInfoView(this);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        loginUserInfoView.showErrorMsg(errorMsg);
    }

    @Override
    public void showErrorMsg(int errorResId) {
        loginUserInfoView.showErrorMsg(errorResId);
    }

    @Override
    public void toCompleteUserInfo(int type, int tag) {
        loginUserInfoView.toCompleteUserInfo(type, tag);
    }

    @Override
    public void toHappyEventShare(int mRecommendAllFlag, String mRecommendMsg) {
        loginUserInfoView.toHappyEventShare(mRecommendAllFlag, mRecommendMsg);
    }

    @Override
    public void toMainPage() {
        loginUserInfoView.toMainPage();
    }

    @Override
    public void finishLogin() {
        loginUserInfoView.finishLogin();
    }
}
