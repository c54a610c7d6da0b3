/*
 * Backs a list of VIP privileges in which each row is a VipBean whose type picks its layout:
 * "string" rows show a group heading and "privilege" rows show one privilege with icon, title, a
 * one-line description and divider lines. Rows are appended through addItem, and getView reuses a
 * recycled view only when its tag matches the row type before bindItemView fills it. Tapping a
 * privilege row opens a detail screen with that privilege's title and URL.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSNOPrivilege;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class VipMemberPrivilegeListAdapter extends BaseAdapter
{
    Context context;
    /**
     * Rows in display order; the position given to getView, bindItemView and openPrivilegeDetail
     * indexes straight into this list.
     */
    ArrayList<VipBean> beans = new ArrayList<VipBean>();
    NetworkImageFetcher imageFetcher;

    /**
     * One row: type "string" carries a CharSequence in data, type "privilege" carries a
     * JSNOPrivilege; isLast is only read for privilege rows.
     */
    public static class VipBean
    {
        String type;
        Object data;
        //该组的最后一条
        boolean isLast = false;
    }

    public VipMemberPrivilegeListAdapter(Context context)
    {
        this.context = context;
        // Built once per adapter with a bitmap decoded from the avatar resource, and shared by
        // every privilege icon.
        imageFetcher = new NetworkImageFetcher(context,
                ImgUtils.decodeResourceSafe(context.getResources(), MessageUtils.getAvatarResId(context)));
    }

    public void addItem(VipBean bean)
    {
        beans.add(bean);
    }

    @Override
    public int getCount()
    {
        return null == beans ? 0 : beans.size();
    }

    @Override
    public Object getItem(int i)
    {
        return null;
    }

    @Override
    public long getItemId(int i)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        VipBean bean = beans.get(position);
        // The tag set below records the type a view was inflated for, so a heading view is never
        // handed to a privilege row or the reverse.
        if (view != null && Utils.isStringEqualSafe(bean.type, ((String) view.getTag())))
        {

            // A reused view that still has a parent is detached before it is returned.
            ViewGroup group = ((ViewGroup) view.getParent());
            if (group != null)
            {
                group.removeView(view);
            }
            bindItemView(view, position);
            return view;
        }
        else
        {
            // Only "string" and "privilege" get a layout; for any other type view stays null,
            // bindItemView matches neither branch, and null is returned.
            view = null;
            if (Utils.isStringEqualSafe("string", bean.type))
            {
                view = LayoutInflater.from(context).inflate(R.layout.base_vip_foot_layout, null);
            }
            else if (Utils.isStringEqualSafe("privilege", bean.type))
            {
                view = LayoutInflater.from(context).inflate(
                        R.layout.base_vip_intrudction_privilege_new_item_, null);
            }
            bindItemView(view, position);
            if (null != view)
            {
                view.setTag(bean.type);
            }
            return view;
        }
    }

    /**
     * 分别处理不同item
     */
    private void bindItemView(View view, final int position)
    {
        VipBean bean = beans.get(position);
        if (Utils.isStringEqualSafe("string", bean.type))
        {
            L.log(context, "string data333 " + bean.data + "," + position);
            ((TextView) view.findViewById(R.id.text)).setText((CharSequence) bean.data);

            // The layout's padding is saved under R.id.text on first bind because position 0
            // overwrites it with zeros; a heading view first bound at position 0 and later reused
            // at position 4 gets its saved padding back instead of staying at zero.
            Object padding = view.getTag(R.id.text);
            if (padding == null)
            {
                padding = new int[]{view.getPaddingLeft(), view.getPaddingTop(),
                        view.getPaddingRight(), view.getPaddingBottom()};
                view.setTag(R.id.text, padding);
            }
            int[] p = (int[]) padding;
            if (position == 0)
            {
                view.setPadding(0, 0, 0, 0);
            }
            else
            {
                view.setPadding(p[0], p[1], p[2], p[3]);
            }
        }
        else if (Utils.isStringEqualSafe("privilege", bean.type))
        {
            JSNOPrivilege privilege = (JSNOPrivilege) bean.data;
            if (null != privilege)
            {
                ((TextView) view.findViewById(R.id.name)).setText(privilege.title);
                ((TextView) view.findViewById(R.id.content)).setText(privilege.desc);
                ((TextView) view.findViewById(R.id.content)).setLines(1);
                // The position is captured, so a click looks up the row in beans when it happens.
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        openPrivilegeDetail(position, "1");
                    }
                });
                final ImageView imageivew = (ImageView) view.findViewById(R.id.icon);
                imageFetcher.display(privilege.icon, imageivew);

                View line = view.findViewById(R.id.privilage);

                View LongLine = view.findViewById(R.id.line_long);
                View ShortLine = view.findViewById(R.id.line_short);
                // The last privilege of a group shows the long divider and the R.id.privilage view
                // and hides the short one; other rows do the opposite, so a group of three shows
                // short, short, long.
                if(bean.isLast){
                    ShortLine.setVisibility(View.GONE);
                    LongLine.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }else{
                    ShortLine.setVisibility(View.VISIBLE);
                    LongLine.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }

                ImageView indicator = (ImageView) view.findViewById(R.id.arrow);
                // VipMemberPrivilegeListFragment sets this flag to false for every privilege, so
                // rows it builds show the arrow.
                if(privilege.notShowIndicator){
                    indicator.setVisibility(View.GONE);
                }else{
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void openPrivilegeDetail(int position, String detailPosition)
    {
        VipBean bean = beans.get(position);
        // Only privilege rows open a detail; title and contentUrl come from the JSNOPrivilege, and
        // VipMemberListItemFragment is hosted in a BaseFragmentActivity started from the adapter's
        // context.
        if (Utils.isStringEqualSafe("privilege", bean.type))
        {
            Bundle bundle = new Bundle();
            JSNOPrivilege jsnoPrivileges = (JSNOPrivilege) bean.data;
            bundle.putString("title", jsnoPrivileges.title);

            bundle.putString("contentUrl", jsnoPrivileges.url);
            Intent intent = SingleFragmentHelper.createIntentByName(context,
                    VipMemberListItemFragment.class.getName(), "VipMemberListItemFragment", bundle,
                    null, BaseFragmentActivity.class);
            context.startActivity(intent);
        }
    }

}
