/*
 * Shows a horizontal row of guard entries, one inflated item per entity, each with a nick, a round
 * avatar and tag icons. setItems rebuilds the whole row from a list, and createItemView fills each
 * item and binds a click to it. That click reports the item's index and entity to the single
 * listener set through setOnItemClickListener. The avatar display options are built once in the
 * constructor and shared by every item.
 */
package com.netease.vshow.android.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.GuardEntity;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;

import java.util.List;

public class GuardView extends LinearLayout {
	private DisplayImageOptions avatarOptions;
	private OnItemClickListener onItemClickListener;
	private Context context;

	@SuppressLint("NewApi")
	public GuardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(LinearLayout.HORIZONTAL);
		// One placeholder drawable covers an empty URI, a failed load and the loading state, and
		// loaded avatars are cached both in memory and on disk.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.live_float_guard_avatar)
				.showImageOnFail(R.drawable.live_float_guard_avatar)
				.showImageOnLoading(R.drawable.live_float_guard_avatar).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public GuardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuardView(Context context) {
		this(context, null);
	}
	
	public void setItems(List<GuardEntity> items) {
		// A null list leaves the current items untouched, while an empty list clears the row; any
		// other list replaces every child, so positions restart at 0.
		if(items != null)
		{
			removeAllViews();
			int position = 0;
			for(final GuardEntity next: items)
			{
				// position is the item's index in the list and is captured by its click handler;
				// for example, the third entity reports position 2.
				addView(createItemView(position, next));
				position++;
			}
		}
	}

	private View createItemView(final int position, final GuardEntity next) {
		View view = View.inflate(context, R.layout.live_float_guard_view, null);
		TextView nick = (TextView) view.findViewById(R.id.live_float_guard_nick);
		CircleImageView avatarView = (CircleImageView)view.findViewById(R.id.live_float_guard_avatar);
		ImageView tag = (ImageView)view.findViewById(R.id.live_float_guard_tag);
		ImageView kingTag = (ImageView)view.findViewById(R.id.live_float_guard_king_tag);
		// Only princes get the king tag image and the visible king tag; other items keep whatever
		// their layout declares.
		if(next.isGuardPrince())
		{
			tag.setImageResource(R.drawable.live_float_guard_king);
			kingTag.setVisibility(View.VISIBLE);
		}
		if(next.getAvatar() != null)
		{
			// The URL comes from ImageUrlBuilder with the fixed arguments 100, 100 and 0. A null
			// avatar skips loading, so the view keeps its layout image.
			ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(next.getAvatar(), 100, 100, 0), avatarView, avatarOptions);
		}
		

		// The tag icon is made visible, and the nick recoloured, only for a non-empty nick.
		if(next.getNick() != null && !next.getNick().equals(""))
		{
			nick.setText(next.getNick());
			tag.setVisibility(View.VISIBLE);
			nick.setTextColor(context.getResources().getColor(R.color.live_float_nick_color));
		}
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after setItems still
				// receives clicks; clicks made while none is set are dropped.
				if(onItemClickListener != null)
				{
					onItemClickListener.onItemClick(position, next);
				}
			}
		});
		return view;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}



	public interface OnItemClickListener {
		public void onItemClick(int position, GuardEntity guardEntity);
	}
}
