/*
 * Lets the user pick a server domain from resource arrays or type one in, saves it with two debug
 * flags through ConfigHelper, then asks to log out. On confirmation the cache is cleared, the
 * account is logged out and the process is ended with System.exit. The three resource arrays are
 * parallel: one list position selects the domain, the debug flag and the push debug flag at the
 * same index.
 */
package com.netease.huatian.module.setting;

import android.content.DialogInterface;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

public class DomainListFragment extends BaseFragment {

    /**
     * Parallel to mDebug and mPushDebug. All three are indexed by the tapped list position, so
     * they must keep the same order and have at least as many entries as the list shows, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private String[] mDomain;
    private int[] mDebug;
    private int[] mPushDebug;
    private ListView mListView;
    private EditText mDomainText;
    private Button mDomainConfirm;
    private CustomProgressDialog mProgressDialog;

    @Override
    public void initViews(View view) {
        mDebug = getResources().getIntArray(R.array.debug);
        mPushDebug = getResources().getIntArray(R.array.push_debug);
        mDomain = getResources().getStringArray(R.array.domians);
        mListView = (ListView) view.findViewById(R.id.domain_lv);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String domain = mDomain[position];
                int debug = mDebug[position];
                int pushDebug = mPushDebug[position];
                changeDomain(domain, debug, pushDebug);
            }
        });
        mDomainText = (EditText) view.findViewById(R.id.edit_domain);
        mDomainConfirm = (Button) view.findViewById(R.id.btn_domain_confirm);
        mDomainConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String domain = mDomainText.getText().toString();
                // A typed domain always gets 0 for both debug flags, and the text is passed as is,
                // even when empty.
                changeDomain(domain, 0, 0);
            }
        });
    }

    /**
     * Saves first and only then asks to log out, so the new config is stored whether or not the
     * user confirms.
     */
    private void changeDomain(String domain, int debug, int push_debug) {
        ConfigHelper.saveDebugConfig(domain, debug, push_debug);
        logOut();
    }

    private void logOut() {
        // Any exception while building or showing the dialog is logged and swallowed, and the
        // already saved config stays.
        try {
            CustomDialog dlg = new CustomDialog(getActivity());
            dlg.setTitle(R.string.logout_text);
            dlg.setMessageRes(R.string.logout_dialog_msg);
            dlg.setRightButton(R.string.positive_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logOutMain();
                            // Ends the process as soon as logOutMain returns, right after it has
                            // started the cache task and the logout call.
                            System.exit(0);
                        }
                    });
            // No listener is attached, so this button starts no further step.
            dlg.setLeftButton(R.string.negative_button, null);
            dlg.show();
        } catch (Exception e) {
            L.error(e);
        }
    }

    private void logOutMain() {
        // Created once and reused, and not cancelable, so the user cannot leave it while logout
        // runs.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
        SettingFragment.ClearCacheTask clearCacheTask = new SettingFragment.ClearCacheTask(getActivity());
        // Suppresses the task's own toast, so the only message shown is the relogin tip below.
        clearCacheTask.showToast = false;
        clearCacheTask.execute();
        AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {

            @Override
            public void onLogoutFinished() {
                // The fragment may be detached by the time logout finishes, and without an
                // activity nothing below can run.
                if (getActivity() == null) {
                    return;
                }
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                /**
                 * 退出登录时关闭音乐
                 */
                if (WebMusicManager.isShowing()) {
                    WebMusicManager.getInstance().close();
                }
                CustomToast.showToastImmediately(
                        getActivity(), R.string.login_again_tips);
                getActivity().finish();
            }
        });
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_domain_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.domain_list));
    }
}
