/*
 * A frame view for picking and showing an ID card image. Tapping the view while no path is set
 * asks the listener to pick one; once setIdCardPath gets a non-empty path, the image is loaded
 * from it and shown with a half-transparent watermark and a delete button. The delete button
 * clears the path, which hides the image again.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

public class IdCardUploadView extends FrameLayout {

	private String idCardPath;
	private ImageView idCardView;
	private TextView tipView;
	private ImageView waterMark;
	private FrameLayout imageLayout;
	private Button deleteButton;
	private IdCardUploadClickListener clickListener;

	public IdCardUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.view_id_upload, this, true);
		tipView = (TextView) findViewById(R.id.mIdCardViewTv);
		idCardView = (ImageView) findViewById(R.id.mIdCardView);
		waterMark = (ImageView) findViewById(R.id.mWaterMark);
		waterMark.setAlpha(0.5f);
		imageLayout = (FrameLayout) findViewById(R.id.imageLayout);
		deleteButton = (Button) findViewById(R.id.mDeleteImageButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing goes through setIdCardPath so the image area and delete button are
				// hidden along with the path.
				setIdCardPath(null);
			}
		});
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener == null){
					return;
				}
				
				// Taps only ask for a new image while none is set; with an image shown, only the
				// delete button reacts.
				if(TextUtils.isEmpty(idCardPath)){
					clickListener.onIdCardClick();
				}
			}
		});
	}

	public String getIdCardPath() {
		return idCardPath;
	}

	/**
	 * A null or empty path hides the image area as INVISIBLE, keeping its space in the layout,
	 * while the delete button becomes GONE.
	 */
	public void setIdCardPath(String idCardpath) {
		this.idCardPath = idCardpath;
		if (TextUtils.isEmpty(idCardpath)) {
			imageLayout.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.GONE);
		} else {
			// The path is handed to the image loader as a URL, so it must be in a form that loader
			// accepts.
			ImageLoaderApi.Default.fromUrl(idCardPath).into(idCardView);
			imageLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	public void setIdCardUploadClickListener(IdCardUploadClickListener listener) {
		clickListener = listener;
	}

	public void setTip(String tip) {
		if (tipView != null) {
			// String.valueOf turns a null tip into the text "null" rather than clearing the view.
			tipView.setText(String.valueOf(tip));
		}
	}

	public void setTip(int res) {
		if (tipView != null) {
			tipView.setText(res);
		}
	}

	public interface IdCardUploadClickListener {

		public void onIdCardClick();
	}
}
