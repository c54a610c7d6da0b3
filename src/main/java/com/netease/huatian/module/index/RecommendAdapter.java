/*
 * Backs the recommendation list on the home page with one mixed list that holds user feed rows
 * (JSONIndexBean) and up to six single section objects: daily recommend, an ad, a VIP showcase, a
 * tag-with-photo strip, a certified-user strip and a card. Each section setter stores its object
 * in a field, removes the previous instance from items and calls rebuildItems, which puts every
 * non-null section back at its fixed slot before notifyDataSetChanged. getItemViewType maps each
 * item's class to one of eight view types, and getView sends the row to a per-type builder that
 * reuses convertView through holders kept as view tags. Click handlers record events through
 * AnchorUtil or RecommendLog and open other screens. The adapter owns a countdown timer and a
 * pending psych-test request, and release() stops both.
 */
package com.netease.huatian.module.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.base.view.headview.service.HeadDataObserver;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBaseTrend;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONIndexBean;
import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.PopularKing;
import com.netease.huatian.jsonbean.RecommendTagsWithPhoto;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.greet.LuckyTouchTransparentFragment;
import com.netease.huatian.module.index.view.RecommendTagWithPhotoScrollLayout;
import com.netease.huatian.module.index.zuijian.DailyRecommendAdpater;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.CertificationUtils;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.module.profile.callback.CallBack;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.interest.PersonInterestFragment;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.profile.view.MultiImageView;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.view.CoRViews.CoRNewHorizontalListView;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.sfmsg.SFBridgeManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as a HeadDataObserver, so avatar-data changes redraw the whole list through onChanged.
 */
public class RecommendAdapter extends BaseAdapter implements HeadDataObserver {

    /**
     * Holds JSONIndexBean feed rows mixed with the section objects; rebuildItems keeps the
     * sections at their slots, and getItemViewType tells the entries apart by class.
     */
    protected List<Object> items;

    /**
     * The ad of type "1" that rebuildItems last placed; getAdView binds this field rather than the
     * list entry, and setYoudaoAds removes it by this reference.
     */
    private JSONHomePage.YoudaoAD youdaoAd;
    /**
     * The full ad list from the last non-null setYoudaoAds call; rebuildItems scans it again on
     * every rebuild.
     */
    private ArrayList<JSONHomePage.YoudaoAD> youdaoAds;

    private int vipShowPosition = 2;                                    // vipShow的位置，应该永远在youdaoAd的后面

    private JSONHomePage.VipShow vipShow;
    private MessageSender messageSender;
    private PullToRefreshLayout pullToRefreshLayout;
    private JSONHomePage.InfoList infoList;
    private ArrayList<RecommendTagsWithPhoto> tagsWithPhoto;
    private String tagTitle;
    /**
     * Set by setRecommendTags and cleared on the next bind, so the scroll layout gets the new tag
     * data once instead of on every getView.
     */
    private boolean tagsNeedRefresh = true;
    private BaseFragment fragment;
    private JSONHomePage.DailyRecommend dailyRecommend;
    /**
     * Created the first time the daily-recommend row is inflated; switchToPsychTestMatch and the
     * psych-test request write through it, so they need that row to have been shown.
     */
    private DailyRecommendAdpater dailyRecommendAdapter;
    /**
     * At most one timer runs: startCountDown cancels the previous one, and release cancels and
     * drops it.
     */
    private CountDownTimer countDownTimer = null;
    private long countDownMillis;
    private Context context;
    private JSONHomePage.Card card;
    private String fromTag;
    private JSONHomePage.CertUserShow certUserShow;
    /**
     * Handle of the in-flight psych-test request; set in onSubscribe, cleared when the request
     * finishes, and disposed by release if still pending.
     */
    private Disposable psychTestDisposable;

    /**
     * The context is taken from the fragment's activity at construction time, so the adapter
     * should be built once the fragment is attached.
     */
    public RecommendAdapter(BaseFragment fragment) {
        items = new ArrayList<Object>();
        context = fragment.getActivity();
        this.fragment = fragment;
    }

