/*
 * Router that turns a verified link into navigation. verifyUri asks a lazily built
 * DefaultVerifyHandler, created around the main component router, to resolve the postcard, and
 * caches the result as the postcard tag. openUri reuses a cached successful result or verifies
 * again. navigation then either lets a running MainActivity switch tabs or builds and starts an
 * Intent. filterActivity and filterFragment choose the Activity that hosts the target, and phone
 * matching gets extra setup.
 */
package com.netease.huatian.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.ui.BaseCompRouter;
import com.netease.componentlib.router.ui.IComponentRouter;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.router.ui.VerifyResult;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.TransparentFragment;
import com.netease.huatian.base.navi.FragmentActivity;
import com.netease.huatian.base.navi.TransparentActivity;
import com.netease.huatian.base.navi.UriServiceImpl;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.conversation.MessageActivity;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.message.VisitorActivity;
import com.netease.huatian.module.message.VisitorListVipFragment;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.phone.bean.UnityEntrancePhoneStaticBean;
import com.netease.huatian.phone.window.PhoneWindowController;
import com.netease.music.ifloat.FloatLifecycle;
import com.netease.router.utils.RouteUtils;

public class DefaultRouter extends UriServiceImpl implements IComponentRouter {

   ILazyCreator<DefaultVerifyHandler> mVerifyHandler = new ILazyCreator<DefaultVerifyHandler>() {
      // Built on the first get(), so the main router class is loaded by reflection only when a
      // link is first verified.
      @Override protected DefaultVerifyHandler create() {
         return new DefaultVerifyHandler(fetchMainRouter());
      }
   };

   private BaseCompRouter fetchMainRouter() {
      String name = RouteUtils.getRouterClassName("main");
      Class<?> mainClz = null;
      try {
         // Each of the three reflective failures is logged and null is returned, and the verify
         // handler is then built with null.
         mainClz = Class.forName(name);
         return (BaseCompRouter) mainClz.newInstance();
      } catch (ClassNotFoundException e) {
         L.error(e);
      } catch (InstantiationException e) {
         L.error(e);
      } catch (IllegalAccessException e) {
         L.error(e);
      }
      return null;
   }

   private boolean navigation(Context ctx, VerifyResult verifyResult, ResultAction resultAction) {
      // params[0] is the routing target and the optional params[1] its extra data. With no params
      // nothing opens and false is returned.
      if (verifyResult.getParams().length > 0) {
         Object additional = null;
         if (verifyResult.getParams().length > 1) {
            additional = verifyResult.getParams()[1];
         }

         // Tried before building an Intent, so a running MainActivity handles the tab change
         // itself.
         if (interceptMainTabAction(ctx, verifyResult.getParams()[0], additional)) {
            return true;
         }

         Intent intent = parseIntent(ctx, verifyResult.getParams()[0], additional);
         return startActivity(ctx, intent, resultAction);
      }
      return false;
   }

   @Override protected Intent filterActivity(Context ctx, Class<? extends Activity> clz, Object fromActivity) {
      Intent intent = new Intent(ctx, clz);
      // Phone matching skips super.filterActivity and gets a plain Intent. Before that, it starts
      // the float window service, releases the socket and sends an enter_match statistic with from
      // set to link.
      if (PhoneMatchingActivity.class.isAssignableFrom(clz)) {
         PhoneWindowController.getInstance().startFloatService(ctx);
         SocketManager.getInstance().release();
         UnityEntrancePhoneStaticBean bean = new UnityEntrancePhoneStaticBean();
         bean.from = "link";
         PhoneCallStatics.sendUnityStatistic("enter_match", bean);
      } else {
         intent = super.filterActivity(ctx, clz, fromActivity);
      }
      return intent;
   }

   @Override protected Class<? extends FragmentActivity> filterFragment(Class<? extends Fragment> clz) {
      // Checked in this order, so a class extending more than one of these gets the first match;
      // any other fragment opens in BaseFragmentActivity.
      if (MessageFragment.class.isAssignableFrom(clz)) {
         return MessageActivity.class;
      }
      if (VisitorListVipFragment.class.isAssignableFrom(clz)) {
         return VisitorActivity.class;
      }
      if (TransparentFragment.class.isAssignableFrom(clz)) {
         return TransparentActivity.class;
      }
      return BaseFragmentActivity.class;
   }

   // Lets an already running MainActivity switch tabs instead of starting a new one
   boolean interceptMainTabAction(Context ctx, Object routerInfo, Object additional) {
      // Only a Class target of MainActivity or a subclass, paired with a Bundle extra, qualifies.
      // The context is preferred over the top activity. When no MainActivity is found, false is
      // returned so navigation starts one.
      if (routerInfo instanceof Class && additional instanceof Bundle) {
         if (MainActivity.class.isAssignableFrom((Class<?>) routerInfo)) {
            MainActivity mainAct = null;
            if (ctx instanceof MainActivity) {
               mainAct = (MainActivity) ctx;
            } else if (FloatLifecycle.getTopActivity() instanceof MainActivity) {
               mainAct = (MainActivity) FloatLifecycle.getTopActivity();
            }
            if (mainAct != null) {
               return mainAct.handleTab((Bundle)additional);
            }
         }
      }
      return false;
   }

   @Override public boolean openUri(Context ctx, Postcard badge, ResultAction resultAction) {
     VerifyResult result;
      // A tag left by an earlier successful verifyUri is reused, which skips a second lookup;
      // otherwise the link is verified with shouldRemoveData true.
      if (badge.getTag() instanceof VerifyResult && ((VerifyResult)badge.getTag()).isSuccess()) {
        result = (VerifyResult)badge.getTag();
      } else {
         result = verifyUri(badge, true);
      }
      if (result.isSuccess() && result.getParams() != null) {
         return navigation(ctx, result, resultAction);
      }
      return false;
   }

   @Override public VerifyResult verifyUri(Postcard badge, boolean shouldRemoveData) {
      VerifyResult result = mVerifyHandler.get().openUri(badge.getUri(), shouldRemoveData, badge.getFrom(), badge.getBundle());
      // The tag is set even when the handler returns null, and callers then get a failed
      // VerifyResult instead of null.
      badge.setTag(result);
      if (result == null) {
         return new VerifyResult(false);
      }
      return result;
   }
}
