package com.netease.huatian.module.main.redpoint;

/**
 * One unread count and the tab it shows on; DYNAMIC has its own badge only.
 */
public enum RedPointActualType {
    MESSAGE(RedPointGroupType.CONVERSATION),
    VISITOR(RedPointGroupType.CONVERSATION),
    LIKE(RedPointGroupType.CONVERSATION),
    PRAISE(RedPointGroupType.CONVERSATION),
    PEACH(RedPointGroupType.FIND),
    TOPIC(RedPointGroupType.DISCOVERY),
    LOVE_VIEWPOINT_UNREAD(RedPointGroupType.DISCOVERY),
    LOVE_VIEWPOINT_TOPIC(RedPointGroupType.DISCOVERY),
    LOVE_VIEWPOINT_COMMENT(RedPointGroupType.DISCOVERY),
    WELFARE(RedPointGroupType.MY),
    DYNAMIC(null);

    private final RedPointGroupType group;

    RedPointActualType(RedPointGroupType group) {
        this.group = group;
    }

    public RedPointGroupType getGroup() {
        return group;
    }
}
