/*
 * Renders a shared-music message row and controls its playback. bindMusicMessage parses the row's
 * music_info JSON, builds a praise or comment line from plain or decrypted text, loads the album
 * cover and wires the play button to the WebMusicManager singleton. The constructor registers the
 * view with both LifeCycleListenerManager and WebMusicManager, and onDestroy removes the music
 * listener. musicInfo and currentHolder keep the last bound row, so onMusicChanged can reset its
 * play icon when playback of that URL changes.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.module.profile.ProfileDynamicFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 乐听视图类
 */
public class MusicItemView extends BaseItemViewWithUser implements LifeCycleListenerManager.LifeCycleListener, WebMusicManager.WebMusicListener {
    private JSONMessage.MusicInfo musicInfo;
    private MsgViewHolder.MusicMsgHolder currentHolder;

    public MusicItemView(Context context) {
        super(context);
        LifeCycleListenerManager.getInstance().addListener(this);
        WebMusicManager.getInstance().addListener(this);
    }

    /**
     * For the user's own message the template is formatted with name. When textContent is empty,
     * the last character of the formatted text is cut off, e.g. "abc:" becomes "abc". For a
     * friend's message the template is used unformatted. In every case except the first,
     * textContent is appended.
     */
    private String buildPrefixText(boolean isMe, int templateId, String textContent, String name) {
        String textContentTemp;
        if (isMe) {
            if (TextUtils.isEmpty(textContent)) {
                String target = String.format(getContext().getString(templateId), name);
                textContentTemp = target.substring(0, target.length() - 1);
            } else {
                textContentTemp = String.format(getContext().getString(templateId), name) + textContent;
            }
        } else {
            textContentTemp = getContext().getString(templateId) + textContent;
        }
        return textContentTemp;
    }

