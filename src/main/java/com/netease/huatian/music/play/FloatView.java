/*
 * Builds a floating mini player. It is a container sized to the usable screen, holding a web view
 * with a title bar inflated on top, and shrunk by view scaling to fit the small window it sits in.
 * The scale starts at the window-to-screen ratio until FloatViewWrapper rescales it, and
 * isExpanded reads that scale back to tell full screen from mini. Close and scale-down taps are
 * reported through FloatViewListener, while a tap on the icon from createRestoreIcon calls
 * WebMusicManager.close(). collapse and expand only swap which controls are visible; the web view
 * starts untouchable and setWebTouchable switches that.
 */
package com.netease.huatian.music.play;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.PhoneUtils;
import com.netease.huatian.utils.Utils;

public class FloatView extends FrameLayout {
    /**
     * viewHeight and viewWidth are the mini window's on-screen size in pixels; the container's
     * starting scale is derived from them.
     */
    private int viewHeight;
    private int viewWidth;
    private NoTouchableWebView webView;
    private RelativeLayout webContainer;
    private FloatViewListener listener;
    private ImageView restoreIcon;
    private TextView musicText;
    private TextView artistText;

    public FloatView(Context context, int itemWidth, int itemHeight) {
        super(context);
        viewHeight = itemHeight;
        viewWidth = itemWidth;

        init();
    }

    private void createWebContainer() {
        webContainer = new RelativeLayout(getContext());

        // The container is laid out at visible-screen size minus the navigation bar, the same area
        // the touch listener uses for full-screen bounds, so the page renders at full size and is
        // only scaled.
        int webHeight = PhoneUtils.getVisibleScreenRect().height() -
                PhoneUtils.getNavigationBarHeight();
        int webWidth = PhoneUtils.getVisibleScreenRect().width();

        LayoutParams layoutParams = new LayoutParams(
                webWidth,
                webHeight
        );
        // Scaling pivots on the container's centre, so the negative margins pull its scaled
        // top-left corner back to the frame's origin. Example: webWidth 1080 and viewWidth 259
        // give scaleX of about 0.24 and leftMargin -(1080 × 0.76 / 2) = -410.
        webContainer.setScaleX((float) (viewWidth * 1.0 / webWidth));
        webContainer.setScaleY((float) (viewHeight * 1.0 / webHeight));
        layoutParams.leftMargin = - (int) (webWidth * 1.0 * (1 - webContainer.getScaleX()) / 2);
        layoutParams.topMargin = - (int) (webHeight * 1.0 * (1 - webContainer.getScaleY()) / 2);
        webContainer.setLayoutParams(layoutParams);
        addView(webContainer);

        webView = new NoTouchableWebView(getContext());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }
        });

        configureWebSettings();

        // The web view fills the container and the title layout is inflated after it, so the title
        // draws on top of the page.
        webContainer.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutInflater.from(
                getContext()).inflate(
                R.layout.view_float_view_title, webContainer, true);

        musicText = (TextView) webContainer.findViewById(R.id.mMusicText);
        artistText = (TextView) webContainer.findViewById(R.id.mArtistText);

        View imageView = webContainer.findViewById(R.id.mImageViewClose);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        imageView = webContainer.findViewById(R.id.mImageViewScaleDown);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScaleDown();
                }
            }
        });

        // The icon is created only while restoreIcon is still null.
        if (restoreIcon == null) {

            restoreIcon = createRestoreIcon();

            restoreIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the close button, this tap goes straight to the manager singleton
                    // rather than through the listener.
                    WebMusicManager.getInstance().close();
                }
            });

            RelativeLayout.LayoutParams iconLayoutParams = createIconLayoutParams();

            webContainer.addView(restoreIcon, iconLayoutParams);

        }

    }

    // The container is scaled down, so the icon size is scaled up to keep 23dp on screen
    private RelativeLayout.LayoutParams createIconLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PhoneUtils.getVisibleScreenRect().width() *
                Utils.dipToPx(AppUtil.getApplication(), 23) /
                viewWidth, PhoneUtils.getVisibleScreenRect().width() *
                Utils.dipToPx(AppUtil.getApplication(), 23) /
                viewWidth);
        // Pinned to the container's right edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        return layoutParams;
    }

    private ImageView createRestoreIcon() {
        ImageView imageView = new ImageView(AppUtil.getApplication());
        imageView.setImageResource(R.drawable.v2_btn_platform_delete_small_window);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    private void init() {
        createWebContainer();
    }

    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public boolean isExpanded() {
        // Scale comes from a division, so full size is checked as 1 within ±0.0001 rather than by
        // equality; a null container counts as not expanded.
        return webContainer != null &&
                webContainer.getScaleX() > 0.9999f &&
                webContainer.getScaleX() < 1.0001f;

    }

    public RelativeLayout getWebViewContainer() {
        return webContainer;
    }

    public void loadUrl(final String url) {
        webView.loadUrl(url);
        webView.requestFocus();
    }

    public void collapse() {
        // Collapsed state hides the close and scale-down buttons (INVISIBLE keeps their layout
        // space) and shows the icon; expand reverses all three.
        View closeView = webContainer.findViewById(R.id.mImageViewClose);
        closeView.setVisibility(INVISIBLE);
        View scaleDownView = webContainer.findViewById(R.id.mImageViewScaleDown);
        scaleDownView.setVisibility(INVISIBLE);
        restoreIcon.setVisibility(VISIBLE);
    }

    public void expand() {
        View closeView = webContainer.findViewById(R.id.mImageViewClose);
        closeView.setVisibility(VISIBLE);
        View scaleDownView = webContainer.findViewById(R.id.mImageViewScaleDown);
        scaleDownView.setVisibility(VISIBLE);
        restoreIcon.setVisibility(INVISIBLE);
    }

    public void setMusicInfo(String musicName, String artistName) {
        musicText.setText(musicName);
        artistText.setText(artistName);
    }

    public void destroyWebView() {
        // The web view is paused, then destroyed; WebMusicManager.close removes the window and
        // drops its reference right after, so no later call reaches the destroyed view.
        webView.onPause();
        webView.destroy();
    }

    public void setListener(FloatViewListener listener) {
        this.listener = listener;
    }

    public void setWebTouchable(boolean touchable) {
        // Forwards to NoTouchableWebView, which ignores its own touch events while this is false.
        webView.setTouchable(touchable);
    }

    public interface FloatViewListener {
        void onScaleDown();
        void onClose();
    }
}
