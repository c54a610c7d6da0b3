/*
 * Supplies a square action view, inflated from R.layout.m, for a support ActionProvider. Clicks on
 * it are forwarded to an OnClickListener together with the action id registered through
 * setOnClickListener.
 */
package com.netease.huatian.widget.view.common;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.widget.R;

public class CommonActionProvider extends ActionProvider {
    private int actionId;

    private OnClickListener clickListener;
    /**
     * Reads actionId and clickListener at click time, so a setOnClickListener call made after the
     * view was created still takes effect. While the listener is null, clicks are ignored.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onActionClick(actionId);
            }
        }
    };

    public CommonActionProvider(Context context) {
        super(context);
    }

    /**
     * Holds one id and one listener. A later call replaces both.
     */
    public void setOnClickListener(int actionId, OnClickListener clickListener) {
        this.actionId = actionId;
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateActionView() {
        // The same R.dimen.a pixel size is used for both width and height, which makes the view
        // square.
        int width = getContext().getResources().getDimensionPixelSize(R.dimen.a);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        // Inflated with a null root, so the layout root's own XML layout params are not applied.
        // That is why params are set explicitly on the next line.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.m, null, false);
        view.setLayoutParams(params);

        ImageView itemIcon = (ImageView) view.findViewById(R.id.b);
        TextView itemName = (TextView) view.findViewById(R.id.d);

        view.setOnClickListener(clickHandler);
        return view;
    }


    /**
     * The callback receives only the action id stored by setOnClickListener.
     */
    public interface OnClickListener {
        void onActionClick(int actionId);
    }
}
