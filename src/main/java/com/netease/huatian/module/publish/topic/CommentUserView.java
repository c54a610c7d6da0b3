/*
 * Binds one commenter header: the avatar, a nickname colored by VIP type, a badge strip drawn
 * after the name, an age-and-place line and a relative time. bindUser turns the user into a bit
 * mask, creditFlags adds a credit bit, and buildBadges composes the matching icons into one
 * drawable. The icon bitmaps are static, so all instances share them, and each of the four fixed
 * icons is decoded once on first use.
 */
package com.netease.huatian.module.publish.topic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.utils.DateUtils;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.utils.Utils;

import java.util.Locale;

/**
 * Topic comment user item
 */
public class CommentUserView {
	
	private TextView timeView;
    private HeadView avatarView;
    private TextView nameView;
    private TextView infoView;
    
    /**
     * Shared by all instances and decoded lazily. creditBitmap instead is decoded again on every
     * call that carries a credit bit, because the level varies.
     */
    private static Bitmap topicMasterBitmap ;
    private static Bitmap sectionMasterBitmap;
    private static Bitmap vipIconBitmap;
    private static Bitmap svipIconBitmap;
    private static Bitmap creditBitmap;
    
    /**
     * The passed view must contain the avatar, name, user_info and pub_time children.
     */
    public CommentUserView(View view) {
        this.avatarView = (HeadView) view.findViewById(R.id.avatar);
        this.nameView = (TextView) view.findViewById(R.id.name);
        this.infoView = (TextView) view.findViewById(R.id.user_info);
        this.timeView = (TextView) view.findViewById(R.id.pub_time);
    }
    
