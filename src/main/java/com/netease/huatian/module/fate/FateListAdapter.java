/*
 * List adapter that binds cursor rows describing users into views with avatar, name, VIP mark,
 * online dot, an update tag and a follow icon. bindView reads each column from the cursor and
 * stores a FollowRequestBean on the follow icon as its tag. The icon's clicks go through onClick
 * to handleFollowClick, which may ask for confirmation before requestFollow starts an
 * UpdateFollowingTask that sends the request off the main thread. Rows of type 1 seen by a non-VIP
 * user hide the follow icon and open the VIP product screen instead.
 */
package com.netease.huatian.module.fate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import de.hdodenhof.circleimageview.CircleImageView;

@Deprecated
public class FateListAdapter extends BaseFateListAdapter implements View.OnClickListener{

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		final HeadView userIcon = (HeadView) view.findViewById(com.netease.huatian.R.id.pic);
		String iconUrl = cursor.getString(cursor.getColumnIndex("avatar"));
		CircleImageView userIconImageView = (CircleImageView)userIcon.findViewById(com.netease.huatian.R.id.img_body);

		imageFetcher.loadImage(iconUrl,
				userIconImageView,
                true);
        // type selects the row's behaviour: setupFollowClick uses it for the VIP gate, and only
        // type 1 rows get the update tag check.
        int type = cursor.getInt(cursor.getColumnIndex("type"));

        setupFollowClick(view, type);
        if (type == 1) {
            long followingTime = Long.parseLong(cursor.getString(cursor.getColumnIndex("followTime")));
            // The last seen follow time is stored as a string per user id and read again for every
            // bound row; a missing value reads as "0".
            preFollowingTime = Long.parseLong(PrefHelper.getString2(FateFragment.USER_FOLLOW_TIME + Utils.getUserId(context), "0"));
            L.info(TAG, "bindView mPreFollowingTime: " + preFollowingTime + " followingTime: " + followingTime);
            // The tag shows only for follows newer than the stored time, and never while that time
            // is still 0. For example, a stored 1000 with followTime 2000 shows it, while a stored
            // 0 hides it on every row.
            if (preFollowingTime < followingTime && preFollowingTime != 0) {
                view.findViewById(com.netease.huatian.R.id.updateTag).setVisibility(View.VISIBLE);
            }else {
                view.findViewById(com.netease.huatian.R.id.updateTag).setVisibility(View.GONE);
            }
        }

		//FollowRequestBean
        String fateId = cursor.getString(cursor.getColumnIndex("id"));
        int following = cursor.getInt(cursor.getColumnIndex("following"));
        //interested
        ImageView imageView = (ImageView) view.findViewById(com.netease.huatian.R.id.img_fate);
        if (following == 1) {
        	imageView.setImageResource(com.netease.huatian.R.drawable.fate_follow);
        }else {
        	imageView.setImageResource(com.netease.huatian.R.drawable.fate_unfollow);
        }
        // The bean is built from the current follow state, so a click acts on what is displayed
        // now. The tag is replaced on each bind because rows are reused.
        boolean interested = following == 1 ? true : false ;
        FollowRequestBean request = new FollowRequestBean(fateId, interested, !interested);
        request.setName(cursor.getString(cursor.getColumnIndex("name")));
        imageView.setTag(request);
        imageView.setOnClickListener(this);

		//在线状态
		int isOnLine = cursor.getInt(cursor.getColumnIndex("userIsOnline"));
		ImageView ivOnlineImage = (ImageView) view.findViewById(com.netease.huatian.R.id.ivIsOnLine);
		// Any positive value counts as online.
		if(isOnLine > 0){
			ivOnlineImage.setVisibility(View.VISIBLE);
		}else{
			ivOnlineImage.setVisibility(View.GONE);
		}

