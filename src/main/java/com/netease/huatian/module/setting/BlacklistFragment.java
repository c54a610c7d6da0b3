/*
 * Shows the user's blacklist as a paged list and lets entries be opened or removed. Each onResume
 * resets the paging state and starts the loader. BlacklistLoader posts the current timestamp and
 * page size and parses a JSONBlacklist. onLoadFinished stores the returned timestamp and total,
 * replaces or appends rows, and decides whether the footer offers more. OnScrollHelper calls
 * loadMoreData near the list's end, reusing the same loader in append mode. A long press removes
 * an entry through BlackListRemoveTask, which calls the profile API off the main thread and then
 * deletes the row by user id.
 */
package com.netease.huatian.module.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBlacklist;
import com.netease.huatian.jsonbean.JSONBlacklist.User;
import com.netease.huatian.module.message.OnScrollHelper;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;
import com.netease.huatian.widget.dialog.CustomProgressDialog;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置-黑名单
 */
public class BlacklistFragment extends BaseJsonLoaderFragment implements
        OnScrollHelper.LoadMoreListener {
    private static final String TAG = BlacklistFragment.class.getSimpleName();
    private ListView mBlacklistListView;
    private BlacklistAdapter mBlacklistAdapter;
    /**
     * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private List<User> mUserList;
    private View mBlacklistEmptyView;

    private CustomProgressDialog mProgressDialog;

    private static final String TIMESTAMP = "timestamp";
    private static final String SIZE = "size";
    /**
     * Rows requested per page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Paging cursor sent to the server: 0 asks for the first page, and each successful load
     * replaces it with the timestamp from the response.
     */
    private long mGetTimestamp;
    /**
     * Total entries reported by the server, compared with the number of loaded rows to decide
     * whether more pages remain.
     */
    private int mTotalSize;
    /**
     * Read in onViewCreated and used by the adapter to pick the avatar placeholder.
     */
    private int mGender;
    private OnScrollHelper mOnScrollHelper;

    private View mLoadMoreView;
    private View mMoreLoadingView;
    private TextView mMoreTextView;
    /**
     * True when the next result should be appended instead of replacing the list; set by
     * loadMoreData and cleared in onResume.
     */
    private boolean isLoadMore = false;

    private final static int BLACKLIST_LOADER = 0;

    /**
     * 允许加载更多
     */
    private void setCanLoadMore(boolean canLoadMore) {
        // Keeps the scroll helper's trigger and the footer's visibility in step. A caller that
        // wants the footer shown without further loading must make it visible again afterwards.
        mOnScrollHelper.setCanLoadMore(canLoadMore);
        mLoadMoreView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initViews(View mRootView) {
        getActionBarHelper().setTitle(getString(R.string.blacklist));
        mBlacklistEmptyView = mRootView.findViewById(R.id.blacklist_empty_text);
        mBlacklistEmptyView.setVisibility(View.GONE);

        mBlacklistListView = (ListView) mRootView
                .findViewById(R.id.blacklist_list_view);

        // The footer is built once, gets 40 dp of bottom padding converted to pixels, and stays
        // hidden until a load result decides its state.
        mLoadMoreView = View.inflate(getActivity(),
                R.layout.auto_load_more_layout, null);
        mLoadMoreView.setPadding(mLoadMoreView.getPaddingLeft(),
                mLoadMoreView.getPaddingTop(),
                mLoadMoreView.getPaddingRight(),
                Utils.dipToPx(getActivity(), 40));
        mMoreLoadingView = mLoadMoreView.findViewById(R.id.more_loading);
        mMoreTextView = (TextView) mLoadMoreView.findViewById(R.id.more_text);
        mMoreTextView.setText(getString(R.string.base_loading_more));
        mLoadMoreView.setVisibility(View.GONE);

        // Added as not selectable and with no data, so it sits after the user rows and their list
        // positions match mUserList indexes.
        mBlacklistListView.addFooterView(mLoadMoreView, null, false);

        mUserList = new ArrayList<User>();

        mBlacklistAdapter = new BlacklistAdapter(getActivity(),
                R.layout.blacklist_list_view_item, mUserList);
        mBlacklistListView.setAdapter(mBlacklistAdapter);

        mOnScrollHelper = new OnScrollHelper(getActivity(), this);

        mBlacklistListView.setOnScrollListener(mOnScrollHelper);

        mBlacklistListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Ignores rapid repeat taps so one tap opens one profile page.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The profile page gets the tapped user's id as a string under user_id.
                        bundle.putString("user_id",
                                String.valueOf(mUserList.get(position).id));
                        Intent intent = SingleFragmentHelper.createIntentByName(
                                getActivity(),
                                NewProfileFragment.class.getName(),
                                "NewProfileFragment",
                                bundle, null, BaseFragmentActivity.class);
                        startActivity(intent);
                    }
                });

        mBlacklistListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, final int position, long id) {

                        CustomDialog mCustomDialog = new CustomDialog(
                                getActivity());
                        mCustomDialog
                                .setItems(
                                        new String[] { getString(R.string.blacklist_remove) },
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // position was fixed when the menu opened; the entry
                                                // at that index is read only when the menu item is
                                                // chosen.
                                                User user = mUserList
                                                        .get(position);
                                                if (null != user) {
                                                    // Both the user id and the row index go as strings.
                                                    // The index comes back only on success, and the row
                                                    // with that user id is then removed locally.
                                                    new BlackListRemoveTask()
                                                            .execute(
                                                                    String.valueOf(user.id),
                                                                    String.valueOf(position));
                                                }
                                            }
                                        });
                        mCustomDialog.show();

                        // Returning true keeps the long press from also firing the item click.
                        return true;
                    }
                });

        mProgressDialog = new CustomProgressDialog(getActivity());
        // Not cancelable, so the dialog stays up until a load or removal finishes and dismisses
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void loadMoreData() {
        // Append mode: the loader is built with the cursor stored from the last successful page.
        isLoadMore = true;
        startLoader(BLACKLIST_LOADER, null);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.blacklist_fragment_layout,
                container, false);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first page, with timestamp 0, total 0 and
        // replace mode.
        if (null != mProgressDialog) {
            mProgressDialog.show();
        }
        isLoadMore = false;
        mGetTimestamp = 0;
        mTotalSize = 0;
        startLoader(BLACKLIST_LOADER, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gender is read here, before the list is set up; loading more stays off until a load
        // result turns it on.
        mGender = GenderUtils.getGender();
        initViews(view);
        setCanLoadMore(false);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(final int id, Bundle args) {
        Loader<JSONBase> loader = null;
        switch (id) {
        case BLACKLIST_LOADER:
            // The current mGetTimestamp is read when the loader is created; an unknown id returns
            // null.
            loader = new BlacklistLoader(getActivity(), mGetTimestamp,
                    PAGE_SIZE);
            break;
        default:
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
        super.onLoadFinished(loader, result);
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
        if (loader instanceof BlacklistLoader) {
            // 黑名单查询结果
            if (result instanceof JSONBlacklist && result.isSuccess()) {
                JSONBlacklist data = (JSONBlacklist) result;
                // The cursor and total are stored before any rows change, so the next loadMoreData
                // continues after this page.
                mGetTimestamp = data.timestamp;
                mTotalSize = data.totalSize;
                // In replace mode the old rows are dropped first; a load-more result keeps them
                // and adds the new page after them.
                if (!isLoadMore) {
                    mUserList.clear();
                    mBlacklistAdapter.notifyDataSetChanged();
                }
                // A total of 0 shows the empty view and turns paging off.
                if (mTotalSize == 0) {
                    mBlacklistEmptyView.setVisibility(View.VISIBLE);
                    setCanLoadMore(false);
                } else {
                    mBlacklistEmptyView.setVisibility(View.GONE);
                    mUserList.addAll(data.userList);
                    mBlacklistAdapter.notifyDataSetChanged();

                    // Example with PAGE_SIZE 20 and a total of 45: after the first page size is
                    // 20, and after the second 40, both below 45, so the footer keeps the loading
                    // text. After the third page size is 45, which is not below 45, so the footer
                    // switches to the no-more text.
                    int size = mUserList.size();

                    if (mTotalSize > size) {
                        setCanLoadMore(true);
                        mMoreLoadingView.setVisibility(View.VISIBLE);
                        mMoreTextView.setText(getString(R.string.base_loading_more));
                    } else {
                        // setCanLoadMore(false) hides the footer, so the next line shows it again
                        // to carry the no-more message while the scroll trigger stays off.
                        setCanLoadMore(false);
                        mLoadMoreView.setVisibility(View.VISIBLE);
                        mMoreLoadingView.setVisibility(View.GONE);
                        mMoreTextView
                                .setText(getString(R.string.topic_no_more));
                    }
                }
            } else { // 黑名单查询失败
                // The loader returns null when the response body was empty.
                if (null == result) {
                    L.error(TAG, "result is null");
                } else {
                    CustomToast.showThrottledShortText(getActivity(), result.apiErrorMessage);
                    L.error(TAG, result.apiErrorMessage);
                }

                // After a failure, the empty view shows only if no entries are listed. Entries
                // already shown are kept.
                if (mUserList.isEmpty()) {
                    mBlacklistEmptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 移出黑名单
     */
    private class BlackListRemoveTask extends AsyncTask<String, Void, Integer> {
        /**
         * Set from the first parameter in the background step and read in onPostExecute to find
         * the row to delete.
         */
        private String mUserId;

        @Override
        protected Integer doInBackground(String... params) {
            mUserId = params[0];
            HashMap<String, Object> result = ProfileDataApi
                    .cancelBlackingFriends(getActivity(), params[0]);
            // Only code 1 counts as success, and a missing code reads as 0. On success the row
            // index passed as the second parameter is returned; otherwise null is returned.
            if (HashMapUtils.getInt(result, "code", 0) == 1) {
                return Integer.valueOf(params[1]);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result != null) {
                CustomToast.showThrottledShortToast(getActivity(),
                        R.string.blacklist_remove_success);
                // Removes the first row whose id matches the removed user instead of using the
                // returned index, so a list reloaded in the meantime still loses the right row. If
                // no row matches, nothing is removed.
                for (int i = 0; i < mUserList.size(); i++) {
                    if (String.valueOf(mUserList.get(i).id).equals(mUserId)) {
                        mUserList.remove(i);
                        break;
                    }
                }
                mBlacklistAdapter.notifyDataSetChanged();
                // Removing the last row shows the empty view and turns paging off.
                if (mUserList.isEmpty()) {
                    mBlacklistEmptyView.setVisibility(View.VISIBLE);
                    setCanLoadMore(false);
                }
            } else {
                CustomToast.showThrottledShortToast(getActivity(),
                        R.string.blacklist_remove_fail);
            }
            if (null != mProgressDialog)
                mProgressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background call and dismissed in onPostExecute whether the removal
            // succeeded or failed.
            if (null != mProgressDialog) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Static, so the loader holds no reference to the fragment; it takes its cursor and page size
     * through the constructor.
     */
    private static class BlacklistLoader extends BaseAsyncTaskLoader<JSONBase> {
        private long mTimestamp;
        private int mPageSize;

        public BlacklistLoader(Context context, long timestamp, int pageSize) {
            super(context);
            mTimestamp = timestamp;
            mPageSize = pageSize;
        }

        @Override
        public JSONBase loadData() {
            Context context = getContext();
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The form sends the value of Utils.getUserId as access_token, plus timestamp and
            // size; the first page sends timestamp 0 and size 20.
            params.add(new BasicNameValuePair(
                    "access_token", Utils.getUserId(context)));
            params.add(new BasicNameValuePair(TIMESTAMP, String
                    .valueOf(mTimestamp)));
            params.add(new BasicNameValuePair(SIZE, String
                    .valueOf(mPageSize)));
            String resultString = HttpUtils.postFormLegacy(context,
                    ApiUrls.BLACKLIST, params);

            // An empty response yields null, which onLoadFinished handles as a failure.
            if (!TextUtils.isEmpty(resultString)) {
                JSONBlacklist result = GsonUtil
                        .fromJson(resultString,
                                JSONBlacklist.class);
                return result;
            }
            return null;
        }
    }

    /**
     * 黑名单Adapter
     */
    private class BlacklistAdapter extends ArrayAdapter<User> {
        private LayoutInflater mInflater;
        private int mLayoutResId;

        public BlacklistAdapter(Context context, int resource,
                List<User> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
            mLayoutResId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder = null;
            // View holder pattern: child views are looked up once per inflated row and reused on
            // recycled rows through the view's tag.
            if (null == convertView) {
                convertView = mInflater.inflate(mLayoutResId, parent, false);
                ImageView avatar = (ImageView) convertView
                        .findViewById(R.id.avatar);
                TextView name = (TextView) convertView.findViewById(R.id.name);
                TextView time = (TextView) convertView.findViewById(R.id.time);
                myViewHolder = new MyViewHolder(avatar, name, time);
                convertView.setTag(myViewHolder);
            }
            myViewHolder = (MyViewHolder) convertView.getTag();
            User user = getItem(position);
            if (null != user) {
                // When mGender is 1 the women avatar drawable is the placeholder, otherwise the
                // man one; it shows until the image loads.
                int placeHolder = (mGender == 1) ? R.drawable.avatar_fate_women
                        : R.drawable.avatar_fate_man;
                Builder builder = ImageLoaderApi
                	.Default
                        .fromUrl(Utils.httpsToHttp(user.avatar));
                	builder.setPlaceholderId(placeHolder);
                	builder.into(myViewHolder.mAvatar);
                myViewHolder.mName.setText(user.nickName);
                // The time line is the blacklist prefix string followed by the time text supplied
                // by the server.
                myViewHolder.mTime.setText(getString(R.string.blacklist_prefix).concat(user.prettyBlackTime));
            }
            return convertView;
        }

    }

    /**
     * Holds the three child views of one row.
     */
    private class MyViewHolder {
        public ImageView mAvatar;
        public TextView mName;
        public TextView mTime;

        public MyViewHolder(ImageView avatar, TextView name, TextView time) {
            mAvatar = avatar;
            mName = name;
            mTime = time;
        }
    }

}
