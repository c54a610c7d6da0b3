/*
 * Base class for the app's screens: onCreateView builds the view tree once and caches it, either
 * wrapping the subclass content for the bottom window inset or stacking an action bar, the content
 * and a centred loading spinner in one RelativeLayout. Lifecycle callbacks are forwarded to the
 * shared FragmentHelper, whose listeners are cleared in onDestroy. Resources tied to the view are
 * released in onDestroyView: the SFBridgeManager registration from onViewCreated, presenters added
 * through setPresenter, and Rx disposables added through addDisposable. The class also gates a
 * one-shot onLazyLoad on two flags plus the user-visible hint, and owns a lazily built progress
 * dialog.
 */
package com.netease.huatian.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.HTFragmentManager;
import com.netease.huatian.common.utils.view.ViewUtils;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;
import com.netease.huatian.widget.windowinsets.WindowInsetsBottomRelativeLayout;
import com.netease.huatian.widget.windowinsets.WindowInsetsUtil;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.sfmsg.SFBridgeManager;
import com.nostra13.universalimageloader.utils.L;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

@Instrumented
public abstract class BaseFragment extends Fragment implements
		ActionBarHelper.OnActionCallbacks, IView, IFragmentHelper {
	/**
	 * Uses the runtime class name, so each subclass logs under its own name.
	 */
	protected final String TAG = getClass().getName();
	/**
	 * Login state shared by the screens: whether the user's profile is complete, and whether the
	 * profile flow was entered from phone verification.
	 */
	public static boolean USER_INFO_COMPLETE = false;
	public static boolean USER_INFO_FROM_VERFICATION = false;
	/**
	 * Stays null when needLoadingView returns false, when the content root is neither a
	 * RelativeLayout nor a FrameLayout, or when adding it threw; showLoading and isLoading check
	 * for this.
	 */
	protected ProgressBar mLoadingView;

	private Dialog mLoadingDialog = null;
	private ViewGroup mContentView;
	/**
	 * Built with the instance, so it already exists when setUserVisibleHint or onCreate first
	 * dispatch to it.
	 */
	private FragmentHelper mFragmentHelper = new FragmentHelper();

	protected ActionBarHelper mActionBarHelper;
	public View mActionBarView;

	private Set<IPresenter> mPresenters;
	private CompositeDisposable mCompositeDisposables;
	SafeLoaderManager safeLoaderManager;

	@Override
	public FragmentHelper getFragmentHelper() {
		return mFragmentHelper;
	}

	public int dp2px(int dpValue) {
		return DpAndPxUtils.dpToPx(dpValue);
	}

	public abstract void initViews(View contentView);

	public View onCreateActionBarView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return ActionBarHelper.createActionView(inflater, container);
	}

	/*
	 * non-Javadoc pass super.onCreateView() to real onCreateViewNR
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		TraceMachine
				.enterMethod(
						this.getClass().getName(),
						"onCreateView#(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;",
						null);
		// The tree is built only once per instance; when the view is recreated, the cached root is
		// detached from its old parent and returned, so onCreateViewNR and initViews-style setup
		// are not run again.
		if (mContentView != null) {
			ViewUtils.removeFromParent(mContentView);
			TraceMachine.exitMethod();
			return mContentView;
		}
		// A null container is passed, so the action bar view is inflated without a parent;
		// returning null selects the layout without an action bar.
		mActionBarView = onCreateActionBarView(inflater, null,
				savedInstanceState);
		if (mActionBarView == null) {
			mContentView = WindowInsetsUtil.wrapWithBottomInset(onCreateViewNR(
					inflater, container, savedInstanceState));
			if (needLoadingView()) {
				mLoadingView = (ProgressBar) inflater.inflate(
						R.layout.base_loadingview, null);
				LayoutParams params = null;
				// The spinner's centring rule depends on the wrapper root's type; for any other
				// ViewGroup, params stays null and the spinner is never attached, although
				// mLoadingView keeps the inflated view.
				if (mContentView instanceof RelativeLayout) {
					RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params_.addRule(RelativeLayout.CENTER_IN_PARENT);
					params = params_;
				} else if (mContentView instanceof FrameLayout) {
					FrameLayout.LayoutParams params_ = new FrameLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params_.gravity = Gravity.CENTER;
					params = params_;
				}
				if (params != null) {
					try {
						mContentView.addView(mLoadingView, params);
					} catch (Exception e) {
						L.e(e);
						// Clearing the field turns showLoading and isLoading into no-ops instead
						// of toggling a view that is not in the tree.
						mLoadingView = null;
					}
				}
			}
			TraceMachine.exitMethod();
			return mContentView;
		}

		// If this returns false, mActionBarHelper stays null even though an action bar view
		// exists, so subclasses that use the helper need it to return true.
		if (needActionBarHelper()) {
			mActionBarHelper = createActionBarHelper(getActivity(),
					mActionBarView);
			mActionBarHelper.setActionCallbacks(this);
		}
		mContentView = new WindowInsetsBottomRelativeLayout(getContext());
		// The action bar is pinned to the top with the fixed title_bar_height; the content is
		// later laid out below it.
		int dimension = (int) getResources().getDimension(
				R.dimen.title_bar_height);
		LayoutParams actionParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dimension);
		((RelativeLayout.LayoutParams) actionParams).addRule(
				RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mContentView.addView(mActionBarView, actionParams);

		if (needLoadingView()) {
			mLoadingView = (ProgressBar) inflater.inflate(
					R.layout.base_loadingview, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mContentView.addView(mLoadingView, params);
		}

		RelativeLayout contentView = (RelativeLayout) mContentView;
		addContentView(inflater, contentView, savedInstanceState);
		// Children added later draw on top, so the action bar and spinner are raised after the
		// content is added, keeping them above it.
		mContentView.bringChildToFront(mActionBarView);
		if (mLoadingView != null) {
			mContentView.bringChildToFront(mLoadingView);
		}
		TraceMachine.exitMethod();
		return mContentView;
	}

	public ActionBarHelper createActionBarHelper(Context context,
			View actionBarView) {
		return new ActionBarHelper(context, actionBarView);
	}

	protected void addContentView(LayoutInflater inflater,
			RelativeLayout contentView, Bundle savedInstanceState) {
		// Reached from onCreateView only after mActionBarView has been set; the content fills the
		// rest of the root beneath the action bar's id.
		View conentView = onCreateViewNR(inflater, contentView,
				savedInstanceState);
		if (conentView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, mActionBarView.getId());
			contentView.addView(conentView, params);
		}
	}

	/**
	 * @return boolean 默认初始化ActionBarHelper
	 */
	public boolean needActionBarHelper() {
		return true;
	}

	protected boolean needLoadingView() {
		return true;
	};

	public abstract View onCreateViewNR(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public String getFragmentTitle() {
		return "";
	}

	@Override
	public void onActionClick(int actionId, int where) {
	}

	@Override
	public void onBackClick() {
		// The keyboard is hidden before finishing so it does not stay open over the next screen;
		// this requires the fragment to be attached to an activity.
		KeyBoardUtil.hideKeyBoard(getActivity());
		getActivity().finish();
	}

	@Override
	public void onPublishClick() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Listeners in FragmentHelper see the result before the support library's own handling
		// runs.
		mFragmentHelper.dispatchActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setActivityResult() {
	}

	public void onRefresh(int which) {
	}

	public void showLoading(boolean result) {
		if (mLoadingView != null) {
			if (result) {
				mLoadingView.setVisibility(View.VISIBLE);
			} else {
				mLoadingView.setVisibility(View.GONE);
			}
		}
	}

	public boolean isLoading() {
		if (mLoadingView != null) {
			return mLoadingView.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	private boolean mPrepared = false;
	private boolean mLazyLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		TraceMachine
				.enterMethod(
						this.getClass().getName(),
						"onCreate#(Landroid/os/Bundle;)V",
						null);
		// Lifecycle events reach the helper before the superclass call, as in onStart, onStop and
		// onResume.
		mFragmentHelper.dispatchCreated(this, savedInstanceState);
		super.onCreate(savedInstanceState);
		TraceMachine.exitMethod();

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mFragmentHelper.dispatchHiddenChanged(this, hidden);
	}

	@Override
	public void onStart() {
		ApplicationStateMonitor.getInstance().activityStarted(
				this.getClass().getName(),
				"onStart#()V",
				null, this);
		mFragmentHelper.dispatchStarted(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		ApplicationStateMonitor.getInstance().activityStopped(
				this.getClass().getName(),
				"onStop#()V",
				null,this);
		mFragmentHelper.dispatchStopped(this);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		mFragmentHelper.dispatchResumed(this);
		super.onResume();
		// Runs after the helper and super.onResume, so the fragment is recorded with
		// HTFragmentManager only once it has resumed.
		HTFragmentManager.setFragment(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFragmentHelper.clearListeners();
		// The dialog holds the activity context, so it is dismissed and dropped here rather than
		// left showing past the fragment.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The lazy-load check runs first; the helper is then told the fragment is hidden whenever
		// it is not user-visible.
		onLazyLoadIfNeed();
		mFragmentHelper.dispatchHiddenChanged(this, !isVisibleToUser);
	}

	/**
	 * @param d disposable to add
	 */
	public void addDisposable(Disposable d) {
		// The composite is created on first use, so fragments that never subscribe allocate
		// nothing.
		if (mCompositeDisposables == null) {
			mCompositeDisposables = new CompositeDisposable();
		}
		mCompositeDisposables.add(d);
	}

	public void removeDisposable(Disposable disposable) {
		if (mCompositeDisposables != null && disposable != null) {
			// CompositeDisposable.remove also disposes the item it removes; a null or an unknown
			// disposable is ignored.
			mCompositeDisposables.remove(disposable);
		}
	}

	protected void unsubscribe() {
		if (mCompositeDisposables != null) {
			// clear disposes everything held but leaves the composite usable, so subscriptions
			// added after the view is recreated are still tracked.
			mCompositeDisposables.clear();
		}
	}

	@Override
	public void setPresenter(IPresenter presenter) {
		if (mPresenters == null) {
			// A HashSet, so setting the same presenter twice records it once and detaches it once.
			mPresenters = new HashSet<>();
		}
		mPresenters.add(presenter);
	}

	protected void detachMvpView() {
		if (mPresenters != null) {
			for (IPresenter presenter : mPresenters) {
				presenter.detachView();

			}
			// After clearing, presenters must be set again for the next view, since onDestroyView
			// runs this each time.
			mPresenters.clear();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paired with unregister in onDestroyView, so registration follows the view's lifetime,
		// not the fragment's.
		SFBridgeManager.register(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SFBridgeManager.unregister(this);
		detachMvpView();
		unsubscribe();
	}

	public void setSoftInputMode(int mode) {
		getActivity().getWindow().setSoftInputMode(mode);
	}

	/**
	 * 不以setUserVisibleHint为依赖，手动标记已准备好，并在可见时触发懒加载
	 */
	public void markLazyLoadPreparedAndLazyLoadIfCan() {
		// Re-arms the flag even if onLazyLoad already ran, so calling this again can trigger
		// another load; it fires at once if the fragment is already user-visible.
		markLazyLoadPrepared();
		onLazyLoadIfNeed();
	}
    /**
     * 例如：lazyload加载数据的情况是，vp中有多个fragment，切换过之后，再回来调用此方法，不重新加载
     */
    public void markLazyLoaded() {
        // Marks both flags so onLazyLoadIfNeed skips the load; markLazyLoadPrepared clears it
        // again.
        mPrepared = true;
        mLazyLoaded = true;
    }

	private void markLazyLoadPrepared() {
		mPrepared = true;
		mLazyLoaded = false;
	}

	private void onLazyLoadIfNeed() {
		// All three must hold; mLazyLoaded is set before the callback, so a re-entrant call from
		// onLazyLoad cannot run it twice.
		if (!mLazyLoaded && mPrepared && getUserVisibleHint()) {
			mLazyLoaded = true;
			onLazyLoad();
		}
	}

	// 已准备好且可见时调用，只会调用一次
	protected void onLazyLoad() {
	}

    public ActionBarHelper getActionBarHelper() {
        return mActionBarHelper;
    }

    /**
     * Shows the task-complete dialog with the server's message; a silent one plays no sound.
     */
    public void notifyTaskComplete(Context context, String message, boolean isSilent) {
        ProfileTaskHelper.showTaskCompleteDialog(context, message, isSilent);
    }

    public void notifyTaskComplete(Context context, String message) {
        notifyTaskComplete(context, message, false);
    }

    public boolean isLoadingDialogShowing() {
        if (mLoadingDialog != null) {
            return mLoadingDialog.isShowing();
        }
        return false;
    }

    //  内容展示前用 转圈加载框(不拦截返回键)
    public void showLoadingDialog(boolean result) {
        showLoadingDialog(result, true);
    }

    // cancelable:是否可以用返回键取消
    public void showLoadingDialog(boolean result, boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            // The dialog is built lazily and is never closed by a touch outside it; only its
            // cancelable flag changes between calls.
            mLoadingDialog = new CustomProgressDialog(getActivity());
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }

        if (result) {
            mLoadingDialog.setCancelable(cancelable);
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else {
            // Hiding dismisses the dialog and drops it, so the next show builds a new one; an
            // early return when detached means a hide is ignored while no activity is attached.
            mLoadingDialog.setCancelable(true);
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

	@Override
	public LoaderManager getLoaderManager() {
		// The wrapper is made once around the support library's manager and then reused, so every
		// caller shares the same instance.
		if (null != safeLoaderManager){
			return safeLoaderManager;
		}
		safeLoaderManager = new SafeLoaderManager(super.getLoaderManager());

		return safeLoaderManager;
	}

	/**
	 * 是否快速点击
	 */
	private long lastClickTime;

	public boolean isFastDoubleClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		// Only accepted clicks update lastClickTime: with a click accepted at 1000 ms, one at 1300
		// ms is rejected (gap 300), and one at 1600 ms is accepted (gap 600 from 1000). A gap of 0
		// or a negative gap counts as a new click.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}
}
