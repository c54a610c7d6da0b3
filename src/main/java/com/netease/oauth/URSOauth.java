/*
 * Keeps, for each product, a set of third-party OAuth authorizers keyed by channel code. setup
 * registers a new instance with NELoginAPIFactory and builds one authorizer per config. authorize
 * throttles each channel, stores a soft-referenced callback and starts that channel's authorizer.
 * Authorizers post results to mResultHandler on the main thread, which clears the throttle entry
 * and callback, then exchanges the third-party token through URSdk for this product. sTimes and
 * sCurrentProduct are static, so every instance shares them.
 */
package com.netease.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.ProductRegistry;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.URSdkCapability;
import com.netease.loginapi.URSdkEnv;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.util.Trace;
import com.netease.oauth.expose.AlipayAuthConfig;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.AuthConfig.AuthChannel;
import com.netease.oauth.expose.Authorizer;
import com.netease.oauth.expose.QQAuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

/**
 * 授权管理类，可进行授权操作
 */
public class URSOauth implements URSdkCapability, IAuth, MethodReserved {
	
    public static final String NAME ="urs-oauth";
	/**
	 * Maps channel code to the elapsedRealtime millis of the last accepted authorize call; removed
	 * when that channel's result arrives.
	 */
	public final static SparseArray<Long> sTimes = new SparseArray<Long>();
	/**当前所使用的产品ID*/
	public static String sCurrentProduct = "";

	/**
	 * Defaults to 3000 ms and applies to every product.
	 */
	public static long CONFIG_MIN_REQ_INTERVAL = TimeUnit.SECONDS.toMillis(3);

	public final SparseArray<Authorizer> mAuthroizers = new SparseArray<Authorizer>();
	public final SparseArray<CallbackRef> mAuthCallbacks = new SparseArray<CallbackRef>();
	/**当前正在使用的三方渠道*/
	public AuthChannel mUsingChannel;
	/**应用上下文*/
	public Context mAppContext;
	/**当前产品ID*/
	public final String product;
	/**
	 * Expects arg1 to be the channel code and obj an AuthResult. The token is exchanged only if
	 * the caller's callback is still reachable.
	 */
	public final Handler mResultHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			mUsingChannel = null;
			int auth_channel = msg.arg1;
			AuthResult authRet = (AuthResult) msg.obj;
			
			sTimes.remove(auth_channel);
			
			CallbackRef ref = mAuthCallbacks.get(auth_channel);
			// If the soft-referenced callback was reclaimed, the result is dropped and no token
			// exchange happens.
			URSAPICallback apiCall = null != ref ? ref.get() : null;
			
			mAuthCallbacks.remove(auth_channel);
			Trace.p(URSOauth.class, "3rd auth done");
			if (null != apiCall) {
			    AuthAccessToken token=authRet.getAuthAccessToken();
				URSdk.attach(product, apiCall).exchangeOAuthToken(auth_channel, token);
			}
			
