/*
 * Holds a TritonInstance supplied on demand with a default config and no controller, plus a
 * service-keeper controller built from that instance's context under a fixed scope id. init stores
 * the application context first and only then obtains the controller, because the controller's
 * factory reads the instance's context. Callers reach the API through getInstance or through the
 * instance that init returns.
 */
package com.netease.triton;

import android.content.Context;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.log.NLogger;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.controller.ServiceKeeperController;
import com.netease.android.extension.usage.NLazy;
import com.netease.triton.util.TritonShared;

/**
 * 拨测SDK，用于网络探测使用
 */
public class Triton {
    private static NLazy<TritonInstance> instance = new NLazy<>(new NFunc0R<TritonInstance>() {
        @Override
        public TritonInstance call() {
            return new TritonInstance(new TritonConfig(), null);
        }
    });

    /**
     * 获取Triton的实例
     */
    public static TritonInstance getInstance() {
        return instance.get();
    }

    private static NLazy<IServiceKeeperController> serviceKeeperController = new NLazy<>(new NFunc0R<IServiceKeeperController>() {
        @Override
        public IServiceKeeperController call() {
            // The scope id keys this SDK's services, and the override adds a debug-gated log after
            // the base disconnect handling.
            return new ServiceKeeperController(instance.get().getContext(), "SCOPE_UNIQUE_ID_TRITON_SDK") {

                @Override
                public void onDisconnected() {
                    super.onDisconnected();
                    NLogger logger = TritonShared.logger;
                    if (logger.isDebugEnabled()) {
                        logger.logInfo("[Triton]ServiceKeeperController, onIPCConnected");
                    }
                }
            };
        }
    });

    /**
     * Triton初始化，完成后返回实例
     *
     * @param context 上下文
     */
    public static TritonInstance init(final Context context) {
        // Needs a non-null context; storing the application context instead of the one passed in
        // avoids holding on to a shorter-lived context.
        instance.get().setContext(context.getApplicationContext());
        instance.get().setController(serviceKeeperController.get());
        return instance.get();
    }
}
