/*
 * Copies the routed arguments out of the fragment's Bundle into the matching fields of
 * IDVerifyConfirmFragment.
 */
package com.netease.huatian.module.profile.realphoto

import android.os.Bundle
import com.netease.componentlib.router.ISyringe
import com.netease.componentlib.service.JsonService

class `IDVerifyConfirmFragment$$Router$$Autowired` : ISyringe {
    private lateinit var jsonService: JsonService
    override fun inject(obj: Any) {
      jsonService = JsonService.Factory.getInstance()
      val substitute = obj as IDVerifyConfirmFragment
      // With no arguments every field keeps its declared default.
      val bundle = substitute.arguments?: return
      substitute.mName = if(bundle.containsKey("name")) bundle.getString("name", "") else ""
      substitute.mIdNum = if(bundle.containsKey("num")) bundle.getString("num", "") else ""
      substitute.mFrontPath = if(bundle.containsKey("frontPath")) bundle.getString("frontPath", "") else ""
      // Absent keys give empty strings; the two nullable paths take getString directly, so a
      // stored null stays null.
      substitute.mBigSampleUrl = if(bundle.containsKey("bigSamplePath")) bundle.getString("bigSamplePath") else ""
      substitute.mVerifyPhotoPath = if(bundle.containsKey("realPhotoPath")) bundle.getString("realPhotoPath") else ""
    }

    override fun preCondition(condition: Bundle?) = Unit
}