    /**
     * Puts each non-null section back into items at its slot, working down the list from daily
     * recommend (0) to card (15). Each slot index is counted on the list after the earlier
     * insertions. Slots past the end append the section instead, except the ad and the card, which
     * are then left out. Setters remove the old section object before calling this, and
     * setUserItems clears the list, so sections are never added twice.
     */
    private void rebuildItems() {
        // Daily recommend is only shown when it has detail info or a psych-test match; otherwise
        // any copy already in the list stays as it is.
        if (dailyRecommend != null && (dailyRecommend.dailyRecommendDetailInfo != null || dailyRecommend.psychTestMatchUser != null)) {
            boolean zuijianInList = false;
            int K;
            // Swaps any DailyRecommend already in the list for the current object in place,
            // keeping its position; only when none exists does it go to the top.
            for (K = 0; K < items.size(); K++) {
                if (items.get(K) instanceof JSONHomePage.DailyRecommend) {
                    zuijianInList = true;
                    items.set(K, dailyRecommend);
                }
            }
            if (!zuijianInList) {
                items.add(0, dailyRecommend);
            }
        }

        if (youdaoAds != null && !youdaoAds.isEmpty()) {
            // Every ad of type "1" is handled in turn, so with several such ads the last one ends
            // up in youdaoAd and in the list.
            for (int clickMidAdPosition = 0;clickMidAdPosition < youdaoAds.size(); clickMidAdPosition++) {
                if (TextUtils.equals("1", youdaoAds.get(clickMidAdPosition).type)) {
                    youdaoAd = youdaoAds.get(clickMidAdPosition);
                    // Finds the last YoudaoAD entry in the list; -1 means none is present yet.
                    int inListPosition = -1;
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof JSONHomePage.YoudaoAD) {
                            inListPosition = i;
                        }
                    }
                    if (inListPosition > -1) {
                        // An ad already at SHOW_AD_POSITION is replaced in place; anywhere else it
                        // is taken out and put back at the slot if the list is long enough.
                        if (inListPosition != RecommendFragment.SHOW_AD_POSITION) {
                            items.remove(inListPosition);
                            // If the list is shorter than the slot after the removal, the ad is
                            // dropped instead of being appended.
                            if (items.size() >= RecommendFragment.SHOW_AD_POSITION) {
                                items.add(RecommendFragment.SHOW_AD_POSITION, youdaoAd);
                            }
                        } else {
                            items.set(inListPosition, youdaoAd);
                        }
                    } else {
                        if (items.size() >= RecommendFragment.SHOW_AD_POSITION) {
                            items.add(RecommendFragment.SHOW_AD_POSITION, youdaoAd);
                        }
                    }
                }
            }

        }
        // The VIP row is always removed and inserted again, so it follows a change of
        // vipShowPosition. For example, with the ad at 2 and vipShowPosition 3, the VIP row sits
        // right after the ad.
        if (vipShow != null) {
            int position = -1;
            for (int K = 0; K < items.size(); K++) {
                if (items.get(K) instanceof JSONHomePage.VipShow) {
                    position = K;
                }
            }
            if (position > -1) {
                items.remove(position);
            }
            // A list of 1 item (below the position 2) gets the VIP row appended at index 1
            // instead.
            if (items.size() >= vipShowPosition) {
                items.add(vipShowPosition, vipShow);
            } else {
                items.add(vipShow);
            }
        }

        // The strip is found by instanceof ArrayList, the same test getItemViewType uses for view
        // type 5, so no other ArrayList may be stored in items.
        if (tagsWithPhoto != null
                && tagsWithPhoto.size() > 0) {
            int position = -1;
            for (int K = 0; K < items.size(); K++) {
                if (items.get(K) instanceof ArrayList) {
                    position = K;
                }
            }
            if (position > -1) {
                items.remove(position);
            }
            // The tag strip goes at index 5, or at the end when fewer than 5 items are present.
            if (items.size() >= 5) {
                items.add(5, tagsWithPhoto);
            } else {
                items.add(tagsWithPhoto);
            }
        }

        // The certified-user strip goes at index 10, or at the end on a shorter list.
        if (certUserShow != null) {
            int position = -1;
            for (int K = 0; K < items.size(); K++) {
                if (items.get(K) instanceof JSONHomePage.CertUserShow) {
                    position = K;
                }
            }
            if (position > -1) {
                items.remove(position);
            }
            if (items.size() >= 10) {
                items.add(10, certUserShow);
            } else {
                items.add(certUserShow);
            }
        }

        // An existing Card is replaced in place. A new card is only added when at least 15 items
        // are present, so on a shorter list it is not shown at all.
        if (card != null) {
            boolean cardInList = false;
            for (int K = 0; K < items.size(); K++) {
                if (items.get(K) instanceof JSONHomePage.Card) {
                    cardInList = true;
                    items.set(K, card);
                }
            }
            if (!cardInList && items.size() >= 15) { // hard code !!!
                items.add(15, card);
            }
        }
    }

    /**
     * Sends the clicked card's title as the "title" value of the click event.
     */
    private void trackClick(String title) {
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        AnchorUtil.trackEvent("app_index_clickmidad", map);
    }

    /**
     * Puts each user's avatar, avatar box and sex into the shared HeadDataMonitorHelper, keyed by
     * user id, so head views elsewhere can read them; rows without a user are skipped.
     */
    private void cacheAvatars(List<JSONIndexBean> newItems) {
        if (newItems != null) {
            for (JSONIndexBean user : newItems) {
                if (user.user != null) {
                    JSONUser jsUser = user.user;
                    HeadViewBean bean = new HeadViewBean(jsUser.avatar, jsUser.avatarBox, jsUser.sex);
                    HeadDataMonitorHelper.getInstance().putHeadViewBean(jsUser.id, bean);
                }
            }
        }
    }

    /**
     * Replaces all rows with the given feed list.
     */
    public void setUserItems(List<JSONIndexBean> items) {
        // Clearing also drops the section objects; rebuildItems then inserts them again from their
        // fields, counting positions on the new list.
        this.items.clear();
        this.items.addAll(items);
        cacheAvatars(items);
        rebuildItems();
        notifyDataSetChanged();
    }

    public void setInfoList(JSONHomePage.InfoList infoList) {
        this.infoList = infoList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setMessageSender(MessageSender messageSender) {
        this.messageSender = messageSender;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    /**
     * Builds the tag-with-photo strip. The refresh click listener is attached only when the view
     * is inflated, because the same view is reused for this type.
     */
    private View getTagWithPhotoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_recommend_tag_with_photo, null);
            // Only sends a bridge message with fixed arguments; new tag data comes back later
            // through setRecommendTags.
            convertView.findViewById(R.id.tag_refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SFBridgeManager.send(1099, 0, 2);
                }
            });
        }

        RecommendTagWithPhotoScrollLayout scrollLayout = (RecommendTagWithPhotoScrollLayout) convertView.findViewById(R.id.recommend_tag_layout);
        // Data is pushed into the scroll layout only when it has none yet or setRecommendTags
        // flagged new data, so ordinary rebinds keep its scroll state.
        if (tagsWithPhoto != null && (scrollLayout.getData() == null || tagsNeedRefresh)) {
            tagsNeedRefresh = false;
            scrollLayout.setData(tagsWithPhoto);
        }
        TextView tagRefreshTv = (TextView) convertView.findViewById(R.id.tag_refresh);
        // An empty title leaves the text that the layout or an earlier bind set.
        if (!TextUtils.isEmpty(tagTitle)) {
            tagRefreshTv.setText(tagTitle);
        }
        return convertView;
    }

    /**
     * Builds the card row. Card type 2 with status 2 never reaches here, because getView sends it
     * to getPopularKingView; type 2 with any other status, and every other type, land here.
     */
    private View getCardView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_card_layout, null);
            holder = new CardHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.image = (ImageView) convertView.findViewById(R.id.home_bottom_image);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.openButton = (Button) convertView.findViewById(R.id.open_button);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        // The banner height keeps a 404:1080 ratio to the screen width; for example a 1080 px
        // screen gives 404 px and 720 px gives 720*404/1080 = 269.33, cut to 269.
        int screenWidth = SystemUtils.getScreenWidthSafe(AppUtil.getApplication());
        int imageHeight = (int)(screenWidth * 404 * 1.0 / 1080);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        holder.image.setLayoutParams(layoutParams);
        holder.title.setText(card.title);
        holder.content.setText(card.content);
        // Type 2 only changes the button text when status is 1; other statuses keep whatever text
        // the reused view had.
        if (card.type == 2) {
           if (card.status == 1) {
               holder.openButton.setText(R.string.lucky_tounch);
           }
        } else if (card.type == 1){ // 认证的逻辑
            // For type 1, statuses 6, 7 and 9 to 12 share one label, 8 gets another, and every
            // other status falls to the default label.
            int status = card.status;
            if (status == 6 || status == 7 || status == 11 || status == 12  || status == 10 || status == 9) {
                holder.openButton.setText(R.string.complete_now);
            } else if (status == 8) {
                holder.openButton.setText(R.string.verify_now);
            } else {
                holder.openButton.setText(R.string.complete_zhima);
            }
        }

        // The status is kept on the button so the click handler reads it from the view at click
        // time.
        holder.openButton.setTag(card.status);
        // The listener is set again on each bind and reads the card field when clicked, so it acts
        // on the card current at that moment.
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 status 1 logs the entry with the user's sex (1 when it can't be parsed)
                // and opens the lucky-touch flow; all other cards go by the stored status.
                if (card.type == 2 && card.status == 1) {
                    JSONUserPageInfo mUserPageInfo = UserInfoManager.getManager().getUserPageInfo();
                    if (mUserPageInfo != null) {
                        int sex = NumberUtils.parseInt(mUserPageInfo.sex, 1);
                        AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "greet_enter_by_recommend", sex);
                    }
                    LuckyTouchTransparentFragment.checkAndStart(context, 2);
                } else {
                    // Unboxes the Integer tag set at bind; it is always card.status.
                    int tag = (int) v.getTag();
                    // Statuses 1 to 6 report authTypes[status - 1]; status 100 reports
                    // authTypes[4], the same entry as status 5.
                    if (tag >= 1 && tag <= 6) {
                        AnchorUtil.report(v.getContext(), "infotipc", AnchorUtil.authTypes[tag - 1]);
                    }
                    if (tag == 100) {
                        AnchorUtil.report(v.getContext(), "infotipc", AnchorUtil.authTypes[4]);
                    }
                    // Navigation only happens when the view's context is MainActivity; in any
                    // other host the report above is the only effect.
                    Context context = v.getContext();
                    if (context instanceof MainActivity) {
                        switch (tag) {
                            case 1: {
                                trackClick("上传头像");
                                Intent intent = new Intent(context, UploadAvatarActivity.class);
                                ((MainActivity) context).startActivity(intent);
                                break;
                            }
                            case 2: {
                                trackClick("兴趣爱好");

                                Intent intent = SingleFragmentHelper.createIntentByName(context, PersonInterestFragment.class.getName(),
                                        "PersonInterestFragment", null, null, BaseFragmentActivity.class);
                                ((MainActivity) context).startActivity(intent);
                                break;
                            }
                            // Status 100 and statuses 3 to 5 all open the profile detail screen.
                            case 100:
                            case 3:
                            case 4:
                            case 5: {
                                trackClick("完善资料");
                                NewProfileLoaders.startProfileDetail(context, null);
                                break;
                            }
                            // Statuses 6 and 7 open a verification route only when the user page
                            // info allows client verification. isCheckZmcredit equal to "false"
                            // selects VERIFY_ZMCREDIT, any other value selects VERIFY_IDENTITY,
                            // and without client verification a throttled toast is shown.
                            case 6:
                            case 7: {
                                trackClick("身份认证");
                                JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
                                if(userPageInfo != null
                                        && userPageInfo.useClientVerify){
                                    Postcard postcard;
                                    if(TextUtils.equals("false", userPageInfo.isCheckZmcredit)){
                                        postcard  = Router.build(ApiUrls.VERIFY_ZMCREDIT);
                                    }else{
                                        postcard  = Router.build(ApiUrls.VERIFY_IDENTITY);
                                    }
                                    postcard.setFrom("from_recommend");
                                    postcard.navigate(RecommendAdapter.this.context);
                                }else{
                                    CustomToast.showThrottledShortToast(v.getContext(),R.string.native_auth_unavailable);
                                }
                                break;

                            }
                            // Unlike the other cases, this route marks its source as
                            // "from_profile".
                            case 8: {
                                trackClick("手机认证");
                                Postcard postcard = Router.build(ApiUrls.VERIFY_PHONE);
                                postcard.setFrom("from_profile");
                                postcard.navigate(context);
                                break;
                            }
                            // Statuses 9 to 12 start certification for house, vehicle, education
                            // and occupation in that order, passing the current user page info.
                            case 9:
                                trackClick("房产认证");
                                CertificationUtils.startCertification(null, (MainActivity) context, UserInfoManager.getManager().getUserPageInfo(),"house");
                                break;

                            case 10:
                                trackClick("车辆认证");
                                CertificationUtils.startCertification(null, (MainActivity) context, UserInfoManager.getManager().getUserPageInfo(),"vehicle");
                                break;

                            case 11:
                                trackClick("学历认证");
                                CertificationUtils.startCertification(null, (MainActivity) context, UserInfoManager.getManager().getUserPageInfo(),"education");
                                break;

                            case 12:
                                trackClick("职业认证");
                                CertificationUtils.startCertification(null, (MainActivity) context, UserInfoManager.getManager().getUserPageInfo(),"occupation");
                                break;


                            default:
                                break;
                        }
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Builds a feed row for a JSONIndexBean. All click listeners and a new DynamicItemViewModel
     * are attached on every bind, so they always refer to this row's bean and not to what a
     * recycled view showed before.
     */
    private View getRecommendUserView(int position, View convertView, ViewGroup parent) {
        RecommendUserViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_recommand_item, null);
            // The holder is built with a second argument of 1.
            holder = new RecommendUserViewHolder(convertView, 1);
        } else {
            // Recycled views must carry their RecommendUserViewHolder as tag; this method does not
            // set that tag itself.
            holder = (RecommendUserViewHolder) convertView.getTag();
        }
        holder.setRecommendFrom(fromTag);
        final JSONIndexBean jsonIndexBean = (JSONIndexBean) getItem(position);
        // The view model gets the hosting fragment and the shared MessageSender, so
        // setMessageSender should be called before rows are bound.
        final DynamicItemViewModel viewModel = new DynamicItemViewModel(this.fragment, messageSender);
        viewModel.setSource("feeds_recommend");
        holder.dynamicItemView.setDynamicItemViewModel(viewModel);
        // The unlike/report callback removes the row's trend from the list through removeTrend,
        // which also rebuilds the sections.
        holder.bind(position, null, jsonIndexBean, new View.OnClickListener() {
            @Override public void onClick(View v) {
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_info");
            }
        }, new UnlikeAndReportListener() {
            @Override public void unlikeAndReportProcess(JSONTrendIndexBase itemBean) {
                removeTrend(itemBean);
            }
        });

        // The praise request redraws the list when it completes; the click itself is reported to
        // three trackers at once, without waiting for the request.
        holder.setPraiseListener(new DynamicItemView.OnPraiseViewClickedListener() {
            @Override
            public void onPraiseClick(View v, JSONBaseTrend baseTrend, int actionType) {
                // An empty string stands in for the user id when the bean has no user.
                viewModel.praiseTrend(baseTrend, jsonIndexBean.user != null ? jsonIndexBean.user.id : "", v, new CallBack() {
                    @Override
                    public void onComplete() {
                        notifyDataSetChanged();
                    }
                });
                AnchorUtil.onEvent("app_index_clickpraise");
                AnchorUtil.report(v.getContext(), "praise", "praise_trend_home");
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_like");
            }
        });
        // Passes the feed row's user id, name and sex, plus the bean's invalidAvatarMsgReject
        // value, to the view model to send a message.
        holder.setSendMessageListener(new DynamicItemView.OnSendMessageViewClickedListener() {
            @Override
            public void onSendMessageClick(JSONBaseTrend trendInfo, int position) {
                viewModel.sendMessage(position, trendInfo.id, jsonIndexBean.user.id, jsonIndexBean.user.name, jsonIndexBean.user.sex, jsonIndexBean.invalidAvatarMsgReject, "ShouYeDongtai");
                AnchorUtil.onEvent("app_index_clickchat");
                AnchorUtil.report(AppUtil.getApplication(), "chat", "home");
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_message");
            }
        });
        // The QA click sends the bean's richContent as the "tag" value before opening the QA
        // entry.
        holder.setQAListener(new DynamicItemView.OnQAViewClickedListener() {
            @Override
            public void onQAClick(View v, JSONBaseTrend baseTrend, int position) {
                HashMap<String, String> map = new HashMap<>();
                map.put("tag", jsonIndexBean.richContent);
                AnchorUtil.trackEvent("app_index_clickqaformmoments", map);
                viewModel.openQa(position, baseTrend, jsonIndexBean.user != null ? jsonIndexBean.user.name : "", jsonIndexBean.user != null ? jsonIndexBean.user.id : "", jsonIndexBean.user != null ? jsonIndexBean.user.avatar : "");
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_qa");
            }
        });
        // Opens the trend entry with the same user fallbacks as the QA click and logs it as a
        // psych-test click.
        holder.setSealTestListener(new DynamicItemView.OnSealTestClickedListener() {
            @Override
            public void onSealTestClick(View view, JSONBaseTrend baseTrend, int position) {
                viewModel.openTrendEntry(position, baseTrend, jsonIndexBean.user != null ? jsonIndexBean.user.name : "", jsonIndexBean.user != null ? jsonIndexBean.user.id : "", jsonIndexBean.user != null ? jsonIndexBean.user.avatar : "");
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_psy_test");
            }
        });
        // Opens a photo preview at the tapped image index and logs the zoom click.
        holder.dynamicItemView.setOnMultiImageViewClickedListener(new MultiImageView.OnMultiImageViewClickedListener() {
            @Override
            public void onImageClicked(int imagePos, ImageView view, String imageUrl) {
                viewModel.showPhotoPreview(view, imageUrl, imagePos, jsonIndexBean);
                RecommendLog.logFeedsClick(jsonIndexBean, infoList, "item_zoom_photo");
            }
        });
        // Video clicks open the player but, unlike the other actions, are not logged through
        // RecommendLog.
        holder.dynamicItemView.setOnVideoClickListener(new DynamicItemView.OnVideoClickedListener() {
            @Override
            public void onVideoClick(View v, JSONBaseTrend baseTrend, VideoInfo videoInfo) {
                viewModel.showTrendVideo(v.getContext(), videoInfo, jsonIndexBean);
            }
        });

        // Called last so the trend click setup comes after every listener above is in place.
        holder.setupTrendClick();

        return convertView;
    }

    /**
     * Values run 0 to 7, matching getViewTypeCount; 0 is any item that matches no section class,
     * which here means feed rows.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);
        if (object instanceof JSONHomePage.Card) {
            // The check reads the card field, not the item in the list; for example a card of type
            // 2 with status 2 gives 6 (popular-king view), while any other card gives 1.
            if (card != null && card.type == 2 && card.status == 2) {
                return 6;
            }
            return 1;
        } else if (object instanceof JSONHomePage.VipShow) {
            return 2;
        } else if (object instanceof JSONHomePage.YoudaoAD) {
            return 3;
        } else if (object instanceof JSONHomePage.DailyRecommend) {
            return 4;
        } else if (object instanceof ArrayList) {
            return 5;
        } else if (object instanceof JSONHomePage.CertUserShow) {
            return 7;
        }
        return 0;
    }

    /**
     * Must stay above the highest value from getItemViewType (7), because list views use the type
     * as an index into their recycle pools.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * Returns null for a position outside 0..getCount()-1 instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position >= getCount() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    /**
     * The id is just the position, so ids change whenever rebuildItems or a setter shifts items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sends each row to its builder by view type; type 1 and any type not listed fall through to
     * getCardView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            return getRecommendUserView(position, convertView, parent);
        } else if (getItemViewType(position) == 2) {
            return getVipShowView(position, convertView, parent);
        } else if (getItemViewType(position) == 3) {
            return getAdView(position, convertView, parent);
        } else if (getItemViewType(position) == 4) {
            return getDailyRecommendView(position, convertView, parent);
        } else if (getItemViewType(position) == 5) {
            return getTagWithPhotoView(position, convertView, parent);
        } else if (getItemViewType(position) == 6) {
            return getPopularKingView(position, convertView, parent);
        } else if (getItemViewType(position) == 7) {
            return getCertUserView(position, convertView, parent);
        }
        return getCardView(position, convertView, parent);
    }

    /**
     * Caches the card row's views in the view tag so getCardView skips the lookups on rebinds.
     */
    public class CardHolder {

        public ImageView image;
        public TextView title;
        public TextView content;
        public Button openButton;

    }

    public void setPullToRefreshLayout(PullToRefreshLayout PullToRefreshLayout) {
        this.pullToRefreshLayout = PullToRefreshLayout;
    }

    /**
     * The old list is removed by reference before the swap so rebuildItems finds no stale strip,
     * and the refresh flag makes the next bind push the new data.
     */
    public void setRecommendTags(ArrayList<RecommendTagsWithPhoto> mTagsWithPhoto, String tagTitle) {
        if (this.tagsWithPhoto != null) {
            items.remove(this.tagsWithPhoto);
        }
        this.tagsWithPhoto = mTagsWithPhoto;
        this.tagTitle = tagTitle;
        tagsNeedRefresh = true;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Builds the popular-king row from a Card (type 2, status 2) whose content is a JSON string
     * for PopularKing. The string is parsed again on every bind.
     */
    private View getPopularKingView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_moods_layout, null);
        }
        // Any other item type triggers the assertion and hides the reused view, so the row still
        // takes a slot but shows nothing.
        if (items.get(position) instanceof JSONHomePage.Card) {
            final PopularKing popularKing = GsonUtil.fromJson(((JSONHomePage.Card)items.get(position)).content, PopularKing.class);
            CircleImageView iconCIV = (CircleImageView) convertView.findViewById(R.id.avatar);
            final String avatarUrl = popularKing.avatar;
            int sex = popularKing.sex;
            // Gives the avatar a white border 2 dp wide before the image is loaded into it.
            iconCIV.setBorderColor(Color.parseColor("#ffffff"));
            iconCIV.setBorderWidth(DpAndPxUtils.dpToPx(2.0F));
            Builder imgBuilder = ImageLoaderApi.Default.fromContext(context);
            imgBuilder.setUrl(avatarUrl);
            imgBuilder.into(iconCIV);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_url", ApiUrls.POPULAR_KING_PAGE);
                    bundle.putString("key_from", "recommend");
                    Intent intent = SingleFragmentHelper.createIntentWithoutExtra(context, SimpleWebFragment.class, bundle, BaseFragmentActivity.class);
                    context.startActivity(intent);
                    AnchorUtil.onEvent("inspire_cert_app_click");
                }
            });
            Button verifyBt = (Button) convertView.findViewById(R.id.verify_bt);
            verifyBt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    FragmentVerifyCenter.startActivity(parent.getContext(), "RecommendFragment");
                    AnchorUtil.onEvent("inspire_cert_btn_click");
                }
            });
            TextView nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_tv);
            nickNameTv.setText(popularKing.nickname);
            TextView moodsNumTv = (TextView) convertView.findViewById(R.id.moods_num_tv);
            // A missing or empty count is shown as "0".
            String followCount = TextUtils.isEmpty(popularKing.followCount) ? "0" : popularKing.followCount;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ForegroundColorSpan fgColorTypeSpan = new ForegroundColorSpan(Color.parseColor("#538ffc"));
            ssb.append("有").append(followCount).append("人想认识TA");
            // Both spans cover only the count, starting after the one-character prefix; for
            // example followCount "25" gives the range 1 to 3, so just "25" gets the color and the
            // 16 dp size.
            ssb.setSpan(fgColorTypeSpan, 1, 1 + followCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(16, true), 1, 1 + followCount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            moodsNumTv.setText(ssb);

            LinearLayout verifyLabelContainer = (LinearLayout) convertView.findViewById(R.id.verify_label_container);
            // The label container shows only when there is at least one tag.
            if (popularKing.tags != null && !popularKing.tags.isEmpty()) {
                verifyLabelContainer.setVisibility(View.VISIBLE);
            } else {
                verifyLabelContainer.setVisibility(View.GONE);
            }
            // Each label child shows the tag at its index and the rest are hidden; for example 2
            // tags with 3 child labels show two labels and hide the third.
            for (int i = 0; i < verifyLabelContainer.getChildCount(); i++) {
                TextView label = (TextView) verifyLabelContainer.getChildAt(i);
                if (popularKing.tags != null && i < popularKing.tags.size()) {
                    label.setText(popularKing.tags.get(i));
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.GONE);
                }
            }
        } else {
            AssertUtils.checkWithMessage(false, "data type is wrong");
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Builds the certified-user strip with the VipShowHolder layout holder. Its list adapter and
     * item click listener are created once per inflated view; later binds only update the title,
     * footer and users.
     */
    private View getCertUserView(int position, View convertView, final ViewGroup parent) {
        VipShowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_cert_user_layout, null);
            holder = new VipShowHolder();
            holder.title = (TextView) convertView.findViewById(R.id.vipshow_title);
            holder.list = (CoRNewHorizontalListView) convertView.findViewById(R.id.vipshow_list);
            holder.foot = (TextView) convertView.findViewById(R.id.vipshow_foot);
            // Passes the pull-to-refresh layout to the horizontal list; it must be set through
            // setPullToRefreshLayout before this row is first inflated.
            holder.list.setPullToRefreshLayout(pullToRefreshLayout);
            holder.foot.setTextColor(ResUtil.getColor(R.color.primary_text_light_2));
            // LinkMovementMethod is what makes the ClickableSpan in the footer text react to taps.
            holder.foot.setMovementMethod(LinkMovementMethod.getInstance());
            holder.foot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            holder.adapter = new CertUserShowAdapter(parent.getContext());
            holder.list.setAdapter(holder.adapter);
            holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Repeated taps in quick succession are ignored.
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
                    // Users whose realManVerifyStatus is not 2 get the verify guide dialog, with a
                    // flag for status 1, instead of the profile. Without any user page info the
                    // profile opens directly.
                    if (userPageInfo != null && userPageInfo.realManVerifyStatus != 2) {
                        RealManVerifyGuideDialog dlg;
                        dlg = new RealManVerifyGuideDialog(parent.getContext(), userPageInfo.realManVerifyStatus == 1);
                        dlg.show();
                    } else {
                        // The clicked user is read from the certUserShow field at click time by
                        // list position.
                        Bundle args = new Bundle();
                        args.putString("user_id", certUserShow.users.get(position).id);
                        args.putInt("from", 1);
                        args.putString("user_name", certUserShow.users.get(position).nickName);
                        args.putString("from_index", "recommendCertUserShow");
                        Intent intent = SingleFragmentHelper.createIntentByName(parent.getContext(), NewProfileFragment.class.getName(),
                            "NewProfileFragment", args, null, BaseFragmentActivity.class);
                        parent.getContext().startActivity(intent);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (VipShowHolder) convertView.getTag();
        }
        holder.title.setText(certUserShow.title);
        Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.identification_icon);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // The footer depends on how many of the four checks (occupation, education, vehicle,
        // house) the user has passed. Some but not all gives the "more certifications" text. All
        // four hide the footer. None gives the "pass any one" text. Without user page info the
        // footer is hidden.
        final JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        // True only when at least one check is false and at least one is true, for example
        // occupation passed and the other three not.
        if (userPageInfo != null
                && (!userPageInfo.isCheckOccupation || !userPageInfo.isCheckEducation
                || !userPageInfo.isCheckVehicle || !userPageInfo.isCheckHouse)
                && (userPageInfo.isCheckOccupation || userPageInfo.isCheckEducation || userPageInfo.isCheckVehicle || userPageInfo.isCheckHouse)) {
            holder.foot.setVisibility(View.VISIBLE);
            SpanUtil.Builder spanUtil = new SpanUtil.Builder();
            spanUtil.append("认证越多，在此处曝光次数越多 ");
            spanUtil.appendWithSpans("马上认证>", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Postcard postcard = Router.build("verify", "/center");
                    postcard.withSerializable("user_page_info_key", userPageInfo);
                    postcard.navigate(widget.getContext());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0b84ff"));
                }
            });
            holder.foot.setText(spanUtil.getText());
        } else if (userPageInfo != null && userPageInfo.isCheckOccupation && userPageInfo.isCheckEducation && userPageInfo.isCheckVehicle && userPageInfo.isCheckHouse) {
            holder.foot.setVisibility(View.GONE);
        } else {
            // Here a non-null user page info means none of the four checks has passed.
            if (userPageInfo != null) {
                holder.foot.setVisibility(View.VISIBLE);
                SpanUtil.Builder spanUtil = new SpanUtil.Builder();
                spanUtil.append("通过 职业/学历/车辆/房产 任1项认证即可在此展示 ");
                spanUtil.appendWithSpans("马上认证>", new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Postcard postcard = Router.build("verify", "/center");
                        postcard.withSerializable("user_page_info_key", userPageInfo);
                        postcard.navigate(widget.getContext());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#0b84ff"));
                    }
                });
                holder.foot.setText(spanUtil.getText());
            } else {
                holder.foot.setVisibility(View.GONE);
            }
        }
        // The adapter was created at inflation, so only its user list is updated on rebinds.
        holder.adapter.setUsers(certUserShow.users);
        return convertView;
    }

    /**
     * Sets up the row only when it is inflated. A recycled view keeps its countdown and adapter,
     * and later data reaches it through dailyRecommendAdapter rather than through this method.
     */
    private View getDailyRecommendView(int postion, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_home_zuijian_item, null);
            TextView tv_left_time = (TextView) convertView.findViewById(R.id.tv_left_time);
            // Shows the starting time right away, since the timer's first tick comes later.
            tv_left_time.setText(DateUtils.formatSecondsLeft(dailyRecommend.secondsLeft));
            startCountDown(tv_left_time, dailyRecommend.secondsLeft);
            // Keeps the new adapter in a field so switchToPsychTestMatch and the psych-test
            // request can update the card without a rebind.
            dailyRecommendAdapter = new DailyRecommendAdpater(convertView, this);
            dailyRecommendAdapter.setData(dailyRecommend);
        }
        return convertView;
    }

    /**
     * 有道广告
     */
    private View getAdView(int position, View convertView, ViewGroup parent) {
        // Recycled views must carry their RecommendADViewHolder as tag; this method never sets it.
        RecommendADViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.module_home_recommand_ads_item, null);
            holder = new RecommendADViewHolder(convertView);
        } else {
            holder = (RecommendADViewHolder) convertView.getTag();
        }
        // Binds the youdaoAd field, so every ad row shows the ad chosen by the last rebuild,
        // whatever item sits at this position.
        holder.bind(convertView, youdaoAd);
        // A loading report is sent on every bind, including rebinds of the same row.
        AnchorUtil.report(context, "ad_loading", "后台单条广告");
        return convertView;
    }

    /**
     * Shared by the VIP and certified-user rows; the adapter field is only filled for
     * certified-user rows.
     */
    public class VipShowHolder {
        public TextView title;
        public CoRNewHorizontalListView list;
        public TextView foot;
        public CertUserShowAdapter adapter;
    }

    /**
     * Builds the VIP showcase row; the list adapter and item click listener are replaced on every
     * bind.
     */
    private View getVipShowView(int position, View convertView, final ViewGroup parent) {
        VipShowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_vipshow_layout, null);
            holder = new VipShowHolder();
            holder.title = (TextView) convertView.findViewById(R.id.vipshow_title);
            holder.list = (CoRNewHorizontalListView) convertView.findViewById(R.id.vipshow_list);
            holder.foot = (TextView) convertView.findViewById(R.id.vipshow_foot);
            // Passes the pull-to-refresh layout to the horizontal list, as in getCertUserView.
            holder.list.setPullToRefreshLayout(pullToRefreshLayout);
            convertView.setTag(holder);
        } else {
            holder = (VipShowHolder) convertView.getTag();
        }
        holder.title.setText(vipShow.title);
        Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.svip_icon);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // For VIP type 8 the footer is hidden; any other type shows the tips text with a link to
        // the membership products.
        if (VipUtils.getVipType() != 8) {
            holder.foot.setText(vipShow.tips);
            holder.foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnchorUtil.onEvent("app_index_opensvipfromsviparea");
                    AnchorUtil
                            .report(v.getContext(), "vip_guide", "HomeVipShow");
                    Context context = parent.getContext();
                    context.startActivity(VipMemberProductFragment.createIntent(
                            context, "recommend_middle", "svip_recommend_more"));
                }
            });
        } else {
            holder.foot.setVisibility(View.GONE);
        }

        // A new adapter is created for every bind.
        VipShowAdapter adapter = new VipShowAdapter(parent.getContext());
        adapter.setUsers(vipShow.users);
        holder.list.setAdapter(adapter);

        // The listener reads the vipShow field at click time by list position.
        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Repeated taps in quick succession are ignored.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                AnchorUtil.onEvent("app_index_clicksviparea");
                Bundle args = new Bundle();
                args.putString("user_id", vipShow.users.get(position).id);
                args.putInt("from", 1);
                args.putString("user_name", vipShow.users.get(position).nickName);
                args.putString("from_index", "recommendVipShow");
                Intent intent = SingleFragmentHelper.createIntentByName(parent.getContext(), NewProfileFragment.class.getName(),
                        "NewProfileFragment", args, null, BaseFragmentActivity.class);
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Replaces every JSONIndexBean whose user id equals itemBean.user.id. Items that are not
     * JSONIndexBean or have no user are skipped.
     */
    public void replaceItem(JSONIndexBean itemBean) {
        if (items != null) {
            int N = getCount();
            for (int k = 0; k < N; k++) {
                if (items.get(k) != null && items.get(k) instanceof JSONIndexBean && ((JSONIndexBean) items.get(k)).user != null) {
                    if (itemBean.user != null && Utils.isStringEqualSafe(itemBean.user.id, ((JSONIndexBean) items.get(k)).user.id)) {
                        items.set(k, itemBean);
                    }
                }
            }
        }
        // Rebuilds and redraws even when no row matched.
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Returns the first feed row whose user id equals uId, or null when none does; items without a
     * user are skipped.
     */
    public JSONIndexBean findItemByUserId(String uId) {
        if (items != null) {
            int N = getCount();
            for (int k = 0; k < N; k++) {
                if (items.get(k) != null && items.get(k) instanceof JSONIndexBean && ((JSONIndexBean) items.get(k)).user != null) {
                    if (Utils.isStringEqualSafe(uId, ((JSONIndexBean) items.get(k)).user.id)) {
                        return (JSONIndexBean) items.get(k);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Passing null removes the VIP row, because rebuildItems only inserts a non-null vipShow.
     */
    public void setVipShow(JSONHomePage.VipShow mVipShow) {

        // Removal by the old reference comes first so rebuildItems does not find a stale VipShow.
        if (vipShow != null) {
            items.remove(vipShow);
        }

        vipShow = mVipShow;

        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Removes the old object and stores the new one; null removes the row, and so does an object
     * with no detail info and no psych-test match.
     */
    public void setDailyRecommend(JSONHomePage.DailyRecommend dailyRecommend) {
        if (this.dailyRecommend != null) {
            items.remove(this.dailyRecommend);
        }
        this.dailyRecommend = dailyRecommend;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Removes the daily recommend card once its content has been cleared.
     */
    public void resetDailyRecommend() {
        setDailyRecommend(null);
    }

    /**
     * Drops the detail info and makes the psych-test match the first card, pushing the data
     * straight to the adapter without a list rebuild. Needs both dailyRecommend and
     * dailyRecommendAdapter to be non-null.
     */
    public void switchToPsychTestMatch() {
        dailyRecommend.dailyRecommendDetailInfo = null;
        dailyRecommend.firstCardKey = "psychTestMatchUser";
        dailyRecommendAdapter.setData(dailyRecommend);
    }


    /**
     * Stores the ads and works out the slots for the ad and the VIP row before rebuilding.
     */
    public void setYoudaoAds(ArrayList<JSONHomePage.YoudaoAD> youdaoAds) {
        // The placed ad is removed even when the new list is null, and the rebuild then draws on
        // the list kept from earlier, because a null argument leaves youdaoAds and both positions
        // unchanged.
        if (this.youdaoAd != null) {
            items.remove(this.youdaoAd);
        }
        if (youdaoAds != null) {
            this.youdaoAds = youdaoAds;
            // Writes the position of each type "1" ad into the static
            // RecommendFragment.SHOW_AD_POSITION, so the last such ad wins; a non-numeric position
            // throws NumberFormatException here.
            for (int i = 0; i < youdaoAds.size(); i++) {
				if (TextUtils.equals(youdaoAds.get(i).type, "1")) {
					RecommendFragment.SHOW_AD_POSITION = Integer.valueOf(youdaoAds.get(i).position);
				}
			}
            // Moves the VIP row to 3 when the ad takes slot 2; for example SHOW_AD_POSITION 2
            // gives ad at 2 and VIP at 3, and any other value leaves VIP at 2.
            vipShowPosition = 2;
            if (2 == RecommendFragment.SHOW_AD_POSITION) {
                vipShowPosition = 3;
            }
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Removes by equals, so only an item equal to baseTrend is dropped, then the sections are
     * rebuilt so they stay at their slots.
     */
    public void removeTrend(JSONTrendIndexBase baseTrend) {
        items.remove(baseTrend);
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Turns the seconds string into milliseconds and restarts the one timer, ticking each second;
     * for example "90" gives 90000 ms and about 90 ticks.
     */
    private void startCountDown(TextView tvLeftTime, String secondsLeft) {
        countDownMillis = DateUtils.parseSeconds(secondsLeft) * 1000L;
        // Cancelling first keeps an older timer from writing into the same or a reused text view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new RecommendCountDown(countDownMillis, 1000, tvLeftTime);
        countDownTimer.start();
    }

    /**
     * Static, and holds the text view only weakly, so a running timer does not keep the row view
     * alive; updates stop once the view has been collected.
     */
    private static class RecommendCountDown extends CountDownTimer {
        private WeakReference<TextView> textView;

        public RecommendCountDown(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            this.textView = new WeakReference<>(tv);
        }

        /**
         * Shows the remaining time on each tick, if the view still exists.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            TextView textView = this.textView.get();
            if (textView != null) {
                textView.setText(DateUtils.formatMillisLeft(millisUntilFinished));
            }
        }

        /**
         * Shows a zero time at the end.
         */
        @Override
        public void onFinish() {
            TextView textView = this.textView.get();
            if (textView != null) {
                textView.setText(DateUtils.formatSecondsLeft("0"));
            }
        }
    }

    /**
     * Stops the countdown and disposes a request still in flight; should be called when the
     * hosting page goes away so no callback reaches a dead view.
     */
    public void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (psychTestDisposable != null && !psychTestDisposable.isDisposed()) {
            psychTestDisposable.dispose();
        }
    }

    /**
     * Any change to a head view redraws every row, whatever the uid.
     */
    @Override
    public void onChanged(HeadViewBean headViewBean, String uid) {
        notifyDataSetChanged();
    }

    /**
     * Requests the psych-test match on the IO scheduler and handles the result on the main
     * scheduler.
     */
    public void loadPsychTestMatch() {
        HTRetrofitApi.getService().getPsychTestMatchUser().subscribeOn(SchedulerProvider.getIoScheduler()).observeOn(SchedulerProvider.getMainScheduler()).subscribe(new SingleObserver<JSONHomePage.PsychTestMatchUser>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stores the handle so release can cancel the request while it is pending.
                psychTestDisposable = d;
            }

            @Override
            public void onSuccess(JSONHomePage.PsychTestMatchUser resp) {
                // On success the match is written into dailyRecommend and pushed to the adapter,
                // so both must still be non-null when the response arrives; a null response
                // changes nothing.
                if (resp != null) {
                    dailyRecommend.psychTestMatchUser = resp;
                    dailyRecommend.firstCardKey = "psychTestMatchUser";
                    dailyRecommendAdapter.setData(dailyRecommend);
                }
                // Cleared on success and on error, so release does not dispose a finished request.
                psychTestDisposable = null;
            }

            @Override
            public void onError(Throwable e) {
                psychTestDisposable = null;
            }
        });
    }

    /**
     * Reloads the psych-test match only when the page is visible, the daily-recommend row has been
     * built, and its adapter reports a match.
     */
    public void refreshDailyRecommend(boolean isVisibleToUser) {
        if (isVisibleToUser && dailyRecommendAdapter != null) {
            if (dailyRecommendAdapter.isMatched()) {
                loadPsychTestMatch();
                // Resetting the flag means one reload per reported match.
                dailyRecommendAdapter.setMatched(false);
            }
        }
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    /**
     * The show event is recorded on every call, even with null. The greet event is only recorded
     * for type 2, status 1.
     */
    public void setCard(JSONHomePage.Card card) {
        if (this.card != null) {
            items.remove(this.card);
        }
        this.card = card;

        // 设置卡片事件埋点
        AnchorUtil.onEvent("inspire_cert_app_show");
        // The greet event needs user page info; sex falls back to 1 when it is empty or not a
        // number.
        JSONUserPageInfo mUserPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if (mUserPageInfo != null && card != null && card.type == 2 && card.status == 1) {
            int sex =  1;
            if (!TextUtils.isEmpty(mUserPageInfo.sex)) {
                try {
                     sex = Integer.valueOf(mUserPageInfo.sex);
                } catch (NumberFormatException e) {
                    L.error(e);
                }
            }
            AnchorUtil.trackEventWithSex(AppUtil.getApplication(), "greet_show_in_recommend", sex);
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Null removes the strip, since rebuildItems only inserts a non-null certUserShow.
     */
    public void setCertUserShow(JSONHomePage.CertUserShow certUserShow) {
        if (this.certUserShow != null) {
            items.remove(this.certUserShow);
        }
        this.certUserShow = certUserShow;
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Used by feed row holders to report that a trend should leave the list; this adapter answers
     * with removeTrend.
     */
    public interface UnlikeAndReportListener {
        void unlikeAndReportProcess(JSONTrendIndexBase itemBean);
    }
}
