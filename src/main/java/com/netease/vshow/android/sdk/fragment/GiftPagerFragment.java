/*
 * Shows one page of gifts in a grid inside a RoomActivity, together with an all-in button whose
 * visibility and price depend on the page's gift group. The displayed list is rebuilt as an
 * optional header gift followed by the primary and then the secondary list whenever either list or
 * the header changes, and the adapter is refreshed once the view exists. Pressing all-in first
 * shows a one-time tip per group, then requires login, then looks in the activity's gift list for
 * this group's type-12 gift and either sends one or offers a recharge when the balance is short.
 * Sending builds a GiftAction and passes its string form to the activity's sendMessage.
 */
package com.netease.vshow.android.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GiftAction;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.adapter.GiftGridAdapter;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class GiftPagerFragment extends Fragment {

    /**
     * List handed to the adapter. It is cleared and refilled in place, so the adapter always holds
     * this same list object.
     */
    protected List<Gift> displayedGifts = new ArrayList<Gift>();
    protected List<Gift> primaryGifts = new ArrayList<Gift>();
    protected List<Gift> secondaryGifts = new ArrayList<Gift>();
    
    protected Gift headerGift;
    
    protected GiftGridAdapter adapter;
    protected GridView giftGrid;
    private RoomActivity roomActivity;
    private OnItemClickListener itemClickListener;
    private boolean headerEnabled = false;
    /**
     * Becomes true only once the listener is actually attached to the grid, which needs the view
     * to exist.
     */
    private boolean itemClickSet = false;
    
    private String giftGroup;
    
    private LinearLayout allInLayout;
    private Button allInButton;
    private ImageView allInTip;
    private PreferenceHelper preferences;
    private boolean showNormalTip;
    private boolean showAdvancedTip;
    private boolean normalTipShown = false;
    private boolean advancedTipShown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a RoomActivity, which supplies the user, speak target,
        // anchor and gift list used below.
        this.roomActivity = (RoomActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.live_gift_pager_item, null);
    	
    	//礼物
		giftGrid = (GridView) rootView.findViewById(R.id.live_gift_pager_grid_view);
		
		adapter = new GiftGridAdapter(getActivity());
		giftGrid.setAdapter(adapter);
    	// Gifts set before the view existed are already in displayedGifts, so they appear as soon
    	// as the grid is built.
    	adapter.setGifts(displayedGifts);
   		adapter.notifyDataSetChanged();
   		
   		// A listener set before the view existed is attached here; otherwise
   		// setOnItemClickListener attaches it later.
   		if (itemClickListener != null) {
   			giftGrid.setOnItemClickListener(itemClickListener);
   			itemClickSet = true;
   		}
   		
		allInLayout = (LinearLayout)rootView.findViewById(R.id.live_gift_all_in_button_layout);
		allInTip = (ImageView)rootView.findViewById(R.id.live_gift_all_in_tip);
		allInButton = (Button)rootView.findViewById(R.id.live_gift_all_in_button);
		// The price depends on giftGroup having been set before the view is created; otherwise the
		// first fallback text stays.
		updateAllInPrice();
		allInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAllInClicked(giftGroup);
			}
		});
		
		preferences = new PreferenceHelper(roomActivity);
		// Both stored tip flags default to true, so a user who has never pressed the button sees
		// the tip on the first press.
		showNormalTip = preferences.getBoolean("show_all_in_normal_type_tip_key", true);
		showAdvancedTip = preferences.getBoolean("show_all_in_advanced_type_tip_key", true);
		// Normal and advanced pages show the button and special pages hide it; for any other
		// group, including null, the layout's own visibility stays. The tip starts hidden in every
		// listed case.
		if ("normal".equals(giftGroup)) {
			allInLayout.setVisibility(View.VISIBLE);
			allInTip.setVisibility(View.GONE);
		} else if ("advanced".equals(giftGroup)) {
			allInLayout.setVisibility(View.VISIBLE);
			allInTip.setVisibility(View.GONE);
		} else if ("special".equals(giftGroup)) {
			allInLayout.setVisibility(View.GONE);
			allInTip.setVisibility(View.GONE);
		}
		
		return rootView;
    }

    /**
     * Rebuilds the display list as header, then primary, then secondary. If either list is null
     * only the header is added, and with the header disabled the grid empties. Example: header
     * enabled with H, primary [A,B], secondary [C] gives [H,A,B,C].
     */
    public void setPrimaryGifts(List<Gift> gifts)
    {
    	this.primaryGifts = gifts;
    	displayedGifts.clear();
    	if (headerEnabled && headerGift != null)
    	{
    		displayedGifts.add(headerGift);
    	}
    	if (primaryGifts != null && secondaryGifts != null)
    	{
    		displayedGifts.addAll(primaryGifts);
    		displayedGifts.addAll(secondaryGifts);
    	}
    	if (adapter != null)
    	{
    		adapter.setGifts(displayedGifts);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Same rebuild as setPrimaryGifts, so the order stays header, primary, secondary whichever
     * setter runs last.
     */
    public void setSecondaryGifts(List<Gift> gifts)
    {
    	this.secondaryGifts = gifts;
    	displayedGifts.clear();
    	if (headerEnabled && headerGift != null)
    	{
    		displayedGifts.add(headerGift);
    	}
    	if (primaryGifts != null && secondaryGifts != null)
    	{
    		displayedGifts.addAll(primaryGifts);
    		displayedGifts.addAll(secondaryGifts);
    	}
    	if (adapter != null)
    	{
    		adapter.setGifts(displayedGifts);
    		adapter.notifyDataSetChanged();
    	}
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Does nothing before the view is created.
     */
    public void scrollToTop() {
    	if (giftGrid != null) {
    		giftGrid.scrollTo(0, 0);
    	}
    }
    
    /**
     * Stored so that onCreateView can attach it if the grid does not exist yet.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
    	itemClickListener = listener;
    	if (giftGrid != null) {
    		giftGrid.setOnItemClickListener(listener);
    		itemClickSet = true;
    	}
    }
    
    public boolean hasItemClickListener() {
    	return itemClickSet;
    }
    
    /**
     * Only changes the flag; the display list is rebuilt on the next setter call.
     */
    public void setHeaderEnabled(boolean enabled) {
    	headerEnabled = enabled;
    }
    
    /**
     * With the header enabled, puts the new gift first, followed by both lists; when disabled, it
     * only stores the gift for later rebuilds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setHeaderGift(Gift gift) {
    	this.headerGift = gift;
    	if (headerEnabled) {
    		displayedGifts.clear();
        	displayedGifts.add(headerGift);
        	displayedGifts.addAll(primaryGifts);
        	displayedGifts.addAll(secondaryGifts);
        	if (adapter != null) {
        		adapter.notifyDataSetChanged();
        	}
    	}
    }
    
    /**
     * Applies the same visibility rules as onCreateView to an existing view; before the view
     * exists, only the field is set and onCreateView applies it.
     */
    public void setGiftGroup(String giftGroup) {
    	this.giftGroup = giftGroup;
    	if ("normal".equals(this.giftGroup)) {
    		if (allInLayout != null)
    		{
    			allInLayout.setVisibility(View.VISIBLE);
    		}
    		if (allInTip != null)
    		{
    			allInTip.setVisibility(View.GONE);
    		}
    	} else if ("advanced".equals(this.giftGroup)) {
    		if (allInLayout != null)
    		{
    			allInLayout.setVisibility(View.VISIBLE);
    		}
    		if (allInTip != null)
    		{
    			allInTip.setVisibility(View.GONE);
    		}
    	} else if ("special".equals(this.giftGroup)) {
    		if (allInLayout != null)
    		{
    			allInLayout.setVisibility(View.GONE);
    		}
			if (allInTip != null)
			{
				allInTip.setVisibility(View.GONE);
			}
    	}
    }
    
    /**
     * Counts above 9999 are refused with a toast and nothing is sent. The recipient is the current
     * speak target if there is one, otherwise the anchor when isAnchor is true, otherwise a fixed
     * id chosen by AppConfig.isDebug.
     */
    private void sendGift(final int giftId, final int giftNum)
    {
    	if (giftNum > 9999)
    	{
    		String str = getResources().getString(R.string.live_toast_9999_is_most_per_time);
    		Toast t = Toast.makeText(roomActivity, str, Toast.LENGTH_LONG);
			t.show();
    	}
    	else
    	{
    		GiftAction giftAction = new GiftAction();
    		giftAction.setFrom(roomActivity.getCurrentUser().getUserId());
    		giftAction.setGiftId(giftId);
    		giftAction.setNum(giftNum);
    		if (roomActivity.getSpeakTarget() != null){
    			giftAction.setTo(roomActivity.getSpeakTarget().getUserId());
    		}else {
    			if (roomActivity.getAnchor().isAnchor()){
    				giftAction.setTo(roomActivity.getAnchor().getUserId());
    			}else {
    				if (AppConfig.isDebug) {
						giftAction.setTo("-2660883297686620");
					} else {
						giftAction.setTo("-4967268709775686499");
					}

    			}
    		}
    		// The action travels as its string form through the activity's message channel.
    		roomActivity.sendMessage(giftAction.toString());
    	}
    }
    
    /**
     * Builds a plain Dialog on the white-theme layout. The positive button opens the login dialog
     * for a logged-out user or RechargeActivity otherwise, and both buttons dismiss it.
     */
    public void showConfirmDialog(final String msg,String positive, String negative){
		
		final Dialog dialog = new Dialog(roomActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		(dialog.getWindow()).setBackgroundDrawable(new BitmapDrawable());
		LayoutInflater inflater = roomActivity.getLayoutInflater();
		View msgView = inflater.inflate(R.layout.dialog_white_theme_layout, null);
		TextView messageText = (TextView)msgView.findViewById(R.id.dialog_tv);
		messageText.setText(""+msg);
		Button msgConfirm = (Button)msgView.findViewById(R.id.positiveButton);
		msgConfirm.setText(positive);
		msgConfirm.setOnClickListener(new OnClickListener() {
					
            public void onClick(View v) {
                
            	if (!LoginInfo.isLogin()) {
    				new LoginWindowDialogFragment().show(roomActivity.getSupportFragmentManager(), "loginWindowDialogFragment");
    			} else {
    				Intent intent = new Intent(roomActivity, RechargeActivity.class);
    				roomActivity.startActivity(intent);
    			}
                dialog.dismiss();
            }
        });
		
		Button msgCancel = (Button)msgView.findViewById(R.id.negativeButton);
		msgCancel.setText(negative);
		msgCancel.setOnClickListener(new OnClickListener() {
					
            public void onClick(View v) {
                dialog.dismiss();
            	
            }
        });
		dialog.setContentView(msgView);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, roomActivity.getResources().getDimensionPixelSize(R.dimen.dialog_with_white_theme_layout_height));
		dialog.show();
    }
    
    /**
     * Starts from a fixed per-group fallback text and replaces it with the real price of the first
     * type-12 gift in this group. Example: an advanced page whose type-12 gift costs 500 shows two
     * line breaks, then 500 and the bocoin string in parentheses.
     */
    private void updateAllInPrice() {
    	String allInPrice = "\n\n(1800 " + getResources().getString(R.string.bocoin) + ")";
    	if ("normal".equals(giftGroup)) {
    		allInPrice = "\n\n(1800 " + getResources().getString(R.string.bocoin) + ")";
    	} else if ("advanced".equals(giftGroup)) {
    		allInPrice = "\n\n(29000 " + getResources().getString(R.string.bocoin) + ")";
    	}
    	List<Gift> gifts = roomActivity.getGiftFragment().getGifts();
		if (gifts != null) {
			for (int i = 0; i < gifts.size(); i++) {
				Gift gift = gifts.get(i);
				// getGiftGroup must be non-null for every listed gift, since equals is called on
				// it.
				if (gift.getType() == 12 && gift.getGiftGroup().equals(giftGroup)) {
					allInPrice = "\n\n(" + gift.getPrice() + " " + getResources().getString(R.string.bocoin) + ")";
					break;
				}
			}
		}
    	if (allInButton != null) {
    		allInButton.setText(allInPrice);
    	}
    }
    
    /**
     * On a normal or advanced page whose stored flag is still true, the first press only shows
     * that group's tip, clears the stored flag and returns, and the next press goes on to send.
     * Other groups skip the tip step.
     */
    private void onAllInClicked(String giftGroup) {
    	
    	if ("normal".equals(giftGroup)) {
    		if (normalTipShown == false && showNormalTip == true) {
    			normalTipShown = true;
    			allInTip.setImageResource(R.drawable.gift_all_in_normal_type_tip);
    			allInTip.setVisibility(View.VISIBLE);
    			// preferences is normally created in onCreateView; it is created here if still
    			// missing.
    			if (preferences == null) {
    				preferences = new PreferenceHelper(roomActivity);
    			}
    			preferences.putBoolean("show_all_in_normal_type_tip_key", false);
    			return;
    		}
    	} else if ("advanced".equals(giftGroup)) {
    		if (advancedTipShown == false && showAdvancedTip == true) {
    			advancedTipShown = true;
    			allInTip.setImageResource(R.drawable.gift_all_in_advanced_type_tip);
    			allInTip.setVisibility(View.VISIBLE);
    			if (preferences == null) {
    				preferences = new PreferenceHelper(roomActivity);
    			}
    			preferences.putBoolean("show_all_in_advanced_type_tip_key", false);
    			return;
    		}
    	}
    	
    	// 用户未登录，弹出登录对话框
		if (!LoginInfo.isLogin()) {
			new LoginWindowDialogFragment().show(roomActivity.getSupportFragmentManager(), "loginWindowDialogFragment");
			return;
		}
		
		// Stays false when the list is null or holds no type-12 gift for this group, and that case
		// ends in the failure toast.
		boolean allInFound = false;
		List<Gift> gifts = roomActivity.getGiftFragment().getGifts();
		if (gifts != null) {
			for (int i = 0; i < gifts.size(); i++) {
				Gift gift = gifts.get(i);
				if (gift.getType() == 12 && gift.getGiftGroup().equals(giftGroup)) {
					// Sends exactly one gift when the balance covers the price. Example: a balance
					// of 1000 against a price of 1800 opens the recharge prompt instead.
					if (roomActivity.getCurrentUser().getcCurrency() >= (gift.getPrice() * 1)) {
						sendGift(gift.getGiftId(), 1);
						if (allInTip != null) {
		    				allInTip.setVisibility(View.GONE);
		    			}
					} else {
						showConfirmDialog(roomActivity.getResources().getString(R.string.not_enough_bocoin_send_gift_failed), 
								roomActivity.getResources().getString(R.string.mall_prop_purchase_goto_charge), 
								roomActivity.getResources().getString(R.string.see_other_gift));
					}
					allInFound = true;
					break;
				}
			}
		}
		if (!allInFound) {
			String str = roomActivity.getResources().getString(R.string.send_gift_failed);
			Toast t = Toast.makeText(roomActivity, str, Toast.LENGTH_SHORT);
			t.show();
		}
		
    }
}
