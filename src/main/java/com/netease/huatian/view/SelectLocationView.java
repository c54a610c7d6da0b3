/*
 * Keeps a chosen address with its coordinates and mirrors that state in an inflated layout.
 * setLocation stores both values, shows the text and reveals the delete button; clearLocation
 * wipes them and brings back the hint. Every constructor runs initViews, which ends by clearing,
 * so a new view starts with no location. A click on the delete button only reaches the caller's
 * listener, and nothing here clears the location on that click.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.netease.huatian.R;

/**
 * The location row of a post: shows the chosen address, or a hint while none is chosen. The
 * delete button shows only while an address is set.
 */
public class SelectLocationView extends LinearLayout {

    private TextView mAddressView;
    private ImageView mDeleteView;
    private String mAddress;
    private LatLng mLatLng;

    public SelectLocationView(Context context) {
        super(context);
        initViews();
    }

    public SelectLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, the layout's children are added directly under this
        // LinearLayout, so the lookups below find them. Both lookups must follow the inflation,
        // and clearLocation needs both views.
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_location, this, true);
        mAddressView = (TextView) findViewById(R.id.location_address);
        mDeleteView = (ImageView) findViewById(R.id.location_delete);
        clearLocation();
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        mDeleteView.setOnClickListener(listener);
    }

    /**
     * The address and coordinates are stored as given, with no check that they match each other.
     */
    public void setLocation(String address, LatLng latLng) {
        mAddress = address;
        mLatLng = latLng;
        mAddressView.setText(address);
        mDeleteView.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the address and its coordinates, so getAddress and getLatLng answer null.
     */
    public void clearLocation() {
        mAddress = null;
        mLatLng = null;
        mAddressView.setText(R.string.select_location_hint);
        mDeleteView.setVisibility(View.GONE);
    }

    public String getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
