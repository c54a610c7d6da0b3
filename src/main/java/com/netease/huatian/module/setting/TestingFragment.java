/*
 * Builds a developer test screen. onFragmentViewCreated calls initViews, which runs one setup
 * method per row of the fragment_test layout; each looks up its own views by id and attaches a
 * click or check listener. Several rows open other screens through SingleFragmentHelper, hosted in
 * BaseFragmentActivity, with arguments passed in a Bundle. Others flip a boolean stored through
 * PrefHelper or LeakCanaryHelper and mirror it in a checkbox. State shared across calls lives in
 * three fields: oomCounter guards the thread-flood row, pushTimer drives the repeating push-status
 * poll, and elkSizeText holds the label the upload row refreshes.
 */
package com.netease.huatian.module.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.heytap.msp.push.HeytapPushManager;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.elk.ElkFileStatistic;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.prettylog.BaseHTELKLogStrategy;
import com.netease.huatian.common.utils.NotificationPageHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.UploadElkHelper;
import com.netease.huatian.module.conversation.NGPushManager;
import com.netease.huatian.module.setting.test.PrefEditFragment;
import com.netease.huatian.utils.LeakCanaryHelper;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.inner.pushclient.oppo.PushClient;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TestingFragment extends BaseWidgetFragment {
    /**
     * Null until the thread-flood row is first clicked. It doubles as a run-once flag, and
     * getAndDecrement hands each task a number counting down from 0.
     */
    private AtomicInteger oomCounter;

    /**
     * Created lazily when the repeating-poll switch turns on. It is set back to null whenever it
     * is cancelled, so a non-null value means a poll may still be scheduled.
     */
    private Timer pushTimer;

    /**
     * Assigned in setupUploadElk and reused by that row's click listener to show the refreshed
     * file size.
     */
    private TextView elkSizeText;

    //无界循环问题线程，随机Crash！
    private void setupCreateThreadOom(View view) {
        view.findViewById(R.id.create_thread_oom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A second click finds the counter already set and returns at once, so the flood
                // starts at most once per fragment instance.
                if (oomCounter != null) {
                    return;
                }
                oomCounter = new AtomicInteger(0);
                // The loop has no exit condition. Each pass submits another 400 ms task to the io
                // scheduler, so tasks keep piling up for as long as the process runs; the work
                // numbers go 0, -1, -2 and so on.
                while (true) {
                    startWorkTask(oomCounter.getAndDecrement());
                }
            }
        });
    }

    private void setupClipboard(View view) {
        View rl = view.findViewById(R.id.clipboard_ll);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipManager = (ClipboardManager) getActivity().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // Access is reported through SensitiveWrapper before the primary clip is read.
                SensitiveWrapper.reportAccess("C502",
                        "com/netease/huatian/module/setting/TestingFragment$2.class:onClick:(Landroid/view/View;)V");
                ClipData clip = clipManager.getPrimaryClip();
                // Only the first item of a non-empty clip is inspected. A null clip or one with
                // zero items logs nothing.
                if (clip != null && clip.getItemCount() > 0) {
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null) {
                        String htmlText = null;
                        String text = null;
                        // getHtmlText exists only from API 16. On older versions htmlText stays null
                        // and only the plain text is logged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            htmlText = item.getHtmlText();
                        }
                        // getText returns null for an item without text; text then stays null and
                        // the log shows it as null.
                        if (item.getText() != null) {
                            text = item.getText().toString();
                        }

                        L.info("TestingFragment", "method->initClipBoard str1:" + htmlText + " str2:" + text);
                    }
                }
            }
        });
    }

    private void setupExceptionEntry(View view) {
        View viewById = view.findViewById(R.id.exception_rl);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ExceptionHistoryFragment in a BaseFragmentActivity, with no arguments
                // Bundle.
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),ExceptionHistoryFragment.class.getName(),"ExceptionHistoryFragment",null,null,BaseFragmentActivity.class);
                startActivity(intent);
            }
        });

        View doExceptionView = view.findViewById(R.id.do_exception_rl);
        View doAnrView = view.findViewById(R.id.do_anr_rl);
        // Both rows are hidden unconditionally, so their ids are looked up only so they can be
        // hidden.
        doExceptionView.setVisibility(View.GONE);
        doAnrView.setVisibility(View.GONE);
    }

    private void setupMockHwPay(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.mock_hw_pay_checkbox);
        // Reads false when the key has never been written.
        boolean mock_hw_key = PrefHelper.getBoolean2("mock_hw_pay", false);
        checkBox.setChecked(mock_hw_key);
        View configView = view.findViewById(R.id.mock_hw_pay);
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling first and then storing isChecked keeps the stored value equal to what
                // the box shows. For example, an unchecked box becomes checked and true is
                // persisted.
                checkBox.toggle();
                PrefHelper.putBoolean3("mock_hw_pay", checkBox.isChecked());
            }
        });
    }

    private void setupHttpError(View view) {
        View configView = view.findViewById(R.id.config_http_error);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.http_error_checkbox);
        // Unlike mock_hw_pay, this key reads true when absent, so the box starts checked on a
        // fresh install.
        boolean http_error_key = PrefHelper.getBoolean2("http_error_key", true);
        checkBox.setChecked(http_error_key);
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
                PrefHelper.putBoolean3("http_error_key", checkBox.isChecked());
            }
        });
    }

    private void setupLeakCanary(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.leak_checkbox);
        checkBox.setChecked(LeakCanaryHelper.isEnabled());
        View configView = view.findViewById(R.id.config_leakcanary);
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box, then passes its new state to LeakCanaryHelper, so the helper and
                // the checkbox stay in step.
                checkBox.setChecked(!checkBox.isChecked());
                LeakCanaryHelper.setEnabled(checkBox.isChecked());
            }
        });
    }

    private void setupNotificationSetting(View view) {
        TextView tv = (TextView) view.findViewById(R.id.notification_setting_content);
        boolean isNotificationEnabled = Env.isNotificationEnabled(getActivity());
        // The label reflects Env.isNotificationEnabled only at view creation. Changing the setting
        // in the page opened below does not update it until the view is rebuilt.
        tv.setText("通知栏逻辑开关状态：" + (isNotificationEnabled ? "开" : "关"));
        View rl = view.findViewById(R.id.notification_setting_test_ll);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationPageHelper.openNotificationSettings(getActivity());
            }
        });
    }

    private void setupOppoPush(View view) {
        View opRl = view.findViewById(R.id.opp_push_rl);
        Switch oppoPushSwitch = view.findViewById(R.id.oppo_push_switch);
        Switch oppoPushTimeSwitch = view.findViewById(R.id.oppo_push_time_switch);
        //不支持欧派推送将不显示
        if (PushClient.checkSupportOPPOPush(getActivity())) {
            // Listeners are attached only in this branch, so on unsupported devices the two
            // switches get none.
            opRl.setVisibility(View.VISIBLE);
            opRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calls only request the current status; nothing here reads a result from
                    // them.
                    HeytapPushManager.getPushStatus();
                    HeytapPushManager.getNotificationStatus();
                }
            });

            oppoPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch state maps directly: checked resumes push, unchecked pauses it.
                    if (isChecked) {
                        HeytapPushManager.resumePush();
                    } else {
                        HeytapPushManager.pausePush();
                    }
                }
            });

            oppoPushTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // An existing timer is reused, so each turn-on schedules another task on
                        // the same timer.
                        if (pushTimer == null) {
                            pushTimer = new Timer();
                        }

                        // Initial delay 0 and a period of 1000 ms: the first poll runs at once on
                        // the Timer's own thread, then again every second until the timer is
                        // cancelled.
                        pushTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                HeytapPushManager.getPushStatus();
                                HeytapPushManager.getNotificationStatus();
                            }
                        }, 0, 1000);

                    } else {
                        pushTimer.cancel();
                        // a cancelled Timer cannot be reused
                        pushTimer = null;
                    }
                }
            });
        } else {
            opRl.setVisibility(View.GONE);
        }
    }

    private void setupSpEdit(View view) {
        View spEditView = view.findViewById(R.id.llyt_sp_edit);
        spEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefEditFragment.launch(getActivity());
            }
        });
    }

    private void setupUploadElk(View view) {
        elkSizeText = (TextView) view.findViewById(R.id.upload_elk_tv);

        // The size shown is read from ElkFileStatistic once, when the view is built.
        elkSizeText.setText(getString(R.string.elk_file_size, ElkFileStatistic.getInstance().getFileSize()));

        View elkRl = view.findViewById(R.id.upload_elk_rl);
        elkRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload runs inside the callback with the prepared log content. The toast and
                // the size refresh below run right after prepareLog returns, without waiting for
                // that callback.
                BaseHTELKLogStrategy.prepareLog(new BaseHTELKLogStrategy.OnLogPrepared() {
                    @Override
                    public void onLogPrepared(long time, String logContent) {
                        UploadElkHelper.upload(logContent);
                    }
                });
                CustomToast.showThrottledShortText(getContext(), getString(R.string.already_upload_elk_file));
                elkSizeText.setText(getString(R.string.elk_file_size, ElkFileStatistic.getInstance().getFileSize()));
            }
        });
    }

    /**
     * Used only by the thread-flood row, each call builds and subscribes a separate Single.
     */
    private void startWorkTask(final int workNum) {
        // subscribe runs on the io scheduler: it logs the thread id, sleeps 400 ms and emits
        // workNum. The result is delivered on the main thread and only logged. onSubscribe and
        // onError are empty, so the Disposable is not kept and errors are dropped.
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                L.debug("RxTesting",
                        ("current_tread == " + Thread.currentThread().getId()));
                try {
                    // An interruption is logged and the task still emits its number.
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    L.error(e);
                }

                emitter.onSuccess(workNum);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Integer t) {
                        L.debug("RxTesting",
                                ("work_num == " + t));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void setupClearData(View view) {
        View clearDataRl = view.findViewById(R.id.clear_data_rl);
        clearDataRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets the system app-details settings page for this app, built from a package
                // URI of this app's package name.
                Intent intent = new Intent(
                        "android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    private void setupDomain(View view) {
        TextView domainTv = (TextView) view.findViewById(R.id.domain_tv);
        // The server URL is read once here. A domain picked in DomainListFragment shows only after
        // this view is rebuilt.
        domainTv.setText(ConfigHelper.getServerUrl());

        View domainRl = view.findViewById(R.id.domain_rl);
        domainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens DomainListFragment in a BaseFragmentActivity, with no arguments Bundle.
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), DomainListFragment.class.getName(), "DomainListFragment", null, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupPackageNumber(View view) {
        // Hard-coded value, shown as is.
        String pkgNumber = "837";
        TextView packageNumberTv = (TextView) view.findViewById(R.id.package_number_tv);
        packageNumberTv.setText(pkgNumber);
    }

    private void setupPackageTime(View view) {
        // The row is made visible and then given a fixed build-time string.
        view.findViewById(R.id.do_package_time_rl).setVisibility(View.VISIBLE);
        TextView packageTimeTv = (TextView) view.findViewById(R.id.do_package_time_tv);
        String doPackageTime = "2024-01-10 18:20";
        packageTimeTv.setText(doPackageTime);
    }

    /**
     * Each setup method finds its own views under the given root. setupUploadElk also stores
     * elkSizeText for its later clicks, and setupOppoPush may start pushTimer, which onDestroyView
     * cancels.
     */
    private void initViews(View view) {
        //异常
        setupExceptionEntry(view);
        //编译时间
        setupPackageTime(view);
        //包号
        setupPackageNumber(view);
        //推送id
        setupPushState(view);
        //域名
        setupDomain(view);
        //清除数据
        setupClearData(view);
        //创建垃圾线程oom
        setupCreateThreadOom(view);
        //上传elk
        setupUploadElk(view);
        //leankcanary
        setupLeakCanary(view);
        // sp编辑
        setupSpEdit(view);
        setupUrlTest(view);
        //http error
        setupHttpError(view);
        setupOppoPush(view);
        //设置后通知开关
        setupNotificationSetting(view);
        setupClipboard(view);
        //mock 华为支付方式
        setupMockHwPay(view);
    }

    private void setupPushState(View view) {
        TextView pushStateTv = view.findViewById(R.id.push_state_tv);
        StringBuilder regIdBuilder = new StringBuilder();
        // Produces one line per registration id, each ending with a newline; with a count of 0 the
        // label is left empty.
        for (int i = 0;
             i < NGPushManager.getInstance().getRegIdCount();
             i++) {
            String regId = NGPushManager.getInstance().getRegId(i);
            if (NGPushManager.getInstance().isSubscribed(regId)) {
                // Each id is followed by the bind_success or bind_failed string, depending on
                // isSubscribed.
                regIdBuilder.append(regId).append(getResources().getString(R.string.bind_success)).append("\n");
            } else {
                regIdBuilder.append(regId).append(getResources().getString(R.string.bind_failed)).append("\n");
            }
        }
        pushStateTv.setText(regIdBuilder.toString());

        View rootView = view.findViewById(R.id.push_rl);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder detailBuilder = new StringBuilder();
                // The count and ids are read again at click time, so the details reflect the
                // current registrations rather than those shown in the label.
                for (int i = 0; i < NGPushManager.getInstance().getRegIdCount(); i++) {
                    String regId = NGPushManager.getInstance().getRegId(i);
                    detailBuilder.append(NGPushManager.getInstance().describeSubscription(regId)).append("\n");
                }

                Bundle bundle = new Bundle();
                // TestingDetailFragment receives the joined text under the detail_txt key.
                bundle.putString("detail_txt", detailBuilder.toString());
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), TestingDetailFragment.class.getName(), "TestingDetailFragment", bundle, null, BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupUrlTest(View view) {
        View testRl = view.findViewById(R.id.url_test_ll);
        testRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SimpleWebFragment gets the test URL under bundle_url and a key_from marker
                // naming this screen.
                String url = ApiUrls.URL_TEST;
                Bundle bundle = new Bundle();
                bundle.putString("bundle_url", url);
                bundle.putString("key_from", "testFragment");
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), SimpleWebFragment.class.getName(), "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.list_test);
    }

    @Override
    public void onFragmentViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class runs first, and only then are the rows wired against the created view.
        super.onFragmentViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // Stops the once-a-second poll when the view goes away, so it does not keep running after
        // the screen is gone.
        if (pushTimer != null) {
            pushTimer.cancel();
            // a cancelled Timer cannot be reused
            pushTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public int getLayoutResId() {
        // Every id looked up by the setup methods comes from this layout.
        return R.layout.fragment_test;
    }
}
