/*
 * Copies the courseId argument from a CourseSpecialWebFragment's arguments into its mCourseId
 * field when the router injects the fragment. A missing key gives an empty string, a null bundle
 * leaves the field untouched, and preCondition checks nothing.
 */
package com.netease.huatian.module.loveclass;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class CourseSpecialWebFragment$$Router$$Autowired implements ISyringe {
    private JsonService jsonService;

    @Override
    public void inject(Object target) {
        jsonService = JsonService.Factory.getInstance();
        CourseSpecialWebFragment substitute = (CourseSpecialWebFragment) target;
        Bundle bundle = substitute.getArguments();
        if (bundle == null) return;

        substitute.mCourseId = bundle.containsKey("courseId") ? bundle.getString("courseId") : "";
    }

    @Override
    public void preCondition(Bundle bundle) throws ParamException {

    }
}
