/*
 * Turns a link string into a navigation result: openUri first turns site-relative paths into
 * absolute URLs, then sends jiaoyou links to verifyJiaoyouScheme, site links to verifyLoveHost and
 * music links to their own handlers. Both main verifiers first look the path up in the router's
 * annotation table through routeByAnnotation. They then walk an ordered chain of host or path
 * checks and finally fall back to the table again or to a web page. One Bundle is passed through
 * every step and filled in place, so keys written early stay in the final result. When nothing
 * inside the app matches, openUri hands the link to an outside activity if one can take it, and
 * opens it in the web fragment only for startup launches.
 */
package com.netease.huatian.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.BaseCompRouter;
import com.netease.componentlib.router.ui.VerifyResult;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.R;
import com.netease.huatian.StartActivityManager;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.charm.view.CharmDetailFragment;
import com.netease.huatian.charm.view.CharmTaskFragment;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.constants.JiaoYou;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.happyevent.view.ActivityPhotosPreview;
import com.netease.huatian.happyevent.view.FragmentHappyEventDetail;
import com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst;
import com.netease.huatian.happyevent.view.HappyEventShowFragment;
import com.netease.huatian.jsonbean.JSONAction;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.module.ask.view.AskFragment;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.divination.view.DivinationFragment;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.huatian.module.profile.NewProfileFragment;
import com.netease.huatian.module.profile.PhoneImpressionFragment;
import com.netease.huatian.module.profile.ProfileDetailFragment;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.module.profile.credit.ZmVerifyFragment;
import com.netease.huatian.module.profile.idauth.IdAuthDispatchFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.verify.ui.HouseCarVerifyFragment;
import com.netease.huatian.module.profile.verify.ui.JobEducationVerifyFragment;
import com.netease.huatian.module.profile.welfare.MyWelfareTaskHelper;
import com.netease.huatian.module.publish.CharacterColumnFragment;
import com.netease.huatian.module.publish.PublishTextFragment;
import com.netease.huatian.module.publish.SearchNoticesListFragment;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.module.publish.topic.TopicListFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.module.trade.RenewResultFragment;
import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.huatian.module.welcome.VerificationWebFragment;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.phone.PhoneRecordFragment;
import com.netease.huatian.router.action.LoadingActionFragment;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.GetMarketUri;
import com.netease.huatian.utils.ToastUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.VipUtils;

import io.reactivex.Single;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless apart from the router reference, so one instance can verify any number of links; every
 * method builds a new VerifyResult instead of keeping state between calls.
 */
class DefaultVerifyHandler {

	/**
	 * Log tag shared by every info and error line written here.
	 */
	private static final String TAG = "DefaultVerifyHandler";
	/**
	 * Source of the annotation route table and the parameter type table; routeByAnnotation skips
	 * the lookup and fails when this is null.
	 */
	private BaseCompRouter router;

	/**
	 * The router is only read, never replaced, so its tables must be filled before links are
	 * verified.
	 */
	public DefaultVerifyHandler(BaseCompRouter router) {
		this.router = router;
	}

	/**
	 * Opens the link with a plain ACTION_VIEW intent that carries the caller's bundle as flat
	 * extras, but only after checking by package name that the target app is installed.
	 */
	private VerifyResult openCloudMusic(Uri uri, String from, Bundle paramBundle) {
		if (AppUtil.isAppInstalled("com.netease.cloudmusic")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtras(paramBundle);
			intent.setData(uri);
			return new VerifyResult(intent);
		} else {
			// When the app is missing, the user gets a short toast and the result is a failure, so
			// openUri goes on to its later fallbacks.
			CustomToast.showShortText("您好,您还没有安装网易云音乐");
			return new VerifyResult(false);
		}
	}

	private VerifyResult resolveSimpleWebPath(String uri, Class classT, Bundle bundle, String from) {
		String targetUri;
		if (SimpleWebFragment.class == classT) {
			int urlIndex = uri.indexOf("path=");
			targetUri = urlIndex < 0 ? "" : uri.substring(urlIndex + 5);
			// An empty or absent path still opens the web fragment, using only what the annotation
			// step put in the bundle.
			if (TextUtils.isEmpty(targetUri)) return new VerifyResult(classT, bundle);

			Uri parseUri = Uri.parse(targetUri);
			// A nested jiaoyou link is verified again from the top, so web routes can wrap app
			// routes.
			if (targetUri.startsWith("jiaoyou") && "jiaoyou".equalsIgnoreCase(parseUri.getScheme())) {
				return verifyJiaoyouScheme(parseUri, from, bundle);
			} else {
				// A bare site path such as "/a/b" has neither scheme nor host and is prefixed with
				// BASE_URL; "//cdn/x" has a host and is left as is.
				if (parseUri.getScheme() == null && parseUri.getHost() == null && targetUri.startsWith("/")) {
					targetUri = ApiUrls.BASE_URL + targetUri;
				}
				return createWebResult(bundle, targetUri, from, "");
			}
		}
		return new VerifyResult(classT, bundle);
	}

