/*
 * Runs the owned-props screen. start() pushes VIP state and user info to the view, then fetches
 * the user's avatar decorations and page effects over the socket and renders both sections.
 * Wearing or removing a decoration sends a UsePropParam (1 wear, 2 remove); on success the view's
 * equipped marker is updated and the shared head-view cache is refreshed, so avatar views
 * registered there redraw. Non-VIP users can only use props with status 1; for any other prop the
 * open-VIP dialog is shown. The wear-guide check reads a preference off the UI thread, shows the
 * dialog on it, and then clears the preference. Callbacks arriving after detach() leave the view
 * alone.
 */
package com.netease.huatian.module.prop.presenter;

import android.util.Log;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONPropAvatar;
import com.netease.huatian.jsonbean.JSONPropData;
import com.netease.huatian.jsonbean.JSONPropEffect;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.prop.bean.PropListParam;
import com.netease.huatian.module.prop.bean.UsePropParam;
import com.netease.huatian.module.prop.contract.PropContract;
import com.netease.huatian.module.prop.view.MallFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class PropPresenter implements PropContract.Presenter {

	private PropContract.View view;

	/**
	 * Built once with a weak reference to this presenter, so a queued background task does not
	 * keep the presenter alive.
	 */
	private Runnable preRunnable;

	private JSONUserPageInfo userPageInfo;

	public PropPresenter(PropContract.View view) {
		preRunnable = new GetPreRunnable(this);
		this.view = view;
	}

	/**
	 * Set in start() and cleared in detach(); socket callbacks check it before touching the view.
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
		loadVipState();
		requestProps();
	}

	/**
	 * Created on the first request and reused by start(), reload() and onVipOpened().
	 */
	private SocketMessageCallback<JSONPropData> propCallback;

	/**
	 * 请求道具列表
	 */
	private void requestProps() {
		if (propCallback == null) {
			propCallback = new SocketMessageCallback<JSONPropData>(view.context()) {
				@Override
				public void onFailure(int code, int errorcode,
									  String message) {
					L.error("PropPresenter", "method->Prop failed code: " + errorcode + " reason: " + message);
					if (!active) {
						return;
					}
					view.showFailToast(message);
					view.loading(false);
				}

				@Override
				public void onSuccess(JSONPropData msgFragme, int code,
									  String message) {
					L.info("PropPresenter", "method->Prop suc code: " + code + " reason: " + message + " msgFragme: " + msgFragme);
					if (!active) {
						return;
					}
					// Retries the profile lookup in case it was still null at start(); once a
					// profile is cached this does nothing.
					loadVipState();
					renderProps(msgFragme);
				}

			};
		}
		SocketManager.getInstance().release();
		// Each send wraps the shared callback in a new wrapper.
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 2,
				new PropListParam(1, 60),
				new SocketManager.SocketMessageCallbackWrapper<>(propCallback));
	}

	/**
	 * 绘制道具（形象装饰、页面特效）
	 */
	private void renderProps(JSONPropData propData) {
		// The adapter's VIP mode follows the server's isSvip flag, while setVipTips follows the
		// cached profile in loadVipState().
		boolean isVip = propData.isSvip;
		view.setAdapterVip(isVip);
		List<JSONPropAvatar> avatars = propData.avatarBox;
		List<JSONPropEffect> effects = propData.pageEffect;

		// Guide entries are appended to the returned lists by type, 1 to avatars and 2 to effects;
		// other types are skipped. The lists inside propData are changed in place.
		List<JSONMallDetail> defaultDatas = propData.guide;

		boolean avatarAdded = false;
		boolean effectAdded = false;
		if (defaultDatas != null) {
			for (JSONMallDetail data : defaultDatas) {
				if (data.type == 1) {
					avatars.add(data.getPropAvatar());
					avatarAdded = true;
				} else if (data.type == 2) {
					effects.add(data.getEffect());
					effectAdded = true;
				}
			}
		}

		// A list made up of guide entries alone can still count as empty. With no owned avatars
		// and one guide entry, the size is 1 and avatarAdded is true, so avatarNoData() is shown
		// while the guide item still reaches the adapter. With two owned avatars plus one guide
		// entry, the size is 3, which gives the "less" layout.
		if (avatars.size() > 0 && (!avatarAdded || avatars.size() > 1)) {
			if (avatars.size() <= 3) {
				view.avatarLayoutLess();
			} else {
				view.avatarLayoutFull();
			}
		} else {
			view.avatarNoData();
		}

		if (effects.size() > 0 && (!effectAdded || effects.size() > 1)) {
			if (effects.size() <= 3) {
				view.effectLayoutLess();
			} else {
				view.effectLayoutFull();
			}
		} else {
			view.effectNoData();
		}

		// Indicators are hidden at 6 items or fewer, counting guide entries.
		view.hideAvatarIndicator(avatars.size() <= 6);
		view.hideEffectIndicator(effects.size() <= 6);
		view.updateAvatarData(avatars);
		view.updateEffectData(effects);
		view.loading(false);
	}

	/**
	 * 加载VIP状态
	 */
	private void loadVipState() {
		// Does its work only while the profile is null; each such call falls back to preferences
		// and pushes those values to the view again. A vipType of 8 counts as VIP, whether it is
		// read from the profile as the string "8" or from the per-session preference as an int.
		if (userPageInfo == null) {
			userPageInfo = UserInfoManager.getManager().getUserPageInfo();
			boolean isVip;
			String avatarUrl;
			int sex;
			if (userPageInfo != null) {
				isVip = String.valueOf(8).equals(userPageInfo.vipType);
				avatarUrl = userPageInfo.avatar;
				sex = Integer.valueOf(userPageInfo.sex);
			} else {
				isVip = PrefHelper.getInt2("vipType_" + Utils.getSessionToken(), 0) == 8;
				avatarUrl = PrefHelper.getString2("avatar_path", null);
				sex = 1;
			}
			view.setVipTips(isVip);
			view.setUserInfo(avatarUrl, sex);
		}
	}

	/**
	 * With no cached profile, the shared head-view cache is left unchanged. A null argument stores
	 * the user's head with no avatar box, which is how a removed decoration is published.
	 */
	private void saveAvatarBox(JSONPropAvatar equippedAvatarBox) {
		L.info("PropPresenter", "method->saveAvatarBox avatar: " + equippedAvatarBox);
		if (userPageInfo == null) {
			return;
		}
		JSONUser.AvatarBox avatarBox = null;
		if (equippedAvatarBox != null) {
			avatarBox = equippedAvatarBox.getAvatarBox();
		}
		HeadDataMonitorHelper.getInstance().putHeadViewBean(userPageInfo.userId,
				new HeadViewBean(userPageInfo.avatar,
						avatarBox,
						userPageInfo.sex));
		// Asks every registered group to redraw from the updated cache.
		HeadDataMonitorHelper.getInstance().notifyAllGroups();
	}

	@Override
	public void onVipOpened() {
		if (userPageInfo != null) {
			// Updates the cached profile locally so the VipUtils checks see the new type, then
			// refetches the list with the reloading indicator on.
			userPageInfo.vipType = "8";
		}
		view.setVipTips(true);
		view.reLoading(true);
		requestProps();
	}


	@Override
	public void goToMall() {
		Log.d("PropPresenter", "goToMall");
		MallFragment.startMallFragment(view.activity());
	}

	@Override
	public void checkWearGuide() {
		// The preference read runs on a worker thread; the dialog is posted back to the UI thread.
		ThreadHelp.execute(preRunnable);
	}

	@Override
	public void previewEffect(JSONPropEffect data) {
		// Unless VipUtils.isVipType8 accepts the cached profile, only effects with status 1 can be
		// previewed.
		if (!VipUtils.isVipType8(userPageInfo)) {
			if (data.status != 1) {
				view.showOpenVipDialog();
				return;
			}
		}
		NewProfileFragment.startProfilePageWithPreviewMode(view.activity(), data);
	}

	@Override
	public void openVip() {
		VipMemberProductFragment.startWithBuyFrom(view.context(), "prop_fragment", null, "svip_decoration");
	}

	@Override
	public void reload() {
		requestProps();
	}

	@Override
	public void useAvatarDecor(JSONPropAvatar avatar) {
		Log.d("PropPresenter", "useAvatarDecor: ");
		if (!VipUtils.isVipType8(userPageInfo)) {
			if (avatar.status != 1) {
				view.showOpenVipDialog();
				return;
			}
		}
		view.usePropLoading(true);
		// Tapping an equipped decoration removes it (type 2); otherwise it is worn (type 1).
		if (avatar.equipped) {
			usePropAvatar(avatar, 2);
		} else {
			usePropAvatar(avatar, 1);
		}
	}

	private void showWearGuideDialog() {
		view.showWearAndMallGuideDialog();
	}

	/**
	 * Holds the presenter weakly. If the presenter is gone when the UI task runs, the preference
	 * stays true and the guide is shown on a later check.
	 */
	private static class GetPreRunnable implements Runnable {
		WeakReference<PropPresenter> presenterRef;

		public GetPreRunnable(PropPresenter presenter) {
			presenterRef = new WeakReference<PropPresenter>(presenter);
		}

		@Override
		public void run() {
			if (PrefHelper.getBoolean2("pref_key_should_show_wear_and_mall_guide_dialog", false)) {
				ThreadHelp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PropPresenter presenter = presenterRef.get();
						if (presenter != null) {
							presenter.showWearGuideDialog();
							// Cleared only after the dialog has been shown.
							PrefHelper.putBoolean3("pref_key_should_show_wear_and_mall_guide_dialog", false);
						}
					}
				});
			}
		}
	}

	/**
	 * The reply is a raw Map: a missing bcode means success, and any bcode means failure, shown
	 * with its msg or a fixed fallback text.
	 */
	private void usePropAvatar(final JSONPropAvatar avatar, final int type) {
		SocketManager.getInstance().release();
		SocketManager.getInstance().sendRequest((short) 4107,
				(short) 1,
				new UsePropParam(avatar.userEffectId, type),
				new SocketMessageCallback<Map>(view.context()) {
					@Override
					public void onFailure(int code, int errorcode,
										  String message) {
						L.error("PropPresenter", "method->Prop failed code: " + errorcode + " reason: " + message);
						if (!active) {
							return;
						}
						view.showFailToast(message);
					}

					@Override
					public void onSuccess(Map msgFragme, int code,
										  String message) {
						L.info("PropPresenter", "method->Prop suc code: " + code + " reason: " + message + " msgFragme: " + msgFragme);
						if (!active) {
							return;
						}
						loadVipState();
						Integer bcode = (Integer) msgFragme.get("bcode");
						if (bcode == null) {
							if (type == 1) {   // 佩戴装饰
								// Wearing marks this record as equipped; removing passes null so
								// that no item shows as equipped.
								view.updateDecorEquipped(Long.valueOf(avatar.userEffectId));
								saveAvatarBox(avatar);
							} else {
								view.updateDecorEquipped(null);
								saveAvatarBox(null);
							}
						} else {
							String msg = (String) msgFragme.get("msg");
							if (msg == null) {
								msg = "请求失败";
							}
							view.showFailToast(msg);
						}
						// Turns the use-loading indicator off after either outcome of a delivered
						// reply.
						view.usePropLoading(false);
					}
				});
	}
}
