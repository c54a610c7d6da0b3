/*
 * Routes a tap on a verification badge to one outcome: a toast describing the current state, a
 * router navigation into a verification flow, a show screen for a verified item, or a confirmation
 * dialog. Public entry points mostly come in pairs. One reads a JSONUserPageInfo profile; its
 * "FromCenter" twin reads the cert list of a JSONVerifyCenterInfo through findCert. Both feed
 * shared private handlers that work only on plain status values, where 0, 1 and 2 are the not
 * verified, in progress and passed states named in the inline comments. The host Activity is taken
 * from the fragment when one is given, and the ResultAction performer is passed to
 * navigateForResult so the caller receives the flow's outcome.
 */
package com.netease.huatian.module.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVerifyCenterInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.verify.ui.HouseCarShowFragment;
import com.netease.huatian.module.profile.verify.ui.HouseCarVerifyFragment;
import com.netease.huatian.module.profile.verify.ui.JobEducationShowFragment;
import com.netease.huatian.module.profile.verify.ui.JobEducationVerifyFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GenderUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CustomDialog;

import java.util.Locale;

/**
 * Every member is static and no fields are kept, so each call works only from its arguments and
 * from the page info cached by UserInfoManager.
 */
public class CertificationUtils {

	/**
	 * Profile-side ID entry. It always passes verifyType 0 to handleIdCardStatus and does nothing
	 * when both hosts or the page info are null.
	 */
	public static void verifyIdCard(Fragment fragment, Activity activity,
			JSONUserPageInfo userPageInfo, ResultAction performer) {
		if ((fragment == null && activity == null) ||userPageInfo == null){
			return;
		}
		handleIdCardStatus(fragment, activity, userPageInfo.idCardVerifyStatus, userPageInfo.useClientVerify, 0, performer);
	}

	public static void verifyIdCardFromCenter(Fragment fragment, Activity activity,
			JSONVerifyCenterInfo verifyCenterInfo, ResultAction performer) {
		// findCert runs before the null checks and returns null for a null verifyCenterInfo, so
		// the combined check below still rejects that case.
		JSONVerifyCenterInfo.Cert idCardCert = findCert(verifyCenterInfo, "id_card");
		if ((fragment == null && activity == null) ||verifyCenterInfo == null || idCardCert == null) {
			return;
		}
		// Example: an id_card cert with newVerify true opens the identity route with verifyType 1,
		// and one with newVerify false uses 2.
		handleIdCardStatus(fragment, activity, idCardCert.verifyStatus, verifyCenterInfo.useClientVerify, idCardCert.newVerify ? 1 : 2, performer);
	}

	/**
	 * Opens the show screen with isReadOnly false, passing the profile's userId in the token slot
	 * and the status from getVerifyStatus. It returns early unless isCertChecked is true, so
	 * unknown cert types also do nothing.
	 */
	public static void showVerifiedDetail(Fragment fragment,
			JSONUserPageInfo userPageInfo, String certType) {
		if (fragment == null || userPageInfo == null
				|| !isCertChecked(userPageInfo, certType)
				|| fragment.getActivity() == null) {
			return;
		}
		startShowFragment(fragment.getActivity(), certType,
				userPageInfo.userId, false,
				getVerifyStatus(userPageInfo, certType));
	}

	/**
	 * Shared ID-card branch. Status 0 first checks the cached own page info: a real-man status of
	 * 1 blocks ID verification with a toast. Otherwise the identity route opens for a result only
	 * when useClientVerify is true. Status 1 and 2 only toast, and any other status does nothing.
	 */
	private static void handleIdCardStatus(Fragment fragment, Activity activity, int status, boolean useClientVerify, int certType,
										   ResultAction performer) {
		// A non-null fragment always wins, even when detached. In that case the method returns
		// without falling back to the activity argument.
		final Activity activityOrNull = fragment != null ? fragment.getActivity() : activity;
		if (activityOrNull == null) {
			return;
		}
		if (status == 0) {// 未认证
			if (UserInfoManager.getManager().getUserPageInfo() != null
					&& UserInfoManager.getManager().getUserPageInfo().realManVerifyStatus == 1) {// 真人验证进行
				CustomToast.showToastImmediately(activityOrNull,
						R.string.certification_realphoto_verifying_to_id);
			} else {
				if (useClientVerify) {
					Postcard postcard = Router.build("verify/identity");
					postcard.withInt("verifyType", certType);
					postcard.navigateForResult(activityOrNull, performer);
				} else {
					CustomToast.showToastImmediately(activityOrNull, R.string.native_auth_unavailable);
				}
			}
		} else if (status == 1) {// 认证中
			CustomToast.showTextImmediately(
					activityOrNull,
					String.format(Locale.CHINA,
							activityOrNull.getString(R.string.what_is_certificating), "身份"));
		} else if (status == 2) {// 认证通过
			CustomToast.showTextImmediately(activityOrNull,
					activityOrNull.getString(R.string.cert_id_pas));
		}
	}

