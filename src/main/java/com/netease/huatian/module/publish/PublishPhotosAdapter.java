/*
 * Backs a grid of picked images and videos, showing one tile per held item plus a trailing "add"
 * tile while fewer than maxCount items are held. getView inflates one of three layouts chosen by
 * senderMode and voteMode, loads each item's path through the shared image loader Builder, and
 * wires each tile. The delete button removes the item from the list, calls the delete listener and
 * redraws the grid. Tapping a tile opens a video preview, the photo picker (add tile) or the photo
 * preview, always handing over the same list. The list given to the constructor or setImages is
 * held by reference, so the caller and the adapter share it.
 */
package com.netease.huatian.module.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.publish.pickphotos.ImageBean;
import com.netease.huatian.module.publish.pickphotos.PickPhotosFragment;
import com.netease.huatian.module.publish.pickphotos.PickPhotosPreviewFragment;
import com.netease.huatian.module.video.VideoPreviewFragment;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.ArrayList;

public class PublishPhotosAdapter extends BaseAdapter {

	private ArrayList<ImageBean> images = new ArrayList<ImageBean>();
	private Context context;
	private int maxCount;
	private Builder imageBuilder;
	private OnDeleteClickListener deleteListener;
	private boolean senderMode = false;
	private boolean voteMode = false;
	
	public interface OnDeleteClickListener {
		public void onDeleteClick();
	}

	public PublishPhotosAdapter(Context context, ArrayList<ImageBean> list, int defaultImage,
			int max) {
		super();
		this.context = context;
		this.maxCount = max;
		setImages(list);
		imageBuilder = ImageLoaderApi.Default.fromContext(context);
	}

	private void refreshImages() {
		onImagesChanged();
	}
	
	public void setSenderMode(boolean mode){
		senderMode = mode;
	}


	@Override
	public int getCount() {
		// Count includes the add tile only while below the cap: with maxCount 9 and 4 images this
		// gives 5 tiles; with 9 or more images it gives exactly 9, so there is no add tile and any
		// items past the ninth are not shown.
		return images.size()>=maxCount?maxCount:images.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is picked only when a view is first inflated, so a recycled view keeps its
		// original layout even if senderMode changes later.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			if(senderMode){
				convertView = inflater.inflate(
						R.layout.base_media_sender_image_item, null);
			}else if(voteMode){
				convertView = inflater.inflate(
						R.layout.publish_vote_image_grid_item, null);
			}else{
			convertView = inflater.inflate(
					R.layout.publish_grid_image_layout, null);
			}
			holder.image = (ImageView) convertView
					.findViewById(R.id.publish_image);
			// findViewById returns null when the inflated layout lacks an id, which is why
			// playIcon and durationText are null-checked before use below.
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.iv_play);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.video_duration);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean isVideo = false;
		// Positions at or past images.size() are the add tile.
		if (position >= images.size()) {
			holder.deleteButton.setVisibility(View.GONE);
			if(holder.durationText != null && holder.playIcon != null){
				holder.durationText.setVisibility(View.GONE);
				holder.playIcon.setVisibility(View.GONE);
			}
			if(!senderMode){
				holder.image.setImageResource(R.drawable.lovestory_add);
			}else{
				//图片选择器中添加照片按钮
				holder.image.setScaleType(ImageView.ScaleType.CENTER);
				holder.image.setImageResource(R.drawable.media_sender_add_pic_ic);
				holder.image.setBackgroundResource(R.drawable.media_sender_add_pic_bg);
			}
		} else {
			// The scale type is reset here because a recycled view may have been the sender-mode
			// add tile, which sets CENTER.
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.deleteButton.setVisibility(View.VISIBLE);
			ImageBean bean = images.get(position);
			isVideo = bean.isVideo();
			imageBuilder.setUrl(bean.getPath());
			imageBuilder.into(holder.image);
			if(holder.durationText != null && holder.playIcon != null){
				if(isVideo){
					// The duration is in milliseconds and formatElapsedTime takes seconds: 75000
					// ms becomes 75 s and shows as "01:15".
					holder.durationText.setText(DateUtils.formatElapsedTime(bean.getDuration()/1000L));
					holder.durationText.setVisibility(View.VISIBLE);
					holder.playIcon.setVisibility(View.VISIBLE);
				}else{
					holder.durationText.setVisibility(View.GONE);
					holder.playIcon.setVisibility(View.GONE);
				}
			}
		}
		// A new listener is attached on every bind so that it captures this call's position rather
		// than the one from when the view was recycled. The bounds check covers the add tile,
		// whose delete button is hidden.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position < images.size()) {
					images.remove(position);
				}
				if (deleteListener != null) {
					deleteListener.onDeleteClick();
				}
				notifyDataSetChanged();
			}
			
		});
		// Anonymous classes can only read effectively final locals, and isVideo is reassigned
		// above, so a final copy is taken.
		final boolean isVideoCopy = isVideo;
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isVideoCopy){
					ImageBean bean = images.get(position);
					// The context must be a BaseFragmentActivity or the cast fails; the preview is
					// started for a result with request code 4.
					Intent intent = SingleFragmentHelper.createIntentByName(context, VideoPreviewFragment.class.getName(), "VideoPreviewFragment", VideoPreviewFragment.createArguments(2, bean.getPath(), bean), null, BaseFragmentActivity.class);
					((BaseFragmentActivity) context).startActivityForResult(intent, 4);
				}else{				
					// The add tile opens the picker with the current list and cap, using request
					// code 1002.
					if (position >= images.size()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("choose_data_list", images);
						bundle.putInt("max_image_num", maxCount);
						Intent intent = SingleFragmentHelper.createIntentByName(context, PickPhotosFragment.class.getName(), "PickPhotosFragment", bundle, null, BaseFragmentActivity.class);
						((BaseFragmentActivity) context).startActivityForResult(intent, 1002);
						return;
					}
					Bundle mBundle = new Bundle();
					mBundle.putInt("index", position);
					mBundle.putInt("max_image_num", maxCount);
					mBundle.putSerializable("choose_data_list", images);
					PickPhotosPreviewFragment.setImageListData(images);
					mBundle.putBoolean("can_choose_data", false);
					Intent intent = SingleFragmentHelper.createIntentByName(context, PickPhotosPreviewFragment.class.getName(), "PickPhotosPreviewFragment", mBundle, null, BaseFragmentActivity.class);
					((BaseFragmentActivity) context).startActivity(intent);
				}
												
			}
		});
		return convertView;
	}
	
	public void setMaxCount(int count) {
		maxCount = count;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener l) {
		deleteListener = l;
	}

	/**
	 * refreshImages only reaches the empty onImagesChanged, so a caller replacing the list after
	 * the grid is shown has to call notifyDataSetChanged itself.
	 */
	public void setImages(ArrayList<ImageBean> list) {
		images = list;
		refreshImages();
	}

	private class ViewHolder {
		public ImageView image;
		public Button deleteButton;
		public ImageView playIcon;
		public TextView durationText;
	}

	private void onImagesChanged() {
	}
}
