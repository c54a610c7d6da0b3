/*
 * Loads the VIP privilege list for the "type" argument and turns the result into adapter rows.
 * onCreate registers the fragment as its BaseFragmentActivity host's content and starts loader 1
 * with a bundle holding only the type; getNetLoader supplies a VipPrivilegeLoad, and
 * handleNetLoadResult flattens its privilege groups into heading and privilege rows before
 * switching state. The cursor and load-more hooks do nothing.
 */
package com.netease.huatian.module.trade;

import android.database.Cursor;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseListLoaderFragment;
import com.netease.huatian.jsonbean.JSNOPrivilege;
import com.netease.huatian.jsonbean.JSNOPrivilegeGroup;
import com.netease.huatian.jsonbean.JSNOPrivileges;

import java.util.HashMap;

public class VipMemberPrivilegeListFragment extends BaseListLoaderFragment
{

    @Override
    protected Loader<Cursor> getCursorLoader(Bundle bundle)
    {
        return null;
    }

    @Override
    protected void handleCursorLoadResult(Cursor cursor)
    {

    }

    @Override
    protected Loader<HashMap<String, Object>> getNetLoader(Bundle bundle)
    {
        return new VipMemberLoaders.VipPrivilegeLoad(getActivity(), bundle);
    }

    @Override
    protected void handleNetLoadResult(HashMap<String, Object> param)
    {
        // A null or empty map ends in state 1 with the adapter untouched; any non-empty map ends
        // in state 2, even without a "privileges" entry.
        if (null == param || param.size() == 0)
        {
            onStateChanged(1);
            return;
        }
        else
        {
            JSNOPrivileges jsnoPrivileges = (JSNOPrivileges) param.get("privileges");
            if (jsnoPrivileges != null)
            {

                // Each group adds one "string" row with its title, then one "privilege" row per
                // privilege, with isLast only on the final one; group A with two privileges and B
                // with one give five rows: A, p1, p2 (last), B, p3 (last). Rows are appended to
                // whatever the adapter already holds.
                for (int i = 0; i < jsnoPrivileges.privilegeGroups.size(); i++)
                {
                    JSNOPrivilegeGroup group = jsnoPrivileges.privilegeGroups.get(i);
                    VipMemberPrivilegeListAdapter.VipBean groupBean = new VipMemberPrivilegeListAdapter.VipBean();
                    groupBean.type = "string";
                    groupBean.data = group.groupTitle;
                    ((VipMemberPrivilegeListAdapter) mAdapter).addItem(groupBean);

                    for (int j = 0; j < group.privileges.size(); j++)
                    {
                        JSNOPrivilege privilege = group.privileges.get(j);
                        // Forced to false so every privilege row shows its arrow indicator.
                        privilege.notShowIndicator = false;
                        VipMemberPrivilegeListAdapter.VipBean bean = new VipMemberPrivilegeListAdapter.VipBean();
                        bean.type = "privilege";
                        bean.data = privilege;
                        if(j == group.privileges.size() - 1)
                            bean.isLast = true;
                        else
                            bean.isLast = false;
                        ((VipMemberPrivilegeListAdapter) mAdapter).addItem(bean);
                    }
                }
            }
            ((VipMemberPrivilegeListAdapter) mAdapter).notifyDataSetChanged();
            onStateChanged(2);
        }
    }

    @Override
    protected Loader<HashMap<String, Object>> getMoreLoader(Bundle bundle)
    {
        return null;
    }

    @Override
    protected void handleMoreLoadResult(HashMap<String, Object> param)
    {

    }

    @Override
    public void initAdapter()
    {
        // Created only once; later calls keep the same adapter and its rows.
        if (mAdapter == null)
        {
            mAdapter = new VipMemberPrivilegeListAdapter(getActivity());
        }
    }

    @Override
    public void initList()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((BaseFragmentActivity) getActivity()).setContentFragment(this);
        // getArguments must be non-null here; a missing "type" key reads as 0.
        int type = getArguments().getInt("type");
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        startMapLoader(1, bundle);

    }

    @Override
    public void setActionBar()
    {
        if (getActionBarHelper() != null)
        {
            getActionBarHelper().setTitle(ResUtil.getString(R.string.vip_paperrright));
        }
    }

}
