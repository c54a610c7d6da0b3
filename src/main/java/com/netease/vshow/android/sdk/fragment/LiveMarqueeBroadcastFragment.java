/*
 * Shows room broadcast messages one at a time as text that scrolls across a banner. Chat events
 * reach onMessage through the listener registered with the RoomActivity in onCreate.
 * dispatchMessage and enqueueSkinBroadcast turn each qualifying event into a Runnable that fills
 * marqueeText and calls startMarquee. The Runnable at the head of messageQueue stays there while
 * it plays. When its translate animation ends, onMarqueeEnd removes it and posts the next one, so
 * only one message scrolls at a time.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.DensityUtils2;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.view.MarqueeTextView;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveMarqueeBroadcastFragment extends Fragment implements
		ChatListener, MarqueeTextView.OnMarqueeListener {
	/**
	 * Sizes go through DensityUtils2.toPixels and are used for the main text and for the smaller
	 * bracketed suffix.
	 */
	private static final float MESSAGE_CONTENT_TEXT_SIZE = 12.0f;
	private static final float MESSAGE_CONNECTOR_TEXT_SIZE = 11.0f;

	private Handler handler = new Handler();
	/**
	 * The head is the message now showing or about to show, and only onMarqueeEnd removes it.
	 */
	private Queue<Runnable> messageQueue = new LinkedList<Runnable>();
	private RoomActivity activity;
	private LinearLayout rootLayout;
	private LinearLayout broadcastLayout;
	private LinearLayout animLayout;

	private TextView marqueeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (RoomActivity) getActivity();
		// The host must be a RoomActivity or this cast fails; onDestroy undoes the registration.
		activity.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(
				R.layout.live_marquee_broadcast_fragment, null, false);
		broadcastLayout = (LinearLayout) rootLayout
				.findViewById(R.id.live_marquee_broadcast_layout);
		broadcastLayout.setBackgroundColor(getResources().getColor(
				R.color.family_room_broadcast_color));
		animLayout = (LinearLayout) rootLayout
				.findViewById(R.id.live_marquee_broadcast_layout_anim);
		marqueeText = (TextView) rootLayout
				.findViewById(R.id.live_public_chat_marquee);
		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.removeListener(this);
		// Dropping the posted Runnables keeps any of them from touching views after destroy, and
		// the cleared queue makes a late onMarqueeEnd do nothing.
		handler.removeCallbacksAndMessages(null);
		messageQueue.clear();
		if (animLayout != null) {
			animLayout.clearAnimation();
		}
	}

	@Override
	public void onMessage(String eventName, final int resultCode,
			int textStatus, JSONObject responseObject, JSONObject data)
			throws JSONException {
		dispatchMessage(eventName, resultCode, textStatus, responseObject, data);
	}

	@Override
	public void onMarqueeEnd() {
		// An empty queue means nothing is playing, so a stray end call changes nothing.
		if (!messageQueue.isEmpty()) {
			// This removes the message that just finished. The next head, if any, is posted after
			// 50 ms; otherwise the banner is hidden.
			messageQueue.remove();
			if (messageQueue.size() > 0) {
				handler.postDelayed(messageQueue.peek(), 50);
			} else {
				broadcastLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void dispatchMessage(String eventName, int resultCode,
			int textStatus, JSONObject responseObject, JSONObject data)
			throws JSONException {
		// Only "yellMsg" and "giveSkinMsg" events with result code 200 are shown, and only while
		// getBroadcastOn() returns 1; anything else is ignored.
		if (eventName.equals("yellMsg")) {
			if (resultCode == 200) {
				if (activity.getBroadcastOn() == 1) {
					// Type 1 shows "<system_report>:<message>", type 2 shows a user message with
					// an anchor suffix, and other types are skipped. A missing key throws
					// JSONException out through onMessage.
					int broadcastType = responseObject.getInt("broadcastType");
					switch (broadcastType) {
					case 1:
					{
						final String message = responseObject.getString("message");
						messageQueue.add(new Runnable() {

							@Override
							public void run() {
								// The text is built inside the Runnable, so resources are read
								// when the message plays, not when it arrives.
								String from = LiveMarqueeBroadcastFragment.this
										.getResources().getString(
												R.string.system_report);
								SpannableString span = new SpannableString(from
										+ ":" + message);
								span.setSpan(new ForegroundColorSpan(Color.rgb(
										255, 255, 255)), 0, span.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								span.setSpan(
										new AbsoluteSizeSpan(
												DensityUtils2
														.toPixels(activity,
																MESSAGE_CONTENT_TEXT_SIZE),
												false), 0, span.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								marqueeText.setText(span);
								startMarquee();
							}
						});
						// A size of 1 after the add means the queue was empty and nothing is
						// playing, so this message starts here. Otherwise it waits for
						// onMarqueeEnd to post it.
						if (messageQueue.size() == 1)
							handler.postDelayed(messageQueue.peek(), 50);
					}
						break;
					case 2:
					{
						final String message = responseObject
								.getString("message");
						// Both nicks are read and decoded before queueing, so a missing "user" or
						// "anchor" object throws before anything is queued.
						final String userNick = StringUtils
								.decodeText(responseObject.getJSONObject("user").getString(
										"nick"));
						final String anchorNick = StringUtils
								.decodeText(responseObject.getJSONObject("anchor")
										.getString("nick"));
						messageQueue.add(new Runnable() {

							@Override
							public void run() {
								SpannableString span = new SpannableString(
										userNick + ": " + message);
								span.setSpan(new ForegroundColorSpan(Color.rgb(
										255, 255, 255)), 0, span.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								span.setSpan(
										new AbsoluteSizeSpan(
												DensityUtils2
														.toPixels(activity,
																MESSAGE_CONTENT_TEXT_SIZE),
												false), 0, span.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								// setText followed by append gives white main text "nick:
								// message", then " (<from>anchorNick)" in rgb(251,255,87) at the
								// smaller size.
								marqueeText.setText(span);
								String from = LiveMarqueeBroadcastFragment.this
										.getResources().getString(
												R.string.from);
								SpannableString subSpan = new SpannableString(
										" (" + from + anchorNick + ")");
								subSpan.setSpan(
										new ForegroundColorSpan(Color.rgb(251,
												255, 87)), 0, subSpan.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								subSpan.setSpan(
										new AbsoluteSizeSpan(
												DensityUtils2
														.toPixels(activity,
																MESSAGE_CONNECTOR_TEXT_SIZE),
												false), 0, subSpan.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								marqueeText.append(subSpan);
								startMarquee();
							}
						});

						if (messageQueue.size() == 1)
							handler.postDelayed(messageQueue.peek(), 50);
					}
						break;
					default:
						break;
					}

				}
			}
		} else if (eventName.equals("giveSkinMsg")) {
			if (resultCode == 200) {
				if (activity.getBroadcastOn() == 1) {
					enqueueSkinBroadcast(responseObject);
				}
			}
		}
	}

	private void startMarquee() {
		TextPaint tp = marqueeText.getPaint();
		CharSequence content = marqueeText.getText();
		// Width in pixels of the whole text, measured with the view's paint. Duration is 12 ms per
		// pixel, so scroll speed is the same for any length; for example, 200 px gives 2400 ms.
		int textWidth = (int) tp.measureText(content, 0, content.length());
		long duration = textWidth * 12;
		// animLayout is widened to the live_marquee_height dimension plus the text width, so the
		// whole text fits in the moving layout. Empty text (width 0) keeps the old params and gets
		// a zero duration.
		if (textWidth > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) activity.getResources().getDimension(
							R.dimen.live_marquee_height) + textWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			animLayout.setLayoutParams(params);
		}
		clearAnimationIfEnded(marqueeText);
		Animation ta = createTranslateAnimation(textWidth);

		ta.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Each pass hides animLayout and then calls onMarqueeEnd directly, which is what
				// drives the queue forward.
				clearAnimationIfEnded(marqueeText);
				animLayout.setVisibility(View.GONE);
				onMarqueeEnd();

			}
		});
		ta.setDuration(duration);
		ta.setInterpolator(new LinearInterpolator());
		// The banner stays visible across messages and is hidden only once the queue empties.
		broadcastLayout.setVisibility(View.VISIBLE);
		animLayout.startAnimation(ta);
	}

	private Animation createTranslateAnimation(int textWidth) {
		// X moves from the parent's right edge (1.0 of parent width) to -textWidth px, so the text
		// enters from the right and leaves fully past the left edge; Y stays fixed.
		return new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.ABSOLUTE, -textWidth, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	}

	/**
	 * Clears the view's animation once it has ended.
	 * 
	 * @param layout
	 *            the view
	 */
	public void clearAnimationIfEnded(View layout) {
		// Only a finished animation is cancelled and cleared; a running one is left alone, and any
		// exception is swallowed.
		try {
			Animation anim = layout.getAnimation();
			if (anim != null && anim.hasEnded()) {
				anim.cancel();
				layout.clearAnimation();
			}
		} catch (Exception e) {
		}
	}

	private void enqueueSkinBroadcast(JSONObject data) {
		// These stay empty when a part is null or absent, or when a JSON error stops parsing
		// partway.
		String fromUserNick = "";
		String skinName = "";
		String toUserNick = "";
		try {
			if (!data.isNull("fromUser")) {
				fromUserNick = data.getJSONObject("fromUser").getString("nick");
			}
			if (!data.isNull("skin")) {
				skinName = data.getJSONObject("skin").getString("skinName");
			}
			if (!data.isNull("toUser")) {
				toUserNick = data.getJSONObject("toUser").getString("nick");
			}
		} catch (Exception e) {
		}

		// The broadcast is dropped unless all three names are present.
		if (TextUtils.isEmpty(fromUserNick) || TextUtils.isEmpty(skinName)
				|| TextUtils.isEmpty(toUserNick)) {
			return;
		}

		final String from = StringUtils.decodeText(fromUserNick);
		final String skin = StringUtils.decodeText(skinName);
		final String to = StringUtils.decodeText(toUserNick);

		messageQueue.add(new Runnable() {

			@Override
			public void run() {
				String skin1 = LiveMarqueeBroadcastFragment.this.getResources()
						.getString(R.string.skin_broadcast_1);
				String skin2 = LiveMarqueeBroadcastFragment.this.getResources()
						.getString(R.string.skin_broadcast_2);
				String skin3 = LiveMarqueeBroadcastFragment.this.getResources()
						.getString(R.string.skin_broadcast_3);
				String skin4 = LiveMarqueeBroadcastFragment.this.getResources()
						.getString(R.string.skin_broadcast_4);
				String from1 = LiveMarqueeBroadcastFragment.this.getResources()
						.getString(R.string.from);

				// The main text interleaves the decoded names with the skin_broadcast strings:
				// from, skin_broadcast_1, skin, skin_broadcast_2, to, skin_broadcast_3. The yellow
				// suffix is " (<from>to skin_broadcast_4)".
				SpannableString span = new SpannableString(from + skin1 + skin
						+ skin2 + to + skin3);
				span.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)),
						0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(DensityUtils2.toPixels(activity,
						MESSAGE_CONTENT_TEXT_SIZE), false), 0, span.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				marqueeText.setText(span);

				SpannableString subSpan = new SpannableString(" (" + from1 + to
						+ skin4 + ")");
				subSpan.setSpan(
						new ForegroundColorSpan(Color.rgb(251, 255, 87)), 0,
						subSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				subSpan.setSpan(
						new AbsoluteSizeSpan(DensityUtils2.toPixels(activity,
								MESSAGE_CONNECTOR_TEXT_SIZE), false), 0,
						subSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				marqueeText.append(subSpan);
				startMarquee();
			}
		});

		// This uses the same start rule as yellMsg: play now only if this is the sole queued
		// message.
		if (messageQueue.size() == 1)
			handler.postDelayed(messageQueue.peek(), 50);
	}

}
