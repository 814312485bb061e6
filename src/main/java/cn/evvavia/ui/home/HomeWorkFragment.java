package cn.evvavia.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.OrganizationBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.ContactSqlHelper;
import cn.evvavia.local.data.WeiboHomeworkSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.init.CreateOrgAct;
import cn.evvavia.ui.init.JoinOrgAct;
import cn.evvavia.util.audio.ZYAudioPlayer;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkFragment extends BaseTabFragment implements View.OnClickListener {


    private TextView tvHeaderCenter;
    private HomeWorkListView         lvHome;
    private HomeHomeworkAdapter      adapter;
    // 所有组织的list数据
    private List<Organization>       orgList;

    private static final int         windowMaxHeight  = App.screenHeight / 2
                                                              + DensityUtil
                                                                  .dip2px(
                                                                      App
                                                                          .getAppContext(),
                                                                      100);

    private BroadcastReceiver        receiver;
    private int                      homeWorkCount;
    private int                      curOrgId;

    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    private List<BaseModel>          weiboList;

    public static String KEY_CURRENT_USER = "key_current_user";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFeedback(intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("evvavia.action.sending.common.weibo");
        filter.addAction("evvavia.action.create.common.weibo.ok");
        filter.addAction("evvavia.action.create.common.weibo.ng");
        filter.addAction("evvavia.action.updated.one.weibo");
        filter.addAction("evvavia.action.new.message.count.changed");
        filter.addAction("evvavia.action.attention.class.change");
        // 处理组织切换操作
        filter.addAction("evvavia.action.change.class.org");

        mainAct.registerReceiver(receiver, filter);

        loadWeiboCache();

    }

    private void init() {

        weiboList = new ArrayList<>();

        tvHeaderCenter = (TextView)findViewById(R.id.tv_header_center);
        Organization organization = App.getCurrentUser().getDefaultOrganization();
        tvHeaderCenter.setText(organization.getShortName());
        curOrgId = organization.getId();

        lvHome = (HomeWorkListView)findViewById(R.id.lv_home);
        adapter = new HomeHomeworkAdapter(weiboList, HomeWorkFragment.this);
        lvHome.setAdapter(adapter);

        Button btnCreate = (Button)findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);

        tvHeaderCenter.setOnClickListener(this);

    }

    private void loadWeiboCache() {

        waitingView.show();

        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                weiboList = WeiboHomeworkSqlHelper.getInstance(mainAct).getWeiBoList(curOrgId,
                    3);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                waitingView.hide();
                adapter = new HomeHomeworkAdapter(weiboList, HomeWorkFragment.this);
                lvHome.setAdapter(adapter);

            }
        }.execute();

    }

    @Override
    public void autoRefresh() {
        lvHome.refreshNew();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.homework_fragment;
    }

    @Override
    public void onFeedback(Intent intent) {
        super.onFeedback(intent);

        if (intent.getAction().equals("evvavia.action.new.message.count.changed")) {
            // 更新消息状态
            if (intent.hasExtra("newMessageList")) {
                List<BaseMessage> messages = intent
                    .getParcelableArrayListExtra("newMessageList");
                showMsgCount(messages);
            }

        } else if (intent.getAction().equals("evvavia.action.attention.class.change")) {
            // 关注的班级有更改，重新显示title
            tvHeaderCenter.setText(App.getCurrentUser().getDefaultOrganization().getShortName());
            curOrgId = App.getCurrentUser().getDefaultOrgId();
            loadWeiboCache();
        } else if (intent.getAction().equals("evvavia.action.sending.common.weibo")) {

            if (AppLocalCache.getCurrentCategoryId() == 3) {
                Weibo result = intent.getParcelableExtra("model");
                weiboList.add(0, result);
                adapter.notifyDataSetChanged();
                lvHome.setSelection(0);

            }

        } else if (intent.getAction().equals("evvavia.action.create.common.weibo.ok")) {

            if (AppLocalCache.getCurrentCategoryId() == 3) {

                Weibo result = intent.getParcelableExtra("model");
                int index = weiboList.indexOf(result);

                if (index >= 0) {
                    weiboList.set(index, result);
                }

                MobclickAgent.onEvent(mainAct, UmengEventKey.HOMEWORK_SEND);

                AppLocalCache.saveWeiboDraft("");
                adapter.notifyDataSetChanged();
            }

        } else if (intent.getAction().equals("evvavia.action.create.common.weibo.ng")) {

            if (AppLocalCache.getCurrentCategoryId() == 3) {

                Weibo result = intent.getParcelableExtra("model");
                weiboList.remove(result);
                adapter.notifyDataSetChanged();
            }

        } else if (intent.getAction().equals("evvavia.action.updated.one.weibo")) {

            if (AppLocalCache.getCurrentCategoryId() == 3) {

                //更新微博的评论或者删除微博

                Weibo updatedWeibo = intent.getParcelableExtra("model");

                if (updatedWeibo.isDel()) {

                    weiboList.remove(updatedWeibo);

                    adapter.notifyDataSetChanged();

                } else {

                    int index = weiboList.indexOf(updatedWeibo);
                    if (index != -1) {
                        weiboList.set(index, updatedWeibo);
                    }

                    AppLocalCache.saveWeiboCommentDraft("");
                    adapter.notifyDataSetChanged();
                }

            }

        } else if (intent.getAction().equals("evvavia.action.change.class.org")) {
            // 组织切换时
            // 当来自班级的消息时候，切换组织才会刷新
            if (intent.hasExtra("isClassFragment")) {
                tvHeaderCenter.setText(App.getCurrentUser().getDefaultOrganization().getShortName());
                curOrgId = App.getCurrentUser().getDefaultOrgId();
                loadWeiboCache();
            }

        }

    }

    public void setCateId() {
        AppLocalCache.saveCurrentCategoryId(3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_center:
                //调org list
                //点击标题时，关闭刷新任务
                lvHome.cancelRefreshTask();
                getOrgList();
                break;
            case R.id.btn_create:
                // 创建新微博
                ActivityUtil.startActivity(mainAct, new Intent(mainAct, CreateWeiboAct.class));

                break;
        }
    }

    private void getOrgList() {
        // 先显示
        showOrgListWindow(tvHeaderCenter);
        // 后更新
        updateOrgsSliently();
    }

    private void showOrgListWindow(View view) {

        MobclickAgent.onEvent(mainAct, UmengEventKey.SELECTC);

        orgList = App.getCurrentUser().getOrganizations();

        //init view
        PopupWindow popupOrgsWindow = new PopupWindow(mainAct);
        LinearLayout windowView = (LinearLayout)View.inflate(mainAct, R.layout.org_list_window, null);

        //init list show orgs
        ListView lvOrgList = (ListView)windowView.findViewById(R.id.lv_org_list);

        final List<Organization> orgs = new ArrayList<>();
        orgs.addAll(orgList);

        OrgListAdapter adapter = new OrgListAdapter(orgs);
        lvOrgList.setAdapter(adapter);

        // init 加入组织button
        Button btnJoinOrg = (Button)windowView.findViewById(R.id.btn_apply_join_org);
        btnJoinOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOrgsWindow.dismiss();
                Intent intent = new Intent(mainAct, JoinOrgAct.class);
                intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());

                ActivityUtil.startActivity(mainAct, intent);

            }
        });
        // init 新建班级button
        Button btnCreateOrg = (Button)windowView.findViewById(R.id.btn_apply_create_org);
        btnCreateOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupOrgsWindow.dismiss();
                Intent intent = new Intent(mainAct, CreateOrgAct.class);
                intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
                ActivityUtil.startActivity(mainAct, intent);
            }
        });

        popupOrgsWindow.setContentView(windowView);

        //init list item点击事件
        lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                popupOrgsWindow.dismiss();

                Organization selectedOrg = orgs.get(position);

                if (App.getCurrentUser().getDefaultOrgId() != selectedOrg.getId()) {
                    if (orgList.size() != 0) {
                        //set current org
                        int selectedOrgId = selectedOrg.getId();
                        curOrgId = selectedOrgId;
                        getAppSession().updateCacheUser(orgList, selectedOrgId);
                        //cache current org
                        AppLocalCache.saveCurrentOrgId(selectedOrgId);
                        AppLocalCache.saveServerOrgIdModified(false);

                    }
                    lvHome.refreshNew();
                    tvHeaderCenter.setText(selectedOrg.getShortName());

                    MessageCountPollThread poll = MessageCountPollThread.getInstance(mainAct, 1000 * 30);
                    HomeWorkFragment.this.showMsgCount(poll.getNewMessageList());

                    loadWeiboCache();
                    retrieveFollowedUsers(selectedOrg.getId());

                    Intent intent = new Intent("evvavia.action.change.class.org");
                    intent.putExtra("isHomeWorkFragment", "isHomeWorkFragment");
                    mainAct.sendBroadcast(intent);

                }

            }
        });

        //显示window

        int windowWidth = App.screenWidth * 9 / 16;
        //头部标题加底部添加按钮以及宽度
        int windwoHeight = DensityUtil
            .dip2px(mainAct, (orgList.size() - 2) * 28 + 45 + 22 + 56);
        App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
        windwoHeight = windwoHeight <= windowMaxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT
            : windowMaxHeight;

        popupOrgsWindow.setHeight(windwoHeight);
        popupOrgsWindow.setWidth(windowWidth);
        //设置透明背景
        popupOrgsWindow.setBackgroundDrawable(mainAct.getResources().getDrawable(
            R.drawable.transparent_image));
        popupOrgsWindow.setFocusable(true);

        int arrowHeight = DensityUtil.dip2px(mainAct, 10);
        //显示的ｙ位置

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int xPos = App.screenWidth / 2 - windowWidth / 2;
        int yPos = location[1] + DensityUtil.dip2px(mainAct, 44) - arrowHeight;

        popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

    }

    private void showMsgCount(List<BaseMessage> messages) {
        if (messages != null) {
            homeWorkCount = 0;
            for (BaseMessage bm : messages) {
                if (bm.getDataType() == BaseMessage.DataType.HOMEWORK && bm.getOrgId() == curOrgId) {
                    homeWorkCount = bm.getUnreadCount();
                }
            }
            Intent intent = new Intent("evvavia.action.message.count.changed");
            intent.putExtra("homeWorkCount", homeWorkCount);
            mainAct.sendBroadcast(intent);
        }
    }

    private class OrgListAdapter extends BaseAdapter {
        private List<Organization> mOrgs;

        public OrgListAdapter(List<Organization> orgs) {
            mOrgs = orgs;
        }

        @Override
        public int getCount() {
            return mOrgs.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrgViewHolder holder;
            if (null == convertView) {
                holder = new OrgViewHolder();

                convertView = View.inflate(mainAct, R.layout.org_item_in_window, null);

                holder.tvOrgName = (TextView)convertView.findViewById(R.id.tv_org_name);
                holder.tvMsgCount = (TextView)convertView.findViewById(R.id.tv_msg_count);

                convertView.setTag(holder);
            } else {
                holder = (OrgViewHolder)convertView.getTag();
            }

            Organization org = mOrgs.get(position);
            holder.tvOrgName.setText(org.getShortName());

            // 设置右上角的数字
            MessageCountPollThread poll = MessageCountPollThread.getInstance(mainAct, 1000 * 30);
            List<BaseMessage> messages = poll.getNewMessageList();
            int msgCount = 0;
            if (messages.size() > 0) {
                for (BaseMessage bm : messages) {
                    if (bm.getOrgId() == org.getId() && bm.getType() == BaseMessage.Type.HOMEWORK) {
                        msgCount += bm.getUnreadCount();
                    }
                }
                if (msgCount > 0) {
                    holder.tvMsgCount.setText(StringUtil.genNewMsgCountString(msgCount));
                    holder.tvMsgCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvMsgCount.setVisibility(View.GONE);
                }

            }
            if (org.getId() == App.getCurrentUser().getDefaultOrgId()) {
                holder.tvOrgName.setSelected(true);
                holder.tvMsgCount.setVisibility(View.GONE);

            } else {
                holder.tvOrgName.setSelected(false);
            }

            return  convertView;

        }

    }

    private class OrgViewHolder {
        private TextView tvOrgName;
        private TextView tvMsgCount;
    }

    private void updateOrgsSliently() {

        new BizDataAsyncTask<Object>() {

            @Override
            protected Object doExecute() throws ZYException, BizFailure {
                return OrganizationBiz.retrieveOrganizations();
            }

            @Override
            protected void onExecuteSucceeded(Object result) {
                List<Organization> orgs = (List<Organization>)result;
                if (orgList == null) {
                    orgList = (List<Organization>)result;
                } else {
                    orgList.clear();
                    orgList.addAll(orgs);
                }

                getAppSession().updateCacheUser(orgList);

            }

            @Override
            protected void onExecuteException(ZYException exception) {

            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {

            }

            @Override
            protected void onOperationTimeout() {

            }

            @Override
            protected void onNetworkNotAvailable() {

            }
        }.execute();

    }

    private void retrieveFollowedUsers(final int orgId) {
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                int userId = App.getCurrentUser().getId();
                ContactSqlHelper helper = ContactSqlHelper.getInstance(App.getAppContext());
                List<OrgStructNode> result = WeiboBiz.retrieveContacts(orgId);
                helper.updateContactsCache(result, userId, orgId);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {
            }
        };

        updateContactsTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            mainAct.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //audio reset
        ZYAudioPlayer.getInstance().resetPlayer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //fragment切换时停止播放语音
        ZYAudioPlayer.getInstance().resetPlayer();
    }


}
