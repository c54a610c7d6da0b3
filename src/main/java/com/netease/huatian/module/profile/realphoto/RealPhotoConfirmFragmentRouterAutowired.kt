/*
 * Copies route arguments into RealPhotoConfirmFragment's fields. With no arguments bundle it
 * returns and leaves the fields as declared; otherwise it reads each of the three keys.
 */
package com.netease.huatian.module.profile.realphoto

import android.os.Bundle

import com.netease.componentlib.exceptions.ParamException
import com.netease.componentlib.router.ISyringe
import com.netease.componentlib.service.JsonService

/**
 * 路由按类名查找此注入器
 */
class `RealPhotoConfirmFragment$$Router$$Autowired` : ISyringe {
    private var jsonService: JsonService? = null
    override fun inject(target: Any) {
        jsonService = JsonService.Factory.getInstance()
        val substitute = target as RealPhotoConfirmFragment
        val bundle = substitute.arguments ?: return
        // When its key is absent, avatarStatus keeps its default of 3, while the two paths fall
        // back to an empty string rather than null.
        substitute.avatarStatus = if (bundle.containsKey("avatarStatus")) bundle.getInt("avatarStatus") else substitute.avatarStatus
        substitute.mBigSampleUrl = if (bundle.containsKey("bigSamplePath")) bundle.getString("bigSamplePath") else ""
        substitute.mVerifyPhotoPath = if (bundle.containsKey("realPhotoPath")) bundle.getString("realPhotoPath") else ""
    }

    @Throws(ParamException::class)
    override fun preCondition(condition: Bundle?) {
    }
}
