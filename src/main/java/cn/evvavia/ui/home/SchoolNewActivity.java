/*
 * Shows the feed of posts for the user's current organization and lets the user switch
 * organization from a popup list under the header title. The list of posts is loaded from a local
 * SQL cache on a background task. The helper and adapter used are picked by the current category
 * id, 2 or 4, held in AppLocalCache. Results from child screens and broadcast actions delivered to
 * onFeedback then edit the shared weiboList in place and notify whichever adapter matches the
 * category. Picking another organization updates the session and local cache, reloads the feed,
 * refreshes contacts in the background and broadcasts the change.
 */
package cn.evvavia.ui.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.evvavia.local.data.WeiboActivitySqlHelper;
import cn.evvavia.local.data.WeiboInformationSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.Weibo;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.init.CreateOrgAct;
import cn.evvavia.ui.init.JoinOrgAct;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SchoolNewActivity extends BaseReceiverAct implements OnClickListener {
    /**
     * Intent extra key under which the current user is passed to JoinOrgAct and CreateOrgAct.
     */
    public static String KEY_CURRENT_USER = "key_current_user";
    /**
     * Cap for the organization popup height in pixels: half the screen height plus 100dp. It is
     * computed once, when the class is initialised, from App's screen size.
     */
    private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil.dip2px(App.getAppContext(), 100);

    /**
     * Single list shared by both adapters. Every edit to it must be followed by
     * notifyDataSetChanged on the adapter for the current category.
     */
    private List<BaseModel> weiboList;
    private SchoolNewAdapter noticeAdapter;
    private HomeActivityAdapter activityAdapter;
    private BroadcastReceiver receiver;
    /**
     * Id of the organization whose cached posts are loaded. It is set from the default
     * organization, from a picked popup item, or from an organization-change broadcast.
     */
    private int curOrgId;
    /**
     * Organizations shown in the popup. updateOrgsSliently can clear and refill it in place.
     */
    private List<Organization> orgList;
    private TextView tvHeaderCenter;
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    private HomeListView lvHome;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_activity);
        init();
        loadWeiboCache();
    }


    /**
     * The adapters built here are not attached to the list view yet. loadWeiboCache attaches a
     * fresh one once the cached posts arrive.
     */
    private void init() {
        this.waitingView = (WaitingView) findViewById(R.id.waiting_view);
        weiboList = new ArrayList<>();
        Organization defaultOrg = App.getCurrentUser().getDefaultOrganization();
        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        // Assumes the current user has a default organization; its id and short name seed the feed
        // and the header title.
        curOrgId = defaultOrg.getId();
        tvHeaderCenter.setText(defaultOrg.getShortName());
        lvHome = (HomeListView) findViewById(R.id.lv_home);
        noticeAdapter = new SchoolNewAdapter(weiboList, this);
        activityAdapter = new HomeActivityAdapter(weiboList, this);
        tvHeaderCenter.setOnClickListener(this);
        lvHome.refreshNew();
    }

    /**
     * Reads run off the main thread; adapter work runs in onPostExecute on the main thread. Only
     * category ids 2 and 4 load anything. For any other id, weiboList stays as it was and no
     * adapter is attached.
     */
    private void loadWeiboCache() {
        waitingView.show();
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) {
				/* 加载本地缓存 */
                if (AppLocalCache.getCurrentCategoryId() == 2) {
                    // Replaces weiboList with a new list object rather than filling the old one.
                    // This is why onPostExecute must build new adapters: the old ones still point
                    // at the previous list.
                    weiboList = WeiboInformationSqlHelper.getInstance(SchoolNewActivity.this).getWeiBoList(curOrgId,
                            AppLocalCache.getCurrentCategoryId());
                }
                if (AppLocalCache.getCurrentCategoryId() == 4) {
                    weiboList = WeiboActivitySqlHelper.getInstance(SchoolNewActivity.this).getWeiBoList(curOrgId,
                            AppLocalCache.getCurrentCategoryId());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                waitingView.hide();

                // The category is read again here rather than captured earlier, so a category
                // change during the load decides which adapter is attached.
                if (AppLocalCache.getCurrentCategoryId() == 2) {
                    noticeAdapter = new SchoolNewAdapter(weiboList, SchoolNewActivity.this);
                    lvHome.setAdapter(noticeAdapter);
                }
                if (AppLocalCache.getCurrentCategoryId() == 4) {
                    activityAdapter = new HomeActivityAdapter(weiboList, SchoolNewActivity.this);
                    lvHome.setAdapter(activityAdapter);
                }
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 with result 31 replaces an edited post. Request 30 either removes a deleted
        // post or replaces a changed one. Each case also writes the change to the SQL cache
        // matching the category.
        switch (requestCode) {
            case 11:
                if (resultCode == 31) {
                    Weibo weibo = (Weibo) data.getParcelableExtra("weibo");
                    // Finds the post through the list's equals-based lookup. The returned Weibo
                    // replaces the entry at the same position.
                    weiboList.set(weiboList.indexOf(weibo), weibo);
                    if (AppLocalCache.getCurrentCategoryId() == 2) {
                        noticeAdapter.notifyDataSetChanged();
                        WeiboInformationSqlHelper.getInstance(this).updateOneWeibo(weibo);
                    }
                    if (AppLocalCache.getCurrentCategoryId() == 4) {
                        activityAdapter.notifyDataSetChanged();
                        WeiboActivitySqlHelper.getInstance(this).updateOneWeibo(weibo);
                    }

                }
                break;
            case 30:
                if (data == null) {
                    return;
                }
                // Nothing to update when no posts are loaded, so the cache write is skipped too.
                if (weiboList == null || weiboList.size() == 0) {
                    return;
                }

                Weibo info = (Weibo) data.getParcelableExtra("weibo");
                if (AppLocalCache.getCurrentCategoryId() == 2) {
                    // A post flagged as deleted leaves both the list and the cache by its weibo
                    // id. Otherwise it replaces its entry only if present, while the cache is
                    // updated either way.
                    if (info.isDel()) {
                        weiboList.remove(info);
                        WeiboInformationSqlHelper.getInstance(this).deleteOneWeibo(info.getWeiboId());
                    } else {
                        int index = weiboList.indexOf(info);
                        if (index != -1) {
                            weiboList.set(index, info);
                        }
                        WeiboInformationSqlHelper.getInstance(this).updateOneWeibo(info);
                    }
                    // Builds an adapter if none exists so the notify call below has a target. This
                    // adapter is not attached to the list view here.
                    if (noticeAdapter == null) {
                        noticeAdapter = new SchoolNewAdapter(weiboList, this);
                    }
                    noticeAdapter.notifyDataSetChanged();
                }
                if (AppLocalCache.getCurrentCategoryId() == 4) {
                    if (info.isDel()) {
                        weiboList.remove(info);
                        WeiboActivitySqlHelper.getInstance(this).deleteOneWeibo(info.getWeiboId());
                    } else {
                        int index = weiboList.indexOf(info);
                        if (index != -1) {
                            weiboList.set(index, info);
                        }
                        WeiboActivitySqlHelper.getInstance(this).updateOneWeibo(info);
                    }
                    if (activityAdapter == null) {
                        activityAdapter = new HomeActivityAdapter(weiboList, this);
                    }
                    activityAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onFeedback(Intent intent) {
        super.onFeedback(intent);
        // Each send/update action is ignored for category 3. For 2 and 4, the shared list changes
        // and the adapter for that category is notified.
        String action = intent.getAction();

        if (action.equals("evvavia.action.sending.common.weibo")) {
            if (AppLocalCache.getCurrentCategoryId() != 3) {
                Weibo model = (Weibo) intent.getParcelableExtra("model");
                // A post being sent is shown first, then the list scrolls to the top.
                weiboList.add(0, model);
                if (AppLocalCache.getCurrentCategoryId() == 2)
                    noticeAdapter.notifyDataSetChanged();
                if (AppLocalCache.getCurrentCategoryId() == 4)
                    activityAdapter.notifyDataSetChanged();
                lvHome.setSelection(0);
            }
        } else if (action.equals("evvavia.action.create.common.weibo.ok")) {
            if (AppLocalCache.getCurrentCategoryId() != 3) {
                // On a successful create, the server's copy replaces the entry added when sending
                // began, matched by equals. Nothing happens if it is not found.
                Weibo model = (Weibo) intent.getParcelableExtra("model");
                int position = weiboList.indexOf(model);
                if (position >= 0) {
                    weiboList.set(position, model);
                }
                if (AppLocalCache.getCurrentCategoryId() == 2)
                    noticeAdapter.notifyDataSetChanged();
                if (AppLocalCache.getCurrentCategoryId() == 4)
                    activityAdapter.notifyDataSetChanged();
            }
        } else if (action.equals("evvavia.action.create.common.weibo.ng")) {
            if (AppLocalCache.getCurrentCategoryId() != 3) {
                // A failed create removes the entry added when sending began.
                Weibo model = (Weibo) intent.getParcelableExtra("model");
                weiboList.remove(model);
                if (AppLocalCache.getCurrentCategoryId() == 2)
                    noticeAdapter.notifyDataSetChanged();
                if (AppLocalCache.getCurrentCategoryId() == 4)
                    activityAdapter.notifyDataSetChanged();
            }
        } else if (action.equals("evvavia.action.updated.one.weibo")) {
            if (AppLocalCache.getCurrentCategoryId() != 3) {
                Weibo model = (Weibo) intent.getParcelableExtra("model");
                if (model.isDel()) {
                    weiboList.remove(model);
                    if (AppLocalCache.getCurrentCategoryId() == 2)
                        noticeAdapter.notifyDataSetChanged();
                    if (AppLocalCache.getCurrentCategoryId() == 4)
                        activityAdapter.notifyDataSetChanged();
                } else {
                    int index = weiboList.indexOf(model);
                    if (index != -1) {
                        weiboList.set(index, model);
                    }
                    if (AppLocalCache.getCurrentCategoryId() == 2)
                        noticeAdapter.notifyDataSetChanged();
                    if (AppLocalCache.getCurrentCategoryId() == 4)
                        activityAdapter.notifyDataSetChanged();
                }
            }
        } else if (action.equals("evvavia.action.new.message.count.changed")) {
            intent.hasExtra("newMessageList");
        } else if (intent.getAction().equals("evvavia.action.change.class.org")) {
            // Reloads only for intents carrying isHomeWorkFragment. The broadcast this activity
            // sends in showOrgListWindow carries isClassFragment instead, so it does not trigger a
            // second reload here.
            if (intent.hasExtra("isHomeWorkFragment")) {
                // Takes the new organization from the session's default rather than from the
                // intent.
                curOrgId = App.getCurrentUser().getDefaultOrgId();
                tvHeaderCenter.setText(App.getCurrentUser().getDefaultOrganization().getShortName());
                loadWeiboCache();

            }
        } else if (intent.getAction().equals("evvavia.action.refresh.classlist")) {
            // These two actions bracket a class list refresh: the waiting view is shown at the
            // start and hidden on success.
            waitingView.show();
        } else if (intent.getAction().equals("evvavia.action.refresh.classlist.success")) {
            waitingView.hide();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_header_center:
                // Stops any running list refresh before the popup opens.
                lvHome.cancelRefreshTask();
                getOrgList();
                break;

            case R.id.btn_create:
                ActivityUtil.startActivity(this, new Intent(this, CreateWeiboAct.class));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the popup with the organizations already held by the session, then fetches a fresh
     * list in the background. The open window keeps showing its own copy.
     */
    private void getOrgList() {
        showOrgListWindow(tvHeaderCenter);
        updateOrgsSliently();
    }

    private void showOrgListWindow(View anchorView) {
        MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
        orgList = App.getCurrentUser().getOrganizations();

        // 弹出popupWindow
        final PopupWindow popupOrgsWindow = new PopupWindow(this);
        // Popup layout holds the organization list plus join and create buttons. Each button
        // dismisses the window and opens its screen with the current user passed under
        // KEY_CURRENT_USER.
        LinearLayout windowView = (LinearLayout) View.inflate(this, R.layout.org_list_window, null);
        ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
        // The adapter gets a separate copy because updateOrgsSliently clears and refills orgList
        // in place. That way the open window's rows and item positions stay fixed.
        final List<Organization> orgs = new ArrayList<Organization>();
        orgs.addAll(orgList);
        OrgListAdapter adapter = new OrgListAdapter(orgs);
        lvOrgList.setAdapter(adapter);
        Button btnJoinOrg = (Button) windowView.findViewById(R.id.btn_apply_join_org);
        btnJoinOrg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupOrgsWindow.dismiss();
                Intent intent = new Intent(SchoolNewActivity.this, JoinOrgAct.class);
                intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
                ActivityUtil.startActivity(SchoolNewActivity.this, intent);
            }
        });
        Button btnCreateOrg = (Button) windowView.findViewById(R.id.btn_apply_create_org);
        btnCreateOrg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupOrgsWindow.dismiss();
                Intent intent = new Intent(SchoolNewActivity.this, CreateOrgAct.class);
                intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
                ActivityUtil.startActivity(SchoolNewActivity.this, intent);
            }
        });
        popupOrgsWindow.setContentView(windowView);

        lvOrgList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the organization that is already the default just closes the window.
                // Otherwise it becomes curOrgId, is stored in the session and AppLocalCache, and
                // the feed is reloaded from the new organization's cache.
                popupOrgsWindow.dismiss();
                Organization org = orgs.get(position);
                if (App.getCurrentUser().getDefaultOrgId() == org.getId()) {
                    return;

                }
                if (orgList.size() != 0) {
                    int orgId = org.getId();
                    SchoolNewActivity.this.curOrgId = orgId;
                    getAppSession().updateCacheUser(orgList, orgId); // 更新App中的登录用户的属性
                    AppLocalCache.saveCurrentOrgId(orgId);
                    // Records the organization change as local, not yet reflected on the server.
                    AppLocalCache.saveServerOrgIdModified(false);
                }

                tvHeaderCenter.setText(org.getShortName());
                loadWeiboCache();
                // Refreshes the new organization's contacts cache in the background.
                retrieveFollowedUsers(org.getId());
                // Tells other screens about the organization change. The isClassFragment extra
                // marks which screen sent it.
                Intent intent = new Intent("evvavia.action.change.class.org");
                intent.putExtra("isClassFragment", "isClassFragment");
                sendBroadcast(intent);
            }
        });
        // Window width is 9/16 of the screen. For a 1080-pixel screen, (1080*9)/16 = 607 pixels in
        // integer division.
        int windowWidth = App.screenWidth * 9 / 16;
        int windwoHeight = 0;
        int viewPagerIndicatorHeight = 45;
        int arrowBGHeight = 22;
        int itemHight = 56;
        int dividerHeight = 28;
        // Estimated height in dp. It adds 28dp per organization beyond two to the fixed 45 + 22 +
        // 56. With 4 organizations: 2*28 + 123 = 179dp, converted to pixels.
        windwoHeight = DensityUtil.dip2px(this, (orgList.size() - 2) * dividerHeight + viewPagerIndicatorHeight
                + arrowBGHeight + itemHight);
        App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
        // If the estimate fits under windowMaxHeight, the window wraps its content. Otherwise it
        // is fixed at the cap so the list scrolls inside it.
        windwoHeight = windwoHeight <= windowMaxHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : windowMaxHeight;
        popupOrgsWindow.setHeight(windwoHeight);
        popupOrgsWindow.setWidth(windowWidth);
        // Setting a background and focus lets the PopupWindow close on outside touches and the
        // back key.
        popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
        popupOrgsWindow.setFocusable(true);

        int arrowHeight = DensityUtil.dip2px(this, 10);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Centres the window horizontally: with a 1080-pixel screen and a 607-pixel window, xPos =
        // 540 - 303 = 237. Vertically, it starts 44dp below the anchor's top, raised by 10dp so
        // its arrow overlaps the header.
        int xPos = (App.screenWidth / 2) - (windowWidth / 2);
        int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;

        popupOrgsWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Fetches the user's organizations off the main thread. On success it stores them in orgList
     * and the session's cached user. Timeout, exception, failure and no-network cases all do
     * nothing, so the cached list simply stays.
     */
    private void updateOrgsSliently() {
        BizDataAsyncTask<Object> task = new BizDataAsyncTask<Object>() {

            @Override
            protected Object doExecute() throws ZYException, BizFailure {
                return OrganizationBiz.retrieveOrganizations();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onExecuteSucceeded(Object result) {
                // orgList is null only if the popup has never opened. Otherwise it is refilled in
                // place so holders of that same list object see the new contents.
                if (SchoolNewActivity.this.orgList == null) {
                    SchoolNewActivity.this.orgList = (List<Organization>) result;
                } else {
                    SchoolNewActivity.this.orgList.clear();
                    SchoolNewActivity.this.orgList.addAll((List<Organization>) result);
                }
                getAppSession().updateCacheUser(orgList);
            }

            @Override
            protected void onOperationTimeout() {

            }

            @Override
            protected void onExecuteException(ZYException exception) {

            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {

            }

            @Override
            protected void onNetworkNotAvailable() {

            }

        };
        task.execute();
    }

    /**
     * Fetches the organization's contact tree and writes it to the contacts cache under the
     * current user and organization id. Both steps happen inside doExecute, off the main thread.
     * The success callback does nothing with the result, so the cache is the only output.
     */
    private void retrieveFollowedUsers(final int organizationId) {
        // The task is kept in a field, and each call replaces the previous reference.
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                int userId = App.getCurrentUser().getId();
                ContactSqlHelper helper = ContactSqlHelper.getInstance(App.getAppContext());
                List<OrgStructNode> result = WeiboBiz.retrieveContacts(organizationId);
                helper.updateContactsCache(result, userId, organizationId);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {

            }
        };
        updateContactsTask.execute();
    }

    /**
     * Binds organizations to popup rows, each showing the short name and an unread badge. Item ids
     * are simply positions.
     */
    private class OrgListAdapter extends BaseAdapter {
        private List<Organization> mOrgs;

        public OrgListAdapter(List<Organization> organizations) {
            this.mOrgs = organizations;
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
            // Reuses rows through the OrgViewHolder tag, so views are looked up only when a row is
            // first inflated.
            OrgViewHolder holder;
            if (convertView == null) {
                holder = new OrgViewHolder();
                convertView = View.inflate(SchoolNewActivity.this, R.layout.org_item_in_window, null);
                holder.tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
                holder.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
                convertView.setTag(holder);
            } else {
                holder = (OrgViewHolder) convertView.getTag();
            }
            Organization org = mOrgs.get(position);
            holder.tvOrgName.setText(org.getShortName());
            // Unread counts come from the message poll thread's shared list of new messages.
            List<BaseMessage> message = MessageCountPollThread.getInstance(SchoolNewActivity.this,
                    30000).getNewMessageList();
            // Adds up unread counts of ACTIVITY and NOTICE messages for this row's organization.
            // Two matching messages with 3 and 2 unread give a badge for 5. The badge's visibility
            // is only set when the message list is non-empty.
            if (message.size() > 0) {
                int msgCount = 0;
                for (BaseMessage bm : message) {
                    if (bm.getOrgId() == org.getId() && (bm.getDataType() == (BaseMessage.DataType.ACTIVITY)
                            || bm.getDataType() == (BaseMessage.DataType.NOTICE))) {
                        msgCount = msgCount + bm.getUnreadCount();
                    }
                }
                if (msgCount > 0) {
                    holder.tvMsgCount.setText(StringUtil.genNewMsgCountString(msgCount));
                    holder.tvMsgCount.setVisibility(View.VISIBLE);
                } else {
                    holder.tvMsgCount.setVisibility(View.GONE);
                }
            }
            // The default organization's row is shown selected and never shows a badge, whatever
            // the count.
            if (org.getId() == App.getCurrentUser().getDefaultOrgId()) {
                holder.tvOrgName.setSelected(true);
                holder.tvMsgCount.setVisibility(View.GONE);
            } else {
                holder.tvOrgName.setSelected(false);
            }
            return convertView;
        }

    }

    /**
     * Row view cache stored as the convertView tag by OrgListAdapter.
     */
    private class OrgViewHolder {
        private TextView tvOrgName;
        private TextView tvMsgCount;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregisters when a receiver has been assigned to the field.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
