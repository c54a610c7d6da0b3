/*
 * Shows an entrance screen that greets the user by nickname and offers three actions: check the
 * profile, share, or log out. Checking the profile runs a loader on the host activity and moves on
 * to MainActivity only when the result code is 1. Sharing opens the happy-event input screen, and
 * logging out clears the cache and then goes to the login screen. The entrance type and nickname
 * reach the fragment through the arguments built by newInstance, and an entrance type of 0 hides
 * the share button. Lifecycle order matters: onAttach stores the context, onCreate reads the
 * arguments, onCreateViewNR inflates and wires the views, and onActivityCreated fills the title,
 * which needs both the title view and the nickname.
 */
package com.netease.huatian.happyevent.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.patcher.task.ClearCacheTask;
import com.netease.huatian.module.profile.ProfileLoaders;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.utils.Utils;

import java.util.HashMap;

public class FragmentHappyEventSahre extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<HashMap<String, Object>> {
    /**
     * Bundle keys shared by newInstance, which writes them, and initialBundleData, which reads
     * them back.
     */
    private static final String ENTRANCE_TYPE = "entrance_type";
    private static final String NICK_NAME = "nick_name";
    /**
     * Identifies this fragment's loader inside the host activity's LoaderManager, so each open
     * check reuses the same slot.
     */
    private static final int OPEN_INFO_LOADER_ID = 2;
    /**
     * Set in onAttach and cast to Activity in checkOpen, so checkOpen must only run while the
     * fragment is attached.
     */
    private Context context;
    /**
     * 为0时隐藏分享按钮
     */
    private int shareType;
    private TextView txtShare;
    private TextView txtOpen;
    private TextView txtGoOut;
    private TextView txtTitle;
    private RelativeLayout mOpenLayout;

    private View root;
    private String nickName;

    /**
     * Shows the spinner and restarts loader 2 with this fragment as callbacks, which forces a
     * fresh load on every tap; onCreateLoader then supplies the loader and onLoadFinished hides
     * the spinner.
     */
    private void checkOpen() {
        showLoading(true);
        if ((Loader) ((Activity) context).getLoaderManager().getLoader(OPEN_INFO_LOADER_ID) == null) {
            ((Activity) context).getLoaderManager().restartLoader(OPEN_INFO_LOADER_ID, null, this);
        } else {
            ((Activity) context).getLoaderManager().restartLoader(OPEN_INFO_LOADER_ID, null, this);
        }
    }

    private void initialActionBar() {
        getActionBarHelper().setBackgroundColor(Color.WHITE);
        getActionBarHelper().setTitle(R.string.has_closed_info);
    }

    /**
     * Reads from getArguments() rather than the passed bundle (onCreate passes
     * savedInstanceState), so the values come from what newInstance stored.
     */
    private void initialBundleData(Bundle bundle) {
        shareType = getArguments().getInt(ENTRANCE_TYPE);
        nickName = getArguments().getString(NICK_NAME);
    }

    /**
     * The red span runs from index 3 to the end, so it covers just the nickname only when the
     * formatted text has three characters before it; a 7-character result colours characters 3 to
     * 6.
     */
    private void initialData() {
        String nickStr = String.format(getString(R.string.dear_nick), nickName);
        SpannableString spannableString = new SpannableString(nickStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_color)),
                3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtTitle.setText(spannableString);
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The spinner stays up until the logout callback hides it.
        showLoading(true);
        new ClearCacheTask(false, getActivity()).execute();
        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {
            @Override
            public void onLogoutFinished() {
                showLoading(false);
                // The callback may arrive after the activity is gone, so it stops here instead of
                // starting the login screen.
                if (Utils.isActivityUnusable(getActivity())) {
                    return;
                }
                // Opens the login fragment inside a BaseFragmentActivity, then finishes the
                // current activity so the user can't go back into this screen.
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        LoginFragment.class.getName(),
                        "LoginFragment", null, null,
                        BaseFragmentActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * shareType and nickName travel in the arguments bundle.
     */
    public static FragmentHappyEventSahre newInstance(int shareType, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putInt(ENTRANCE_TYPE, shareType);
        bundle.putString(NICK_NAME, nickName);
        FragmentHappyEventSahre fragmentHappyEventSahre = new FragmentHappyEventSahre();
        // Sets the field directly as well, so the nickname is present before onCreate runs;
        // onCreate then assigns it again from the arguments, which are what survive recreation.
        fragmentHappyEventSahre.nickName = nickName;
        fragmentHappyEventSahre.setArguments(bundle);
        return fragmentHappyEventSahre;
    }

    /**
     * 打开资料页
     */
    private void openInfoPage() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
        // The result is set before finish so the activity that started this one receives
        // RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * 打开分享页
     */
    private void openSharePage() {
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), FragmentHappyEventInputFirst.class.getName(),
                "FragmentHappyEventInputFirst", null, null,
                BaseFragmentActivity.class);
        startActivity(intent);
    }

    @Override
    public void initViews(View container) {
        // Uses the root field, which onCreateViewNR assigns just before calling this, rather than
        // the container parameter; the stub is found only while it has not yet been inflated.
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.happy_event_entrance_share_viewstub);
        if (viewStub != null) {
            mOpenLayout = (RelativeLayout) viewStub.inflate();
            mOpenLayout.setVisibility(View.VISIBLE);
        }
        txtGoOut = (TextView) mOpenLayout.findViewById(R.id.happy_go_out);
        txtOpen = (TextView) mOpenLayout.findViewById(R.id.happy_open);
        txtShare = (TextView) mOpenLayout.findViewById(R.id.happy_two_share);
        txtTitle = (TextView) mOpenLayout.findViewById(R.id.happy_event_dear_two_title);

        txtShare.setOnClickListener(this);
        txtOpen.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtGoOut.setOnClickListener(this);
        // An entrance type of 0 removes the share button from the layout entirely.
        if (shareType == 0) {
            txtShare.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id to one of the three actions; any other id is ignored.
        switch (v.getId()) {
            case R.id.happy_open:
                checkOpen();
                break;
            case R.id.happy_two_share:
                openSharePage();
                break;
            case R.id.happy_go_out:
                logout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialBundleData(savedInstanceState);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used, so every load creates an OpenInfoLoader.
        return new ProfileLoaders.OpenInfoLoader(getActivity());
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, then wires the views before configuring the action bar.
        root = inflater.inflate(R.layout.frag_happy_event_entrance, null);
        initViews(root);
        initialActionBar();
        return root;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> data) {
        // Only code 1 leads on to the profile page; any other code just hides the spinner and
        // leaves the user on this screen.
        int code = Utils.getCodeFromMap(data);
        showLoading(false);
        if (code == 1) {
            openInfoPage();
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, Object>> loader) {

    }

}
