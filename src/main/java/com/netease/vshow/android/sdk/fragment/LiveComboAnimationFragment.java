/*
 * Plays a queued gift-combo banner. Each showCombo call enqueues a Runnable that fills the banner
 * with the sender nick, the send label, the gift image, the count and the digit images for
 * comboNumber, then starts the slide. The slide alternates a bottom image moving right across the
 * layout and a top image moving left, three rounds in all. The finished show is then dropped from
 * the queue, and either the next one is posted through handler or the gift panel is hidden.
 * pendingShows, showRunning and animationCount are shared between showCombo and the animation
 * listeners. The layout listener set up in onCreateView supplies the width the slides travel.
 */
package com.netease.vshow.android.sdk.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.utils.LogUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 描述：房间礼物动画的播放
 */

public class LiveComboAnimationFragment extends Fragment{
	//礼物从左边出现左边的图片
	private ImageView bottomPic;
	//礼物动画从右边消失图片
	private ImageView topPic;
	//数字图片
	private ImageView numPic0,numPic1,numPic2,numPic3,numPic4;
	//动画的布局
	private View comboLayout;
	//文本的显示框
	private TextView comboText;
	private RoomActivity roomActivity;
	//布局的宽度
	private int layoutWidth;
	//布局的高度
	private int layoutHeight;
	//左边图片的宽度
	private int bottomPicWidth;
	//布局完成后获取尺寸并放置左边的图片
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	//当前的计数
	private int animationCount = 0;
	/**
	 * Shows waiting to play. While showRunning is true, the head is the show on screen, so it is
	 * only peeked to start it, and it is removed once its animation ends or a repeat call replaces
	 * it.
	 */
	private Queue<Runnable> pendingShows = new LinkedList<Runnable>();
	/**
	 * True from the moment a show is posted until its last top slide ends or it is cancelled;
	 * showCombo only posts the queue head when this is false.
	 */
	private boolean showRunning;
	/**
	 * Sender, gift and combo count of the last show that started running; showCombo compares a new
	 * call against these to cut short a show still playing.
	 */
	private User currentUser;
	private Gift currentGift;
	private int currentComboCount;
	/**
	 * Created with the fragment, so its posts run on the Looper of the thread that built the
	 * fragment; used to start the queue head outside the caller's stack.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up once here; both slide images start hidden and are shown only while
		// their animation runs.
		View view = inflater.inflate(R.layout.live_combo_animation_fragment,null,false);
		bottomPic = (ImageView) view.findViewById(R.id.animation_pic_bottom);
		topPic = (ImageView) view.findViewById(R.id.animation_pic_top);
		numPic0 = (ImageView) view.findViewById(R.id.num_pic0);
		numPic1	= (ImageView) view.findViewById(R.id.num_pic1);
		numPic2 = (ImageView) view.findViewById(R.id.num_pic2);
		numPic3 = (ImageView) view.findViewById(R.id.num_pic3);
		numPic4 = (ImageView) view.findViewById(R.id.num_pic4);
		comboLayout = view.findViewById(R.id.animation_layout);
		comboText = (TextView) view.findViewById(R.id.animation_text);
		bottomPic.setVisibility(View.INVISIBLE);
		topPic.setVisibility(View.INVISIBLE);
		// The host is cast to RoomActivity, so this fragment only works inside that activity.
		roomActivity = (RoomActivity) getActivity();
		//加载完布局后执行
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//获取布局和左边图片的尺寸
				layoutWidth = comboLayout.getWidth();
				layoutHeight = comboLayout.getHeight();
				bottomPicWidth = bottomPic.getWidth();
				// Global layout can fire before the banner is measured, so the listener stays
				// registered until comboLayout reports a non-zero width; bottomPic is only moved
				// if its own width is known by then. Until this runs, layoutWidth is 0 and both
				// slides travel no distance.
				if(layoutWidth!=0){
					if(bottomPicWidth!=0){
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						//将左边的图片移到布局左侧之外
						lp.leftMargin = -bottomPicWidth;
						lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.live_combo_bottom_margin_top);
						bottomPic.setLayoutParams(lp);
					}
					//移除加载完成监听器
					comboLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
				}
			}
		};
		//为布局加载完成添加监听器
		comboLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 播放在最底层的平移动画
	 */
	public void playBottomSlide(){
		
		// Starts from bottomPic's off-left position (margin -bottomPicWidth) and moves it right by
		// the full layout width in 300 ms; a 600 px layout moves it 600 px, just across the
		// banner.
		TranslateAnimation animationBottom = new TranslateAnimation(0,layoutWidth,0,0);
		bottomPic.startAnimation(animationBottom);
		animationBottom.setDuration(300);
		//设置动画的监听器
		animationBottom.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The image is made visible only when the animation really starts and hidden again
				// at its end, so it never shows in its resting place.
				bottomPic.setVisibility(View.VISIBLE);
				LogUtils.debug("jdoe", "animationCount---->"+animationCount);
				// Counted at each start, not end: the first round makes it 1, the second 2, the
				// third 3, which playTopSlide uses to stop after the third round.
				animationCount++;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomPic.setVisibility(View.INVISIBLE);
				// Chaining from here makes the top slide always follow a finished bottom slide;
				// detaching this listener, as showCombo does, breaks the chain.
				playTopSlide();
			}
		});
	}
	
	/**
	 * 播放顶层的平移动画
	 */
	public void playTopSlide(){
		// topPic is right-aligned in the banner by the show Runnable and moves left by the layout
		// width, the mirror of the bottom slide.
		TranslateAnimation animationTop = new TranslateAnimation(0,-layoutWidth,0,0);
		topPic.startAnimation(animationTop);
		animationTop.setDuration(300);
		animationTop.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				topPic.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				topPic.setVisibility(View.INVISIBLE);
				// With counts 1 and 2 another round starts. At 3 the show ends: its head entry is
				// removed, then the next queued show is posted or, if none is left, the gift panel
				// is hidden.
				if(animationCount<=2){
					playBottomSlide();
				}else{
					showRunning = false;
					animationCount = 0;
					if (pendingShows.size()>0) {
						pendingShows.remove();
					}
					if (pendingShows.size()>0) {
						// Only peeked, so the new show stays at the head until its own end removes
						// it.
						handler.post(pendingShows.peek());
					}else{
						((RoomActivity) getActivity()).hideGiftPanel();
					}
				}
			}
		});
	}
	

	/**
	 * 播放礼物起飞效果
	 */
	public void showCombo(final User user, final Gift gift, final int comboNumber, final int comboCount, final Bitmap bitmapDrawable){
		// Nothing is queued when user or gift is null or either number is 0.
		if(user==null || gift==null || comboNumber==0 || comboCount==0){
			return;
		}
		// A repeat of the running show (same nick, gift id and comboCount) cancels it. Listeners
		// are detached before clearAnimation so no end callback chains another slide. The head is
		// then removed and state reset, so the call below starts the new show at once.
		if (this.currentUser!=null && this.currentGift!=null && this.currentComboCount != 0 && this.currentUser.getNick().equals(user.getNick()) && this.currentGift.getGiftId()==gift.getGiftId() && this.currentComboCount == comboCount 
				&& showRunning) {
			LogUtils.debug("jdoe", "remove---->");
			if (topPic!=null) {
				if (topPic.getAnimation()!=null) {
					topPic.getAnimation().setAnimationListener(null);
				}
				topPic.clearAnimation();
			}
			if (bottomPic!=null) {
				if (bottomPic.getAnimation()!=null) {
					bottomPic.getAnimation().setAnimationListener(null);
				}
				bottomPic.clearAnimation();
			}
			roomActivity.hideGiftPanel();
			pendingShows.remove();
			animationCount = 0;
			showRunning = false;
		}
		// The Runnable captures this call's arguments and sets up the banner only when it is
		// posted from the head of the queue, not at enqueue time.
		pendingShows.add(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.debug("jdoe", "show---->");
				currentUser = user;
				currentGift = gift;
				currentComboCount = comboCount;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				//根据不同的礼物设置不同的显示效果
				if(gift!=null && gift.getEffect()==0){
					lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.live_combo_top_margin_top_normal);
					comboLayout.setBackgroundResource(R.drawable.live_combo_animation_normal_bg);
				}else if(gift!=null && gift.getEffect()>0){
					lp.topMargin = (int) getActivity().getResources().getDimension(R.dimen.live_combo_top_margin_top_advance);
					comboLayout.setBackgroundResource(R.drawable.live_combo_animation_advance_bg);
				}
				lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.animation_layout);
				topPic.setLayoutParams(lp);
				// setText replaces the previous show's text. The appends that follow add the
				// coloured send label, the gift image and the count, in that order.
				comboText.setText(user.getNick());
				//xxx 送
				String giftSend = getActivity().getResources().getString(R.string.combo_send);
				SpannableString sendSS = new SpannableString("   "+giftSend);
				sendSS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.live_combo_gift_color)), 0, sendSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				comboText.append(sendSS);
				
				//礼物图片
				SpannableString imageSS = new SpannableString(" ");
				BitmapDrawable drawable = new BitmapDrawable(bitmapDrawable);
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				int dimension = (int) getActivity().getResources().getDimension(R.dimen.live_combo_image_height);
				// Scales the bitmap to a fixed height while keeping its aspect ratio: a 60x40
				// bitmap with a 20 px dimension gets bounds 30x20.
				drawable.setBounds(0, 0,width*dimension/height, dimension);
				ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
				imageSS.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				comboText.append(imageSS);
				//多少次
				//x3
				String countString = getActivity().getResources().getString(R.string.combo_x)+comboCount;
				SpannableString countSS = new SpannableString(countString);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
				countSS.setSpan(colorSpan, 0, countSS.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				comboText.append(countSS);
				// Four digit slots are shown by default, and the branches below hide the unused
				// trailing ones; numPic4 is shown only for 10000 and up.
				numPic0.setVisibility(View.VISIBLE);
				numPic1.setVisibility(View.VISIBLE);
				numPic2.setVisibility(View.VISIBLE);
				numPic3.setVisibility(View.VISIBLE);
				numPic4.setVisibility(View.GONE);
				// For 10000 or more, all four slots show the image named for 9, and numPic4 is
				// shown as well.
				if(comboNumber >= 10000){
				int imgNum=9;
				int imgId0 = getResources().getIdentifier("live_combo_num"+imgNum, "drawable", getActivity().getPackageName());
				int imgId1 = getResources().getIdentifier("live_combo_num"+imgNum, "drawable", getActivity().getPackageName());
				int imgId2 = getResources().getIdentifier("live_combo_num"+imgNum, "drawable", getActivity().getPackageName());
				int imgId3 = getResources().getIdentifier("live_combo_num"+imgNum, "drawable", getActivity().getPackageName());
				if(imgId0!=0 && imgId1!=0 && imgId2!=0 && imgId3!=0){
					numPic0.setImageResource(imgId0);
					numPic1.setImageResource(imgId1);
					numPic2.setImageResource(imgId2);
					numPic3.setImageResource(imgId3);
				}
				numPic4.setVisibility(View.VISIBLE);
					
				}else if(comboNumber >= 1000 && comboNumber < 10000){
				// Splits into thousands, hundreds, tens and units: 1234 gives 1, 2, 3, 4, looked
				// up by name as drawables live_combo_num1 to live_combo_num4. getIdentifier
				// returns 0 for a missing name, and the images are replaced only when all four are
				// found; otherwise the previous digits stay.
				int numPic0Count = comboNumber / 1000;
				int numPic1Count = (comboNumber - numPic0Count*1000) / 100;
				int numPic2Count = (comboNumber - numPic0Count*1000 - numPic1Count*100) / 10;
				int numPic3Count = (comboNumber - numPic0Count*1000 - numPic1Count*100 - numPic2Count*10);
				int imgId0 = getResources().getIdentifier("live_combo_num"+numPic0Count, "drawable", getActivity().getPackageName());
				int imgId1 = getResources().getIdentifier("live_combo_num"+numPic1Count, "drawable", getActivity().getPackageName());
				int imgId2 = getResources().getIdentifier("live_combo_num"+numPic2Count, "drawable", getActivity().getPackageName());
				int imgId3 = getResources().getIdentifier("live_combo_num"+numPic3Count, "drawable", getActivity().getPackageName());
				if(imgId0!=0 && imgId1!=0 && imgId2!=0 && imgId3!=0){
					numPic0.setImageResource(imgId0);
					numPic1.setImageResource(imgId1);
					numPic2.setImageResource(imgId2);
					numPic3.setImageResource(imgId3);
				}

				}else if(comboNumber < 1000 && comboNumber >= 100){
				// Same split for three digits, e.g. 507 gives 5, 0 and 7, with numPic3 hidden.
				int numPic0Count = comboNumber / 100;
				int numPic1Count = (comboNumber - numPic0Count*100) / 10;
				int numPic2Count = (comboNumber - numPic0Count*100 - numPic1Count*10);
				int imgId0 = getResources().getIdentifier("live_combo_num"+numPic0Count, "drawable", getActivity().getPackageName());
				int imgId1 = getResources().getIdentifier("live_combo_num"+numPic1Count, "drawable", getActivity().getPackageName());
				int imgId2 = getResources().getIdentifier("live_combo_num"+numPic2Count, "drawable", getActivity().getPackageName());
				numPic3.setVisibility(View.GONE);
				if(imgId0!=0 && imgId1!=0 && imgId2!=0){
					numPic0.setImageResource(imgId0);
					numPic1.setImageResource(imgId1);
					numPic2.setImageResource(imgId2);
				}

				}else if(comboNumber < 100 && comboNumber >= 10){
				// Two digits, e.g. 42 gives 4 and 2, with slots 2 and 3 hidden.
				int numPic0Count = comboNumber / 10;
				int numPic1Count = (comboNumber - numPic0Count*10);
				int imgId0 = getResources().getIdentifier("live_combo_num"+numPic0Count, "drawable", getActivity().getPackageName());
				int imgId1 = getResources().getIdentifier("live_combo_num"+numPic1Count, "drawable", getActivity().getPackageName());
				numPic3.setVisibility(View.GONE);
				numPic2.setVisibility(View.GONE);
				if(imgId0!=0 && imgId1!=0){
					numPic0.setImageResource(imgId0);
					numPic1.setImageResource(imgId1);
				}

				}else if(comboNumber < 10 && comboNumber >= 1){
				// A single digit leaves only numPic0 visible.
				int numPic0Count = comboNumber;
				numPic3.setVisibility(View.GONE);
				numPic2.setVisibility(View.GONE);
				int imgId0 = getResources().getIdentifier("live_combo_num"+numPic0Count, "drawable", getActivity().getPackageName());
				numPic1.setVisibility(View.GONE);
				numPic2.setVisibility(View.GONE);
				numPic3.setVisibility(View.GONE);
				if(imgId0!=0){
					numPic0.setImageResource(imgId0);
				}

				}
				// Reset before the first slide so the round count for this show starts at zero.
				animationCount = 0;
				playBottomSlide();
			}
		});
		// Only the first show of an idle queue is started here, and refreshRoom is called each
		// time an idle queue begins playing; later shows wait for playTopSlide to post them.
		if(pendingShows.size()>0 && !showRunning){
			showRunning = true;
			animationCount = 0;
			roomActivity.refreshRoom();
			LogUtils.debug("jdoe", "run---->");
			handler.post(pendingShows.peek());
		}
	}
	
	
}
