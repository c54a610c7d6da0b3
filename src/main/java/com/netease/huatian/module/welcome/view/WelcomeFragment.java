/*
 * Runs the startup screen as the view side of a presenter. Once the view exists, it builds a
 * WelcomePresenter over a WelcomeModel and asks it to show content. It then either starts a
 * countdown with a visible skip label or, when the activity was opened from the push channel,
 * skips at once with the label hidden. The presenter drives the screen back through setFirstIcon,
 * setImage and remainSecond, and picks the exit through toAdsPage, toLoginPage or toMainPage. Each
 * of these exits ignores rapid repeats, and the login and main paths finish the host activity.
 * Taps on the skip area and the startup image are forwarded to the presenter.
 */
package com.netease.huatian.module.welcome.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.welcome.WelcomeActivity;
import com.netease.huatian.module.welcome.contract.WelcomeContract;
import com.netease.huatian.module.welcome.model.WelcomeModel;
import com.netease.huatian.module.welcome.presenter.WelcomePresenter;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;

import java.util.Set;

public class WelcomeFragment extends BaseFragment implements WelcomeContract.View, View.OnClickListener {
    public static final String EXTRA = "extra";
    /**
     * Result code an ad page returns to close the welcome activity; any other code makes toAdsPage
     * carry on through presenter.skip().
     */
    public static final int FINISH_RESULT = 100;

    private LinearLayout mSkipLayout;
    private ImageView firstIcon;
    private TextView mSkipTv;
    private ImageView startUpImage;
    private WelcomeContract.Presenter presenter;
    /**
     * Set in onPause and cleared in onResume, so isPause reports whether the fragment is currently
     * paused.
     */
    private boolean pause;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.welcome_fragment_layout,container,false);
        // initViews must run before bindAction, which sets click listeners on the fields initViews
        // fills.
        initViews(rootView);
        bindAction();
        return rootView;
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup rootView, Bundle extra) {
        // Returning null gives this screen no action bar view.
        return null;
    }

    private void bindAction() {
        mSkipLayout.setOnClickListener(this);
        startUpImage.setOnClickListener(this);
    }

    @Override
    public void initViews(View rootView) {
        mSkipTv = (TextView) rootView.findViewById(R.id.mWelecomeSkipTv);
        mSkipLayout = (LinearLayout) rootView.findViewById(R.id.mSkipLayout);
        firstIcon = (ImageView) rootView.findViewById(R.id.welcome_slogan);
        startUpImage = (ImageView) rootView.findViewById(R.id.welcome_ads);
    }

    private void imageAnimation() {
        Animation animation = AnimationUtils.loadAnimation(AppUtil.getApplication(), R.anim.startup_image);
        startUpImage.startAnimation(animation);
    }

    private boolean isFromNGPush() {
        String welcomeChannel = getArguments().getString(WelcomeActivity.WELCOME_CHANNEL_KEY);
        // equals is called on the constant, so a missing channel (null) reads as not-from-push and
        // the countdown path runs.
        return WelcomeActivity.NG_PUSH_WELCOME_CHANNEL.equals(welcomeChannel);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (startUpImage != null) {
            // Stops the startup-image animation, which the image listener may have started twice
            // during loading.
            startUpImage.clearAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
    }

    @Override
    public boolean isPause() {
        return pause;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built here, after onCreateViewNR has bound the view fields it updates.
        WelcomeModel model = new WelcomeModel(getContext());
        presenter = new WelcomePresenter(this, model);
        presenter.showContent();
        if (!isFromNGPush()) {
            presenter.startCountdown();
            mSkipTv.setVisibility(View.VISIBLE);
        } else {
            // Push launches move straight on, so no countdown is started and the skip label is
            // hidden.
            presenter.skip();
            mSkipTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mSkipLayout:
                presenter.skip();
                break;
            case R.id.welcome_ads:
                presenter.onEnter();
                break;
            default:
                break;
        }
    }

    @Override
    public void setFirstIcon(int resId) {
        firstIcon.setImageResource(resId);
    }

    @Override
    public void setImage(String url) {
        Builder builder = ImageLoaderApi.Default.fromContext(getContext());
        builder.setUrl(url);
        builder.setScale(R.drawable.default_welcome_image);
        // The animation starts when loading begins and starts again when loading completes, so it
        // replays once the real image is shown.
        builder.setListener(new ImageWrapperListener() {
            @Override
            protected void onLoadingStarted(String uri, View view) {
                super.onLoadingStarted(uri, view);
                imageAnimation();
            }

            @Override
            protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Drawable data) {
                super.onLoadingComplete(imageUri, view, loadedImage, data);
                imageAnimation();
            }
        });
        builder.into(startUpImage);
    }

    @Override
    public void toAdsPage(String url) {
        // Returns early when isFastDoubleClick reports a repeated tap, so one tap opens at most
        // one ad page.
        if (isFastDoubleClick()) {
            return;
        }

        Postcard postcard = Router.build(url);
        postcard.setFrom("from_start_up");
        postcard.navigateForResult(getActivity(), new ResultAction() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // FINISH_RESULT closes the welcome activity; the null check covers a result
                // arriving after the fragment has lost its activity.
                if (resultCode == FINISH_RESULT) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    presenter.skip();
                }
            }
        });
    }

    @Override
    public void toLoginPage() {
        if (isFastDoubleClick()) {
            return;
        }

        startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                LoginFragment.class.getName(), "LoginFragment", null, null, BaseFragmentActivity.class));
        // Finishing after starting login takes the welcome activity off the stack, so Back from
        // login does not return here.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void toMainPage() {
        if (isFastDoubleClick()) {
            return;
        }

        // The main activity receives the launching intent's extras and action, so whatever the
        // welcome screen was opened with is passed on.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (getActivity() != null) {
            intent.putExtras(getActivity().getIntent());
            if(getActivity().getIntent() != null)
                intent.setAction(getActivity().getIntent().getAction());
        }
        startActivity(intent);

        String action = getActivity().getIntent().getAction();
        Set<String> categories = getActivity().getIntent().getCategories();
        // Only a plain launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) may open the real-user
        // guide; intents with another action or without the launcher category skip it.
        if (action != null && action.equals(Intent.ACTION_MAIN) && categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            RealUsersAuthGuideFragment.launchIfNeeded(getContext());
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void remainSecond(int remainSecond) {
        // welcome_ad_skip is a format string; for remainSecond 3 the label shows that string with
        // 3 in its placeholder.
        mSkipTv.setText(String.format(getActivity().getString(R.string.welcome_ad_skip), remainSecond));
    }
}
