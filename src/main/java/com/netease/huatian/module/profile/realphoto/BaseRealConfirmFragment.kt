/*
 * Shows a confirmation screen with three images (a sample posture image, the user's avatar and a
 * verification photo) plus a submit button. Subclasses supply the sample URL, the HTML tips, the
 * initial photo path, how the posture image is sized and what submit does, and the base reads
 * these hooks while building the view. Tapping the avatar opens the face settings route and loads
 * the image URL it returns. Tapping the photo requests the camera and starts a capture with
 * request code 2, remembering the target Uri. onActivityResult then turns that Uri into a path and
 * shows it.
 */
package com.netease.huatian.module.profile.realphoto

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.componentlib.router.Router
import com.netease.componentlib.router.ui.ResultAction
import com.netease.huatian.R
import com.netease.huatian.common.utils.DpAndPxUtils
import com.netease.huatian.common.utils.app.SystemUtils
import com.netease.huatian.module.profile.ProfileTaskHelper
import com.netease.huatian.module.profile.info.UserInfoManager
import com.netease.huatian.module.publish.PhotoHelper
import com.netease.huatian.service.imageloader.ImageLoaderApi
import com.netease.huatian.widget.fragment.BaseWidgetFragment

abstract class BaseRealConfirmFragment : BaseWidgetFragment() {
    private lateinit var mRealPhotoIv: ImageView
    private lateinit var mHeadPhotoIv: ImageView
    private lateinit var postureIv: ImageView
    protected lateinit var mSubmitView: View
    private lateinit var mConfirmTipsTv: TextView

    /**
     * Set from getBigSampleUrl during view creation and only used to load the posture image.
     */
    private var mSampleUrl: String? = null
    private var mPhotoPath: String? = null
    /**
     * Target of the pending camera capture; it is kept across recreation so onActivityResult can
     * still resolve it after the camera activity returns.
     */
    private var mPhotoUri: Uri? = null

    abstract fun getBigSampleUrl(): String?

    abstract fun getConfirmTips(): String

    abstract fun getVerifyPhotoPath(): String?

    abstract fun adjustPostureImage(view: ImageView)

    abstract fun onSubmit()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_verify_real_photo_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable("photo_uri")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photo_uri", mPhotoUri)
    }

    /**
     * Splits the width left after three 20dp gaps (left, middle, right) between the two photos;
     * e.g. on a 1080px screen with 20dp = 60px, (1080 - 180) / 2 = 450px each.
     */
    private fun resizePhotoViews() {
        val itemWidth = (SystemUtils.getScreenWidth() - 3 * DpAndPxUtils.dpToPx(20f)) / 2
        val lp = mRealPhotoIv.layoutParams
        lp.width = itemWidth
        mRealPhotoIv.layoutParams = lp
        val lp2 = mHeadPhotoIv.layoutParams
        lp2.width = itemWidth
        mHeadPhotoIv.layoutParams = lp2
    }

    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)
        // request code used for the camera capture
        if (reqCode != 2) {
            return
        }
        // Any result other than a cancel is treated as a finished capture and read from the stored
        // Uri.
        if (resCode == Activity.RESULT_CANCELED) {// Cancelled
            mPhotoUri = null
            return
        }
        mPhotoPath = PhotoHelper.getPathFromUri(context, mPhotoUri)
        val builder = ImageLoaderApi.Default.fromContext(activity)
        builder.setUrl(mPhotoPath)
        builder.into(mRealPhotoIv)
    }

    override fun onFragmentViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(view, savedInstanceState)
        // Runs before the abstract getters are read, so subclasses whose values come from routed
        // arguments have them filled when the getters are called.
        Router.inject(this)
        mSampleUrl = getBigSampleUrl()
        mPhotoPath = getVerifyPhotoPath()
        // The layout view must be non-null here; each lookup is asserted non-null, so a layout
        // lacking one of these ids throws.
        mConfirmTipsTv = view!!.findViewById(R.id.confirm_tips_tv)!!
        mConfirmTipsTv.text = Html.fromHtml(getConfirmTips())
        postureIv = view.findViewById(R.id.real_photo_posture_image)!!
        adjustPostureImage(postureIv)
        mRealPhotoIv = view.findViewById(R.id.real_photo_riv)!!
        mHeadPhotoIv = view.findViewById(R.id.head_photo_riv)!!
        mSubmitView = view.findViewById(R.id.real_photo_submit)!!
        mSubmitView.setOnClickListener { onSubmit() }
        // The avatar is only replaced when the face page answers with the expected result code,
        // and then the default image is used if the URL fails.
        view.findViewById<View>(R.id.head_photo_riv)!!.setOnClickListener {
            Router.build("/settings/face").navigateForResult(activity, object : ResultAction {
                override fun onResult(resultCode: Int, resultIntent: Intent) {
                    // result code returned by the face settings page
                    if (resultCode == 2139) {
                        val msg = resultIntent.getStringExtra("msg")
                        if (!TextUtils.isEmpty(msg)) {
                            ProfileTaskHelper.showTaskCompleteDialog(activity, msg, true)
                        }
                        val url = resultIntent.getStringExtra("result")
                        val builder = ImageLoaderApi.Default.fromContext(activity)
                        builder.setUrl(url)
                        builder.setFallbackResId(R.drawable.default_rec_img)
                        builder.into(mHeadPhotoIv)
                    }
                }
            })
        }
        view.findViewById<View>(R.id.real_photo_riv)!!.setOnClickListener {
            // The capture only starts once permission is granted; the Uri returned is what
            // onActivityResult later resolves.
            PhotoHelper.requestCamera(activity) { is_granted ->
                if (is_granted == true) {
                    mPhotoUri = PhotoHelper.takePhotoFacing(activity, 2, true)
                }
            }
        }
        val sampleBuilder = ImageLoaderApi.Default.fromContext(activity)
        sampleBuilder.setUrl(mSampleUrl)
        sampleBuilder.setCenterCrop(true)
        sampleBuilder.into(postureIv)
        val manager = UserInfoManager.getManager()
        val info = manager.userPageInfo
        // Without cached user page info the avatar view keeps whatever the layout shows.
        if (info != null) {
            val avatarBuilder = ImageLoaderApi.Default.fromContext(activity)
            avatarBuilder.setUrl(info.avatar)
            avatarBuilder.setCenterCrop(true)
            avatarBuilder.into(mHeadPhotoIv)
        }
        val photoBuilder = ImageLoaderApi.Default.fromContext(activity)
        photoBuilder.setUrl(mPhotoPath)
        photoBuilder.into(mRealPhotoIv)
        // Widths are applied after the loads are queued, still inside view creation.
        resizePhotoViews()
    }
}
