/*
 * Shows a school circle feed for one of the current user's education organizations (those with
 * type 1), with a header popup for switching between them. init picks the first such organization,
 * then loadData fetches its posts, puts them behind a fresh adapter, reveals the create button,
 * marks the feed as seen on the server, refreshes the new-message count and broadcasts that
 * change. The post list is shared by the activity and the adapter, so onFeedback edits it in place
 * for create and refresh broadcasts and then only notifies the adapter. Picking another
 * organization in the popup updates curOrg, the list view's organization id and the title, then
 * reloads.
 */
package cn.evvavia.ui.findnew;

import android.content.Intent;
import android.os.Bundle;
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
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.Organization;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.BaseReceiverAct;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园圈
 */
public class SchoolCircleAct extends BaseReceiverAct implements View.OnClickListener
{
    public static String KEY_CURRENT_USER = "key_current_user";

    private SchoolCircleListView schoolCircleListView;

    private WaitingView waitingView;

    private TextView tvHeaderCenter;

    private Organization curOrg;

    private List<Organization> orgList;

    private Button btnCreate;

    private BizDataAsyncTask<Boolean> updateStatCountSignTask;

    private SchoolCircleAdapter schoolCircleAdapter;

    private List<BaseModel> weiboList;

    private Button btnBack;

