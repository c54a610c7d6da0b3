/*
 * Shows the signed-in user's credit tier as a three-step progress bar, plus a task panel for that
 * tier that links to profile editing, avatar upload, real-photo verification and identity
 * verification. Data moves one way. onResume, pull-to-refresh and returns from child screens ask
 * UserInfoManager to reload page info, the observer set up in initViews receives it, and
 * updateCredit repaints the tier strip and rebuilds the matching panel's labels and click
 * listeners. The creditType field and the isLoadFromResult flag decide whether the progress
 * animation runs again. initViews must run before any update, because every view field is bound
 * there. A nested loader fetches credit records by posting the access token.
 */
package com.netease.huatian.module.profile.credit;

import android.animation.ObjectAnimator;
import com.netease.huatian.common.utils.view.ResUtil;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.StartActivityManager;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewConfig;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONCreditRecord;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.huatian.widget.view.pulltorefresh.SwipeListener;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的信用分
 */

@RouteNode
public class CreditFragment extends BaseJsonLoaderFragment {
    /**
     * Progress positions for each tier. initViews also sets HIGH_PROGRESS as the bar's maximum, so
     * LOW leaves the bar empty, MID fills half (500 of 1000) and HIGH fills it.
     */
    private static final int LOW_PROGRESS = 0;
    private static final int MID_PROGRESS = 500;
    private static final int HIGH_PROGRESS = 1000;

    /**
     * Tier strip views, one icon and one label per tier, all bound in initViews and restyled by
     * resetView and showCreditRight.
     */
    LinearLayout knowLayout;
    ImageView lowCredit;
    TextView lowCreditText;
    ImageView midCredit;
    TextView midCreditText;
    ImageView highCredit;
    TextView highCreditText;
    ProgressBar creditProgressBar;
    /**
     * Inflated root kept from onCreateViewNR.
     */
    private View view;
    private TextView mVerifyTextView;

    /**
     * Task panels. updateCredit shows one tier's set: mLowLayout for LOW, either mMiddleLayout1 or
     * mMiddleLayout2 for MID, and both high layouts for HIGH.
     */
    private LinearLayout mLowLayout;
    private LinearLayout mMiddleLayout1;
    private LinearLayout mMiddleLayout2;
    private LinearLayout mHighLayout;
    private LinearLayout mHighVerifyLayout;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Tier last animated by setCreditAnimation. It is null until the first update; after that, an
     * update with the same tier skips the animation.
     */
    private CreditType creditType;
    /**
     * Set when the user returns from avatar upload or identity verification, so later updates
     * replay the animation and restyling even when the tier has not changed.
     */
    private boolean isLoadFromResult = false;

    /**
     * Request code used when the HIGH panel opens the verification center.
     */
    private static final int REQUEST_CODE = 11;
    /**
     * Request code for UploadAvatarActivity; onActivityResult reloads page info when this code
     * comes back.
     */
    public static final int REQUEST_SET_AVATAR = 2002;

    /**
     * Returns the tier strip to its neutral look: grey label text, no icon backgrounds and grey
     * icons. Label backgrounds are left alone here, because showCreditRight sets all three itself.
     */
    private void resetView() {
        lowCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
        midCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
        highCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
        lowCredit.setBackgroundResource(0);
        midCredit.setBackgroundResource(0);
        highCredit.setBackgroundResource(0);
        lowCredit.setImageResource(R.drawable.credit_level_gray);
        midCredit.setImageResource(R.drawable.credit_level_gray);
        highCredit.setImageResource(R.drawable.credit_level_gray);
    }

    /**
     * Animates the bar and restyles the strip only when the tier mapped from crditValue differs
     * from creditType. For example, two updates that both map to MID animate once, and a later
     * HIGH value animates from 500 to 1000.
     */
    private void setCreditAnimation(int crditValue) {
        if (creditType != null
                && CreditUtil.toCreditType(crditValue) == creditType) {
            return;
        }

        // Stored before animating, so a repeated update with the same tier returns early at the
        // check above.
        creditType = CreditUtil.toCreditType(crditValue);

        if (CreditType.LOW == CreditUtil.toCreditType(crditValue)) {
            startCreditProgressBarAnimation(LOW_PROGRESS);
            showCreditRight(CreditType.LOW);
        } else if (CreditType.MID == CreditUtil.toCreditType(crditValue)) {
            startCreditProgressBarAnimation(MID_PROGRESS);
            showCreditRight(CreditType.MID);
        } else {
            startCreditProgressBarAnimation(HIGH_PROGRESS);
            showCreditRight(CreditType.HIGH);
        }
    }