	/**
	 * Unverified: reports an anchor event and opens the mobile verification route for a result,
	 * tagged from_profile. Verified: shows the pass toast. It resolves the host fragment-first, as
	 * handleIdCardStatus does.
	 */
	private static void handlePhoneVerify(Fragment fragment, Activity activity, boolean isVerified, ResultAction performer) {
		final Activity activityOrNull = fragment != null ? fragment.getActivity() : activity;
		if (activityOrNull == null) {
			return;
		}
		if (!isVerified) {// 未认证手机
			AnchorUtil.report(activityOrNull, "auth", "profile_moible");
			Postcard postcard = Router.build(ApiUrls.MOBILE_VERIFY_URL);
			postcard.setFrom("from_profile");
			postcard.navigateForResult(activityOrNull, performer);
		} else {// 已认证手机
			CustomToast.showTextImmediately(activityOrNull,
					activityOrNull.getString(R.string.cert_phone_pas));
		}
	}

	/**
	 * Returns false only for status 0 while the ID card is not verified, which tells callers to
	 * show the ID-first dialog. Every other path returns true, even when nothing happens. Example:
	 * getVerifyStatus yields -1 for an unknown type, no branch matches, and the result is true.
	 */
	private static boolean handleCertStatus(Activity activity, int status, boolean isIdCardVerified,
			String certType) {
		if (status == 2) {// 认证通过
			// Passed items open in read-only mode, keyed by the current session token rather than
			// a user id.
			startShowFragment(activity, certType,
					Utils.getSessionToken(activity), true, status);
		} else if (status == 1) {// 认证中
			// certType must be non-null here, because a switch on a null String throws
			// NullPointerException.
			switch (certType) {
			case "education":
				CustomToast.showTextImmediately(activity, String.format(
						Locale.CHINA,
						activity.getString(R.string.what_is_certificating),
						"学历"));
				break;
			case "house":
				CustomToast.showTextImmediately(activity, String.format(
						Locale.CHINA,
						activity.getString(R.string.what_is_certificating),
						"房产"));
				break;
			case "vehicle":
				CustomToast.showTextImmediately(activity, String.format(
						Locale.CHINA,
						activity.getString(R.string.what_is_certificating),
						"车辆"));
				break;
			case "occupation":
				CustomToast.showTextImmediately(activity, String.format(
						Locale.CHINA,
						activity.getString(R.string.what_is_certificating),
						"职业"));
				break;
			default:
				break;
			}
		} else if (status == 0) {// 未认证
			if (!isIdCardVerified) {// 未认证身份
				return false;
			} else {
                switch (certType) {
                    case "education":
                        // The codes 3, 1, 2 and 4 match the codes startShowFragment passes for the
                        // same cert types.
                        JobEducationVerifyFragment.startFragment(activity, 3);
                        break;
                    case "house":
                        HouseCarVerifyFragment.startFragment(activity, 1);
                        break;
                    case "vehicle":
                        HouseCarVerifyFragment.startFragment(activity, 2);
                        break;
                    case "occupation":
                        JobEducationVerifyFragment.startFragment(activity, 4);
                        break;
                }
			}
		}
		return true;
	}

