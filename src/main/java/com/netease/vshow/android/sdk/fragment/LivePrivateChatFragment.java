/*
 * Shows private chat messages, parsed from JSON text, in a list that stays on the newest message
 * unless the user scrolls up, in which case a back-to-bottom button appears. Messages live in one
 * list that the adapter reads. addMessage appends to it, and a repeating timer asks a main-thread
 * handler to trim it. onCreateView has to run before addMessage, because addMessage uses the
 * adapter and list view created there. The scroll listener, the trim step and addMessage all share
 * the autoScroll flag.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.PrivateChatAdapter;
import com.netease.vshow.android.sdk.blur.LiveBlurListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePrivateChatFragment extends Fragment implements OnClickListener {
	
	private RoomActivity activity;
	private LiveBlurListView listView;
	private ImageView backBottomButton;
	private PrivateChatAdapter adapter;
	/**
	 * The adapter is built with this list. The trim step swaps in a new list and passes it to the
	 * adapter through setMessages, so both keep pointing at the same data.
	 */
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	private LinearLayout rootLayout;
	/**
	 * Set by the scroll checks below. While it is true, added or trimmed messages move the list to
	 * its last row.
	 */
	private boolean autoScroll = true;
	
	// 当消息超过30条时，定时只保留最后30条消息
	private Handler handler;
	/**
	 * Runs every 30 seconds on its own thread. It only checks the size and leaves the trimming to
	 * the handler on the main thread.
	 */
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a RoomActivity.
		activity = (RoomActivity)getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.live_private_chat_fragment, null, false);
		
		listView = (LiveBlurListView) rootLayout.findViewById(R.id.live_private_chat_listview);
		backBottomButton = (ImageView)rootLayout.findViewById(R.id.live_private_chat_back_bottom);
		backBottomButton.setOnClickListener(this);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setBlurEnable(false);
		
		adapter = new PrivateChatAdapter(activity, activity, messages);
		listView.setAdapter(adapter);
		// A transparent header as tall as the middle navigation bar keeps the first message out
		// from under it. The header counts in getCount, so row positions are shifted by one.
		int navHeight = (int)activity.getResources().getDimension(R.dimen.live_middle_nav_height);
		View blurHead = new View(activity);
		blurHead.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, navHeight));
		blurHead.setBackgroundColor(Color.TRANSPARENT);
		listView.addHeaderView(blurHead);
		
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All three states fall through to one check, so the bottom test runs on every
				// state change.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					// 当用户由于之前划动屏幕并抬起手指，视图依旧因为惯性而继续滚动时调用。
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 正在滚动时回调
				case OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header. With 10 messages getCount is 11, so the list
					// counts as at the bottom when the last visible position is 9 or 10, which is
					// the second-to-last or last message.
					if (listView.getLastVisiblePosition() >= listView.getCount() - 2) {
						autoScroll = true;
						hideBackBottom();
					}
					else {
						autoScroll = false;
						showBackBottom();
					}
					break;
				default:
					break;
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The same check runs on every scroll frame, so the button follows the position
				// while dragging.
				if (listView.getLastVisiblePosition() >= listView.getCount() - 2) {
					autoScroll = true;
					hideBackBottom();
				}
				else {
					autoScroll = false;
					showBackBottom();
				}
			}
			
		});
		
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					// Keeps the newest 30 messages. With 45 messages, subList(15, 45) copies
					// entries 15 to 44. The timer only sends when the size is over 30, so the
					// start index is above zero. The copy detaches the result from the old list,
					// because subList is only a view of it.
					messages = new ArrayList<JSONObject>(messages.subList(messages.size() - 30, messages.size()));
					adapter.setMessages(messages);
					adapter.notifyDataSetChanged();
					if (autoScroll) {
						listView.setSelection(listView.getCount() - 1);
					}
				}
			}
		};
		// Cancels a timer left from an earlier view creation, so a recreated view does not run two
		// trim timers.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first check comes 30 seconds after the view is created, and then every 30 seconds.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (messages.size() > 30) {
					handler.sendEmptyMessage(3);
				}
			}
		}, 30 * 1000L, 30 * 1000L);
		return rootLayout;
	}
	
	public void addMessage(String text) {
		try {
			// The activity flags are set before parsing, so they change even when the text turns
			// out to be invalid JSON.
			if (!activity.isConnected()) {
				activity.setSpeakEnabled(true);
				activity.setForbidden(true);
			}
			// Invalid JSON is only logged; nothing is added to the list.
			JSONObject msg = new JSONObject(text);
			messages.add(msg);
			adapter.notifyDataSetChanged();
			if (autoScroll) {
				listView.setSelection(listView.getCount() - 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void scrollToBottom() {
		// Before onCreateView the list view is null and this does nothing.
		if (listView != null) {
			listView.setSelection(listView.getCount() - 1);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the trim task, so it no longer posts to the handler after the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void hideBackBottom() {
		backBottomButton.setVisibility(View.GONE);
	}
	
	private void showBackBottom() {
		backBottomButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.live_private_chat_back_bottom) {
			scrollToBottom();
		}
		
	}


}
