/*
 * Copies the routed fragment's arguments into its fields: videoPath and key_channel_from become
 * videoPath and channelFrom. A missing key gives an empty string, and without any arguments both
 * fields stay untouched. preCondition accepts every bundle.
 */
package com.netease.huatian.video.trim;

import android.os.Bundle;

import com.netease.componentlib.exceptions.ParamException;
import com.netease.componentlib.router.ISyringe;
import com.netease.componentlib.service.JsonService;

public class VideoTrimmerFragment$$Router$$Autowired implements ISyringe {
    private JsonService jsonService;

    @Override
    public void inject(Object target) {
        jsonService = JsonService.Factory.getInstance();
        // target must be a VideoTrimmerFragment, or this cast throws.
        VideoTrimmerFragment substitute = (VideoTrimmerFragment)target;
                        Bundle bundle = substitute.getArguments();
                        if (bundle == null) {
                            return;
                        }
                        substitute.videoPath = bundle.containsKey("videoPath") ? bundle.getString("videoPath"):"";
                        substitute.channelFrom = bundle.containsKey("key_channel_from") ? bundle.getString("key_channel_from"):"";
    }

    @Override
    public void preCondition(Bundle bundle) throws ParamException {
    }
}
