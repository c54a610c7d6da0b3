/*
 * Runs the compose screen for a new post. The user writes text, may pick photos, one video or a
 * song, may add hashtag labels and a location, and then publishes. The post kind is held in
 * mPublishType and set through updatePublishType from pick results. It decides which views are
 * shown, whether the publish button may be enabled, and which loader startPublish runs. Each
 * loader calls a PublishDataApi method off the main thread and hands a result map to
 * onLoadFinished, which reads its code to report success and leave, or to show an error and
 * re-enable the button. Photo and video uploads report progress through mHandler to a horizontal
 * progress dialog, and a video may first wait for VideoCompressor, whose outcome arrives through
 * onVideoCompressResult.
 */
package com.netease.huatian.module.publish;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.event.VideoCompressEvent;
import com.netease.huatian.jsonbean.JSONNewMusic;
import com.netease.huatian.jsonbean.JSONTrendTag;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.module.publish.location.LocationPoiSearchFragment;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.publish.topic.PublishTopicFragment;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.video.compress.VideoCompressor;
import com.netease.huatian.video.utils.StorageUtil;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.HorizontalProgressDialog;
import com.netease.huatian.view.SelectLocationView;
import com.netease.huatian.view.widget.HorizontalFlowLayoutManager;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.recyclerview.ItemViewHolder;
import com.netease.huatian.widget.recyclerview.ListAdapter;
import com.netease.router.annotation.RouteNode;
import com.netease.sfmsg.SFBridgeManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.FFmpeg;

import org.json.JSONArray;

/**
 * Implements the photo adapter's delete callback, so removing the last picked item turns the post
 * back into a text post.
 */
@RouteNode
public class PublishContentFragment extends BaseLoaderFragment implements PublishPhotosAdapter.OnDeleteClickListener {

    /**
     * 默认的发文字
     */
    private static final int PUBLISH_TEXT_LOADER_ID = 0;
    /**
     * 发布多图
     */
    private static final int PUBLISH_PHOTO_LOADER_ID = 1;
    /**
     * 发视频
     */
    private static final int PUBLISH_VIDEO_LOADER_ID = 2;
    /**
     * 发音乐
     */
    private static final int PUBLISH_MUSIC_LOADER_ID = 3;

    /**
     * Bundle keys shared by startPublish and uploadVideo on one side and onCreateLoader on the
     * other. Location reaches a loader only when all three keys are present, and the writers add
     * them only when both a LatLng and a non-empty address are selected.
     */
    public static final String ADDRESS = "address";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CONTENT = "content";
    public static final String SONG_ID = "song_id";

    /**
     * Broadcast only after a text post succeeds; photo, video and music posts report success
     * through the activity result 3001 instead.
     */
    public static final String ACTION_TEXT_PUBLISHED = "com.netease.huatian.action.text_published";
    public static final String DATING_PUBLISHED = "dating_published";

    /**
     * Used as the denominator of the on-screen counter ("n/163") and as the upper clamp for cursor
     * positions in onSelectLabel and markLabelWords; the code here does not cut the text itself at
     * this length.
     */
    public static final int LIMIT_WORDS = 163;
    public static final String TAG = "tag";
    //录制视频
    public static final int REQUEST_VIDEO_PREVIEW = 4;
    //地址
    public static final int REQUEST_LOCATION = 3;
    //滤镜
    public static final int REQUEST_FILTER = 2;
    //选择照片
    public static final int REQUEST_PICK = 1;
    //音乐图片大小
    private static final float MUSIC_ALBUM_PIC_SIZE_DP = 83;

    /**
     * Argument key. When it is set, the editor starts as "#tag#" with the cursor after the second
     * '#'; for example "run" gives "#run#" and cursor 5.
     */
    public static final String TAG_WORD = "tag_word";

    private EditText mPublishText;
    /**
     * Last text that was re-coloured by markLabelWords. The watcher compares against it to skip
     * redundant marking, and needToMark reads the deleted character from it.
     */
    private String mOldPublishText;
    private TextView mWordNumText;
    /**
     * Current picked items. addPhoto hands this list to the picker as the preselection, and
     * parsePhotosExtras replaces the reference with whatever the picker returns.
     */
    private ArrayList<ImageBean> mPhotoList = new ArrayList<ImageBean>();
    private PublishPhotosAdapter mAdapter;
    private GridView mImageGrid;
    private ImageView mAddPublishBtn;
    private Button mButton;
    /**
     * Starts as PUBLISH_TEXT in onCreate and changes only through updatePublishType.
     */
    private PublishType mPublishType;
    //目标type
    private boolean limitPublishType;
    private PublishType mTargetPublishType;
    private RecyclerView mLabelGv;
    private RelativeLayout mTextArea;
    private ListAdapter mLabelAdapter;
    private List<String> mLabels = new ArrayList<>();
    /**
     * Timestamp from the recommended-tag response, passed on to TagSelectDialog.
     */
    private long mTimestamp;
    /**
     * Cached grid cell edge in pixels; 0 means not yet computed.
     */
    private int mImageSize;

    private CustomProgressDialog mLoadingDialog;
    private HorizontalProgressDialog mProgressDialog;
    /**
     * False while a publish loader is running. updatePublishBtn never enables the button while it
     * is false, so typing during an upload cannot re-arm publishing; onLoadFinished sets it back
     * to true.
     */
    private boolean mPublishEnabled = true;

    private View mPublishMusicItem;
    private ImageView mMusicPic;
    private ImageView mMusicState;
    private TextView mMusicName;
    private TextView mMusicSingerAndAlbum;
    private Button mMusicDeleteBtn;
    private SelectLocationView mSelectLocationView;
    /**
     * Local play state for the chosen song. The WebMusicManager listener clears it when the
     * manager reports a track change.
     */
    private boolean mIsMusicPlaying;
    private JSONNewMusic.Song mSong;
    /**
     * Default source value, overwritten in initViews by the "from" argument and reported through
     * AnchorUtil.reportSendPhoto after a successful photo or video post.
     */
    private int mFrom = 2;
    private WebMusicManager.WebMusicListener mWebMusicListener;

    public enum PublishType {
        PUBLISH_TEXT,
        PUBLISH_PHOTO,
        PUBLISH_VIDEO,
        PUBLISH_MUSIC
    }

    /**
     * 9 while photos are being picked, 1 while a video is being picked; addPhoto and addVideo set
     * it and push it to the adapter.
     */
    private int mMaxPhotoNum = 9;
    /**
     * Created with the no-argument Handler constructor while the fragment is constructed, so it
     * delivers on that thread's looper. PublishPhotoLoader sends messages to it from its
     * background thread, with arg1 holding a percent value. Overriding dispatchMessage handles
     * every message the same way, with no check on what.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            int progress = msg.arg1;

            // onDestroyView nulls the dialog, so progress that arrives after the view is gone is
            // dropped.
            if (mProgressDialog == null) {
                return;
            }

            mProgressDialog.setProgress(progress);
            mProgressDialog.setMessage(
                    String.format(getActivity().getString(R.string.publish_progress_text), progress) + "%");
        }
    };

    /**
     * Width of one cell in the three-column grid: screen width minus the grid's side margins and
     * paddings and two 8dp gaps, divided by 3. For example, a 1080px screen at density 3 with no
     * margins or padding gives (1080 - 48) / 3 = 344.
     */
    private int getPhotoSize() {
        if (mImageSize != 0) {
            return mImageSize;
        }

        // Returns -1 before the grid is bound and does not cache that value, so a later call can
        // still compute the real size.
        if (mImageGrid == null) {
            return -1;
        }

        Context c = mImageGrid.getContext();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImageGrid.getLayoutParams();
        int window_width = SystemUtils.getScreenWidthSafe(c);
        int itemWidth = (window_width - layoutParams.leftMargin
                - layoutParams.rightMargin - mImageGrid.getPaddingLeft()
                - mImageGrid.getPaddingRight()
                - Utils.dipToPx(c, 8.0F) * 2) / 3;
        mImageSize = itemWidth;
        return mImageSize;
    }

