/*
 * Shows a user's photos and videos in a two-column staggered grid, with pull-to-refresh, paging
 * and immediate praise. launch packs the arguments, and handleArguments copies them into fields.
 * onFragmentViewCreated builds the presenter, grid, footer and add button, then starts the first
 * refresh. Presenter results come back through onPhotosLoaded and onPhotoPraised. photoList is
 * shared by the adapter, the load callback and praise updates. isOwnProfile is set only inside
 * getTitle, so the add button and the praise rules depend on getTitle having run before they read
 * it.
 */
package com.netease.huatian.module.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.FullScreenActivity;
import com.netease.huatian.base.adapter.CommonHeaderAdapter;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPhotoBean;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.module.profile.contract.ProfilePhotosContract;
import com.netease.huatian.module.profile.presenter.ProfilePhotosPresenter;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.RoundedImageView;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;

import java.util.ArrayList;

public class ProfilePhotosFragment extends BaseWidgetFragment implements ProfilePhotosContract.View {
    private String uid;
    private String userName;
    private boolean rejectInvalidAvatarMsg;
    /**
     * Backs the adapter directly: bound positions index this list, and a load-more request uses
     * its last element as the cursor.
     */
    ArrayList<JSONPhotoBean> photoList;
    private int gender;
    private CommonHeaderAdapter photoAdapter;
    private RecyclerView recyclerView;
    private View loadMoreView;
    private PullToRefreshLayout refreshLayout;
    /**
     * Stays false until a successful load returns a non-empty page; while false, binding never
     * asks for another page.
     */
    private boolean canLoadMore = false;
    private boolean isOwnProfile;
    private ProfilePhotosPresenter presenter;

    private void startPublish(PublishContentFragment.PublishType publishType) {
        // Opens the publish screen for a result, with request code 0.
        PublishContentFragment.toPublishFragmentForResult(this, 0, publishType);
    }

