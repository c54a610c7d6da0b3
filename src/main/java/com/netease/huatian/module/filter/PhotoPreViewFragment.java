/*
 * Shows a full-screen preview of one local image and, when the user taps send, hands that image
 * back to the hosting activity as its result. onCreate reads the path from the fragment arguments.
 * onCreateViewNR inflates the layout and calls initViews, which decodes a down-sampled bitmap for
 * display and wires up the send button. The send handler writes that same down-sampled bitmap to a
 * new JPEG file and finishes the activity with RESULT_OK.
 */
package com.netease.huatian.module.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.utils.ImgUtils;

public class PhotoPreViewFragment extends BaseFragment {

    private LayoutInflater  mInflater;
    private ImageView       mImageView;
    private TextView        mSendText;
    /**
     * Set in onCreate from the "image_path" argument; initViews depends on it, so arguments must
     * contain that key.
     */
    private String          mSourcePath;
    private String          mResultPath;
    /**
     * The decoded preview bitmap; it is both displayed and saved on send, so the saved file has
     * the sampled resolution, not the original's.
     */
    private Bitmap          mSourceBitmap;

    @Override
    public void initViews(View view) {
        mSendText = (TextView)view.findViewById(R.id.send);
        mImageView = (ImageView)view.findViewById(R.id.image_count);
        mSendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current time in milliseconds makes the file name unique across sends, e.g.
                // "<dir>1700000000000.jpeg".
                String path=Constant.imageSaveDirPath + System.currentTimeMillis() + ".jpeg";
                ImgUtils.saveBitmap(mSourceBitmap,path);
                Intent data=new Intent(getActivity(), BaseFragment.class);
                // The file URI goes out twice: as the intent data and as a string extra under
                // "path".
                data.setData(Uri.parse("file://"+path));
                data.putExtra("path", Uri.parse("file://" + path).toString());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();

            }

        });
        // Decodes at a sampled size with 512 as the target, to keep memory bounded for large
        // photos.
        mSourceBitmap=ImgUtils.decodeSampledFile(mSourcePath, 512);
        mImageView.setImageBitmap(mSourceBitmap);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateViewNR, so the path is ready when initViews decodes it.
        mSourcePath=getArguments().getString("image_path");
    }
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.module_msgsender_photo_layout, container, false);
        // Views are wired here, straight after inflation, not in onViewCreated.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

}
