/*
 * Feeds a list of topic sections to a list view. Each row shows the section name, a topic count, a
 * user count with an icon, a network image and a divider that is hidden on the last row. Tapping a
 * row opens TopicListFragment in a BaseFragmentActivity, passing list_type 3 and the section's id
 * and name. setSections replaces the backing list, and a null list shows as empty.
 */
package com.netease.huatian.module.publish.topic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

/**
 * 话题列表的Adapter。
 * 
 */
public class SectionListAdapter extends BaseAdapter {

	/**
	 * setSections only stores the reference, so the caller must notify the list view to redraw.
	 */
	private ArrayList<JSONTopicSection> sections;

	public void setSections(ArrayList<JSONTopicSection> sections) {
		this.sections = sections;
	}

	@Override
	public int getCount() {
		return sections == null ? 0 : sections.size();
	}

	@Override
	public Object getItem(int position) {
		// The list view only asks for positions below getCount, so sections is not null when this
		// runs.
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// Falls back to the application context, which is why the click handler may need
		// FLAG_ACTIVITY_NEW_TASK.
		if (context == null) {
			context = AppUtil.getApplication();
		}
		ViewHolder mHolder;

		final JSONTopicSection section = (JSONTopicSection) getItem(position);
		// Recycled rows reuse the ViewHolder stored in their tag instead of looking views up
		// again.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.topic_section_item, null);
			mHolder.nameView = (TextView) convertView.findViewById(R.id.text1);
			mHolder.countView = (TextView) convertView.findViewById(R.id.text2);
			mHolder.userCountView = (TextView) convertView.findViewById(R.id.text3);
			mHolder.iconView = (ImageView) convertView.findViewById(R.id.section_img);
			mHolder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		bindView(context, section, mHolder, position);

		// The listener is replaced on each bind so that a recycled row opens the section it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				AnchorUtil.report(context, "topic", "topic_class_click");
				Bundle para = new Bundle();
				para.putInt("list_type", 3);
				para.putString("section_id", section.sectionId);
				para.putString("section_name", section.sectionName);
				Intent intent = SingleFragmentHelper.createIntentByName(context, TopicListFragment.class.getName(), "TopicListFragment",
						para, null, BaseFragmentActivity.class);
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// or startActivity throws.
				if (context instanceof Application) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private void bindView(Context context, JSONTopicSection section, ViewHolder holder, int position) {
		holder.nameView.setText(section.sectionName);
		// Sections with an empty id or "-1" get a different count string and the view icon instead
		// of the discuss icon.
		if (!TextUtils.isEmpty(section.sectionId) && !"-1".equals(section.sectionId)) {
			holder.countView.setText(context.getString(R.string.topic_count, HTUtils.formatNumber(section.topicCount)));
			holder.userCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_discuss, 0, 0, 0);
			holder.userCountView.setText(HTUtils.formatNumber(section.totalUserCount));
		} else {
			holder.countView.setText(context.getString(R.string.jonarl_formate_1, HTUtils.formatNumber(section.topicCount)));
			holder.userCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_view, 0, 0, 0);
			holder.userCountView.setText(HTUtils.formatNumber(section.totalUserCount));
		}
		// The icon size is 50dp in pixels. For example, a screen density of 2.0 gives 100 px for
		// both width and height.
		int size = Utils.dipToPx(context, 50.0F);

		NetworkImageFetcher.displayImageWithFlag(section.photoUrl, holder.iconView, R.drawable.defalt_logo_round, size, size, true);
		L.log(this, "xie pos" + position + "getc" + getCount());
		// Example: with 5 sections, only position 4 hides its divider. The else branch is needed
		// because a recycled row may arrive with its divider hidden.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
	}

	private class ViewHolder {
		public TextView nameView;
		public TextView countView;
		public TextView userCountView;
		public ImageView iconView;
		public View divider;
	}
}
