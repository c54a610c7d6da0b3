/*
 * Fetches the startup configuration from the server on a background thread and spreads the reply
 * into preferences, red-point counts, log levels and dialogs queued for the main screen.
 * fetchStartUpInfo sends the request, parses the JSON reply and stores the top-level switches and
 * counters itself. It then passes the same JSONObject to the apply* helpers in a fixed order and
 * finally releases the recorder. The helpers share nothing except the preference store and the
 * MainActivityCommandManager queue. Any exception, from parsing or from a helper, stops every
 * later step and is only logged. getForceType classifies an upgrade by comparing the server's
 * version number with the installed version code.
 */
package com.netease.huatian.module.message;

import android.text.TextUtils;

import com.netease.huatian.base.Env;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.UpgradeBean;
import com.netease.huatian.module.main.command.CustomPolicyDialogCommand;
import com.netease.huatian.module.main.command.GetCoinDialogCommand;
import com.netease.huatian.module.main.command.LuckyTouchDialogCommend;
import com.netease.huatian.module.main.command.MainActivityCommandManager;
import com.netease.huatian.module.main.command.NewChannelDialogCommand;
import com.netease.huatian.module.main.command.UpgradeDialogCommand;
import com.netease.huatian.module.main.command.VipSpecialOfferDialogCommand;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.update.CheckUpdateUtils;
import com.netease.huatian.module.update.UpdateService;
import com.netease.huatian.phone.PhoneDataModule;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckStartUpInfoUtils {
	private static final String TAG = CheckStartUpInfoUtils.class.getName();

	public static void fetchStartUpInfo() {
		// The work is handed to ThreadHelp, so the network call runs off the caller's thread; the
		// method returns at once and reports no result or callback.
		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("access_token", Utils
						.getUserId()));
				params.add(new BasicNameValuePair("platform",
						"2"));
				params.add(new BasicNameValuePair("deviceInfo", Env
						.getDeviceInfo()));
				params.add(new BasicNameValuePair("htDeviceId", SystemUtils
						.getEncryptedDeviceInfo(AppUtil.getApplication())));

				// A reply that cannot be parsed as a JSON object throws in the constructor below,
				// and the catch at the end logs it, so nothing from this run is stored.
				String json = HttpUtils.postFormLegacy(AppUtil.getApplication(),
						ApiUrls.CHECK_START_UP_INFO, params);
				try {
					JSONObject object = new JSONObject(json);
					// optBoolean and optInt fall back to false and 0, so a "switch" section
					// without these keys turns Huawei pay off and stores mode 0.
					JSONObject huaweiPaySwitchObject = object.optJSONObject("switch");
					if (huaweiPaySwitchObject != null) {
						PrefHelper.putBoolean3("pref_key_hua_wei_pay_switch", huaweiPaySwitchObject.optBoolean("hwPay"));
						// 华为渠道华为支付模式标志位
						PrefHelper.putInt2("pref_key_huawei_pay_mode", huaweiPaySwitchObject.optInt("hwPayFlag"));
					}
					JSONObject switchObject = object.optJSONObject("switch");
					// Unlike the opt calls, getBoolean throws when "version_4_0_0" is missing or
					// not a boolean, which jumps to the catch and skips every step after this one.
					// payUnlockPopupTheme defaults to 1, not 0.
					if (switchObject != null) {
						// 4.0 app框架开关
						PrefHelper.putBoolean3("pref_key_app_flag", switchObject.getBoolean("version_4_0_0"));
						//支付解锁功能开关
						PrefHelper.putBoolean3("pref_pay_unlock_flag", switchObject.optBoolean("payUnlock"));
						//支付解锁功能样式id
						PrefHelper.putInt2("pref_key_pay_unlock_popup_theme", switchObject.optInt("payUnlockPopupTheme", 1));
						PrefHelper.putBoolean3("pref_key_relation_list_filter", switchObject.optBoolean("relationListFilter"));
					}

					// The welfare arrays are stored as raw JSON text; when a key is absent, the
					// previously stored value is kept rather than cleared.
					final JSONArray moduleLayers = object.optJSONArray("welfares");
					if (moduleLayers != null) {
						PrefHelper.putString3("pref_key_welfare_layer_data",
								moduleLayers.toString());
					}

					final JSONArray statusTip = object.optJSONArray("notBeginTaskList");
					if (statusTip != null) {
						PrefHelper.putString3("pref_key_welfare_tips_data",
								statusTip.toString());
					}

					// 全站拨打开关
					JSONObject trickySwitch = object
							.optJSONObject("trickySwitch");
					// getBoolean here also throws when "fullSiteCall" is missing, aborting the
					// rest of the parse.
					if (trickySwitch != null) {
						PhoneDataModule.setFullSiteCallEnabled(trickySwitch.getBoolean("fullSiteCall"));
					}

					// 远程日志开关
					JSONObject logConf = object.optJSONObject("logConf");
					if(logConf != null){
						// Missing keys give switch false and percent 500; log levels are raised
						// only when the switch is true, while both values are always persisted.
						boolean logSwitch = logConf.optBoolean("userSwitch",false);
						int logPercent = logConf.optInt("platformPercent",500);
						if(logSwitch){
							L.setLogLevel(0);
							HTHttpManager.setLogLevel(HttpLoggingInterceptor.Level.BODY);
						}
						PrefHelper.putBoolean3("remote_log_switch", logSwitch);
						PrefHelper.putInt2("remote_log_percent", logPercent);
					}

					// A missing count gives 0, which is still written to the WELFARE red point.
					int doneTaskCount = object.optInt("doneTaskCount", 0);
					RedPointManager.getInstance().setCount(
							RedPointActualType.WELFARE, doneTaskCount, -1L);

					// 福利页处理未读福利领取数
					final boolean isGetLuckyBag = object.optBoolean("isGetLuckyBag");
					PrefHelper.putBoolean3("get_lucky_bag", isGetLuckyBag);
					final int finishedTaskCount = object.optInt("finishedTaskCount");
					final int totalTaskCount = object.optInt("totalTaskCount");
					PrefHelper.putInt2("finished_task_count", finishedTaskCount);
					PrefHelper.putInt2("total_task_count", totalTaskCount);

					// These two bridge messages are sent only after the preferences above are
					// written.
					SFBridgeManager.send(1118);

					SFBridgeManager.send(1108);

					// The helpers run in this order; an exception in one skips all the helpers
					// after it and releaseRecorder.
					applyDialogConfig(object);

					applyShare(object);

					applyMobile(object);

					applyAddTrend(object);

					applyEncounter(object);

					applyDriftBottle(object);

					applyQa(object);

					// Reached only when every earlier step succeeded.
					releaseRecorder();
				} catch (Exception e) {
					// Failures are logged only; there is no retry.
					L.error(TAG, "CheckStartUpInfoTask.onPostExecute,exception: " + e);
				}

			}

		});
	}

	/**
	 * Stores today's first-add flag and only the first prompt; for example, prompts ["a","b"]
	 * store "a", and an empty or missing array stores "". A missing section resets both keys, so
	 * values from an earlier launch do not linger.
	 */
	private static void applyAddTrend(JSONObject object) throws JSONException {
		JSONObject addTrend = object.optJSONObject("addTrend");
		if (addTrend != null) {
			PrefHelper.putBoolean3("pref_key_first_add_trend_today",
					addTrend.optBoolean("firstAddTrendToday", false));

			JSONArray prompts = addTrend.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper.putString3("pref_key_add_trend_text",
						prompts.getString(0));
			}else {
				PrefHelper.putString3("pref_key_add_trend_text","");
			}
		}else {
			PrefHelper.putBoolean3("pref_key_first_add_trend_today",false);
			PrefHelper.putString3("pref_key_add_trend_text","");
		}
	}

	/**
	 * stop is called before release on the shared RecordManager instance.
	 */
	private static void releaseRecorder() {
		RecordManager.getInstance().stop();
		RecordManager.getInstance().release();
	}

	/**
	 * Same pattern as applyAddTrend for the "driftbottle" section: flag plus first prompt, and
	 * both keys reset when the section is absent.
	 */
	private static void applyDriftBottle(JSONObject object) throws JSONException {
		JSONObject driftBottleObj = object.optJSONObject("driftbottle");
		if (driftBottleObj != null) {
			PrefHelper.putBoolean3(
					"pref_key_first_drift_bottle_today",
					driftBottleObj.optBoolean("firstDriftbottleToday",
							false));

			JSONArray prompts = driftBottleObj
					.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper.putString3("pref_key_drift_bottle_text",
						prompts.getString(0));
			} else {
				PrefHelper.putString3("pref_key_drift_bottle_text", "");
			}
		} else {
			PrefHelper.putString3("pref_key_drift_bottle_text", "");
			PrefHelper.putBoolean3(
					"pref_key_first_drift_bottle_today", false);
		}
	}

	/**
	 * Same pattern for the "encounter" section: flag plus first prompt, and both keys reset when
	 * the section is absent.
	 */
	private static void applyEncounter(JSONObject object) throws JSONException {
		JSONObject encounterObject = object.optJSONObject("encounter");
		if (encounterObject != null) {
			PrefHelper.putBoolean3("pref_key_first_encounter_today",
					encounterObject.optBoolean("firstEncounterToday",
							false));

			JSONArray prompts = encounterObject.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper.putString3("pref_key_encounter_text",
						prompts.getString(0));
			} else {
				PrefHelper.putString3("pref_key_encounter_text", "");
			}
		} else {
			PrefHelper.putString3("pref_key_encounter_text", "");
			PrefHelper.putBoolean3("pref_key_first_encounter_today",
					false);
		}
	}

	/**
	 * Queues main-screen dialogs from several sections and updates the VIP renewal preferences.
	 * The order of the checks below decides which dialogs are queued, because the coin dialog
	 * depends on whether a channel or greeting dialog was queued first.
	 */
	private static void applyDialogConfig(JSONObject object) throws JSONException {
        //privacy policy dialog
		JSONObject policyObj = object.optJSONObject("privacyPolicy");
		if (policyObj != null) {
			String serverVersion = policyObj.optString("version");
			String updateVersions = PrefHelper.getScopedString(
					Utils.getSessionToken(),
					"pref_key_policy_update_agree", "");
			// contains is a substring test on the stored string: stored "3,4" with server "4"
			// queues nothing, server "5" queues the dialog, and an empty server version always
			// queues it.
			if ((TextUtils.isEmpty(serverVersion) || !updateVersions.contains(serverVersion))) {
				MainActivityCommandManager.getInstance().addCommand(
						new CustomPolicyDialogCommand(policyObj));
			}
		}

		//egg activity
		JSONObject eggObject = object.optJSONObject("eggActivity");
		if (eggObject != null && eggObject.optBoolean("shouldPopUp", false)) {
			String popupText = eggObject.optString("title");
			// countdown is multiplied by 1000 before use, for example 60 becomes 60000.
			long time = eggObject.optLong("countdown");
			MainActivityCommandManager.getInstance().addCommand(
					new VipSpecialOfferDialogCommand(VipSpecialOfferDialogCommand.VipDialogType.SPECIAL_OFFER, popupText, System.currentTimeMillis(), time * 1000));
		}

		// 强制升级功能
		final String upgradeContent = object.optString("version");
		if (!TextUtils.isEmpty(upgradeContent)) {
			final UpgradeBean upgradeBean = new UpgradeBean();
			final UpgradeBean.VersionData versionData = GsonUtil.fromJson(upgradeContent, UpgradeBean.VersionData.class);
			upgradeBean.setData(versionData);
			final UpgradeType type = getForceType(upgradeBean);
			// The bean is stored in CheckUpdateUtils only when an upgrade is actually needed.
			if (type != UpgradeType.NO) {
				CheckUpdateUtils.setUpgradeBean(upgradeBean);

				// 尝试目标apk是否已下载
				String apkPath = UpdateService.getApkPath(upgradeBean.getData().getUrl());
				boolean hasDownload = FileUtil.fileExists(apkPath);

				// 当升级类型为普通升级且未下载且处于wifi的情况下开始下载
				if (type == UpgradeType.GENERAL && !hasDownload && Utils.isWifiConnected(AppUtil.getApplication())) {
					new UpdateService(AppUtil.getApplication(), false, true).startDownload(upgradeBean.getData().getUrl());
				}else{
					MainActivityCommandManager.getInstance().addCommand(
							new UpgradeDialogCommand(type));
				}
			}
		}

		// 新频道引导
		boolean hasPopup = false;
		final JSONObject popupObject = object.optJSONObject("popup");
		if (popupObject != null) {
			final String popupImageUrl = popupObject.optString("imageUrl");
			if (!TextUtils.isEmpty(popupImageUrl)) {
				MainActivityCommandManager.getInstance().addCommand(
						new NewChannelDialogCommand(popupImageUrl));
				hasPopup = true;
			}
		}

		// 新用户打招呼弹窗
		JSONObject switchObject = object.optJSONObject("switch");
		if(switchObject != null){
			boolean freshWelcome = switchObject.getBoolean("version_4_0_0");
			L.info("lmr_fresh_greet","set is 400 feature open : "+freshWelcome);
			// The per-session new-user flag is cleared before the dialog is queued, so the
			// greeting appears once per session token.
			if (freshWelcome && PrefHelper.getBoolean2("pref_key_is_new_user" + Utils.getSessionToken(), false)) {
				PrefHelper.putBoolean3("pref_key_is_new_user" + Utils.getSessionToken(), false);
				// After the negation, gender 1 gives isBoy false and passes 2, and any other
				// gender passes 3.
				boolean isBoy = GenderUtils.getGender() == 1;
				isBoy = !isBoy;
				AnchorUtil.trackEventWithGender("greet_show_by_fresh_people");
				MainActivityCommandManager.getInstance().addCommand(
						new LuckyTouchDialogCommend(isBoy ? 3 : 2, false));
				hasPopup = true;
			}

		}

		if (!hasPopup) {
			String coinDesc = JsonUtils.optPlainString(object, "signInCoinDesc", "");
			if (!TextUtils.isEmpty(coinDesc)) {
				MainActivityCommandManager.getInstance().addCommand(new GetCoinDialogCommand(coinDesc));
			}
		}

		//vip free trial
		JSONObject vipFreeTrialObject = object.optJSONObject("vipFreeTrial");
		if (vipFreeTrialObject != null) {
			String expiredTime = JsonUtils.optUnescapedString(vipFreeTrialObject, "expiredTime", "0");
			// Missing keys give expiredTime "0", countdown 0 and trialDays 0; a countdown of 0 or
			// less takes the reset branch.
			long time = JsonUtils.optLong(vipFreeTrialObject, "countdown", 0L);
			int trialDays = JsonUtils.optInt(vipFreeTrialObject, "trialDays", 0);
			if (time > 0) {
				// For example, expired 10,000,000, countdown 4,000 and now 9,000,000 give an
				// offset of 996,000. A non-numeric expiredTime throws NumberFormatException, which
				// reaches the outer catch. Unlike the egg dialog, countdown is passed to the
				// dialog unscaled.
				long offsetTime = Long.valueOf(expiredTime) - time - System.currentTimeMillis();
				PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time_offset", String.valueOf(offsetTime));
				// 如果pref存的expiredTime跟新的expiredTime不一样，需要弹窗
				if (!PrefHelper.getScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time", "").equals(expiredTime)
						&& !expiredTime.equals("0")) {
					// The new expiry is saved before the dialog is queued, so the same expiry does
					// not trigger the dialog on a later launch.
					PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time", expiredTime);
					MainActivityCommandManager.getInstance().addCommand(
							new VipSpecialOfferDialogCommand(VipSpecialOfferDialogCommand.VipDialogType.RENEW_OFFER, String.valueOf(trialDays), System.currentTimeMillis(), time));
				}
			} else {
				// Both renewal keys are set to "0" whenever there is no positive countdown or no
				// section at all.
				PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time", "0");
				PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time_offset", "0");
			}
		} else {
			PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time_offset", "0");
			PrefHelper.putScopedString(Utils.getSessionToken(), "pref_key_svip_renew_expired_time", "0");
		}
		// Sent after all dialog commands and renewal preferences are in place.
		SFBridgeManager.send(1088);
	}

	/**
	 * Stores only the first mobile prompt, or "" when the section or its prompts are missing or
	 * empty.
	 */
	private static void applyMobile(JSONObject object) throws JSONException {
		JSONObject mobile = object.optJSONObject("mobile");
		if (mobile != null) {
			JSONArray prompts = mobile.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper
						.putString3("pref_key_mobile_text", prompts.getString(0));
			}else {
				PrefHelper
						.putString3("pref_key_mobile_text", "");
			}
		}else {
			PrefHelper
					.putString3("pref_key_mobile_text", "");
		}
	}

	/**
	 * Same flag-plus-first-prompt pattern for the "qa" section, with both keys reset when it is
	 * absent.
	 */
	private static void applyQa(JSONObject object) throws JSONException {
		JSONObject qa = object.optJSONObject("qa");
		if (qa != null) {
			PrefHelper.putBoolean3("pref_key_first_qa_today",
					qa.optBoolean("firstQAToday", false));

			JSONArray prompts = qa.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper.putString3("pref_key_qa_text",
						prompts.getString(0));

			} else {
				PrefHelper.putString3("pref_key_qa_text", "");
			}
		} else {
			PrefHelper.putBoolean3("pref_key_first_qa_today", false);
			PrefHelper.putString3("pref_key_qa_text", "");
		}
	}

	/**
	 * Same pattern for the "share" section, resetting the flag and text when it is absent.
	 */
	private static void applyShare(JSONObject object) throws JSONException {
		JSONObject share = object.optJSONObject("share");
		if (share != null) {
			PrefHelper.putBoolean3("pref_key_first_share_today",
					share.optBoolean("firstShareToday", false));
			JSONArray prompts = share.optJSONArray("prompts");
			if (prompts != null && prompts.length() > 0) {
				PrefHelper.putString3("pref_key_first_share_text",
						prompts.getString(0));

			}else {
				PrefHelper.putString3("pref_key_first_share_text", "");
			}
		}else {
			PrefHelper.putBoolean3("pref_key_first_share_today", false);
			PrefHelper.putString3("pref_key_first_share_text","");
		}
	}

	/**
	 * With installed code 120: server "121" with forceFlag 2 gives FORCE, "121" with any other
	 * flag gives GENERAL, and "120" or lower gives NO. A null bean, null data or an unparsable
	 * version also gives NO.
	 */
	public static UpgradeType getForceType(UpgradeBean bean) {
		if (bean != null) {
			UpgradeBean.VersionData data = bean.getData();
			if (data != null) {
				final int currentVersion = SystemUtils.getVersionCode(AppUtil
						.getApplication());
				final int version;
				try {
					version = Integer.parseInt(data.getVersion());
				} catch (Exception e) {
					L.error(TAG, TAG + ".getForceType exception: " + e);
					return UpgradeType.NO;
				}
				if (currentVersion < version) {
					return data.getForceFlag() == 2 ? UpgradeType.FORCE
							: UpgradeType.GENERAL;
				}
			}
		}
		return UpgradeType.NO;
	}

	/**
	 * NO means no upgrade action; the caller skips storing the bean and queues no dialog.
	 */
	public enum UpgradeType {
		FORCE, GENERAL, NO
	}

}