    /**
     * Tapping the bubble opens ProfileDynamicFragment in a BaseFragmentActivity with the given
     * user id, name and trend id. The intent is built with the application context but started
     * from the view's context.
     */
    private void bindProfileClick(final MsgViewHolder.MusicMsgHolder holder, final String trendId, final String userName, final String userId){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                bundle.putString("user_name", userName);
                bundle.putString("trend_id", trendId);
                bundle.putBoolean("params_from_my_welfare", true);
                Intent intent = SingleFragmentHelper.createIntentByName(getContext().getApplicationContext(),
                        ProfileDynamicFragment.class.getName(), "ProfileDynamicFragment", bundle, null, BaseFragmentActivity.class);
                getContext().startActivity(intent);
            }
        };
        holder.contentLayout.setOnClickListener(clickListener);
    }

    /**
     * Returns early, leaving the holder and both fields as they were, when music_info is empty or
     * does not parse.
     */
    private void bindMusicMessage(final MsgViewHolder.MusicMsgHolder holder, Cursor cursor) {
        String musicInfoStr = cursor.getString(cursor.getColumnIndex("music_info"));
        if (TextUtils.isEmpty(musicInfoStr)) {
            return;
        }
        final JSONMessage.MusicInfo info = GsonUtil.fromJson(musicInfoStr, JSONMessage.MusicInfo.class);
        if (info == null) {
            return;
        }
        final String messageId = cursor.getString(cursor.getColumnIndex("message_id"));
        // Kept for onMusicChanged; only the last bound row is tracked.
        musicInfo = info;
        currentHolder = holder;

        // Version 0 reads the plain content, and version 1 with flag 1 decrypts lock_content; any
        // other pair leaves the text empty.
        final int msgVersion = cursor.getInt(cursor.getColumnIndex("msg_version"));
        int msgFlag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
        String textContent = "";
        if (msgVersion == 0) {
            textContent = cursor.getString(cursor.getColumnIndex("content"));
        } else if (msgVersion == 1 && msgFlag == 1) {
            String encryptContent = cursor.getString(cursor.getColumnIndex("lock_content"));
            if (!TextUtils.isEmpty(encryptContent)) {
                textContent = RsaUtil.decryptString(encryptContent);
            }
        }
        boolean fromMy = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("from_me")));
        String name = cursor.getString(cursor.getColumnIndex("friend_name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        final String trendId = cursor.getString(cursor.getColumnIndex("trend_id"));

        // Styles the bubble by sender and type, then clears any horizontal translation left on the
        // reused layout.
        applyBubbleStyle(holder.contentLayout, fromMy, type, true, true);
        holder.contentLayout.setTranslationX(0);

        String prefixContent = "";
        // Type "1" uses the praise templates; every other type uses the comment templates.
        if ("1".equals(type)) {
            if (fromMy) {
                prefixContent = buildPrefixText(true, R.string.conversation_prefix_my_st_praise, textContent, name);
            } else {
                prefixContent = buildPrefixText(false, R.string.conversation_prefix_friend_st_praise, textContent, name);
            }
        } else {
            if (fromMy) {
                prefixContent = buildPrefixText(true, R.string.conversation_prefix_my_st_comment, textContent, name);
            } else {
                prefixContent = buildPrefixText(false, R.string.conversation_prefix_friend_st_comment, textContent, name);
            }
        }

        // For the user's own message the bubble opens the friend's page. Otherwise it passes the
        // user's nickname, or an empty name when no page info is loaded, and
        // Utils.getSessionToken() as user_id.
        if(fromMy){
            bindProfileClick(holder, trendId, cursor.getString(cursor.getColumnIndex("friend_name")), cursor.getString(cursor.getColumnIndex("friend_id")));
        } else {
            bindProfileClick(holder, trendId,  (UserInfoManager.getManager().getUserPageInfo() != null ? UserInfoManager.getManager().getUserPageInfo().nickName : ""), Utils.getSessionToken());
        }
        //内容只显示4行
        holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
        holder.contentTv.setMaxLines(4);
        holder.contentTv.setText(prefixContent);
        holder.musicNameTv.setText(info.getName());
        // Joins artist and album with a hyphen, e.g. "Artist-Album".
        holder.artistTv.setText(info.getArtist() + "-" + info.getAlbumName());
        // Loads the cover as an 83dp square and uses add_music when the image cannot be loaded.
        int size = DpAndPxUtils.dpToPx(83f);
        Builder builder = ImageLoaderApi.Default.fromUrl(info.getAlbumPic());
        builder.setFallbackResId(R.drawable.add_music);
        builder.setSize(size, size);
        builder.into(holder.albumIv);
        holder.playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebMusicManager manager = WebMusicManager.getInstance();
                // Playback is matched by URL and message id, so the same song in another message
                // counts as not playing. A tap on a playing row closes the player. Otherwise play
                // returns a token that is saved on info, the stop icon shows only when that token
                // is non-empty, and bridge message 1028 is sent after each play attempt.
                if (manager.isPlaying(info.getPlayUrl(), messageId)) {
                    manager.close();
                    updatePlayButton(holder, false);
                } else {
                    String token = manager.play(info.getPlayUrl(), getContext(), info.getName(), info.getArtist(), messageId);
                    info.setToken(token);
                    updatePlayButton(holder, !TextUtils.isEmpty(token));
                    SFBridgeManager.send(1028);
                }
            }
        });
        // Sets the icon from the player's current state, so a reused row does not keep an old
        // icon.
        WebMusicManager manager = WebMusicManager.getInstance();
        updatePlayButton(holder, manager.isPlaying(info.getPlayUrl(), messageId));
    }

    private void updatePlayButton(MsgViewHolder.MusicMsgHolder holder, boolean isPlaying) {
        if (isPlaying) {
            holder.playIv.setImageResource(R.drawable.btn_music_stop);
        } else {
            holder.playIv.setImageResource(R.drawable.btn_music_play);
        }
    }

    //----------LifeCycleListener-----------
    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Stops music change callbacks to this view once the lifecycle reports destruction.
        WebMusicManager.getInstance().removeListener(this);
    }

    //-------------WebMusicListener----------
    @Override
    public void onMusicChanged(String playUrl) {
        // Resets the bound row's icon to play when the changed URL equals the bound song's URL; an
        // empty URL or a missing bound row is ignored.
        if (currentHolder != null && musicInfo != null) {
            if (!TextUtils.isEmpty(playUrl) && playUrl.equals(musicInfo.getPlayUrl())) {
                updatePlayButton(currentHolder, false);
            }
        }
    }

    /**
     * Other holder types are ignored and leave the row unbound.
     */
    @Override
    void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        if (holder instanceof MsgViewHolder.MusicMsgHolder) {
            bindMusicMessage((MsgViewHolder.MusicMsgHolder) holder, cursor);
        }
    }
}
