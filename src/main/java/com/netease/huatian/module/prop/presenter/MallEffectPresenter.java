/*
 * Feeds the page-effect list screen: start() takes the serializable list stored under
 * "EFFECT_LIST" in the view's Bundle and hands it to the view unchanged. detach() does nothing.
 */
package com.netease.huatian.module.prop.presenter;

import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.prop.contract.MallEffectContract;

import java.util.List;

public class MallEffectPresenter implements MallEffectContract.Presenter {

	private MallEffectContract.View view;

	public MallEffectPresenter(MallEffectContract.View view) {
		this.view = view;
	}

	@Override
	public void detach() {

	}

	@Override
	public void start() {
		List<JSONMallProp> datas = (List<JSONMallProp>) view.getBundle().getSerializable("EFFECT_LIST");
		view.updateEffectData(datas);
	}
}
