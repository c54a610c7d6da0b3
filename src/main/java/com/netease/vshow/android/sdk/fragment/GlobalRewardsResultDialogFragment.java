/*
 * Shows a reward result dialog whose title, texts, image and button label are chosen by the
 * integer type in the fragment arguments, and which a touch outside does not close. Types 2 and 3
 * share one presentation and type 1 has another; any other type keeps the layout's own content.
 * Pressing the button dismisses the dialog and, for the same types, opens SpecialActivity with a
 * page address and a title. onResume fixes the window at 250 by 250 dp.
 */
package com.netease.vshow.android.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.utils.DensityUtils;

public class GlobalRewardsResultDialogFragment extends DialogFragment implements OnClickListener {

	private TextView descriptionText;
	private TextView giftNameText;
	private ImageView giftImage;
	private Button okButton;
	private Activity activity;
	private TextView titleText;

	private int rewardType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The caller must set arguments holding an int under type; a missing key reads as 0, which
		// matches no branch.
		rewardType = getArguments().getInt("type");
		this.activity = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		
		// The feature request has to come before the content is set, so it runs before the view is
		// returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
		getDialog().setCanceledOnTouchOutside(false);
		View dialogView = inflater.inflate(R.layout.global_rewards_result_dialog, null);
		titleText = (TextView)dialogView.findViewById(R.id.rewards_result_title);
		descriptionText = (TextView)dialogView.findViewById(R.id.rewards_result_description);
		giftNameText = (TextView)dialogView.findViewById(R.id.rewards_result_gift_name);
		giftImage = (ImageView)dialogView.findViewById(R.id.rewards_result_gift_image);
		okButton = (Button)dialogView.findViewById(R.id.rewards_result_ok);
		okButton.setOnClickListener(this);
		if (rewardType == 2 || rewardType == 3) {
			titleText.setText(R.string.new_huge_gift);
			descriptionText.setText(R.string.new_huge_gift_describ_1);
			giftNameText.setText(R.string.new_huge_gift_describ_2);
			
			// The image is looked up by resource name at runtime; getIdentifier returns 0 when the
			// name is not found.
			int iconId = getActivity().getResources().getIdentifier("global_recharge_gift", "drawable", getActivity().getPackageName());
			giftImage.setImageResource(iconId);
			
			okButton.setText(R.string.user_item_get);
		} else if (rewardType == 1) {
			titleText.setText(R.string.lottery_free);
			descriptionText.setText(R.string.lottery_free_describ_1);
			giftNameText.setText(R.string.lottery_free_describ_2);
			
			int iconId = getActivity().getResources().getIdentifier("global_recharge_lottery", "drawable", getActivity().getPackageName());
			giftImage.setImageResource(iconId);
			
			okButton.setText(R.string.lottery_free_describ_3);
		}
		return dialogView;
	}

	@Override
	public void onClick(View v) {
		
		// The dialog is closed first and the activity started afterwards; for types without a
		// branch the click only dismisses.
		getDialog().dismiss();
		if (rewardType == 2 || rewardType == 3) {
			Intent intent = new Intent(activity,SpecialActivity.class);
			intent.putExtra("url", "http://www.show.example/special/firstpaygift/");
			intent.putExtra("title", getResources().getString(R.string.new_huge_gift));
			startActivity(intent);
		} else if (rewardType == 1) {
			Intent intent = new Intent(activity,SpecialActivity.class);
			intent.putExtra("url", "http://www.show.example/special/luckydraw/");
			intent.putExtra("title", getResources().getString(R.string.lottery_free));
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// Both sides use the same 250 dp value passed through DensityUtils.dpToPx, giving a square
		// window, and the size is reapplied on each resume.
		getDialog().getWindow().setLayout(DensityUtils.dpToPx(getActivity(), 250.0F), DensityUtils.dpToPx(getActivity(), 250.0F));
	}
}
