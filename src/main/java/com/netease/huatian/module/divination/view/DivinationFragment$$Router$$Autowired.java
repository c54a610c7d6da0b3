/*
 * Copies the "page" argument from a DivinationFragment's arguments into its currentPageIndex field
 * when the router injects it, so the fragment learns which tab to open.
 */
package com.netease.huatian.module.divination.view;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class DivinationFragment$$Router$$Autowired implements ISyringe {
    private JsonService jsonService;

    @Override
    public void inject(Object target) {
        jsonService = JsonService.Factory.getInstance();
        DivinationFragment divinationFragment = (DivinationFragment) target;
        Bundle bundle = divinationFragment.getArguments();
        // With no arguments, or no "page" key, the field keeps the value it already had.
        if (bundle == null) return;
        divinationFragment.currentPageIndex = bundle.containsKey("page") ? bundle.getInt("page") : divinationFragment.currentPageIndex;
    }

    @Override
    public void preCondition(Bundle param) throws ParamException {
    }
}
