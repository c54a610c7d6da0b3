/*
 * Shows the account screen: a list of member privileges with a header card (avatar, member level,
 * coin balance, member-service row) and a footer of entry rows (get coins, invite, member paper,
 * gift exchange, more privileges). Showing the view or tapping the refresh action starts loader 1;
 * AccountInfoLoader fetches on a worker thread, and onLoadFinished stores the balance, then
 * updateView fills every view and sets the privilege adapter. Taps open other fragments, each
 * hosted in BaseFragmentActivity through SingleFragmentHelper intents. The loading flag and
 * balance are static, so every instance of this fragment shares them.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.fragment.SimpleWebFragment;
import com.netease.huatian.base.view.ActionClickListener;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.profile.ProfileTableUtils;
import com.netease.huatian.module.sns.InviteFragment;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.base.navi.SingleFragmentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.base.NumberUtils;

public class AccountFragment extends BaseLoaderFragment implements View.OnClickListener {

    /**
     * Every privilege row tap goes to vipAccess, whatever its position or id.
     */
    protected AdapterView.OnItemClickListener mGridViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            vipAccess();
        }
    };

    /**
     * Opens the member product page and clears the member-service "new" badge, both in preferences
     * and on screen. remainDays is the value from the last successful load, 0 before any. The
     * title is copied from the header card's title view, which updateView fills with
     * info.vipTitle.
     */
    public void vipAccess() {
        // 点击 消除new 的标示
        PrefHelper.putBoolean3("account_vip_new", false);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showButton", true);
        bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[5]);
        bundle.putInt("remainDays", mRemainDays);
        bundle.putString("title",
                (String) ((TextView) mVipMemberView.findViewById(R.id.title)).getText());
        startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                VipMemberProductFragment.class.getName(),
                VipMemberProductFragment.class.getSimpleName(), bundle, null,
                BaseFragmentActivity.class));
        mVipMemberView.findViewById(R.id.new_icon).setVisibility(View.GONE);
    }

    /**
     * Days left on the membership, copied from AccountInfo in updateView and forwarded to the
     * product page.
     */
    private int mRemainDays;

    /* 主视图 */
    private View mAvatarView;

    private ImageView mImageView;

    private TextView mLevelView;

    private TextView mBalanceView;

    /* 邀请 */
    private View mInviteView;

    private View mVipPaperView;
    /* 会员服务 */
    private View mVipMemberView;
    /* 华田币 */
    private View mBuyIconView;

    /* 很多会员特权 */
    private ListView mListView;

    private TextView mMoreIntro = null;

    private View mVipListView;

    /**
     * Action-bar slot holding the refresh control: initViews and onActionClick put a progress view
     * there, and updateView swaps it back to the refresh icon.
     */
    private final int ACCOUNT_REFRESH = 10;

    /**
     * Static, so it is shared across instances and outlives a recreated fragment; a load is
     * skipped while it is true, and onLoadFinished resets it.
     */
    private static boolean mIsLoading = false;

    /**
     * Static balance from the last successful load, passed as text to the get-coins page.
     */
    private static int mBalance = 0;

    private View mExchangeGiftView;

    /**
     * Runs once per view creation, from onCreateViewNR, and only builds views; data arrives later
     * through updateView.
     */
    @Override
    public void initViews(View parent) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.account));
        getActionBarHelper().setHomeAsUpEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The action slot starts as a progress view and stays so until a load ends with code 1.
        View actionBtnView = inflater.inflate(
                R.layout.index_refresh_actionbar_progress,
                (ViewGroup) getActionBarHelper().getActionContainer(), false);
        getActionBarHelper().setActionView(ACCOUNT_REFRESH, actionBtnView);

        mVipListView = parent.findViewById(R.id.vip_member_horizontal);

        mListView = (ListView) mVipListView.findViewById(R.id.vip_listview);

        mListView.setOnItemClickListener(mGridViewListener);

        // The header and footer are attached here, before updateView sets any adapter; older
        // platform versions reject addHeaderView once an adapter is set.
        View head = inflater.inflate(R.layout.vip_member_list_head, null);
        mAvatarView = head.findViewById(R.id.remind_coin_l);
        mImageView = (ImageView) head.findViewById(R.id.image);
        mLevelView = (TextView) head.findViewById(R.id.level);
        mBalanceView = (TextView) head.findViewById(R.id.balance);

        mVipMemberView = head.findViewById(R.id.vip_member_intro);
        mVipMemberView.setBackgroundResource(R.drawable.top_item_normal);
        mVipMemberView.findViewById(R.id.button).setOnClickListener(this);
        mVipMemberView.setOnClickListener(this);

        TextView alreadyText = (TextView) head.findViewById(R.id.head_text);
        alreadyText.setText(R.string.vip_member_function_intro);

        mListView.addHeaderView(head);

        View foot = inflater.inflate(R.layout.vip_member_list_foot, null);

        mBuyIconView = foot.findViewById(R.id.buy);
        // The get-coins badge starts hidden on every view creation, whatever is stored in
        // preferences.
        mBuyIconView.findViewById(R.id.new_icon).setVisibility(View.GONE);
        mBuyIconView.setOnClickListener(new ActionClickListener(getActivity(),
                this));

        mInviteView = foot.findViewById(R.id.invite);
        // The invite badge shows until the invite row is tapped, since onClick then stores false
        // under "invite_new"; with no stored value it defaults to true.
        if (PrefHelper.getBoolean2("invite_new", true)) {
            mInviteView.findViewById(R.id.new_icon).setVisibility(
                    View.VISIBLE);
        } else {
            mInviteView.findViewById(R.id.new_icon).setVisibility(
                    View.GONE);
        }
        mInviteView.setOnClickListener(this);

        mVipPaperView = foot.findViewById(R.id.vip_paper);
        mVipPaperView.setOnClickListener(this);

        mExchangeGiftView=foot.findViewById(R.id.exchange_gift);
        mExchangeGiftView.setOnClickListener(this);

        mMoreIntro = (TextView) foot.findViewById(R.id.more_intro);
        mMoreIntro.setText(R.string.vip_member_function_more);
        mMoreIntro.setTextColor(getResources().getColor(
                R.color.vip_member_function_more));
        mMoreIntro.setOnClickListener(this);
        mMoreIntro.setVisibility(View.VISIBLE);

        mListView.addFooterView(foot);

    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public AccountFragment() {

    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.module_trade_account,
                container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Member levels as sent in AccountInfo.vipLevel: 0 means no membership, and 7 and 8 choose the
     * avatar and background in updateView; any other value leaves those drawables as they were.
     */
    public static final int NOT_VIP = 0;
    public static final int VIP = 7;
    public static final int SVIP = 8;
    /**
     * Request code for the get-coins page; onActivityResult does nothing with it.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loader id 1; onCreateLoader ignores the id and always builds an AccountInfoLoader.
        if (!mIsLoading)
            startMapLoader(1, null);
    }

    /**
     * Refresh-action handler: viewId and position are ignored, a new load starts unless one is
     * marked in progress, and the progress view goes back into the refresh slot.
     */
    @Override
    public void onActionClick(int viewId, int position) {
        if (!mIsLoading)
            startMapLoader(1, null);
        View actionBtnView = LayoutInflater.from(getActivity()).inflate(
                R.layout.index_refresh_actionbar_progress,
                (ViewGroup) mActionBarView, false);
        getActionBarHelper().setActionView(ACCOUNT_REFRESH, actionBtnView);
    }

    private final int LOAD_ACCOUNT_INFO = 1;

    @Override
    public void onClick(View view) {
        // Dispatches by view id; several rows share one handler, and any id not listed is ignored.
        switch (view.getId()) {
        // The header's button and the member-service row both open the product page, then report
        // the same event.
        case R.id.button:
        case R.id.vip_member_intro: {
            vipAccess();
            AnchorUtil.report(getActivity(), "vipclickin", "会员服务页-开通会员");
            break;
        }
        case R.id.invite: {
            // Clearing "invite_new" keeps the invite badge hidden on later view creations.
            PrefHelper.putBoolean3("invite_new", false);
            AnchorUtil.report(getActivity(),"invite_vippage","invite_vippage");
            mInviteView.findViewById(R.id.new_icon).setVisibility(View.GONE);
            startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                    InviteFragment.class.getName(),
                    InviteFragment.class.getSimpleName(), null, null,
                    BaseFragmentActivity.class));
            break;
        }
        case R.id.vip_member_horizontal: {
            // 点击 消除new 的标示
            PrefHelper.putBoolean3("account_vip_new", false);
            // Profile field 44 holds the member level saved by updateView; parseInt falls back to
            // 0, so a missing or unparsable value counts as no membership. For example, a stored
            // "7" gives 7, which takes the upgrade branch.
            if (NumberUtils.parseInt(ProfileTableUtils.getProfileValue(getActivity(),
                                44), 0) == 0) {
                AnchorUtil.reportVipGuide(getActivity(), 5);

                Bundle bundle = new Bundle();
                bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[5]);
                bundle.putBoolean("showButton", true);
                bundle.putInt("remainDays", mRemainDays);
                bundle.putString("title", getString(R.string.open_vip));
                
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                        VipMemberProductFragment.class.getName(),
                        VipMemberProductFragment.class.getSimpleName(), bundle,
                        null, BaseFragmentActivity.class));
            } else {
                // A member gets the upgrade title only, with no vipfrom source and no showButton
                // flag.
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.upgrade_vip));
                bundle.putInt("remainDays", mRemainDays);
                startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                        VipMemberProductFragment.class.getName(),
                        VipMemberProductFragment.class.getSimpleName(), bundle,
                        null, BaseFragmentActivity.class));
            }
            mVipMemberView.findViewById(R.id.new_icon).setVisibility(View.GONE);
            break;
        }

        case R.id.buy: {
            // Only "invite_new1" is cleared here; initViews hides this badge anyway.
            PrefHelper.putBoolean3("invite_new1", false);
            mBuyIconView.findViewById(R.id.new_icon).setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            // The balance goes as a string, so 120 is sent as "120", with buy_service false.
            bundle.putString("balance", String.valueOf(mBalance));
            bundle.putBoolean("buy_service", false);
            // Started for a result under REQUEST_CODE, but the returned result is not read; the
            // balance on screen changes only on the next load.
            startActivityForResult(SingleFragmentHelper.createIntentByName(getActivity(),
                    GetCoinFragment.class.getName(),
                    GetCoinFragment.class.getSimpleName(), bundle, null,
                    BaseFragmentActivity.class), REQUEST_CODE);
            AnchorUtil.report(getActivity(), "coin_tasks",
                    "个人页获取花田币");
            break;
        }

        case R.id.vip_paper: {
            // Clears the paper badge flag before opening the paper page; the badge is also hidden
            // on screen afterwards.
            PrefHelper.putBoolean3("account_paper_new", false);
            startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                    VipMemberPaperFragment.class.getName(),
                    VipMemberPaperFragment.class.getSimpleName(), null,
                    null, BaseFragmentActivity.class));
            mVipPaperView.findViewById(R.id.new_icon).setVisibility(View.GONE);
            break;
        }

        case R.id.more_intro: {
            vipAccess();
            AnchorUtil.report(getActivity(), "vipclickin", "会员服务页-更多会员按钮");
            break;
        }

        case R.id.exchange_gift:{
            // Reports the tap, then opens the gift-exchange web page at ApiUrls.EXCHANGE_GIFT_URL,
            // tagged with bundle_type and key_from for the web fragment.
            AnchorUtil.report(view.getContext(),"couponcode","couponcode_vippage");
            Bundle bundle = new Bundle();
            bundle.putString("bundle_type", "exchange_type");
            bundle.putString("webview_url", ApiUrls.EXCHANGE_GIFT_URL);
            bundle.putString("key_from", "zhanghu");

            startActivity(SingleFragmentHelper.createIntentByName(getActivity(),
                    SimpleWebFragment.class.getName(),
                    SimpleWebFragment.class.getSimpleName(), bundle, null,
                    BaseFragmentActivity.class));
            break;
        }
        default:
            break;
        }
    }

    /**
     * Returns from the get-coins page leave this screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // id and args are ignored; every load runs AccountDataSource.fetch through the same loader
        // type.
        return new AccountInfoLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, Object>> loader,
            HashMap<String, Object> data) {
        // Cleared before the result is checked, so a failed load still lets the next refresh
        // start.
        mIsLoading = false;
        AccountDataSource.AccountInfo info = (AccountDataSource.AccountInfo) HashMapUtils
                .getObject(data, "result");
        // Only a result with code 1 updates anything; otherwise the views stay as they were and
        // the progress view stays in the action slot.
        if (info != null && info.code == 1) {

            mBalance = info.balance;
            // 本地保存花用币的数量
            FragmentActivity activity = getActivity();
            // Profile field 45 keeps the coin balance on the device: updateProfileValue is used
            // when nothing is stored yet, saveProfileValue otherwise.
            String balance = ProfileTableUtils.getProfileValue(activity, 45);
            if (Utils.isBlank(balance)) {
                ProfileTableUtils.updateProfileValue(activity, Utils.getSessionToken(activity),
                        45, String.valueOf(mBalance), 0);
            } else {
                ProfileTableUtils.saveProfileValue(activity, Utils.getSessionToken(activity),
                        45, String.valueOf(mBalance), 0);
            }

            updateView(info);
        }

    }

    /**
     * Fills the whole screen from one AccountInfo. Everything runs inside one try block, so an
     * exception stops every later step, including the adapter and the refresh icon, and is only
     * logged.
     */
    private void updateView(AccountDataSource.AccountInfo info) {
        try {
            ((TextView) mInviteView.findViewById(R.id.title))
                    .setText(R.string.invite_huatian);
            ((TextView) mExchangeGiftView.findViewById(R.id.title)).setText(R.string.exchange_gift_item);
            mRemainDays = info.remainDays;
            FragmentActivity activity = getActivity();
            // Saving the level to profile field 44 is what the member-row branch in onClick reads
            // later.
            ProfileTableUtils.saveProfileValue(activity, Utils.getSessionToken(activity),
                        44, String.valueOf(info.vipLevel), -1);

            // Levels 0, 7 and 8 each pick a matching avatar image and card background.
            if (info.vipLevel == NOT_VIP) {
                mImageView.setImageResource(R.drawable.account_avatar_no_vip);
                mAvatarView.setBackgroundResource(R.drawable.account_not_vip_bg_bitmap);
            } else if (info.vipLevel == VIP) {
                mImageView.setImageResource(R.drawable.account_avatar_vip);
                mAvatarView.setBackgroundResource(R.drawable.account_vip_bg_bitmap);
            } else if (info.vipLevel == SVIP) {
                mImageView.setImageResource(R.drawable.account_avatar_hvip);
                mAvatarView.setBackgroundResource(R.drawable.account_hvip_bg_bitmap);
            }

            if (Utils.isNotBlank(info.levelText)) {
                // 渲染前4个字体大和颜色
                SpannableString levelText = new SpannableString(info.levelText);
                // Enlarges characters 0 to 3 to 20dp. levelText needs at least 4 characters, or
                // setSpan throws and the catch skips the rest of updateView.
                levelText.setSpan(new AbsoluteSizeSpan(20, true), 0, 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the top level (8) also colors those four characters yellow.
                if (info.vipLevel == SVIP) {
                    levelText.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.m_yellow)), 0, 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mLevelView.setText(levelText);
            }
            // 渲染余额大小
            String balanceText = getString(R.string.huatian_balance,
                    info.balance);
            SpannableString balString = new SpannableString(balanceText);
            // Sets 14dp from index 6 up to but not including the last character, so the first six
            // characters and the last one keep their size. For a 12-character string, characters 6
            // to 10 change; the text must be at least 7 characters long.
            balString.setSpan(new AbsoluteSizeSpan(14, true), 6,
                    balanceText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mBalanceView.setText(balString);

            /* 会员服务 */
            ((TextView) mVipMemberView.findViewById(R.id.title))
                    .setText(info.vipTitle);

            ((TextView) mVipMemberView.findViewById(R.id.detail))
                    .setText(info.vipDetail);

            ((TextView) mVipMemberView.findViewById(R.id.detail))
                    .setVisibility(View.VISIBLE);

            ((TextView) mVipPaperView.findViewById(R.id.title))
                    .setText(R.string.paper);

            /* 会员服务结束 */
            ((Button) mVipMemberView.findViewById(R.id.button))
                    .setText(info.vipTitle);

            ((TextView) mBuyIconView.findViewById(R.id.title))
                    .setText(info.buyTitle);

            // 会员服务的最新标志
            mVipMemberView.findViewById(R.id.new_icon).setVisibility(View.GONE);
            mVipPaperView.findViewById(R.id.new_icon).setVisibility(View.GONE);

            mMoreIntro.setVisibility(View.VISIBLE);

            // A new adapter each load; a null vipItems list gives zero rows, leaving just the
            // header and footer.
            mListView.setAdapter(new VipItemAdapter(info.vipItems));
            // Replaces the progress view with the refresh icon, so the spinner stops only after a
            // successful, exception-free update.
            getActionBarHelper().setActionIcon(ACCOUNT_REFRESH, null,
                    R.drawable.ic_action_refresh);

        } catch (Exception e) {
            L.log(e);
        }
    }

    /**
     * Binds privilege items to rows by position only; getItem always returns null and getItemId
     * always returns 0, so callers cannot look rows up through them.
     */
    private class VipItemAdapter extends BaseAdapter {

        private ArrayList<AccountDataSource.AccountInfo.VipItemInfo> items;

        public VipItemAdapter(
                ArrayList<AccountDataSource.AccountInfo.VipItemInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows only its header and footer.
            return items == null ? 0 : items.size();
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
            final ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder tag; a recycled row
            // reuses the tag and skips the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.base_vip_intrudction_new_item_, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.name);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.icon);
                holder.newIconView = (TextView) convertView
                        .findViewById(R.id.new_icon);
                holder.buttonView = (ImageView) convertView
                        .findViewById(R.id.button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is relative to the items list; the ListView wraps this adapter and
            // skips header and footer rows.
            final AccountDataSource.AccountInfo.VipItemInfo item = items
                    .get(position);

            holder.nameView.setText(item.title);
            // The icon is requested at 38dp square in pixels, with a transparent placeholder until
            // it loads.
            int size = Utils.dipToPx(getActivity(), 38.0F);
            NetworkImageFetcher.displayImage(item.iconUrl, holder.iconView,
                    R.drawable.base_transparent, size, size);

            if (item.isNew) {
                holder.newIconView.setVisibility(View.VISIBLE);
            } else {
                holder.newIconView.setVisibility(View.GONE);
            }
            // Both listeners are reset on every bind, so a recycled row points at its current
            // item. The small button opens the product page, and the rest of the row opens that
            // item's own detail page.
            holder.buttonView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vipAccess();
                }
            });

            convertView
                    .setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            redirectToVipDetail(item);

                        }
                    });

            return convertView;
        }

        /**
         * Holds a row's looked-up child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public TextView nameView;
            public TextView newIconView;
            public ImageView iconView;
            public ImageView buttonView;
        }
    }

    /**
     * Opens the detail page for one privilege, passing its title and contentUrl.
     */
    public void redirectToVipDetail(
            AccountDataSource.AccountInfo.VipItemInfo item) {

        Bundle b = new Bundle();
        b.putString("title", item.title);
        b.putString("contentUrl", item.contentUrl);

        Intent intent = SingleFragmentHelper.createIntentByName(getActivity(),
                VipMemberListItemFragment.class.getName(),
                VipMemberListItemFragment.class.getSimpleName(), b, null,
                BaseFragmentActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Static nested loader, so it keeps no reference to the fragment; only its context goes to the
     * data source.
     */
    public static class AccountInfoLoader extends
            AsyncTaskLoader<HashMap<String, Object>> {

        @Override
        public HashMap<String, Object> loadInBackground() {

            // Runs on the loader's worker thread; the map returned must hold an AccountInfo under
            // "result", which onLoadFinished reads.
            return loadAccountInfo();

        }

        public AccountInfoLoader(Context context) {
            super(context);

        }

        public HashMap<String, Object> loadAccountInfo() {

            return AccountDataSource.fetch(getContext());

        }

    }
}
