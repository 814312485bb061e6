/*
 * Pairs one SupplyDemand posting with an AppCommentInfo through plain getters and setters, with no
 * logic of its own.
 */
package cn.evvavia.model;

import cn.allrun.model.BaseModel;

public class SupplyDemandInfo extends BaseModel {
    private SupplyDemand mSupplyDemand;
    private AppCommentInfo mAppCommentInfo;

    public SupplyDemand getSupplyDemand() {
        return mSupplyDemand;
    }

    public void setSupplyDemand(SupplyDemand supplyDemand) {
        this.mSupplyDemand = supplyDemand;
    }

    public AppCommentInfo getAppComment() {
        return mAppCommentInfo;
    }

    public void setAppComment(AppCommentInfo appCommentInfo) {
        this.mAppCommentInfo = appCommentInfo;
    }
}
