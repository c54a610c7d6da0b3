/*
 * Builds a composite avatar widget inside a RelativeLayout: a circular head image, a crown image
 * layered over it, a text status strip and an online-status badge, each created in code when not
 * already present. display() is the main entry: it stores the config and callback, copies the
 * config's HeadViewType into headViewType, resizes this view and its children from that type, then
 * starts the image loads for head and crown. The layout and load helpers read headViewType, so
 * they depend on display() having set it first. showAvatarStatus(true, …) reads it as well, so it
 * also needs a prior display() call.
 */
package com.netease.huatian.base.view.headview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.huatian.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * @desc 头像封装类，包含头像、皇冠、头像状态条以及在线状态
 */
public class HeadView extends RelativeLayout implements IDisplay {
    /**
     * Size preset taken from the last config passed to display(); null until then, and read by
     * every update*Layout helper and by loadHead.
     */
    HeadViewConfig.HeadViewType headViewType;
    private HeadViewConfig headViewConfig;

    public HeadViewConfig getHeadViewConfig() {
        return headViewConfig;
    }

    /**
     * 皇冠图形
     */
    private  GifImageView crownView;

    private CircleImageView headImage;

    /**
     * Callback from the last display() call; may be null, and is exposed through
     * getHeadViewLoadCallback.
     */
    private HeadViewLoadCallback loadCallback;

    /**
     * 上线或者最近上线状态条
     */
    private ImageView onlineStatusView;

    private TextView avatarStatusView;

    public HeadViewLoadCallback getHeadViewLoadCallback() {
        return loadCallback;
    }

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化控件默认状态
     */
    public void initViews(){
        // In the constructor this layout has no children yet, so both lookups find nothing and the
        // init helpers below create the views; on a later call the lookups return the existing
        // children, and the null check in each helper stops duplicates from being added.
        headImage = (CircleImageView) findViewById(R.id.headview_head);
        crownView = (GifImageView) findViewById(R.id.headview_crown);
        // Order matters for drawing: children added later are drawn on top, so the crown goes over
        // the head image and both status views go over the crown. The status views also anchor to
        // the headview_head id, so the head must already be a sibling.
        initHeadImage();
        initCrownView();
        initAvatarStatus();
        initOnlineStatus();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        //暂无自定义属性
    }

    /**
     * 创建皇冠视图
     */
    private void initCrownView(){
        if(null == crownView){
            crownView = new GifImageView(getContext());
            crownView.setId(R.id.headview_crown);
            // Only the anchoring rules are set here; width and height are replaced by
            // updateCrownLayout with the crown size of the current type.
            LayoutParams crownParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            crownParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            crownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(crownView, crownParams);
        }
    }

    //在初始化时创建头像组件
    private void initHeadImage(){
        if(null == headImage){
            headImage = new CircleImageView(getContext());
            headImage.setId(R.id.headview_head);
            LayoutParams headParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Pinned to the bottom so the crown area above it stays free; updateHeadLayout later
            // adds the bottom and side margins that place it inside the crown.
            headParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(headImage, headParams);
        }
    }