    /**
     * The bundle keys here must match those read in handleArguments. The photo list is optional,
     * and with a null context the intent is built but never started.
     */
    public static void launch(Context context, String uid, String name, int gender, boolean invalidAvatarMsgReject, ArrayList<JSONPhotoBean> photoItems) {
        Bundle args = new Bundle();

        // A null uid is stored as an empty string, which getTitle treats as having no owner
        // prefix.
        if (uid == null) uid = "";
        args.putString("uid", uid);
        args.putInt("gender", gender);
        args.putString("name", name);
        args.putBoolean("invalidAvatarMsgReject", invalidAvatarMsgReject);
        if (photoItems != null) {
            args.putSerializable("photoList", photoItems);
        }

        Intent intent = SingleFragmentHelper.createIntentByName(context,
                ProfilePhotosFragment.class.getName(), "ProfilePhotosFragment", args, null, BaseFragmentActivity.class);
        if (context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Changes only beans still in photoList, and the adapter row is found by indexOf. Praising an
     * already praised bean does nothing, and un-praising happens only when it is praised. So a
     * repeated call never moves the count twice: a count of 5 becomes 6 on praise and 5 again on
     * rollback.
     */
    private void updatePraiseState(JSONPhotoBean photoBean, boolean isPraised) {
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }

        if (photoAdapter == null) {
            return;
        }

        if (photoList == null) {
            return;
        }

        if (!photoList.contains(photoBean)) {
            return;
        }

        if (isPraised) {
            if (photoBean.isPraised()) return;

            photoBean.setPraised(true);
            photoBean.setPraiseCount(photoBean.getPraiseCount() + 1);
            photoAdapter.notifyItemChanged(photoList.indexOf(photoBean));
        } else if (!isPraised && photoBean.isPraised()) {
            photoBean.setPraised(false);
            photoBean.setPraiseCount(photoBean.getPraiseCount() - 1);
            photoAdapter.notifyItemChanged(photoList.indexOf(photoBean));
        }

    }

    /**
     * loadMoreView must already exist, so this can only run after onFragmentViewCreated. It shows
     * either a spinner with "loading more" or no spinner with "all loaded".
     */
    private void setCanLoadMore(boolean can) {
        this.canLoadMore = can;

        loadMoreView.findViewById(R.id.more_loading).setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        ((TextView) loadMoreView.findViewById(R.id.more_text)).setText(canLoadMore ? R.string.base_loading_more : R.string.base_loaded_all);
    }

    /**
     * Besides building the title, this sets isOwnProfile. Example: someone else's uid with gender
     * 1 gives "他的照片和视频". Any other gender gives "她的…", and an empty uid gives "照片和视频".
     */
    @Override
    public String getTitle() {

        String toThe = "";
        isOwnProfile = false;
        if (!TextUtils.isEmpty(uid)) {
            if (uid.equals(Utils.getSessionToken())) {
                isOwnProfile = true;
                toThe = "我的";
            } else toThe = gender == 1 ? "他的" : "她的";
        }
        return String.format("%s照片和视频", toThe);
    }

    @Override
    protected void handleArguments(@NonNull Bundle args) {
        super.handleArguments(args);
        this.uid = BundleUtils.getStringOrDefault(args, "uid", "");
        this.gender = BundleUtils.getIntOrDefault(args, "gender", 0);
        this.userName = BundleUtils.getStringOrDefault(args, "name", "");
        rejectInvalidAvatarMsg = BundleUtils.getBooleanOrDefault(args, "invalidAvatarMsgReject", false);
        // photoList is never null after this. The passed items are copied in, so later clears do
        // not touch the list held in the bundle.
        photoList = new ArrayList<>();
        ArrayList<JSONPhotoBean> listItems = (ArrayList<JSONPhotoBean>) args.getSerializable("photoList");
        if (listItems != null && listItems.size() > 0) {
            photoList.addAll(listItems);
        }
    }

    @Override
    public void onPhotoPraised(JSONBase object, JSONPhotoBean photoItem) {
        // Only failures are handled. The earlier immediate praise is rolled back, and a null
        // response is reported as a network error.
        if (object == null || !object.isSuccess()) {
            CustomToast.showShortText(object == null ? "网络错误，请稍后再试" : object.getErrorMessage());
            updatePraiseState(photoItem, false);
        }
    }

    /**
     * Marks the first bean whose id matches as praised, only on the screen; no request goes
     * through the presenter here. An unknown id, an empty id or an empty list changes nothing.
     */
    public void praisePhotoById(String photoId, String photoType) {

        if (TextUtils.isEmpty(photoId)) {
            return;
        }
        if (photoList == null || photoList.size() <= 0) {
            return;
        }
        JSONPhotoBean photoBean = null;
        for (JSONPhotoBean photoBeanItem : photoList) {

            if (photoId.equals(photoBeanItem.getId())) {

                photoBean = photoBeanItem;
                break;
            }
        }
        if (photoBean != null) {

            updatePraiseState(photoBean, true);
        }
    }

    public void refreshPhotos(int delay) {
        if (Utils.isActivityUnusable(getActivity())) {
            return;
        }

        // Scrolls to the top before refreshing, so the reloaded first page is what the user sees.
        recyclerView.scrollToPosition(0);
        refreshLayout.onRefresh();
    }


    @Override
    public void onPhotosLoaded(JSONPhotoList object, boolean isLoadMore) {
        // Both the dialog and the pull indicator are cleared whatever the outcome, and any failure
        // also turns paging off.
        showLoadingDialog(false);
        refreshLayout.setRefreshing(false);

        if (object == null) {
            CustomToast.showShortText("网络错误，请稍后再试");
            setCanLoadMore(false);
        } else if (!object.isSuccess()) {
            CustomToast.showShortText(object.getErrorMessage());
            setCanLoadMore(false);
        } else {

            if (photoList == null) {
                photoList = new ArrayList<>();
            }
            if (isLoadMore) {
                photoList.clear();
            }
            photoList.addAll(object.getPhotoList());
            photoAdapter.notifyDataSetChanged();

            // Paging continues while the server returns a non-empty page; the first empty page
            // switches the footer to "all loaded".
            setCanLoadMore(object.getPhotoList().size() != 0);
        }
    }

    @Override
    public void onFragmentViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onFragmentViewCreated(rootView, savedInstanceState);

        // Built before any binding, because onBindViewHolder and the refresh listener call it.
        presenter = new ProfilePhotosPresenter(this, uid);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        photoAdapter = new CommonHeaderAdapter(new ProfilePhotosAdapt());
        recyclerView.setAdapter(photoAdapter);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Worked example with 16dp padding: the left column gets 16 on its left and 8 on
                // its right, and the right column gets 8 and 16. The gap between the columns is
                // 16, which matches the three 16dp gaps assumed in getItemSize. Only the first two
                // adapter positions get top padding.
                int currentPosition = parent.getChildAdapterPosition(view);

                if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();

                    boolean isLeft = lp.getSpanIndex() == 0;
                    boolean isRight = lp.getSpanIndex() == 1;
                    boolean isTopRow = currentPosition < 2;

                    final int padding = DpAndPxUtils.dpToPx(16);
                    outRect.left = isLeft ? padding : padding / 2;
                    outRect.right = isRight ? padding : padding / 2;
                    outRect.top = isTopRow ? padding : 0;
                    outRect.bottom = padding;

                }
            }
        });

        // The add button appears only on the user's own profile, as decided earlier in getTitle.
        rootView.findViewById(R.id.profile_photo_add).setVisibility(isOwnProfile ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.profile_photo_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog(getActivity());
                String[] items = new String[]{
                        ResUtil.getString(R.string.publish_add_photo),
                        ResUtil.getString(R.string.publish_add_video),
                        ResUtil.getString(R.string.close_dialog_neg)
                };
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index matches the order of items: 0 is photo, 1 is video, and the
                        // last entry just dismisses.
                        switch (which) {
                            case 0:
                                startPublish(PublishContentFragment.PublishType.PUBLISH_PHOTO);
                                break;
                            case 1:
                                startPublish(PublishContentFragment.PublishType.PUBLISH_VIDEO);
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                customDialog.setItems(items, listener);
                customDialog.show();
            }
        });

        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        refreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // "0" and "0" ask for the first page; later pages pass the last bean's id and type
                // instead.
                presenter.loadPhotos("0", "0");
            }
        });

        // Added as a footer through CommonHeaderAdapter, so the photo adapter itself counts only
        // photos.
        loadMoreView = View.inflate(getActivity(), R.layout.auto_load_more_layout, null);
        loadMoreView.setPadding(loadMoreView.getPaddingLeft(),
                loadMoreView.getPaddingTop(),
                loadMoreView.getPaddingRight(),
                DpAndPxUtils.dpToPx(15));
        loadMoreView.setVisibility(View.VISIBLE);
        photoAdapter.addFooterView(loadMoreView);

        // Starts the first load as soon as the view is ready.
        refreshLayout.onRefresh();
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_photos_fragment_layout;
    }

    private class ProfilePhotoViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        public RoundedImageView photoImage;
        public ImageView playIcon;
        public TextView praiseText;
        public int itemSize;

        public ProfilePhotoViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            photoImage = (RoundedImageView) itemView.findViewById(R.id.photo_item_iv);
            playIcon = (ImageView) itemView.findViewById(R.id.play_iv);
            praiseText = (TextView) itemView.findViewById(R.id.praise_tv);
            itemView.findViewById(R.id.bottom_background_view).setBackgroundResource(R.drawable.profile_photo_item_bottom_shape);
        }

        private int getItemSize() {
            // Computed once and cached. Example: a 1080px screen at 3x density has 16dp = 48px, so
            // (1080 − 144) / 2 = 468px for a square tile.
            if (itemSize <= 0 && getContext() != null) {

                itemSize = SystemUtils.getScreenWidth() - DpAndPxUtils.dpToPx(16) * 3;
                itemSize = itemSize / 2;
            }

            return itemSize;
        }

        public void bind(final JSONPhotoBean photo) {

            if (photo == null) {
                return;
            }

            // Only photo type "2" shows the play icon.
            playIcon.setVisibility("2".equals(photo.getPhotoType()) ? View.VISIBLE : View.GONE);

            ViewGroup.LayoutParams layoutParams = photoImage.getLayoutParams();
            layoutParams.width = getItemSize();
            layoutParams.height = getItemSize();

            Builder builder = ImageLoaderApi.Default.fromContext(getContext());
            builder.setUrl(photo.getUrl());
            // Beans that are not unlocked are loaded as thumbnails only.
            builder.setThumbnail(!photo.isUnlock());
            builder.setPlaceholderId(R.drawable.default_rec_img);
            builder.into(photoImage);

            Drawable drawable = ResUtil.getDrawable(photo.isPraised() ? R.drawable.profile_photo_liked : R.drawable.profile_photo_like);
            drawable.setBounds(0, 0, DpAndPxUtils.dpToPx(15), DpAndPxUtils.dpToPx(15));
            int praiseCount = photo.getPraiseCount();
            // On the user's own profile a tile with no praise hides the counter; other users
            // always see it, so they can tap to praise.
            praiseText.setVisibility(isOwnProfile && praiseCount == 0 ? View.GONE : View.VISIBLE);
            praiseText.setCompoundDrawables(drawable, null, null, null);
            String count = "";
            // Counts of 1–9999 show as is. Up to 9,999,999 they are floored to ten-thousands:
            // 25600 gives " 2w+". Larger counts show " 999w+", and zero or negative counts leave
            // only the icon.
            if (praiseCount > 0 && praiseCount <= 9999) {
                count = " " + String.valueOf(praiseCount);
            } else if (praiseCount > 9999 && praiseCount <= 9999999) {
                count = String.format(" %dw+", (int) (praiseCount / 10000.0));
            } else if (praiseCount > 9999999) {
                count = " 999w+";
            }

            praiseText.setText(count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery screen gets the same owner arguments plus this photo's id and
                    // numeric type, so it can open at this photo.
                    Bundle bun = new Bundle();

                    bun.putString("uid", uid);
                    bun.putString("name", userName);
                    bun.putInt("gender", gender);
                    bun.putBoolean("user_invalid_avatar_msg_reject", rejectInvalidAvatarMsg);
                    bun.putString("photo_id", photo.getId());
                    bun.putInt("photo_type", NumberUtils.parseInt(photo.getPhotoType()));
                    bun.putBoolean("from_profile_photos", true);

                    Intent intent = SingleFragmentHelper.createIntentByName(getActivity(), ProfileGalleryFragment.class.getName(),
                            "ProfileGalleryFragment", bun, null, FullScreenActivity.class);

                    getContext().startActivity(intent);
                }
            });

            praiseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Praise is refused on the user's own photos and on photos already praised,
                    // each with a toast.
                    if (isOwnProfile) {
                        CustomToast.showShortText("不能赞自己");
                        return;
                    }

                    if (photo.isPraised()) {
                        CustomToast.showShortText("不能重复点赞");
                        return;
                    }

                    // The request is sent first, then the praise is shown at once. onPhotoPraised
                    // undoes it if the request fails.
                    presenter.praisePhoto(photo);
                    updatePraiseState(photo, true);
                }
            });
        }
    }

    private class ProfilePhotosAdapt extends RecyclerView.Adapter<ProfilePhotoViewHolder> {

        @Override
        public void onBindViewHolder(ProfilePhotoViewHolder holder, int position) {
            // Once fewer than 5 items remain after the bound one, the next page is requested.
            // Example: with 20 items, binding position 16 leaves 4 and triggers the request.
            // presenter.loading prevents a second request while one is in flight.
            holder.bind(photoList.get(position));

            // 还有5个的时候加载更多
            if (getItemCount() - position < 5
                    && canLoadMore
                    && presenter != null
                    && !presenter.loading) {
                JSONPhotoBean lastFeedBean = photoList.get(photoList.size() - 1);
                presenter.loadPhotos(lastFeedBean.getId(), lastFeedBean.getPhotoType());
            }
        }

        @Override
        public ProfilePhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ProfilePhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_photo_item_layout, null));
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid instead of failing.
            return photoList == null ? 0 : photoList.size();
        }
    }
}
