/*
 * Shows a bottom popup listing other users' voice clips in a three-column grid and plays them one
 * at a time. The constructor builds the popup, wires the close icon, fills the grid and then
 * creates the single VoicePlayHelper that every grid item shares. Tapping an item's voice view or
 * avatar starts or stops that item's clip. Any playback is stopped before another clip starts, and
 * dismissing the popup by any route releases the player.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.netease.huatian.R;
import com.netease.huatian.base.adapter.recyclerview.CommonAdapter;
import com.netease.huatian.base.adapter.recyclerview.ViewHolder;
import com.netease.huatian.base.view.CustomPopWindow;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.voice.introduction.VoicePlayHelper;
import com.netease.huatian.module.voice.introduction.bean.OtherVoiceShowData;

import java.util.ArrayList;
import java.util.List;

public class PopVoiceControl {
    private CommonAdapter adapter;
    private Context context;
    private CustomPopWindow popWindow;
    /**
     * Holds its own list, filled from the constructor argument, so later adds or removes on the
     * caller's list do not change it.
     */
    private List<OtherVoiceShowData> voiceList = new ArrayList<>();
    /**
     * One player for the whole popup, so starting a clip in one cell stops whatever another cell
     * was playing.
     */
    VoicePlayHelper voicePlayHelper;

    public PopVoiceControl(Context context, List<OtherVoiceShowData> voiceList) {
        this.context = context;
        this.voiceList.addAll(voiceList);
        // 创建popWindow
        final CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(context);
        builder.setView(R.layout.view_pop_voice_other_say);
        // Makes the popup 20 dp narrower than the screen. For example, a 1080 px screen at density
        // 3 gives 1080 - 60 = 1020 px wide, with height wrapping the content.
        builder.size(getScreenWidth() - dpToPx(20), ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setAnimationStyle(R.style.base_bottom_in_out_animation);
        builder.setFocusable(true);
        builder.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, from the close icon or otherwise. The field is assigned
                // at the end of the constructor, before show can be called.
                voicePlayHelper.release();
            }
        });
        popWindow = builder.create();

        View contentView = popWindow.getPopupWindow().getContentView();

        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        RecyclerView recyclerView = contentView.findViewById(R.id.rv_other_say);
        // On low-density screens (1.5 or less), the list's side margins shrink to 4 dp each to
        // leave more room for three columns.
        if (ResUtil.getResources().getDisplayMetrics().density <= 1.5) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            layoutParams.leftMargin = DpAndPxUtils.dpToPx(4.0F);
            layoutParams.rightMargin = DpAndPxUtils.dpToPx(4.0F);
        }
        setupRecyclerView(recyclerView, voiceList);
        voicePlayHelper = new VoicePlayHelper();
    }


    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 20 dp at density
        // 2.75 gives 55.0 + 0.5 = 55.5, which truncates to 55.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private void setupRecyclerView(RecyclerView rvVoiceList, List<OtherVoiceShowData> voiceList) {
        adapter = new CommonAdapter<OtherVoiceShowData>(this.context, voiceList, R.layout.list_item_other_say) {
            @Override
            protected void convert(ViewHolder holder, final OtherVoiceShowData data, int position) {
                holder.setText(R.id.tv_name, data.nickName);
                holder.setImageUrl(R.id.civ_head, data.avatarUrl);
                final VoiceItemView itemView = (VoiceItemView) holder.getView(R.id.viv_voice);
                itemView.setOnClick(new VoiceItemView.OnClick() {
                    @Override
                    public void onItemClick(VoiceItemView v, boolean isStartAnim) {
                        // True asks to start this item. A clip that is already playing, possibly
                        // from another cell, is stopped first so only one voice plays.
                        if (isStartAnim) {
                            if (voicePlayHelper.isPlaying()) {
                                voicePlayHelper.stopAudio();
                            }
                            voicePlayHelper.play(data.voiceUrl, itemView);
                        } else {
                            voicePlayHelper.stopAudio();
                        }
                    }
                });
                holder.setOnClickListener(R.id.civ_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the avatar is forwarded as a click on the voice view, so it
                        // toggles playback exactly as that view does.
                        itemView.performClick();
                    }
                });
            }
        };
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvVoiceList.setLayoutManager(layoutManager);
        rvVoiceList.setAdapter(adapter);
    }

    public void dismiss() {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public void show(Activity activity) {
        if (popWindow != null) {
            // Anchored to the activity's decor view at the bottom edge with no offset, matching
            // the bottom-in animation.
            popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
