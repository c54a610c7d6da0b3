package com.netease.huatian.base;

import android.app.Application;

import com.netease.componentlib.component.IComponent;
import com.netease.huatian.AppInitializer;
import com.netease.huatian.common.utils.app.AppUtil;

import java.util.ArrayList;

/**
 * Holds a static list of components, filled once with an AppInitializer, and runs their onCreate
 * or onStop hooks in list order after the application is registered with AppUtil and AppGlobal.
 */
public class ComponentManager {

    public static ArrayList<IComponent> components = new ArrayList<IComponent>();

    static {
        components.add(new AppInitializer());
    }

    static void initComponents(Application application) {
        AppUtil.setApplication(application);
        AppGlobal.init(application);
        for (IComponent component : components) {
            component.onCreate();
        }
    }

    static void stopComponents() {
        for (IComponent component : components) {
            component.onStop();
        }
        // Once the list is cleared, a later initComponents has nothing to run, because the static
        // block fills the list only once per class load.
        components.clear();
    }

}
