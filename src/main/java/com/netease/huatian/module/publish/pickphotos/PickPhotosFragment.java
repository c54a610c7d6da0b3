/*
 * Lets the user pick several images, or a single video, from the device media store and returns
 * the chosen items to the calling activity. Once the storage permission is granted, a cursor
 * loader queries the media store newest first. onCursorLoadFinished turns each row whose file
 * exists into an ImageBean, buckets it by parent directory, and prepends an "all" group that
 * becomes the current group. The grid adapter renders the current group, with a camera cell first
 * in the all group outside single-video mode, and checkbox taps edit mChoosedData up to
 * mMaxImageNum. Preview, camera and video preview screens are started for result, and
 * onActivityResult merges their selection back or finishes with RESULT_COMPLETE.
 */
package com.netease.huatian.module.publish.pickphotos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.module.publish.PhotoHelper;
import com.netease.huatian.module.video.VideoPreviewFragment;
import com.netease.huatian.rom.PermissionUtil;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.PathUtils;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PickPhotosFragment extends BaseLoaderFragment implements OnBackPressedListener {
    /**
     * Request codes for the screens this fragment starts for result. RESULT_BACK and
     * RESULT_COMPLETE are the result codes handled from the preview screen, and RESULT_COMPLETE is
     * also the code this screen hands back to its own caller.
     */
    public static final int REQUEST_FOR_PREVIEW = 1001;
    public static final int REQUEST_PICK = 1002;
    public static final int REQUEST_PICK_VIDEO = 1003;
    public static final int RESULT_BACK = 101;
    public static final int RESULT_COMPLETE = 102;

    /**
     * Argument keys read in initViews. ALL_PICTURE_PATH is the dirPath given to the synthetic all
     * group, and the adapter compares against it to decide whether the camera cell occupies
     * position 0.
     */
    public static final String MAX_IMAGE_NUM = "max_image_num";
    public static final String SINGLE_VIDEO_MODE = "single_video";
    public static final String DYNAMIC_VIDEO_MODE = "dynamic_video";
    public static final String ALL_PICTURE_PATH = "huatian_all_pictures";

    /**
     * Request code for the camera capture started from the camera cell; its result is handled in
     * onActivityResult.
     */
    protected static final int REQUEST_ADD_IMAGE = 1004;
    public static final int REQUEST_FOR_VIDEO_PREVIEW = 1005;
    private final static int CURSOR_LOADER = 1;
    /**
     * A tag for the action-bar complete button, routed through onActionClick. It is not a request
     * code, so sharing the value 1001 with REQUEST_FOR_PREVIEW does not collide.
     */
    private final static int ACTION_COMPLETE = 1001;
    /**
     * Image projection. The DATA column gives the file path, which is used to check that the file
     * exists and to group the image by its directory.
     */
    private final static String[] STORE_IMAGES = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA
    };
    /**
     * Video projection. It adds DURATION, which is read only in single-video mode and feeds both
     * the duration label and the dynamic-mode length limit.
     */
    private final static String[] STORE_VIDEOS = {
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION
    };
    private GridView mGridView;
    private GridAdapter mImageAdapter;

    private View mAlbums;
    private TextView mPreview;

    private Context mContext;
    private Button mComplete;

    /**
     * mAllImageData is appended row by row by the loader. mGroupList holds one group per
     * directory, with the all group at index 0 after loading. mChoosedData is the selection in
     * pick order and is replaced by arguments or by preview results.
     */
    private ArrayList<ImageBean> mAllImageData = new ArrayList<ImageBean>();
    private ArrayList<ImageGroup> mGroupList = new ArrayList<ImageGroup>();
    private ArrayList<ImageBean> mChoosedData = new ArrayList<ImageBean>();
    private ImageGroupAdapter mGroupAdapter;
    private ListView mImageGroupList;
    private View mImageGroupBackground;
    private View mImageGroupLayout;
    /**
     * Album list state: 0 means hidden, 1 means animating, 2 means shown. Click handlers act only
     * in states 0 or 2, so taps during the 300 ms animations are ignored.
     */
    private int mImageGroupShowState = 0;

    private ImageGroup mCurrentGroup;
    /**
     * The selection limit; it is overridden by the MAX_IMAGE_NUM argument and checked both before
     * adding a checkbox selection and before opening the camera.
     */
    private int mMaxImageNum = 4;
    /**
     * Single-video mode queries videos instead of images. It also hides the camera cell,
     * checkboxes, preview button and complete button, so a video is chosen only through the video
     * preview screen.
     */
    private boolean mSingleVideoMode = false;
    private boolean mDynamicVideoMode = false;

    /**
     * Output URI of a pending camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate so it survives recreation while the camera is open, and it is cleared once
     * consumed.
     */
    protected Uri mPhotoUri;

    /**
     * The camera cell is offered in every mode except single-video.
     */
    private boolean cameraIconVisible() {
        return !mSingleVideoMode;
    }

    /**
     * Slides the album list down by its own height while the backdrop fades out, both over 300 ms.
     * The state is 1 during the fade and returns to 0 only when the fade ends, by which time both
     * overlay views are gone.
     */
    private void hideImageGroupList() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mImageGroupShowState = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageGroupBackground.setVisibility(View.GONE);
                mImageGroupLayout.setVisibility(View.GONE);
                mImageGroupBackground.clearAnimation();
                mImageGroupShowState = 0;
            }
        });

        // Translating from 0 to the list's height moves the list fully below its bottom edge.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
                mImageGroupList.getHeight());
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageGroupLayout.setVisibility(View.GONE);
                mImageGroupList.setVisibility(View.GONE);
                mImageGroupList.clearAnimation();
            }
        });

        mImageGroupList.startAnimation(translateAnimation);
        mImageGroupBackground.startAnimation(alphaAnimation);
    }

    /**
     * Reads the arguments, builds the action bar, binds the views and listeners, and then asks for
     * the storage permission. Loading starts only inside the granted callback; a denial finishes
     * the host activity.
     */
    @Override
    public void initViews(View rootView) {
        L.log(this, "initView");
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // choose_data_list is optional. When it is absent, the empty selection list stays in
            // place.
            @SuppressWarnings("unchecked")
            ArrayList<ImageBean> choosedData = (ArrayList<ImageBean>) bundle
                    .getSerializable("choose_data_list");
            if (choosedData != null)
                mChoosedData = choosedData;
            mMaxImageNum = BundleUtils.getIntOrDefault(bundle, MAX_IMAGE_NUM, 4);
            mSingleVideoMode = BundleUtils.getBooleanOrDefault(bundle, SINGLE_VIDEO_MODE, false);
            mDynamicVideoMode = BundleUtils.getBooleanOrDefault(bundle, DYNAMIC_VIDEO_MODE, false);
        }
        setActionBar();

        // mComplete stays null when setActionBar found no helper, hence the null check.
        if (mSingleVideoMode && mComplete != null) {
            mComplete.setVisibility(View.GONE);
        }

        mGridView = (GridView) rootView.findViewById(R.id.grid_view);

        // The grid view must already be found at this point, because the adapter's constructor
        // sizes its placeholder through getPhotoSize, which returns -1 while mGridView is null.
        mImageAdapter = new GridAdapter(getActivity());
        mGridView.setAdapter(mImageAdapter);

        mImageGroupList = (ListView) rootView.findViewById(R.id.image_group_list);
        mAlbums = rootView.findViewById(R.id.albums_layout);
        mPreview = (TextView) rootView.findViewById(R.id.preview);
        mImageGroupBackground = rootView.findViewById(R.id.image_group_background);
        mImageGroupLayout = rootView.findViewById(R.id.image_group_layout);
        // The albums button stays disabled until the loader produces at least one directory group
        // besides the all group.
        mAlbums.setEnabled(false);

        // Preview starts disabled; updatePreviewState then enables it if the arguments already
        // carried selected items.
        mPreview.setEnabled(false);
        updatePreviewState();
        if (mSingleVideoMode) {
            mPreview.setVisibility(View.INVISIBLE);
        }

        mGroupAdapter = new ImageGroupAdapter(getActivity(), mGroupList);
        mImageGroupList.setAdapter(mGroupAdapter);

        // Tapping the albums label toggles the list, but only from a settled state.
        mAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.log(PickPhotosFragment.this, "mImageGroupShowState" + mImageGroupShowState);
                if (mImageGroupShowState == 0) {
                    showImageGroupList();
                } else if (mImageGroupShowState == 2) {
                    hideImageGroupList();
                }
            }
        });

        mImageGroupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageGroupShowState == 2) {
                    hideImageGroupList();
                }
            }
        });

        // Previews only the current selection, starting at index 0. The list is handed over both
        // in the bundle and through the static setImageListData.
        mPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", 0);
                bundle.putInt(PickPhotosFragment.MAX_IMAGE_NUM, mMaxImageNum);
                bundle.putSerializable("choose_data_list", mChoosedData);
                PickPhotosPreviewFragment.setImageListData(mChoosedData);

                Intent it = SingleFragmentHelper.createIntentByName(
                        mContext,
                        PickPhotosPreviewFragment.class.getName(),
                        "PickPhotosPreviewFragment",
                        bundle,
                        null,
                        BaseFragmentActivity.class);
                startActivityForResult(it, PickPhotosFragment.REQUEST_FOR_PREVIEW);
            }
        });

        // Switching albums makes the tapped group current, scrolls the grid to the top, redraws
        // the grid and the group list's selection mark, hides the list and relabels the albums
        // button.
        mImageGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mCurrentGroup = mGroupList.get(position);
                mGroupAdapter.setSelectedGroup(mCurrentGroup);
                mGroupAdapter.notifyDataSetChanged();
                mGridView.smoothScrollToPosition(0);
                mImageAdapter.notifyDataSetChanged();
                hideImageGroupList();
                updateAlbumName();
            }
        });

        PermissionUtil.requestFragmentPermissions(this, new Action.Action0<Boolean>() {
            @Override
            public void invoke(Boolean granted) {
                if(granted){
                   startCursorLoader(CURSOR_LOADER, null);
                } else {
                   getActivity().finish();
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActionClick(int tag, int actionView) {
        if (tag == ACTION_COMPLETE) {
            onComplete();
        }
    }

    /**
     * Handles three callers: the photo preview, which returns an edited selection or completes;
     * the video preview, which returns one media item; and the camera, whose photo is appended and
     * previewed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.log(this, "onActivityResult");
        if (requestCode == REQUEST_FOR_PREVIEW) {
            if (resultCode == RESULT_BACK) {
                Bundle bundle = data.getExtras();
                if (bundle.getSerializable("choose_data_list") != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageBean> newData = (ArrayList<ImageBean>) bundle
                            .getSerializable("choose_data_list");
                    boolean isChanged = false;
                    // Counts as a change when the sizes differ or any position holds an unequal
                    // item. For example, old [a, b] against new [b, a] has equal sizes, but index
                    // 0 differs, so it is changed.
                    if (mChoosedData.size() != newData.size()) {
                        isChanged = true;
                    } else {
                        for (int i = 0; i < mChoosedData.size(); i++) {
                            if (!newData.get(i).equals(mChoosedData.get(i))) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                    if (isChanged) {
                        mChoosedData = newData;
                        mImageAdapter.notifyDataSetChanged();
                    }

                    // Both buttons are refreshed even when nothing changed.
                    updatePreviewState();
                    updateCompleteBtn();
                }
            } else if (resultCode == RESULT_COMPLETE) {
                L.log(this, "RESULT_COMPLETE");
                if (getActivity() == null)
                    return;
                getActivity().setResult(RESULT_COMPLETE, data);
                getActivity().finish();
            }

        } else if (requestCode == REQUEST_FOR_VIDEO_PREVIEW
                && resultCode == 1) {
            // The video preview reports success with result code 1 and the chosen item under
            // mediaBean. The selection is then reduced to that single item and the screen
            // completes at once.
            if (data == null)
                return;
            ImageBean media = (ImageBean) data.getSerializableExtra("mediaBean");
            if (media != null) {
                mChoosedData.clear();
                mChoosedData.add(media);
                onComplete();
            }
        } else if (requestCode == REQUEST_ADD_IMAGE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            // The URI saved when the camera was launched takes priority; the intent's data URI is
            // the fallback, and having neither shows an error toast.
            final Uri photoUri;

            if (mPhotoUri != null) {
                photoUri = mPhotoUri;
                mPhotoUri = null;
            } else if ((data != null) && (data.getData() != null)) {
                photoUri = data.getData();
            } else {
                photoUri = null;
            }

            if (photoUri == null) {
                CustomToast.showThrottledShortToast(getActivity(), R.string.pic_error);
                return;
            }
            String imagePath = PathUtils.getPath(getContext(), photoUri);
            //告诉系统刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(photoUri);
            // Broadcasts a media-scan request for the new photo, then compresses the file at its
            // resolved path before adding it as a selected item.
            getActivity().sendBroadcast(intent);
            ImageBean image = new ImageBean();
            ImgUtils.compressImageFile(imagePath);
            image.setPath(imagePath);
            // The camera cell refuses to open at the limit, so this append stays within
            // mMaxImageNum. Preview then opens on the new photo: with two already selected, it
            // becomes index 2.
            mChoosedData.add(image);

            Bundle bundle = new Bundle();
            bundle.putInt("index", mChoosedData.size() - 1);
            bundle.putInt(PickPhotosFragment.MAX_IMAGE_NUM, mMaxImageNum);
            bundle.putSerializable("choose_data_list", mChoosedData);
            PickPhotosPreviewFragment.setImageListData(mChoosedData);
            Intent it = SingleFragmentHelper.createIntentByName(
                    mContext,
                    PickPhotosPreviewFragment.class.getName(),
                    "PickPhotosPreviewFragment",
                    bundle,
                    null,
                    BaseFragmentActivity.class);
            startActivityForResult(it, PickPhotosFragment.REQUEST_FOR_PREVIEW);
        }
    }

    /**
     * Back is consumed only while the album list is fully shown. Returning false leaves the back
     * press to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (mImageGroupShowState == 2) {
            hideImageGroupList();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries the video or image table depending on mode, newest first. The DATE_ADDED name comes
     * from the shared media columns, so it also sorts the video query.
     */
    @Override
    public Loader<Cursor> onCreateCursorLoader(int id, Bundle args) {
        L.log(this, "onCreateCursorLoader");
        Uri imageUri = mSingleVideoMode ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return new CursorLoader(getActivity(), imageUri, mSingleVideoMode ? STORE_VIDEOS : STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
    }

    /**
     * Restores a pending camera URI so a capture finished after recreation can still be found in
     * onActivityResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable("photo_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photo_uri", mPhotoUri);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not taken from the
        // container.
        View rootView = inflater.inflate(R.layout.pick_photos_fragment, null);
        initViews(rootView);
        return rootView;
    }

    /**
     * Builds all the lists from a single pass over the cursor. Rows with an empty path or a
     * missing file are skipped. Each kept item goes into mAllImageData and into the group for its
     * parent directory; for example, /sdcard/DCIM/Camera/a.jpg lands in the group named Camera
     * with path /sdcard/DCIM/Camera.
     */
    @Override
    public void onCursorLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        if (data == null)
            return;
        long start = System.currentTimeMillis();
        L.log(this, "Cursorloader start time : " + start);
        L.log(this, "Cursorloader cursor count : " + data.getCount());
        data.moveToFirst();
        while (!data.isAfterLast()) {
            ImageBean dataBundle = new ImageBean();
            dataBundle.setPath(data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA)));
            if (TextUtils.isEmpty(dataBundle.getPath())) {
                data.moveToNext();
                continue;
            }
            File imageFile = new File(dataBundle.getPath());
            if (!imageFile.exists()) {
                data.moveToNext();
                continue;
            }
            if (mSingleVideoMode) {
                dataBundle.setDuration(data.getLong(data.getColumnIndex(MediaStore.Video.Media.DURATION)));
                dataBundle.setIsVideo(true);
            }
            mAllImageData.add(dataBundle);
            String dirName, dirPath;
            // A file without a parent directory is grouped under its own name and path.
            if (imageFile.getParentFile() != null) {
                dirName = imageFile.getParentFile().getName();
                dirPath = imageFile.getParent();
            } else {
                dirName = imageFile.getName();
                dirPath = imageFile.getPath();
            }
            ImageGroup group = new ImageGroup();
            group.setDirName(dirName);
            group.setDirPath(dirPath);
            // Finds an existing group through ImageGroup's equals, using a probe group that
            // carries only a name and path.
            int index = mGroupList.indexOf(group);
            if (index >= 0) {
                mGroupList.get(index).addImage(dataBundle);
            } else {
                group.addImage(dataBundle);
                mGroupList.add(group);
            }
            data.moveToNext();
        }
        // The cursor is closed here after reading. The loader is destroyed at the end because this
        // method appends to the lists without clearing them, so a second delivery would duplicate
        // every entry.
        IOUtils.closeQuietly(data);
        // The all group is labeled only while the fragment is attached. Its ALL_PICTURE_PATH path
        // is what makes the adapter show the camera cell.
        ImageGroup allGroup = new ImageGroup();
        if (getActivity() != null) {
            L.log(this, "Cursorloader add all data");
            allGroup.setDirName(getActivity().getString(mSingleVideoMode ? R.string.all_videos : R.string.all_pictures));
            allGroup.setDirPath(ALL_PICTURE_PATH);
        }
        allGroup.addImages(mAllImageData);
        mCurrentGroup = allGroup;
        updateAlbumName();
        // Inserted at index 0 so it is listed first, after the per-directory groups were
        // collected.
        mGroupList.add(0, allGroup);
        // Each row is allotted 100 dp. If all the rows fit within the screen height minus 150 dp,
        // the list is resized to exactly that height and pinned to the bottom; otherwise it keeps
        // its layout height. For example, 3 groups at density 3 give 900 px, which is below 2340 −
        // 450 = 1890, so the list is resized to 900 px.
        int maxHeight = SystemUtils.getScreenHeight() - Utils.dipToPx(getActivity(), 150f);
        int groupHeight = (Utils.dipToPx(getActivity(), 100f)) * mGroupList.size();

        if (groupHeight < maxHeight) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, groupHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mImageGroupList.setLayoutParams(layoutParams);
        }
        mGroupAdapter.setSelectedGroup(mCurrentGroup);
        mImageAdapter.notifyDataSetChanged();
        mGroupAdapter.notifyDataSetChanged();
        // More than one group means at least one directory was found besides the all group.
        if (mGroupList.size() > 1) {
            mAlbums.setEnabled(true);
        }
        destroyLoader(CURSOR_LOADER);
        long end = System.currentTimeMillis();
        L.log(this, "Cursorloader finish duration : " + (end - start));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLoader(CURSOR_LOADER);
    }

    /**
     * Returns the selection to the caller under choose_data_list and finishes.
     */
    private void onComplete() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("choose_data_list", mChoosedData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // RESULT_COMPLETE is the same code forwarded from the preview screen, so callers
        // handle both paths alike.
        getActivity().setResult(RESULT_COMPLETE, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns early without an action bar helper, which leaves mComplete null. Otherwise it builds
     * the complete button, registers it under ACTION_COMPLETE so taps reach onActionClick, and
     * sets its initial text and enabled state.
     */
    private void setActionBar() {
        if (mActionBarHelper == null) {
            return;
        }
        mActionBarHelper.setBackTextRes(mSingleVideoMode ? R.string.video : R.string.photo);
        mComplete = (Button) LayoutInflater.from(mContext).inflate(R.layout.action_button, null);
        mComplete.setPadding(Utils.dipToPx(mContext, 8f), Utils.dipToPx(mContext, 5f),
                Utils.dipToPx(mContext, 8f), Utils.dipToPx(mContext, 5f));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Utils.dipToPx(mContext, 12f), 0);
        mComplete.setLayoutParams(layoutParams);
        mComplete.setTextSize(15f);
        mActionBarHelper.addActionView(ACTION_COMPLETE, mComplete);
        updateCompleteBtn();
    }

    public void onPickVideo(PublishVideoEvent video) {
    }

    /**
     * Makes the overlay visible, then slides the list up from below while the backdrop fades in.
     * The state becomes 2 only when the fade ends.
     */
    private void showImageGroupList() {
        mImageGroupLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mImageGroupBackground.setVisibility(View.VISIBLE);
                mImageGroupShowState = 1;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageGroupBackground.clearAnimation();
                mImageGroupShowState = 2;
            }
        });

        // The list's height is 0 before its first layout, so 300 dp is used as the starting offset
        // in that case.
        int height = mImageGroupList.getHeight();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height == 0 ? Utils
                .dipToPx(getActivity(), 300f) : height, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mImageGroupList.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageGroupList.clearAnimation();
            }
        });

        mImageGroupList.startAnimation(translateAnimation);
        mImageGroupBackground.startAnimation(alphaAnimation);

    }

    /**
     * The label shows the current group's directory name, or the all label for the all group.
     */
    private void updateAlbumName() {
        ((TextView) mAlbums.findViewById(R.id.albums)).setText(mCurrentGroup.getDirName());
    }

    /**
     * Disabled when nothing is selected. The text is formatted with the count and the limit, for
     * example 2 and 4.
     */
    private void updateCompleteBtn() {
        if (mChoosedData.size() > 0) {
            mComplete.setEnabled(true);
        } else {
            mComplete.setEnabled(false);
        }
        mComplete.setText(getString(R.string.complete_pick, mChoosedData.size(), mMaxImageNum));
    }

    /**
     * Enables the preview button and darkens its text when there is a selection; otherwise it
     * disables the button and greys the text.
     */
    private void updatePreviewState() {
        if (mChoosedData.size() > 0) {
            mPreview.setEnabled(true);
            mPreview.setTextColor(Color.parseColor("#424142"));
        } else {
            mPreview.setEnabled(false);
            mPreview.setTextColor(Color.parseColor("#7b7d81"));
        }
    }

    /**
     * Zero means not yet computed; getPhotoSize fills it once.
     */
    private int mImageSize;

    // Cell size for a three-column grid, cached after the first computation
    private int getPhotoSize() {
        if (mImageSize != 0) {
            return mImageSize;
        }

        // Returns -1 without caching, so a later call can still compute the real size.
        if (mGridView == null) {
            return -1;
        }

        Context context = mGridView.getContext();
        RelativeLayout.LayoutParams lpGriView = (RelativeLayout.LayoutParams) mGridView
                .getLayoutParams();
        // Screen width minus the grid's margins, padding and two 8 dp gaps, split into three. For
        // example, width 1080 with no margins or padding at density 3 gives (1080 − 48) / 3 = 344.
        mImageSize = (SystemUtils.getScreenWidthSafe(context) - lpGriView.leftMargin
                - lpGriView.rightMargin - mGridView.getPaddingLeft() - mGridView
                .getPaddingRight() - 2 * Utils.dipToPx(context, 8f)) / 3;
        return mImageSize;
    }

    /**
     * Cached child views of a grid cell. videoDuration is looked up only for photo cells and stays
     * null in the camera cell.
     */
    private class ViewHolder {
        public ImageView image;
        public CheckBox checkBox;
        public TextView videoDuration;
    }

    /**
     * Renders the current group into square cells. The fetcher shows a placeholder bitmap, scaled
     * to the cell size, while each image loads.
     */
    private class GridAdapter extends BaseAdapter {
        private Context context;
        private NetworkImageFetcher imageFetcher;

        public GridAdapter(Context context) {
            this.context = context;
            Bitmap defaultBitmap = ImgUtils.decodeResourceSafe(getResources(),
                    R.drawable.default_profile_photo);
            defaultBitmap = ImgUtils.scaleBitmap(defaultBitmap, getPhotoSize(),
                    getPhotoSize());
            imageFetcher = new NetworkImageFetcher(this.context, defaultBitmap);
        }

        @Override
        public int getCount() {
            if (mCurrentGroup == null) {
                return 0;
            }

            // The camera cell adds one position, so 10 images give 11 cells.
            if (cameraIconVisible() && TextUtils.equals(ALL_PICTURE_PATH, mCurrentGroup.getDirPath())) {
                return mCurrentGroup.getImageCount() + 1;
            }

            return mCurrentGroup.getImageCount();
        }

        @Override
        public Object getItem(int position) {
            if (mCurrentGroup == null) {
                return null;
            }

            return mCurrentGroup.getImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled camera cells from being reused for photos, and the
            // reverse.
            return 2;
        }

        // Type 1 is the camera cell shown first in the "all" group
        @Override
        public int getItemViewType(int position) {
            if (cameraIconVisible() && mCurrentGroup != null && TextUtils.equals(ALL_PICTURE_PATH, mCurrentGroup.getDirPath()) && position == 0) {
                return 1;
            }

            return 0;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The camera cell reuses the photo layout with a camera background and a hidden
            // checkbox. Tapping it checks the limit first, then asks for camera permission, and
            // keeps the capture URI in mPhotoUri for REQUEST_ADD_IMAGE.
            if (getItemViewType(position) == 1) {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.pick_photo_item_layout, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(getPhotoSize(),
                        getPhotoSize());
                holder.image.setLayoutParams(imgParam);
                holder.image.setBackgroundResource(R.drawable.pickphotos_to_camera_bg);
                holder.image
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (mChoosedData.size() >= mMaxImageNum) {
                                    CustomToast.showThrottledShortText(context,
                                            getString(R.string.four_pics_most, mMaxImageNum));
                                    return;
                                }

                                PhotoHelper.requestCamera(getActivity(), new Action.Action0<Boolean>() {

                                    @Override
                                    public void invoke(Boolean granted) {
                                        if (granted) {
                                            mPhotoUri = PhotoHelper.takePhotoFragment(PickPhotosFragment.this,
                                                    REQUEST_ADD_IMAGE);
                                        }
                                    }
                                });
                            }
                        });
                holder.checkBox.setVisibility(View.GONE);
            } else {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.pick_photo_item_layout, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.image);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(getPhotoSize(),
                        getPhotoSize());
                holder.image.setLayoutParams(imgParam);

                // Moves past the camera cell, so position 1 in the all group shows image 0.
                if (mCurrentGroup != null) {
                    if (cameraIconVisible() && TextUtils.equals(ALL_PICTURE_PATH, mCurrentGroup.getDirPath())) {
                        position = position - 1;
                    }

                    final ImageBean item = mCurrentGroup.getImages().get(position);
                    final String tag = item.getPath();

                    // Membership is tested through ImageBean's equals. The checkbox is always
                    // reset because recycled views carry the previous cell's state.
                    if (mChoosedData.indexOf(item) >= 0) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }

                    // Duration is stored in milliseconds, so it is divided into seconds first;
                    // 65000 ms becomes 65 s and is shown as 01:05.
                    if (mSingleVideoMode) {
                        holder.videoDuration.setText(DateUtils
                                .formatElapsedTime(item.getDuration() / 1000));
                        holder.videoDuration.setVisibility(View.VISIBLE);
                        holder.checkBox.setVisibility(View.GONE);
                    } else {
                        holder.videoDuration.setVisibility(View.GONE);
                        holder.checkBox.setVisibility(View.VISIBLE);
                    }

                    // The click has already toggled the box, so isChecked is the new state.
                    // Checking ignores items already selected, and unchecks again when at the
                    // limit or when the file has disappeared; otherwise the item is appended.
                    // Unchecking removes it, and both paths refresh the buttons.
                    holder.checkBox
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) v;
                                        if (checkBox.isChecked()) {
                                            L.log(PickPhotosFragment.this, item.getPath());
                                            int index = mChoosedData.indexOf(item);
                                            if (index >= 0) {
                                                return;
                                            }
                                            if (mChoosedData.size() >= mMaxImageNum) {
                                                checkBox.setChecked(false);
                                                CustomToast.showThrottledShortText(context,
                                                        getString(R.string.four_pics_most, mMaxImageNum));
                                                return;
                                            }
                                            File file = new File(item.getPath());
                                            if (!file.exists()) {
                                                checkBox.setChecked(false);
                                                CustomToast.showThrottledShortToast(getActivity(), R.string.photo_donot_exist);
                                                return;
                                            }
                                            mChoosedData.add(item);
                                            L.log(PickPhotosFragment.this,
                                                    String.valueOf(mChoosedData.indexOf(item)));
                                            checkBox.setChecked(true);
                                        } else {
                                            checkBox.setChecked(false);
                                            mChoosedData.remove(item);
                                        }
                                        updateCompleteBtn();
                                        updatePreviewState();
                                    }
                                }
                            });

                    // Captured after the camera offset, so it indexes the current group's images
                    // and serves as the preview's starting index.
                    final int index = position;
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In dynamic mode, videos longer than 300000 ms, which is five
                            // minutes, are rejected with a toast. Otherwise the video preview is
                            // started through the host activity rather than the fragment.
                            if (mSingleVideoMode) {
                                if (mDynamicVideoMode && item.getDuration() > 300000L) {
                                    CustomToast.showShortText(ResUtil.getString(R.string.label_video_duration_limit));
                                    return;
                                }

                                if (mDynamicVideoMode) {
                                    item.getDuration();
                                }

                                Intent it = SingleFragmentHelper
                                        .createIntentByName(context,
                                                VideoPreviewFragment.class.getName(),
                                                "VideoPreviewFragment",
                                                VideoPreviewFragment.createArguments(0, item.getPath(), item),
                                                null,
                                                BaseFragmentActivity.class);
                                ((BaseFragmentActivity) context).startActivityForResult(it, REQUEST_FOR_VIDEO_PREVIEW);
                            } else {
                                // The photo preview receives the whole current group as its
                                // browsing list, the selection in the bundle, and opens at the
                                // tapped image.
                                Bundle bundle = new Bundle();
                                bundle.putInt("index", index);
                                bundle.putInt(PickPhotosFragment.MAX_IMAGE_NUM, mMaxImageNum);
                                bundle.putSerializable("choose_data_list", mChoosedData);
                                PickPhotosPreviewFragment.setImageListData(mCurrentGroup.getImages());
                                Intent it = SingleFragmentHelper.createIntentByName(
                                        context,
                                        PickPhotosPreviewFragment.class.getName(),
                                        "ViewPickPhotosFragment",
                                        bundle, null,
                                        BaseFragmentActivity.class);
                                startActivityForResult(it, REQUEST_FOR_PREVIEW);
                            }
                        }
                    });

                    // Loads the image by file path into the cell, keyed by the same path.
                    imageFetcher.display(tag, holder.image);
                }
            }
            return convertView;
        }
    }
}