	/**
	 * Returns true when it navigated. A checked Zhima cert opens the score page with the score,
	 * name, user id and current gender, without a result callback. Otherwise an ID-verified user
	 * goes to the Zhima credit URL for a result. It returns false when neither holds, leaving the
	 * caller to steer toward ID verification.
	 */
	private static boolean handleZhimaCredit(Fragment fragment, Activity activity, boolean isZhimaChecked,
			boolean isIdCardVerified, String zhimaCredit, String name,
			String userId, ResultAction performer) {
		final Activity activityOrNull = fragment != null ? fragment.getActivity() : activity;
		if (isZhimaChecked) {// 认证芝麻成功
			AnchorUtil.report(activityOrNull, "view_profile", "查看芝麻信用");
			Postcard postcard = Router.build("verify", "/myzm");
			postcard.withString("zm_score", zhimaCredit);
			postcard.withString("zm_name", name);
			postcard.withString("zm_id", userId);
			postcard.withInt("zm_gender", GenderUtils.getGender());
			postcard.navigate(activityOrNull);
			return true;
		}
		if (isIdCardVerified) {// 已验证身份证，跳转芝麻信用
			AnchorUtil.report(activityOrNull, "auth", "profile_zhima");
			Postcard postcard = Router.build(ApiUrls.ZHIMA_CREDIT_URL);
			postcard.setFrom("from_profile");
			postcard.navigateForResult(activityOrNull, performer);
			return true;
		}
		return false;
	}

	/**
	 * Linear search that returns the first cert whose certId equals the key, so duplicates resolve
	 * to the earliest entry. It returns null for null info, an empty key or no match.
	 */
	private static JSONVerifyCenterInfo.Cert findCert(JSONVerifyCenterInfo verifyCenterInfo, String certId) {
		if (verifyCenterInfo == null || TextUtils.isEmpty(certId)) {
			return null;
		}
		for (JSONVerifyCenterInfo.Cert cert : verifyCenterInfo.certs) {
			if (TextUtils.equals(certId, cert.certId)) {
				return cert;
			}
		}
		return null;
	}

	/**
	 * 认证中或认证通过
	 */
	private static boolean isVerified(int status) {
		// Treats in progress as verified. Callers use this to let a pending ID review unlock
		// dependent certs.
		return status == 1 || status == 2;
	}

	/**
	 * Returns -1 for any type outside the four handled ones, and -1 matches no branch of
	 * handleCertStatus.
	 */
	private static int getVerifyStatus(JSONUserPageInfo userPageInfo,
			String certType) {
		switch (certType) {
		case "education":
			return userPageInfo.educationVerifyStatus;
		case "house":
			return userPageInfo.houseVerifyStatus;
		case "vehicle":
			return userPageInfo.vehicleVerifyStatus;
		case "occupation":
			return userPageInfo.occupationVerifyStatus;
		}
		return -1;
	}

	/**
	 * Unknown types give false, which makes showVerifiedDetail return early.
	 */
	private static boolean isCertChecked(JSONUserPageInfo userPageInfo,
			String certType) {
		switch (certType) {
		case "education":
			return userPageInfo.isCheckEducation;
		case "house":
			return userPageInfo.isCheckHouse;
		case "vehicle":
			return userPageInfo.isCheckVehicle;
		case "occupation":
			return userPageInfo.isCheckOccupation;
		}
		return false;
	}

	/**
	 * Type codes are house 1, vehicle 2, education 3 and occupation 4. An unknown type starts
	 * nothing.
	 */
	private static void startShowFragment(Activity activity, String certType,
			String sessionToken, boolean isReadOnly, int status) {
		switch (certType) {
		case "education":
			JobEducationShowFragment.startFragment(activity, status, 3,
					sessionToken, isReadOnly);
			break;
		case "house":
			HouseCarShowFragment.startFragment(activity, status, 1,
					sessionToken, isReadOnly);
			break;
		case "vehicle":
			HouseCarShowFragment.startFragment(activity, status, 2,
					sessionToken, isReadOnly);
			break;
		case "occupation":
			JobEducationShowFragment.startFragment(activity, status, 4,
					sessionToken, isReadOnly);
			break;
		}
	}

