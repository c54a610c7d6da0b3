/*
 * Shows the signed-in user's QR card: name with a VIP badge and colour, ID, avatar, and a QR
 * bitmap. onCreate reads the ID, name and VIP level from the arguments before onCreateViewNR
 * builds the view, because initViews uses them right away. The QR code encodes ApiUrls.BASE_URL +
 * "/" + userId. The avatar and gender come from stored user info rather than from the arguments.
 * The action bar title is set again on every resume.
 */
package com.netease.huatian.module.profile;

import android.graphics.Bitmap;
import com.netease.huatian.common.utils.view.ResUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.QRCodeGenerateUtils;
import com.netease.huatian.utils.Utils;

/**
 * 个人二维码
 */
public class ProfileQrCodeFragment extends BaseJsonLoaderFragment {
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    /**
     * Passed as a string and parsed to int in onCreate.
     */
    public static final String USER_VIP = "user_vip";

    private String userId = "";
    private String userName = "";
    private int userVip = 0;

    private ImageView mAvatar = null;
    private TextView mMyName = null;
    private TextView mMyId = null;
    private ImageView mMyQrCodeImage = null;

    @Override
    public void initViews(View view) {
        mAvatar = (ImageView) view.findViewById(R.id.my_icon);
        mMyName = (TextView) view.findViewById(R.id.my_name);
        mMyId = (TextView) view.findViewById(R.id.my_id);
        mMyQrCodeImage = (ImageView) view.findViewById(R.id.my_qr_code);

        mMyName.setText(userName);
        mMyId.setText(getResources().getString(R.string.huatian_id, userId));

        setMyAvatar();

        // Levels 7 and 8 each get their own icon and name colour; any other value clears the icon
        // and uses the common colour.
        if (userVip == 7) {
            mMyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vip_icon, 0);
            mMyName.setTextColor(getActivity().getResources().getColor(R.color.vip_junior_name));
        } else if (userVip == 8) {
            mMyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.svip_icon, 0);
            mMyName.setTextColor(getActivity().getResources().getColor(R.color.vip_senior_name));
        } else {
            mMyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mMyName.setTextColor(getActivity().getResources().getColor(R.color.vip_common_name));
        }

        // The bitmap is 400dp square. If encoding returns null, the image view keeps whatever it
        // showed before.
        Bitmap mQrCodeBitmap = QRCodeGenerateUtils.encodeQrBitmap(ApiUrls.BASE_URL
                + "/" + userId,
                Utils.dipToPx(getActivity(), 400), 0);

        if (mQrCodeBitmap != null) {
            mMyQrCodeImage.setImageBitmap(mQrCodeBitmap);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getString(USER_ID);
        userName = getArguments().getString(USER_NAME);
        // USER_VIP must be a decimal string. A missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        userVip = Integer.parseInt(getArguments().getString(USER_VIP));
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_my_qrcode_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
    }

    public void setActionBar() {
        mActionBarHelper.setDisplayBack(true);
        mActionBarHelper.setDisplayTitle(true);
        mActionBarHelper.setTitle(ResUtil.getString(R.string.my_qr_code_string));
    }

    /**
     * 设置自己的头像
     */
    public void setMyAvatar() {
        // Loaded at 90dp square. Gender 2 gets the round_avatar_man placeholder, and every other
        // value gets round_avatar_woman.
        int avatarSize = Utils.dipToPx(getActivity(), 90);
        String avatarUrl = UserPageInfoUtils.getAvatar();

        int gender = GenderUtils.getGender();
        int defaultResource = gender == 2 ?
                R.drawable.round_avatar_man : R.drawable.round_avatar_woman;

        NetworkImageFetcher.displayImageWithFlag(avatarUrl, mAvatar, defaultResource,
                avatarSize, avatarSize, true);
    }
}
