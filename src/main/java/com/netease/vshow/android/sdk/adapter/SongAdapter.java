/*
 * Shows an anchor's song list as text rows. Tapping a row opens LiveSongDialogFragment with the
 * song's aslId and name as arguments, and passes it the Handler given at construction.
 */
package com.netease.vshow.android.sdk.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.Song;
import com.netease.vshow.android.sdk.fragment.LiveSongDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播的歌单，点一首歌弹出点歌确认框，点歌结果交给 handler
 */
public class SongAdapter extends BaseAdapter {

	private final FragmentActivity activity;
	private final Handler handler;
	private List<Song> songs = new ArrayList<Song>();

	public SongAdapter(FragmentActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs == null ? new ArrayList<Song>() : songs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The aslId is the item id, so ids identify songs rather than positions.
		return songs.get(position).getAslId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(activity);
		final Song song = songs.get(position);
		view.setText(song.getSongName() + " - " + song.getOriginalSinger());
		// The listener is set on every bind, so a recycled row opens the dialog for the song it
		// shows now, not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveSongDialogFragment dialog = new LiveSongDialogFragment();
				Bundle args = new Bundle();
				args.putLong("aslId", song.getAslId());
				args.putString("songName", song.getSongName());
				dialog.setArguments(args);
				dialog.setHandler(handler);
				// The dialog is shown through the activity's support fragment manager under the
				// tag "songDialog".
				dialog.show(activity.getSupportFragmentManager(), "songDialog");
			}
		});
		return view;
	}
}