    // mask bits: 1 topic master, 2 section master, 4 vip, 8 svip,
    // 0x10 / 0x20 / 0x40 credit low / middle / high
    private static Drawable buildBadges(Context context, int mask) {
    	// No bits means no drawable, so the name shows no badge.
    	if (mask == 0) {
    		return null;
    	}
    	Bitmap bt;
    	int pad = Utils.dipToPx(context, 5.0f);
    	int badgesWidth = 0;
    	int badgesHeight = 0;
    	int bw = 0;
    	int bh = 0;
    	// The first pass measures. Each icon present adds its width plus pad, and the height is
    	// that of the tallest icon. svip takes precedence over vip, so at most one of the two is
    	// counted.
    	if ((mask & 8) != 0) {
    		if (svipIconBitmap == null) {
        		svipIconBitmap = BitmapFactory.decodeResource(
        				context.getResources(),
        				R.drawable.svip_icon);
        	}
    		bw = svipIconBitmap.getWidth();
    		badgesWidth += bw + pad;
    		bh = svipIconBitmap.getHeight();
    		badgesHeight = 0;
    		if (bh > 0) {
    			badgesHeight = bh;
    		}
    	} else if ((mask & 4) != 0) {
        	if (vipIconBitmap == null) {
        		vipIconBitmap = BitmapFactory.decodeResource(
        				context.getResources(),
        				R.drawable.vip_icon);
        	}
        	bw = vipIconBitmap.getWidth();
        	badgesWidth += bw + pad;
        	bh = vipIconBitmap.getHeight();
        	badgesHeight = 0;
        	if (bh > 0) {
        		badgesHeight = bh;
        	}
    	}
    	if ((mask & 2) != 0) {
    		if (sectionMasterBitmap == null) {
    			sectionMasterBitmap = BitmapFactory.decodeResource(
	    				context.getResources(),
	    				R.drawable.section_master);
    		}
    		bw = sectionMasterBitmap.getWidth();
    		badgesWidth += bw + pad;
        	bh = sectionMasterBitmap.getHeight();
        	if (bh > badgesHeight) {
        		badgesHeight = bh;
        	}
    	}
    	if ((mask & 1) != 0) {
    		if (topicMasterBitmap == null) {
    			topicMasterBitmap = BitmapFactory.decodeResource(
	    				context.getResources(),
	    				R.drawable.topic_master);
    		}
    		bw = topicMasterBitmap.getWidth();
    		badgesWidth += bw + pad;
        	bh = topicMasterBitmap.getHeight();
        	if (bh > badgesHeight) {
        		badgesHeight = bh;
        	}
    	}
        if ((mask & 0x10) != 0) {
            creditBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.profile_credit_low);
        } else if ((mask & 0x20) != 0) {
            creditBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.profile_credit_middle);
        } else if ((mask & 0x40) != 0) {
            creditBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.profile_credit_high);
        }
        // 0x70 covers all three credit bits; creditBitmap here is the one decoded just above.
        if ((mask & 0x70) != 0) {
            bw = creditBitmap.getWidth();
            badgesWidth += bw + pad;
            bh = creditBitmap.getHeight();
            if (bh > badgesHeight) {
                badgesHeight = bh;
            }
        }
    	// Example: pad 15px, a 40px vip icon and a 30px credit icon give a width of 40+15+30+15 =
    	// 100. Drawing starts at x = 15, the credit icon starts at 15+40+15 = 70 and ends flush at
    	// 100. Shorter icons are centered vertically.
    	Bitmap badgeBitmap = Bitmap.createBitmap(
    			badgesWidth, badgesHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(badgeBitmap);
	    // d is the next x position. With no vip or svip icon, the first badge drawn starts at pad.
	    int d = pad;
	    if ((mask & 8) != 0) {
	    	bt = svipIconBitmap;
	    	bh = bt.getHeight();
	    	bw = bt.getWidth();
	    	canvas.drawBitmap(bt, pad, (badgesHeight - bh) / 2, null);
	    	d = pad + bw + pad;
	    } else if ((mask & 4) != 0) {
	    	bt = vipIconBitmap;
	    	bw = bt.getWidth();
	    	bh = bt.getHeight();
    		canvas.drawBitmap(bt, pad, (badgesHeight - bh) / 2, null);
    		d = pad + bw + pad;
	    }
	    if ((mask & 2) != 0) {
	    	bt = sectionMasterBitmap;
	    	bw = bt.getWidth();
	    	bh = bt.getHeight();
	    	canvas.drawBitmap(bt, d, (badgesHeight - bh) / 2, null);
	    	d += bw + pad;
	    }
	    if ((mask & 1) != 0) {
	    	bt = topicMasterBitmap;
	    	bw = bt.getWidth();
	    	bh = bt.getHeight();
	    	canvas.drawBitmap(bt, d, (badgesHeight - bh) / 2, null);
	    	d += pad + bw;
	    }
        if ((mask & 0x70) != 0) {
            bt = creditBitmap;
            bw = bt.getWidth();
            bh = bt.getHeight();
            canvas.drawBitmap(bt, d, (badgesHeight - bh) / 2, null);
            d += bw + pad;
        }
		return new BitmapDrawable(context.getResources(), badgeBitmap);
    }

    /**
     * Adds exactly one credit bit for a non-empty level. "high" and "middle" are matched
     * case-insensitively, and any other text counts as low. A null user or an empty level returns
     * the mask unchanged.
     */
    private int creditFlags(JSONUser user, int mask) {
        if (user != null && !TextUtils.isEmpty(user.creditLevelEn)) {
            if ("high".equals(user.creditLevelEn.toLowerCase(Locale.ROOT))) {
                mask |= 0x40;
            } else if ("middle".equals(user.creditLevelEn.toLowerCase(Locale.ROOT))) {
                mask |= 0x20;
            } else {
                mask |= 0x10;
            }
        }
        return mask;
    }
    /**
     * 返回用户头像View
     */
    public View getAvatar(){
        return avatarView;
    }
    
    public void setTime(long time) {
        this.timeView.setText(DateUtils.formatTimeAgo(time));
    }
    
    public void setTimeText(String timeText) {
    	this.timeView.setText(timeText);
    }
    
    /**
     * For a null user it returns without touching the views. vipType 8 sets the svip bit and 7
     * sets the vip bit, which are the same two types vipNameColor colors.
     */
    public void bindUser(final JSONUser user, boolean isTopicMaster){
        if(user == null)
        	return;
        final Context context = this.avatarView.getContext();
        int mask = isTopicMaster ? 1 : 0;
        if (8 == user.vipType) {
        	mask |= 8;
        } else if (7 == user.vipType) {
        	mask |= 4;
        }
        mask = creditFlags(user, mask);
        this.nameView.setText(user.nickName);
        this.nameView.setTextColor(vipNameColor(user.vipType));
        this.nameView.setCompoundDrawablesWithIntrinsicBounds(
        		null, null, buildBadges(context, mask), null);
        String avatarBox = HeadHelper.getAvatarUrl(user.avatarBox, 13);
        HeadViewWrapper.showSmallByUrl(user.avatar, avatarBox, user.sex, avatarView);
        String info = ProfileMapUtils.getPlaceText(context,user.province, user.city) ;
        //显示格式：年龄 地区
        String age = context.getString(R.string.index_user_age,user.age);
        // The info line is the formatted age, a space, then the place text.
        info = age + " " + info;
        infoView.setText(info);
        
        this.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are ignored, so the profile is not opened twice.
				if (ClickUtil.isFastClick()) {
					return;
				}
				//Open the user's profile
				Bundle bundle = new Bundle();
				bundle.putString("user_id", user.id);
				bundle.putString("user_name", user.nickName);
				bundle.putBoolean("com.netease.huatian.isMale", user.sex == 1);
				bundle.putString("from_index", "huati");
				bundle.putString("source", "topic");
				Intent intent = SingleFragmentHelper.createIntentByName(context,
	    				NewProfileFragment.class.getName(),
	    				"NewProfileFragment", bundle, null,
	    				BaseFragmentActivity.class);
				context.startActivity(intent);
			}
		});
    }
    
    /**
     * Returns an opaque ARGB name color: one value for vipType 8, another for 7, and the default
     * gray for any other type.
     */
    public static int vipNameColor(int vipType) {
    	int vipNameColor = 0xff666666;
    	if (8 == vipType) {
    		vipNameColor = 0xfff54b24;
    	} else if (7 == vipType) {
    		vipNameColor = 0xffffa422;
    	}
    	return vipNameColor;
    }
}
