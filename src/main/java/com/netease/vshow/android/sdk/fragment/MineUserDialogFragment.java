/*
 * Shows a profile dialog for the User passed in the "user" argument, filling avatar, level, sex,
 * age, location, intro and follower count from it. onCreate must run first, since it reads the
 * argument, the activity and the image options that onCreateView relies on. A tap on the follow
 * area sends a follow or unfollow request with this fragment as the response handler. following,
 * requesting and followedCount are shared by onClick and the two callbacks, and the on-screen
 * state changes only when the server reports success. For anchors an enter button opens
 * LiveActivity for the anchor's room.
 */
package com.netease.vshow.android.sdk.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.netease.vshow.android.sdk.utils.StringUtils;
import com.netease.vshow.android.sdk.view.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own views and the response handler for the follow
 * request it sends.
 */
public class MineUserDialogFragment extends DialogFragment implements View.OnClickListener, JsonResponseHandler {

	private User user;
	/**
	 * Local follower count, seeded from the user in onCreateView and moved by one on each
	 * successful toggle so the label updates without a refetch.
	 */
	private int followedCount;
	private FragmentActivity activity;
	/**
	 * Last known follow state; changed only when the view is built and in onSuccess, never when a
	 * request is sent.
	 */
	private boolean following = false;
	/**
	 * True from sending a follow request until onSuccess or onFailure; while set, further taps on
	 * the follow area do nothing.
	 */
	private boolean requesting = false;
	private boolean anchor;
	/**
	 * Set only for anchors; for other users it stays 0, but the enter button that reads it is
	 * hidden then.
	 */
	private int roomId;
	private long userNum;
	
	private CircleImageView avatarView;
	private TextView medalView;
	private ImageView levelView;
	private TextView liveView;
	private TextView nickView;
	private ImageView sexView;
	private TextView ageView;
	private TextView locationView;
	private TextView descView;
	private RelativeLayout focusLayout;
	private TextView focusText;
	private ImageView focusImage;
	private TextView focusCountView;
	private Button enterButton;
	
