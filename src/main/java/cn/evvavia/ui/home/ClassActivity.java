package cn.evvavia.ui.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ClassActivity extends BaseReceiverAct implements
		OnClickListener {
	public static String KEY_CURRENT_USER = "key_current_user";
	/**
	 * Computed once, when the class loads: half the screen height plus 100 dp. With a 1280 px
	 * screen at density 2 it is 640 + 200 = 840 px.
	 */
	private static final int windowMaxHeight = (App.screenHeight / 2)
			+ DensityUtil.dip2px(App.getAppContext(), 100);

	/** 点击显示班级列表的触发按钮 */
	private TextView tvHeaderCenter;

	private List<Organization> orgList;

	private int curOrgId;

	private BroadcastReceiver receiver;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	private List<BaseModel> weiboList;
	private HomeActivityAdapter activityAdapter;
	private HomeInformationAdapter noticeAdapter;
	private Button btnBack;
	private HomeListView lvHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_activity);
		init();
		loadWeiboCache();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		weiboList = new ArrayList<BaseModel>();
		Organization organization = App.getCurrentUser()
				.getDefaultOrganization();

		/*
		 * 退出该界面的按钮
		 */
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		curOrgId = organization.getId();
		tvHeaderCenter.setText(organization.getShortName());

		lvHome = (HomeListView) findViewById(R.id.lv_home);
		noticeAdapter = new HomeInformationAdapter(weiboList,
				this);
		activityAdapter = new HomeActivityAdapter(weiboList,
				this);

		tvHeaderCenter.setOnClickListener(this);

		Button btnCreate = (Button) findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(this);
		lvHome.refreshNew();
	}

	/**
	 * 缓存加载 加载数据
	 */
	private void loadWeiboCache() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// Only category ids 2 and 4 load anything. For any other id weiboList keeps its
				// current contents. The query result replaces weiboList rather than filling it.
				if (AppLocalCache.getCurrentCategoryId() == 2) {
					weiboList = WeiboInformationSqlHelper
							.getInstance(ClassActivity.this)
							.getWeiBoList(curOrgId,
									AppLocalCache.getCurrentCategoryId());
				}

				if (AppLocalCache.getCurrentCategoryId() == 4) {
					weiboList = WeiboActivitySqlHelper
							.getInstance(ClassActivity.this)
							.getWeiBoList(curOrgId,
									AppLocalCache.getCurrentCategoryId());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				waitingView.hide();
				// The adapters are rebuilt here because weiboList was replaced in the background.
				// Adapters created earlier still hold the old list object.
				if (AppLocalCache.getCurrentCategoryId() == 2) {
					noticeAdapter = new HomeInformationAdapter(weiboList,
							ClassActivity.this);
					lvHome.setAdapter(noticeAdapter);
				}
				if (AppLocalCache.getCurrentCategoryId() == 4) {
					activityAdapter = new HomeActivityAdapter(weiboList,
							ClassActivity.this);
					lvHome.setAdapter(activityAdapter);
				}
			};
		}.execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 11 :
				if (resultCode == 31) {
					Weibo changedWeibo = (Weibo) data
							.getParcelableExtra("weibo");
					// The returned weibo must already be in weiboList, matched by equals, for its
					// position to be found.
					weiboList.set(weiboList.indexOf(changedWeibo),
							changedWeibo);
					if (AppLocalCache.getCurrentCategoryId() == 2) {
						noticeAdapter.notifyDataSetChanged();
						WeiboInformationSqlHelper.getInstance(this)
								.updateOneWeibo(changedWeibo);
					}

					if (AppLocalCache.getCurrentCategoryId() == 4) {
						activityAdapter.notifyDataSetChanged();
						WeiboActivitySqlHelper.getInstance(this)
								.updateOneWeibo(changedWeibo);
					}
				}
				break;
			case 30 :
				// Nothing to update when no result was returned or the list is empty.
				if (data == null || weiboList == null
						|| weiboList.size() == 0)
					return;

				Weibo weibo = (Weibo) data.getParcelableExtra("weibo");

				if (AppLocalCache.getCurrentCategoryId() == 2) {
					if (weibo.isDel()) {
						weiboList.remove(weibo);
						WeiboInformationSqlHelper.getInstance(this)
								.deleteOneWeibo(weibo.getWeiboId());
					} else {
						int index = weiboList.indexOf(weibo);
						if (index != -1) {
							weiboList.set(index, weibo);
						}
						WeiboInformationSqlHelper.getInstance(this)
								.updateOneWeibo(weibo);
					}
					// Makes sure an adapter exists over the current list before notifying.
					if (noticeAdapter == null) {
						noticeAdapter = new HomeInformationAdapter(
								weiboList, this);
					}

					noticeAdapter.notifyDataSetChanged();
				}

				if (AppLocalCache.getCurrentCategoryId() == 4) {
					if (weibo.isDel()) {
						weiboList.remove(weibo);
						WeiboActivitySqlHelper.getInstance(this)
								.deleteOneWeibo(weibo.getWeiboId());
					} else {
						int index = weiboList.indexOf(weibo);
						if (index != -1) {
							weiboList.set(index, weibo);
						}
						WeiboActivitySqlHelper.getInstance(this)
								.updateOneWeibo(weibo);
					}
					if (activityAdapter == null) {
						activityAdapter = new HomeActivityAdapter(
								weiboList, this);
					}

					activityAdapter.notifyDataSetChanged();
				}

				break;
			default :
				break;
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);

		String action = intent.getAction();
		if (action.equals("evvavia.action.sending.common.weibo")) {
			// Broadcasts about weibos are ignored while category 3 is current.
			if (AppLocalCache.getCurrentCategoryId() != 3) {
				Weibo result = (Weibo) intent.getParcelableExtra("model");
				// A weibo being sent is shown at the top straight away, and the list scrolls to
				// it.
				weiboList.add(0, result);
				if (AppLocalCache.getCurrentCategoryId() == 2) {
					noticeAdapter.notifyDataSetChanged();
				}
				if (AppLocalCache.getCurrentCategoryId() == 4) {
					activityAdapter.notifyDataSetChanged();
				}
				lvHome.setSelection(0);
				return;
			}
		} else if (action.equals("evvavia.action.create.common.weibo.ok")) {
			if (AppLocalCache.getCurrentCategoryId() != 3) {
				Weibo result = (Weibo) intent.getParcelableExtra("model");
				// On success the entry added while sending is replaced by the server copy, if
				// equals finds it. The draft is cleared either way.
				int index = weiboList.indexOf(result);
				AppLocalCache.saveWeiboDraft("");
				if (index >= 0)
					weiboList.set(index, result);

				if (AppLocalCache.getCurrentCategoryId() == 2) {
					noticeAdapter.notifyDataSetChanged();
				}
				if (AppLocalCache.getCurrentCategoryId() == 4) {
					activityAdapter.notifyDataSetChanged();
				}

			}
		} else if (action.equals("evvavia.action.create.common.weibo.ng")) {
			if (AppLocalCache.getCurrentCategoryId() != 3) {
				Weibo result = (Weibo) intent.getParcelableExtra("model");
				// On failure the entry added while sending is removed again.
				weiboList.remove(result);

				if (AppLocalCache.getCurrentCategoryId() == 2) {
					noticeAdapter.notifyDataSetChanged();
				}
				if (AppLocalCache.getCurrentCategoryId() == 4) {
					activityAdapter.notifyDataSetChanged();
				}
			}
		} else if (action.equals("evvavia.action.updated.one.weibo")) {
			if (AppLocalCache.getCurrentCategoryId() != 3) {
				Weibo ms = intent.getParcelableExtra("model");
				// A deleted weibo is dropped from the list. Otherwise the stored copy is replaced
				// and the comment draft cleared.
				if (ms.isDel()) {
					weiboList.remove(ms);
					if (AppLocalCache.getCurrentCategoryId() == 2) {
						noticeAdapter.notifyDataSetChanged();
					}
					if (AppLocalCache.getCurrentCategoryId() == 4) {
						activityAdapter.notifyDataSetChanged();
					}
				} else {
					int index = weiboList.indexOf(ms);
					AppLocalCache.saveWeiboCommentDraft("");
					if (index != -1) {
						weiboList.set(index, ms);
					}
					if (AppLocalCache.getCurrentCategoryId() == 2) {
						noticeAdapter.notifyDataSetChanged();
					}
					if (AppLocalCache.getCurrentCategoryId() == 4) {
						activityAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (action.equals("evvavia.action.new.message.count.changed")) {
			if (intent.hasExtra("newMessageList")) {
				intent.getParcelableArrayListExtra("newMessageList");
			}
			return;
		} else if (action.equals("evvavia.action.refresh.classlist")) {
			waitingView.show();
		} else if (action.equals("evvavia.action.refresh.classlist.success")) {
			waitingView.hide();
		} else if (action.equals("evvavia.action.change.class.org")) {
			// Follows a class change made elsewhere: it re-reads the default organization, then
			// reloads the list for it.
			if (intent.hasExtra("isHomeWorkFragment")) {
				curOrgId = App.getCurrentUser().getDefaultOrgId();
				tvHeaderCenter.setText(App.getCurrentUser()
						.getDefaultOrganization().getShortName());

				loadWeiboCache();
			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btn_back :
				finishWithAnim();
				break;
			case R.id.tv_header_center :
				// Any running list refresh is stopped before the organization picker opens.
				lvHome.cancelRefreshTask();
				getOrgList();
				break;
			case R.id.btn_create :
				Intent intent = new Intent(ClassActivity.this,
						CreateWeiboAct.class);
				ActivityUtil.startActivity(this, intent);
				break;
			default :
				break;
		}
	}

	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
		// The popup opens at once with the cached organizations. The server list only updates
		// orgList and the session cache afterwards; it does not change the popup already shown.
		updateOrgsSliently();
	}

	private void showOrgListWindow(View view) {

		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		orgList = App.getCurrentUser().getOrganizations();
		final PopupWindow popupOrgsWindow = new PopupWindow(this);

		LinearLayout windowView = (LinearLayout) View.inflate(this,
				R.layout.org_list_window, null);

		ListView lvOrgList = (ListView) windowView
				.findViewById(R.id.lv_org_list);
		// The popup works on a snapshot of orgList. updateOrgsSliently clears and refills orgList
		// in place while the popup may be open, so positions in item clicks stay consistent with
		// the rows shown.
		final List<Organization> orgs = new ArrayList<Organization>();
		orgs.addAll(orgList);
		lvOrgList.setAdapter(new OrgListAdapter(orgs));

		Button btnJoinOrg = (Button) windowView
				.findViewById(R.id.btn_apply_join_org);
		btnJoinOrg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupOrgsWindow.dismiss();
				Intent i = new Intent(ClassActivity.this, JoinOrgAct.class);
				i.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(ClassActivity.this, i);
			}
		});

		Button btnCreateOrg = (Button) windowView
				.findViewById(R.id.btn_apply_create_org);
		btnCreateOrg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupOrgsWindow.dismiss();
				Intent i = new Intent(ClassActivity.this, CreateOrgAct.class);
				i.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(ClassActivity.this, i);
			}
		});

		popupOrgsWindow.setContentView(windowView);

		lvOrgList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						popupOrgsWindow.dismiss();

						Organization selectedOrg = orgs.get(position);

						// Picking the organization that is already the default only dismisses the
						// popup.
						if (App.getCurrentUser().getDefaultOrgId() == selectedOrg
								.getId()) {
							return;
						}
						lvHome.refreshNew();
						// The session and the saved current org id only change when there are
						// cached organizations. The header and list below are updated regardless.
						if (orgList.size() != 0) {
							int selectedOrgId = selectedOrg.getId();

							// curOrgId must be set before loadWeiboCache below, because the
							// background query reads it.
							curOrgId = selectedOrgId;
							getAppSession().updateCacheUser(orgList, selectedOrgId);

							AppLocalCache.saveCurrentOrgId(selectedOrgId);
							AppLocalCache.saveServerOrgIdModified(false);
						}

						tvHeaderCenter.setText(selectedOrg.getShortName());

						// Interval argument is 30,000 ms, i.e. 30 s. The returned instance is not
						// kept here.
						MessageCountPollThread.getInstance(ClassActivity.this,
								1000 * 30);

						loadWeiboCache();

						retrieveFollowedUsers(selectedOrg.getId());

						Intent intent = new Intent(
								"evvavia.action.change.class.org");
						// Marks the broadcast as coming from this screen. onFeedback here reacts
						// only to the "isHomeWorkFragment" extra, so this activity does not reload
						// on its own broadcast.
						intent.putExtra("isClassFragment", "isClassFragment");
						sendBroadcast(intent);

					}
				});

		// Integer math, popup is 9/16 of screen width. With 720 px that is 405 px.
		int windowWidth = 9 * (App.screenWidth) / 16;

		// Height is estimated in dp as 45 + 22 + 56 plus 28 per organization beyond the second,
		// then converted to px. With 4 organizations that is 45 + 22 + 2 * 28 + 56 = 179 dp. With
		// 1 organization it is 95 dp.
		int windwoHeight = DensityUtil.dip2px(this, 45 + 22
				+ (orgList.size() - 2) * 28 + 56);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight="
				+ windowMaxHeight);
		// A list that fits under the cap is left to WRAP_CONTENT so the popup hugs its rows. A
		// longer list is clamped to windowMaxHeight, and the ListView scrolls inside it.
		if (windwoHeight <= windowMaxHeight)
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		else
			windwoHeight = windowMaxHeight;

		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		// 风格
		popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));

		popupOrgsWindow.setFocusable(true);
		int arrowHeight = DensityUtil.dip2px(this, 10);
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// 水平居中，显示在标题栏下方
		int xPos = (App.screenWidth / 2) - windowWidth / 2;
		// Places the popup 44 dp below the header view's top, raised by the 10 dp arrow so the
		// arrow overlaps the header's bottom edge.
		int yPos = (int) (location[1] + DensityUtil.dip2px(this, 44) - arrowHeight);

		popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);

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
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = View.inflate(ClassActivity.this,
						R.layout.org_item_in_window, null);

				holder.tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);

				holder.tvMsgCount = (TextView) convertView
						.findViewById(R.id.tv_msg_count);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Organization org = mOrgs.get(position);

			holder.tvOrgName.setText(org.getShortName());

			MessageCountPollThread thread = MessageCountPollThread.getInstance(
					ClassActivity.this, 1000 * 30);

			List<BaseMessage> message_list = thread.getNewMessageList();

			if (message_list.size() > 0) {

				int actvity_count = 0;
				int notice_count = 0;
				for (BaseMessage bm : message_list) {
					// Unread counts are summed per organization and split by type. Other data
					// types are not counted.
					if (bm.getOrgId() == org.getId()) {
						if (bm.getDataType() == BaseMessage.DataType.ACTIVITY) {
							actvity_count += bm.getUnreadCount();
						} else if (bm.getDataType() == BaseMessage.DataType.NOTICE) {
							notice_count += bm.getUnreadCount();
						}
					}
				}
				// The badge shows activity counts in category 4 and notice counts in category 2.
				if (AppLocalCache.getCurrentCategoryId() == 4) {
					if (actvity_count > 0) {
						holder.tvMsgCount.setText(StringUtil
								.genNewMsgCountString(actvity_count));
						holder.tvMsgCount.setVisibility(View.VISIBLE);
					} else {
						holder.tvMsgCount.setVisibility(View.GONE);
					}
				} else if (AppLocalCache.getCurrentCategoryId() == 2) {
					if (notice_count > 0) {
						holder.tvMsgCount.setText(StringUtil
								.genNewMsgCountString(notice_count));
						holder.tvMsgCount.setVisibility(View.VISIBLE);
					} else {
						holder.tvMsgCount.setVisibility(View.GONE);
					}
				}
			}

			// This runs after the count logic, so the default organization's row never shows a
			// badge, even when it has unread items.
			if (org.getId() == App.getCurrentUser().getDefaultOrgId()) {
				holder.tvOrgName.setSelected(true);
				holder.tvMsgCount.setVisibility(View.GONE);
			} else {
				holder.tvOrgName.setSelected(false);
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private TextView tvMsgCount;
		private TextView tvOrgName;
	}

	private void retrieveFollowedUsers(final int orgId) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				// Contacts for the chosen organization are fetched and written to the local cache
				// off the UI thread. Nothing on screen uses the result.
				int idcard = App.getCurrentUser().getId();
				ContactSqlHelper helper = ContactSqlHelper
						.getInstance(App.getAppContext());
				List<OrgStructNode> list = WeiboBiz.retrieveContacts(orgId);
				helper.updateContactsCache(list, idcard, orgId);
				return list;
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

	/**
	 * 取机构列表
	 */
	private void updateOrgsSliently() {
		new BizDataAsyncTask<Object>() {

			@Override
			protected Object doExecute() throws ZYException, BizFailure {

				return OrganizationBiz.retrieveOrganizations();
			}

			@Override
			protected void onExecuteSucceeded(Object result) {
				// orgList is refilled in place so that any holder of the same list sees the new
				// entries. Errors, timeouts and no-network are ignored, leaving the cached list as
				// it was.
				if (orgList == null) {
					orgList = (List<Organization>) result;
				} else {
					orgList.clear();
					orgList.addAll((List<Organization>) result);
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
			protected void onNetworkNotAvailable() {
			}

			@Override
			protected void onOperationTimeout() {
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