    /**
     * Order matters here. mAdapter must exist before parsePhotosExtras uses it, and setActionBar
     * must create mButton before parsePhotosExtras calls updatePublishBtn, which returns early
     * without a button.
     */
    @Override
    public void initViews(View view) {
        if (view == null)
            return;

        getActionBarHelper().setTitle(ResUtil.getString(R.string.add_photo_title));
        Bundle bundle = getArguments();
        mFrom = BundleUtils.getIntOrDefault(bundle, "from", 2);

        // Not cancelable by back or an outside touch, so the dialog stays up for as long as a
        // publish is running.
        mProgressDialog = new HorizontalProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        mPublishText = (EditText) view.findViewById(R.id.love_text);
        mWordNumText = (TextView) view.findViewById(R.id.word_num_text);
        mTextArea = (RelativeLayout) view.findViewById(R.id.framelayout);

        mLabelGv = (RecyclerView) view.findViewById(R.id.custom_label_layout);
        HorizontalFlowLayoutManager flowLayoutManager = new HorizontalFlowLayoutManager();
        // Hashtag chips flow left to right, at most five per row.
        flowLayoutManager.setMaxRowItems(5);
        mLabelGv.setLayoutManager(flowLayoutManager);
        mLabelAdapter = new LabelAdapter(getContext());
        mLabelGv.setAdapter(mLabelAdapter);
        mLabelAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last label is either the "more" entry added after a successful tag load or
                // the only "custom" entry left after a failed load. With more than one label it
                // opens the tag dialog; as the only label it inserts an empty "##" for the user to
                // type into.
                final String label = mLabels.get(position);
                boolean isCustom = position == mLabels.size() - 1;
                if (isCustom && mLabels.size() > 1) {
                    showTagSelectDialog();
                    return;
                }
                onSelectLabel(label, isCustom);
            }
        });

        // Baseline for the first comparison in onTextChanged.
        mOldPublishText = mPublishText.getText().toString();
        mPublishText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With no text there is nothing to count or colour, so only the button state is
                // refreshed.
                if (null == s) {
                    updatePublishBtn();
                    return;
                }
                String txt = s.toString();
                int end = start + count;
                // The characters that this edit inserted, from start to start + count.
                String newCount = txt.substring(start, end);
                // Rejects an insertion that contains a line break once the whole text holds more
                // than 20 of them. For example, with 20 newlines already present, pasting "a\nb"
                // at index 5 makes 21, so the text is rebuilt without the paste and the cursor
                // goes back to 5. The listener is detached around setText so that it does not
                // handle its own rewrite.
                if (newCount.contains("\n") && getEnterCharCount(txt) > 20) {
                    CustomToast.showShortText("不能再换行了哦");
                    mPublishText.removeTextChangedListener(this);
                    String first = txt.substring(0, start);
                    String last = txt.substring(end, txt.length());
                    mPublishText.setText(first + last);
                    mPublishText.setSelection(start);
                    mPublishText.addTextChangedListener(this);
                    markLabelWords(first + last);
                    return;
                }
                // The counter is updated on every accepted edit, before any colouring.
                updateWordsNum(txt);

                // Skips re-colouring when the text equals the last marked text, or when needToMark
                // finds that the edit cannot change which part is a tag. mOldPublishText is
                // updated before markLabelWords runs, so the setText that markLabelWords performs
                // comes back here as identical text and ends the cycle.
                if (txt.equals(mOldPublishText) || !needToMark(txt, start, before, count)) {
                } else {
                    mOldPublishText = txt;
                    markLabelWords(txt);
                }
                updatePublishBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher is already attached at this point, so this prefill goes through
        // onTextChanged and gets coloured like typed text.
        String tag = BundleUtils.getStringOrDefault(bundle, TAG_WORD, "");
        if (!TextUtils.isEmpty(tag)) {
            mPublishText.setText("#" + tag + "#");
            mPublishText.setSelection(tag.length() + 2);
        }

        mAddPublishBtn = (ImageView) view.findViewById(R.id.add_publish);
        mAddPublishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item order is photo, video, music and matches the which indices 0, 1 and 2
                // below.
                CustomDialog customDialog = new CustomDialog(getActivity());
                customDialog.setItems(new String[]{getString(R.string.publish_add_photo),
                                getString(R.string.publish_add_video), getString(R.string.publish_add_music)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        addPhoto();
                                        break;
                                    case 1:
                                        addVideo();
                                        break;
                                    case 2:
                                        // The music search is started from the activity with
                                        // request code 100; its result is read in onActivityResult
                                        // under case 100 through parseMusicExtras.
                                        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                                                PublishMusicSearchFragment.class.getName(), "PublishMusicSearchFragment", null, null,
                                                BaseFragmentActivity.class);
                                        getActivity().startActivityForResult(intent, 100);
                                        break;
                                }
                            }

                        });
                customDialog.show();

            }
        });

        // 音乐条目
        mPublishMusicItem = view.findViewById(R.id.publish_music_item);
        mMusicPic = (ImageView) view.findViewById(R.id.music_pic);
        mMusicState = (ImageView) view.findViewById(R.id.music_state);
        // mSong is a field and outlives a rebuilt view, so the stop icon is restored if that song
        // is still playing.
        if (mSong != null) {
            mIsMusicPlaying = WebMusicManager.getInstance().isPlaying(mSong.playUrl, String.valueOf(mSong.id));
            if (mIsMusicPlaying) {
                mMusicState.setImageResource(R.drawable.publish_music_search_music_item_stop);
            }
        }
        mMusicName = (TextView) view.findViewById(R.id.music_name);
        mMusicSingerAndAlbum = (TextView) view.findViewById(R.id.music_singer_and_album);
        mMusicDeleteBtn = (Button) view.findViewById(R.id.music_delete_button);
        mMusicDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog customDialog = new CustomDialog(getActivity());
                customDialog.setMessageRes(R.string.publish_music_delete_tips);
                customDialog.setRightButton(R.string.positive_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Going back to text first lets updatePublishType stop playback
                                // while the type is still PUBLISH_MUSIC; the song reference is
                                // dropped afterwards.
                                updatePublishType(PublishType.PUBLISH_TEXT);
                                updatePublishBtn();
                                mSong = null;
                            }
                        });
                customDialog.setLeftButton(R.string.negative_button, null);
                customDialog.show();
            }
        });
        // Any track change reported by the shared manager means this song is no longer playing, so
        // the icon returns to "play".
        mWebMusicListener = new WebMusicManager.WebMusicListener() {
            @Override
            public void onMusicChanged(String url) {
                if (mMusicState != null && mIsMusicPlaying) {
                    mIsMusicPlaying = false;
                    mMusicState.setImageResource(R.drawable.icon_video_play);
                }
            }
        };
        // Registered for the life of the view and removed in onDestroyView.
        WebMusicManager.getInstance().addListener(mWebMusicListener);

        mImageGrid = (GridView) view.findViewById(R.id.image_layout);
        // The adapter receives the cell edge computed from the grid that was just bound, and the
        // current maximum count.
        mAdapter = new PublishPhotosAdapter(getActivity(), mPhotoList, getPhotoSize(), mMaxPhotoNum);
        mAdapter.setOnDeleteClickListener(this);
        mImageGrid.setAdapter(mAdapter);

        setActionBar();
        // Reads picked items passed in as arguments, which also sets the initial post type and the
        // button state.
        parsePhotosExtras(getArguments());

        // Loads the recommended tags with a blocking progress dialog; the label list stays empty
        // until the request returns.
        getTagList();

        // The standalone add button gets the same edge as a grid cell.
        mAddPublishBtn.getLayoutParams().width = getPhotoSize();
        mAddPublishBtn.getLayoutParams().height = getPhotoSize();

        mSelectLocationView = (SelectLocationView) view.findViewById(R.id.select_location_view);
        mSelectLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                        LocationPoiSearchFragment.class.getName(), LocationPoiSearchFragment.class.getSimpleName(), null, null,
                        BaseFragmentActivity.class);
                // Started from the fragment itself, so the result comes back to this
                // onActivityResult under REQUEST_LOCATION.
                startActivityForResult(intent, REQUEST_LOCATION);

                com.netease.huatian.utils.AnchorUtil.report(getActivity(), "edit_address", "edit_address");
            }
        });
        mSelectLocationView.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectLocationView.clearLocation();
            }
        });

        // A caller that asked for a specific type lands straight in the matching picker; a text
        // target needs no picker.
        if (limitPublishType) {
            switch (mTargetPublishType) {
                case PUBLISH_PHOTO:
                    addPhoto();
                    break;
                case PUBLISH_VIDEO:
                    addVideo();
                    break;
                case PUBLISH_TEXT:
                default:
                    break;

            }
        }
    }

    /**
     * Fetches up to nine recommended tags and rebuilds mLabels from them. Each tag is wrapped as
     * "#name#" and a trailing "more" entry is appended. On failure the list becomes a single
     * "custom" entry and a toast shows the API message or a generic network error.
     */
    private void getTagList() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new CustomProgressDialog(getActivity());
        }
        mLoadingDialog.show();
        NetApi api = new NetApi<JSONTrendTag>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissLoadingDialog();
            }

            @Override
            protected void onSuccess(JSONTrendTag result) {
                // UI updates are skipped once the activity is gone or finishing; the loading
                // dialog is still dismissed below.
                if (getActivity() == null || getActivity().isFinishing()) {

                } else {
                    mTimestamp = result.getTimestamp();
                    mLabels.clear();
                    if (result != null && result.getTagList() != null) {
                        // Caps the list at nine even though nine was requested, so the chips never
                        // exceed that count.
                        if (result.getTagList().size() > 9) {
                            result.setTagList(result.getTagList().subList(0, 9));
                        }
                        for (JSONTrendTag.Tag t : result.getTagList()) {
                            mLabels.add("#" + t.getName() + "#");
                        }
                    }
                    // Appended last because the click handler and LabelAdapter both treat the last
                    // position as the special entry.
                    mLabels.add(mLabels.size(), getString(R.string.more_label));
                    mLabelAdapter.notifyDataSetChanged();
                }
                dismissLoadingDialog();
            }

            @Override
            protected boolean onError(NetException e) {
                dismissLoadingDialog();
                if (getActivity() == null || getActivity().isFinishing()) {

                } else {
                    mLabels.clear();
                    mLabels.add(mLabels.size(), getString(R.string.custome_label));
                    mLabelAdapter.notifyDataSetChanged();
                    if (e != null && !TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showTextImmediately(getActivity(), e.getApiErrorMessage());
                    } else {
                        CustomToast.showToastImmediately(getActivity(), R.string.net_err);
                    }
                }
                return true;
            }
        };
        // Asks for nine tags from timestamp 0.
        api.addParam("count", 9);
        api.addParam("timestamp", 0);
        api.setUrl(ApiUrls.BASE_URL + "/api/trend/getRecommendTags");
        Net.executeAsync(api);
    }

    /**
     * Dismisses only while the activity is alive and the dialog is actually showing.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog == null) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * Every action view click ends up here; key and actionId are not inspected, and the only
     * action view added is the publish button under key 1. Publishing is refused early when there
     * is no network.
     */
    @Override
    public void onActionClick(int key, int actionId) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            CustomToast.showToastImmediately(getActivity(), R.string.net_err);
            return;
        }

        startPublish();
    }

    /**
     * Builds the request for the current post type and starts its loader, or for a video waits on
     * compression. Location is attached only when both coordinates and an address are selected.
     */
    private void startPublish() {
        LatLng latLng = mSelectLocationView.getLatLng();
        String location = mSelectLocationView.getAddress();

        switch (mPublishType) {
            case PUBLISH_PHOTO: {
                Bundle bundle = new Bundle();
                int photoCount = mPhotoList.size();
                String[] photoPaths = new String[photoCount];
                // A photo post with no photos is rejected before any dialog is shown.
                if (photoCount == 0) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.photo_num_error);
                    return;
                }

                mProgressDialog.setProgress(0);
                mProgressDialog.setMessage(
                        String.format(getActivity().getString(R.string.publish_progress_text), 0) + "%");
                mProgressDialog.show();

                // Every path is checked before any upload starts; one missing file dismisses the
                // dialog and aborts the whole post.
                for (int i = 0; i < photoCount; i++) {
                    String photoPath = mPhotoList.get(i).getPath();
                    File photoFile = new File(photoPath);
                    if (!photoFile.exists()) {
                        mProgressDialog.dismiss();
                        CustomToast.showThrottledShortToast(getActivity(), R.string.photo_donot_exist);
                        return;
                    }
                    photoPaths[i] = photoPath;
                }

                bundle.putStringArray("image_path", photoPaths);
                bundle.putString(CONTENT, mPublishText.getText().toString());
                if (latLng != null && !TextUtils.isEmpty(location)) {
                    bundle.putString(ADDRESS, location);
                    bundle.putDouble(LATITUDE, latLng.latitude);
                    bundle.putDouble(LONGITUDE, latLng.longitude);
                }

                // Blocks a second publish until onLoadFinished resets the flag.
                mPublishEnabled = false;
                mButton.setEnabled(false);
                startMapLoader(PUBLISH_PHOTO_LOADER_ID, bundle);
            }
            break;
            case PUBLISH_VIDEO:
                if (mPhotoList.size() == 0) {
                    CustomToast.showThrottledShortToast(getActivity(), R.string.photo_num_error);
                    return;
                }
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
                // If compression failed the original file is uploaded; if it succeeded the
                // compressed output is uploaded; otherwise the dialog animates and
                // onVideoCompressResult continues the upload later, because the dialog is then
                // showing.
                if (VideoCompressor.getInstance().getState() == VideoCompressor.STATE_FAILED) {
                    uploadVideoFile(VideoCompressor.getInstance().getInputPath(), true);
                } else if (VideoCompressor.getInstance().getState() == VideoCompressor.STATE_SUCCESS) {
                    uploadVideoFile(VideoCompressor.getInstance().getOutputPath(), true);
                } else {
                    L.debug(TAG, "method->startPublish video is compressing");
                    mProgressDialog.setMessage(getActivity().getString(R.string.videp_compress_text));
                    mProgressDialog.setAnimating(true);
                }
                break;
            case PUBLISH_TEXT:
                if (null != mPublishText) {
                    Bundle bundle = new Bundle();
                    bundle.putString(CONTENT, mPublishText.getText().toString());
                    if (latLng != null && !TextUtils.isEmpty(location)) {
                        bundle.putString(ADDRESS, location);
                        bundle.putDouble(LATITUDE, latLng.latitude);
                        bundle.putDouble(LONGITUDE, latLng.longitude);
                    }
                    // mLoadingDialog was created in getTagList during initViews, so it already
                    // exists here.
                    mLoadingDialog.show();
                    mPublishEnabled = false;
                    mButton.setEnabled(false);
                    startMapLoader(PUBLISH_TEXT_LOADER_ID, bundle);
                }
                break;
            case PUBLISH_MUSIC:
                // The music type is only entered through parseMusicExtras after mSong is set, so
                // mSong is present here.
                Bundle bundle = new Bundle();
                bundle.putLong(SONG_ID, mSong.id);
                bundle.putString(CONTENT, mPublishText.getText().toString());
                if (latLng != null && !TextUtils.isEmpty(location)) {
                    bundle.putString(ADDRESS, location);
                    bundle.putDouble(LATITUDE, latLng.latitude);
                    bundle.putDouble(LONGITUDE, latLng.longitude);
                }
                mLoadingDialog.show();
                mPublishEnabled = false;
                mButton.setEnabled(false);
                startMapLoader(PUBLISH_MUSIC_LOADER_ID, bundle);
                break;
        }
    }

    /**
     * Builds the loader for each publish id from the bundle prepared by startPublish or
     * uploadVideo. Content passes through parseEmojiIfNeeded first, and the address and LatLng are
     * set only when all three location keys are present; otherwise an empty address and a null
     * location are passed.
     */
    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case PUBLISH_TEXT_LOADER_ID:
                String content = parseEmojiIfNeeded(args.getString(CONTENT));
                String address = "";
                LatLng latLng = null;
                if (args.containsKey(ADDRESS) && args.containsKey(LATITUDE) && args.containsKey(LONGITUDE)) {
                    address = args.getString(ADDRESS);
                    double latitude = args.getDouble(LATITUDE);
                    double longitude = args.getDouble(LONGITUDE);
                    latLng = new LatLng(latitude, longitude);
                }
                return new PublishTextLoader(getActivity(), content, address, latLng);
            case PUBLISH_VIDEO_LOADER_ID:
            // Photo and video share one loader class; the isVideo flag is taken from the id.
            case PUBLISH_PHOTO_LOADER_ID:
                String[] imagePathList = args.getStringArray("image_path");
                boolean isVideo = id == PUBLISH_VIDEO_LOADER_ID;
                String photoTxt = parseEmojiIfNeeded(args.getString(CONTENT));
                String publishAdress = "";
                LatLng publishLocation = null;
                if (args.containsKey(ADDRESS) && args.containsKey(LATITUDE) && args.containsKey(LONGITUDE)) {
                    publishAdress = args.getString(ADDRESS);
                    double latitude = args.getDouble(LATITUDE);
                    double longitude = args.getDouble(LONGITUDE);
                    publishLocation = new LatLng(latitude, longitude);
                }
                return new PublishPhotoLoader(getActivity(), isVideo, imagePathList, photoTxt, mHandler, true, publishAdress, publishLocation);
            case PUBLISH_MUSIC_LOADER_ID:
                long musicId = args.getLong(SONG_ID);
                String publishContent = parseEmojiIfNeeded(args.getString(CONTENT));
                String musicAddress = "";
                LatLng musicLocation = null;
                if (args.containsKey(ADDRESS) && args.containsKey(LATITUDE) && args.containsKey(LONGITUDE)) {
                    musicAddress = args.getString(ADDRESS);
                    double latitude = args.getDouble(LATITUDE);
                    double longitude = args.getDouble(LONGITUDE);
                    musicLocation = new LatLng(latitude, longitude);
                }
                return new PublishMusicLoader(getActivity(), musicId, publishContent, musicAddress, musicLocation);
        }
        // Unknown ids get no loader.
        return null;
    }

    /**
     * Both dialogs are dismissed whichever loader finished, and publishing is allowed again; the
     * button itself is re-enabled only on the error paths below, since success leaves the screen.
     */
    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader, HashMap<String, Object> result) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mPublishEnabled = true;
        if (loader instanceof PublishPhotoLoader) {
            Activity activity = getActivity();

            // Result code 1 means success; any other code is reported as a failure.
            switch (Utils.getCodeFromMap(result)) {
                case 1:
                    AnchorUtil.onEvent("trend_post");
                    Object obj = result.get("prompts");
                    String source = BundleUtils.getStringOrDefault(getArguments(), "from", "other");
                    AnchorUtil.reportSendPhoto(activity, mFrom);
                    CustomToast.showThrottledShortToast(activity, R.string.publish_succeeded);
                    SFBridgeManager.send(1090, 1);
                    if (activity != null) {
                        // 3001 tells the caller that a post was published.
                        activity.setResult(3001);
                    }
                    // Running total of posted photos per session token, starting from 1 when
                    // nothing is stored. For example, with no stored value and 3 items posted, 4
                    // is saved.
                    String key = Utils.getSessionToken(activity) + "photo_num";
                    int oldPhotoNum = PrefHelper.getInt2(key, 1);
                    oldPhotoNum += mPhotoList.size();
                    PrefHelper.putInt2(key, oldPhotoNum);
                    // Shows the returned prompts in a dialog, or finishes the activity when there
                    // are none.
                    showPromptsAndExit(obj);

                    // The stored draft text is cleared only when prompts were returned.
                    if (obj != null && ((JSONArray) obj).length() > 0) {
                        PrefHelper.putString3("pref_key_add_trend_text", "");
                    }

                    break;
                default:
                    mButton.setEnabled(true);
                    String errorMsg = (String) result.get("apiErrorMessage");
                    CustomToast.showThrottledShortText(activity,
                            TextUtils.isEmpty(errorMsg) ? getString(R.string.publish_failed) : errorMsg);
                    break;
            }
            // After a video post, the cache directory from StorageUtil is deleted whether the post
            // succeeded or not.
            boolean isVideo = loader.getId() == PUBLISH_VIDEO_LOADER_ID;
            if (isVideo) {
                StorageUtil.deleteRecursively(new File(StorageUtil.getCacheDirPath()));
            }
        } else if (loader instanceof PublishTextLoader) {
            // On success the text post also broadcasts ACTION_TEXT_PUBLISHED before showing
            // prompts or leaving.
            if (Utils.getCodeFromMap(result) == 1) {
                AnchorUtil.onEvent("trend_post");
                getActivity().setResult(3001);
                Intent intent = new Intent(ACTION_TEXT_PUBLISHED);
                getActivity().sendBroadcast(intent);

                Object obj = result.get("prompts");
                showPromptsAndExit(obj);

                if (obj != null && ((JSONArray) obj).length() > 0) {
                    PrefHelper.putString3("pref_key_add_trend_text", "");
                }

            } else if (!TextUtils.isEmpty((String) result.get("apiErrorMessage"))) {
                mButton.setEnabled(true);
                CustomToast.showThrottledShortText(getActivity(),
                        result.get("apiErrorMessage").toString());
            } else if (Utils.getCodeFromMap(result) == 520) {
                mButton.setEnabled(true);
                CustomToast.showThrottledShortToast(getActivity(),
                        R.string.publish_failed_text);
            } else {
                mButton.setEnabled(true);

                CustomDialog customDialog = new CustomDialog(getActivity());
                // Code 0 is shown as a network error and any other code as a publish failure; both
                // offer a retry.
                if (Utils.getCodeFromMap(result) != 0) {
                    customDialog.setMessageRes(R.string.publish_failed);
                } else {
                    customDialog.setMessageRes(R.string.net_err);
                }
                customDialog.setRightButton(R.string.republish_button,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry runs the full publish path again with the current text and
                                // location.
                                startPublish();
                            }
                        });
                customDialog.setLeftButton(R.string.negative_button, null);
                customDialog.show();

            }

        } else if (loader instanceof PublishMusicLoader) {
            // The API message, when present, replaces the generic music failure text in every
            // failure case below.
            String errorMsg = (String) result.get("apiErrorMessage");
            switch (Utils.getCodeFromMap(result)) {
                case 1:
                    // 发布成功
                    AnchorUtil.onEvent("trend_post");
                    CustomToast.showThrottledShortToast(getActivity(), R.string.publish_succeeded);

                    Object obj = result.get("prompts");
                    if (getActivity() != null) {
                        getActivity().setResult(3001);
                    }
                    showPromptsAndExit(obj);

                    if (obj != null && ((JSONArray) obj).length() > 0) {
                        PrefHelper.putString3("pref_key_add_trend_text", "");
                    }

                    break;
                case 3501:
                    // 音乐已下架
                    mButton.setEnabled(true);
                    L.warn(TAG, getString(R.string.publish_music_not_exist_music));
                    CustomToast.showThrottledShortText(getActivity(),
                            TextUtils.isEmpty(errorMsg) ? getString(R.string.publish_music_fail) : errorMsg);
                    break;
                case 523:
                    // 发布字数过多
                    mButton.setEnabled(true);
                    L.warn(TAG, getString(R.string.publish_music_too_many_char));
                    CustomToast.showThrottledShortText(getActivity(),
                            TextUtils.isEmpty(errorMsg) ? getString(R.string.publish_music_fail) : errorMsg);
                    break;
                default:
                    mButton.setEnabled(true);
                    L.warn(TAG, getString(R.string.other_error));
                    CustomToast.showThrottledShortText(getActivity(),
                            TextUtils.isEmpty(errorMsg) ? getString(R.string.publish_music_fail) : errorMsg);
                    break;
            }
        }
    }

    /**
     * Accepts only a JSONNewMusic.Song under "music_info". It loads the album cover at the item
     * size through a "?param=NyN" query; for example 83dp at density 2 gives "?param=166y166". It
     * restores the play state, wires the play/stop toggle, and switches the post to the music
     * type.
     */
    private void parseMusicExtras(Bundle extras) {
        Serializable object = extras.getSerializable("music_info");
        if (object != null && object instanceof JSONNewMusic.Song) {
            mSong = (JSONNewMusic.Song) object;
            int picSize = Utils.dipToPx(getActivity(), MUSIC_ALBUM_PIC_SIZE_DP);
            // Locale.CHINA fixes how the integers are formatted regardless of the device locale.
            Builder builder = ImageLoaderApi.Default.fromUrl(this.mSong.albumPic + String.format(Locale.CHINA, "?param=%dy%d", picSize, picSize));
            builder.setFallbackResId(R.drawable.add_music);
            builder.into(mMusicPic);
            mIsMusicPlaying = WebMusicManager.getInstance().isPlaying(mSong.playUrl, String.valueOf(mSong.id));
            if (mIsMusicPlaying) {
                mMusicState.setImageResource(R.drawable.publish_music_search_music_item_stop);
            }
            mMusicState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping closes the shared player; playing starts this song with its name,
                    // artist and id.
                    if (mIsMusicPlaying) {
                        WebMusicManager.getInstance().close();
                        mMusicState.setImageResource(R.drawable.icon_video_play);
                        mIsMusicPlaying = false;
                    } else {
                        WebMusicManager.getInstance().play(mSong.playUrl, getActivity(), mSong.name, mSong.artist, String.valueOf(mSong.id));
                        mMusicState.setImageResource(R.drawable.publish_music_search_music_item_stop);
                        mIsMusicPlaying = true;
                    }
                }
            });
            mMusicName.setText(mSong.name);
            mMusicSingerAndAlbum.setText(mSong.artist + "-" + mSong.albumName);

            // Changing the type to music hides the photo grid and the add button and shows the
            // music item.
            updatePublishType(PublishType.PUBLISH_MUSIC);
            updatePublishBtn();
        }
    }

    /**
     * Counts UTF-16 chars, so a character outside the basic plane counts as 2. For example, "ab"
     * shows "2/163" and returns 2; empty or null text shows "0/163".
     */
    public int updateWordsNum(String publishText) {
        int textLength = 0;
        if (TextUtils.isEmpty(publishText)) {
            textLength = 0;
        } else {
            textLength = publishText.length();
        }
        mWordNumText.setText(textLength + "/" + LIMIT_WORDS);
        return textLength;
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are wired directly after inflation, before onViewCreated.
        View root = inflater.inflate(R.layout.publish_content_fragment_layout, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Replaces the picked list with the one in the extras, or with an empty list when there is
     * none. The post type follows from it: empty means text, one video means video, anything else
     * means photos.
     */
    public void parsePhotosExtras(Bundle extras) {
        ArrayList<ImageBean> photoList = null;
        if (extras == null) {
            photoList = new ArrayList<ImageBean>();
        } else if (extras.getSerializable("choose_data_list") == null) {
            photoList = new ArrayList<ImageBean>();
        } else {
            photoList = (ArrayList<ImageBean>) extras.getSerializable("choose_data_list");
        }
        if (photoList != null && photoList.isEmpty()) {
            updatePublishType(PublishType.PUBLISH_TEXT);
        } else if(photoList.size() == 1 && photoList.get(0).isVideo()) {
            updatePublishType(PublishType.PUBLISH_VIDEO);
        } else {
            updatePublishType(PublishType.PUBLISH_PHOTO);
        }
        mPhotoList = photoList;
        // The adapter is pointed at the new list before the button and grid are refreshed.
        mAdapter.setImages(photoList);

        updatePublishBtn();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Handles results from the photo or video picker (1002, 1003), the music search (100), the
     * location search and the video preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick in a limited-type session means the user declined the only allowed
        // content, so the screen is left.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (limitPublishType && (requestCode == 1002 || requestCode == 1003)) {
                getActivity().onBackPressed();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_VIDEO_PREVIEW:
                // Result code 2 from the preview clears the picked items and reuses the delete
                // path to fall back to text.
                if (resultCode == 2) {
                    mPhotoList.clear();
                    mAdapter.setImages(mPhotoList);
                    mAdapter.notifyDataSetChanged();
                    onDeleteClick();
                }
                break;
            case 1002:
            case 1003:
                parsePhotosExtras(data.getExtras());
                // Even an accepted pick that comes back empty ends a limited-type session.
                if (limitPublishType && (mPhotoList == null || mPhotoList.isEmpty())) {
                    getActivity().onBackPressed();
                }
                break;
            case 100:
                // A missing extras bundle leaves the current music choice unchanged.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    parseMusicExtras(extras);
                }
                break;
            case REQUEST_LOCATION:
                // The location is applied only for result code 998 with a non-empty address.
                if (resultCode == 998 && data != null) {
                    String address = data.getStringExtra("address");
                    // These defaults apply only when the result lacks coordinates.
                    double la = data.getDoubleExtra("latitude", 39.915);
                    double lo = data.getDoubleExtra("longitude", 116.404);
                    if (!TextUtils.isEmpty(address)) {
                        mSelectLocationView.setLocation(address, new LatLng(la, lo));
                    }
                }
        }
    }

    /**
     * Sets the post type and shows the views that belong to it: the add button alone for a text
     * post, the photo grid (which carries its own add cell) for photos and video, and the music
     * item for music. Leaving the music type stops the song if it is still playing.
     */
    private void updatePublishType(PublishType type) {
        if (mPublishType == PublishType.PUBLISH_MUSIC && type != PublishType.PUBLISH_MUSIC
                && mIsMusicPlaying) {
            WebMusicManager.getInstance().close();
            mIsMusicPlaying = false;
            if (mMusicState != null) {
                mMusicState.setImageResource(R.drawable.icon_video_play);
            }
        }
        // The type is recorded even when the views are not bound, so a later publish still uses
        // it.
        mPublishType = type;
        // Called from onActivityResult too, which can run before the views are bound again.
        if (mImageGrid == null || mAddPublishBtn == null || mPublishMusicItem == null) {
            return;
        }
        boolean media = type == PublishType.PUBLISH_PHOTO || type == PublishType.PUBLISH_VIDEO;
        mImageGrid.setVisibility(media ? View.VISIBLE : View.GONE);
        mPublishMusicItem.setVisibility(type == PublishType.PUBLISH_MUSIC ? View.VISIBLE : View.GONE);
        mAddPublishBtn.setVisibility(type == PublishType.PUBLISH_TEXT ? View.VISIBLE : View.GONE);
    }

    /**
     * Removing the last item returns to a text post, which then needs non-empty text to publish.
     */
    @Override
    public void onDeleteClick() {
        if (mPhotoList.size() == 0) {
            updatePublishType(PublishType.PUBLISH_TEXT);
        }

        updatePublishBtn();

    }

    /**
     * Text posts need non-empty text; the other types are always publishable. Either way the
     * button stays off while mPublishEnabled is false during a running publish.
     */
    public void updatePublishBtn() {
        if (mPublishText == null || mButton == null) {
            return;
        }
        boolean enabled = mPublishType != PublishType.PUBLISH_TEXT ||
                !TextUtils.isEmpty(mPublishText.getText());
        if (enabled) {
            mButton.setEnabled(mPublishEnabled);
        } else {
            mButton.setEnabled(false);
        }
    }

    /**
     * Every session starts as a text post. A "publishType" argument records the target and turns
     * on the limited-type behaviour in initViews and onActivityResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.debug(this, "PublishContentFragment   onCreate");
        super.onCreate(savedInstanceState);
        mPublishType = PublishType.PUBLISH_TEXT;
        if (getArguments() != null) {
            PublishType tmp = (PublishType) getArguments().getSerializable("publishType");
            if (tmp != null) {
                mTargetPublishType = tmp;
                limitPublishType = true;
            }
        }
        // The return value of this check is not kept.
        FFmpeg.getInstance(AppUtil.getApplication()).isSupported();
    }

    /**
     * Opens the photo picker with the current items preselected and a limit of nine. It is started
     * from the activity under request code 1002.
     */
    private void addPhoto() {
        mMaxPhotoNum = 9;
        mAdapter.setMaxCount(mMaxPhotoNum);
        Bundle bundle = new Bundle();
        bundle.putSerializable("choose_data_list", mPhotoList);
        bundle.putInt("max_image_num", mMaxPhotoNum);
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                PickPhotosFragment.class.getName(), "PickPhotosFragment", bundle, null,
                BaseFragmentActivity.class);
        getActivity().startActivityForResult(intent, 1002);
    }

    /**
     * 添加一条视频
     */
    private void addVideo() {
        mMaxPhotoNum = 1;
        mAdapter.setMaxCount(mMaxPhotoNum);
        Bundle bundle = new Bundle();
        bundle.putInt("max_image_num", mMaxPhotoNum);
        bundle.putBoolean("single_video", true);
        bundle.putBoolean("dynamic_video", true);
        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                PickPhotosFragment.class.getName(), "PickPhotosFragment", bundle, null,
                BaseFragmentActivity.class);
        getActivity().startActivityForResult(intent, 1003);
    }

    /**
     * The publish button is created here and registered as action key 1, which routes its clicks
     * to onActionClick. The counter is initialised from any prefilled text.
     */
    public void setActionBar() {
        mButton = (Button) LayoutInflater.from(getActivity()).inflate(
                R.layout.action_button, null);
        mButton.setText(R.string.publish_button);
        getActionBarHelper().addActionView(1, mButton);
        updateWordsNum(mPublishText.getText().toString());
    }

    /**
     * Opens the screen with no arguments, so it starts as an unrestricted text post.
     */
    public static void toPublishFragment(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(SingleFragmentHelper.createIntent(
                context,
                PublishContentFragment.class, null,
                null,
                BaseFragmentActivity.class)
        );

    }

    /**
     * Uses the fragment's activity as the context; a null fragment is ignored.
     */
    public static void toPublishFragment(BaseFragment frag) {
        if (frag == null) {
            return;
        }

        toPublishFragment(frag.getActivity());

    }

    /**
     * Like toPublishFragment, but the caller receives the result, including 3001 after a
     * successful post.
     */
    public static void toPublishFragmentForResult(BaseFragment fragment, int requrestCode) {
        if (fragment == null) {
            return;
        }

        Intent intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                PublishContentFragment.class.getName(),
                "PublishContentFragment", null,
                null,
                BaseFragmentActivity.class);
        fragment.startActivityForResult(intent, requrestCode);
    }

    /**
     * Passes a target type, which makes the session limited-type and opens the matching picker at
     * once.
     */
    public static void toPublishFragmentForResult(Fragment fragment, int requrestCode, PublishType intentExtra) {
        if (fragment == null) {
            return;
        }

        Bundle b = new Bundle();
        b.putSerializable("publishType", intentExtra);
        Intent intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                PublishContentFragment.class.getName(),
                "PublishContentFragment", b,
                null,
                BaseFragmentActivity.class);
        fragment.startActivityForResult(intent, requrestCode);
    }

    /**
     * Same as the typed variant, and also pre-fills the editor with "#tag#" through TAG_WORD.
     */
    public static void toPublishFragmentForResult(BaseFragment fragment,
                                                  int requrestCode,
                                                  String tag,
                                                  PublishType intentExtra) {
        if (fragment == null) {
            return;
        }

        Bundle b = new Bundle();
        b.putSerializable("publishType", intentExtra);
        b.putString(TAG_WORD, tag);
        Intent intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                PublishContentFragment.class.getName(),
                "PublishContentFragment", b,
                null,
                BaseFragmentActivity.class);
        fragment.startActivityForResult(intent, requrestCode);

    }

    /**
     * Each entry of the prompt array is read as a string with optString. When there are entries a
     * task-complete dialog is shown instead of finishing; a null or empty array finishes the
     * activity straight away.
     */
    private void showPromptsAndExit(Object obj) {
        if (obj != null && ((JSONArray) obj).length() > 0) {
            @SuppressWarnings("unchecked")
            ArrayList<String> promptList = new ArrayList<String>();
            for (int i = 0; i < ((JSONArray) obj).length(); i++) {
                promptList.add(((JSONArray) obj).optString(i));
            }
            DialogUtil.showTaskCompleteDialog(getActivity(), promptList, true);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Confirms before leaving when there is text or any picked item; otherwise it hides the
     * keyboard and goes back at once.
     */
    @Override
    public void onBackClick() {
        if ((!TextUtils.isEmpty(mPublishText.getText().toString()) || mPhotoList.size() != 0)) {
            CustomDialog customDialog = new CustomDialog(getActivity());
            customDialog.setTitle(R.string.exit_publish_dialog_title);
            customDialog.setMessageRes(R.string.exit_publish_dialog_msg);
            customDialog.setRightButton(R.string.positive_button,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KeyBoardUtil.hideKeyBoardImmediately(getActivity());
                            getActivity().onBackPressed();
                        }
                    });
            customDialog.setLeftButton(R.string.negative_button, null);
            customDialog.show();
        } else {
            KeyBoardUtil.hideKeyBoardImmediately(getActivity());
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away, so the listener no longer touches destroyed views.
        WebMusicManager.getInstance().removeListener(mWebMusicListener);
        super.onDestroyView();
        // Nulling the dialog makes mHandler drop any progress that arrives later.
        mProgressDialog = null;
    }

    public void onPickVideo(PublishVideoEvent publishVideoEvent) {
    }

    /**
     * Posts text with an optional address and location through PublishDataApi.publishLoveNote on
     * the loader's background thread.
     */
    private static class PublishTextLoader extends AsyncTaskLoader<HashMap<String, Object>> {
        private String content;
        private String address;
        private LatLng location;

        public PublishTextLoader(Context context, String content, String address, LatLng location) {
            super(context);
            this.content = content;
            this.address = address;
            this.location = location;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            return PublishDataApi.publishLoveNote(getContext(),
                    content, 1, false, address, location);
        }
    }

    /**
     * Uploads photos or one video plus text and location, and reports progress to the fragment's
     * handler. encodeContent selects publishTrend, which carries text and location, over
     * publishPhotoTrend, which sends only the paths; onCreateLoader always passes true.
     */
    private static class PublishPhotoLoader extends AsyncTaskLoader<HashMap<String, Object>> {
        private String content;
        private boolean isVideo;
        private String[] imagePaths;
        private Handler progressHandler;
        private boolean encodeContent;
        private String address;
        private LatLng location;

        public PublishPhotoLoader(Context context, boolean isVp, String[] paths, String content, Handler handler, boolean encode, String address, LatLng location) {
            super(context);
            isVideo = isVp;
            imagePaths = paths;
            this.content = content;
            progressHandler = handler;
            encodeContent = encode;
            this.address = address;
            this.location = location;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            int imageCount = imagePaths.length;
            for (int i = 0; i < imageCount; i++) {
                imagePaths[i] = imagePaths[i];
            }

            ImageUploader.UploadProgressListener progressListener = new ImageUploader.UploadProgressListener() {
                int callCount = 0;

                @Override
                public void onProgress(int progress) {
                    // Only every fifth callback and the final 100 are forwarded, which limits the
                    // number of handler messages.
                    if ((callCount % 5) == 0 || progress == 100) {
                        // Upload progress is scaled to 95% so the dialog does not reach 100 before
                        // the server response; for example, 60 becomes 57.
                        int progressRealValue = progress * 95 / 100;

                        Message msg = progressHandler.obtainMessage();
                        msg.arg1 = progressRealValue;
                        progressHandler.sendMessage(msg);
                    }

                    callCount++;
                }
            };

            HashMap<String, Object> result = null;
            if (encodeContent) {
                L.debug(TAG, "encodeContent: " + content);
                result = PublishDataApi.publishTrend(getContext(), isVideo, imagePaths,
                        content, progressListener, address, location);
            } else {
                result = PublishDataApi.publishPhotoTrend(getContext(), imagePaths,
                        progressListener);
            }

            // The final 100 is sent once publishing returns, whatever the outcome.
            Message msg = progressHandler.obtainMessage();
            msg.arg1 = 100;
            progressHandler.sendMessage(msg);

            return result;
        }
    }

    /**
     * Posts a song comment by song id, with text and optional location, through
     * PublishDataApi.publishSongComment.
     */
    private static class PublishMusicLoader extends AsyncTaskLoader<HashMap<String, Object>> {
        private long songId;
        private String content;
        private String address;
        private LatLng location;

        public PublishMusicLoader(Context context, long songId, String content, String address, LatLng location) {
            super(context);
            this.songId = songId;
            this.content = content;
            this.address = address;
            this.location = location;
        }

        @Override
        public HashMap<String, Object> loadInBackground() {
            return PublishDataApi.publishSongComment(getContext(), songId, content, address, location);
        }
    }

    /**
     * Counts '\n' characters only; for example, "a\nb\n" gives 2. The text watcher uses it to cap
     * line breaks at 20.
     */
    public static int getEnterCharCount(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads mLabels directly, so notifyDataSetChanged after rebuilding that list is enough. The
     * last position uses the custom background and text colour to set apart the more/custom entry.
     */
    class LabelAdapter extends ListAdapter<String> {
        public LabelAdapter(Context context) {
            super(context, mLabels);
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position) {
            super.bindItem(holder, position);
            LabelHolder labelHolder = (LabelHolder) holder;
            labelHolder.labelTv.setBackgroundResource(position == getLastPosition() ? R.drawable.label_round_custom_bg : R.drawable.label_round_bg);
            labelHolder.labelTv.setTextColor(ResourcesCompat.getColor(ResUtil.getResources(), position == getLastPosition() ? R.color.label_custom_txt : R.color.label_txt, null));
        }

        @Override
        public ItemViewHolder<String> createDataViewHolder(ViewGroup parent, int type) {
            View v = inflateItemView(R.layout.label_item, parent);
            return new LabelHolder(v);
        }
    }

    /**
     * Entry point for a tag chosen outside the label row; it goes through the same insertion as a
     * chip tap.
     */
    public void onTagSelect(String name, boolean isCustome) {
        onSelectLabel(name, isCustome);
    }

    /**
     * Hides the keyboard first so that the dialog is not covered, and passes the tag timestamp on.
     */
    private void showTagSelectDialog() {
        if (getFragmentManager() == null) {
            return;
        }

        KeyBoardUtil.hideKeyBoard(getActivity());
        TagSelectDialog dialog = TagSelectDialog.newInstance(mTimestamp);
        dialog.show(getFragmentManager(), "tagSelect");
    }

    /**
     * Renders each label through TextSpanEngine instead of as plain text.
     */
    private static class LabelHolder extends ItemViewHolder<String> {

        TextView labelTv;

        public LabelHolder(View itemView) {
            super(itemView);
            labelTv = (TextView) findView(R.id.label_tv);
        }

        @Override
        public void bindView(Context context, String item, int position) {
            super.bindView(context, item, position);
            labelTv.setText(TextSpanEngine.getInstance(context).toSpannable(item));
        }
    }

    /**
     * Replaces the first existing tag (or empty "##") in the text with the chosen label, or
     * inserts the label at the cursor when there is none. A custom label is always "##", with the
     * cursor placed between the two '#'. Cursor positions are clamped to LIMIT_WORDS. For example,
     * "hi #a# yo" with "#b#" becomes "hi #b# yo" with the cursor at 6.
     */
    private void onSelectLabel(String label, boolean isCustome) {
        if (isCustome) {
            label = "##";
        }
        Editable editable = mPublishText.getText();
        AddLableWrapper w = hasAddedLable(editable.toString());
        if (w.hasMatch) {
            editable.replace(w.matchStart, w.matchEnd, label, 0, label.length());

            if (isCustome) {
                // 光标定位在两个#中间
                int location = editable.toString().indexOf(label) + 1;
                if (location >= LIMIT_WORDS) {//当前文字已超限
                    location = LIMIT_WORDS;
                }
                mPublishText.setSelection(location);
            } else {
                // 光标定位在第二个#后面
                int location = editable.toString().indexOf(label) + label.length();
                if (location >= LIMIT_WORDS) {//当前文字已超限
                    location = LIMIT_WORDS;
                }
                mPublishText.setSelection(location);
            }
        } else {
            int selectionStart = mPublishText.getSelectionStart();
            // When inserting, only a custom label moves the cursor; a normal label leaves it where
            // insert placed it.
            editable.insert(selectionStart, label);
            if (isCustome) {
                selectionStart += 1;
                if (selectionStart >= LIMIT_WORDS) {//当前文字已超限
                    selectionStart = LIMIT_WORDS;
                }
                mPublishText.setSelection(selectionStart);
            }
        }
        // The keyboard is raised so the user can keep typing after choosing.
        KeyBoardUtil.showKeyBoard(mPublishText);
    }

    /**
     * Finds the first tag: '#', one or more non-'#' characters, then '#', where the content is not
     * whitespace only, so "# #" is rejected. If there is none it falls back to the first "##".
     * Empty text never matches.
     */
    private AddLableWrapper hasAddedLable(String text) {
        AddLableWrapper addLableWrapper = new AddLableWrapper();
        if (TextUtils.isEmpty(text)) {
            addLableWrapper.hasMatch = false;
            return addLableWrapper;
        }
        Matcher m = Pattern.compile("#(?!\\s+#)[^#]+#").matcher(text);
        addLableWrapper.hasMatch = m.find();
        if (addLableWrapper.hasMatch) {
            addLableWrapper.matchStart = m.start();
            addLableWrapper.matchEnd = m.end();

        } else {
            Matcher m2 = Pattern.compile("##").matcher(text);
            addLableWrapper.hasMatch = m2.find();
            if (addLableWrapper.hasMatch) {
                addLableWrapper.matchStart = m2.start();
                addLableWrapper.matchEnd = m2.end();
            }
        }
        return addLableWrapper;
    }

    /**
     * Holds the result of hasAddedLable; start and end are valid only when hasMatch is true.
     */
    private static class AddLableWrapper {
        public boolean hasMatch;
        public int matchStart;
        public int matchEnd;
    }

    public static String parseEmojiIfNeeded(String in) {
        if (TextUtils.isEmpty(in)) {
            return in;
        }

        StringBuilder sb = new StringBuilder();
        int unescapeEmoji = 0;
        final int len = in.length();
        for (int i = 0; i < len; i++) {
            char c = in.charAt(i);
            if (PublishTopicFragment.isEmojiCharacter(c)) {
                sb.append(c);
                continue;
            } else {
                // State 0 opens a bracket and moves to 1; state 1 moves to 2, and after the escape
                // the bracket is closed and the state returns to 0.
                if (unescapeEmoji == 0) {
                    sb.append("[");
                }
                if (unescapeEmoji == 0) {
                    unescapeEmoji = 1;
                } else if (unescapeEmoji == 1) {
                    unescapeEmoji = 2;
                }
                sb.append("\\u").append(Integer.toHexString((int) c));
                if (2 == unescapeEmoji) {
                    sb.append("]");
                    unescapeEmoji = 0;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns a copy of the text with each (start, end) range coloured, or null when the text is
     * empty or there are no ranges, so that the caller falls back to plain text.
     */
    private SpannableStringBuilder changeTxtColor(int color, String text, List<Pair<Integer, Integer>> lableIndexs) {
        if (TextUtils.isEmpty(text) || lableIndexs == null || lableIndexs.isEmpty()) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < lableIndexs.size(); i++) {
            Pair<Integer, Integer> pair = lableIndexs.get(i);
            int indexStart = pair.first;
            int indexEnd = pair.second;
            builder.setSpan(new ForegroundColorSpan(color), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Decides whether an edit may change the tag colouring. A one-char delete of a non-'#' char
     * counts only when it leaves two '#' side by side at start-1 and start, as when "#a#" becomes
     * "##". A one-char insert of a non-'#' char counts only when it lands between two '#', as when
     * "##" becomes "#a#". Edits of '#' itself, multi-character edits, replacements and any
     * exception all return true.
     */
    private boolean needToMark(String txt, int start, int before, int count) {
        int thisLength = txt.length();
        //删除字符
        try {
            if (count - before == -1) {
                if (mOldPublishText != null && mOldPublishText.charAt(start) != '#') {
                    int firstIndex = start - 1;
                    int secondIndex = start;
                    if (firstIndex < 0 || secondIndex >= thisLength) {
                        return false;
                    } else {
                        if (txt.charAt(firstIndex) == '#' &&
                                txt.charAt(secondIndex) == '#') {
                            return true;
                        }
                        return false;
                    }

                }
            } else if (count - before == 1) {
                if (txt.charAt(start) != '#') {
                    int firstIndex = start - 1;
                    int secondIndex = start + 1;
                    if (firstIndex < 0 || secondIndex >= thisLength) {
                        return false;
                    } else {
                        if (txt.charAt(firstIndex) == '#' &&
                                txt.charAt(secondIndex) == '#') {
                            return true;
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            L.error(e);
            return true;
        }

        return true;
    }

    /**
     * Colours only the first tag match and rewrites the editor with it, or with plain text when
     * there is none, which removes earlier colouring. Either way the cursor is restored, clamped
     * to LIMIT_WORDS.
     */
    private void markLabelWords(String txt) {
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        Matcher matcher = Pattern.compile("#(?!\\s+#)[^#]+#").matcher(txt);
        SpannableStringBuilder txtStyle = null;
        if (matcher.find()) {
            String hint = matcher.group();
            int start = matcher.start();
            List<Pair<Integer, Integer>> list = new ArrayList<>();
            list.add(new Pair<Integer, Integer>(start, start + hint.length()));
            L.debug(TAG, "method->markLabelWords,hint: " + hint);
            // 0xFFFC795B is an ARGB colour literal with full opacity.
            txtStyle = changeTxtColor(0xFFFC795B, txt, list);
        }
        int cursorIndex = mPublishText.getSelectionStart();
        L.debug(TAG, "method->markLabelWords cursorIndex: " + cursorIndex);
        if (cursorIndex > LIMIT_WORDS) {
            cursorIndex = LIMIT_WORDS;
        }
        if (txtStyle != null) {
            mPublishText.setText(txtStyle);
            mPublishText.setSelection(cursorIndex);
        } else {
            mPublishText.setText(txt);
            mPublishText.setSelection(cursorIndex);
        }
    }


    /**
     * Continues a publish that was waiting on compression. It acts only for a video post whose
     * progress dialog is showing, meaning publish was already tapped; otherwise startPublish reads
     * the compressor state when it is tapped. Result 1 uploads the compressed output, and anything
     * else uploads the original input.
     */
    public void onVideoCompressResult(VideoCompressEvent compressEvent) {
        L.debug(TAG, "PublishContentFragment->onVideoCompressResult with: compressEvent = [" + compressEvent + "]");
        if (mPublishType == PublishType.PUBLISH_VIDEO && mProgressDialog.isShowing()) {
            String path = VideoCompressor.getInstance().getInputPath();
            if (compressEvent.result == 1) {//success
                path = VideoCompressor.getInstance().getOutputPath();
            }
            uploadVideoFile(path, false);
        }
    }

    /**
     * A missing file closes the dialog and stops. The message is reset to 0% only when the call
     * comes straight from startPublish; on the compression path it is left to the progress
     * updates.
     */
    private void uploadVideoFile(String videoPath, Boolean isShowProgressDialog) {
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            mProgressDialog.dismiss();
            CustomToast.showThrottledShortToast(getActivity(), R.string.video_not_exist);
            return;
        }
        this.uploadVideo(mSelectLocationView.getLatLng(), mSelectLocationView.getAddress(), videoPath);
        if (isShowProgressDialog)
            mProgressDialog.setMessage(String.format(getActivity().getString(R.string.publish_progress_text), 0) + "%");
    }

    /**
     * Stops the waiting animation and starts the video loader with the single file, the current
     * text and the optional location, disabling publish until the loader finishes.
     */
    private void uploadVideo(LatLng latLng, String location, String videoPath) {
        mProgressDialog.setAnimating(false);
        L.debug(TAG, "PublishContentFragment->uploadVideo with: latLng = [" + latLng + "], address = [" + location + "], compressPath = [" + videoPath + "]");
        String photoPaths[] = new String[]{videoPath};
        Bundle bundle = new Bundle();
        bundle.putStringArray("image_path", photoPaths);
        bundle.putString(CONTENT, mPublishText.getText().toString());

        if (latLng != null && !TextUtils.isEmpty(location)) {
            bundle.putString(ADDRESS, location);
            bundle.putDouble(LATITUDE, latLng.latitude);
            bundle.putDouble(LONGITUDE, latLng.longitude);
        }

        mPublishEnabled = false;
        mButton.setEnabled(false);
        startMapLoader(PUBLISH_VIDEO_LOADER_ID, bundle);
    }

}