    /**
     * Shows a one-time dialog with the user's avatar and tier badge. Nothing is shown if page info
     * is not loaded yet or the user is already HIGH.
     */
    private void showCreditHelpDialog() {
        final JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (pageInfo == null) {
            return;
        }
        //如果是高信用，或者已经显示过了，就不显示了
        if (CreditType.HIGH == CreditUtil.toCreditType(pageInfo.credit) || PrefHelper.getBoolean2("pref_key_credit_help", false)) {
            return;
        }
        // The shown flag is saved before the dialog is built, so later calls return early at the
        // check above whether or not the user reads it.
        PrefHelper.putBoolean3("pref_key_credit_help", true);
        final CustomDialog dialog = new CustomDialog(getContext());
        dialog.setCustomViewRes(R.layout.dialog_credit_info);
        // The OK button only dismisses; touching outside also closes it because of
        // setCanceledOnTouchOutside below.
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        HeadView avatarImage = (HeadView) dialog.findViewById(R.id.avatar_image);
        ImageView creditImage = (ImageView) dialog.findViewById(R.id.iv_credit);
        // Loads the avatar by URL, with a default picture chosen from the parsed sex value, in the
        // large head style.
        HeadViewWrapper.showByUrlWithTypeDefault(pageInfo.avatar, "", NumberUtils.parseInt(pageInfo.sex), avatarImage, HeadViewConfig.HeadViewType.Large2);
        int credit = pageInfo.credit;
        // The badge uses the same three-way tier split as the strip; any value that maps to
        // neither LOW nor MID gets the high badge.
        if (CreditType.LOW == CreditUtil.toCreditType(credit)) {
            creditImage.setImageResource(R.drawable.profile_credit_low);
        } else if (CreditType.MID == CreditUtil.toCreditType(credit)) {
            creditImage.setImageResource(R.drawable.profile_credit_middle);
        } else {
            creditImage.setImageResource(R.drawable.profile_credit_high);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Lights every tier up to and including type, and highlights only type's label. MID lights the
     * low and mid icons, HIGH lights all three, LOW lights only low. The highlighted label gets
     * white text on its tier background; the other labels stay grey with no background.
     */
    private void showCreditRight(CreditType type) {
        resetView();
        if (type == CreditType.MID) {
            midCredit.setImageResource(R.drawable.credit_mid);
            lowCredit.setImageResource(R.drawable.credit_low);
            lowCreditText.setBackgroundResource(0);
            midCreditText.setBackgroundResource(R.drawable.credit_mid_text_background);
            highCreditText.setBackgroundResource(0);
            lowCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
            midCreditText.setTextColor(getResources().getColor(R.color.white));
            highCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
        } else if (type == CreditType.HIGH) {
            highCredit.setImageResource(R.drawable.credit_high);
            midCredit.setImageResource(R.drawable.credit_mid);
            lowCredit.setImageResource(R.drawable.credit_low);
            lowCreditText.setBackgroundResource(0);
            midCreditText.setBackgroundResource(0);
            highCreditText.setBackgroundResource(R.drawable.credit_high_text_background);
            lowCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
            midCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
            highCreditText.setTextColor(getResources().getColor(R.color.white));
        } else {
            lowCredit.setImageResource(R.drawable.credit_low);
            lowCreditText.setBackgroundResource(R.drawable.credit_low_text_backbround);
            midCreditText.setBackgroundResource(0);
            highCreditText.setBackgroundResource(0);
            lowCreditText.setTextColor(getResources().getColor(R.color.white));
            midCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
            highCreditText.setTextColor(getResources().getColor(R.color.standard_grey_heavy));
        }
    }

    /**
     * Opens this fragment inside BaseFragmentActivity, found by class name, with no extra
     * arguments.
     */
    public static void startCreditFragment(Context context) {
        Intent intent;
        intent = com.netease.huatian.base.navi.SingleFragmentHelper
                .createIntentByName(
                        context,
                        CreditFragment.class.getName(),
                        "CreditFragment",
                        null,
                        null,
                        com.netease.huatian.base.activity.BaseFragmentActivity.class);
        context.startActivity(intent);
    }

    /**
     * Animates the bar's progress property from its current value to creditProgressValue over one
     * second. Each call starts from where the bar stands, e.g. 500 to 1000 when moving from MID to
     * HIGH.
     */
    private void startCreditProgressBarAnimation(int creditProgressValue) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(creditProgressBar, "progress", creditProgressBar.getProgress(), creditProgressValue);
        objectAnimator.setDuration(1000);
        objectAnimator.start();
    }

    private static final int UPDATE_PERSONAL_INFO = 112;

    /**
     * Repaints the tier strip, then shows the panel for pageInfo's tier and fills in its status
     * labels and click listeners. Listeners capture this pageInfo, so they act on the latest
     * update's snapshot. Each call replaces the earlier listeners on the same views.
     */
    private void updateCredit(final JSONUserPageInfo pageInfo) {
        // After a return from a child screen, the animation and restyling run without the
        // same-tier check in setCreditAnimation; creditType is not changed on this path.
        if (isLoadFromResult) {
            if (CreditType.LOW == CreditUtil.toCreditType(pageInfo.credit)) {
                startCreditProgressBarAnimation(LOW_PROGRESS);
                showCreditRight(CreditType.LOW);
            } else if (CreditType.MID == CreditUtil.toCreditType(pageInfo.credit)) {
                startCreditProgressBarAnimation(MID_PROGRESS);
                showCreditRight(CreditType.MID);
            } else {
                startCreditProgressBarAnimation(HIGH_PROGRESS);
                showCreditRight(CreditType.HIGH);
            }
        } else {
            setCreditAnimation(pageInfo.credit);
        }

        // LOW tier: only the low panel is visible.
        if (CreditType.LOW == CreditUtil.toCreditType(pageInfo.credit)) {
            mLowLayout.setVisibility(View.VISIBLE);
            mMiddleLayout1.setVisibility(View.GONE);
            mMiddleLayout2.setVisibility(View.GONE);
            mHighLayout.setVisibility(View.GONE);
            mHighVerifyLayout.setVisibility(View.GONE);

            // Switches the profile-editing hint between its incomplete and complete versions.
            if (UserPageInfoUtils.isProfileComplete(pageInfo)) {
                mLowLayout.findViewById(R.id.low_edit_70).setVisibility(View.GONE);
                mLowLayout.findViewById(R.id.low_edit_compelet).setVisibility(View.VISIBLE);
            } else {
                mLowLayout.findViewById(R.id.low_edit_70).setVisibility(View.VISIBLE);
                mLowLayout.findViewById(R.id.low_edit_compelet).setVisibility(View.GONE);
            }

            // Avatar status: parsed 0 shows an under-review badge, 1 a completed badge, and any
            // other value hides the label.
            if (NumberUtils.parseInt(pageInfo.avatarFlag) == 0) {
                mLowLayout.findViewById(R.id.low_avatar_state_text).setVisibility(View.VISIBLE);
                mLowLayout.findViewById(R.id.low_avatar_state_text).setBackgroundResource(R.drawable.bg_brown_round);
                ((TextView) mLowLayout.findViewById(R.id.low_avatar_state_text)).setText("审核中");
            } else if (NumberUtils.parseInt(pageInfo.avatarFlag) == 1) {
                mLowLayout.findViewById(R.id.low_avatar_state_text).setVisibility(View.VISIBLE);
                mLowLayout.findViewById(R.id.low_avatar_state_text).setBackgroundResource(R.drawable.bg_greed_round);
                ((TextView) mLowLayout.findViewById(R.id.low_avatar_state_text)).setText("已完成");
            } else {
                mLowLayout.findViewById(R.id.low_avatar_state_text).setVisibility(View.GONE);
            }

            // Real-photo status uses 1 for under review and 2 for completed, unlike the avatar
            // flag, which uses 0 and 1; other values hide the label.
            final TextView realPhotoStateText = (TextView) mLowLayout.findViewById(R.id.low_realphoto_state_text);
            if (pageInfo.realManVerifyStatus == 1) {
                realPhotoStateText.setVisibility(View.VISIBLE);
                realPhotoStateText.setBackgroundResource(R.drawable.bg_brown_round);
                realPhotoStateText.setText("审核中");
            } else if (pageInfo.realManVerifyStatus == 2) {
                realPhotoStateText.setVisibility(View.VISIBLE);
                realPhotoStateText.setBackgroundResource(R.drawable.bg_greed_round);
                realPhotoStateText.setText("已完成");
            } else {
                realPhotoStateText.setVisibility(View.GONE);
            }

            // ID-card status: 0 hides the label, 1 marks it under review and 2 marks it completed.
            // Values outside 0 to 2 leave the label as an earlier update set it.
            if (pageInfo.idCardVerifyStatus == 0) {
                mLowLayout.findViewById(R.id.low_verify_state_text).setVisibility(View.GONE);
            } else if (pageInfo.idCardVerifyStatus == 1) {
                    mLowLayout.findViewById(R.id.low_verify_state_text).setVisibility(View.VISIBLE);
                    mLowLayout.findViewById(R.id.low_verify_state_text).setBackgroundResource(R.drawable.bg_brown_round);
                    ((TextView) mLowLayout.findViewById(R.id.low_verify_state_text)).setText("审核中");
            } else if (pageInfo.idCardVerifyStatus == 2) {
                mLowLayout.findViewById(R.id.low_verify_state_text).setVisibility(View.VISIBLE);
                mLowLayout.findViewById(R.id.low_verify_state_text).setBackgroundResource(R.drawable.bg_greed_round);
                ((TextView) mLowLayout.findViewById(R.id.low_verify_state_text)).setText("已完成");
            }

            // The ID verification row does nothing once verified. Otherwise it only shows a
            // throttled toast asking the user to finish the mid-tier tasks first; the real flow
            // starts from the MID panel.
            mLowLayout.findViewById(R.id.low_credit_verify_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageInfo.idCardVerifyStatus == 2) {
                        return;
                    }
                    CustomToast.showThrottledShortText(getActivity(), "请先完成中信用任务");
                }
            });
            // Profile editing can always be opened, tagged with the my_credit_channel source.
            mLowLayout.findViewById(R.id.low_credit_edit_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivityManager.openProfileDetail(getActivity(), "my_credit_channel");
                }
            });

            // Avatar upload is skipped once the avatar flag parses to 1. Its result comes back
            // through onActivityResult under REQUEST_SET_AVATAR.
            mLowLayout.findViewById(R.id.low_credit_upload_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NumberUtils.parseInt(pageInfo.avatarFlag) == 1) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
                    startActivityForResult(intent, REQUEST_SET_AVATAR);
                }
            });
            // Opens real-photo verification through the router, tagged from_my_credit, unless it
            // is already completed.
            mLowLayout.findViewById(R.id.low_credit_real_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageInfo.realManVerifyStatus == 2) {
                        return;
                    }
                    Postcard card = Router.build("verify","/realphoto");
                    card.setFrom("from_my_credit");
                    card.navigateForResult(getActivity(), new ResultAction() {
                        @Override
                        public void onResult(int resultCode, Intent intent) {
                            // On success the label changes to under review at once, without
                            // waiting for page info to reload.
                            if(resultCode == Activity.RESULT_OK) {
                                realPhotoStateText.setVisibility(View.VISIBLE);
                                realPhotoStateText.setBackgroundResource(R.drawable.bg_brown_round);
                                realPhotoStateText.setText("审核中");
                            }
                        }
                    });
                }
            });
        } else if (CreditType.MID == CreditUtil.toCreditType(pageInfo.credit)) {
            // MID tier: the low and high panels are hidden, and one of the two middle panels is
            // chosen below.
            mLowLayout.setVisibility(View.GONE);
            mHighLayout.setVisibility(View.GONE);
            mHighVerifyLayout.setVisibility(View.GONE);

            final boolean profileComplete = UserPageInfoUtils.isProfileComplete(pageInfo);
            // mMiddleLayout1, the ID verification step, appears only when the profile is complete
            // and the avatar flag is set. Otherwise mMiddleLayout2 lists the profile, avatar and
            // real-photo tasks.
            if (profileComplete && UserPageInfoUtils.isAvatarFlagSet(pageInfo)) {
                mMiddleLayout2.setVisibility(View.GONE);
                mMiddleLayout1.setVisibility(View.VISIBLE);

                // Same ID-card label mapping as in the low panel.
                if (pageInfo.idCardVerifyStatus == 0) {
                    mMiddleLayout1.findViewById(R.id.mid_verify_state_text).setVisibility(View.GONE);
                } else if (pageInfo.idCardVerifyStatus == 1) {
                    mMiddleLayout1.findViewById(R.id.mid_verify_state_text).setVisibility(View.VISIBLE);
                    mMiddleLayout1.findViewById(R.id.mid_verify_state_text).setBackgroundResource(R.drawable.bg_brown_round);
                    ((TextView) mMiddleLayout1.findViewById(R.id.mid_verify_state_text)).setText("审核中");
                } else if (pageInfo.idCardVerifyStatus == 2) {
                    mMiddleLayout1.findViewById(R.id.mid_verify_state_text).setVisibility(View.VISIBLE);
                    mMiddleLayout1.findViewById(R.id.mid_verify_state_text).setBackgroundResource(R.drawable.bg_greed_round);
                    ((TextView) mMiddleLayout1.findViewById(R.id.mid_verify_state_text)).setText("已完成");
                }

                mMiddleLayout1.findViewById(R.id.mid_credit_verify_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Reads the manager's current page info instead of the captured copy, so
                        // the checks see any reload since this listener was attached. If none is
                        // loaded, it asks for a load and does nothing else.
                        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
                        if (pageInfo == null) {
                            UserInfoManager.getManager().loadUserPageInfo();
                            return;
                        }
                        if (pageInfo.idCardVerifyStatus == 2) {
                            return;
                        }
                        // While a real-photo review is in progress, ID verification is blocked
                        // with a toast.
                        if (pageInfo.realManVerifyStatus == 1) {
                            CustomToast.showToastImmediately(getActivity(), R.string.certification_realphoto_verifying_to_id);
                    } else {
                            // Reports entry into the identity flow before checking whether client
                            // verification is available.
                            AnchorUtil.report(getActivity(), "auth", "profile_id");
                            // With client verification, the identity screen opens unless an ID
                            // review is already pending. Without it, only an unavailable toast is
                            // shown.
                            if (pageInfo.useClientVerify) {
                                if (pageInfo.idCardVerifyStatus == 1) {
                                    CustomToast.showToastImmediately(v.getContext(), R.string.native_auth_waiting);
                                    return;
                                }
                                final Postcard identity = Router.build("verify/identity");
                                // Any return from the identity screen, whatever its result code,
                                // makes later updates replay the animation and starts a reload.
                                identity.navigateForResult(getActivity(), new ResultAction() {

                                    @Override
                                    public void onResult(int requestCode, Intent data) {
                                        isLoadFromResult = true;
                                        UserInfoManager.getManager().loadUserPageInfo();
                                    }
                                });
                            }else {
                                CustomToast.showToastImmediately(v.getContext(), R.string.native_auth_unavailable);
                            }
                        }
                    }

                });
            } else {
                mMiddleLayout2.setVisibility(View.VISIBLE);
                mMiddleLayout1.setVisibility(View.GONE);
                // A complete profile shows the completed hint and hides the real-photo row; an
                // incomplete one shows the editing hint and the real-photo row.
                if (profileComplete) {
                    mMiddleLayout2.findViewById(R.id.middle_edit_70).setVisibility(View.GONE);
                    mMiddleLayout2.findViewById(R.id.middle_edit_compelet).setVisibility(View.VISIBLE);
                } else {
                    mMiddleLayout2.findViewById(R.id.middle_edit_70).setVisibility(View.VISIBLE);
                    mMiddleLayout2.findViewById(R.id.middle_edit_compelet).setVisibility(View.GONE);
                }

                final TextView avatarState = (TextView) mMiddleLayout2.findViewById(R.id.middle_avatar_state_text);
                // Same avatar mapping as in the low panel: 0 under review, 1 completed, otherwise
                // hidden.
                if (NumberUtils.parseInt(pageInfo.avatarFlag) == 0) {
                    avatarState.setVisibility(View.VISIBLE);
                    avatarState.setBackgroundResource(R.drawable.bg_brown_round);
                    avatarState.setText("审核中");
                } else if (NumberUtils.parseInt(pageInfo.avatarFlag) == 1) {
                    avatarState.setVisibility(View.VISIBLE);
                    avatarState.setBackgroundResource(R.drawable.bg_greed_round);
                    avatarState.setText("已完成");
                } else {
                    avatarState.setVisibility(View.GONE);
                }

                if (profileComplete) {
                    mMiddleLayout2.findViewById(R.id.mid_credit_real_photo).setVisibility(View.GONE);
                } else {
                    mMiddleLayout2.findViewById(R.id.mid_credit_real_photo).setVisibility(View.VISIBLE);

                    // The status is boxed and unboxed again for each comparison; the mapping
                    // matches the low panel: 1 under review, 2 completed, otherwise hidden.
                    final TextView realPhotoStateText = (TextView) mMiddleLayout2.findViewById(R.id.mid_real_state_text);
                    if (Integer.valueOf(pageInfo.realManVerifyStatus) == 1) {
                        realPhotoStateText.setVisibility(View.VISIBLE);
                        realPhotoStateText.setBackgroundResource(R.drawable.bg_brown_round);
                        realPhotoStateText.setText("审核中");
                    } else if (Integer.valueOf(pageInfo.realManVerifyStatus) == 2) {
                        realPhotoStateText.setVisibility(View.VISIBLE);
                        realPhotoStateText.setBackgroundResource(R.drawable.bg_greed_round);
                        realPhotoStateText.setText("已完成");
                    } else {
                        realPhotoStateText.setVisibility(View.GONE);
                    }

                    // This listener is attached only while the row is visible, that is, while the
                    // profile is incomplete.
                    mMiddleLayout2.findViewById(R.id.mid_credit_real_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pageInfo.realManVerifyStatus == 2) {
                                return;
                            }
                            Postcard card = Router.build("verify","/realphoto");
                            card.setFrom("from_my_credit");
                            card.navigateForResult(getActivity(), new ResultAction() {
                                @Override
                                public void onResult(int resultCode, Intent intent) {
                                    if(resultCode == Activity.RESULT_OK) {
                                        realPhotoStateText.setVisibility(View.VISIBLE);
                                        realPhotoStateText.setBackgroundResource(R.drawable.bg_brown_round);
                                        realPhotoStateText.setText("审核中");
                                    }
                                }
                            });
                        }
                    });
                }

                // Profile editing and avatar upload work as in the low panel, with the same skip
                // once the avatar flag is 1.
                mMiddleLayout2.findViewById(R.id.mid_credit_edit_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartActivityManager.openProfileDetail(getActivity(), "my_credit_channel");
                    }
                });

                mMiddleLayout2.findViewById(R.id.mid_credit_upload_avatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NumberUtils.parseInt(pageInfo.avatarFlag) == 1) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), UploadAvatarActivity.class);
                        startActivityForResult(intent, REQUEST_SET_AVATAR);
                    }
                });
            }
        } else {
            // HIGH, or any value that maps to neither LOW nor MID: shows the high panel and the
            // verification-center entry.
            mLowLayout.setVisibility(View.GONE);
            mMiddleLayout1.setVisibility(View.GONE);
            mMiddleLayout2.setVisibility(View.GONE);
            mHighLayout.setVisibility(View.VISIBLE);
            mHighVerifyLayout.setVisibility(View.VISIBLE);
            // Opens the verification center through SingleFragmentHelper and waits for a result
            // under REQUEST_CODE.
            mHighVerifyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = com.netease.huatian.base.navi.SingleFragmentHelper
                            .createIntent(
                                    getActivity().getApplicationContext(),
                                    FragmentVerifyCenter.class,
                                    null,
                                    null,
                                    BaseFragmentActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
        }
    }

    /**
     * Binds every view field, sets up the fixed click handlers and the pull-to-refresh reload,
     * starts observing page info, and then offers the help dialog. Must run before any page info
     * reaches updateCredit.
     */
    @Override
    public void initViews(View view) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.credit_bar));

        mVerifyTextView = (TextView) view.findViewById(R.id.more_verify_link);
        // Underlines the more-verification link by replacing the paint's flags, then invalidates
        // the view so the change is drawn.
        mVerifyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mVerifyTextView.invalidate();

        mLowLayout = (LinearLayout) view.findViewById(R.id.low_credit_layout);
        mMiddleLayout1 = (LinearLayout) view.findViewById(R.id.middle_credit_layout1);
        mMiddleLayout2 = (LinearLayout) view.findViewById(R.id.middle_credit_layout2);
        mHighLayout = (LinearLayout) view.findViewById(R.id.high_credit_layout);
        mHighVerifyLayout = (LinearLayout) view.findViewById(R.id.high_verify_layout);
        lowCredit = (ImageView) view.findViewById(R.id.credit_low);
        midCredit = (ImageView) view.findViewById(R.id.credit_mid);
        highCredit = (ImageView) view.findViewById(R.id.credit_high);
        lowCreditText = (TextView) view.findViewById(R.id.credit_low_text);
        midCreditText = (TextView) view.findViewById(R.id.credit_mid_text);
        highCreditText = (TextView) view.findViewById(R.id.credit_high_text);


        creditProgressBar = (ProgressBar) view.findViewById(R.id.credit_progress_bar);
        // Makes HIGH_PROGRESS the full bar, so the three progress constants mean empty, half and
        // full.
        creditProgressBar.setMax(HIGH_PROGRESS);

        knowLayout = (LinearLayout) view.findViewById(R.id.credit_know_lay);
        // Opens the credit explanation screen in BaseFragmentActivity.
        knowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent;
                intent = com.netease.huatian.base.navi.SingleFragmentHelper
                        .createIntent(
                                getActivity().getApplicationContext(),
                                CreditKnowFragment.class,
                                null,
                                null,
                                BaseFragmentActivity.class);
                startActivity(intent);
            }
        });
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh);
        // A pull only asks for a reload; the observer stops the spinner when page info arrives.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeListener.OnRefreshListener() {

            @Override
            public void onRefresh() {
                UserInfoManager.getManager().loadUserPageInfo();
            }
        });
        // Observation comes after view binding, because the observer uses mPullToRefreshLayout and
        // the tier views.
        observerUserInfoChangeEvent();

        // Uses whatever page info the manager already holds. If none is loaded yet, no dialog
        // appears on this call.
        showCreditHelpDialog();
    }

    /**
     * This fragment is passed as the owner. Every emission stops the refresh spinner, including
     * null or failed ones, and only successful page info reaches updateCredit.
     */
    void observerUserInfoChangeEvent() {
        UserInfoManager.getManager().observeUserPageInfo(this, new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable JSONUserPageInfo pageInfo) {
                mPullToRefreshLayout.setRefreshing(false);
                if (pageInfo != null && pageInfo.isSuccess()) {
                    updateCredit(pageInfo);
                }
            }
        });
    }

    /**
     * Avatar upload (REQUEST_SET_AVATAR) and request code 110 set isLoadFromResult and reload page
     * info. Other request codes are only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_AVATAR || requestCode == 110) {
            isLoadFromResult = true;
            UserInfoManager.getManager().loadUserPageInfo();
        }
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; onViewCreated binds the views through initViews.
        view = inflater.inflate(R.layout.fragment_my_credit, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // Reloads page info on every resume, so coming back from any other screen refreshes the
        // tiers through the observer.
        super.onResume();
        UserInfoManager.getManager().loadUserPageInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Loader results are ignored; this screen is driven by the page-info observer.
     */
    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase data) {
    }

    /**
     * Fetches credit records in the background by posting the user's access token to the
     * credit-record endpoint.
     */
    public static class CreditLoader extends BaseAsyncTaskLoader<JSONBase> {

        @Override
        public JSONBase loadInBackground() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The access_token parameter is filled from Utils.getUserId.
            params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));

            String result = HttpUtils.postFormLegacy(context, ApiUrls.CREDIT_RECORD_URL, params);
            // Returns the parsed record only when the response is non-empty and parses to a
            // successful record. An empty body, a null parse result or a failure flag all give
            // null.
            if (!TextUtils.isEmpty(result)) {
                JSONCreditRecord data = GsonUtil.fromJson(result, JSONCreditRecord.class);
                if (data != null && data.isSuccess()) {
                    return data;
                }
            }
            return null;
        }

        /**
         * The no-argument form ties the loader to the application context.
         */
        protected CreditLoader() {
            super(AppUtil.getApplication());
        }

        public CreditLoader(Context context) {
            super(context);
        }

    }

}
