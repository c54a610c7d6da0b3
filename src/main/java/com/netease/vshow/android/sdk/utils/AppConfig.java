package com.netease.vshow.android.sdk.utils;

/**
 * 直播的服务器地址和开关。服务器地址取自系统属性 vshow.server，没有时用应用的 huatian.server
 * （默认本机），各接口地址都在它之下
 */
public class AppConfig {

	public static boolean DEBUG = false;
	public static boolean isDebug = false;
	public static boolean testMode = false;
	/** 首页主播分类用横向标签，不用单选按钮 */
	public static boolean useRadioTabs = false;
	/** 首页显示精选页 */
	public static boolean selectedMode = false;
	public static boolean taiwanRegion = false;
	public static boolean disableRegister = false;
	public static String defaultPayChannel = "alipay";
	/** 登录框的邮箱后缀提示 */
	public static String[] suffixes = { "@163.com", "@126.com", "@yeah.net", "@188.com" };

	public static String SERVER_URL;
	public static String BASE_URL;
	public static String baseUrl;
	public static String serverUrl;
	public static String apiBaseUrl;
	public static String apiHost;
	public static String speDataHost;
	public static String chatBaseUrl;
	public static String chatHost;
	public static String webHost;
	public static String roomServerUrl;
	public static String sealCheckUrl;
	public static String LOGIN_URL;
	public static String DESTROY_TOKEN_URL;
	public static String REPORT_URL;
	public static String tokenLoginUrl;
	public static String loginUrl;
	public static String loginPageUrl;
	public static String rechargeUrl;
	public static String orderUrl;
	public static String alipayRechargeUrl;
	public static String alipayOrderUrl;
	public static String activityRewardUrl;
	public static String globalRewardsUrl;

	static {
		setServer(System.getProperty("vshow.server", System.getProperty("huatian.server", "http://localhost:8080")));
	}

	/** 把所有接口指向给定的服务器，如 http://localhost:8090 */
	public static void setServer(String server) {
		SERVER_URL = server;
		BASE_URL = server;
		baseUrl = server;
		serverUrl = server;
		apiBaseUrl = server;
		apiHost = server;
		speDataHost = server;
		chatBaseUrl = server;
		chatHost = server;
		webHost = server;
		roomServerUrl = server + "/spe-data/api/room/server.htm";
		sealCheckUrl = server + "/spe-data/api/user/sealCheck.htm";
		LOGIN_URL = server + "/spe-data/api/login.htm";
		DESTROY_TOKEN_URL = server + "/spe-data/api/destroyToken.htm";
		REPORT_URL = server + "/spe-data/api/report.htm";
		tokenLoginUrl = server + "/spe-data/api/tokenLogin.htm";
		loginUrl = server + "/spe-data/sdk/login.htm?type=qq";
		loginPageUrl = server + "/spe-data/sdk/login.htm?type=weibo";
		rechargeUrl = server + "/spe-data/api/recharge/recharge.htm";
		orderUrl = server + "/spe-data/api/recharge/order.htm";
		alipayRechargeUrl = server + "/spe-data/api/recharge/alipayRecharge.htm";
		alipayOrderUrl = server + "/spe-data/api/recharge/alipayOrder.htm";
		activityRewardUrl = server + "/spe-data/api/activity/reward.htm";
		globalRewardsUrl = server + "/spe-data/api/activity/globalRewards.htm";
	}
}