    /**
     * Computed once, when the class is first loaded, from App.screenHeight at that moment: half
     * the screen height plus 100dp in pixels. The organization popup keeps wrap-content height
     * only up to this cap.
     */
    private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_cricle_act);
        init();
        loadData();

    }

    private void init()
    {
        weiboList = new ArrayList<BaseModel>();
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
        User user = getAppSession().getCurrentUser();
        List<Organization> orgs = user.getOrganizations();
        //获取教育组织的数据
        orgList = new ArrayList<Organization>();
        for (Organization org : orgs)
        {
            // Only organizations of type 1 are offered for the feed and the popup; others are
            // dropped here.
            if (org.getOrgType() == 1)
            {
                orgList.add(org);
            }
        }

        // Requires at least one type-1 organization: an empty orgList makes get(0) throw and
        // onCreate fails.
        curOrg = orgList.get(0);
        //返回按钮
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        //标题
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        tvHeaderCenter.setText(curOrg.getShortName());
        tvHeaderCenter.setOnClickListener(this);

        //新建
        btnCreate = (Button) findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);

        //listView
        schoolCircleListView = (SchoolCircleListView) findViewById(R.id.lv_schoolcircle);
        // The list view gets the same organization id as curOrg so its own refreshes target the
        // organization shown in the title.
        schoolCircleListView.setOrgId(curOrg.getId());
    }

    private void loadData()
    {
        //显示等待视图
        waitingView.show();
        //获取校园圈信息
        new EasyLocalTask<Void ,Void>()
        {
            // Set in doInBackground and read in onPostExecute, carrying the outcome of the fetch
            // between the two steps.
            private boolean failed = false;

            protected Void doInBackground(Void... params)
            {
                int orgId = curOrg.getId();
                try
                {
                    // On failure the exception is logged and onPostExecute skips the success path.
                    weiboList = SchoolCircleBiz.GetSchoolCircleInfoList(orgId ,0 ,0);
                }
                catch (BizFailure bizFailure)
                {
                    failed = true;
                    bizFailure.printStackTrace();
                }
                catch (ZYException e)
                {
                    failed = true;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                //结束等待视图
                waitingView.hide();
                if (failed)
                {
                    // On failure weiboList still points to the list from the last successful load,
                    // which the current adapter also wraps, so clearing it and notifying empties
                    // the shown feed instead of leaving another organization's posts on screen.
                    weiboList.clear();
                    if (schoolCircleAdapter != null)
                    {
                        schoolCircleAdapter.notifyDataSetChanged();
                    }
                    App.Logger.t(SchoolCircleAct.this, "暂无数据！");
                    return;
                }
                //判断博文列表数据
                if (weiboList.size() < 0)
                {
                    App.Logger.t(SchoolCircleAct.this, "暂无数据！");
                }
                else
                {
                    //获取数据成功
                    schoolCircleAdapter = new SchoolCircleAdapter(weiboList ,SchoolCircleAct.this);
                    // The new adapter wraps the list just fetched; later edits in onFeedback go
                    // through this same list object.
                    schoolCircleListView.setAdapter(schoolCircleAdapter);
                    //控制新建按钮的显示
                    if (8 == btnCreate.getVisibility())
                    {
                        // Visibility 8 is View.GONE, so the create button appears only after a
                        // successful load.
                        btnCreate.setVisibility(View.VISIBLE);
                    }
                    //发起后台调用刷新更新数据
                    UpdateStatCountSign();
                    //更新校园圈新消息数
                    MessageCountPollThread.getInstance().getNewMessageCount().updateSchoolCircleCount();
                    //发广播
                    sendBroadcast(new Intent("evvavia.action.new.schoolcircle.count.changed"));
                }
            }
        }.execute();
    }

    /**
     * 更新服务端动态标识时间
     */
    public void UpdateStatCountSign()
    {
        // doExecute catches both exception types itself and then returns false, and
        // onExecuteSucceeded is empty, so the server's answer never changes the UI. It runs after
        // each successful load and after each created post.
        updateStatCountSignTask = new BizDataAsyncTask<Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Boolean doExecute() throws ZYException ,BizFailure
            {
                Boolean result = false;
                try
                {
                    result = SchoolCircleBiz.UpdateStatCountSign();
                }
                catch (BizFailure bizFailure)
                {
                    bizFailure.printStackTrace();
                }
                catch (ZYException e)
                {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onExecuteSucceeded(Boolean result)
            {

            }

        };
        updateStatCountSignTask.execute();
    }

    /**
     * 处理接受到的反馈消息
     */
    @Override
    public void onFeedback(Intent intent)
    {
        String action = intent.getAction();
        //创建一条新微博
        if (action.equals("evvavia.action.create.common.schoolcircle.ok"))
        {
            // The created post is inserted at index 0 of the shared list so it shows at the top.
            // Needs schoolCircleAdapter, which exists only after a successful load.
            SchoolCircle result = (SchoolCircle) intent.getParcelableExtra("model");
            weiboList.add(0 ,result);
            //将草稿从本地清除
            AppLocalCache.saveWeiboDraft("");
            schoolCircleAdapter.notifyDataSetChanged();
            UpdateStatCountSign();
        }
        else if (action.equals("evvavia.action.create.common.schoolcircle.ng"))
        {
            SchoolCircle result = (SchoolCircle) intent.getParcelableExtra("model");
            // List.remove(Object) drops the first element equal to the parcelled model, so this
            // relies on SchoolCircle's equals; with no match the list stays unchanged.
            weiboList.remove(result);
            schoolCircleAdapter.notifyDataSetChanged();
        }
        else if (action.equals("evvavia.action.refresh.schoolcircle.list"))
        {
            //评论成功，清除草稿
            AppLocalCache.saveWeiboCommentDraft("");
            // The list view refreshes its newest items first, then the adapter is told the data
            // changed.
            schoolCircleListView.refreshNew();
            schoolCircleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置标题
     */
    public void setHeaderCenter(String orgName ,String cateName)
    {
        tvHeaderCenter.setText(orgName);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        //退出
        case R.id.btn_back:
        {
            finishWithAnim();
            break;
        }
        //选择组织
        case R.id.tv_header_center:
        {
            //取消定时刷新任务
            schoolCircleListView.cancelRefreshTask();
            //弹出组织列表窗口
            getOrgList();
            break;
        }
        //新建
        case R.id.btn_create:
        {
            Intent intent = new Intent(SchoolCircleAct.this ,CreateSchoolCircleAct.class);
            // The create screen receives action code 104 and the current organization id, so a new
            // post goes to the organization shown in the title.
            intent.putExtra(AppConfig.ActionCode.ACTION_KEY ,104);
            intent.putExtra("orgId" ,curOrg.getId());
            ActivityUtil.startActivity(SchoolCircleAct.this ,intent);
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode ,int resultCode ,Intent data)
    {
        super.onActivityResult(requestCode ,resultCode ,data);
    }

    private void getOrgList()
    {
        showOrgListWindow(tvHeaderCenter);
    }

    /**
     * 弹出组织列表窗口
     *
     * @param view 窗口定位所依附的视图
     */
    private void showOrgListWindow(View view)
    {
        MobclickAgent.onEvent(SchoolCircleAct.this, UmengEventKey.SELECTC);
        final PopupWindow popupOrgsWindow = new PopupWindow(this);

        final LinearLayout windowView = (LinearLayout) View.inflate(this ,R.layout.org_list_window ,null);
        ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
        lvOrgList.setAdapter(new OrgListAdapter(orgList));


        popupOrgsWindow.setContentView(windowView);

        lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent ,View view ,int position ,long id)
            {
                popupOrgsWindow.dismiss();
                // position indexes orgList directly because the popup's adapter wraps that same
                // list.
                curOrg = orgList.get(position);
                schoolCircleListView.setOrgId(curOrg.getId());
                // Reloading also rebuilds the adapter for the new organization and reruns the
                // server sign and message count updates.
                loadData();
                //将本地的组织更新标记清楚
                AppLocalCache.saveServerOrgIdModified(false);
                tvHeaderCenter.setText(curOrg.getShortName());
            }
        });

        int windowWidth = App.screenWidth * 9 / 16;
        // Height estimate in dp: 28 for each organization beyond the first two plus 123 of fixed
        // space. With 3 organizations that is 28 + 123 = 151dp, then converted to pixels.
        int windwoHeight = DensityUtil.dip2px(this ,(orgList.size() - 2) * 28 + 45 + 22 + 56);
        App.Logger.e("window" ,"height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
        // At or below the cap the window wraps its content; above it the height is fixed at
        // windowMaxHeight and the list inside scrolls.
        windwoHeight = windwoHeight <= windowMaxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : windowMaxHeight;
        // 设置显示区域大小
        popupOrgsWindow.setHeight(windwoHeight);
        popupOrgsWindow.setWidth(windowWidth);

        // A background drawable together with a focusable window lets the popup close on an
        // outside touch or the back key.
        popupOrgsWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_image));
        popupOrgsWindow.setFocusable(true);

        int arrowHeight = DensityUtil.dip2px(this ,10);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Centers the window horizontally: on a 1080 pixel wide screen windowWidth is 1080 * 9 /
        // 16 = 607, so xPos is 540 - 303 = 237.
        int xPos = (App.screenWidth / 2) - (windowWidth / 2);
        // Places the window 44dp below the header view's top edge, raised by the 10dp arrow height
        // so the arrow reaches up to the title.
        int yPos = location[1] + DensityUtil.dip2px(this ,44) - arrowHeight;
        popupOrgsWindow.showAtLocation(view ,0 ,xPos ,yPos);
    }

    /**
     * 组织列表适配器
     */
    private class OrgListAdapter extends BaseAdapter
    {
        /**
         * Holds the activity's orgList itself, so the row positions match the indexes used in the
         * item click handler.
         */
        private List<Organization> mOrgs;

        public OrgListAdapter(List<Organization> orgs)
        {
            mOrgs = orgs;
        }

        @Override
        public int getCount()
        {
            return mOrgs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mOrgs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the item id, since the organizations have no separate stable
            // id here.
            return position;
        }

        @Override
        public View getView(int position ,View convertView ,ViewGroup parent)
        {
            OrgViewHolder holder;
            // Rows are recycled: a new row is inflated and keeps its holder as the tag, while a
            // reused row takes its holder back from the tag.
            if (convertView == null)
            {
                holder = new OrgViewHolder();
                convertView = View.inflate(SchoolCircleAct.this ,R.layout.org_item_in_window ,null);
                holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
                convertView.setTag(holder);
            }
            else
            {
                holder = (OrgViewHolder) convertView.getTag();
            }

            Organization org = mOrgs.get(position);
            holder.tvOrgName.setText(org.getShortName());

            // The current organization is matched by id; both branches set the selected state so a
            // recycled row does not keep an old highlight.
            if (org.getId() == curOrg.getId())
            {
                holder.tvOrgName.setSelected(true);
            }
            else
            {
                holder.tvOrgName.setSelected(false);
            }
            return convertView;

        }
    }

    /**
     * Caches the name TextView so findViewById runs only once per inflated row.
     */
    private class OrgViewHolder
    {
        private TextView tvOrgName;
    }
}
