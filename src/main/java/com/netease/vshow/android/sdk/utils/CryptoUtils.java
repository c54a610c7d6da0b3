/*
 * Builds MD5 hex digests for passwords and request signatures. generateToken draws a timestamp and
 * a random number, stores both in LoginInfo, and passes them with the current login token to sign,
 * which drops characters at some indices before hashing.
 */
package com.netease.vshow.android.sdk.utils;

import com.netease.vshow.android.sdk.entity.LoginInfo;

import org.apache.commons.codec.digest.DigestUtils;

import java.security.SecureRandom;

/**
 * 密码摘要和登录令牌的签名
 */
public class CryptoUtils {

	private static final SecureRandom secureRandom = new SecureRandom();

	public static String encrypt(String text) {
		return DigestUtils.md5Hex(text);
	}

	public static String encrypt(String account, String digest) {
		return DigestUtils.md5Hex(account + digest);
	}

	/** 手机注册的密码：手机号按163邮箱账号（和登录时同名），小写后和密码摘要一起再做摘要 */
	public static String encryptPassword(String mobile, String password) {
		return encrypt((mobile + "@163.com").toLowerCase(), encrypt(password));
	}

	/**
	 * 签名：把 secret + timestamp + random 中奇数下标里没有奇因数（到平方根为止）的字符去掉后做摘要，和找回密码页的算法相同
	 */
	public static String sign(String secret, String timestamp, String random) {
		StringBuilder sb = new StringBuilder();
		String s = secret + timestamp + random;
		// Even indices, 0 included, are always kept. An odd index is dropped unless an odd factor
		// up to its square root divides it, so 1, 3, 5 and 7 go while 9 stays; "abcdefghij"
		// becomes "acegij".
		for (int i = 0; i < s.length(); i++) {
			if (isPrime(i)) {
				continue;
			}
			sb.append(s.charAt(i));
		}
		return DigestUtils.md5Hex(sb.toString());
	}

	/**
	 * 用当前登录的令牌生成新的签名令牌，时间戳和随机数记入 LoginInfo，随请求一起发出
	 */
	public static String generateToken() {
		String timestamp = String.valueOf(System.currentTimeMillis());
		String random = String.valueOf(secureRandom.nextDouble());
		// The pair is stored before signing so the request can send the same values the signature
		// used, and each call replaces the previous pair.
		LoginInfo.setTimestamp(timestamp);
		LoginInfo.setRandom(random);
		return sign(LoginInfo.getToken(), timestamp, random);
	}

	public static String generateNewToken() {
		return generateToken();
	}

	public static String newToken() {
		return generateToken();
	}

	private static boolean isPrime(int n) {
		if (n % 2 == 0) {
			return false;
		}
		for (int i = 3; i <= Math.sqrt(n); i += 2) {
			if (n % i == 0) {
				return false;
			}
		}
		return true;
	}
}
