/*
 * Shows the members of the current organization whose user type is "P" as an address book, grouped
 * under sorted category headers, with a search box and a touchable letter index bar.
 * retrieveFollowedUsers loads employees from a local contact cache in the background, downloading
 * from the server first when refreshing or when the cache is empty. On success it removes the
 * current user, builds allMemberItemList, and copies that into curMemberItemList, which the list
 * adapter shares. It then rebuilds the index bar. Searching refills curMemberItemList, and
 * switching organization through the header popup or a broadcast reloads everything.
 */
package cn.evvavia.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.ContactSqlHelper;
import cn.evvavia.model.Employee;
import cn.evvavia.model.MemberItem;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.Organization;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.ui.image.ImageHolder;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParentsAddressAct extends BaseReceiverAct implements
		View.OnClickListener
{
	
	public static String KEY_CURRENT_USER = "key_current_user";
	
	/**
	 * Upper bound for the organization popup's height: half the screen height plus 100dp. It is
	 * computed once, when the class loads, from App's screen size.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2
			+ DensityUtil.dip2px(App.getAppContext(), 100);
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;
	
	private EditText edtSearch;
	
	private WaitingView waitingView;
	
	private ListView lvMemberList;
	
	private AddressBookAdapter adapter;
	
	/**
	 * Full display list: each category header followed by its members. It is rebuilt after every
	 * successful load and is the source that searches filter from.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	
	/**
	 * The adapter holds this exact list object. It must be changed in place with clear/addAll and
	 * then notifyDataSetChanged, never reassigned, or the list view stops seeing updates.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	
	/**
	 * Category names in the order their headers appear in curMemberItemList. Both the index bar's
	 * labels and the touch-to-category mapping index into this list.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	
	/**
	 * Written on the background thread in doExecute and read on the UI thread in
	 * onExecuteSucceeded.
	 */
	private List<Employee> allEmps;
	
	private TextView tvHeader;
	
	private LinearLayout llPyActionBar;
	
	private TextView tvPyName;
	
	private Organization curOrg;
	
	private LinearLayout.LayoutParams pyItemLp;
	
	/**
	 * Height of one index entry: pyActionBarHeight divided by the number of categories.
	 */
	private float pyItemHeight;
	
	/**
	 * Window height minus 158dp, taken as the usable height of the index bar.
	 */
	private float pyActionBarHeight;
	
	/**
	 * Snapshot taken when the popup opens; the popup's click handler indexes into it by row
	 * position.
	 */
	private List<Organization> orgList;
	
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_act);
		
		// Only the update-current-org action is handled here. Intents with the other registered
		// action reach onReceive but change nothing.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (intent.getAction().equals(
						"evvavia.action.update_current_org"))
				{
					// orgId falls back to 0 when the extra is absent. If no matching organization
					// is found, curOrg and the header stay as they are, but a forced reload still
					// runs for that id.
					int orgId = intent.getIntExtra("orgId", 0);
					Organization org = App.getCurrentUser().findOrganization(orgId);
					if (org != null)
					{
						curOrg = org;
						tvHeader.setText(org.getShortName());
					}
					retrieveFollowedUsers(true, orgId);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.update_current_org");
		filter.addAction("evvavia.action.address.change.org");
		registerReceiver(receiver, filter);
		
		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		
		// The adapter is given curMemberItemList by reference, so later in-place edits of that
		// list show up after notifyDataSetChanged.
		adapter = new AddressBookAdapter(curMemberItemList, this);
		lvMemberList.setAdapter(adapter);
		
		edtSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Filters synchronously on every text change, working from the in-memory
				// allMemberItemList.
				searchMember(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		tvHeader = (TextView) findViewById(R.id.tv_header_center);
		// Falls back to the first organization; this requires the user to belong to at least one,
		// since get(0) on an empty list throws.
		curOrg = App.getCurrentUser().getDefaultOrganization();
		if (curOrg == null)
		{
			curOrg = App.getCurrentUser().getOrganizations().get(0);
		}
		tvHeader.setText(curOrg.getShortName());
		tvHeader.setOnClickListener(this);
		
		// Must run before the first load so that llPyActionBar and pyActionBarHeight are set when
		// onExecuteSucceeded rebuilds the bar.
		initPyActionBar();
		
		retrieveFollowedUsers(false, curOrg.getId());
	}
	
	/**
	 * 按关键字过滤成员，关键字为空时显示全部
	 *
	 * @param key
	 */
	private void searchMember(String key)
	{
		// An empty key restores the full list, headers included. Otherwise only employees passing
		// isMatched are kept and every header is dropped. With no headers left, updateView finds
		// no match while a key is set, and the list does not scroll.
		if (key.trim().equals(""))
		{
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		}
		else
		{
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList)
			{
				if (!item.isCategory())
				{
					if (item.getEmployee().isMatched(key))
					{
						members.add(item);
					}
				}
			}
			
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化拼音索引栏
	 */
	private void initPyActionBar()
	{
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		// Zero height with weight 1 makes every letter view share the bar's height equally, which
		// the touch mapping in updateView assumes.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;
		
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight
				- DensityUtil.dip2px(getBaseContext(), 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		
		llPyActionBar.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN shows the large letter overlay and the bar background. MOVE only updates
				// the letter and scroll position. UP and any other action, such as a cancel, hide
				// the overlay again.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						float y = event.getY();
						updateView(y);
						tvPyName.setVisibility(View.VISIBLE);
						llPyActionBar
								.setBackgroundResource(R.drawable.py_action_bar_bg);
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						float y = event.getY();
						updateView(y);
						break;
					}
					case MotionEvent.ACTION_UP:
					{
						tvPyName.setVisibility(View.GONE);
						llPyActionBar
								.setBackgroundResource(R.drawable.transparent_image);
						break;
					}
					default:
					{
						tvPyName.setVisibility(View.GONE);
						llPyActionBar
								.setBackgroundResource(R.drawable.transparent_image);
						break;
					}
				}
				
				// Consuming the DOWN event is what keeps MOVE and UP events coming to this
				// listener.
				return true;
			}
		});
	}
	
	/**
	 * 加载指定组织的通讯录
	 *
	 * @param forUpdate 为true时先从服务器刷新缓存
	 */
	private void retrieveFollowedUsers(final boolean forUpdate,
			final int orgId)
	{
		// Each call builds a new task and overwrites the field; earlier tasks are not cancelled
		// here.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure
			{
				int userId = App.getCurrentUser().getId();
				List<OrgStructNode> result = null;
				ContactSqlHelper helper = ContactSqlHelper
						.getInstance(App.getAppContext());
				// A forced update always downloads first and rewrites the cache for this user and
				// organization.
				if (forUpdate)
				{
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
				}
				
				// The list is always read back from the cache, so both paths produce allEmps from
				// the same source.
				allEmps = helper.getEmployeeList(userId, orgId);
				
				// 如果缓存表中无数据，则下载
				if (allEmps.size() == 0 && !forUpdate)
				{
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				// result stays null when the data came only from the cache; onExecuteSucceeded
				// ignores it and works from allEmps.
				return result;
			}
			
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				waitingView.hide();
			}
			
			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result)
			{
				// Order matters. The current user is removed before items are built. The category
				// list is read from curMemberItemList only after it has been refilled. The item
				// height is computed only after the category count is known.
				removeMyselfFromAllEmpList();
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				adapter.notifyDataSetChanged();
				
				if (forUpdate)
				{
					// A forced refresh discards any previous selection, because member data may
					// have changed.
					curSelectedMemberItemList.clear();
				}
				
				updateCurExistPyList();
				updatePyActionBarView();
				// With no categories, the float division gives infinity. updateView then maps
				// every touch to index 0, finds no name, and leaves the list unscrolled.
				updatepyItemHeight();
			}
		};
		updateContactsTask.execute();
	}
	
	private void removeMyselfFromAllEmpList()
	{
		// Uses the iterator's remove so that entries can be deleted during traversal without a
		// ConcurrentModificationException. Every entry with the current user's id is removed, not
		// just the first one.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext())
		{
			Employee emp = itor.next();
			if (emp.getId() == App.getCurrentUser().getId())
			{
				itor.remove();
			}
		}
	}
	
	/**
	 * 更新当前存在的拼音名
	 */
	private void updateCurExistPyList()
	{
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList)
		{
			if (item.isCategory())
			{
				curExistYpList.add(item.getCategoryName());
			}
		}
	}
	
	/**
	 * 更新项高度
	 */
	private void updatepyItemHeight()
	{
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}
	
	/**
	 * 重建拼音索引栏
	 */
	private void updatePyActionBarView()
	{
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList)
		{
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			// The shared pyItemLp gives each label weight 1, so the labels split the bar's height
			// evenly.
			llPyActionBar.addView(tv, pyItemLp);
		}
	}
	
	private List<MemberItem> genMemberItemList()
	{
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps)
		{
			// Only non-null employees with user type "P" are listed.
			if(emp != null && emp.getUserType().equals("P"))
			{
				String key = emp.getCategoryString();
				// Employees whose category string is null or empty are left out entirely and get
				// no header.
				if (key != null && key.length() != 0)
				{
					if (map.containsKey(key))
					{
						map.get(key).add(new MemberItem(emp));
					}
					else
					{
						map.put(key, new ArrayList<MemberItem>());
						map.get(key).add(new MemberItem(emp));
					}
				}
			}
		}
		
		// HashMap keys have no defined order, so they are sorted by natural String order. Example:
		// keys {"W","A","L"} become A, L, W. Each header is followed by its members in allEmps
		// order.
		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for (Object string : objects)
		{
			categorys.add((String) string);
		}
		
		Collections.sort(categorys);
		
		for (String categoryName : categorys)
		{
			// The String constructor makes a header item, as opposed to the Employee constructor
			// used for member rows.
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		
		return memberItems;
	}
	
	/**
	 * 根据触摸位置更新组态
	 *
	 * @param y
	 */
	private void updateView(float y)
	{
		// Maps the touch y to a letter index. With pyItemHeight 50: y=130 gives 2.6, truncated
		// to 2; y=30 gives 0.6, truncated to 0. Negative results are clamped to 0.
		int i = (int) (y / pyItemHeight);
		if (i < 0)
		{
			i = 0;
		}
		
		String name = "";
		// A touch below the last entry leaves name empty. The overlay then keeps its previous
		// letter and nothing scrolls.
		if (i < curExistYpList.size())
		{
			name = curExistYpList.get(i);
		}
		
		if (!name.equals(""))
		{
			tvPyName.setText(name);
		}
		
		int selection = -1;
		// Category names come from unique map keys, so at most one header matches.
		for (int index = 0; index < curMemberItemList.size(); index++)
		{
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory())
			{
				if (item.getCategoryName().equals(name))
				{
					selection = index;
				}
			}
		}
		
		if (selection != -1)
		{
			lvMemberList.setSelection(selection);
		}
	}
	
	/**
	 *
	 * @param users
	 */
	private void createPlMessage(ArrayList<User> users)
	{
		// 生成一个负数的唯一ID作为虚拟组ID
		int plMsgId = StringUtil.genMinusUniqueId();
		// The group cache id is set to the same generated id as the message itself.
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(users);
		plMsg.setOrgId(curOrg.getId());
		plMsg.setOrgName(curOrg.getShortName());
		
		// 用户大于1，则确定为群聊
		if (users.size() > 1)
		{
			plMsg.setType(2);
		}
		else
		{
			// A single-user conversation is type 1 and is passed to the letter list screen under
			// the "pl_group" extra. The adapter's only caller here always passes exactly one user.
			plMsg.setType(1);
			Intent i = new Intent(ParentsAddressAct.this,
					PersonalLetterListAct.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(this, i);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (receiver != null)
		{
			// The guard matches registration in onCreate; receiver is null only if onCreate failed
			// before it was assigned.
			unregisterReceiver(receiver);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
			{
				finishWithAnim();
				break;
			}
			case R.id.tv_header_center:
			{
				showOrgListWindow(v);
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	private void showOrgListWindow(View view)
	{
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		orgList = App.getCurrentUser().getOrganizations();
		final PopupWindow popupOrgsWindow = new PopupWindow(this);
		LinearLayout windowView = (LinearLayout) View.inflate(this,
				R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView
				.findViewById(R.id.lv_org_list);
		// The adapter gets a copy, but the click handler reads orgList. Both have the same order,
		// so positions line up.
		List<Organization> orgs = new ArrayList<Organization>();
		orgs.addAll(orgList);
		
		lvOrgList.setAdapter(new OrgListAdapter(orgs));
		
		popupOrgsWindow.setContentView(windowView);
		
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
			{
				popupOrgsWindow.dismiss();
				Organization selectedOrg = orgList.get(position);
				// Picking the already current organization only closes the popup.
				if (!selectedOrg.equals(curOrg))
				{
					curOrg = selectedOrg;
					tvHeader.setText(selectedOrg.getShortName());
					// Switching organizations reads the cache first (forUpdate false) and
					// downloads only if the cache is empty.
					retrieveFollowedUsers(false, curOrg.getId());
				}
			}
		});
		
		int windowWidth = App.screenWidth * 9 / 16;
		// Estimated height in dp from the organization count. For example, 4 organizations give
		// (4-2)*28+45+22+56 = 179dp. If that exceeds windowMaxHeight the cap is used; otherwise
		// the popup wraps its content.
		int windwoHeight = DensityUtil.dip2px(this,
				(orgList.size() - 2) * 28 + 45 + 22 + 56);
		// 当高度过高时固定它的最大值
		if (windwoHeight > windowMaxHeight)
		{
			windwoHeight = windowMaxHeight;
		}
		else
		{
			windwoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		
		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		popupOrgsWindow.setFocusable(true);
		
		int arrowHeight = DensityUtil.dip2px(this, 10);
		// x及y均是相对于屏幕的坐标系
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centers the popup horizontally. Vertically it starts 44dp below the header's top, raised
		// by the 10dp arrow. Example at density 2 with the header at y=50px: 50+88-20 = 118px.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;
		popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	/**
	 * Reads straight from the list passed in, which is curMemberItemList, so it never keeps its
	 * own copy.
	 */
	public class AddressBookAdapter extends BaseAdapter
	{
		private List<MemberItem> memberItemList;
		
		private Context context;
		
		public AddressBookAdapter(List<MemberItem> memberItemList,
				Context context)
		{
			super();
			this.memberItemList = memberItemList;
			this.context = context;
		}
		
		public int getCount()
		{
			return memberItemList.size();
		}
		
		public Object getItem(int position)
		{
			return memberItemList.get(position);
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Recycled rows may switch between header and member. Each bind therefore sets the
		 * visibility of both parts and reassigns the background.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MemberItemViewHolder vh;
			if (convertView == null)
			{
				convertView = View.inflate(context,
						R.layout.address_book_item, null);
				vh = new MemberItemViewHolder();
				
				vh.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				
				vh.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				vh.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
				vh.inSendPrivateLetter = (ImageView) convertView
						.findViewById(R.id.iv_send_private_letter);
				vh.tvExtraAttr = (TextView) convertView
						.findViewById(R.id.tv_extra_attr);
				
				convertView.setTag(vh);
			}
			else
			{
				vh = (MemberItemViewHolder) convertView.getTag();
			}
			final MemberItem memberItem = memberItemList.get(position);
			if (memberItem.isCategory())
			{
				vh.tvCategoryModule.setVisibility(View.VISIBLE);
				vh.tvCategoryModule.setText(memberItem.getCategoryName());
				// Resource 0 clears the selector background a previous member binding may have set
				// on this recycled view.
				convertView.setBackgroundResource(0);
				vh.llMemberModule.setVisibility(View.GONE);
			}
			else
			{
				vh.tvCategoryModule.setVisibility(View.GONE);
				vh.llMemberModule.setVisibility(View.VISIBLE);
				
				ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee()
						.getUserface());
				vh.tvName.setText(memberItem.getEmployee().getName());
				int sex = memberItem.getEmployee().getSex();
				// Sex 0 shows the female icon, 1 the male icon, and any other value a transparent
				// image so that a recycled row shows no stale icon.
				if(sex == 0)
				{
					vh.ivSex.setImageResource(R.drawable.female);
				}
				else if(sex == 1){
					vh.ivSex.setImageResource(R.drawable.male);
				}
				else{
					vh.ivSex.setImageResource(R.drawable.transparent_image);
				}
				
				vh.ivPhone.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MobclickAgent
								.onEvent(ParentsAddressAct.this, UmengEventKey.CALL);
						// ACTION_DIAL opens the dialer with the trimmed mobile number filled in;
						// it does not place the call itself.
						Intent phoneIntent = new Intent(
								"android.intent.action.DIAL",
								Uri.parse("tel:" + memberItem.getEmployee().getMobile().trim()));
						startActivity(phoneIntent);
					}
				});
				
				vh.inSendPrivateLetter.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MobclickAgent
								.onEvent(ParentsAddressAct.this,
										UmengEventKey.SEND_PRIVATELETTER);
						ArrayList<User> users = new ArrayList<User>();
						Employee emp = memberItem.getEmployee();
						// Wraps the single employee as a User, so createPlMessage takes the
						// one-to-one branch.
						users.add(new User(emp.getId(), emp.getName(),
								emp.getUserface()));
						createPlMessage(users);
					}
				});
				
				vh.tvExtraAttr.setText(memberItem.getEmployee()
						.getExtraAttr());
				
				convertView
						.setBackgroundResource(R.drawable.topic_item_selector);
				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CommonOperation.showUserInfo(memberItem.getEmployee()
								.getId(), memberItem.getEmployee().getName(),
								context);
					}
				});
			}
			
			return convertView;
		}
		
		private class MemberItemViewHolder
		{
			TextView tvCategoryModule;
			
			LinearLayout llMemberModule;
			
			ImageView ivAvatar;
			
			TextView tvName;
			
			ImageView ivSex;
			
			ImageView ivPhone;
			
			ImageView inSendPrivateLetter;
			
			TextView tvExtraAttr;
		}
	}
	
	private class OrgListAdapter extends BaseAdapter
	{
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			OrgViewHolder holder;
			if (convertView == null)
			{
				holder = new OrgViewHolder();
				convertView = View.inflate(ParentsAddressAct.this,
						R.layout.org_item_in_window, null);
				holder.tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (OrgViewHolder) convertView.getTag();
			}
			
			Organization org = mOrgs.get(position);
			holder.tvOrgName.setText(org.getShortName());
			// Matching by id rather than by object marks the current organization as selected in
			// the popup.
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
	 * Caches the name view of a popup row so that recycled rows skip findViewById.
	 */
	private class OrgViewHolder
	{
		private TextView tvOrgName;
	}
}
