/*
 * Maps an avatar box and a numeric display scene to one of the box's URL variants. Each scene
 * selects either the animated effectUrl set or the static image set, and one of its patternOne,
 * patternTwo or patternThree fields. The result is the empty string when the box or the chosen set
 * is null.
 */
package com.netease.huatian.base.view.headview.helper;

import com.netease.huatian.jsonbean.JSONPropAvatar;
import com.netease.huatian.jsonbean.JSONUser;

public class HeadHelper {

    /**
     * Always passes needImage false, so for scene 9 this reads the effect set, not the image set.
     */
    public static String getAvatarUrl(JSONUser.AvatarBox avatarBox, int scene) {
        return getPatternUrl(avatarBox, scene, false);
    }

    /**
     * Scene groups: 1, 2, 7, 8 and 15 give effect patternOne; 3 to 6, 16 and 18 give image
     * patternOne; 10 and 11 give effect patternTwo; 12 gives effect patternThree; 13, 14 and 17
     * give image patternTwo. The result can be null if the selected pattern field itself is null.
     */
    public static String getPatternUrl(JSONUser.AvatarBox avatarBox, int scene, boolean needImage) {
        String avatarUrl = "";
        if (avatarBox == null)
            return avatarUrl;
        switch (scene) {
            case 1:
            case 2:
            case 7:
            case 8:
            case 15: {
                JSONPropAvatar.AvatarUrl effectUrl = avatarBox.effectUrl;
                if (effectUrl != null) {
                    avatarUrl = effectUrl.patternOne;
                }
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 18: {
                JSONPropAvatar.AvatarUrl image = avatarBox.image;
                if (image != null) {
                    avatarUrl = image.patternOne;
                }
                break;
            }
            // Only scene 9 honours needImage. With true it reads image patternTwo, with false
            // effect patternTwo.
            case 9: {
                if (needImage) {
                    JSONPropAvatar.AvatarUrl image = avatarBox.image;
                    if (image != null) {
                        avatarUrl = image.patternTwo;
                    }
                } else {
                    JSONPropAvatar.AvatarUrl effectUrl = avatarBox.effectUrl;
                    if (effectUrl != null) {
                        avatarUrl = effectUrl.patternTwo;
                    }
                }
                break;
            }
            case 10:
            case 11: {
                JSONPropAvatar.AvatarUrl effectUrl = avatarBox.effectUrl;
                if (effectUrl != null) {
                    avatarUrl = effectUrl.patternTwo;
                }
                break;
            }
            case 12: {
                JSONPropAvatar.AvatarUrl effectUrl = avatarBox.effectUrl;
                if (effectUrl != null) {
                    avatarUrl = effectUrl.patternThree;
                }
                break;
            }
            //这些场景下使用image
            case 13:
            case 14:
            case 17: {
                JSONPropAvatar.AvatarUrl image = avatarBox.image;
                if (image != null) {
                    avatarUrl = image.patternTwo;
                }
                break;
            }
            // Any unlisted scene, for example 0 or 19, falls back to image patternOne, the same as
            // scenes 3 to 6.
            default: {
                JSONPropAvatar.AvatarUrl image = avatarBox.image;
                if (image != null) {
                    avatarUrl = image.patternOne;
                }
                break;
            }
        }

        return avatarUrl;
    }

}
