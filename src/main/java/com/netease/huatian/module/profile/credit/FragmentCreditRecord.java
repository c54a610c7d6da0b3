/*
 * Lists the user's credit record entries. onViewCreated starts the loader and shows a spinner.
 * onCreateLoader returns a CreditFragment.CreditLoader whatever the id. onLoadFinished turns each
 * entry into a row map for SimpleAdapter, and shows empty-state text when the load fails or yields
 * no entries.
 */
package com.netease.huatian.module.profile.credit;

import android.os.Bundle;
import com.netease.huatian.common.utils.view.ResUtil;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONCreditRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.netease.huatian.common.utils.DateUtils;

public class FragmentCreditRecord extends BaseJsonLoaderFragment {

    private TextView mEmptyView;
    private ListView listView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before the loader starts, so listView and mEmptyView are set by the
        // time onLoadFinished uses them.
        initViews(view);
        startLoader(10, null);
        showLoading(true);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credit_base_layout, null);
        return view;
    }

    @Override
    public void initViews(View v) {
        getActionBarHelper().setTitle(ResUtil.getString(R.string.my_credit_record));
        mEmptyView = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.credit_list);
    }

    @Override
    public Loader<JSONBase> onCreateLoader(int id, Bundle args) {
        CreditFragment.CreditLoader creditLoader = new CreditFragment.CreditLoader(getActivity());
        return creditLoader;
    }

    @Override
    public void onLoadFinished(Loader<JSONBase> loader, JSONBase result) {
        showLoading(false);
        // The cast assumes CreditLoader yields a JSONCreditRecord. A null result passes the cast
        // and leads to the empty view.
        JSONCreditRecord bean = (JSONCreditRecord) result;
        if (bean != null && bean.isSuccess()) {
            List<Map<String, Object>> listMap = getData(bean);
            // getData never returns null, so in practice this fires only when the record list is
            // empty.
            if (listMap == null || listMap.size() == 0) {
                showEmptyView();
                return;
            }
            listView.setVisibility(View.VISIBLE);
            // The key array and the id array pair up by position: "img" to R.id.img, "content" to
            // R.id.content, "time" to R.id.time. These keys must match the ones getData writes.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), listMap,
                    R.layout.credit_item_layout, new String[]{"img", "content", "time"},
                    new int[]{R.id.img, R.id.content, R.id.time});
            listView.setAdapter(adapter);
        } else {
            showEmptyView();
        }
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.setText(R.string.no_credit_record_temp);
    }

    /**
     * Builds one row map per entry and assumes dataList is non-null. The drawable is chosen by
     * operationType: 1 picks credit_up, and any other value, such as 0 or 2, picks credit_down.
     * The resource id is stored as an Integer, which SimpleAdapter binds to an ImageView.
     * createdTime is formatted as relative time by DateUtils.formatTimeAgo.
     */
    private List<Map<String, Object>> getData(JSONCreditRecord bean) {
        List<Map<String, Object>> listMap = new ArrayList<>();
        for (int i = 0; i < bean.dataList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", bean.dataList.get(i).operationType == 1 ? R.drawable.credit_up : R.drawable.credit_down);
            map.put("content", bean.dataList.get(i).content);
            map.put("time", DateUtils.formatTimeAgo(bean.dataList.get(i).createdTime));
            listMap.add(map);
        }
        return listMap;
    }
}