	/**
	 * Used when viewing another user's badge. The wording uses the viewed user's gender and a cert
	 * label, but the verified check reads the current user's own cached page info. Verified gives
	 * a toast; unverified gives a dialog inviting the viewer to verify the same cert.
	 */
	private static void showOtherCertDialog(final Fragment fragment, final Activity activity,
			JSONUserPageInfo userPageInfo, final ResultAction performer, final String type) {
		if ((fragment == null && activity == null) ||userPageInfo == null) {
			return;
		}
		// Unlike the private handlers, a detached fragment falls back to the activity argument.
		final Activity activityOrNull = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
		final JSONUserPageInfo currentUserPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (currentUserPageInfo == null) {
			return;
		}

		boolean isVerified;// 是否认证成功
		String certString;
		String message;
		String myCertificateMsg;
		// The his or her pronoun comes from the viewed profile, while the statuses below come from
		// currentUserPageInfo.
		String hisOrHer = activityOrNull.getString(userPageInfo.isMale() ? R.string.his_string : R.string.her_string);
		switch (type) {
			case "realphoto":
				isVerified = currentUserPageInfo.realManVerifyStatus == 2;
				certString = activityOrNull.getString(R.string.cert_real_photo_string);
				break;
			case "zm_credit":
				// The Zhima and mobile flags are strings compared with "true". Null or any other
				// text counts as not verified.
				isVerified = TextUtils.equals("true", currentUserPageInfo.isCheckZmcredit);
				certString = activityOrNull.getString(R.string.cert_zm_string);
				break;
			case "id_card":
				isVerified = currentUserPageInfo.idCardVerifyStatus == 2;
				certString = activityOrNull.getString(R.string.cert_id_string);
				break;
			case "mobile":
				isVerified = TextUtils.equals("true", currentUserPageInfo.isCheckMobile);
				certString = activityOrNull.getString(R.string.cert_phone_string);
				break;
			default:
				// Unknown types get an empty label and count as unverified. The dialog then
				// appears, but its confirm button only dismisses.
				certString = "";
				isVerified = false;
		}
		message = String.format(activityOrNull.getString(R.string.other_cert_id_pas), hisOrHer, certString);
		myCertificateMsg = String.format(activityOrNull.getString(R.string.pop_my_certificate_message), hisOrHer, certString);

		if (isVerified) {// 已认证
			CustomToast.showTextImmediately(activityOrNull, message);
		} else {// 未认证
			final Context context = activityOrNull;
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setMessage(myCertificateMsg);
			dialog.setLeftButton(R.string.next_time_to_do, null);
			dialog.setRightButton(R.string.certificating, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Each flow is started with currentUserPageInfo, so it checks the viewer's own
					// statuses. Realphoto navigates directly with no result callback.
					switch (type) {
					case "realphoto":
						Postcard postcard = Router.build("verify", "/realphoto");
						postcard.setFrom("from_profile");
						postcard.navigate(context);
						break;
					case "id_card":
						verifyIdCard(fragment, activity, currentUserPageInfo, performer);
						break;
					case "mobile":
						verifyMobile(fragment, activity, currentUserPageInfo, performer);
						break;
					case "zm_credit":
						verifyZhima(fragment, activity, currentUserPageInfo, performer);
						break;
					default:
						break;
					}
					// Dismiss runs after whichever flow was launched, including the default case.
					dialog.dismiss();
				}

			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	public static void promptIdCard(Fragment fragment, Activity activity,
			JSONUserPageInfo userPageInfo, ResultAction performer) {
		// Applies the other-user prompt to the ID card.
		showOtherCertDialog(fragment, activity, userPageInfo, performer,  "id_card");
	}

	public static void promptMobile(Fragment fragment, Activity activity,
			JSONUserPageInfo userPageInfo, ResultAction performer) {
		// Applies the other-user prompt to the mobile number.
		showOtherCertDialog(fragment, activity, userPageInfo, performer,  "mobile");
	}

    /**
     * 手机认证
     * @param fragment a fragment in the activity whose context is passed through the subsequent method chain.
     * @param activity the activity whose context is passed through the subsequent method chain.
     * @param performer  得到结果之后的回调
     */
	public static void verifyMobile(Fragment fragment, Activity activity,
                                    JSONUserPageInfo userPageInfo, ResultAction performer) {
        if ((fragment == null && activity == null) || userPageInfo == null) {
            return;
        }
		// Mobile counts as verified only when isCheckMobile is exactly "true".
		handlePhoneVerify(fragment, activity, TextUtils.equals("true", userPageInfo.isCheckMobile), performer);
	}

    /**
     * 手机认证
     * @param fragment a fragment in the activity whose context is passed through the subsequent method chain.
     * @param activity the activity whose context is passed through the subsequent method chain.
     * @param performer  得到结果之后的回调
     */
	public static void verifyMobileFromCenter(Fragment fragment, Activity activity,
                                              JSONVerifyCenterInfo verifyCenterInfo, ResultAction performer) {
        JSONVerifyCenterInfo.Cert mobileCert = findCert(verifyCenterInfo, "mobile");
        if ((fragment == null && activity == null) || verifyCenterInfo == null || mobileCert == null) {
            return;
        }
		// Center data counts status 1 as verified. Example: a pending mobile cert (status 1) gets
		// the pass toast instead of a new flow.
		handlePhoneVerify(fragment, activity, isVerified(mobileCert.verifyStatus), performer);
	}

	/**
	 * For the own profile, status 1 and 2 show toasts, and any other value, including 0, opens the
	 * real-photo route without a result callback. The self branch needs non-null fragment and
	 * userPageInfo. For another profile it defers to showOtherCertDialog with no activity and no
	 * performer.
	 */
	public static final void verifyRealPhoto(Fragment fragment, boolean isSelf,
			JSONUserPageInfo userPageInfo, ResultAction performer) {
		if (isSelf) {// 查看自己的资料
			int realManVerifyStatus = userPageInfo.realManVerifyStatus;
			switch (realManVerifyStatus) {
			case 1:// 认证中
				CustomToast.showTextImmediately(
						fragment.getActivity(),
						ResUtil.getString(R.string.cert_realphoto_verifying));
				break;
			case 2:// 认证通过
				CustomToast.showTextImmediately(fragment.getActivity(),
						ResUtil.getString(R.string.cert_realphoto_pas));
				break;
			case 0:
			default:// 未认证
				Postcard postcard = Router.build("verify", "/realphoto");
				postcard.setFrom("from_profile");
				postcard.navigate(fragment.getActivity());
				break;
			}
		} else {// 查看别人
			showOtherCertDialog(fragment, null, userPageInfo, null,  "realphoto");
		}
	}

	/**
	 * 根据跳转的url进行不同的跳转
	 */
	public static void openVerifiedPage(Activity activity, String url) {
		// Empty or null urls do nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String certType = null;
		// Prefix match maps, for example, "/verified/house" to "house". Urls without one of these
		// prefixes leave certType null and start nothing.
		if (url.startsWith("/verified/education")) {
			certType = "education";
		} else if (url.startsWith("/verified/house")) {
			certType = "house";
		} else if (url.startsWith("/verified/vehicle")) {
			certType = "vehicle";
		} else if (url.startsWith("/verified/occupation")) {
			certType = "occupation";
		}
		if (StringUtils.isNotEmpty(certType)) {
			// Uses the cached own page info with a null fragment, so the activity is the host and
			// no performer is attached.
			startCertification(null, activity,
					UserInfoManager.getManager().getUserPageInfo(), certType);
		}
	}

	/**
	 * 工作、学历、房产、车辆认证
	 */
	public static final void startCertification(Fragment fragment, Activity activity,
			JSONUserPageInfo userPageInfo, String certType) {
		startCertificationWithAction(fragment, activity, userPageInfo, certType, null);
	}

	public static void startCertificationWithAction(final Fragment fragment, final Activity activity,
													final JSONUserPageInfo userPageInfo, final String certType, final ResultAction performer) {
		// Continues if either an attached fragment or the activity is available.
		if ((fragment == null || fragment.getActivity() == null) && activity == null){
			return;
		}
		if (userPageInfo == null) {
			return;
		}
		final Activity activityOrNull = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
		int infoStatus = getVerifyStatus(userPageInfo, certType);
		// An ID still in review (status 1) counts as verified here. Such a user reaches the cert's
		// verify screen instead of the dialog.
		boolean isIDCardVerify = isVerified(userPageInfo.idCardVerifyStatus); // 是否已经验证身份证
		// 处理不同的认证状态
		if (!handleCertStatus(activityOrNull, infoStatus, isIDCardVerify, certType)) {
			final CustomDialog dialog = new CustomDialog(activityOrNull);
			dialog.setMessageRes(R.string.native_auth_no);
			dialog.setLeftButton(R.string.cancel, null);
			dialog.setRightButton(R.string.certificating, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Passes the original fragment and activity, so verifyIdCard repeats its own
					// host resolution.
					verifyIdCard(fragment, activity, userPageInfo, performer);
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * 工作、学历、房产、车辆认证
	 *
	 * @param fragment a fragment in the activity whose context is passed through the subsequent method chain.
	 * @param activity the activity whose context is passed through the subsequent method chain.
	 */
	public static void certifyFromCenter(final Fragment fragment, final Activity activity,
			final JSONVerifyCenterInfo verifyCenterInfo, final String certType, final ResultAction performer) {
        // Both lookups run before the host check. findCert returns null for null info, which the
        // check below catches.
        JSONVerifyCenterInfo.Cert cert = findCert(verifyCenterInfo, certType);
        JSONVerifyCenterInfo.Cert idCardCert = findCert(verifyCenterInfo, "id_card");
        if ((fragment == null || fragment.getActivity() == null) && activity == null) {
            return;
        }
        // Both the requested cert and the id_card cert must be present, or nothing is shown.
        if (verifyCenterInfo == null || cert == null || idCardCert == null) {
            return;
        }
		final Activity activityOrNull = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
		int infoStatus = cert.verifyStatus;
		boolean isIDCardVerify = isVerified(idCardCert.verifyStatus); // 是否已经验证身份证
		// 处理不同的认证状态
		if (!handleCertStatus(activityOrNull, infoStatus, isIDCardVerify, certType)) {
			final CustomDialog dialog = new CustomDialog(activityOrNull);
			dialog.setMessageRes(R.string.native_auth_no);
			dialog.setLeftButton(R.string.cancel, null);
			dialog.setRightButton(R.string.certificating, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Confirming starts ID verification from the same center data, so verifyType
					// follows the id_card cert's newVerify flag.
					verifyIdCardFromCenter(fragment, activity, verifyCenterInfo, performer);
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

    /**
     * 跳转到芝麻信用
     * @param fragment a fragment in the activity whose context is passed through the subsequent method chain.
     * @param activity the activity whose context is passed through the subsequent method chain.
     * @param performer  得到结果之后的回调
     */
	public static void verifyZhima(Fragment fragment, Activity activity, JSONUserPageInfo userPageInfo,
								   ResultAction performer) {
		if ((fragment == null || fragment.getActivity() == null) && activity == null) {
			return;
		}
		if (userPageInfo == null) {
			return;
		}
		// The score text prefers zmcreditLevel and falls back to zmcredit when the level is empty.
		// A checked Zhima status needs isCheckZmcredit to be exactly "true".
		boolean handled = handleZhimaCredit(fragment, activity,
				TextUtils.equals("true", userPageInfo.isCheckZmcredit),
				isVerified(userPageInfo.idCardVerifyStatus),
				String.valueOf(StringUtils.isEmpty(userPageInfo.zmcreditLevel) ? userPageInfo.zmcredit : userPageInfo.zmcreditLevel),
				userPageInfo.nickName, userPageInfo.userId, performer);
		final Activity activityOrNull = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
		// When neither Zhima nor the ID is verified, this goes straight to verifyIdCard without
		// the confirmation dialog used by verifyZhimaFromCenter.
		if (!handled) {
			verifyIdCard(fragment, activity, userPageInfo, performer);
		}
	}

    /**
     * 跳转到芝麻信用
     * @param fragment a fragment in the activity whose context is passed through the subsequent method chain.
     * @param activity the activity whose context is passed through the subsequent method chain.
     * @param performer  得到结果之后的回调
     */
	public static void verifyZhimaFromCenter(final Fragment fragment, final Activity activity,
                                             final JSONVerifyCenterInfo verifyCenterInfo, final ResultAction performer) {
		if ((fragment == null || fragment.getActivity() == null) && activity == null) {
			return;
		}
		JSONVerifyCenterInfo.Cert zhimaCert = findCert(verifyCenterInfo, "zm_credit");
        JSONVerifyCenterInfo.Cert idCardCert = findCert(verifyCenterInfo, "id_card");
        // Both the zm_credit and id_card certs must exist in the center data.
        if (verifyCenterInfo == null || zhimaCert == null || idCardCert == null) {
            return;
        }

        final Activity activityOrNull = fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity;
        // A Zhima status of 1 or 2 counts as checked here, so a pending review already opens the
        // score page. If handleZhimaCredit navigates nowhere, the dialog below offers ID
        // verification from the center data.
        if (!handleZhimaCredit(fragment, activity, isVerified(zhimaCert.verifyStatus),
                isVerified(idCardCert.verifyStatus),
                String.valueOf(StringUtils.isEmpty(verifyCenterInfo.zmCreditLevel) ? verifyCenterInfo.zmCredit : verifyCenterInfo.zmCreditLevel),
                verifyCenterInfo.nickname, verifyCenterInfo.userId, performer)) {
			final CustomDialog dialog = new CustomDialog(activityOrNull);
			dialog.setMessageRes(R.string.native_auth_no);
			dialog.setLeftButton(R.string.cancel, null);
			dialog.setRightButton(R.string.certificating, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					verifyIdCardFromCenter(fragment, activity, verifyCenterInfo, performer);
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}
}
