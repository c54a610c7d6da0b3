/*
 * Shows a list of recommended apps fetched from the server and lets the user open each one or get
 * it. initViews builds the list with an empty AppAdapter and starts one asynchronous request. Its
 * callbacks hide the loading view and then either fill the adapter or show a failure message in
 * mContentText. Tapping a row or its button asks the PackageManager for a launch intent. If there
 * is none, the code falls back to the item's download link, or to the Google Play page on one
 * build channel. The image fetcher built in onCreate is shared by every row for icons.
 */
package com.netease.huatian.module.setting;

import android.content.ActivityNotFoundException;
import com.netease.huatian.common.utils.view.ResUtil;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.netease.huatian.base.Env;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONApp;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppsFragment extends BaseLoaderFragment implements
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private View mLoadingView;
    private TextView mContentText;
    private AppAdapter mAdapter;
    /**
     * Created in onCreate, which runs before the view exists, so getView can use it to load each
     * row's icon with the default bitmap as placeholder.
     */
    private NetworkImageFetcher mImageFetcher;

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recommend_apps_fragment_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActionBarHelper().setLeftIconVisible(true);
        getActionBarHelper().setTitle(ResUtil.getString(R.string.recommend_apps_fragment_title));
        initViews(view);
    }

    @Override
    public void initViews(View root) {
        mListView = (ListView) root.findViewById(R.id.listview);
        mLoadingView = root.findViewById(R.id.loading_layout);
        mContentText = (TextView) root.findViewById(R.id.content_text);
        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        NetApi<JSONApp> mGetAppInfoApi = new NetApi<JSONApp>() {

            @Override
            protected boolean onError(NetException exception) {
                // Replaces the spinner with the failure text; the base class's return value still
                // decides how the error is treated further.
                mContentText.setText(R.string.base_loading_failed);
                mContentText.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                return super.onError(exception);
            }

            @Override
            protected void onSuccess(JSONApp result) {
                mLoadingView.setVisibility(View.GONE);
                // A null body or a null infos list counts as failure; an empty list hides the
                // message and shows no rows.
                if (result != null && result.infos != null) {
                    mContentText.setVisibility(View.GONE);
                    mAdapter.addItems(result.infos);
                    // addItems only appends to the backing list, so the list view has to be told
                    // to redraw.
                    mAdapter.notifyDataSetChanged();
                } else {
                    mContentText.setText(R.string.base_loading_failed);
                    mContentText.setVisibility(View.VISIBLE);
                }
            }

        };
        // A page size of 1000 asks for the whole list in one request; no later pages are ever
        // requested here.
        mGetAppInfoApi.addParam("pageSize", "1000");
        mGetAppInfoApi.setUrl(ApiUrls.RECOMMEND_APPS);
        Net.executeAsync(mGetAppInfoApi);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        JSONApp.Info mInfo = mAdapter.getItem(position);
        String packageName = mInfo.packageName;
        PackageManager packageManager = getActivity().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // A null launch intent means the package has no launchable activity, and it is treated as
        // not installed.
        if (intent == null) {
            // Not installed.
            String channel = Env.getChannel(getActivity());
            // On this channel the store page is opened and the method returns early. On other
            // channels the item's downUrl is viewed through an ACTION_VIEW intent instead.
            if ("googleplay_huatian".equals(channel)) {
                Utils.openGooglePlayMarket(getActivity(), packageName);
                return;
            } else {
                String downloadUrl = mAdapter.getItem(position).downUrl;
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadUrl));
            }
        }
        // When no installed app can handle the intent, startActivity throws; the error is logged
        // and the tap does nothing else.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.error(e);
        }
    }

    class AppAdapter extends BaseAdapter {
        private List<JSONApp.Info> items = new ArrayList<JSONApp.Info>();

        @Override
        public JSONApp.Info getItem(int i) {
            return items.get(i);
        }

        public void addItems(List<JSONApp.Info> objects) {
            items.addAll(objects);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and every field, background and click listener below
            // is set again so a recycled row never shows its previous item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.recommend_apps_list_item, null);
            }
            ImageView myImageView = (ImageView) convertView
                    .findViewById(R.id.imageview);
            TextView titleTextView = (TextView) convertView
                    .findViewById(R.id.app_title);
            TextView contentTextView = (TextView) convertView
                    .findViewById(R.id.app_abstract);
            Button button = (Button) convertView.findViewById(R.id.button);
            final JSONApp.Info mInfo = getItem(position);
            mImageFetcher.display(mInfo.iconUrl, myImageView);
            titleTextView.setText(mInfo.appName);
            contentTextView.setText(mInfo.appDesc);
            final String packageName = mInfo.packageName;
            // The button background reflects install state only when the row is bound; it changes
            // after an install only once the row is drawn again.
            if (isAppInstalled(packageName)) {
                button.setBackgroundResource(R.drawable.open_button);
            } else {
                button.setBackgroundResource(R.drawable.download_button);
            }
            final String downUrl = mInfo.downUrl;
            // Unlike the row click, this listener always falls back to downUrl and has no
            // channel-specific store branch.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageManager packageManager = getActivity()
                            .getPackageManager();
                    Intent intent = packageManager
                            .getLaunchIntentForPackage(packageName);
                    if (intent == null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downUrl));
                    }
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        L.error(e);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed; it is caught
     * and logged, which leaves the result false.
     */
    public boolean isAppInstalled(String packageName) {
        boolean installed = false;
        try {
            PackageInfo info = getActivity().getPackageManager()
                    .getPackageInfo(packageName, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.error(e);
        }
        return installed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded once per fragment and handed to the fetcher as the image shown until an icon
        // finishes loading.
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.base_profile_icon_default_bg);
        mImageFetcher = new NetworkImageFetcher(getActivity(), defaultBitmap);
        mImageFetcher.setAutoLoad(true);
    }
}
