/*
 * UriService implementation that turns a navigation target and its arguments into an Intent and
 * starts it. parseIntent passes an Intent through unchanged, builds a single-fragment intent for a
 * Fragment class, and builds a plain intent for an Activity class. startActivity picks the launch
 * path from the kind of context it is given. The host activity for a fragment comes from the
 * filterFragment hook.
 */
package com.netease.huatian.base.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.service.UriService;
import com.netease.huatian.common.utils.app.AppUtil;

public class UriServiceImpl implements UriService {

    /**
     * A Uri argument becomes the intent data and a Bundle is copied into the extras; any other
     * argument type is ignored.
     */
    protected Intent filterActivity(Context context, Class<? extends Activity> clazzActivity, Object object) {
        Intent intent = new Intent(context, clazzActivity);
        // Uri is checked before Bundle, so an argument is only ever used in one of the two ways.
        if (object instanceof Uri){
            intent.setData((Uri)object);
        }else if (object instanceof Bundle){
            intent.putExtras((Bundle) object);
        }
        return intent;
    }

    protected Class<? extends FragmentActivity> filterFragment(Class<? extends Fragment> clazzFragment) {
        throw null;
    }

    @Override
    public Intent parseIntent(Context context, Object target, Object arguments) {
        Intent intent = null;

        if (target instanceof Intent) {
            intent = (Intent) target;
        } else if (target instanceof Class<?>) {
            Class<?> clazzTarget = (Class<?>) target;
            if (Fragment.class.isAssignableFrom(clazzTarget)) {
                // Only a Bundle is passed on as fragment arguments; other argument types are
                // dropped, and filterFragment picks the activity class that will host the
                // fragment.
                intent = SingleFragmentHelper.createIntentWithoutExtra(context, (Class<? extends Fragment>) clazzTarget,
                        arguments instanceof Bundle ? (Bundle) arguments : null, filterFragment((Class<? extends Fragment>) clazzTarget));
            } else if (Activity.class.isAssignableFrom(clazzTarget)) {
                intent = filterActivity(context, (Class<? extends Activity>) clazzTarget, arguments);
            }
        }
        return intent;
    }

    @Override
    public boolean startActivity(Context context, Intent intent, ResultAction pendingResult) {
        if (intent == null) {
            return false;
        }

        // Only this base FragmentActivity can route results to pendingResult; for other contexts
        // the callback is ignored and the activity starts without a result.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).startActivityForResult(intent, pendingResult);
        } else if (context != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context,
            // which also covers the application fallback when the context is null.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtil.getApplication().startActivity(intent);
        }
        return true;
    }
}