	/**
	 * Shared by the jiaoyou topic host and the site "/park/topic" path. A section query opens the
	 * topic list, and otherwise a single topic is opened.
	 */
	@NonNull
	private VerifyResult buildTopicResult(Uri uri, String from, Bundle bundle, boolean jiaoyou) {
		VerifyResult ret;
		String section = uri.getQueryParameter("section");
		if (StringUtils.isNotEmpty(section)) {
			int sec_value = NumberUtils.parseInt(section, 0);
			// The list argument is one more than the query value, so section=2 opens list "3".
			int section_num = sec_value + 1;
			Bundle b = TopicListFragment.putListArguments(bundle, section_num + "", "", 3);
			ret = new VerifyResult(TopicListFragment.class, b);
		} else {
			String topicId = null;
			if (jiaoyou) {
				List<String> segments = uri.getPathSegments();
				if (segments != null && segments.isEmpty() == false) {
					topicId = segments.get(0);
				}
			}

			// Runs only when no segment was found, so an explicit first segment wins over any
			// topicId query value.
			topicId = topicId == null? UriUtils.getParamOrLastSegment(uri, "topicId", jiaoyou? 0 : 1) : topicId;
			bundle.putString("topic_id", topicId);
			bundle.putString("key_from", from);
			ret = new VerifyResult(TopicDetailFragment.class, bundle);// 话题详情页
		}
		return ret;
	}

