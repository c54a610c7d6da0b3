/*
 * Reads and writes per-user profile rows through the content provider. Each row is found by
 * user_id plus row_weight, its position in the profile_orignal title array, and holds a display
 * value and two integer codes, row_key and row_key2, which are seeded as -1. Seeding, upsert,
 * update-only and batch sync methods write rows, and the getters read single rows back. Several
 * getters prefer the cached user page info from UserInfoManager and use the table only when no
 * cache exists. Match preferences live in PrefHelper, and getRequirementSummary merges them with
 * the cached requirements into one width-limited line.
 */
package com.netease.huatian.module.profile;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.provider.HuatianContentProvider;
import com.netease.huatian.base.provider.HuatianContentProvider.ProfileTableColumns;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ProfileTableUtils {

	private static final String logTag = "ProfileTableUtils";

	/**
	 * Entry points pass their context through here before they touch the resolver, so the work
	 * runs against the application context.
	 */
	private static Context getAppContext(Context context) {
		return AppUtil.toAppContext(context);
	}


	/**
	 * Reads the stored weights for the user, then inserts one default row for each title index
	 * that has none: an empty value and both codes set to -1. It is synchronized so that
	 * concurrent callers in this process cannot each insert the same missing rows. Example: with
	 * 50 titles and weights 0..47 stored, only rows 48 and 49 are inserted.
	 */
	public synchronized static void ensureProfileRows(Context context) {
		context = getAppContext(context);
		Resources r = context.getResources();
		String[] titles = r.getStringArray(R.array.profile_orignal);
		Set<Integer> weightSet = new HashSet<Integer>();
		ContentResolver resolver = context.getContentResolver();
		// The session token is used as user_id here, as in the getVipType fallback, while most
		// other lookups use Utils.getUserId.
		String userId = Utils.getSessionToken();
		String condition = "user_id=?";
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_weight" },
				condition, new String[] { String.valueOf(userId) }, null);
		// A null cursor leaves the set empty, so every title row is then inserted.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				weightSet.add(cursor.getInt(cursor
						.getColumnIndex("row_weight")));
			}
		}
		IOUtils.closeQuietly(cursor);
		int l = titles.length;
		// Compares the count of distinct stored weights with the title count. When the weights are
		// equal or greater in number, nothing is inserted.
		if (weightSet.size() >= l) {
			return;
		}
		int maxCount = titles.length;
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();

		String[] keys = new String[] { "user_id",
				"row_title",
				"row_value",
				"row_weight",
				"row_key",
				"row_key2" };

		// only rows whose weight is not stored yet get a default entry
		for (int i = 0; i < maxCount; i++) {
			if (weightSet.contains(i)) {
				continue;
			}

			values.add(HuatianContentProvider.buildContentValues(
					keys,
					new String[] { userId, titles[i], "",
							String.valueOf(i),
							String.valueOf(-1),String.valueOf(-1) }));
			L.info(logTag, "title " + titles[i] + " value=  index=" + i);
		}

		// values cannot be empty here: fewer distinct weights than titles means at least one index
		// in 0..length-1 is missing.
		resolver.bulkInsert(ProfileTableColumns.CONTENT_URI,
				values.toArray(new ContentValues[values.size()]));
	}

	/**
	 * Works as an upsert. It first updates the row at row_weight=index, limited to userId when one
	 * is given, and inserts only if no row matched. keys needs at least one element: keys[0] goes
	 * to row_key, keys[1] (if present) goes to row_key2, and any further elements are ignored.
	 */
	public static void saveProfileValue(Context context, String userId, int index, String value,
			int... keys) {
		context = getAppContext(context);
		L.info(context, "insertProfileValue value =" + value);

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		values.put("row_value", value);
		values.put("row_weight", index);
		values.put("user_id", userId);
		values.put("row_key", keys[0]);
		if (keys.length > 1) {
			values.put("row_key2", keys[1]);
		}
		int row = 0;
		// A null userId leaves the update unrestricted by user, so it touches that weight in every
		// user's rows and also writes user_id as null.
		if (userId == null) {
			row = resolver.update(ProfileTableColumns.CONTENT_URI, values,
					"row_weight=" + index, null);
		} else {
			row = resolver.update(
					ProfileTableColumns.CONTENT_URI,
					values,
					"row_weight=" + index
							+ " and user_id=?", new String[] { userId });
		}
		L.info(context, "row =" + row);
		// A second call with the same index and user therefore updates the row instead of adding
		// another.
		if (row == 0) {
			resolver.insert(ProfileTableColumns.CONTENT_URI, values);
		}
	}

	/**
	 * Only updates and never inserts. If no row exists at index for userId, nothing is written.
	 * row_weight and user_id are left unchanged, and a null userId is bound as the text "null"
	 * through String.valueOf.
	 */
	public static void updateProfileValue(Context context, String userId, int index, String value,
			int... keys) {

		context = getAppContext(context);
		L.info(context, "updateProfileValue value =" + value
				+ " key0=" + keys[0] + " index=" + index);
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();

		values.put("row_value", value);
		values.put("row_key", keys[0]);
		if (keys.length > 1) {
			values.put("row_key2", keys[1]);
			L.info(context, "updateProfileValue value =" + value
					+ " key1=" + keys[1]);
		}
		resolver.update(ProfileTableColumns.CONTENT_URI, values,
				"row_weight=" + index + " and user_id=?",
				new String[] { String.valueOf(userId) });
	}

	/**
	 * Returns the current user's row_value at index. It returns null when no row exists or the
	 * query throws; any exception, including one from a null cursor, is logged and swallowed.
	 */
	@Deprecated
	public static String getProfileValue(Context context, int index) {
		context = getAppContext(context);

		Cursor cursor = null;
		String value = null;
		try {
			String uid = Utils.getUserId(context);
			String condition = "row_weight=" + index + " and user_id=?";
			cursor = context.getContentResolver().query(
					ProfileTableColumns.CONTENT_URI, null, condition,
					new String[] { String.valueOf(uid) }, null);

			if (cursor.moveToFirst()) {
				value = cursor.getString(cursor
						.getColumnIndex("row_value"));
			}
		} catch (Exception e) {
			L.error(e);
		} finally {
			IOUtils.closeQuietly(cursor);
		}

		L.info(context, "getProfileValue index =" + index + ","
				+ value);
		return value;
	}

	/**
	 * Returns row_key of the current user's row at weight 9, or -1 when the cursor is null or
	 * empty.
	 */
	public static int getWeight9Key(Context context) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		String userId = Utils.getUserId(context);
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_key" },
				"row_weight=9 and user_id=?",
				new String[] { String.valueOf(userId) }, null);

		int ret;

		if (cursor != null && cursor.moveToFirst()) {
			ret = cursor.getInt(cursor
					.getColumnIndex("row_key"));
		} else {
			ret = -1;
		}
		IOUtils.closeQuietly(cursor);

		return ret;
	}

	/**
	 * Returns {row_key, row_key2} for the row at index, or {-1, -1} when no row exists. This
	 * matches the codes seeded by ensureProfileRows.
	 */
	public static int[] getProfileKeys(Context context, int index) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		String userId = Utils.getUserId(context);
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_key",
						"row_key2" },
				"row_weight=" + index + " and user_id=?",
				new String[] { String.valueOf(userId) }, null);

		int[] keys = new int[] { -1, -1 };

		if (cursor != null && cursor.moveToFirst()) {
			keys[0] = cursor.getInt(cursor
					.getColumnIndex("row_key"));
			keys[1] = cursor.getInt(cursor
					.getColumnIndex("row_key2"));
		}
		IOUtils.closeQuietly(cursor);

		return keys;
	}

	/**
	 * Returns "" when nothing is found, where getProfileValue returns null.
	 */
	public static String getProfileValueOrEmpty(Context context, int index) {

		context = getAppContext(context);
		String mUid = Utils.getUserId(context);
		// The quoted form appears only in the log line below. The query binds the raw id.
		String userId = "'" + mUid + "'";
		L.info(context, "getValue index=" + index + " userid=" + userId);
		ContentResolver resolver = context.getContentResolver();
		String value = "";

		Cursor cursor = null;
		cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_value" },
				"row_weight=" + index + " and user_id=?",
				new String[] { String.valueOf(mUid) }, null);

		// without a user id, fall back to the row of any user
		if (Utils.getUserId(context) == null) {
			// Closes the first cursor before the variable is replaced, so it is not left open.
			IOUtils.closeQuietly(cursor);
			cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
					new String[] { "row_value" },
					"row_weight=" + index, null,
					null);
		}

		// After the fallback, several users may match, and the first row in provider order wins.
		if (cursor != null && cursor.moveToFirst()) {
			value = cursor.getString(cursor
					.getColumnIndex("row_value"));
		}
		IOUtils.closeQuietly(cursor);

		return value;
	}

	/**
	 * Scans the current user's rows with weight 0..6 or 26. It returns the weight of the first row
	 * whose value is empty, "checking_name" or "name_invalid", or -1 if none matches. No sort
	 * order is given, so "first" follows the provider's default order.
	 */
	public static int findNameStatusWeight(Context context) {
		context = getAppContext(context);
		String mUid = Utils.getUserId(context);
		String condition = "(row_weight<7 and row_weight>=0 or row_weight=26) and user_id=?";

		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_weight",
						"row_value" }, condition,
				new String[] { String.valueOf(mUid) }, null);
		int index = -1;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String value = cursor.getString(cursor
						.getColumnIndex("row_value"));
				// With the constant on the left, a null value simply fails to match and does not
				// throw.
				if ("".equals(value) || "checking_name".equals(value)
						|| "name_invalid".equals(value)) {
					index = cursor.getInt(cursor
							.getColumnIndex("row_weight"));
					break;
				}
			} while (cursor.moveToNext());
		}
		IOUtils.closeQuietly(cursor);

		return index;
	}

	/**
	 * True only for gender code 1, the code saveGenderLabel stores for the male label.
	 */
	public static boolean isMale(Context context) {
		return 1 == getGender(context);
	}

	/**
	 * Prefers the cached page info and parses its sex field with 0 as the given default. Without a
	 * cache, it reads row_key at weight 0 for the logged-in user from the table.
	 */
	public static int getGender(Context context) {

		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			return NumberUtils.parseInt(userPageInfo.sex, 0);
		}

		return getGenderFromDb(context, CurUserInfo.getInstance().getUserId());
	}

	/**
	 * Uses the cached path only when uid is the logged-in user. For any other uid, or when no user
	 * is logged in, it reads the table directly.
	 */
	public static int getGenderByUser(Context context, String uid) {
		String curUserId = CurUserInfo.getInstance().getUserId();
		if (TextUtils.isEmpty(curUserId) || !curUserId.equals(uid)) {
			return getGenderFromDb(context, uid);
		}
		return getGender(context);

	}

	/**
	 * Returns row_key at weight 0 for uid, which is the code saveGenderLabel writes, or 0 when no
	 * row exists. A NullPointerException is logged and also yields 0.
	 */
	private static final int getGenderFromDb(Context context, String uid) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
					new String[] { "row_key" },
					"row_weight=0 and user_id=?",
					new String[] { String.valueOf(uid) }, null);

			int gender = 0;
			if (cursor != null && cursor.moveToFirst()) {
				gender = cursor.getInt(cursor
						.getColumnIndex("row_key"));
			}
			IOUtils.closeQuietly(cursor);

			return gender;
		} catch (NullPointerException e) {
			L.warn("getGender", "getGender exception: " + e);
		}
		return 0;
	}

	/**
	 * Writes only for 1 and 2, storing the localized label as the value and the code as row_key at
	 * weight 0. Any other sex leaves the row untouched.
	 */
	public static void saveGenderLabel(Context context, String uid, int sex) {
		context = getAppContext(context);
		if (1 == sex) {
			saveProfileValue(context, uid, 0, context.getString(R.string.man),
					1);
		} else if (2 == sex)
			saveProfileValue(context, uid, 0, context.getString(R.string.woman),
					2);

	}

	/**
	 * Returns row_value at weight 1 for uid, or null when the row is absent.
	 */
	public static String getUserRowOneValue(Context context, String uid) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_value" },
				"row_weight=1 and user_id=?",
				new String[] { String.valueOf(uid) }, null);

		String userRowTwoValue = null;
		if (cursor != null && cursor.moveToFirst()) {
			userRowTwoValue = cursor.getString(cursor
					.getColumnIndex("row_value"));
		}
		IOUtils.closeQuietly(cursor);
		return userRowTwoValue;
	}

	/**
	 * Parses vipType from the cached page info. A null or non-numeric value throws
	 * NumberFormatException, which is logged, and the code then falls through to the table lookup,
	 * as it does when no cache exists.
	 */
	public static int getVipType(Context context) {

		context = getAppContext(context);
		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			try {
				return Integer.valueOf(userPageInfo.vipType);
			} catch (NumberFormatException e) {
				L.error(e);
			}
		}
		return getVipLevelFromDb(context, Utils.getSessionToken());

	}

	/**
	 * Reads row_value at weight 44 as an int, and returns 0 when no row exists.
	 */
	private static int getVipLevelFromDb(Context context, String uid) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_value" },
				"row_weight=44 and user_id=?",
				new String[] { String.valueOf(uid) }, null);

		int vipLevel = 0;
		if (cursor.moveToFirst()) {
			vipLevel = cursor.getInt(cursor
					.getColumnIndex("row_value"));
		}
		IOUtils.closeQuietly(cursor);
		return vipLevel;
	}

	/**
	 * Returns {0, 0} when no row exists, unlike getProfileKeys, which returns -1 for both.
	 */
	public static int[] getRow3Keys(Context context, String uid) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		int[] keys = new int[2];
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_key",
						"row_key2" },
				"row_weight=3 and user_id=?",
				new String[] { String.valueOf(uid) }, null);
		if (cursor.moveToFirst()) {
			keys[0] = cursor.getInt(cursor
					.getColumnIndex("row_key"));
			keys[1] = cursor.getInt(cursor
					.getColumnIndex("row_key2"));
		}
		IOUtils.closeQuietly(cursor);
		return keys;
	}

	/**
	 * Returns the cached avatar flag, or "0" when no page info is cached. It gives the same result
	 * as getCachedAvatarFlag.
	 */
	public static String getAvatarFlag() {
		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			return userPageInfo.avatarFlag;
		}
		return "0";
	}

	/**
	 * Returns row_value at weight 26 for uid, or null when the row is absent.
	 */
	public static String getNameValue(Context context, String uid) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_value" },
				"row_weight=26 and user_id=?",
				new String[] { String.valueOf(uid) }, null);

		String name = null;
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor
					.getColumnIndex("row_value"));
		}
		IOUtils.closeQuietly(cursor);
		return name;
	}

	/**
	 * Returns the cached avatar, or "0" when no page info is cached. The table is not consulted.
	 */
	public static String getAvatar(Context context) {

		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			return userPageInfo.avatar;
		}
		return "0";
	}

	/**
	 * Maps the text stored at weight 2 back to an index through ProfileMapUtils.getIndexOfValue.
	 * It returns -1 when the text is missing or empty, without calling the mapper.
	 */
	public static int getMappedRow2(Context context, String uid) {

		context = getAppContext(context);

		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_value" },
				"row_weight=2 and user_id=?",
				new String[] { String.valueOf(uid) }, null);

		String name = null;
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor
					.getColumnIndex("row_value"));
		}
		IOUtils.closeQuietly(cursor);
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
		return ProfileMapUtils.getIndexOfValue(name);
	}

	/**
	 * Returns row_key at index for uid, or 0 when no row exists.
	 */
	public static int getRowKey(Context context, String uid, int index) {
		context = getAppContext(context);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "row_key" },
				"row_weight=" + index + " and user_id=?",
				new String[] { String.valueOf(uid) }, null);

		int key = 0;
		if (cursor.moveToFirst()) {
			key = cursor.getInt(cursor
					.getColumnIndex("row_key"));
		}
		IOUtils.closeQuietly(cursor);
		return key;
	}

	/**
	 * Walks the rows that match condition in ascending weight and fills a map whose names come
	 * from targetKeys[weight]. Coded rows store integers and the rest store text. targetKeys needs
	 * an entry for every weight the condition can return, with two names wherever row_key2 is
	 * read.
	 */
	public static HashMap<String, Object> buildProfileMap(Context context,
			String targetKeys[][], String condition) {

		context = getAppContext(context);

		HashMap<String, Object> map = new HashMap<String, Object>();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver
				.query(ProfileTableColumns.CONTENT_URI,
						new String[] { "row_key",
								"row_key2",
								"row_value",
								"row_weight" },
						condition, null, "row_weight ASC");

		if (cursor.moveToFirst()) {
			do {
				int index = cursor
						.getInt(cursor
								.getColumnIndex("row_weight"));
				int key = cursor.getInt(cursor
						.getColumnIndex("row_key"));
				int key2 = cursor.getInt(cursor
						.getColumnIndex("row_key2"));
				// For a coded row other than weight 2, key goes under the first name. When the
				// entry has two names, key2 goes under the second whatever its value, including
				// -1. Example: weight 3, key 4, key2 7, targetKeys[3]={"a","b"} gives a=4, b=7.
				if (key != -1 && index != 2) {
					map.put(targetKeys[index][0], key);

					if (key2 != -1 && targetKeys[index].length == 2) {
						map.put(targetKeys[index][1], key2);
					} else if (targetKeys[index].length == 2)
						map.put(targetKeys[index][1], key2);

				} else if (key == -1 && index == 5) {
					// Uncoded rows at weights 5, 25 and 44..48 store -1 rather than their text,
					// and weight 25 also stores key2 under its second name.
					map.put(targetKeys[index][0], -1);
				} else if (key == -1 && index == 25) {
					map.put(targetKeys[index][0], -1);
					map.put(targetKeys[index][1], key2);
				} else if (key == -1 && index >= 44 && index <= 48) {
					map.put(targetKeys[index][0], -1);
				} else {
					// Every other row, including weight 2, stores its text only when non-empty;
					// otherwise its name is absent from the map.
					String value = cursor
							.getString(cursor
									.getColumnIndex("row_value"));

					if (!TextUtils.isEmpty(value)) {
						map.put(targetKeys[index][0], value);
					}
				}
			} while (cursor.moveToNext());
		}

		IOUtils.closeQuietly(cursor);

		return map;
	}

	/**
	 * Writes values[i] and keys[i] to row weight i for uid in one batch. If the user has at least
	 * values.length rows, each weight 0..n-1 is updated in place. Otherwise, any existing rows are
	 * deleted and rows 0..n-1 are inserted with titles from profile_orignal. Example: 3 stored
	 * rows and 5 values give one delete, then 5 inserts.
	 */
	public static void syncProfileRows(Context context, String uid,
			String[] values, int[][] keys) {

		ContentResolver resolver = context.getContentResolver();
		Cursor query = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "_id" },
				"user_id=?", new String[] { String.valueOf(uid) },
				null);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		boolean doUpdate = true;
		Resources r = context.getResources();
		String[] titles = r.getStringArray(R.array.profile_orignal);
		if (query.moveToFirst()) {
			// fewer stored rows than values: rebuild all rows of the user
			if (values.length > query.getCount()) {
				doUpdate = false;
				L.info(logTag, "delete");
				ContentProviderOperation.Builder delete = ContentProviderOperation
						.newDelete(ProfileTableColumns.CONTENT_URI);
				delete.withSelection("user_id=?",
						new String[] { uid });
				operations.add(delete.build());


			}
		} else {
			doUpdate = false;
		}


		// An update whose weight has no row matches nothing and adds no row.
		if (doUpdate) {
			L.info(logTag, "update");
			String[] keys2 = new String[] { "row_value",
					"row_key",
					"row_key2" };
			for (int i = 0; i < values.length; i++) {

				Object[] column = new Object[] { values[i], keys[i][0],
						keys[i][1] };
				ContentProviderOperation.Builder update = ContentProviderOperation
						.newUpdate(ProfileTableColumns.CONTENT_URI);
				HuatianContentProvider.applyValues(keys2, column, update);
				update.withSelection("user_id=? and row_weight=?",
						new String[] { uid, String.valueOf(i) });
				operations.add(update.build());

			}
		} else {
			L.info(logTag, "insert");
			String[] keys2 = new String[] { "user_id",
					"row_title",
					"row_value",
					"row_weight",
					"row_key",
					"row_key2" };
			// Titles are taken by position, so values must not be longer than the title array, and
			// each keys[i] needs two entries.
			for (int i = 0; i < values.length; i++) {
				Object[] column = new Object[] { uid, titles[i], values[i],
						i, keys[i][0], keys[i][1] };
				ContentProviderOperation.Builder insert = ContentProviderOperation
						.newInsert(ProfileTableColumns.CONTENT_URI);
				HuatianContentProvider.applyValues(keys2, column, insert);
				operations.add(insert.build());
			}
		}

		// Operations run in list order, so the delete precedes the inserts. A failure is only
		// logged, and the caller gets no signal that the batch failed.
		try {
			resolver.applyBatch("com.netease.huatian.provider", operations);
		} catch (Exception e) {
			L.error(e);
		}

		IOUtils.closeQuietly(query);
	}

	/**
	 * Writes values[i] and keys[i] to the row at weights[i], batched like syncProfileRows. Whether
	 * to update or insert is decided only by whether a row exists at weights[0]; the other weights
	 * are not checked, and nothing is deleted. weights must be non-empty and at least as long as
	 * values.
	 */
	public static void syncMateRows(Context context, String uid,
			int[] weights, final String[] values, final int[][] keys) {
		context = getAppContext(context);

		ContentResolver resolver = context.getContentResolver();
		Cursor query = resolver.query(ProfileTableColumns.CONTENT_URI,
				new String[] { "_id" },
				"user_id=? and row_weight=" + weights[0],
				new String[] { String.valueOf(uid) }, null);

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		boolean doUpdate = true;

		if (query.moveToFirst()) {
		} else {
			// With no row at weights[0], insert operations are built for all weights, including
			// any that already have rows.
			doUpdate = false;
		}
		String[] keys2;
		if (doUpdate) {
			keys2 = new String[] { "row_weight",
					"row_value",
					"row_key",
					"row_key2" };
			for (int i = 0; i < values.length; i++) {
				L.info(context, "mate 3 " + values[i] + "," + keys[i][0]
						+ "," + keys[i][1] + "," + weights[i]);
				Object[] column = new Object[] { weights[i], values[i],
						keys[i][0], keys[i][1] };
				ContentProviderOperation.Builder update = ContentProviderOperation
						.newUpdate(ProfileTableColumns.CONTENT_URI);
				HuatianContentProvider.applyValues(keys2, column, update);
				update.withSelection(
						"user_id=? and row_weight=?",
						new String[] { uid, String.valueOf(weights[i]) });
				operations.add(update.build());
			}
		} else {
			keys2 = new String[] { "user_id",
					"row_weight",
					"row_value",
					"row_key",
					"row_key2" };
			for (int i = 0; i < values.length; i++) {
				L.info(context, "mate 4 " + values[i] + "," + keys[i][0]
						+ "," + keys[i][1] + "," + weights[i]);
				Object[] column = new Object[] { uid, weights[i], values[i],
						keys[i][0], keys[i][1] };
				ContentProviderOperation.Builder insert = ContentProviderOperation
						.newInsert(ProfileTableColumns.CONTENT_URI);
				HuatianContentProvider.applyValues(keys2, column, insert);
				operations.add(insert.build());
			}
		}

		try {
			resolver.applyBatch("com.netease.huatian.provider", operations);

		} catch (Exception e) {
			L.error(e);
		}
		IOUtils.closeQuietly(query);

	}

	/**
	 * Derives a code pair from the pair stored at index. When increasing, -1 becomes 0, a positive
	 * code stays, and any other value becomes add. When decreasing, a positive code drops by one,
	 * and anything else becomes add. Example: stored {3, -1}, add 5: increase gives {3, 0},
	 * decrease gives {2, 5}.
	 */
	public static int[] getAdjustedKeys(Context context, int index, int add,
			boolean increase) {

		int[] keys = getProfileKeys(getAppContext(context), index);
		int[] newKey = new int[2];

		if (increase) {
			if (keys[0] == -1) {
				newKey[0] = 0;
			} else {
				newKey[0] = keys[0] > 0 ? keys[0] : add;
			}

			if (keys[1] == -1) {
				newKey[1] = 0;
			} else {
				newKey[1] = keys[1] > 0 ? keys[1] : add;
			}
		} else {
			newKey[0] = keys[0] > 0 ? keys[0] - 1 : add;
			newKey[1] = keys[1] > 0 ? keys[1] - 1 : add;
		}

		return newKey;
	}

	public static String getCachedAvatarFlag() {
		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			return userPageInfo.avatarFlag;
		} else {
			return "0";
		}
	}

	/**
	 * Match preferences are stored as display text, and each getter returns its default text when
	 * nothing has been saved.
	 */
	public static String getMatchAge() {
		return PrefHelper.getString2("match_age", "18-19岁");
	}

	public static String getMatchHeight() {
		return PrefHelper.getString2("match_height", "不限");
	}

	public static void setMatchAge(String age) {
		PrefHelper.putString3("match_age", age);
	}

	public static void setMatchHeight(String height) {
		PrefHelper.putString3("match_height", height);
	}

	public static void setMatchLogin(String login) {
		PrefHelper.putString3("match_login", login);
	}

	private static String getMatchLogin() {
		return PrefHelper.getString2("match_login", "不限");
	}

	/**
	 * Stores the display text for the credit level from ProfileMapUtils, not the number itself.
	 */
	public static void setMatchCredit(int credit) {
		PrefHelper.putString3("match_credit",
                ProfileMapUtils.getCreditLevelOrNoLimit(AppUtil.getApplication(), credit));
	}

	private static String getMatchCredit() {
		return PrefHelper.getString2("match_credit", "不限");
	}

	/**
	 * Age and height always come from preferences. Login and credit come from preferences only
	 * when no page info is cached; in that case degree, salary and city stay empty and the join
	 * drops them. Pieces equal to "不限" are also dropped.
	 */
	public static String getRequirementSummary(int maxWidth, Paint paint) {

		String age = ProfileTableUtils.getMatchAge();
		String height = ProfileTableUtils.getMatchHeight();

		String login = ProfileTableUtils.getMatchLogin();
		String credit = getMatchCredit();

		String salary = "";
		String city = "";
		String degree = "";

		JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
		if (userPageInfo != null) {
			degree = ProfileMapUtils.getDegreeRangeText(AppUtil.getApplication(),
					NumberUtils.parseInt(userPageInfo.reqEducation));

			salary = ProfileMapUtils.getSalaryRangeText(AppUtil.getApplication(),
					NumberUtils.parseInt(userPageInfo.reqSalaryStart),
					NumberUtils.parseInt(userPageInfo.reqSalaryEnd));

			city = ProfileMapUtils.getPlaceRangeText(AppUtil.getApplication(),
					NumberUtils.parseInt(userPageInfo.reqProvince),
					NumberUtils.parseInt(userPageInfo.reqCity));
			credit = ProfileMapUtils.getCreditLevelOrNoLimit(AppUtil.getApplication(),
					userPageInfo.reqCreditLevelCond);
			login = ProfileMapUtils.getLoginTimeText(AppUtil.getApplication(),
					userPageInfo.reqLoginTimeCond);

		}
		return joinWithEllipsis("；", "不限", " ···", paint, maxWidth, age,
				login, credit, height, degree, salary, city);
	}

	// joins the non-empty pieces that fit into maxWidth, ending with extra when cut off
	public static String joinWithEllipsis(String separator, String exceptValue,
			String extra, Paint paint, int maxWidth, String... pieces) {

		if (pieces == null || pieces.length <= 0) {
			return "";
		}

		// Space for extra is reserved up front, so when the text is cut, the text so far plus
		// extra stays within maxWidth. The compound subtractions truncate the float widths to int.
		int width = (int) (maxWidth - paint.measureText(extra));
		int separatorWidth = (int) paint.measureText(separator);

		StringBuilder builder = new StringBuilder();

		boolean append = true;
		for (int i = 0; i < pieces.length; i++) {
			// Skipped pieces use no width and do not change append.
			if (StringUtils.isEmpty(pieces[i])
					|| exceptValue.equals(pieces[i].trim())) {
				continue;
			}

			// The piece is charged before its separator. Example: maxWidth 100, extra 10,
			// separator 5: A(40) leaves 50; B(40) leaves 10, and its separator leaves 5; C(20)
			// goes below zero, giving "A；B ···".
			width -= paint.measureText(pieces[i]);
			if (width < 0) {
				builder.append(extra);
				break;
			}
			// append becomes false only after the first piece is written, so separators appear
			// only between pieces, never before the first.
			if (!append) {
				width -= separatorWidth;

				if (width < 0) {
					builder.append(extra);
					break;
				}
				builder.append(separator);
			}
			builder.append(pieces[i]);

			append = false;

		}
		return builder.toString();
	}

}
