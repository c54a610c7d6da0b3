/*
 * Second screen for creating a happy event: the user enters a title and a description of at least
 * 50 characters, picks photos in a four-column grid, then confirms an optional phone number before
 * submitting. All entered data is stored in the presenter created in initViews; the text watchers,
 * photo adapter and submit path read and write it there, so the presenter must exist before any of
 * them run. The presenter reports back through onTaskStarted, onTaskFinished and updatePhotoPick,
 * which show the progress, success and retry dialogs or refresh the grid. Scrolling fades in the
 * title bar, and a scroll gesture while the keyboard is up hides the keyboard.
 */
package com.netease.huatian.happyevent.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.theme.StatusBarCompat;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.happyevent.contract.HappyEventMvp;
import com.netease.huatian.happyevent.presenter.HappyEventSecondPresentImpl;
import com.netease.huatian.jsonbean.HappyEventSaveBean;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AccountUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.view.KeyBoardFrameLayout;
import com.netease.huatian.view.MyScrollView;
import com.netease.huatian.view.SquareImageView;
import com.netease.huatian.view.UnderlineEditText;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import java.util.List;

public class FragmentHappyEventInputNext extends BaseFragment implements HappyEventMvp.HappyEventSecondView {
    /**
     * Created in initViews and then shared by every handler and the adapter; it holds the
     * description, title, subtitle and photo list between calls.
     */
    HappyEventMvp.HappyEventSecondPresenter mHappyEventPresenter;
    private TextView mDescriptionNumTv;
    private EditText mDescriptionEt;
    private RecyclerView mRecyclerView;
    private PhotoAdapter mPhotoAdapter;
    private KeyBoardFrameLayout mKeyBoardFrameLayout;
    private TextView mSubmit;
    private CustomProgressDialog mProgressDialog;
    private CustomDialog mSuccessDialog;
    private CustomDialog mRetryDialog;
    private CustomDialog mReplaceDialog;
    private MyScrollView mScrollView;
    private GestureDetector mDetector;
    private EditText mTitleEt;
    private ImageView mBackIv;
    private TextView mTitleTv;
    private View mNextInputTopBg;
    private View mTitleRl;
    /**
     * Passes each event to the gesture detector and returns false, so the scroll view still
     * handles the touch itself. It is attached only after the keyboard appears, and
     * ScrollGesture.onScroll detaches it again.
     */
    private View.OnTouchListener mScrollTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Sends bridge message 1005 at once, then after 200 ms dismisses the progress dialog and opens
     * the event detail page. The getActivity check covers a fragment that detached during the
     * delay. An eventId of "" means the save result carried no id.
     */
    final void exit(final String eventId) {
        SFBridgeManager.send(1005);
        ThreadHelp.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();

                    mProgressDialog = null;
                }
                if (getActivity() != null) {
                    FragmentHappyEventDetail.startFragment(getActivity(), eventId, "event_source_from_mine");
                    getActivity().finish();
                }
            }
        }, 200);

    }

    /**
     * Copies any stored title and description back into the fields; setText also fires the text
     * watchers. The explicit refreshes afterwards set the submit button and counter even when
     * nothing was restored.
     */
    private void initValue() {
        if (!TextUtils.isEmpty(mHappyEventPresenter.getDescription())) {
            mDescriptionEt.setText(mHappyEventPresenter.getDescription());
        }
        if (!TextUtils.isEmpty(mHappyEventPresenter.getTitle())) {
            mTitleEt.setText(mHappyEventPresenter.getTitle());
        }
        updateSubmitState();
        updateDescriptionTips(mDescriptionEt.getText());
    }

    /**
     * Writes only non-empty fields, so a field the user emptied leaves the presenter's earlier
     * value in place.
     */
    private void saveValue() {
        if (!TextUtils.isEmpty(mDescriptionEt.getText())) {
            mHappyEventPresenter.setDescription(mDescriptionEt.getText().toString());
        }
        if (!TextUtils.isEmpty(mTitleEt.getText())) {
            mHappyEventPresenter.setTitle(mTitleEt.getText().toString());
        }
    }

    /**
     * Unlike saveValue, writes both fields even when empty, plus the subtitle taken from the phone
     * dialog. If the presenter reports that an existing story can be replaced, saving waits for
     * the user to confirm; that dialog is built once and reused.
     */
    private void submitHappyEvent(String subTitle) {
        mHappyEventPresenter.setDescription(mDescriptionEt.getText().toString());
        mHappyEventPresenter.setTitle(mTitleEt.getText().toString());
        mHappyEventPresenter.setSubtitle(subTitle);
        if (mHappyEventPresenter.isCanReplace()) {
            if (mReplaceDialog == null) {
                mReplaceDialog = new CustomDialog(getActivity());
                mReplaceDialog.setMessageRes(R.string.happy_event_story_content_replace);
                mReplaceDialog.setLeftButton(R.string.negative_button, null);
                mReplaceDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHappyEventPresenter.submitSave();
                    }
                });
            }
            mReplaceDialog.show();
        } else {
            mHappyEventPresenter.submitSave();
        }
    }

    /**
     * Below 50 characters the label counts down. For example, 30 characters gives "再输入20个字" (20
     * more to go), and 57 characters gives "57/2000". Empty or null text is treated as 0
     * characters.
     */
    private void updateDescriptionTips(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            mDescriptionNumTv.setText("再输入50个字");
        } else {
            if (s.length() < 50) {
                mDescriptionNumTv.setText("再输入" + (50 - s.length()) + "个字");
            } else {
                mDescriptionNumTv.setText(s.length() + "/2000");
            }
        }
    }

    /**
     * Submit is enabled only when the description has at least 50 characters, the title is
     * non-empty and at least one photo is picked. It is recomputed after every edit and photo
     * change.
     */
    private void updateSubmitState() {
        boolean enable = !TextUtils.isEmpty(mDescriptionEt.getText())
                && mDescriptionEt.getText().toString().length() >= 50
                && !TextUtils.isEmpty(mTitleEt.getText())
                && mHappyEventPresenter.getPhotoList().size() != 0;
        mSubmit.setEnabled(enable);
    }

    @Override
    public void initViews(View view) {

        mDetector = new GestureDetector(new ScrollGesture());
        getActionBarHelper().getActionBarView().setVisibility(View.GONE);
        mScrollView = (MyScrollView) view.findViewById(R.id.happy_event_scroll);
        mTitleRl = view.findViewById(R.id.happy_event_next_title);
        mSubmit = (TextView) view.findViewById(R.id.next_submit_tv);
        mNextInputTopBg = view.findViewById(R.id.next_input_bg);
        mDescriptionNumTv = (TextView) view.findViewById(R.id.next_input_content_num_tv);
        // Built before the watchers and adapter below, because both call into it.
        mHappyEventPresenter = new HappyEventSecondPresentImpl(getActivity(), getLoaderManager(), this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.next_input_photo_rv);
        mTitleTv = (TextView) view.findViewById(R.id.next_input_title_tv);
        mDescriptionEt = (EditText) view.findViewById(R.id.next_input_et);
        // Submit does not save straight away. It first asks for a phone number, and that dialog
        // calls submitHappyEvent.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneDialog(getActivity());
            }
        });
        mBackIv = (ImageView) view.findViewById(R.id.next_input_iv);
        mDescriptionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDescriptionTips(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        mTitleEt = (EditText) view.findViewById(R.id.next_input_title_et);
        mTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty title gets a warning icon at its end edge; any text removes the icon.
                updateSubmitState();
                if (TextUtils.isEmpty(s)) {
                    mTitleEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.tip_warning_ico, 0);
                } else {
                    mTitleEt.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        mKeyBoardFrameLayout = (KeyBoardFrameLayout) view.findViewById(R.id.keyboard_fl);
        // Four photo tiles per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(manager);
        mPhotoAdapter = new PhotoAdapter(getActivity());
        mRecyclerView.setAdapter(mPhotoAdapter);

        // While the keyboard is up, the character counter replaces the submit button. The touch
        // listener is attached 500 ms later, and only for the shown case.
        mKeyBoardFrameLayout.setOnKeyBoardListener(new KeyBoardFrameLayout.onKeyBoardListener() {
            @Override
            public void onKeyboardVisibilityChanged(final boolean shown) {
                ThreadHelp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (shown) {
                            mScrollView.setOnTouchListener(mScrollTouchListener);
                        }
                    }
                }, 500);
                if (shown) {
                    mDescriptionNumTv.setVisibility(View.VISIBLE);
                    mSubmit.setVisibility(View.GONE);
                } else {
                    mDescriptionNumTv.setVisibility(View.GONE);
                    mSubmit.setVisibility(View.VISIBLE);
                }
            }
        });

        mScrollView.addScrollCallback(new MyScrollView.OnScrollCallback() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {

                // Alpha grows with scroll offset t across the range a, the background height minus
                // the title bar height. For example, a = 400 and t = 100 gives alpha 256*100/400 =
                // 64, so the bar colour is masked to about 25% opacity. Because t < a, alpha stays
                // at or below 255. From t = a on, the bar uses the full colour. A negative t, such
                // as from overscroll, is clamped to 0.
                int alpha;
                int top = 256;
                int a = mNextInputTopBg.getHeight() - mTitleRl.getHeight();
                if (t < a) {
                    if (t < 0) {
                        t = 0;
                    }
                    alpha = top * t / a;
                    mTitleRl.setBackgroundColor((getResources().getColor(R.color.action_bar_color))
                            & ((alpha << 24) | 0xffffff));
                } else {
                    mTitleRl.setBackgroundColor((getResources().getColor(R.color.action_bar_color)));
                }
                // Only at the very top does the bar use the white back icon and white title; at
                // any other offset the dark variants are used against the filled bar.
                if (t == 0) {
                    mBackIv.setImageResource(R.drawable.base_action_bar_back);
                    mTitleTv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mBackIv.setImageResource(R.drawable.base_action_bar_back_new);
                    mTitleTv.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Saves non-empty fields the same way saveValue does, then closes the whole activity.
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mDescriptionEt.getText())) {
                    mHappyEventPresenter.setDescription(mDescriptionEt.getText().toString());
                }
                if (!TextUtils.isEmpty(mTitleEt.getText())) {
                    mHappyEventPresenter.setTitle(mTitleEt.getText().toString());
                }
                getActivity().finish();
            }
        });

        // When translucency is supported, the title bar is padded so it sits below the status bar.
        // Otherwise the status bar is painted black.
        if (StatusBarCompat.isSupported()) {
            StatusBarCompat.setStatusBarPadding(getActivity(), mTitleRl);
            StatusBarCompat.setTranslucent(getActivity());
        } else {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.BLACK);
        }

        // Runs last, because restoring text fires the watchers, which need the views and the
        // presenter set up above.
        initValue();

    }


    /**
     * Any non-null result is handed to the photo picker flow, which later calls updatePhotoPick. A
     * null intent, for example after a cancelled pick, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            mHappyEventPresenter.onPhotosPicked(this, data.getExtras());
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_happyevent_next_v_two, null);
    }


    /**
     * Persists the typed text into the presenter whenever the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveValue();
    }

    /**
     * The statistics event is reported before the result is checked, so failed attempts are
     * counted too. The id is taken only from a HappyEventSaveBean, and -1 is turned into an empty
     * eventId.
     */
    @Override
    public void onTaskFinished(JSONBase result) {
        SimpleStatics.reportUserEvent(getActivity(), "wedding", "wedding_create");
        if (result != null && result.isSuccess()) {

            long id = result instanceof HappyEventSaveBean ? ((HappyEventSaveBean) result).getId() : -1;
            final String eventId = (id == -1 ? "" : String.valueOf(id));
            // The success dialog cannot be cancelled, so the only way out is its button, which
            // leads to exit.
            if (mSuccessDialog == null) {
                mSuccessDialog = new CustomDialog(getActivity());
                mSuccessDialog.setCancelable(false);
                mSuccessDialog.setCanceledOnTouchOutside(false);
                mSuccessDialog.setMessageRes(R.string.success_to_submit);
                mSuccessDialog.setRightButtonBackground(R.drawable.dialog_bottom_round);
                mSuccessDialog.setRightButton(R.string.cost_return_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For the "channel_collection" intro, the account is logged out first and
                        // exit runs from the logout callback.
                        if ("channel_collection".equals(mHappyEventPresenter.getEventIntro())) {
                            AccountUtils.logout(new AccountUtils.ILogoutFinishedCallback() {
                                @Override
                                public void onLogoutFinished() {
                                    exit(eventId);
                                }
                            });
                        } else {
                            exit(eventId);
                        }
                    }
                });
            }
            mSuccessDialog.show();
        } else {
            // On failure, the progress dialog is dropped before offering a retry; retry calls
            // submitSave again with the values already stored in the presenter.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (mRetryDialog == null) {
                mRetryDialog = new CustomDialog(getActivity());
                mRetryDialog.setMessageRes(R.string.happy_event_submit_fail);
                mRetryDialog.setLeftButton(R.string.negative_button, null);
                mRetryDialog.setRightButton(R.string.positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHappyEventPresenter.submitSave();
                    }
                });
            }
            mRetryDialog.show();
        }
    }

    /**
     * Created once and not cancellable; exit and the failure branch dismiss it and null the field,
     * so the next task builds a fresh one.
     */
    @Override
    public void onTaskStarted(int taskType) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }


    /**
     * All view setup happens here, after the layout from onCreateViewNR is attached.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Does nothing for a null or finishing activity. Otherwise it builds a new dialog on every
     * call. Skipping submits with an empty subtitle, while confirming submits the typed number as
     * the subtitle. Both buttons then dismiss the dialog.
     */
    public void showPhoneDialog(Context context) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(context);
        final View view = View.inflate(context, R.layout.happyevent_phone_dialog_layout, null);
        final UnderlineEditText editText = (UnderlineEditText) view.findViewById(R.id.phone_number_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only while the field holds at least one character; the
                // number's format is not checked here.
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    view.findViewById(R.id.sure).setEnabled(false);
                } else {
                    view.findViewById(R.id.sure).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.general_upgrade_ll).setVisibility(View.VISIBLE);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHappyEventInputNext.this.submitHappyEvent("");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHappyEventInputNext.this.submitHappyEvent(editText.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCustomView(view);
        // Touching outside does not close the dialog, so the user has to choose one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Refreshes the whole grid, because a pick can add several photos at once, then rechecks
     * whether submit is allowed.
     */
    @Override
    public void updatePhotoPick(List<ImageBean> urls) {

        mPhotoAdapter.notifyDataSetChanged();
        if (urls != null) {
            int size = urls.size();
        }
        updateSubmitState();
    }

    /**
     * Shows the picked photos followed by one add tile, with at most 8 tiles. For example, 3
     * photos give 4 tiles with the add tile at position 3. 7 photos give 8 tiles with the add tile
     * last. 8 or more photos give 8 tiles and no add tile.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null photo list counts as zero photos, which still yields the single add tile.
         */
        private int getPhotoCount() {
            List<ImageBean> photoList = mHappyEventPresenter.getPhotoList();
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {
            final ImageBean item = mHappyEventPresenter.getPhoto(position);
            // A null photo in the slot just past the last photo is the add tile; tapping it opens
            // the presenter's photo picker.
            if (item == null && position == getPhotoCount()) {
                holder.photoImage.setImageResource(R.drawable.lovestory_add);
                holder.deleteButton.setVisibility(View.GONE);
                holder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mHappyEventPresenter.pickPhotos(FragmentHappyEventInputNext.this);
                    }
                });
                return;
            }
            // Any other missing photo leaves the recycled holder as it was.
            if (item == null) {
                return;
            }
            // The position is captured at bind time. The presenter removes that entry and only the
            // removed row is announced, so positions of later tiles shift without a rebind.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHappyEventPresenter.removePhoto(position);
                    notifyItemRemoved(position);
                }
            });
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHappyEventPresenter.previewPhoto(getActivity(), position);
                }
            });
            // http and https paths go through the shared image loader. Any other path, including
            // one with no scheme, is decoded as a local file, downsampled with 320 as the target
            // size. An empty path leaves the tile's previous image.
            if (!TextUtils.isEmpty(item.getPath())) {
                Uri uri = Uri.parse(item.getPath());
                if ("http".equals(uri.getScheme())) {
                    ImageLoaderApi.Default.fromUrl(item.getPath()).into(holder.photoImage);
                } else if ("https".equals(uri.getScheme())) {
                    ImageLoaderApi.Default.fromUrl(item.getPath()).into(holder.photoImage);
                } else {
                    Bitmap bitmap = ImgUtils.decodeSampledFile(item.getPath(), 320);
                    holder.photoImage.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied from the RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.happy_event_photo_item, null);
            return new PhotoViewHolder(view);
        }

        /**
         * Caps the grid at 8 tiles; below that, one extra slot is left for the add tile.
         */
        @Override
        public int getItemCount() {
            int count = getPhotoCount();
            if (count >= 8) {
                return 8;
            }
            return 1 + count;
        }
    }

    /**
     * Holds the square thumbnail and its delete button for one grid tile.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public final SquareImageView photoImage;
        public final Button deleteButton;

        public PhotoViewHolder(View view) {
            super(view);

            this.photoImage = (SquareImageView) view.findViewById(R.id.publish_image);
            this.deleteButton = (Button) view.findViewById(R.id.delete_button);
        }
    }

    /**
     * Used by the touch listener that is attached while the keyboard is up.
     */
    class ScrollGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll gesture hides an open keyboard and detaches the touch listener, so
            // this fires once for each time the keyboard is shown. Returning true marks the scroll
            // as handled by the detector.
            if (mKeyBoardFrameLayout.isKeyboardShown()) {
                KeyBoardUtil.hideKeyBoardDelayed(getActivity(), true);
            }
            mScrollView.setOnTouchListener(null);
            return true;
        }
    }
}
