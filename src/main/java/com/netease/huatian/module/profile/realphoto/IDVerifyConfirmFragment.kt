/*
 * Runs the identity-card form of the confirmation screen: the name, ID number, card-front path,
 * sample URL and photo path come in as routed arguments and feed the base class hooks. Submitting
 * hands these to an IdAuthPresenterImpl, which reports back through the View callbacks for
 * loading, messages and success. On success a dialog shows the estimated schedule time. Closing
 * that dialog finishes the activity with RESULT_OK, either at once or, when the flow started from
 * the profile, only after the verification center returns RESULT_OK.
 */
package com.netease.huatian.module.profile.realphoto

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.netease.componentlib.router.Router
import com.netease.componentlib.router.ui.ResultAction
import com.netease.huatian.R
import com.netease.huatian.common.utils.app.AppUtil
import com.netease.huatian.common.utils.net.NetworkUtils
import com.netease.huatian.constants.ApiUrls
import com.netease.huatian.custom.CustomToast
import com.netease.huatian.module.conversation.MessageUtils
import com.netease.huatian.module.profile.contract.IdAuthContract
import com.netease.huatian.module.profile.info.UserInfoManager
import com.netease.huatian.module.profile.presenter.IdAuthPresenterImpl
import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult
import com.netease.huatian.utils.Utils
import com.netease.huatian.view.CustomDialog
import com.netease.router.annotation.Autowired
import com.netease.router.annotation.RouteNode
import com.netease.sfmsg.SFBridgeManager
import kotlin.jvm.JvmField

@RouteNode
class IDVerifyConfirmFragment : BaseRealConfirmFragment(), IdAuthContract.View {
    
    @Autowired(name = "name") @JvmField var mName: String = ""
    @Autowired(name = "num") @JvmField var mIdNum: String = ""
    @Autowired(name = "frontPath") @JvmField var mFrontPath: String = ""
    @Autowired(name = "bigSamplePath") @JvmField var mBigSampleUrl: String? = null
    @Autowired(name = "realPhotoPath") @JvmField var mVerifyPhotoPath: String? = null
    /**
     * Only assigned in onFragmentViewCreated, so onSubmit depends on the view having been created
     * first.
     */
    private lateinit var mPresenter: IdAuthContract.Presenter

    override fun getBigSampleUrl(): String? {
        return mBigSampleUrl
    }

    override fun getConfirmTips(): String {
        return resources.getString(R.string.id_confirm_tips)
    }

    override fun getVerifyPhotoPath(): String? {
        return mVerifyPhotoPath
    }

    override fun getTitle(): String {
        return getString(R.string.id_verify_confirm_title)
    }

    override fun adjustPostureImage(view: ImageView) {
        val lp = view.layoutParams as ConstraintLayout.LayoutParams
        // Fixes the height from the width in the ratio 527:331.
        lp.dimensionRatio = "H,527:331"
        view.layoutParams = lp
    }

    override fun needAuthCreditInfo(): Boolean {
        return false
    }

    override fun onFragmentViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(view, savedInstanceState)
        mPresenter = IdAuthPresenterImpl()
        mPresenter.setView(this)
    }

    override fun showLoadingView(isShow: Boolean) {
        showLoadingDialog(isShow)
    }

    /**
     * Checks the network before calling the presenter; it sends the routed photo path
     * mVerifyPhotoPath with the name, number and card-front path.
     */
    override fun onSubmit() {
        if (NetworkUtils.isNetworkAvailable()) {
            mPresenter.verifyIdAuth(mName, mIdNum, mFrontPath, mVerifyPhotoPath)
        } else {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.net_err)
        }
    }

    override fun showMessage(resourceId: Int) {
        CustomToast.showToastImmediately(AppUtil.getApplication(), resourceId)
    }

    override fun onGetExample(bean: IDExampleBean?) {
        TODO("don't need to implement")
    }

    override fun showMessage(message: String?) {
        CustomToast.showTextImmediately(AppUtil.getApplication(), message)
    }

    override fun showUploadSuccess(fromProfile: Boolean, result: IdAuthResult) {
        showLoadingDialog(false)
        // The loading dialog is hidden first, then nothing else happens if the fragment is
        // detached.
        if (activity == null) return
        val dialog = CustomDialog(context, R.layout.real_photo_success_dialog)
        val tvContent = dialog.findViewById<View>(R.id.real_photo_success_dialog_content) as TextView
        val defaultTip = getString(R.string.text_verify_id_card_success_tip_default)
        val scheduleTime = MessageUtils.formatScheduleTime(result.estimateTime)

        // Fills the tip template with the schedule time formatted from result.estimateTime.
        tvContent.text = String.format(resources.getString(R.string.text_verify_id_card_success_tip), scheduleTime)

        val btnSure: View = dialog.findViewById(R.id.real_photo_success_dialog_sure)!!
        btnSure.setOnClickListener { dialog.dismiss() }
        // Every way of closing the dialog, including the sure button, ends here, and the exit
        // steps are skipped when the activity is no longer usable.
        dialog.setOnDismissListener {
            if (!Utils.isActivityUnusable(activity)) {
                dialog.dismiss()
                // From the profile, the activity is only finished once the verification center
                // returns RESULT_OK; any other result leaves this screen open.
                if (fromProfile) {
                    val postcard = Router.build(ApiUrls.VERIFICATION_CENTER_URL)
                    postcard.setFrom("from_profile")
                    postcard.navigateForResult(activity, object : ResultAction {
                        override fun onResult(resultCode: Int, resultIntent: Intent?) {
                            if (resultCode == Activity.RESULT_OK) {
                                activity!!.setResult(Activity.RESULT_OK)
                                activity!!.finish()
                            }
                        }
                    })
                } else {
                    activity!!.setResult(Activity.RESULT_OK)
                    activity!!.finish()
                }
            }
        }
        dialog.show()
        // Updates the cached user page info, if it is loaded, so later reads of it see the new
        // status.
        if (UserInfoManager.getManager().userPageInfo != null) {
            UserInfoManager.getManager().userPageInfo!!.idCardVerifyStatus = 1
        }

        SFBridgeManager.send(1033)
    }
}
