/*
 * Shows a non-VIP user their latest visitors. Only the newest visitor is shown in full; the others
 * are teased as small avatars that lead to the VIP purchase page. onViewCreated wires the views in
 * initViews, then loadData fetches one page of ten visitors. The first visitor goes to the header
 * through updateHeadView, and up to nine more go into VisitorPhotoAdapter. bindAvatarLayout copies
 * the adapter's views into three fixed rows. The response is kept in mBean because the adapter
 * reads its total count. The action bar icon toggles the visit-notification switch, and leaving
 * the screen clears the visitor red point and unread count.
 */
package com.netease.huatian.module.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.ShapeUtil;
import com.netease.huatian.common.utils.view.span.CustomColorSpan;
import com.netease.huatian.common.utils.view.span.SpanUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDetailFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.publish.PublishContentFragment;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.span.CustomContentSpan;
import com.netease.huatian.view.utils.CreditViewUtils;
import com.netease.huatian.view.widget.VerticalImageSpan;
import com.netease.huatian.widget.dialog.CustomProgressDialog;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VisitorListNVipFragment extends BaseFragment implements OnBackPressedListener {
    public static final int MAX_SHOW_VISITOR_NUM = 100000;
    /**
     * Action id for the notification bell; the same id is used to add the icon, find its view and
     * dispatch onActionClick.
     */
    private static final int ACTION_VISITOR_NOTIFY = 0;
    /**
     * Area holding the tip text and the avatar rows; hidden when there are fewer than two
     * visitors.
     */
    private View mBlurContentView;
    private NotifierSwitchManager notifierSwitchManager;
    private CustomProgressDialog dialog;
    /**
     * Header row for the first visitor; only updateHeadView makes it visible.
     */
    private View mHeadContainerView;
    /**
     * Holds the view built by createEmptyView; shown only when the response has no visitors.
     */
    private FrameLayout mEmptyFl;
    private View mPhotoAvatarLayout;
    private VisitorPhotoAdapter mPhotoAdapter;
    /**
     * Latest successful non-VIP response; VisitorPhotoAdapter.getView reads its totalSize, so it
     * must be set before any avatar view is built.
     */
    private JSONVisitor mBean;
    private TextView mNumberTv;

    /**
     * Spreads up to nine adapter views over three rows of three: positions 0-2 in the first row,
     * 3-5 in the second and 6-8 in the third. Each view is built fresh with a null convertView.
     * For example, count 5 fills the first row, puts two in the second and leaves the third empty.
     * A count of 0 returns after clearing, leaving the first row's gravity as it was.
     */
    public static void bindAvatarLayout(View rootView, BaseAdapter adapter) {

        LinearLayout userAvatar1 = (LinearLayout) rootView.findViewById(R.id.photo_avatar_1);
        LinearLayout userAvatar2 = (LinearLayout) rootView.findViewById(R.id.photo_avatar_2);
        LinearLayout userAvatar3 = (LinearLayout) rootView.findViewById(R.id.photo_avatar_3);
        // Rows are emptied first so a second load doesn't append to the avatars of the previous
        // one.
        userAvatar1.removeAllViews();
        userAvatar2.removeAllViews();
        userAvatar3.removeAllViews();

        int count = adapter.getCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (i > count - 1) {
                continue;
            }
            View view = adapter.getView(i, null, userAvatar1);
            userAvatar1.addView(view);
        }
        for (int i = 3; i < 6; i++) {
            if (i > count - 1) {
                continue;
            }
            View view = adapter.getView(i, null, userAvatar2);
            userAvatar2.addView(view);
        }
        for (int i = 6; i < 9; i++) {
            if (i > count - 1) {
                continue;
            }
            View view = adapter.getView(i, null, userAvatar3);
            userAvatar3.addView(view);
        }
        // A short first row (one or two avatars) is centred; a full row starts at the left.
        if (count < 3) {
            userAvatar1.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            userAvatar1.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Builds the no-visitor view: a buy-VIP button tracked as recent0_buy_VIP, and a message
     * followed by a link suggesting what to do next.
     */
    private View createEmptyView(LayoutInflater inflater) {
        View item = inflater.inflate(R.layout.list_empty_view_nvip, mEmptyFl, false);
        Button vipStatusDesc = (Button) item.findViewById(R.id.btn_vip_open);
        TextView emptyDesc = (TextView) item.findViewById(R.id.empty_tv);
        TextView vipOpenDesc = (TextView) item.findViewById(R.id.btn_vip_open_desc);
        vipOpenDesc.setText(R.string.vip_visitor_buy_btn_desc);
        vipStatusDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();
                Map<String, String> param = new HashMap(1);
                param.put("from", "visit");
                AnchorUtil.trackEvent("recent0_buy_VIP", param);
            }
        });
        SpanUtil.Builder builder = new SpanUtil.Builder();
        builder.append("oh~最近没人来访");
        // fromType 1 makes the link report "visit" as its source. handleEmptyBtn also installs the
        // movement method that lets the link receive taps.
        handleEmptyBtn(getActivity(), builder, emptyDesc, 1);
        emptyDesc.setText(builder.getText());
        return item;
    }

    /**
     * Turns the server tip text into styled text. Each #keyword# has its hashes removed and is
     * coloured red, and the first keyword is also bold. The part before the first newline is
     * enlarged to 18dp. A new line is then added with a VIP icon sized to the TextView's text,
     * followed by vipText in red. Empty content returns an empty builder with neither icon nor
     * vipText.
     */
    public static SpannableStringBuilder getHighlightTips(final TextView textView, String content, String vipText) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // Matches text wrapped in a pair of hashes. The negative lookahead rejects a pair with
        // only whitespace between them, such as "# #".
        Pattern pattern = Pattern.compile("#(?!\\s+#)[^#]+#");
        Matcher matcher = pattern.matcher(content);
        List<CustomContentSpan> list = new ArrayList<CustomContentSpan>();
        int index = 0;
        // First only records the matched ranges; the text is not changed while matching, so every
        // range refers to the original content.
        while (matcher.find(index)) {
            String key = matcher.group();
            int start = matcher.start();
            int end = start + key.length();
            CustomContentSpan customContentSpan = new CustomContentSpan(start, end, key);
            list.add(customContentSpan);
            index = matcher.end();
        }
        if (!list.isEmpty()) {
            // 假如 关键词在前, 删除关键词的"#"字符串之后的span位置就会变,需要重新计算.
            int spanIndex = 0;
            // Removes the hashes one match at a time. spanIndex counts the characters already
            // removed, which shifts each later range left. For example, "#12#x#3#" has matches
            // (0,4) and (5,8). The first becomes "12x#3#" with range (0,2), and spanIndex becomes
            // 2. The second shifts to (3,6), giving "12x3" with range (3,4).
            for (CustomContentSpan span : list) {
                span.start -= spanIndex;
                span.end -= spanIndex;
                if (span.content == null || span.start < 0 || span.end < 0 || span.end < span.start) {
                    continue;
                }
                CharSequence preString = spannableStringBuilder.subSequence(0, span.start);
                CharSequence lastString = spannableStringBuilder.subSequence(span.end, spannableStringBuilder.length());
                String temp = span.content.replace("#", "");
                // Rebuilding from plain strings would drop any spans, which is why styling waits
                // until every hash has been removed.
                SpannableStringBuilder spanText = SpannableStringBuilder.valueOf(preString.toString() + temp + lastString.toString());
                spannableStringBuilder = spanText;
                // Adds the removed length to the running shift; with no hashes inside a match this
                // is 2 per keyword.
                spanIndex += span.end - span.start - temp.length();
                // 重置 label 左右位置
                span.end = span.start + temp.length();

            }
            boolean first = true;
            for (CustomContentSpan span : list) {
                // Ranges already adjusted in the first pass are applied here; any range outside
                // the final text is skipped, not applied.
                if (span.start < 0 || span.end < 0 || span.end < span.start || span.end > spannableStringBuilder.length()) {
                    continue;
                }
                if (first) {
                    first = false;
                    spannableStringBuilder.setSpan(new CustomColorSpan(ResUtil.getColor(R.color.accent_red_color)), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(new CustomColorSpan(ResUtil.getColor(R.color.accent_red_color)), span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Only the first line gets the larger size; without a newline no size span is added.
        int firstLineEnd = spannableStringBuilder.toString().indexOf("\n");
        if (firstLineEnd != -1) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DpAndPxUtils.dpToPx(18f));
            spannableStringBuilder.setSpan(absoluteSizeSpan, 0, firstLineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Drawable drawableV = ResUtil.getDrawable(R.drawable.icon_vip_mini);
        // The icon is as tall as the text size, and its width is scaled to keep the drawable's
        // aspect ratio. For example, with a text size of 42px and an intrinsic size of 60x30
        // (width x height), the width is 42/30*60 = 84px.
        int height = (int) (textView.getTextSize() * 1.0f);
        int iconWidth = (int) ((float) height / (float) drawableV.getIntrinsicHeight() * (float) drawableV.getIntrinsicWidth());
        int leftMargin = DpAndPxUtils.dpToPx(3f);
        // Insets the icon by 3dp on each side; the bounds are widened by the same 6dp so the image
        // itself is not squeezed.
        Drawable drawable = new InsetDrawable(drawableV, leftMargin, 0, leftMargin, 0);
        drawable.setBounds(0, 0, iconWidth + 2 * leftMargin, height);
        SpanUtil.Builder builder = new SpanUtil.Builder(spannableStringBuilder);
        builder.append("\n");
        // The "[icon]" placeholder text is covered by the image span, so only the icon shows.
        builder.appendWithSpans("[icon]", new VerticalImageSpan(drawable));
        builder.appendWithSpans(vipText, new CustomColorSpan(ResUtil.getColor(R.color.accent_red_color)));
        return builder.getText();
    }

    /**
     * Sizes an avatar grid. Fewer than three items get 82dp per item and one column each; for
     * example, 2 items give 164dp and 2 columns. If that width reaches the screen width, the grid
     * fills its parent instead. Three or more items fill the parent with four columns. A count of
     * 0 yields width 0 and 0 columns.
     */
    public static void handleAvatarGridWidth(GridView avatarGrid, int count) {
        if (count < 3) {
            int extraWidth = DpAndPxUtils.dpToPx(82f);
            int width = extraWidth * count;
            if (width < SystemUtils.getScreenWidth()) {
                avatarGrid.getLayoutParams().width = width;
            } else {
                avatarGrid.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            avatarGrid.requestLayout();
            avatarGrid.setNumColumns(count);
        } else {
            avatarGrid.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            avatarGrid.requestLayout();
            avatarGrid.setNumColumns(4);
        }
    }

    /**
     * 显示对应的跳转的辅助建议按钮
     */
    public static void handleEmptyBtn(final Context context, SpanUtil.Builder sb, TextView view, int fromType) {
        // Suggestions are checked in order of priority: a profile under 70 percent complete comes
        // first, then identity verification (any status other than 2), and otherwise posting.
        final int btnType;
        String content;
        final JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        // Without cached user info nothing is appended, so the caller's text has no suggestion.
        if (userInfo == null) {
            return;
        }
        if (userInfo.profilePercent < 70) {
            btnType = 0;
            content = "去完善下资料";
        } else if (userInfo.idCardVerifyStatus != 2) {
            btnType = 1;
            content = "去认证身份";
        } else {
            btnType = 2;
            content = "去发动态";
        }
        sb.append("\n不妨");
        // Copies kept for the click handler; fromType values other than 1-3 fall back to "visit".
        final int capturedType = btnType;
        final int finalFromType = fromType;
        String finalContent = content;
        sb.appendWithSpans(finalContent, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Map<String, String> param = new HashMap();
                String fromStr = "visit";
                switch (finalFromType) {
                    case 1 :
                        fromStr = "visit";
                        break;
                    case 2 :
                        fromStr = "liked";
                        break;
                    case 3 :
                        fromStr = "praised";
                        break;
                }
                param.put("from", fromStr);
                // btnType 0 reaches the default branch and opens the profile detail editor.
                switch (capturedType) {
                    case 1: // 认证
                        Postcard postcard = Router.build("verify", "/center");
                        postcard.withSerializable("user_page_info_key", userInfo);
                        postcard.navigate(context);
                        AnchorUtil.trackEvent("recent0_click_identify", param);
                        break;
                    case 2 : // 发布
                        PublishContentFragment.toPublishFragment(context);
                        AnchorUtil.trackEvent("recent0_click_post", param);
                        break;
                    default:// 资料
                        Bundle launchArgs = new Bundle();
                        launchArgs.putString("userId", userInfo.userId);
                        launchArgs.putSerializable("user_info", userInfo);
                        Intent i = SingleFragmentHelper.createIntentByName(context,
                                ProfileDetailFragment.class.getName(),
                                "ProfileDetailFragment",
                                launchArgs, null, BaseFragmentActivity.class);
                        ((FragmentActivity) context).startActivityForResult(i, new ResultAction() {
                            @Override
                            public void onResult(int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK) {
                                    UserInfoManager.getManager().loadUserPageInfo();
                                }
                            }
                        });
                        AnchorUtil.trackEvent("recent0_click_information", param);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Red and underlined, so the suggestion reads as a link.
                ds.setColor(ResUtil.getColor(R.color.accent_red_color));
                ds.setUnderlineText(true);
            }
        });
        // "活跃下" is added only for the posting suggestion.
        if (btnType == 2) {
            sb.append("活跃下");
        }
        sb.append("，会更受欢迎哦");
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows or hides the blurred content area only; the header and empty view are handled
     * separately.
     */
    private void hideContent(boolean hide) {
        if (hide) {
            mBlurContentView.setVisibility(View.GONE);
        } else {
            mBlurContentView.setVisibility(View.VISIBLE);
        }
    }

    private void jumpToBuyVip() {
        // Opens the VIP product page with fixed source tags, so purchases can be attributed to
        // this screen.
        VipMemberProductFragment.startWithBuyFrom(getActivity(), "Visitor", "1", "svip_lastest_visitor");
    }

    /**
     * Requests page 1 of 10 visitors. Ten is one header visitor plus the nine that
     * VisitorPhotoAdapter can show. Without a network it only shows a toast, so no loading
     * indicator is left on.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            CustomToast.showShortToast(R.string.net_err);
            return;
        }
        showLoading(true);
        String pageSize = "10";
        String pageIndex = "1";
        HTRetrofitApi.getService().getLatestVisitors(pageSize, pageIndex, "0", "0")
                .compose(SchedulerProvider.ioToMainTransformer())
                .subscribe(new SingleObserver<JSONVisitor>() {
                    @Override
                    public void onSuccess(JSONVisitor jsonVisitor) {
                        showLoading(false);
                        if (jsonVisitor.isSuccess()) {

                            // If the server says the user is now VIP, it sends bridge event 1087
                            // and returns without touching any view or mBean.
                            if (jsonVisitor.vip == 1) {
                                // VIP 标识更新了,需要通知
                                SFBridgeManager.send(1087, true);
                                return;
                            }

                            // mBean must be set before bindAvatarLayout, because building each
                            // avatar view reads mBean.totalSize.
                            mBean = jsonVisitor;
                            if (jsonVisitor.visitors != null && jsonVisitor.visitors.size() > 1) {
                                // 第一个访客显示头像, 其余模糊
                                JSONVisitor.Visitor visitor = jsonVisitor.visitors.get(0).visitor;
                                updateHeadView(visitor);
                                // Passing true replaces the previous visitors, so a reload never
                                // doubles the list.
                                mPhotoAdapter.updateVisitors(jsonVisitor.visitors.subList(1, jsonVisitor.visitors.size()), true);
                                bindAvatarLayout(mPhotoAvatarLayout, mPhotoAdapter);
                                hideContent(false);
                                mNumberTv.setText(getHighlightTips(mNumberTv, jsonVisitor.detailText,
                                        ResUtil.getString(R.string.vip_visitor_buy_desc)));
                                mEmptyFl.setVisibility(View.GONE);
                            } else if (jsonVisitor.visitors != null && jsonVisitor.visitors.size() > 0) {
                                // 只有一个访客
                                JSONVisitor.Visitor visitor = jsonVisitor.visitors.get(0).visitor;
                                updateHeadView(visitor);
                                hideContent(true);
                                mEmptyFl.setVisibility(View.GONE);
                            } else {
                                // 没有访客
                                mEmptyFl.setVisibility(View.VISIBLE);
                                hideContent(true);
                            }
                        } else {
                            // A response that fails its own success check only shows an error
                            // toast; the current views stay as they are.
                            ToastUtils.showBaseErrorToast(jsonVisitor);
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        showLoading(false);
                        CustomToast.showToastImmediately(getActivity(), R.string.common_error);
                    }
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to the base fragment's addDisposable.
                        addDisposable(d);
                    }
                });
    }

    /**
     * Adds the bell icon under ACTION_VISITOR_NOTIFY, choosing the drawable from the switch state,
     * then gives it a 10dp right margin.
     */
    private void setActionBarVisitorNotifyState(boolean enable) {
        if (getActionBarHelper() != null) {
            getActionBarHelper().addActionIcon(ACTION_VISITOR_NOTIFY, "", enable ? R.drawable.visitor_notify_enable : R.drawable.visitor_notify_disable);
            ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams) getActionBarHelper().getActionView(ACTION_VISITOR_NOTIFY).getLayoutParams();
            layoutparams.setMargins(0, 0, dp2px(10), 0);
        }
    }

    /**
     * Fills the header with one visitor; a null visitor leaves the header as it was. The
     * HeadViewBean is stored under visitor.id, the same id later passed to
     * HeadViewWrapper.showSmall for the avatar.
     */
    private void updateHeadView(JSONVisitor.Visitor visitor) {
        if (visitor == null) {
            return;
        }
        HeadViewBean headViewBean = new HeadViewBean(visitor.avatar, visitor.avatarBox, visitor.sex);
        HeadDataMonitorHelper.getInstance().putHeadViewBean(visitor.id, headViewBean);
        mHeadContainerView.setVisibility(View.VISIBLE);
        LinearLayout creditInfoContainer = (LinearLayout) mHeadContainerView.findViewById(R.id.user_credit_info);
        CreditViewUtils.CreditBean.Builder creditBuilder = new CreditViewUtils.CreditBean.Builder();
        creditBuilder.setName(visitor.name);
        creditBuilder.setVipType(visitor.vipType);
        creditBuilder.setCheckZmcredit(visitor.isCheckZmcredit);
        creditBuilder.setCreditRating(visitor.creditRating);
        CreditViewUtils.bindCreditView(creditInfoContainer, creditBuilder.build());

        // Tapping the row opens the message conversation with this visitor.
        mHeadContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment.getPostCard(visitor.id, visitor.name).navigate(getActivity());
            }
        });
        HeadView imageView = (HeadView) mHeadContainerView.findViewById(R.id.avatar_image);
        HeadViewWrapper.showSmall(visitor.id, imageView, 5);
        L.info(TAG, "method->bindView imageView: " + imageView.hashCode() + " uid: " + visitor.id + " vipName: " + visitor.name);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps are ignored, so the profile page opens once.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putString("user_id", visitor.id);
                args.putString("user_name", visitor.name);
                args.putString("from_index", "laifangliebiao");
                Intent i = SingleFragmentHelper.createIntentByName(getActivity(),
                        NewProfileFragment.class.getName(),
                        "NewProfileFragment",
                        args, null, BaseFragmentActivity.class);
                getActivity().startActivity(i);
            }
        });
        ((TextView) mHeadContainerView.findViewById(R.id.age)).setText(visitor.age + "岁");
        ((TextView) mHeadContainerView.findViewById(R.id.height)).setText(visitor.height + "cm");
        ((TextView) mHeadContainerView.findViewById(R.id.degree)).setText(ProfileMapUtils.getDegreeText(getActivity(), visitor.education));
        ((TextView) mHeadContainerView.findViewById(R.id.salary)).setText(ProfileMapUtils.getIncomeRangeText(getActivity(), visitor.salary));
        // Shows a "1" badge when the visitor is not marked as visited; the badge view is optional
        // in the layout.
        View aVoid = mHeadContainerView.findViewById(R.id.unread_text_visitors);
        if (aVoid != null) {
            if (!visitor.visited) {
                ((TextView) aVoid).setText("1");
                aVoid.setVisibility(View.VISIBLE);
            } else {
                aVoid.setVisibility(View.GONE);
            }
        }

        // userIsOnline must be a numeric string, because Integer.parseInt throws on anything else;
        // a value above 0 counts as online.
        imageView.showOnlineStatus(Integer.parseInt(visitor.userIsOnline) > 0, 0);
        TextView time = (TextView) mHeadContainerView.findViewById(R.id.time);
        time.setTextColor(ResUtil.getColor(R.color.accent_red_color));
        time.setText(visitor.prettyTime);
    }

    /**
     * Runs on every exit path. It clears the visitor red point and the stored unread visitor
     * count, then lets BackHandler decide from the fragment arguments. It returns true when
     * BackHandler handled the back itself.
     */
    public boolean handleBack() {
        RedPointManager.getInstance().clear(RedPointActualType.VISITOR);
        MessageDataApi.clearUnreadForTypeAsync(getActivity(), "visitor");
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    @Override
    public void initViews(View rootView) {
        getActionBarHelper().setBackTextRes(R.string.visitors);
        getActionBarHelper().setLeftIconVisible(true);
        TextView buyVipButton = (TextView) rootView.findViewById(R.id.buy_vip_bt);
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        boolean isBoy = userInfo != null && userInfo.isMale();
        // A missing user info counts as not male, so the female button text is used.
        buyVipButton.setText(isBoy ? R.string.vip_buy_btn_male : R.string.vip_buy_btn_female);
        buyVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();
                Map<String, String> param = new HashMap(1);
                param.put("from", "visit");
                AnchorUtil.trackEvent("recent_buy_VIP", param);
            }
        });
        mBlurContentView = rootView.findViewById(R.id.loving_nvip_content);
        mHeadContainerView = rootView.findViewById(R.id.loving_nvip_header);
        // Removes the ALIGN_LEFT rule from the header's message line.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHeadContainerView.findViewById(R.id.message_line).getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
        mEmptyFl = (FrameLayout) rootView.findViewById(R.id.empty_fl);
        mEmptyFl.addView(createEmptyView(LayoutInflater.from(getActivity())));
        mNumberTv = (TextView) rootView.findViewById(R.id.tv_text);
        mPhotoAvatarLayout = rootView.findViewById(R.id.photo_avatar_layout);
        // 屏幕高度不足时压缩上边距
        boolean isMatch = true;
        int defaultHeight = (int) (DpAndPxUtils.dpToPx(92f) * 6.8f);
        if (defaultHeight < SystemUtils.getScreenHeight()) {
            isMatch = false;
        }
        if (isMatch) {
            ((ViewGroup.MarginLayoutParams) mNumberTv.getLayoutParams()).topMargin = 0;
            mNumberTv.requestLayout();
        }
        mPhotoAvatarLayout.setPadding(mPhotoAvatarLayout.getPaddingLeft(), DpAndPxUtils.dpToPx(isMatch ? 5f : 20f),
                mPhotoAvatarLayout.getPaddingRight(), mPhotoAvatarLayout.getPaddingBottom());
        mPhotoAdapter = new VisitorPhotoAdapter();
        // Every tap on the blurred avatar area leads to the VIP purchase page.
        mPhotoAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToBuyVip();
                Map<String, String> param = new HashMap(1);
                param.put("from", "visit");
                AnchorUtil.trackEvent("recent_click_unlockarea", param);
            }
        });
    }

    @Override
    public void onActionClick(int actionId, int j) {
        switch (actionId) {
            case ACTION_VISITOR_NOTIFY :
                if (getContext() == null) {
                    break;
                }
                // Flips the stored state and shows the progress dialog until the server answers.
                boolean enable = notifierSwitchManager.getSwitch("settings_visit_enabled", false);
                enable = !enable;
                dialog.show();
                notifierSwitchManager.setSwitch("settings_visit_enabled", enable, new NotifierSwitchManager.Callback() {
                    @Override public void onError(int code, String message) {
                        // A detached fragment has no context, so the late callback does nothing.
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        ToastUtils.showErrorMessageToast(getContext(), message);
                    }
                    @Override public void onSuccess(boolean value) {
                        if (getContext() == null) {
                            return;
                        }
                        dialog.dismiss();
                        CustomToast.showThrottledShortToast(getContext(), value ? R.string.visitor_notify_enable_toast : R.string.visitor_notify_disable_toast);
                        // The icon follows the value the server returned, not the one that was
                        // requested.
                        setActionBarVisitorNotifyState(value);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override public void onBackClick() {
        // The default back handling runs only when handleBack did not handle it.
        if (!handleBack()) {
            super.onBackClick();
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    @Nullable
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the view later.
        View rootView = inflater.inflate(R.layout.visitor_nvip_fragment, null);
        return rootView;
    }

    /**
     * Order matters here. The switch manager must exist before the bell icon reads it. initViews
     * creates the adapter and views that loadData fills. The progress dialog is created here,
     * before any action click can use it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setBackTextRes(R.string.visitors);
        getActionBarHelper().setLeftIconVisible(true);
        notifierSwitchManager = NotifierSwitchManager.getInstance(getContext());
        RedPointManager.getInstance().clear(RedPointActualType.VISITOR);
        setActionBarVisitorNotifyState(notifierSwitchManager.getSwitch("settings_visit_enabled", false));
        int gender = GenderUtils.getGender();
        int actionBarIcon = gender == 1 ? R.drawable.avatar_fate_women : R.drawable.avatar_fate_man;
        ImgUtils.decodeResourceSafe(getActivity().getResources(), actionBarIcon);
        initViews(view);
        loadData();
        dialog = new CustomProgressDialog(getContext());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        AnchorUtil.onEvent("recent_visit_enter");
    }

    /**
     * Builds the small avatar views from the visitors after the first. bindAvatarLayout places
     * them in rows, so getItem and getItemId are never used.
     */
    class VisitorPhotoAdapter extends BaseAdapter {

        private List<JSONVisitor.VisitorContainer> visitors = new ArrayList<>();

        public VisitorPhotoAdapter() {
        }

        /**
         * With clearAll true the list is replaced; otherwise the new visitors are appended.
         */
        public void updateVisitors(List<JSONVisitor.VisitorContainer> visitors, boolean clearAll) {
            if (clearAll) {
                this.visitors.clear();
            }
            this.visitors.addAll(visitors);
        }

        @Override
        public int getCount() {
            // At most nine avatars are shown, to fit the three rows of three.
            int num = visitors.size();
            if (num > 9) {
                num = 9;
            }
            return num;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_photo_item, parent, false);
            }
            View avatarItem = convertView.findViewById(R.id.avatar_item);
            ImageView civ = (ImageView) convertView.findViewById(R.id.civ);
            JSONVisitor.VisitorContainer bean = visitors.get(position);
            // A null entry or visitor keeps the inflated placeholder image.
            if (bean != null && bean.visitor != null) {
                Builder builder = ImageLoaderApi.Default.fromContext(getActivity());
                builder.setUrl(bean.visitor.avatar);
                builder.setThumbnail(true);
                builder.setCenterCrop(true);
                builder.into(civ);
            }
            TextView tvText = (TextView) convertView.findViewById(R.id.tv_text);
            ImageView ivHeart = (ImageView) convertView.findViewById(R.id.iv_heart);
            int totalSize = mBean.totalSize;
            // The last shown cell becomes a "more" tile when the server total exceeds nine. The
            // total is rounded down to tens, so 57 shows "50+". The tile gets a translucent grey
            // circle, a red ring with 3dp padding, and a heart icon.
            if (position == getCount() - 1 && totalSize > 9) {
                tvText.setText(totalSize / 10 * 10 + "+");
                int color = Color.parseColor("#66cbcbcb");
                tvText.setBackground(ShapeUtil.createRounded(color, avatarItem.getLayoutParams().width / 2.0f));
                int padding = DpAndPxUtils.dpToPx(3f);
                civ.setPadding(padding, padding, padding, padding);
                civ.setBackgroundResource(R.drawable.visitor_avatar_red_bg);
                tvText.setVisibility(View.VISIBLE);
                ivHeart.setVisibility(View.VISIBLE);
            } else {
                civ.setPadding(0, 0, 0, 0);
                civ.setBackground(null);
                tvText.setVisibility(View.GONE);
                ivHeart.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