	private DisplayImageOptions displayOptions;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize = 4;
		// The same placeholder avatar is used for an empty URL, a failed load and while loading;
		// results are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.avatar150)
		.showImageOnFail(R.drawable.avatar150)
		.showImageOnLoading(R.drawable.avatar150)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.decodingOptions(options)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		// Precondition: the fragment must be created with an arguments bundle holding a
		// Serializable User under "user", or these lines fail with a NullPointerException.
		Bundle args = getArguments();
		user = (User) args.getSerializable("user");
		anchor = user.isAnchor();
		// Kept for the click handler and the HTTP callbacks, which use it for resources, toasts
		// and starting activities.
		activity = getActivity();
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which
        // happens after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View infoView = inflater.inflate(R.layout.rank_user_info_fragment, null);
        avatarView = (CircleImageView) infoView.findViewById(R.id.rank_user_info_avatar);
        medalView = (TextView) infoView.findViewById(R.id.rank_userinfo_medal);
        levelView = (ImageView) infoView.findViewById(R.id.rank_user_info_level);
        liveView = (TextView) infoView.findViewById(R.id.rank_user_info_live);
        nickView = (TextView) infoView.findViewById(R.id.rank_user_info_nick);
        sexView = (ImageView) infoView.findViewById(R.id.rank_user_info_sex);
        ageView = (TextView) infoView.findViewById(R.id.rank_user_info_age);
        locationView = (TextView) infoView.findViewById(R.id.rank_user_info_location);
        descView = (TextView) infoView.findViewById(R.id.rank_user_info_desc);
        focusLayout = (RelativeLayout) infoView.findViewById(R.id.rank_user_focus_relativelayout);
        focusText = (TextView) infoView.findViewById(R.id.rank_user_focus_textview);
        focusImage = (ImageView) infoView.findViewById(R.id.rank_user_focus_image);
        focusCountView = (TextView) infoView.findViewById(R.id.rank_user_focus);
        enterButton = (Button) infoView.findViewById(R.id.rank_user_info_enter);
        focusLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        nickView.setText(StringUtils.toDisplayText(user.getNick()));
        // Only absolute URLs starting with "http" are loaded, at a 200x200 size; any other value
        // leaves the layout's default image.
        if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar()) && user.getAvatar().startsWith("http")) {
        	ImageLoader.getInstance().displayImage(
                    ImageUrlBuilder.buildUrl(user.getAvatar(), 200, 200, 0),
                    avatarView, displayOptions);
        }

        // Level icon is looked up by name: "anchor<level>" or "wealth<level>"
        if (anchor) {
        	enterButton.setVisibility(View.VISIBLE);
        	levelView.setImageResource(activity.getResources().getIdentifier("anchor" + user.getAnchorLevel(), "drawable", getActivity().getPackageName()));
        } else {
        	enterButton.setVisibility(View.GONE);
        	levelView.setImageResource(activity.getResources().getIdentifier("wealth" + user.getWealthLevel(), "drawable", activity.getPackageName()));
        }
        liveView.setVisibility(View.INVISIBLE);
        locationView.setText(user.getProvince() + " " + user.getCity());
        ageView.setText(user.getAge() + "");
        followedCount = user.getFollowedCount();
        // Sex value 1 shows the male icon; every other value, including 0, shows the female icon.
        if (user.getSex() == 1) {
        	sexView.setImageResource(R.drawable.male);
        } else {
        	sexView.setImageResource(R.drawable.female);
        }
        descView.setText(user.getIntro());

    	// This branch also stores userNum and roomId; the enter button handler reads roomId.
    	if (anchor) {
    		userNum = user.getUserNum();
        	roomId = user.getRoomId();
        	levelView.setImageResource(activity.getResources().getIdentifier("anchor" + user.getAnchorLevel(), "drawable", activity.getPackageName()));
        	enterButton.setVisibility(View.VISIBLE);
        } else {
        	enterButton.setVisibility(View.GONE);
        	levelView.setImageResource(activity.getResources().getIdentifier("wealth" + user.getWealthLevel(), "drawable", activity.getPackageName()));
        }
        
    	// Label is the count, a space and the ren_follow string, e.g. 12 followers gives "12 "
    	// followed by that text.
    	focusCountView.setText(user.getFollowedCount() + " " + getResources().getString(R.string.ren_follow));
    	
    	// Seeds following from the server's view so the first tap asks for the opposite state.
    	if (user.isFollow()) {
    		following = true;
    		focusImage.setImageResource(R.drawable.focused_heart);
    		focusText.setText(activity.getResources().getString(R.string.live_focused_text));
    	} else {
    		following = false;
    		focusImage.setImageResource(R.drawable.focus_heart);
    		focusText.setText(activity.getResources().getString(R.string.live_focus_text));
    	}

        return infoView;
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rank_user_focus_relativelayout) {
			if (LoginInfo.isLogin()) {
				// The logged-in id is a String, so the user's id is converted with String.valueOf
				// and compared as text; following yourself only shows a toast and sends nothing.
				if (LoginInfo.getUserId().equals(String.valueOf(user.getUserId()))) {
					String text = activity.getResources().getString(R.string.chat_user_info_dialog_toast_not_follow_self);
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				} else if (!requesting) {
					// Toggle follow state on the server
					RequestParams params = new RequestParams();
	    			// Asks for the opposite of the current state. following only flips in
	    			// onSuccess, so taps made before a reply are ignored.
	    			params.put("follow", !following);
	    			// The viewer's id, the target's id and LoginInfo's token, timestamp and random
	    			// value all go with the request.
	    			params.put("userId", LoginInfo.getUserId());
	    			params.put("followId", user.getUserId());
	    			params.put("token", LoginInfo.getNewToken());
	    			params.put("timeStamp", LoginInfo.getTimestamp());
	    			params.put("random", LoginInfo.getRandom());
	    			// Set before the request so a second tap while waiting is skipped; both
	    			// callbacks clear it.
	    			requesting = true;
	    			HttpClient.request(AppConfig.baseUrl + "/spe-data/api/follow.htm", params, this);
				}
			} else {
				// Without a login, the login dialog is shown instead and the follow state is left
				// as is.
				new LoginWindowDialogFragment().show(activity.getSupportFragmentManager(), "loginWindowDialogFragment");
			}
		} else if (id == R.id.rank_user_info_enter) {
			// LiveActivity gets the anchor's room id as the int extra "roomId".
			Intent intent = new Intent();
			intent.putExtra("roomId", roomId);
			intent.setClass(activity, LiveActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public void onSuccess(String requestUrl, int statusCode, Header[] headers,
			JSONObject response) {
		// Matches the reply to the follow request by checking that the URL contains the follow
		// endpoint; for any other URL only requesting is cleared.
		int index = requestUrl.indexOf(AppConfig.baseUrl + "/spe-data/api/follow.htm");
		// Cleared before parsing, so a bad or unexpected reply still lets the user tap again.
		requesting = false;
		try {
			if (index != -1) {
				// On success the state flips from its current value: with following false and a
				// count of 12, it becomes true and 13, and the label reads "13 " plus the
				// ren_follow text.
				if (response.getBoolean("status")) {
					if (!following) {
						following = true;
						followedCount++;
						focusImage.setImageResource(R.drawable.focused_heart);
						focusText.setText(activity.getResources().getString(R.string.live_focused_text));
					} else {
						following = false;
						followedCount--;
						focusImage.setImageResource(R.drawable.focus_heart);
						focusText.setText(activity.getResources().getString(R.string.live_focus_text));
					}
					focusCountView.setText(followedCount + " " + activity.getResources().getString(R.string.ren_follow));
					// The server's "msg" is shown whether or not the toggle succeeded.
					Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			// A reply missing "status" or "msg" ends here; the follow state and count are not
			// changed.
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(String requestUrl, int statusCode, Header[] headers,
			Throwable error, String content) {
		// Any network failure re-enables tapping and leaves the follow state and count as they
		// were.
		requesting = false;
		String text = activity.getResources().getString(R.string.toast_net_request_error);
    	Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
