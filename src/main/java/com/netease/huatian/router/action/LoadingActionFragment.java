/*
 * Runs an asynchronous action behind a progress dialog hosted in a transparent activity.
 * startWithAction stores the action in a static map under a random UUID and passes only the UUID
 * in the fragment arguments. onCreate looks the action up, subscribes to its Single and shows the
 * dialog. On success or error the matching callback gets the activity, the entry is removed and
 * dismissing the dialog finishes the activity.
 */
package com.netease.huatian.router.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.netease.huatian.base.activity.TransparentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.UUID;

/**
 * Loading fragment
 */
public class LoadingActionFragment extends BaseWidgetFragment {

    /**
     * Static, so entries outlive a fragment instance; each must be removed on completion or
     * destroy, or it stays for the life of the process.
     */
    private static final HashMap<UUID, Action> pendingActions = new HashMap<>();
    private Dialog progressDialog = null;

    /**
     * Registers the action before building the intent, so the created fragment can find it.
     */
    public static Intent startWithAction(Action action) {
        UUID uuid = UUID.randomUUID();
        pendingActions.put(uuid, action);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PARAM_UUID", uuid);
        return SingleFragmentHelper.createIntentWithoutExtra(AppUtil.getApplication(),
                LoadingActionFragment.class, bundle, TransparentActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object uuidObj = bundle.getSerializable("PARAM_UUID");
            if (uuidObj instanceof UUID) {
                final UUID uuid = (UUID) uuidObj;
                Action action = pendingActions.get(uuid);
                // An unknown or already removed UUID subscribes nothing, yet the dialog below is
                // still shown.
                if (action != null) {
                    action.createSingle().subscribe(new SingleObserver<Object>() {
                        @Override
                        public void onError(@NonNull Throwable e) {
                            if(getActivity() != null){
                                // Callbacks run only while the fragment has an activity; the entry
                                // is removed either way.
                                pendingActions.get(uuid).onActionError(getActivity(), e);
                                pendingActions.remove(uuid);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            pendingActions.remove(uuid);
                        }
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            addDisposable(d);
                        }
                        @Override
                        public void onSuccess(@NonNull Object o) {
                            if(getActivity() != null){
                                pendingActions.get(uuid).onActionSuccess(getActivity(), o);
                                pendingActions.remove(uuid);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            pendingActions.remove(uuid);
                        }
                    });
                }
            }
        }
        progressDialog = new CustomProgressDialog(getActivity());
        // Back or an outside touch dismisses the dialog, which fires the listener below and
        // finishes the host activity.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getActivity() != null){
                    // A zero transition keeps the transparent host from animating out.
                    getActivity().overridePendingTransition(0, 0);
                    getActivity().finish();
                }
            }
        });
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Bundle args = getArguments();
        Activity activity = getActivity();
        // On a configuration change the entry is kept, so the recreated fragment's onCreate finds
        // it and calls createSingle again.
        if (args != null && (activity == null || !activity.isChangingConfigurations())) {
            pendingActions.remove(args.getSerializable("PARAM_UUID"));
        }
        super.onDestroy();
    }

    /**
     * Implementations supply the work as a Single and receive its result or error together with
     * the current activity.
     */
    public interface Action {
        Single<Object> createSingle();
        void onActionSuccess(Activity activity, Object result);
        void onActionError(Activity activity, Throwable throwable);
    }
}