    private void initAvatarStatus() {
        if (avatarStatusView == null) {
            // Inflating with a null root returns the layout's root view, which the cast requires
            // to be a TextView; the root's layout_ attributes are not applied, so the params are
            // built below.
            avatarStatusView = (TextView) View.inflate(getContext(), R.layout.head_avatar_status_layout, null);
            avatarStatusView.setVisibility(GONE);
            avatarStatusView.setId(R.id.headview_avatar_status);
            LayoutParams onlineParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            onlineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Bottom edges line up with the head image, so the strip sits over the lower part of
            // the avatar.
            onlineParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.headview_head);
            addView(avatarStatusView, onlineParams);
        }
    }

    private void initOnlineStatus(){
        if(null == onlineStatusView){
            onlineStatusView = new ImageView(getContext());
            onlineStatusView.setVisibility(GONE);
            //默认不显示
            onlineStatusView.setId(R.id.headview_online_status);
            LayoutParams onlineParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            onlineParams.addRule(RelativeLayout.ALIGN_RIGHT,R.id.headview_head);
            onlineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Right edge aligned with the head and pulled 3dp inward; the per-type bottom margin
            // is added in updateOnlineStatusLayout.
            onlineParams.rightMargin = Utils.dipToPx(getContext(),3);
            addView(onlineStatusView, onlineParams);
        }
    }

    /**
     * 更新视图结构
     * 包括尺寸属性等
     */
    private void updateAvatarStatusLayout(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)avatarStatusView.getLayoutParams();
        // Sized to the head image rather than the crown, so the strip covers the avatar area, e.g.
        // 39dp by 39dp for Tiny.
        layoutParams.height = Utils.dipToPx(getContext(),headViewType.getHeight());
        layoutParams.width = Utils.dipToPx(getContext(),headViewType.getWidth());
        avatarStatusView.setLayoutParams(layoutParams);
    }

    private void updateCrownLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)crownView.getLayoutParams();
        layoutParams.width = Utils.dipToPx(getContext(),headViewType.getCrownWidh());
        layoutParams.height = Utils.dipToPx(getContext(),headViewType.getCrownHeight());
        crownView.setLayoutParams(layoutParams);
    }

    private void updateHeadLayout(HeadViewConfig headViewConfig) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headImage.getLayoutParams();
        // Side margins plus head width equal the crown width for most types, which centres the
        // head under the crown: Tiny gives 3 + 39 + 3 = 45dp, its crown width. The bottom margin
        // lifts the head off the bottom edge, e.g. 4.5dp for Tiny.
        layoutParams.bottomMargin = Utils.dipToPx(getContext(),HeadViewConfig.getBottomMargin(headViewType));
        layoutParams.height = Utils.dipToPx(getContext(),headViewType.getHeight());
        layoutParams.width = Utils.dipToPx(getContext(),headViewType.getWidth());
        layoutParams.leftMargin = Utils.dipToPx(getContext(),HeadViewConfig.getSideMargin(headViewType));
        layoutParams.rightMargin = Utils.dipToPx(getContext(),HeadViewConfig.getSideMargin(headViewType));
        headImage.setLayoutParams(layoutParams);
    }

    private void updateOnlineStatusLayout(HeadViewConfig headViewConfig) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)onlineStatusView.getLayoutParams();
        // Same bottom margin as the head, so the badge's bottom edge meets the head's bottom edge.
        layoutParams.bottomMargin = Utils.dipToPx(getContext(),HeadViewConfig.getBottomMargin(headViewType));
        onlineStatusView.setLayoutParams(layoutParams);
    }

    /**
     * 更新视图自身尺寸，宽高与皇冠尺寸一致
     */
    private void updateSelfLayout(){
        try {
            // getLayoutParams() returns null before this view has been given layout params; the
            // catch logs the resulting exception so the rest of display() still runs.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // The whole widget takes the crown's size, e.g. 45dp by 54dp for Tiny, since the crown
            // is wider than the head for every type.
            layoutParams.height = Utils.dipToPx(getContext(),headViewType.getCrownHeight());
            layoutParams.width = Utils.dipToPx(getContext(),headViewType.getCrownWidh());
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            L.error(e);
        }
    }

    private void loadCrown(String crownLink, HeadViewConfig headViewConfig){
        // INVISIBLE rather than GONE keeps the crown in layout, so its sized box stays put; an
        // image loaded earlier stays in the view but is hidden.
        if(TextUtils.isEmpty(crownLink)){
            crownView.setVisibility(INVISIBLE);
            return;
        }
        crownView.setVisibility(VISIBLE);
        //下载皇冠并显示
        Builder builder = ImageLoaderApi.Default.fromUrl(crownLink);
        // A transparent fallback means a failed crown load shows nothing over the head.
        builder.setFallbackResId(R.drawable.base_transparent);
        builder.into(crownView);
    }

    private void loadHead(String headLink, final HeadViewConfig headViewConfig, final HeadViewLoadCallback loadCallback){
        int headPlaceHolderRes;
        // Fallback image follows the config's sex: 1 gives the male default, 2 the female default,
        // any other value a generic image.
        if(headViewConfig.getSex() == 1){
            headPlaceHolderRes = R.drawable.default_male_profile_avatar;
        }else if(headViewConfig.getSex() == 2){
            headPlaceHolderRes = R.drawable.default_female_profile_avatar;
        }else{
            headPlaceHolderRes = R.drawable.default_rec_img;
        }
        // Requests the bitmap at the head's pixel size so it can be centre-cropped to fill the
        // circle; 39dp square for Tiny.
        int headWidth = DpAndPxUtils.dpToPx(headViewType.getWidth());
        int headHeight = DpAndPxUtils.dpToPx(headViewType.getHeight());
        Builder builder = ImageLoaderApi.Default.fromUrl(headLink);
        builder.setFallbackResId(headPlaceHolderRes);
        builder.setSize(headWidth,headHeight);
        builder.setCenterCrop(true);
        // Each load event is forwarded to the callback passed in, not the field, so it reaches the
        // callback of the display() call that started this load; failures report an empty reason
        // string.
        builder.setListener(new ImageWrapperListener() {
            @Override
            protected void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                if(null != loadCallback){
                    loadCallback.onLoadStart(imageUri,view);
                }
            }
            @Override
            protected void onLoadingFailed(String imageUri, View view) {
                super.onLoadingFailed(imageUri, view);
                if(null != loadCallback){
                    loadCallback.onLoadFailed(imageUri,view,"");
                }
            }

            @Override
            protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Drawable ddrawable) {
                super.onLoadingComplete(imageUri, view, loadedImage, ddrawable);
                if(null != loadCallback){
                    loadCallback.onLoadComplete(imageUri,view,loadedImage);
                }
            }
        });
        builder.into(headImage);
    }

    @Override
    public void display(HeadViewBean headViewBean, HeadViewConfig headViewConfig,HeadViewLoadCallback loadCallback) {
        // A null bean returns before anything changes, keeping the previous config, callback and
        // layout. headViewConfig must be non-null, since its type is read below.
        if(null == headViewBean){
            return;
        }
        this.headViewConfig = headViewConfig; //更新配置
        this.loadCallback = loadCallback; //同上
        String headLink = headViewBean.getHeadUrl();
        String crownLink = headViewBean.getCrownLink();
        // Must be set before the update helpers below, which all size from it.
        headViewType = headViewConfig.getHeadViewType();

        //更新视图尺寸
        updateSelfLayout();

        //更新皇冠视图
        updateCrownLayout();

        //更新头像视图结构尺寸
        updateHeadLayout(headViewConfig);

        //更新在线状态视图结构尺寸
        updateOnlineStatusLayout(headViewConfig);

        //加载头像
        loadHead(headLink, headViewConfig, loadCallback);

        //加载皇冠,有可能被隐藏
        loadCrown(crownLink, headViewConfig);
    }

    /**
     * 隐藏皇冠
     */
    public void hideCrown() {
        // INVISIBLE keeps the crown's space; a later display() with a non-empty crown link makes
        // it visible again.
        if(null != crownView) crownView.setVisibility(INVISIBLE);
    }

    public GifImageView getCrownView() {
        return crownView;
    }

    public Drawable getDrawable(){
        if(headImage != null) {
            // Returns whatever drawable the head image currently holds, whether loaded from a URL
            // or set from a resource.
            return headImage.getDrawable();
        }
        return null;
    }

    /**
     * 加载状态回调
     */
    public interface HeadViewLoadCallback {
        /**
         * Called from the image loader's listener in loadHead; onLoadFailed always receives an
         * empty reason.
         */
        void onLoadStart(String imageUri, View view);
        void onLoadFailed(String imageUri, View view, String reason);
        void onLoadComplete(String imageUri, View view, Bitmap loadedImage);
    }

    /**
     * 设置头像以及尺寸，同一个组件会显示不同尺寸
     */
    public void setHeadImage(int resId,HeadViewConfig.HeadViewType headViewType){
        // Sizes the head exactly as updateHeadLayout does but from the given type, without
        // changing headViewType, the container or the crown, then shows a local resource instead
        // of a URL.
        if(null == headImage) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headImage.getLayoutParams();
        layoutParams.height = Utils.dipToPx(getContext(),headViewType.getHeight());
        layoutParams.width = Utils.dipToPx(getContext(),headViewType.getWidth());
        layoutParams.leftMargin = Utils.dipToPx(getContext(), HeadViewConfig.getSideMargin(headViewType));
        layoutParams.rightMargin =  Utils.dipToPx(getContext(),HeadViewConfig.getSideMargin(headViewType));
        layoutParams.bottomMargin = Utils.dipToPx(getContext(),HeadViewConfig.getBottomMargin(headViewType));
        headImage.setLayoutParams(layoutParams);
        headImage.setImageResource(resId);
    }

    public void showAvatarStatus(boolean visible,int resId){
        // Hidden means GONE here, unlike the online badge, which uses INVISIBLE.
        final int visibilityStatus = visible ? VISIBLE : GONE;
        avatarStatusView.setVisibility(visibilityStatus);
        if(!visible) return;
        //根据组件尺寸调整有关的布局结构
        updateAvatarStatusLayout();

        // The background is applied only when visible, after updateAvatarStatusLayout has sized
        // the strip from headViewType.
        avatarStatusView.setBackgroundResource(resId);
    }

    public void setAvatarStatusText(boolean visible,String content){
        final int visibilityStatus = visible ? VISIBLE : GONE;
        avatarStatusView.setVisibility(visibilityStatus);
        if(!visible) return;
        // Empty or null text leaves the previous text in place; the strip's size is not updated
        // here.
        if(!TextUtils.isEmpty(content)){
            avatarStatusView.setText(content);
        }
    }

    /**
     * 在线或者最近上线的状态提示
     */
    public void showOnlineStatus(boolean visible,int resId){
        final int visibilityStatus = visible ? VISIBLE : INVISIBLE;
        onlineStatusView.setVisibility(visibilityStatus);
        if(!visible) return;
        // Zero or negative ids fall back to the default bubble drawable, so callers may pass 0 to
        // get it.
        if(resId <= 0){
            resId = R.drawable.online_bubble;
        }
        onlineStatusView.setBackgroundResource(resId);
    }

    public void setBorderColor(int borderColor) {
        if (headImage != null) {
            headImage.setBorderColor(borderColor);
        }
    }

    public void setBorderWidth(int borderWidth) {
        if (headImage != null) {
            headImage.setBorderWidth(borderWidth);
        }
    }

    public void setImageResource(int resId) {
        if (headImage != null) {
            headImage.setImageResource(resId);
        }
    }
}
