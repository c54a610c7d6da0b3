/*
 * Opens a profile-page preview of a mall page effect. previewEffect() fetches the item's detail
 * over the socket; on a non-empty reply it starts the profile page with the first entry's effect
 * and the prop. The loading flag ignores taps while a request is outstanding, and each callback
 * turns the view's loading indicator off. Callbacks that arrive after detach(), or before start(),
 * return at once.
 */
package com.netease.huatian.module.prop.presenter;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.prop.bean.MallPropDetailParam;
import com.netease.huatian.module.prop.contract.MallEffectCommonContract;
import com.netease.huatian.net.socket.SocketManager;

import java.util.List;

public class MallEffectCommonPresenter implements MallEffectCommonContract.Presenter {

	private MallEffectCommonContract.View view;
	private boolean attached;

	public MallEffectCommonPresenter(MallEffectCommonContract.View view) {
		this.view = view;
	}

	@Override
	public void detach() {
		attached = false;
	}

	@Override
	public void start() {
		attached = true;
	}

	private boolean loading;


	@Override
	public void previewEffect(final JSONMallProp prop) {
		// Repeat taps are dropped until the current reply has been handled.
		if (loading) {
			return;
		}
		loading = true;
		view.reLoading(true);
		SocketManager.getInstance().release();
		// Same detail request as the avatar preview, keyed by the prop's itemId.
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 5,
				new MallPropDetailParam(prop.itemId),
				new SocketMessageCallback<List<JSONMallDetail>>(view.getFragment().getContext()) {
					@Override
					public void onFailure(int code, int errorcode, String message) {
						if (!attached) {
							return;
						}
						view.showFailToast(message);
						view.reLoading(false);
						loading = false;
					}

					@Override
					public void onSuccess(List<JSONMallDetail> msgFragme, int code, String message) {
						if (!attached) {
							return;
						}
						// An empty reply shows a toast instead of opening the profile page.
						if (msgFragme.size() > 0) {
							JSONMallDetail mallDetail = msgFragme.get(0);
							NewProfileFragment.startProfilePageWithBuyEffect(view.getFragment().getActivity(), mallDetail.getEffect(), prop);

						} else {
							view.showFailToast("No Data Error");
						}
						view.reLoading(false);
						loading = false;
					}
				});
	}
}
