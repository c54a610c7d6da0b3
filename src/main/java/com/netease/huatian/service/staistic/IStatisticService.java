/*
 * Declares a statistics interface whose implementation is looked up through Router, plus static
 * helpers that forward events to it only when a service is registered, so callers need no null
 * checks of their own.
 */
package com.netease.huatian.service.staistic;

import android.support.annotation.Nullable;

import com.netease.componentlib.router.Router;

public interface IStatisticService {

    void onEvent(String id);

    void sendStatistic(String type,String name,String des);

    class Default{
        /**
         * Returns null when Router has no implementation registered.
         */
        public @Nullable static IStatisticService getService(){
            return Router.getService(IStatisticService.class);
        }

        public static void onEvent(String id){
            IStatisticService service = getService();
            if(service != null)
                service.onEvent(id);
        }

        public static void sendStatistic(String type,String name,String des){
            IStatisticService service = getService();
            if(service != null)
                service.sendStatistic(type,name,des);
        }
    }
}
