/*
 * Loads the mall's front page. start() shows the loading state, pushes the user's avatar and sex
 * to the view, then sends two socket list requests: one for avatar decorations (type 1) and one
 * for page effects (type 2). Each success stores its list and sets its slot in loadFlags.
 * tryRender() draws both sections only once both slots are set, so the page appears when the later
 * reply lands, whatever the order. goToAvatarList() and goToEffectList() pass the stored lists on
 * to the detail screens. Replies after detach() are ignored.
 */
package com.netease.huatian.module.prop.presenter;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.bean.MallPropListParam;
import com.netease.huatian.module.prop.contract.MallContract;
import com.netease.huatian.module.prop.view.MallAvatarFragment;
import com.netease.huatian.module.prop.view.MallEffectFragment;
import com.netease.huatian.net.socket.SocketManager;

import java.util.List;

public class MallPresenter implements MallContract.Presenter {

	private MallContract.View view;

	private JSONUserPageInfo userPageInfo;
	private List<JSONMallProp> avatarProps;
	private List<JSONMallProp> effectProps;

	private static final int PROP_TYPE_AVATAR = 1;
	private static final int PROP_TYPE_EFFECT = 2;

	public MallPresenter(MallContract.View view) {
		this.view = view;
	}

	/**
	 * Slot 0 marks the avatar list as received and slot 1 the effect list; 0 means still pending.
	 * Slots are only ever set to 1, never reset.
	 */
	private int[] loadFlags = new int[2];

	/**
	 * Also retries the profile lookup in case it was null at start().
	 */
	private void tryRender() {
		ensureUserInfo();
		for (int flag : loadFlags) {
			if (flag == 0) {
				return;
			}
		}
		renderAll();
	}

	private void requestData() {
		SocketManager.getInstance().release();
		// Callbacks are built once and reused across start() calls; each send wraps them in a new
		// SocketMessageCallbackWrapper.
		if (avatarCallback == null) {
			avatarCallback = new SocketMessageCallback<List<JSONMallProp>>(view.getFragment().getContext()) {
				@Override
				public void onFailure(int code, int errorCode, String message) {
					// A failure only shows a toast; its flag stays 0, so this request does not
					// lead to a render.
					if (!active) {
						return;
					}
					view.showFailToast(message);
				}

				@Override
				public void onSuccess(List<JSONMallProp> msgFragme, int code, String message) {
					if (!active) {
						return;
					}
					avatarProps = msgFragme;
					loadFlags[0] = 1;
					tryRender();
				}
			};
		}
		// Asks for the avatar-decoration list, PROP_TYPE_AVATAR.
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 4,
				new MallPropListParam(1, 500, PROP_TYPE_AVATAR),
				new SocketManager.SocketMessageCallbackWrapper<>(avatarCallback));

		SocketManager.getInstance().release();
		if (effectCallback == null) {
			effectCallback = new SocketMessageCallback<List<JSONMallProp>>(view.getFragment().getContext()) {
				@Override
				public void onFailure(int code, int errorCode, String message) {
					if (!active) {
						return;
					}
					view.showFailToast(message);
				}

				@Override
				public void onSuccess(List<JSONMallProp> msgFragme, int code, String message) {
					if (!active) {
						return;
					}
					effectProps = msgFragme;
					loadFlags[1] = 1;
					tryRender();
				}
			};
		}
		// Asks for the page-effect list, PROP_TYPE_EFFECT, through the same command as the avatar
		// list.
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 4,
				new MallPropListParam(1, 500, PROP_TYPE_EFFECT),
				new SocketManager.SocketMessageCallbackWrapper<>(effectCallback));
	}

	/**
	 * Set in start() and cleared in detach(); every socket callback checks it first.
	 */
	private boolean active;

	@Override
	public void detach() {
		active = false;
	}

	@Override
	public void start() {
		active = true;
		view.loading(true);
		ensureUserInfo();
		requestData();
	}

	@Override
	public void goToEffectList() {
		// Passes whatever effectProps holds, which is null until the effect reply arrives.
		MallEffectFragment.startMallEffectFragment(view.getFragment().getActivity(), effectProps);
	}

	@Override
	public void goToAvatarList() {
		// Same defaults as the preview dialog: no avatar URL and sex 1 when no profile is cached.
		String avatarUrl = null;
		int sex = 1;
		if (userPageInfo != null) {
			avatarUrl = userPageInfo.avatar;
			sex = Integer.valueOf(userPageInfo.sex);
		}
		MallAvatarFragment.startMallAvatarFragment(view.getFragment().getActivity(), avatarProps, avatarUrl, sex);
	}

	private void renderAvatarList(List<JSONMallProp> jsonMallProps) {
		// Chooses the layout by count. For example, 0 items gives the no-data view, 2 gives the
		// "less" layout and 5 gives the "full" layout. The indicator is hidden for 6 or fewer
		// items, so 5 hides it and 7 shows it.
		if (jsonMallProps.size() <= 0) {
			view.avatarNoData();
		} else if (jsonMallProps.size() <= 3) {
			view.avatarLayoutLess();
		} else {
			view.avatarLayoutFull();
		}
		view.hideAvatarIndicator(jsonMallProps.size() <= 6);
		view.updateAvatarData(jsonMallProps);
	}

	/**
	 * Reached only from tryRender() after both replies have been stored.
	 */
	private void renderAll() {
		renderAvatarList(avatarProps);
		renderEffectList(effectProps);
		view.loading(false);
	}

	/**
	 * Same thresholds as renderAvatarList: 0, up to 3, more than 3, and the indicator hidden at 6
	 * or fewer.
	 */
	private void renderEffectList(List<JSONMallProp> jsonMallProps) {
		if (jsonMallProps.size() <= 0) {
			view.effectNoData();
		} else if (jsonMallProps.size() <= 3) {
			view.effectLayoutLess();
		} else {
			view.effectLayoutFull();
		}
		view.hideEffectIndicator(jsonMallProps.size() <= 6);
		view.updateEffectData(jsonMallProps);
	}

	/**
	 * Does its work only while no profile is cached. Without a profile it falls back to the stored
	 * avatar path and sex 1, then tries again and pushes user info again on the next call.
	 */
	private void ensureUserInfo() {
		if (userPageInfo == null) {
			userPageInfo = UserInfoManager.getManager().getUserPageInfo();
			String avatarUrl;
			int sex;
			if (userPageInfo != null) {
				avatarUrl = userPageInfo.avatar;
				sex = Integer.valueOf(userPageInfo.sex);
			} else {
				avatarUrl = PrefHelper.getString2("avatar_path", null);
				sex = 1;
			}
			view.setUserInfo(avatarUrl, sex);
		}
	}

	private SocketMessageCallback<List<JSONMallProp>> avatarCallback;
	private SocketMessageCallback<List<JSONMallProp>> effectCallback;
}
