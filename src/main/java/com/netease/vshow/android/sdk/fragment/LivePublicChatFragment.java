/*
 * Shows public chat messages, parsed from JSON text, in a list that follows the newest message
 * unless the user scrolls up, when a back-to-bottom button shows. It registers itself as a
 * ChatListener with the host RoomActivity in onCreate and removes itself in onDestroy. Its
 * onMessage does nothing, so messages arrive only through addMessage. A repeating background timer
 * checks the shared message list and a main-thread handler trims it to the newest 30. hideHeader
 * and showHeader toggle a transparent spacer inside the list header.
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
import android.widget.RelativeLayout;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.PublicChatAdapter;
import com.netease.vshow.android.sdk.blur.LiveBlurListView;
import com.netease.vshow.android.sdk.listener.ChatListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePublicChatFragment extends Fragment implements OnClickListener, ChatListener {
	
	private RoomActivity activity;
	private LiveBlurListView listView;
	private ImageView backBottomButton;
	private PublicChatAdapter adapter;
	/**
	 * The adapter is built with this list. The trim step replaces it and hands the new list to the
	 * adapter through setMessages.
	 */
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	private RelativeLayout rootLayout;
	private View headerSpacer;
	/**
	 * True while the last visible row is one of the last two. Only then do new or trimmed messages
	 * scroll the list to the end.
	 */
	private boolean autoScroll = true;

	// 当消息超过30条时，定时只保留最后30条消息
	private Handler handler;
	private Timer timer;
	private Timer refreshTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (RoomActivity)getActivity();
		// Paired with removeListener in onDestroy, so the activity stops calling back once the
		// fragment is gone.
		activity.addListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreate normally sets this. If it is still null, the host activity is read again here.
		if (activity == null) {
			activity = (RoomActivity)getActivity();
		}
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.live_public_chat_fragment, null, false);
		listView = (LiveBlurListView) rootLayout.findViewById(R.id.live_public_chat_listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setBlurEnable(false);
		backBottomButton = (ImageView) rootLayout.findViewById(R.id.live_public_chat_back_bottom);
		backBottomButton.setOnClickListener(this);
		
		adapter = new PublicChatAdapter(activity, activity, messages);
		listView.setAdapter(adapter);

		// The wrapper header starts out GONE and is added as not selectable, so taps on it are
		// ignored. showHeader and hideHeader change only the spacer inside it, not the wrapper.
		LinearLayout headView = (LinearLayout) View.inflate(activity, R.layout.chat_listview_headview, null);
		headView.setVisibility(View.GONE);
		listView.addHeaderView(headView, null, false);
		
		// 透明的头部占位view，高度为中部导航栏的高度
		int navHeight = (int)activity.getResources().getDimension(R.dimen.live_middle_nav_height);
		headerSpacer = new View(activity);
		headerSpacer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, navHeight));
		headerSpacer.setBackgroundColor(Color.TRANSPARENT);
		headView.addView(headerSpacer);
		
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// All three states share one bottom check through fall-through.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					// 当用户由于之前划动屏幕并抬起手指，视图依旧因为惯性而继续滚动时调用。
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 正在滚动时回调
				case OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the header row. With 20 messages getCount is 21, so
					// positions 19 and 20 (the last two messages) count as the bottom.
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
				// Repeats the bottom check on every scroll frame, so the back-to-bottom button
				// follows the position during a drag.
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
					// Copies the newest 30 messages into a new list. With 40 messages, subList(10,
					// 40) keeps entries 10 to 39. The timer only posts when the size is over 30.
					messages = new ArrayList<JSONObject>(messages.subList(messages.size() - 30, messages.size()));
					adapter.setMessages(messages);
					adapter.notifyDataSetChanged();
					if (autoScroll) {
						listView.setSelection(listView.getCount() - 1);
					}
				}
			}
		};
		// Cancels a timer from an earlier view creation before starting a new one.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first check runs 30 seconds after the view is created, and then every 30 seconds.
		// Trimming itself happens on the main thread through the handler.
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
	
	public void hideHeader() {
		// Before onCreateView the spacer is null and this does nothing.
		if (headerSpacer != null) {
			headerSpacer.setVisibility(View.GONE);
		}
	}
	
	public void showHeader() {
		if (headerSpacer != null) {
			headerSpacer.setVisibility(View.VISIBLE);
		}
	}
	
	public void addMessage(String text) {
		try {
			// Invalid JSON is only logged and nothing is added. Unlike the private chat, this
			// method does not check the connection.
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
		// The last row is the newest message, because the only header sits at the top.
		if (listView != null) {
			listView.setSelection(listView.getCount() - 1);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity != null) {
			activity.removeListener(this);
		}
		if (timer != null) {
			timer.cancel();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	@Override
	public void onMessage(String command, int resCode, int errorCode, JSONObject content, JSONObject packet) throws JSONException {
		
	}
	
	private void hideBackBottom() {
		backBottomButton.setVisibility(View.GONE);
	}
	
	private void showBackBottom() {
		backBottomButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.live_public_chat_back_bottom) {
			scrollToBottom();
		}
		
	}
}
