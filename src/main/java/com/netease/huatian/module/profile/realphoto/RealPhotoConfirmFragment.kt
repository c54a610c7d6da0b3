/*
 * Confirms and uploads a real-person verification photo. The router fills the photo path, sample
 * URL and avatar status. onFragmentViewCreated then derives isRealPhoto and builds the presenter,
 * onSubmit starts the upload, and the presenter reports back through onRealPhotoSubmitted. A
 * loading dialog covers the upload: onSubmit shows it and the result callback hides it. Dismissing
 * the result dialog sets RESULT_OK and finishes the host activity.
 */
package com.netease.huatian.module.profile.realphoto

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.netease.huatian.R
import com.netease.huatian.common.utils.net.NetworkUtils
import com.netease.huatian.custom.CustomToast
import com.netease.huatian.module.conversation.MessageUtils
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult
import com.netease.huatian.module.profile.realphoto.contract.RealPhotoContract
import com.netease.huatian.module.profile.realphoto.presenter.RealPhotoPresenter
import com.netease.huatian.utils.AnchorUtil
import com.netease.huatian.utils.Utils
import com.netease.huatian.view.CustomDialog
import com.netease.router.annotation.Autowired
import com.netease.router.annotation.RouteNode
import com.netease.sfmsg.SFBridgeManager

import kotlin.jvm.JvmField

/**
 * 上传真人认证照片确认fragment
 *
 * @param avatarStatus 头像状态
 * @param mBigSampleUrl 大样例url
 * @param mVerifyPhotoPath 认证照片path
 */
@RouteNode
class RealPhotoConfirmFragment : BaseRealConfirmFragment(), RealPhotoContract.View {
    /**
     * Stays 3 when the bundle lacks the key; onFragmentViewCreated counts only 0 and 1 as a real
     * photo.
     */
    @Autowired
    @JvmField
    var avatarStatus = 3

    @Autowired
    @JvmField
    var mBigSampleUrl: String? = null

    @Autowired
    @JvmField
    var mVerifyPhotoPath: String? = null

    /**
     * Assigned in onFragmentViewCreated, so calling onSubmit before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: RealPhotoPresenter
    private var isRealPhoto: Boolean = false


    override fun getTitle(): String {
        return getString(R.string.real_photo_verify)
    }

    override fun onExamplesLoaded(bean: RealPhotoExampleBean?) {
    }

    override fun onRealPhotoSubmitted(success: Boolean, bean: RealPhotoResult?) {
        // The loading dialog is hidden even when the fragment is no longer added; only the result
        // dialog is skipped in that case.
        showLoadingDialog(false)
        if (!isAdded) {
            return
        }
        val dialog = CustomDialog(context, R.layout.real_photo_success_dialog)
        val textView: TextView = dialog.findViewById<View>(R.id.real_photo_success_dialog_content) as TextView
        var content = getString(R.string.real_photo_success_dialog_content_default)

        // With a result bean the text includes the estimated time formatted by MessageUtils; a
        // null bean keeps the default text.
        if (bean != null) {
            val time = MessageUtils.formatScheduleTime(bean.estimateTime)
            val resource = resources.getString(R.string.real_photo_success_dialog_content)
            content = String.format(resource, time)
        }
        textView.text = content
        val enter = dialog.findViewById<View>(R.id.real_photo_success_dialog_sure)!!
        enter.setOnClickListener { dialog.dismiss() }
        // Runs on every dismissal, including the button above, and reports success and closes only
        // while the activity is still usable.
        dialog.setOnDismissListener {
            if (!Utils.isActivityUnusable(activity)) {
                SFBridgeManager.send(1092)
                setResultCode(Activity.RESULT_OK)
                finishActivity()
            }
        }
        dialog.show()
    }

    override fun onSubmit() {
        // Without a network only a toast appears, with no loading dialog and no upload. The event
        // name depends on isRealPhoto.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoadingDialog(true)
            mPresenter.uploadImage(mVerifyPhotoPath, mBigSampleUrl)
            AnchorUtil.onEvent(if (isRealPhoto) "realphoto_clickuploadphoto" else "notrealphoto_clickuploadphoto")
        } else {
            CustomToast.showShortToast(R.string.net_err)
        }
    }

    override fun getBigSampleUrl(): String? {
        return mBigSampleUrl
    }

    override fun getConfirmTips(): String {
        return resources.getString(R.string.real_verify_confirm_tips)
    }

    override fun getVerifyPhotoPath(): String? {
        return mVerifyPhotoPath
    }

    /**
     * 显示长方形提示图
     */
    override fun adjustPostureImage(view: ImageView) {
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        // The height is derived from the width at 527:433, so a view 527 px wide becomes 433 px
        // tall.
        layoutParams.dimensionRatio = "H,527:433"
        view.layoutParams = layoutParams
    }

    override fun onFragmentViewCreated(rootView: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(rootView, savedInstanceState)
        // For example, the default status 3 gives false, so onSubmit logs the notrealphoto event.
        isRealPhoto = avatarStatus == 0 || avatarStatus == 1
        mPresenter = RealPhotoPresenter(this)
    }
}
