/*
 * Records a previous industry index and whether its update succeeded, both fixed at construction.
 */
package com.netease.huatian.jsonbean;

public class IndustryUpdateElkBean extends BaseElkBean{
    public final String oldIndustryIndex;
    public final boolean updateResult;

    public IndustryUpdateElkBean(String oldIndustryIndex, boolean updateResult) {
        this.oldIndustryIndex = oldIndustryIndex;
        this.updateResult = updateResult;
    }

}