        ImageView ivVipImage = (ImageView) view.findViewById(com.netease.huatian.R.id.ivVip);
        TextView name = (TextView)view.findViewById(R.id.name);
        String nameStr = cursor.getString(cursor.getColumnIndex("name"));
        int vipType = cursor.getInt(cursor.getColumnIndex("vipType"));
        // Only vipType 7 and 8 get a mark, each with its own drawable; every other value hides the
        // mark.
        if (vipType == 7) {
            ivVipImage.setImageResource(com.netease.huatian.R.drawable.mark_vip);
            ivVipImage.setVisibility(View.VISIBLE);
        } else if (vipType == 8) {
            ivVipImage.setImageResource(com.netease.huatian.R.drawable.mark_vip_vip);
            ivVipImage.setVisibility(View.VISIBLE);
        } else {
            ivVipImage.setVisibility(View.GONE);
        }
        name.setTextColor(mContext.getResources().getColor(com.netease.huatian.base.R.color.vip_common_name));
        name.setText(nameStr);
	}

	private void setupFollowClick(View view, int followType) {
        View imageView = view.findViewById(com.netease.huatian.R.id.img_fate);
        // Both conditions are needed to lock the row. The follow icon is hidden, and a tap on the
        // whole row opens the VIP product screen, passing a title and the source name in the
        // bundle.
        if (followType == 1 && !vipMember) {
            view.setClickable(true);
            imageView.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    AnchorUtil.trackVipEntry(mContext, 3);
                    bundle.putString("title", mContext.getString(com.netease.huatian.R.string.unlock_contact));
                    bundle.putString("vipfrom", "FateListFragment");
                    Intent intent = SingleFragmentHelper.createIntent(mContext,
                            VipMemberProductFragment.class.getName(), "VipMemberProductFragment", bundle, null, BaseFragmentActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Rows are reused, so this branch restores the icon and makes the row non-clickable
            // again after it was shown as a locked row.
            imageView.setVisibility(View.VISIBLE);
            view.setClickable(false);
        }
	}

    private void handleFollowClick(View v) {
        FollowRequestBean request = (FollowRequestBean) v.getTag();
        if (request != null) {
            // Undoing an existing follow needs confirmation: the request is sent only from the
            // dialog's right button, while the left button just closes the dialog.
            if (request.following) {//fate already interested
                CustomDialog dialog = new CustomDialog(mContext);
                dialog.setMessage(com.netease.huatian.R.string.fate_cancel_follow_dialog_msg);
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setRightButton(com.netease.huatian.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestFollow(request);
                    }
                });
                dialog.setLeftButton(com.netease.huatian.R.string.cancel, null);
                dialog.show();
            } else {
                requestFollow(request);
            }
        }		
	}

    /**
     * Only new follows are tracked, with the category chosen by the pager's current page.
     * Tracking is skipped while viewPager is not set.
     */
    private void requestFollow(FollowRequestBean request) {
        new UpdateFollowingTask(request).execute();
        if (null != request) {
            if (!request.following && viewPager != null) {
                // Page 0 of the pager is tracked as category 4, and any other page as 3.
                final int category = viewPager.getCurrentItem() == 0 ? 4 : 3;
                AnchorUtil.trackFollow(mContext, category);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.netease.huatian.R.id.img_fate) {
            handleFollowClick(v);
        }
    }

    private class UpdateFollowingTask extends AsyncTask<Void, Void, JSONBase> {

        private FollowRequestBean request;

        public UpdateFollowingTask(FollowRequestBean request) {
            this.request = request;
        }

        @Override
        protected JSONBase doInBackground(Void... params) {
            return requestFollowing();
        }

        protected JSONBase requestFollowing(Void... params) {
            return FateDataApi.sendFollowRequest(mContext, request);
        }

        protected void onResult(JSONBase result) {
        }

        @Override
        protected void onPostExecute(JSONBase json) {
            onResult(json);
        }
    }

    private ViewPager viewPager;

    /**
     * Package-visible flag that is read on every bind; when it is true, type 1 rows keep their
     * follow icon.
     */
    boolean vipMember;

    // earlier follow time; newer items are marked with the update tag
    private long preFollowingTime;

}