	/**
	 * Unlike openCloudMusic, the bundle is nested under the single extra "bundle" instead of being
	 * spread into the extras.
	 */
	@NonNull
	private Intent buildViewIntent(Bundle bundle, Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	/**
	 * Shortcut for the plain web fragment; the last argument is passed to buildBundle as its topic
	 * value.
	 */
	private VerifyResult createWebResult(Bundle bundle, String url, String from, String topic) {
		return createWebResultFor(SimpleWebFragment.class, bundle, url, from, topic);
	}

	/**
	 * Every web result passes its URL through normalizeWebUrl, so callers may give bare site
	 * paths.
	 */
	private VerifyResult createWebResultFor(Class<? extends SimpleWebFragment> clazz, Bundle bundle, String url,
			String from, String topic) {
		return new VerifyResult(clazz, SimpleWebFragment.buildBundle(bundle, normalizeWebUrl(url), from, topic));
	}

	/**
	 * Leaves null, empty and absolute URLs untouched. A path starting with "/" that parses with no
	 * scheme and no host, such as "/park/topic", becomes BASE_URL + "/park/topic".
	 */
	private String normalizeWebUrl(String url) {
		if (StringUtils.isNotEmpty(url) && url.startsWith("/")) {
			Uri uri = Uri.parse(url);
			if (uri != null && uri.getScheme() == null && uri.getHost() == null) {
				url = ApiUrls.BASE_URL + url;
			}
		}
		return url;
	}

	/** 字符串以至少5位数字结尾时返回原字符串，否则返回空串 */
	public static String extractNumericId(String string) {
		// The pattern is anchored only at the end and searched with find, so "u12345" and
		// "-123456" pass while "12345x" and "1234" do not. The whole input is returned, not just
		// the digits.
		if (StringUtils.isNotEmpty(string)) {
			Pattern p = Pattern.compile("-?[0-9]{5,}$");
			Matcher m = p.matcher(string);
			if (m.find()) {
				return string;
			}
		}
		return "";
	}

	/**
	 * Returns a loading screen that fetches the action for the actionPath query value on the io
	 * scheduler and handles the reply on the main thread.
	 */
	private VerifyResult loadActionResult(final Uri uri) {
		final String actionPath = uri.getQueryParameter("actionPath");
		return new VerifyResult(

				LoadingActionFragment.startWithAction(new LoadingActionFragment.Action() {
					@NotNull
					@Override public Single<Object> createSingle() {
						return HTRetrofitApi.getService().getActionByUrl(actionPath)
								.compose(SchedulerProvider.ioToMainTransformer());
					}

					// A successful JSONAction navigates on to its link, while a failed one shows
					// the server's error toast. Any reply of another type is silently dropped.
					@Override public void onActionSuccess(@NotNull Activity activity, @NotNull Object jsonAction) {
						if (jsonAction instanceof JSONAction) {
							JSONAction action = (JSONAction)jsonAction;
							if (action.isSuccess()) {
								Router.build(action.link).navigate(activity);
							} else {
								ToastUtils.showBaseErrorToast(action);
							}
						}
					}

					// Network or parse failures show a generic error toast and are logged; the
					// loading screen is not navigated anywhere from here.
					@Override public void onActionError(@NotNull Activity activity, @NotNull Throwable throwable) {
						CustomToast.showShortToast(R.string.common_error);
						L.error(throwable);
					}
				})
		);
	}

	@Deprecated
	private VerifyResult rejectDeprecatedPayOrder(Uri uri) {
		AssertUtils.checkWithMessage(false, "this is wrong way");
		return new VerifyResult(true);
	}

	/**
	 * Decides whether the link should leave the app. Web, jiaoyou and hubble schemes always stay
	 * inside, and a null scheme is never external.
	 */
	public static boolean canHandleExternalIntent(Intent intent, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null) return false;

		if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme) ||
				TextUtils.equals("jiaoyou", scheme) || TextUtils.equals("hubble", scheme)) {
			return false;
		}
		// getQuery is checked first so getQueryParameter is only reached when a query exists;
		// browser=1 forces the link out without asking the package manager.
		if (uri.getQuery() != null && "1".equals(uri.getQueryParameter("browser"))) {
			return true;
		}
		// Otherwise the link leaves only if some installed activity resolves the intent under
		// MATCH_DEFAULT_ONLY, for example an app registered for "tel:".
		return !AppUtil.getApplication().getPackageManager().queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * @return if isSuccess(in VerifyResult instance)
	 */
	private VerifyResult routeByAnnotation(String host, Uri data, String from, Bundle bundle) {
		// the table writes some keys as site paths ("/loveview", "/settings/face")
		if (router != null && !router.getRouterMap().containsKey(host)) {
			// Adds the slash only after the bare key missed, so "loveview" is retried as
			// "/loveview", while a key stored without a slash still matches first.
			host = host.startsWith("/") ? host : "/" + host;
		}
		// Looks up the possibly rewritten key. Any miss, or a null router, yields a failure result
		// and never null, which callers rely on when they call isSuccess directly.
		if (router != null && router.getRouterMap().containsKey(host)) {
			// 其他模块注册的路由地址
			Class routerClazz = router.getRouterMap().get(host);

			L.info(TAG, "find Router node by annotation key: " + data + " from: " + from);

			// 如果匹配到参数模型的定义则按照模型获取参数
			if (router.getParamsMap().containsKey(routerClazz)) {
				// With a declared parameter model, query values are written into the bundle with
				// the types that model gives.
				Map paramClassMap = (Map) router.getParamsMap().get(routerClazz);
				HashMap<String, String> requestParams = UriUtils.getQueryMap(data);
				UriUtils.putTypedParams(bundle, requestParams, paramClassMap);
			} else {
				// 如果没匹配到，就把所有参数作为key/value键值对返回
				HashMap<String, String> requestParams = UriUtils.getQueryMap(data);
				// Without a model, the query values are only added where the bundle does not
				// already hold them, so keys set by earlier steps win.
				UriUtils.putMissingParams(bundle, requestParams);
			}
			L.info(TAG, bundle.toString());
			// The raw link string is passed on so that a SimpleWebFragment route can pull its
			// nested path= target.
			return resolveSimpleWebPath(data.toString(), routerClazz, bundle, from);
		} else {
			return new VerifyResult(false);
		}
	}

	/**
	 * Non-jiaoyou or null links fail at once. A null host or path is later compared by value, so
	 * it only matches no branch.
	 */
	private VerifyResult verifyJiaoyouScheme(Uri uri, String from, Bundle bundle) {
		if (uri == null || !"jiaoyou".equalsIgnoreCase(uri.getScheme())) {
			return new VerifyResult(false);
		}

		String uriString = uri.toString();

		String host = uri.getHost();

		String path = uri.getPath();

		L.info(TAG, "start verify jiaoyou scheme host : " + host + " path: " + path);

		VerifyResult ret = null;

		String hostPath = StringUtils.isNotEmpty(path) ? host + path : host;

		// 优先尝试通过path
		ret = routeByAnnotation(hostPath, uri, from, bundle);
		// A table hit wins over every hand-written branch below and skips attachUriParams.
		if (ret != null && ret.isSuccess()) {
			return ret;
		}

		// open/action
		if (StringUtils.isEqual(host, "action")) {
			// The branches are tried in order, so specific host and path pairs such as
			// pay/generatorOrder must stay above the catch-all pay branch further down.
			ret = loadActionResult(uri);
		} else if (StringUtils.isEqual(host, "app") && StringUtils.isEqual(path, "/market")) {
			// 第三方应用市场跳转
			ret = new VerifyResult(GetMarketUri.getMarketIntent(AppUtil.getApplication()));
		} else if (StringUtils.isEqual(host, "pay") && StringUtils.isEqual(path, "/generatorOrder")) {
			ret = rejectDeprecatedPayOrder(uri);
		} else if (StringUtils.isEqual(host, "pay") && StringUtils.isEqual(path, "/renewSuccess")) {
			// The renew result screen reads the whole link from the bundle under "uri" instead of
			// reading single parameters.
			bundle.putParcelable("uri", uri);
			ret = new VerifyResult(RenewResultFragment.class, bundle);
		} else if ("uploadAvatar".equalsIgnoreCase(host)) {
			// Built from the application context, not an activity.
			ret = new VerifyResult(MyWelfareTaskHelper.buildAvatarIntent(AppUtil.getApplication()));
		} else if ("systemSetting".equalsIgnoreCase(host)) {
			// Only "/notification" picks a ROM specific intent. Any other path, or a ROM intent
			// that is null or that no activity resolves, falls back to the general system settings
			// screen.
			Intent intent = new Intent();
			Context context = AppUtil.getApplication();
			if (path != null) {
				switch (path.toLowerCase()) {
					case "/notification":
						intent = Rom.getInstance().getNotificationSettingIntent(context);
						break;
				}
			}
			PackageManager packageManager = context.getPackageManager();
			if (intent == null || packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
				intent = new Intent(Settings.ACTION_SETTINGS);
			}
			ret = new VerifyResult(intent);
		} else if ("daySign".equalsIgnoreCase(host)) {
			// 占卜
			boolean isFortune = "/fortune".equalsIgnoreCase(path);
			ret = new VerifyResult(DivinationFragment.class,
					DivinationFragment.buildBundle(bundle, isFortune ? 1 : 0));
		} else if ("daySignFortune".equalsIgnoreCase(host)) {
			ret = new VerifyResult(DivinationFragment.class, DivinationFragment.buildBundle(bundle, 1));
		} else if ("lucky_touch".equalsIgnoreCase(host)) {
			bundle.putString("entrance_from", from);
			bundle.putString("message_type", "luckyDialog");
			// Users without a stored user id are sent to LoginFragment with the same bundle, so
			// the lucky dialog keys are still there after login.
			ret = new VerifyResult(Utils.hasUserId(AppUtil.getApplication()) ? MainActivity.class : LoginFragment.class,
					MainActivity.buildBundle(bundle, 0, 0));
		} else if ("xunren".equalsIgnoreCase(host)) {
			// Takes what follows the prefix built for host xunren with path "/" and splits it on
			// "&". A remainder of "123&2&pic" gives id "123", sex true because the second part is
			// "2", and avatar "pic".
			String id = uri.toString().replace(UriUtils.buildJiaoyouUriWithPath("xunren", "/"), "");
			String[] ids = id.split("&");
			int arrayLength = ids.length;
			// Fewer parts fill fewer keys; a single part sets only the id.
			if (ids.length > 2) {
				bundle.putString("id", ids[0]);
				bundle.putBoolean("sex", "2".equals(ids[1]));
				bundle.putString("avatar", ids[2]);
			} else if (arrayLength > 1) {
				bundle.putString("id", ids[0]);
				bundle.putBoolean("sex", "2".equals(ids[1]));
			} else {
				bundle.putString("id", ids[0]);
			}
			bundle.putString("key_from", from);
			ret = new VerifyResult(CharacterColumnFragment.class, bundle);
		} else if ("loveview".equalsIgnoreCase(host)) {
			String topic_id = uri.getQueryParameter("topicId");
			String view_id = uri.getQueryParameter("viewId");

			ret = new VerifyResult(LoveIdeaWallMainFragment.class,
					LoveIdeaWallMainFragment.buildBundle(bundle, topic_id, view_id));
		} else if ("topic".equalsIgnoreCase(host)) {
			ret = buildTopicResult(uri, from, bundle, true);
		} else if ("chatup".equalsIgnoreCase(host)) {
			// "/mine" opens the user's own list. Any other path is read as a number after the
			// slash, and "/2" sets sex true.
			if ("/mine".equalsIgnoreCase(path)) {
				ret = new VerifyResult(AskFragment.class);
			} else {
				boolean sex = false;
				try {
					if (path != null && path.length() >= 0 && Integer.parseInt(path.substring(1)) == 2) {
						sex = true;
					}
				} catch (Exception e) {
					L.error(TAG, "method->e: " + e);
				}
				bundle.putBoolean("sex", sex);
				ret = new VerifyResult(SearchNoticesListFragment.class, bundle);
			}
		} else if ("profile".equalsIgnoreCase(host)) {
			// openUri never passes null, but a null bundle is still replaced here before keys are
			// written.
			if (bundle == null) {
				bundle = new Bundle();
			}
			// A user_id already in the bundle is kept, so callers can preset the target profile.
			if (!bundle.containsKey("user_id")){
				String value = UriUtils.getQueryValue(uri, "userId");
				if (StringUtils.isEmpty(value)) {
					// With no userId value, the session token is stored as the user id.
					bundle.putString("user_id", Utils.getSessionToken());
				} else {
					// "88&nick&1" gives id "88", name "nick" and gender 1; two parts give id and
					// name; one part stores the value as is.
					String[] userid = value.split("&");
					int arrayLength = userid.length;
					if (userid.length > 2) {
						bundle.putString("user_id", userid[0]);
						bundle.putString("user_name", userid[1]);
						bundle.putInt("user_gender", NumberUtils.parseInt(userid[2]));
					} else if (arrayLength > 1) {
						bundle.putString("user_id", userid[0]);
						bundle.putString("user_name", userid[1]);
					} else {
						bundle.putString("user_id", value);
					}
				}
			}
			// Outside launches are tagged with a fixed from_index value for the profile screen.
			if (StringUtils.isEqual(from, "from_outer_launch")) {
				bundle.putString("from_index", "wapfengxiang");
			}
			ret = new VerifyResult(NewProfileFragment.class, bundle);
		}
		else if ("lovestory".equalsIgnoreCase(host) || "wedding".equalsIgnoreCase(host)) {
			// A path not listed leaves ret null, so the link falls through to the bare host table
			// lookup at the end.
			if ("/showbigimage".equalsIgnoreCase(path)) {
				// The preview gets the parsed full link instead of a bundle.
				ret = new VerifyResult(ActivityPhotosPreview.class, Uri.parse(uriString));
			}
			else if ("/display".equalsIgnoreCase(path)) {
				ret = new VerifyResult(HappyEventShowFragment.class);
			} else if ("/edit".equalsIgnoreCase(path)) {
				ret = new VerifyResult(FragmentHappyEventInputFirst.class);
			}
			else if ("/detail".equalsIgnoreCase(path)) {
				String topic_id = uri.getQueryParameter("id");
				String title = uri.getQueryParameter("title");
				ret = new VerifyResult(FragmentHappyEventDetail.class,
						FragmentHappyEventDetail.buildBundle(bundle, topic_id, title));
			}
		} else if ("lovestoryDetail".equalsIgnoreCase(host)) {
			String topic_id = uri.getQueryParameter("id");
			String title = uri.getQueryParameter("title");
			ret = new VerifyResult(FragmentHappyEventDetail.class, FragmentHappyEventDetail.buildBundle(bundle, topic_id, title));
		} else if ("loveCourse".equalsIgnoreCase(host)) {
			// Paths that do not start with "/courseDetail" leave ret null and fall to the table
			// lookup.
			if (path.startsWith("/courseDetail")) {
				String courseId = UriUtils.getQueryValue(uri, "courseId");
				String courseSpecialUrl = CourseSpecialWebFragment.buildCourseUrl(courseId, from);

				ret = createWebResultFor(CourseSpecialWebFragment.class, bundle, courseSpecialUrl, from, "");
			}
		} else if ("main".equalsIgnoreCase(host) || "home".equalsIgnoreCase(host) || "enterHT".equalsIgnoreCase(host)) {
			bundle.putString("entrance_from", from);
			// The last path segment is passed as the phone number and the tab query as the
			// starting tab; users without a stored user id get the login screen instead.
			String phoneNum = uri.getLastPathSegment();
			String tab = uri.getQueryParameter("tab");
			ret = new VerifyResult(Utils.hasUserId(AppUtil.getApplication()) ? MainActivity.class : LoginFragment.class,
					MainActivity.buildLaunchTab(bundle, phoneNum, tab));
		} else if ("tagTrend".equalsIgnoreCase(host)) {
			String tag = uri.getQueryParameter("tagText");
			bundle.putString("trend_tag", tag);
			// The raw tag is also stored wrapped in "#", so "love" is stored as "#love#".
			bundle.putString("trend_origin_content", "#" + tag + "#");
			ret = new VerifyResult(TagTrendFragment.class, bundle);// 话题标签详情页
		} else if ("invite".equalsIgnoreCase(host) && "/enterprise".equalsIgnoreCase(path)) {
			ret = createWebResult(bundle, ApiUrls.INVITE_UPGRADE_URL, from, "");
		} else if ("voicechat".equalsIgnoreCase(host) || "phone".equalsIgnoreCase(host)) {
			if ("/match".equalsIgnoreCase(path)) {
				ret = new VerifyResult(PhoneMatchingActivity.class);
			} else if ("/record".equalsIgnoreCase(path)) {
				// The anonymous flag is read per user by adding the session token to the pref key,
				// with true when nothing was stored.
				boolean isAnonymous = PrefHelper.getBoolean2("pref_key_phone_anonymous" + Utils.getSessionToken(), true);
				bundle.putBoolean("anonymous", isAnonymous);
				ret = new VerifyResult(PhoneRecordFragment.class, bundle);
			} else if ("/entrance".equalsIgnoreCase(path)) {
				ret = new VerifyResult(MainActivity.class, MainActivity.buildBundle(bundle, 1, 1));
			}
		} else if ("party".equalsIgnoreCase(host) && "/talking".equalsIgnoreCase(path)) {
			ret = new VerifyResult(MainActivity.class, MainActivity.buildBundle(bundle, 0, 2));
		} else if ("encounter".equalsIgnoreCase(host)) {
			ret = new VerifyResult(MainActivity.class, MainActivity.buildBundle(bundle, 1, 0));
		} else if ("/tab".equalsIgnoreCase(path)) {
			if ("square".equalsIgnoreCase(host)) {
				ret = new VerifyResult(MainActivity.class, MainActivity.buildBundle(bundle, 2, -1));
			} else if ("messages".equalsIgnoreCase(host)) {
				ret = new VerifyResult(MainActivity.class, MainActivity.buildBundle(bundle, 3, -1));
			}
		} else if ("glamour".equalsIgnoreCase(host) || "charm".equalsIgnoreCase(host)) {
			if (path.startsWith("/entrance")) {
				String match = UriUtils.getParamOrLastSegment(uri, "userId", 1);
				// A userId query or last segment that is present and not "/entrance" itself names
				// the charm owner; otherwise the cached own profile fills the bundle, and if that
				// cache is null the screen opens with whatever the bundle already holds.
				if (StringUtils.isNotEmpty(match) && !match.equalsIgnoreCase("/entrance")) {
					bundle.putString("userid_key", match);
				} else if (UserInfoManager.getManager().getUserPageInfo() != null) {
					JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
					CharmDetailFragment
							.buildBundle(bundle, userPageInfo.userId, userPageInfo.avatar, userPageInfo.sex, null);
				}
				ret = new VerifyResult(CharmDetailFragment.class, bundle);
			} else if ("/upgrade".equalsIgnoreCase(path)) {
				ret = new VerifyResult(CharmTaskFragment.class); // 升级界面
			}
		} else if ("verify".equalsIgnoreCase(host) && "/center".equalsIgnoreCase(path)) {
			bundle.putSerializable(
					"user_page_info_key", UserInfoManager.getManager().getUserPageInfo());
			ret = new VerifyResult(FragmentVerifyCenter.class, bundle);
		} else if ("pay".equalsIgnoreCase(host)) {
			// Routes to the product page only when the stored last order type is 3, which is also
			// the default when nothing is stored.
			if ("/huawei".equalsIgnoreCase(path) && PrefHelper.getInt2("pref_key_last_oderer_type", 3) == 3) {
				ret = new VerifyResult(VipMemberProductFragment.class, bundle);
			}
		} else if ("startChat".equalsIgnoreCase(host)) {
			String userId = UriUtils.getQueryValue(uri, "userId");
			String userName = uri.getQueryParameter("userName");
			ret = new VerifyResult(MessageFragment.class,
					MessageFragment.buildBundle(bundle, userId, userName, 257, -1));
		} else if ("customerServiceChat".equalsIgnoreCase(host)) {
			ret = new VerifyResult(MessageFragment.class,
					MessageFragment.buildBundle(bundle, ConfigHelper.getAppKey(), ResUtil.getString(R.string.default_friends_name), -1, 5));
		} else if ("kefu".equalsIgnoreCase(host)) {
			String string = uri.getPath();
			// The leading slash is dropped and the rest is split on "&". "/abc&nick" gives session
			// "abc" and name "nick"; an empty path gives session "".
			string = TextUtils.isEmpty(string) ? "" : string.substring(1);
			String sessionId, nickName = "";
			String[] kefuArray = string.split("&");
			if (kefuArray.length > 1) {
				sessionId = kefuArray[0];
				nickName = kefuArray[1];
			} else {
				sessionId = kefuArray[0];
			}
			ret = new VerifyResult(MessageFragment.class,
					MessageFragment.buildBundle(bundle, sessionId, nickName, -1, -1));
		} else {
			// 空结果的情况下兜底
			uri = Uri.parse(uri.toString().replaceAll(" +", "")); // 替换url中的空白字符串
			// The web target is taken from path first, then url, then default; if all three are
			// empty ret stays null.
			String path_main = uri.getQueryParameter("path");
			if (StringUtils.isEmpty(path_main)) {
				path_main = uri.getQueryParameter("url");
			}

			if (StringUtils.isEmpty(path_main)) {
				path_main = uri.getQueryParameter("default");
			}

			if (StringUtils.isNotEmpty(path_main)) {
				// 裸链
				ret = createWebResult(bundle, path_main, from, "");
			}
		}

		if (ret != null && ret.isSuccess()) {
			attachUriParams(ret, uri);
		} else {
			// 兼容老的路由处理farmwork
			ret = routeByAnnotation(host, uri, from, bundle);
		}

		return ret;
	}

	/**
	 * 把uri中的参数放入结果的bundle中
	 */
	VerifyResult attachUriParams(VerifyResult result, Uri uri) {
		// Passing null as the type map writes the query values without a parameter model.
		HashMap<String, String> requestParams = UriUtils.getQueryMap(uri);
		UriUtils.putTypedParams(result.getBundle(), requestParams, null);
		return result;
	}

	/**
	 * Site links follow the same order as jiaoyou ones: table lookup by path first, then ordered
	 * prefix checks, then a profile id guess from a single segment.
	 */
	VerifyResult verifyLoveHost(Uri uri, String from, Bundle bundle) {
		String path = uri.getPath();

		L.info(TAG, "start verify love host -> path: " + path);

		VerifyResult result = routeByAnnotation(path, uri, from, bundle);
		// routeByAnnotation never returns null, so isSuccess can be called directly.
		if (result.isSuccess()) {
			return result;
		}
		result = null;

		if (path.startsWith("/wap/upgrade/showInviteUpgrade.html")) {
			result = createWebResult(bundle, ApiUrls.INVITE_UPGRADE_URL, from, "");
		} else if (path.startsWith("/park/xunren/")) {
			// The user id comes from the userId query or the path segment that UriUtils picks with
			// index 2.
			String userId = UriUtils.getParamOrLastSegment(uri, "userId", 2);
			bundle.putString("id", userId);
			bundle.putString("key_from", from);
			result = new VerifyResult(CharacterColumnFragment.class, bundle);
		} else if (path.startsWith("/park/topic")) {
			result = buildTopicResult(uri, from, bundle, false);
		} else if (path.startsWith("/wedding/detail") || path.startsWith("/lovestory/detail")) {
			String topic_id = UriUtils.getParamOrLastSegment(uri, "topicId", 2);
			result = new VerifyResult(FragmentHappyEventDetail.class,
					FragmentHappyEventDetail.buildBundle(bundle, topic_id, ""));
		} else if (path.startsWith("/wedding/create") || path.startsWith("/lovestory/edit")) {
			result = new VerifyResult(FragmentHappyEventInputFirst.class);
		} else if (path.startsWith("/settings/face")) {
			result = new VerifyResult(UploadAvatarActivity.class, bundle);
		} else if(path.startsWith("/home") && "publishtext".equals(uri.getQueryParameter("openPop"))) {
			result = new VerifyResult(PublishTextFragment.class, bundle);
		} else if(path.startsWith("/pay/services")){
				// The title reads "open" when the VIP type is 0 and "upgrade" for any other type.
				String title = ResUtil.getString(
						VipUtils.getVipType() == 0
								? R.string.open_vip : R.string.upgrade_vip);
				bundle.putString("vipfrom", AnchorUtil.vipGuideEvents[11]);
				bundle.putString("title", title);
				result = new VerifyResult(VipMemberProductFragment.class,bundle);
		} else if (path.startsWith("/wap/user/verified/name")
				|| path.startsWith("/wap/user/verified/new/name")) {
				// The id auth dispatcher is given as an array of its class and a null second
				// element instead of a bundle.
				result = new VerifyResult(new Object[]{IdAuthDispatchFragment.class, null});
		} else if (path.startsWith("/wap/zm/zmAuth")) {
			result = new VerifyResult(ZmVerifyFragment.class, bundle);
		} else if (path.startsWith("/wap/user/verified/new/mobile")) {
			bundle.putInt("task_type", 2);
			// The full site link is loaded in the verification web fragment, with task_type 2 set
			// in the bundle first.
			result = createWebResultFor(VerificationWebFragment.class, bundle, uri.toString(),
					from, "batch_type");
		} else if (path.startsWith("/verified/education")) {
			// The education, occupation, vehicle and house pages share two fragments told apart by
			// the type value: 3 and 4 for the first, 2 and 1 for the second.
			bundle.putInt("type", 3);
			result = new VerifyResult(JobEducationVerifyFragment.class, bundle);
		} else if (path.startsWith("/verified/occupation")) {
			bundle.putInt("type", 4);
			result = new VerifyResult(JobEducationVerifyFragment.class, bundle);
		} else if (path.startsWith("/verified/vehicle")) {
			bundle.putInt("type", 2);
			result = new VerifyResult(HouseCarVerifyFragment.class, bundle);
		} else if (path.startsWith("/verified/house")) {
			bundle.putInt("type", 1);
			result = new VerifyResult(HouseCarVerifyFragment.class, bundle);
		}
		else if (path.startsWith("/wap/special/lovecourse/course/")) {

			result = createWebResultFor(CourseSpecialWebFragment.class, bundle, uri.toString(), from, "");
		} else if (path.startsWith("/wap/trend/tag")) {
			// getQueryParameter 已完成解码
			String tag = uri.getQueryParameter("tag");
			bundle.putString("trend_tag", tag);
			result = new VerifyResult(TagTrendFragment.class, bundle);// 话题标签详情页
		} else if (path.startsWith("/phone/audioTag") && UserInfoManager.getManager().getUserPageInfo() != null) {
			JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
			result = new VerifyResult(PhoneImpressionFragment.class, PhoneImpressionFragment
					.buildBundle(bundle, userPageInfo.userId, true, userPageInfo.nickName,
							userPageInfo.isMale()));
		} else if (path.startsWith("/wap/batchMessage")) {
			// Batch message pages load the full link in the plain web fragment with the batch
			// topic.
			result = createWebResult(bundle, uri.toString(), from, "batch_type");
		} else {
			List<String> segments = uri.getPathSegments();
			// Only a single segment path such as "/12345678" is guessed to be a profile; deeper
			// paths fail.
			if (segments != null && segments.size() == 1) {
				String lastSegment = segments.get(segments.size() - 1);
				String userId = extractNumericId(lastSegment);
				// IP-looking strings and "404" are rejected even when they match the numeric
				// pattern.
				if (StringUtils.isNotEmpty(userId)&&!TextUtils.equals("404",userId)&&!NetworkUtils.isIpAddress(userId)) {
					result = new VerifyResult(NewProfileFragment.class,
							NewProfileFragment.buildBundle(bundle, userId, from));
				}
			}
		}

		// A miss on every branch becomes an explicit failure result instead of null.
		if (result == null) {
			result = new VerifyResult(false);
		}

		return result;
	}

	/**
	 * @param data 可为空
	 */
	VerifyResult openUri(String uriPath, boolean isStartUp, String from, Bundle data) {

		L.info(TAG, "start open uri : " + uriPath + " from: " + from);

		// Site-relative input such as "/park/topic/1" is made absolute before parsing, so it
		// reaches the site link check with a real scheme and host.
		Uri uri = Uri.parse(normalizeWebUrl(uriPath));
		if (uri == null) {
			// 坏链，不做处理
			return new VerifyResult(false);
		}

		// Later steps always write into a real bundle, so callers may pass null.
		data = data == null ? new Bundle() : data;

		String scheme = uri.getScheme();
		String host = uri.getHost();

		L.info(TAG, "open uri : " + uri.toString() + " scheme: " + scheme);

		VerifyResult ret = null;
		// The dispatch order matters: jiaoyou first, then site links, then the music download host
		// or song scheme, then music web song links.
		if ("jiaoyou".equalsIgnoreCase(scheme)) {
			ret = verifyJiaoyouScheme(uri, from, data);
		} else if(JiaoYou.isLoveUrl(uri.toString(), scheme, host)) {
			// love 内部H5的处理规范同jiaoyou
			ret = verifyLoveHost(uri, from, data);
		} else if ("music.163.com".equals(host) && "/api/android/download".equalsIgnoreCase(uri.getPath())
				|| uriPath.contains("orpheus://song")) {
			// 网易云音乐分享
			ret = openCloudMusic(uri, from, data);
		} else if(uriPath.contains("/#/song?id=")){
			// 云音乐网页链接
			ret = createWebResult(data, uriPath, from, "cloud_music_type");
		}


		// A success here skips both the info tab check and the external intent check.
		if (ret != null && ret.isSuccess()) {
			return ret;
		}

		// For the info tab link, only the current user's own profile is opened; for anyone else
		// ret keeps the value from the checks above.
		if (JiaoYou.isInfoTab(uri)) {
			JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
			// 如果是当前用户则跳转到当前界面，判定一致
			if(StartActivityManager.isCurrentUser(Utils.getSessionToken(), userPageInfo)) {
				ProfileDetailFragment.newArguments(data, userPageInfo.userId, userPageInfo, "channel_profile");
				ret = new VerifyResult(ProfileDetailFragment.class, data);
			}
		} else {

			Intent intent = buildViewIntent(data, uri);

			// The link is handed to another app whenever one can take it; the same bundle gains
			// the parsed link under "uri".
			if (canHandleExternalIntent(intent, uri)) {
				// 能处理的话，我们就优先让他出去
				data.putParcelable("uri", uri);

				ret = new VerifyResult(intent);
			} else if (!isStartUp) {
				ret = new VerifyResult(false);
			} else {
				// On startup, any link with both scheme and host opens in the web fragment, tagged
				// as a startup ad when from is "from_start_up".
				if (scheme != null && host != null) {
					ret = createWebResult(data, uriPath, from,
							"from_start_up".equalsIgnoreCase(from) ? "start_up_ad" : "");
				} else {
					ret = new VerifyResult(false);
				}
			}
		}
		return ret;
	}
}
