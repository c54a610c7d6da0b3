/*
 * Backs a grid of picked images in which each image tile can be deleted and, while editable and
 * below maxCount, one extra tile at the end shows an add image. Taps on any tile go to
 * StartActivityListener with the tile position and the current image count. Deletes remove the
 * image from the list passed in, since the adapter holds that same list, and then redraw the grid.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class TracePeopleAdapter extends BaseAdapter {

	private class ViewHolder {
		public ImageView publishImage; // 图片
		public Button deleteButton; // 删除按钮
	}

	private Context context;

	private int maxCount;
	private ArrayList<ImageBean> images = new ArrayList<ImageBean>(); // 图片列表

	/**
	 * When false, delete buttons and the add tile are hidden; the change shows after the next
	 * notifyDataSetChanged.
	 */
	private boolean editable = true;
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public TracePeopleAdapter(Context context, ArrayList<ImageBean> images,
		int colunms, int maxCount) {
		this.context = context;
		this.maxCount = maxCount;
		this.images = images;
	}

	public void setImages(ArrayList<ImageBean> imagesSet) {
		this.images = imagesSet;
	}

	public interface StartActivityListener {
		public void StartActivityMethod(int position, int imagesize);
	}
	
	public void setStartActivityListener(StartActivityListener startActivityListener) {
		this.startActivityListener = startActivityListener;
	}

	private StartActivityListener startActivityListener;

	@Override
	public int getCount() {
		// Example with maxCount 9: 3 images while editable give 4 tiles (the last is the add
		// tile), 9 or more images give 9 tiles with no add tile, and 3 images when not editable
		// give 3.
		if(images.size() >= maxCount){
			return maxCount;
		}else if(editable) {
			return images.size() + 1;
		}else {
			return images.size();

		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.trace_people_edit_adapter_layout, null);
			holder.publishImage = (ImageView) convertView
					.findViewById(R.id.publish_image);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions past the end of the image list are the add tile, which never shows a delete
		// button.
		if (position < images.size()) {
			holder.publishImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (editable) {
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.GONE);

			}
			NetworkImageFetcher.displayImageWithFlag(images.get(position).getPath(), holder.publishImage,
					R.color.custom_bg_grey, Utils.dipToPx(context, 40), Utils.dipToPx(context, 40), true);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
			holder.publishImage.setImageResource(R.drawable.lovestory_add);
		}

		// Listeners are set on every bind because a reused view's captured position changes. The
		// size check skips the add tile.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position < images.size()) {
					images.remove(position);
				}
				notifyDataSetChanged();
			}
		});

		// The listener must be set before any tile is tapped; for the add tile the position it
		// receives equals images.size().
		holder.publishImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityListener.StartActivityMethod(position,
						images.size());
			}
		});

		// Only the last possible slot gets right padding as well as left padding.
		if (position == maxCount - 1) {
			convertView.setPadding(Utils.dipToPx(context, 13), 0, Utils.dipToPx(context, 13), 0);
		}else {
			convertView.setPadding(Utils.dipToPx(context, 13), 0, 0, 0);
		}

		return convertView;
	}
}
