/*
 * Handles user actions on feed trend items for a host fragment: opening photo and video galleries,
 * opening Q&A, tests or profiles, deleting and praising trends, and preparing a private message.
 * Each public method either builds a Bundle and starts a screen through SingleFragmentHelper or
 * the router, or queues a NetApi request with Net.executeAsync, whose callbacks then update the
 * fragment's UI. The fragment, the MessageSender and the source string are shared state. setSource
 * changes source for later praise requests and messages and also forwards it to the sender. The
 * success callbacks check fragment.getActivity() first, so results that arrive after the fragment
 * has lost its activity are dropped.
 */
package com.netease.huatian.module.profile.vm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.FullScreenActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONTagTrendList;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.PhotoInfo;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileGalleryFragment;
import com.netease.huatian.module.profile.QAAnswerFragment;
import com.netease.huatian.module.profile.QACompareFragment;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.lovetest.AbstractSealTestView;
import com.netease.huatian.module.prop.utils.DialogUtil;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicItemViewModel<T extends JSONBaseTrend> {


    /**
     * The host fragment supplies the context, activity and strings, and its activity is the target
     * for startActivityForResult.
     */
    private BaseFragment fragment;

    /**
     * sendMessage fills in this sender's MessageInfo, resendMessages checks its state, and
     * setSource updates its tag.
     */
    private MessageSender messageSender;

    /**
     * This stays "others" until setSource is called. It is sent as the source parameter on praise
     * requests and copied into chatSource for messages.
     */
    private String source = "others";

    public DynamicItemViewModel(@NonNull BaseFragment fragment, @NonNull MessageSender messageSender) {
        this.fragment = fragment;
        this.messageSender = messageSender;
    }

    /**
     * Returns true only when url is non-empty and navigation has been issued; a false result lets
     * openTrendEntry fall through to its next option. The from value tags where the navigation
     * came from.
     */
    private boolean openRoute(String url, @NonNull String from) {
        if (!TextUtils.isEmpty(url)) {
            Postcard postcard = Router.build(url);
            postcard.setFrom(from);
            postcard.navigate(fragment.getContext());
            return true;
        }
        return false;
    }

    /**
     * Broadcasts the new praise count for a trend. Receivers of this action read the extras by
     * key, so keys such as treadId must keep their current spelling.
     */
    private void sendUpdateBroadcast(Context context, String trendId, int praiseNumber, String userId) {
        Bundle arguments = new Bundle();
        arguments.putString("treadId", trendId);
        arguments.putInt("praiseCount", praiseNumber);
        arguments.putString("user_id", userId);

        Intent intent = new Intent();
        intent.putExtras(arguments);
        intent.setAction("com.netease.huatian.action.update_index_profile ");
        context.sendBroadcast(intent);
    }

    /**
     * When contentType is 8 or 9, opens ImageViewerActivity with every photo URL and position as
     * the start index. Otherwise, opens ProfileGalleryFragment at the photo with id at position,
     * using request code 11.
     */
    public void showTrendPhotos(Activity activity, int position, JSONTrendList.JSONDynamicTrendInfo item, String userId, String name, int gender, boolean invalidAvatarMsgReject) {

        boolean shouldShowVideo = item.contentType == 9 || item.contentType == 8;

        ArrayList<Map<String, String>> photoUrlList = new ArrayList<>();
        // The loop condition checks for null on every pass, so a null photoList gives an empty URL
        // list instead of throwing.
        for (int i = 0; item.photoList != null && i < item.photoList.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put(
                    "url",
                    item.photoList.get(i).url);
            photoUrlList.add(map);
        }
        if (shouldShowVideo) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", position);
            // The full screen size is used as the preview size here, whereas showPhotoPreview uses
            // the size of the tapped view.
            bundle.putInt("pre_width",
                    SystemUtils.getScreenWidth());
            bundle.putInt("pre_height",
                    SystemUtils.getScreenHeight());
            bundle.putString("uid",
                    userId);
            bundle.putSerializable("photos", photoUrlList);
            Intent i = new Intent(activity,
                    ImageViewerActivity.class);
            i.putExtras(bundle);
            activity.startActivity(i);
        } else {
            // With a null or empty photo list, nothing opens.
            if (item.photoList != null && !item.photoList.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", userId);
                bundle.putString("name", name);
                // Position must be inside photoList; get throws IndexOutOfBoundsException when
                // position >= size.
                bundle.putString("photo_id", item.photoList.get(position).id);
                bundle.putInt("user_gender", gender);
                bundle.putString("trend_id", item.id);
                bundle.putBoolean("should_show_all", true);
                bundle.putBoolean("user_invalid_avatar_msg_reject", invalidAvatarMsgReject);
                Intent intent = SingleFragmentHelper.createIntentByName(activity,
                        ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment", bundle,
                        null, FullScreenActivity.class);
                activity.startActivityForResult(intent, 11);
            }
        }
    }

    /**
     * Reports the photo view, then opens either the trend gallery or a single-image viewer.
     */
    public void showPhotoPreview(View view, String url, int position, JSONTrendIndexBase baseTrend) {
        boolean invalidAvatarMsgReject = false;
        // Only these two subtypes carry the reject flag; any other subtype keeps false.
        if (baseTrend instanceof JSONIndexBean) {
            invalidAvatarMsgReject = ((JSONIndexBean) baseTrend).invalidAvatarMsgReject;
        } else if (baseTrend instanceof JSONTagTrendList.TagTrend) {
            invalidAvatarMsgReject = ((JSONTagTrendList.TagTrend) baseTrend).invalidAvatarMsgReject;
        }

        Context context = view.getContext();
        List<NameValuePair> postFormList = new ArrayList<>();
        postFormList.add(new BasicNameValuePair("access_token",
                Utils.getUserId(context)));
        postFormList.add(new BasicNameValuePair("userId",
                baseTrend.user.id));

        // This fire-and-forget report of whose photo was viewed is sent before either branch runs,
        // so it is sent even when nothing opens because url is empty.
        HttpUtils.postFormIgnoreResult(ApiUrls.REPORT_VIEW_PHOTO, postFormList);

        // When the trend has a photo list, the gallery opens at that list's entry at position,
        // with photo_type 0 (videos use 2).
        if (baseTrend.trend != null && baseTrend.trend.getPhotoInfoList() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", baseTrend.user.id);
            bundle.putString("name", baseTrend.user.name);
            bundle.putInt("user_gender", baseTrend.user.sex);
            bundle.putBoolean("should_show_all", false);
            bundle.putString("photo_id",
                    baseTrend.trend.getPhotoInfoList().get(position).id);
            bundle.putInt("photo_type", 0);
            bundle.putString("trend_id",
                    baseTrend.trend.id);
            bundle.putBoolean("user_invalid_avatar_msg_reject", invalidAvatarMsgReject);
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment",
                    bundle, null, FullScreenActivity.class);
            context.startActivity(intent);
        } else {
            // Without trend photos, only a non-empty url opens the viewer, as a list holding one
            // entry.
            if (!TextUtils.isEmpty(url)) {
                ArrayList<Map<String, String>> photoUrlList = new ArrayList<Map<String, String>>();
                Map<String, String> map = new HashMap<String, String>();
                map.put(
                        "url",
                        url);
                photoUrlList.add(map);

                Bundle bundle = new Bundle();
                bundle.putInt("index",
                        position);
                bundle.putInt("pre_width",
                        view.getWidth());
                bundle.putInt("pre_height",
                        view.getHeight());
                bundle.putSerializable("photos", photoUrlList);
                Intent i = new Intent(context,
                        ImageViewerActivity.class);
                i.putExtras(bundle);

                context.startActivity(i);
            }
        }
    }

    /**
     * Shows a confirmation dialog. The delete request is sent only from the positive button. On
     * success, callBack.onComplete runs and a toast is shown; errors go to the default NetApi
     * handling.
     */
    public void deleteTrend(JSONBaseTrend data, int position, CallBack callBack) {
        CustomDialog dialog = new CustomDialog(fragment.getActivity());
        dialog.setMessageRes(R.string.del_dynamic_tips);
        dialog.setRightButton(R.string.positive_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NetApi<JSONBase> api = new NetApi<JSONBase>() {
                            @Override
                            protected boolean onError(NetException e) {
                                return super.onError(e);
                            }

                            @Override
                            protected void onSuccess(JSONBase obj) {
                                // The result is dropped if the fragment no longer has an activity.
                                if (fragment.getActivity() == null) {
                                    return;
                                }
                                if (callBack != null) {
                                    callBack.onComplete();
                                }
                                CustomToast
                                        .showThrottledShortToast(
                                                fragment.getActivity(),
                                                R.string.dynamic_delete_succeeded);
                            }
                        };
                        api.setUrl(ApiUrls.DELETE_TREND);
                        api.addParam("trendId", data.id);
                        api.get();
                        // The request is queued asynchronously, so onSuccess runs later, after the
                        // dialog has closed.
                        Net.executeAsync(api);
                    }
                });
        dialog.setLeftButton(R.string.negative_button, null);
        dialog.show();
    }

    /**
     * Prepares the sender for message input unless the avatar dialog interrupts. A sex value of 1
     * picks the male strings; any other value picks the female ones.
     */
    public void sendMessage(int action, String conversationId, String userId, String senderId, int sex, boolean shouldCheckAvatar, String from) {
        if (shouldCheckAvatar) {
            String tip;
            String tipContent;

            if (sex == 1) {
                tip = fragment.getString(R.string.txt_upload_avatar_male);
                tipContent = fragment.getString(R.string.txt_avatar_checking_male);
            } else {
                tip = fragment.getString(R.string.txt_upload_avatar_female);
                tipContent = fragment.getString(R.string.txt_avatar_checking_female);
            }

            // A true result means the avatar dialog was shown, so no message input is prepared.
            if (DialogUtil.isAvatarDialogShown(fragment.getActivity(),
                    tip, tipContent, true, null, null)) {
                return;
            }
        }

        messageSender.prepareInput(action, 0, userId);
        MessageSender.MessageInfo messageInfo = messageSender.getMessageInfo();
        // uploadMessage sends conversationId as withUserId and targetUserId as trendId.
        messageInfo.targetUserId = conversationId;
        messageInfo.conversationId = userId;
        messageInfo.senderId = senderId;
        // chatFrom comes from the caller, and chatSource from the source last set through
        // setSource.
        messageInfo.chatFrom = from;
        messageInfo.chatSource = source;
    }

    /**
     * Updates the praise state and count optimistically. The heart is set at once, the request is
     * queued, success updates the count, text and animation, and any error restores the normal
     * heart.
     */
    public void praiseTrend(final @NonNull JSONBaseTrend data, final @NonNull String userId, final @NonNull View itemView, @Nullable final CallBack callBack) {
        // An already praised trend returns without sending a request.
        if (data != null && data.isPraise) {
            return;
        }

        ImageView heartImage = (ImageView) itemView.findViewById(R.id.praise_iv_rec);
        // The heart switches to praised before the request so the tap shows immediately; onError
        // switches it back.
        heartImage.setImageResource(R.drawable.home_praised);
        NetApi<JSONPraise> api = new NetApi<JSONPraise>() {
            @Override
            protected void onSuccess(final JSONPraise praise) {
                if (fragment.getActivity() == null) {
                    return;
                }
                // When data is null, the count shown defaults to 1.
                int praiseNumber = 1;
                ImageView heartView = (ImageView) itemView.findViewById(R.id.praise_iv_rec);
                TextView praiseTextView = (TextView) itemView.findViewById(R.id.praise_tv_rec);

                heartView.setImageResource(R.drawable.home_praised);
                if (data != null) {
                    data.isPraise = true;
                    // The local count is incremented, for example from 12 to 13, and marked
                    // praised, so a second tap hits the early return.
                    data.praiseCount = data.praiseCount + 1;
                    praiseNumber = data.praiseCount;
                }
                if (praiseNumber == -1) {
                    try {
                        praiseNumber = Integer.parseInt(praiseTextView.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                }
                if (praiseNumber != -1) {
                    Fragment fragmentRef = fragment;
                    // A count of 0 shows txt_good, a count above 999 shows " 999+", and any other
                    // count shows a space plus the number, such as " 13", formatted into the
                    // praise string.
                    praiseTextView.setText(praiseNumber == 0 ? fragmentRef.getString(R.string.txt_good)
                            : fragmentRef.getString(R.string.praise,
                            praiseNumber > 999 ? (" 999+") : " "
                                    + String.valueOf(praiseNumber)));
                }
                Animation animation = AnimationUtils.loadAnimation(
                        fragment.getActivity(), R.anim.home_praise_animation);
                heartView.startAnimation(animation);

                // The task-complete dialog appears only when the server returned at least one
                // prompt.
                if (praise.prompts != null && praise.prompts.size() > 0) {
                    DialogUtil
                            .showTaskCompleteDialogNoFinish(fragment.getActivity(),
                                    praise.prompts);
                }
                // When data is null, an empty trend id is broadcast.
                sendUpdateBroadcast(fragment.getActivity(), data != null ? data.id : "", praiseNumber, userId);

                DialogUtil.isAvatarCheckingDialogShown(fragment.getActivity(),
                        fragment.getString(R.string.txt_upload_avatar_praise), false);

                if (callBack != null && data != null) {
                    callBack.onComplete();
                }
            }

            @Override
            protected boolean onError(NetException e) {
                ImageView heartImage = (ImageView) itemView.findViewById(R.id.praise_iv_rec);
                // Code 547 shows the avatar dialog instead of a toast with the server message.
                // Both branches restore the heart and call callBack, then return the default
                // handling result.
                if (e.getCode() == 547) {
                    DialogUtil.isAvatarCheckingDialogShown(fragment.getActivity(),
                            fragment.getString(R.string.txt_upload_avatar_praise), false);
                    heartImage.setImageResource(R.drawable.home_praise_normal);
                } else {
                    CustomToast.showThrottledShortText(fragment.getActivity(), e.getApiErrorMessage());
                    heartImage.setImageResource(R.drawable.home_praise_normal);
                }
                if (callBack != null) {
                    callBack.onComplete();
                }
                return super.onError(e);
            }
        };
        api.setUrl(ApiUrls.PRAISE_TREND);
        // When data is null, "0" is sent as the trend id.
        api.addParam("trendId", data == null ? "0" : data.id);
        api.addParam("source", source);
        api.addParam("userId", userId);
        api.get();
        Net.executeAsync(api);
    }

    /**
     * Does nothing when the trend has no qa. An answered question opens QACompareFragment, with
     * ra_flag set to 1 when it is reAnswerable and 0 otherwise. An unanswered question opens
     * QAAnswerFragment with answer_tag 3. Both use request code 5.
     */
    public void openQa(int index, JSONBaseTrend data, String name, String id, String url) {
        if (data.qa == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_name", name);
        bundle.putString("user_id", id);
        bundle.putString("avatar_url", url);
        bundle.putString("qa_id", data.qa.questionId);
        bundle.putString("title", data.qa.title);
        // The content extra is the string form of the options object.
        bundle.putString("content", data.qa.options.toString());
        bundle.putInt("qaIndex", index);

        Intent intent;
        if (data.qa.hasAnswered) {
            bundle.putInt("ra_flag", 0);

            if (data.qa.reAnswerable) {
                bundle.putInt("ra_flag", 1);
            }

            bundle.putInt("my_answer_id", data.qa.userAnswer);
            bundle.putInt("other_answer_id", data.qa.answerId);

            intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                    QACompareFragment.class.getName(), "QACompareFragment", bundle, null,
                    BaseFragmentActivity.class);
        } else {
            bundle.putInt("answer_tag", 3);
            intent = SingleFragmentHelper.createIntentByName(fragment.getActivity(),
                    QAAnswerFragment.class.getName(), "QAAnswerFragment", bundle, null,
                    BaseFragmentActivity.class);
        }
        fragment.getActivity().startActivityForResult(intent, 5);
    }

    /**
     * Tries the targets in priority order: a love-test URL, then a love-view topic route, then an
     * uncompleted psych test, and finally the user's profile.
     */
    public void openTrendEntry(int Index, JSONBaseTrend data, String userName, String userId, String url) {
        String psychTestUrl = null;
        if (data.loveTestInfo != null) {
            // Joins the feed parameter with ? or & depending on whether a query already exists.
            // For example, ".../t" becomes ".../t?appentrance=feed", and ".../t?a=1" becomes
            // ".../t?a=1&appentrance=feed".
            if (data.loveTestInfo.getTestUrl().contains("?")) {
                psychTestUrl = data.loveTestInfo.getTestUrl() + "&appentrance=feed";
            } else {
                psychTestUrl = data.loveTestInfo.getTestUrl() + "?appentrance=feed";
            }

            JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
            // matching=1 is always joined with &, because the URL has a query by this point.
            if (userPageInfo != null && userPageInfo.psychTestData != null && userPageInfo.psychTestData.isCompleted()) {
                psychTestUrl = psychTestUrl + "&matching=1";
            }
        }

        // openRoute returns false for an empty URL, so control falls through to the next target.
        if (data.loveTestInfo != null && openRoute(psychTestUrl, "Psychological_test_fromflow")) {
            return;
        }

        // Only a non-empty topicId is formatted into the loveview route.
        if (data.view != null && !TextUtils.isEmpty(data.view.topicId) &&
                openRoute(String.format("jiaoyou://loveview?topicId=%s", data.view.topicId),
                        "event_entrance_flow_love")) {
            return;
        }

        if (data.psychTestInfo != null && !data.psychTestInfo.isCompleted()) {
            AbstractSealTestView.routeToTest(fragment.getContext(),
                    data.psychTestInfo.targetUrl(), "Psychological_test_fromflow");
        } else {
            // The fast-click guard applies only to the profile path, so repeated taps do not open
            // duplicate profile screens.
            if (ClickUtil.isFastClick()) {
                return;
            }

            Bundle arg = new Bundle();
            arg.putString("user_id", userId);
            arg.putInt("from", 1);
            arg.putString("user_name", userName);
            arg.putString("from_index", "recommendVipShow");
            Intent i = SingleFragmentHelper.createIntentByName(fragment.getContext(),
                    NewProfileFragment.class.getName(), "NewProfileFragment", arg, null,
                    BaseFragmentActivity.class);
            fragment.getContext().startActivity(i);
        }
    }

    /**
     * Opens the gallery at videoId with photo_type 2 and should_show_all false. baseTrend.trend
     * must be non-null because its id is read.
     */
    public void showTrendVideo(Context context, VideoInfo info, JSONTrendIndexBase baseTrend) {
        boolean invalidAvatarMsgReject = false;
        if (baseTrend instanceof JSONIndexBean) {
            invalidAvatarMsgReject = ((JSONIndexBean) baseTrend).invalidAvatarMsgReject;
        } else if (baseTrend instanceof JSONTagTrendList.TagTrend) {
            invalidAvatarMsgReject = ((JSONTagTrendList.TagTrend) baseTrend).invalidAvatarMsgReject;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", baseTrend.user.id);
        bundle.putString("name", baseTrend.user.name);
        bundle.putInt("user_gender", baseTrend.user.sex);
        bundle.putBoolean("user_invalid_avatar_msg_reject", invalidAvatarMsgReject);
        bundle.putString("photo_id", info.videoId);
        bundle.putInt("photo_type", 2);
        bundle.putString("trend_id",
                baseTrend.trend.id);
        bundle.putBoolean("should_show_all", false);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment", bundle,
                null, FullScreenActivity.class);
        context.startActivity(intent);
    }

    /**
     * Works like showTrendVideo but takes its values from the caller, adds trend_id only when it
     * is non-empty, and sets should_show_all to true.
     */
    public void showVideoPreview(Context context, String trendId, String userId, String videoId, String name, int gender, boolean invalidAvatarMsgReject) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        bundle.putString("name", name);
        bundle.putInt("user_gender", gender);
        bundle.putBoolean("user_invalid_avatar_msg_reject", invalidAvatarMsgReject);
        bundle.putString("photo_id", videoId);
        bundle.putInt("photo_type", 2);
        if (!TextUtils.isEmpty(trendId)) {
            bundle.putString("trend_id", trendId);
        }
        bundle.putBoolean("should_show_all", true);
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                ProfileGalleryFragment.class.getName(), "ProfileGalleryFragment", bundle,
                null, FullScreenActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns false for a null sender or one in the input or default state. In any other state, it
     * collapses the sender and returns true to signal that it acted.
     */
    public boolean resendMessages() {
        if (messageSender == null
                || messageSender.isInputState()
                || messageSender.isDefaultState()) {
            return false;
        }
        messageSender.hideKeyboardAndCollapse();
        return true;
    }

    /**
     * Updates both the local source and the sender's tag, so later praise requests and messages
     * carry pageName.
     */
    public void setSource(String pageName) {
        source = pageName;
        messageSender.setSourceTag(source);
    }
}
