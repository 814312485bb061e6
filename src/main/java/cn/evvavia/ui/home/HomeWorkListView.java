package cn.evvavia.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.local.data.WeiboHomeworkSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkListView  extends BaseListView {

 private String weiboType;

    public HomeWorkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    //设置透明的分隔线
        setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> result, int operateType) {
        super.onRefreshSucceed(result, operateType);
        if (operateType == 1) {
            //立即刷新消息数
            MessageCountPollThread poll = MessageCountPollThread.getInstance(activity, 1000 * 30);
            poll.executeImmediately();
        }
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {

        int count = listData == null ? 0 : listData.size();

        int orgId = App.getCurrentUser().getDefaultOrgId();
        int cateId = 3;
        List<BaseModel> result = WeiboBiz.retrieveWeibos(orgId, cateId);

        WeiboHomeworkSqlHelper.getInstance(activity).updateWeiboCache(orgId, cateId, result);

        // 获取最新微博后清除微博消息数
        UserBiz.clearMessageCount(BaseMessage.Type.HOMEWORK, orgId);
        return result;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {

          int count = listData.size();

        int orgId = App.getCurrentUser().getDefaultOrgId();

        return count > 0 ? WeiboBiz.retrieveWeibos(orgId, ((Weibo)listData.get(count-1)).getCollectId(),
                3) : new ArrayList<BaseModel>();
    }



    public void cancelRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
    }

    public String getWeiboType() {
        return weiboType;
    }

    public void setWeiboType(String weiboType) {
        this.weiboType = weiboType;
    }

    /**
     *  把header滚回初始位置
     */
    public void resetThisHeader(boolean ifUpdate) {
        mScrollBack = 0 ;
        mScroller.startScroll(0, DensityUtil.px2dip(activity, 52), 0, 0 - DensityUtil.px2dip(activity, 52), 400);
    }
}
