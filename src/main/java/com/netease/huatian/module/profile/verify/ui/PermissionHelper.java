/*
 * Turns a permission bit mask into a readable summary, joining string resources with commas.
 */
package com.netease.huatian.module.profile.verify.ui;

import android.content.Context;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static String getPermissionSummary(Context context, int permissionFlag) {
        List<String> summary = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Zero means the public permission text alone, and no bits are checked.
        if (permissionFlag == 0) {
            summary.add(context.getResources().getString(R.string.publish_pemission));
        } else {
            // flag bits: 2 member, 4 high credit user, 1 friend condition
            if ((permissionFlag & 2) != 0) {
                summary.add(context.getResources().getString(R.string.member_permission));
            }
            if ((permissionFlag & 4) != 0) {
                summary.add(context.getResources().getString(R.string.high_credit_user_permission));
            }
            if ((permissionFlag & 1) != 0) {
                summary.add(context.getResources().getString(R.string.friend_condition_permission));
            }
        }
        // Commas go between items only, never after the last one; a nonzero mask with none of bits
        // 1, 2 or 4 set, such as 8, yields an empty string.
        for (int i = 0; i < summary.size(); ++i) {
            if (i != summary.size() - 1) {
                builder.append(summary.get(i)).append(",");
            } else {
                builder.append(summary.get(i));
            }
        }
        String permissionSummary = builder.toString();
        return permissionSummary;
    }
}
