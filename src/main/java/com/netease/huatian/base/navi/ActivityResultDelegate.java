/*
 * Maps generated request codes to ResultAction callbacks so that a started activity's result can
 * be sent to the caller that asked for it. startActivity and startFromFragment store the callback
 * under a fresh code before launching. The hosting activity's onActivityResult then calls
 * handleResult, which runs the callback and removes the entry. Without a callback the activity is
 * started plainly and nothing is stored.
 */
package com.netease.huatian.base.navi;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.netease.componentlib.router.ui.ResultAction;

import java.util.UUID;

public class ActivityResultDelegate {

    private SparseArray<ResultAction> pendingResults = new SparseArray<>();

    private int generateRequestCode(ResultAction pendingResult) {
        // Masking with 0xffff keeps the code in 0..65535, the lower 16 bits the support
        // FragmentActivity accepts; for example, a hash of 0x12345678 gives 0x5678, which is
        // 22136. A code already in use makes the method recurse and draw again.
        int requestCode = UUID.randomUUID().hashCode() & 0xffff;
        if (requestCode != -1 && pendingResults.get(requestCode) == null) {
            pendingResults.put(requestCode, pendingResult);
            return requestCode;
        } else {
            return generateRequestCode(pendingResult);
        }
    }

    /**
     * Each callback fires at most once: it is removed right after it runs. Codes not issued here
     * return false, so the caller can fall back to default handling.
     */
    boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (this.pendingResults.get(requestCode) != null) {
            this.pendingResults.get(requestCode).onResult(resultCode, data);
            this.pendingResults.remove(requestCode);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null activity is ignored and leaves no entry, because the code is generated only after the
     * null check.
     */
    void startActivity(Activity activity, Intent intent, ResultAction pendingResult) {
        if (activity == null) {
            return;
        }

        if (pendingResult != null) {
            int requestCode = generateRequestCode(pendingResult);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    void startFromFragment(Fragment fragment, Intent intent, ResultAction pendingResult) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }

        if (pendingResult == null) {
            fragment.getActivity().startActivity(intent);
            return;
        }

        // Both branches launch from the fragment's host activity rather than the fragment, so the
        // result comes back through the activity's onActivityResult and this delegate.
        int requestCode = generateRequestCode(pendingResult);
        if (requestCode == -1) {
            fragment.getActivity().startActivityForResult(intent, requestCode);
        } else {
            fragment.getActivity().startActivityForResult(intent, requestCode);
        }
    }
}