			return true;
		}
	});

	public URSOauth(String product) {
		super();
		this.product = product;
	}

	/** 获取当前认证授权实例,可使用其完成对所设置三方账号授权状态的一些操作 */
	public static URSOauth obtain(String product) {
		// Uninitialized products get an UninitializedURSOauth; otherwise the instance that setup
		// registered under NAME is returned.
		return !ProductRegistry.get(product).isInitialized()
				? new UninitializedURSOauth(product)
				: (URSOauth) NELoginAPIFactory.getCapability(product, NAME);
	}

	/** 设置连续三方认证的最小时间间隔,仅做有效认证请求时进行累计 */
	public static void setMinCallInterval(long interval) {
		CONFIG_MIN_REQ_INTERVAL = interval;
	}

	/**
	 * 授权环境配置
	 * 
	 * @param product
	 *            产品名
	 * @param configs
	 *            指定授权渠道集合
	 * @see {@link com.netease.oauth.expose.AuthConfig#getAuthChannel()}
	 */
	public static void setup(String product, AuthConfig... configs) {
		if (!ProductRegistry.get(product).isInitialized())
			return;

		URSOauth instance = new URSOauth(product);
		NELoginAPIFactory.setup(product, instance);

		// An unsupported channel throws part way through, leaving the authorizers already built in
		// place.
		for (AuthConfig config : configs)
			instance.support(config, product);
	}

	private URSOauth support(AuthConfig authConfig, String product) {
		AbstractAuthorizer authorizer;
		// Chooses by enum ordinal, not by code: ordinals 2 and 3 both build a QQ authorizer, and 5
		// and 6 an Alipay one. Each config is cast to the subclass for its branch, so a mismatched
		// config type throws ClassCastException.
		switch (authConfig.getAuthChannel().ordinal()) {
		case 1:
			authorizer = new WXAuthorizer(product, (WXAuthConfig) authConfig, mResultHandler);
			break;
		case 2:
		case 3:
			authorizer = new QQAuthorizer(product, (QQAuthConfig) authConfig, mResultHandler);
			break;
		case 4:
			authorizer = new SineWBAuthorizer(product, (SinaWeiboAuthConfig) authConfig, mResultHandler);
			break;
		case 5:
		case 6:
			authorizer = new AlipayAuthorizer((AlipayAuthConfig)authConfig, mResultHandler);
			break;
		default:
			throw new UnsupportedOperationException("暂不支持该三方授权");
		}
		
		authorizer.setProduct(product);
		
		// A later config with the same channel code replaces the earlier authorizer.
		mAuthroizers.put(authConfig.getAuthChannel().code, authorizer);
		return this;
	}

	/**
	 * 三方授权操作
	 * 
	 * @param activity
	 *            位于ACTIVITY的操作，所以传入ACTIVITY上下文
	 * @param scopes
	 *            授权作用域
	 * */
	@Override
	public void authorize(Activity activity, AuthChannel channl,
			URSAPICallback apiCallback, String... scopes) {
		sCurrentProduct = product;
		Authorizer authorizer = mAuthroizers.get(channl.code);
		if (null == authorizer) {
			throw new UnsupportedOperationException(channl + "未找到或未注册");
		}

		long curr = SystemClock.elapsedRealtime();
		// Example: with a 3000 ms interval, a last call at 10000 and now 12000, the gap of 2000 is
		// not greater, so the request is ignored. The callback is not stored or called. A channel
		// with no entry counts from 0.
		if (curr - sTimes.get(channl.code, 0l) > CONFIG_MIN_REQ_INTERVAL) {
			sTimes.put(channl.code, SystemClock.elapsedRealtime());

			mAuthCallbacks.put(channl.code, new CallbackRef(apiCallback));

			authorizer.authorize(activity, scopes);
			// Set after authorizer.authorize returns, so the deprecated onActivityResult routes to
			// this channel until a result clears it.
			mUsingChannel = channl;
		} else {
			Trace.p(URSOauth.class, "Auth too offen");
		}
	}
	
	/** 获取三方平台配置信息，请勿修改 */
	public <T extends AuthConfig> T getAuthConfig(AuthChannel channel){
		Authorizer authorizer = getAuthorizer(channel);
		// The cast is unchecked, so asking for the wrong config type fails with ClassCastException
		// at the caller.
		return null == authorizer ? null : (T) authorizer.getAuthConfig();
	}
	
	/** 获取三方平台授权信息，谨慎使用 */
	public <T extends Authorizer>  T getAuthorizer(AuthChannel channel ){
		return (T) mAuthroizers.get(channel.code);
	}

	/**
	 * 获取应用上下文
	 * @see {@link URSdkEnv#getContext()}
	 * */
	public Context getContext() {
		return mAppContext;
	}

	@Override
	public void logout() {
		int size = mAuthroizers.size();
		for (int i = 0; i < size; i++) {
			Authorizer authorizer = mAuthroizers.valueAt(i);
			if (null != authorizer)
				authorizer.logout();
		}
	}
	
	/**
	 * 将ACTIVITYRESULT分发给当前使用的授权渠道，无当前渠道时分发给所有渠道
	 * 
	 * @deprecated 请替换为新的方法
	 * @see {@link #onActivityResult(AuthChannel, int, int, Intent)} 
	 * */
	@Override
	@Deprecated
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(null != mUsingChannel){
			Trace.p(URSOauth.class, "On %s auth activity result", mUsingChannel);
			onActivityResult(mUsingChannel, requestCode, resultCode, data);
		}else{
			int size = mAuthroizers.size();
			for (int i = 0; i < size; i++)
				mAuthroizers.valueAt(i).onActivityResult(requestCode, resultCode, data);
		}
		// Cleared even after routing, so the next result with no active channel goes to every
		// authorizer.
		mUsingChannel = null;
	}
	
	/** 外部接口 */
	@Override
	public void onActivityResult(AuthChannel channel,int requestCode, int resultCode, Intent data) {
			Authorizer authorizer = mAuthroizers.get(channel.code);
			if(null != authorizer)
			    authorizer.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Object get() {
		return this;
	}

	@Override
	public void setup(URSdkEnv env) {
		this.mAppContext = env.getContext();
	}

	@Override
	public void release() throws URSCapabilityException {
		// Only messages with what 255 are removed. After the authorizers are released, the map is
		// emptied, so later authorize calls throw until setup runs again.
		mResultHandler.removeMessages(255);
		int size = mAuthroizers.size();
		for (int i = 0; i < size; i++) {
			mAuthroizers.valueAt(i).release();
		}
		mAuthroizers.clear();
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void logout(AuthChannel channel) {
		Authorizer authorizer = mAuthroizers.get(channel.code);
		if(null != authorizer)
			authorizer.logout();
	}

    @Override
    public String[] requirePermissions() {
        return new String[0];
    }

    /**
     * Held softly, so a callback the caller does not keep strongly may be reclaimed before the
     * result arrives.
     */
    public final class CallbackRef extends SoftReference<URSAPICallback> {

		public CallbackRef(URSAPICallback referent) {
			super(referent);
		}
	}
}
