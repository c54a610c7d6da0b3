package com.netease.huatian.module.message;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.view.BaseOnClickListener;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewConfig;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.module.conversation.MessageUtils;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.utils.CreditViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One row of the message list. bind() fills it from the cursor's current row. The same view is
 * bound again and again, so each indicator is reset before this row's own data is applied.
 */
public class MessageListItemContent extends RelativeLayout implements
		View.OnClickListener {

	private TextView nameText;
	private TextView messageText;
	private TextView timeText;

	private View unreadDot;
	private TextView unreadText;

	private HeadView avatarView;

	private ImageView messageStatus;
	private ImageView giftIcon;
	private View messageIconLayout;
	private ImageView topIcon;
	private ImageView intimacyLock;
	private LinearLayout creditInfoLayout;
	private ImageView chatFree;
	private boolean pinned;
	private int giftMask = 2;

	private Context context;

	public MessageListItemContent(Context context) {
		super(context);
		this.context = context;
	}

	public MessageListItemContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MessageListItemContent(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Relies on the child views cached in onFinishInflate, so it may only be called on an inflated
	 * row.
	 */
	public void bind(final Cursor cursor) {

		View rl_real_content = findViewById(R.id.rl_real_content);// 正常的内容布局
		// Made visible first because the special types below hide it, and a reused row would
		// otherwise stay hidden.
		rl_real_content.setVisibility(View.VISIBLE);

		final String id;
		final String name;
		final int vipType;
		String type;
		final String draft;
		int top = cursor.getInt(cursor.getColumnIndex("isTop"));
		int filterType = cursor.getInt(cursor.getColumnIndex("filter_type"));
		// A row is pinned only when isTop is 1 and filter_type is 0; the flag also drives the
		// background painted in dispatchDraw.
		pinned = top == 1 && filterType == 0;
		setSelected(pinned);

		int unreadIndex = cursor.getColumnIndex("unread");
		// The dot is never shown here; only the count view reflects unread messages, visible when
		// the count is above zero.
		unreadDot.setVisibility(INVISIBLE);
		if(cursor.getInt(unreadIndex) <= 0){
			unreadText.setVisibility(INVISIBLE);
		} else {
			unreadText.setVisibility(VISIBLE);
		}
		long l_lastTime = cursor.getLong(cursor.getColumnIndex("lastTime"));
		String s_lastTime = MessageUtils.formatListTime(l_lastTime);
		timeText.setText(s_lastTime);

		topIcon.setVisibility(View.INVISIBLE);
		avatarView.showOnlineStatus(false, 0);
		messageStatus.setVisibility(View.GONE);
		nameText.setTextColor(getResources().getColor(R.color.vip_common_name));

		type = cursor.getString(cursor
				.getColumnIndex("type"));
		// A switch on a null String throws NullPointerException, so a missing type becomes "".
		if (type == null) {
			type = "";
		}

		avatarView.setClickable(false);
		avatarView.setBorderWidth(Utils.dipToPx(context, 0));
		CircleImageView avatarImage = (CircleImageView) avatarView
				.findViewById(R.id.headview_head);
		avatarView.hideCrown();
		intimacyLock.setVisibility(View.GONE);
		messageIconLayout.setVisibility(View.GONE);
		giftIcon.setVisibility(View.GONE);
		messageStatus.setVisibility(View.GONE);
		// Stop any gift animation left from a previous bind before deciding whether this row shows
		// the gift.
		Animation animation = giftIcon.getAnimation();
		if (animation != null) {
			animation.cancel();
		}
		giftIcon.clearAnimation();
		ImageLoaderApi.Default.display(avatarImage);

		// Like, visitor, follow and trend rows return early, so nothing below is applied to them;
		// "admin" drops out of the switch for every id except the one checked next.
		switch (type) {
		case "digg":
		case "visitor":
		case "heed":
		case "addTrendRemind":
			switch (type) {
			case "digg":// 点赞列表
				break;
			case "visitor":
				break;
			case "heed":// 被关注
				break;
			case "addTrendRemind":
				break;
			}
			rl_real_content.setVisibility(GONE);// 如果是[点赞、访客、关注等]特殊会话类型，把会话内容的布局隐藏掉
			return;
		case "admin":
			String lacre_id = cursor.getString(cursor.getColumnIndex("id"));
			// This one admin conversation id is hidden entirely.
			if("admin".equals(type) && "1398972104992685069".equals(lacre_id)){
				rl_real_content.setVisibility(GONE);// 该官方会话不显示
				return;
			}
		}
		
		creditInfoLayout.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.VISIBLE);

		vipType = cursor
				.getInt(cursor.getColumnIndex("vipType"));

		draft = cursor.getString(cursor
				.getColumnIndex("draft"));
		// A non-empty draft replaces the message text and shows the draft icon.
		if (!TextUtils.isEmpty(draft)) {
			TextSpanEngine engine = TextSpanEngine.getInstance(context);
			messageText.setText(engine.emojiToText(draft));
			messageStatus.setVisibility(View.VISIBLE);
			messageIconLayout.setVisibility(View.VISIBLE);
			messageStatus.setImageResource(R.drawable.message_draft_icon);
			L.info(MessageListItemContent.class.getSimpleName(),
					"method->bind show draft icon");
		}
		if ("message".equals(type)) {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			final String payType = cursor.getString(cursor
					.getColumnIndex("payType"));
			L.info(MessageListItemContent.class.getSimpleName(),
					"method->bind type: " + type + " payType: " + payType
							+ " position: " + cursor.getPosition());
			// payType "0" or a pending draft hides the top icon. Otherwise payType is parsed as an
			// integer, and bit value 2 (giftMask) marks a gift: "3" gives 3 & 2 = 2, so the gift
			// shows; "1" gives 0, so it doesn't.
			if (TextUtils.equals(payType, "0") || !TextUtils.isEmpty(draft)) {
				topIcon.setVisibility(View.GONE);
			} else {
				topIcon.setVisibility(View.VISIBLE);
				Integer integerPayType = Integer.valueOf(payType);
				if ((integerPayType & giftMask) != 0) {
					giftIcon.setVisibility(View.VISIBLE);
					messageIconLayout.setVisibility(View.VISIBLE);
					Animator animator = AnimatorInflater
							.loadAnimator(getContext(),
									R.animator.chat_gift_repeat_scale_in_out);
					animator.setTarget(giftIcon);
					animator.start();
					L.info(MessageListItemContent.class.getSimpleName(),
							"method->bind show gift icon position: "
									+ cursor.getPosition());
				}
			}
		} else {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		id = cursor.getString(cursor
				.getColumnIndex("id"));

		// Admin rows and this one id get the official badge and no credit info.
		if ("admin".equals(type) || "-1698686634573139607".equals(id)) {
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.base_avatar_gov, 0);
			creditInfoLayout.setVisibility(View.GONE);
		}

		int onlineStatus = cursor
				.getInt(cursor
						.getColumnIndex("userIsOnline"));
		avatarView.showOnlineStatus(onlineStatus > 0, 0);

		name = cursor.getString(cursor
				.getColumnIndex("name"));
		int textColorVip;
		// vipType 0 uses the common color, 7 the junior color, and any other value the senior
		// color.
		switch (vipType) {
		case 0:
			textColorVip = R.color.vip_common_name;
			break;
		case 7:
			textColorVip = R.color.vip_junior_name;
			break;
		default:
			textColorVip = R.color.vip_senior_name;
			break;
		}
		nameText.setTextColor(getResources().getColor(textColorVip));
		nameText.setText(name);

		// The callback reads the avatar column when it is called, from whatever row the cursor is
		// on at that moment. The sex is always 0.
		HeadViewWrapper.updateHeadAndShow(id, avatarView,
				HeadViewConfig.HeadViewType.Small, 6,
				new HeadDataMonitorHelper.IHeadData() {

					@Override
					public String getHeadUrl() {
						return cursor.getString(cursor
								.getColumnIndex("avatar"));
					}

					@Override
					public int getSex() {
						return 0;
					}
				});

		int hisLove = cursor
				.getInt(cursor
						.getColumnIndex("super_like"));// 是否被爱过
		int intimacy = cursor.getInt(cursor
				.getColumnIndex("intimacy"));
		int intimacy_switch = cursor
				.getInt(cursor
						.getColumnIndex("intimacy_switch"));
		// The border width was reset to 0 above, so only rows where intimacy applies keep the 1dp
		// border and the lock.
		if (IntimacyCharmValueBean.isIntimacyWork(hisLove, intimacy,
				intimacy_switch)) {
			avatarView.setBorderColor(0xFFFEB8C0);
			avatarView.setBorderWidth(Utils.dipToPx(context, 1));
			intimacyLock.setVisibility(View.VISIBLE);
		}
		int hasPayUnlock = cursor
				.getInt(cursor
						.getColumnIndex("has_pay_unlock"));// 是否已付费解锁
		chatFree.setVisibility(hasPayUnlock == 1 ? View.VISIBLE : View.GONE);

		// onClick splits this "id_name" tag at the first underscore, so an id must not contain "_"
		// but a name may: "12_Ann_B" gives id "12" and name "Ann_B".
		avatarView.setTag(id + "_" + name);
		avatarView.setClickable(true);
		avatarView.setOnClickListener(new BaseOnClickListener(getContext(),
				this));

		int i_creditRating = cursor
				.getInt(cursor
						.getColumnIndex("creditRating"));// 芝麻分
		int isCheckZmcredit = cursor.getInt(cursor
				.getColumnIndex("isCheckZmcredit"));
		boolean checkZmcredit = isCheckZmcredit == 1;

		CreditViewUtils.CreditBean.Builder builder = new CreditViewUtils.CreditBean.Builder();
		builder.setVipType(String.valueOf(vipType));
		builder.setCheckZmcredit(checkZmcredit);
		builder.setCreditRating(i_creditRating);
		builder.setClickable(false);
		CreditViewUtils.bindCreditView(creditInfoLayout, builder.build());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children so the pinned background sits beneath them.
		if (pinned) {
			canvas.drawColor(0xFFF4F5F7);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped.
		if (ClickUtil.isFastClick()) {
			return;
		}
		// 标签格式为 "用户id_用户名"
		String tag = (String) v.getTag();
		int separatorIndex = tag.indexOf("_");
		Postcard t = Router.build("profile");
		t.withInt("from", 2);
		t.withString("user_id", tag.substring(0, separatorIndex));
		t.withString("user_name", tag.substring(separatorIndex + 1));
		t.withString("from_index", "xiaoxiliebiao");
		t.withString("source", "message");
		t.navigate(getContext());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topIcon = (ImageView) findViewById(R.id.top_icon);
		nameText = (TextView) findViewById(R.id.name);
		messageText = (TextView) findViewById(R.id.message);
		timeText = (TextView) findViewById(R.id.time);
		unreadText = (TextView) findViewById(R.id.unread_text);
		unreadDot = findViewById(R.id.unread_dot);
		avatarView = (HeadView) findViewById(R.id.avatar);
		messageStatus = (ImageView) findViewById(R.id.message_status);
		intimacyLock = (ImageView) findViewById(R.id.intimacy_lock_bk);
		creditInfoLayout = (LinearLayout) findViewById(R.id.user_credit_info);
		giftIcon = (ImageView) findViewById(R.id.message_gift);
		messageIconLayout = findViewById(R.id.message_icon_fl);
		chatFree = (ImageView) findViewById(R.id.chat_free);
	}

}
