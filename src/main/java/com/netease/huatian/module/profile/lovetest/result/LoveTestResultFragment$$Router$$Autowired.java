/*
 * Copies the "userId" router argument into LoveTestResultFragment's field when Router.inject is
 * called on it.
 */
package com.netease.huatian.module.profile.lovetest.result;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class LoveTestResultFragment$$Router$$Autowired implements ISyringe {
	private JsonService jsonService;

	@Override
	public void inject(Object object) {
		jsonService = JsonService.Factory.getInstance();
		LoveTestResultFragment target = (LoveTestResultFragment) object;
		Bundle arguments = target.getArguments();
		// With no arguments bundle, the field keeps its declared default.
		if (arguments == null) {
			return;
		}
		// When the bundle lacks the key, the field is set to "", which the fragment later swaps
		// for the session token.
		target.userId = arguments.containsKey("userId") ? arguments.getString("userId") : "";
	}

	@Override
	public void preCondition(Bundle bundle) throws ParamException {
	}

}
