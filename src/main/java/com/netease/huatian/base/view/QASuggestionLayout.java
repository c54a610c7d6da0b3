/*
 * Shows a row of suggested users, each with an avatar and a name built from JSON strings, and
 * opens a user's profile screen when their cell is tapped. setParams rebuilds the row each time
 * and stores each user's id and name as the cell's tag for the click handler. Avatars load through
 * a network image fetcher that is given a bundled default bitmap.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ClickUtil;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.utils.ImgUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求建议题目  选择框
 *
 */
public class QASuggestionLayout extends RelativeLayout {


    private NetworkImageFetcher imageFetcher;
    private LinearLayout optionsContainer;

    public QASuggestionLayout(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        initImageFetcher(ctx);
    }

    public QASuggestionLayout(Context ctx) {
        super(ctx);
        initImageFetcher(ctx);
    }

    private void initImageFetcher(Context ctx){
        Resources resources = ctx.getResources();
        Bitmap bitmap = ImgUtils.decodeResourceSafe(resources, R.drawable.profile_dynamic_default_image2);
        // The row container takes the full width; as a LinearLayout with no orientation set, it
        // lays cells out horizontally.
        imageFetcher = new NetworkImageFetcher(ctx, bitmap);
        optionsContainer = new LinearLayout(ctx);
        addView(optionsContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Id and name of one suggested user, attached to its cell as a tag and read back on click.
     */
    class UserInfo{
        String userId;
        String userName;
    }

    private OnCancelListener cancelListener;


    public void openProfile(final int position,UserInfo userInfo){
        if (ClickUtil.isFastClick()){
            return;
        }
        // Profile screen arguments: the user id and name from the tag, plus a fixed source marker.
        Bundle args = new Bundle();
        args.putString("user_id",userInfo.userId);
        args.putString("user_name",userInfo.userName);
        args.putString("from_index","QA_anwser_recommend");
        final Intent intent = SingleFragmentHelper.createIntentByName(getContext(),
                NewProfileFragment.class.getName(),
                "NewProfileFragment", 
                args, null,BaseFragmentActivity.class );
        getContext().startActivity(intent);
    }
    public OnCancelListener getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setParams(List<String> params){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        optionsContainer.removeAllViews();
        int size = params.size();


        for(int i = 0;i < size;i++){
        	ViewGroup userProfile = (ViewGroup) inflater.inflate(R.layout.qa_suggestion_user_profile, optionsContainer,false);

            // Copies the inflated layout params into LinearLayout params with weight 1, so cells
            // share the row width equally; with three users, each gets a third.
            LinearLayout.LayoutParams oldLayoutParams = new LinearLayout.LayoutParams(userProfile.getLayoutParams());
            oldLayoutParams.weight = 1;
            userProfile.setId(i + 1);
            userProfile.setLayoutParams(oldLayoutParams);
        	
        	 ImageView userHead = (ImageView) userProfile.findViewById(R.id.user_head);
             TextView userName  = (TextView) userProfile.findViewById(R.id.user_name);

            //解析
            optionsContainer.addView(userProfile);
            String item = params.get(i);

            String headimage;
            String userNameStr;
            try {
                JSONObject jsonObject = new JSONObject(item);
                // Each item must be a JSON object with string fields avatar, id and name;
                // getString throws if any is missing, which takes the catch path.
                headimage = jsonObject.getString("avatar");
                String userId = jsonObject.getString("id");
                userNameStr = jsonObject.getString("name");
                UserInfo userInfo = new UserInfo();
                userInfo.userName = userNameStr;
                userInfo.userId = userId;
                userProfile.setTag(userInfo);
            } catch (JSONException e) {
                L.error(e);
                continue;
            }
            userProfile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();

                    // The tag is always a UserInfo here, because the listener is only set after
                    // the tag was stored.
                    openProfile(2,(UserInfo) tag);
                }
            });
            userName.setText(userNameStr);
            imageFetcher.display(headimage,userHead);
        }
    }

    /**
     * Told when the suggestion page is dismissed. This layout only stores and returns it.
     */
    public interface OnCancelListener {
        void onCancel();
    }
}
