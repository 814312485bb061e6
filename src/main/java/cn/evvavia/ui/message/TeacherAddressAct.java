/*
 * Shows the current organization's members as an address book, split into a teacher list and a
 * parent list by user type, with a search box and an A–Z index bar for jumping to sections.
 * retrieveFollowedUsers refreshes a local contact cache for the user and organization through
 * WeiboBiz, then reads employees back from that cache into allEmps. On success, genMemberItemList
 * turns allEmps into category headers, each followed by its members, and stores them in
 * allMemberItemList; a copy goes into curMemberItemList, the very list the adapter renders. A
 * placeholder entry named "服务号" is put at position 0 whenever the full list is shown, and the
 * adapter draws it as a service row. Choosing another organization, from the header popup or from
 * a broadcast, reloads everything for that organization id.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

public class TeacherAddressAct extends BaseReceiverAct implements
		OnClickListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
	 */
	private BroadcastReceiver receiver;
	public static String KEY_CURRENT_USER = "key_current_user";
	/**
	 * 1 keeps employees whose user type is "T"; any other value keeps type "P". The teacher and
	 * parent buttons set 1 or 0 before regrouping.
	 */
	private int type = 1;

	private EditText edtSearch;
	// 教师页面
	private View teacherView;
	// 家长页面
	private View parentView;
	// 教师按钮
	private Button mteacherButton;
	// 家长按钮
	private Button mpareentButton;
	private RadioGroup mGroup;
	private WaitingView waitingView;

	private AddressBookAdapter adapter;
	private ListView lvMemberList;
	// 表头展示
	private TextView tvHeader;
	// 所有的用户列表
	private List<Employee> allEmps;
	/**
	 * Organization whose contacts are shown; also used for the header text, the highlighted row in
	 * the popup and the org fields of new private letters.
	 */
	private Organization curOrg;
	// 展示组织列表Window的最大高度
	private static final int windowMaxHeight = App.screenHeight / 2
			+ DensityUtil.dip2px(App.getAppContext(), 100);

	/**
	 * Full grouped list for the current type, without the service placeholder; searches filter
	 * from here.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * This same instance is handed to the adapter, so it is only ever cleared and refilled in
	 * place before notifyDataSetChanged; assigning a new list would leave the adapter showing the
	 * old one.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Names of the category headers present in the shown list, rebuilt after each load or type
	 * switch.
	 */
	private List<String> curExistYpList = new ArrayList<String>();

	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	/**
	 * The 26 index letters; their count also splits the bar height into one touch row per letter.
	 */
	private String[] strPY = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };

	/**
	 * Set once in initPyActionBar to the window height minus 158 dp.
	 */
	private float pyActionBarHeight;
	/**
	 * Height of one letter row; it stays 0 until updatepyItemHeight runs after the first
	 * successful load or type switch.
	 */
	private float pyItemHeight;
	/**
	 * Shared by every letter view: zero height with weight 1, so the letters split the bar height
	 * evenly.
	 */
	private LinearLayout.LayoutParams pyItemLp;

	/**
	 * Snapshot of the user's organizations taken when the popup opens; item clicks index into it
	 * by position.
	 */
	private List<Organization> orgList;

	/**
	 * Binds the views, registers for organization-change broadcasts, picks the starting
	 * organization and starts the first forced contact load. It falls back to the first
	 * organization when there is no default, so the user must belong to at least one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_book_act);
		// 注册广播
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only this action reloads. The second action registered below also reaches
				// onReceive and does nothing. A missing extra gives orgId 0; when no organization
				// matches, the header and curOrg keep their values but the reload still runs with
				// that id.
				if ((intent.getAction()
						.equals("evvavia.action.update_current_org"))) {
					int orgId = intent.getIntExtra("orgId", 0);
					Organization org = App.getCurrentUser().findOrganization(orgId);
					if (org != null) {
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

		teacherView = (View) this.findViewById(R.id.view_teacher);
		parentView = (View) this.findViewById(R.id.view_parent);
		mpareentButton = (Button) this.findViewById(R.id.btn_parent);
		mteacherButton = (Button) this.findViewById(R.id.btn_teacher);
		mpareentButton.setOnClickListener(this);
		mteacherButton.setOnClickListener(this);
		mGroup = (RadioGroup) this.findViewById(R.id.group_address);
		// The teacher tab starts checked to match the initial type of 1.
		mGroup.check(R.id.btn_teacher);
		teacherView.setVisibility(View.VISIBLE);
		mGroup.setOnClickListener(this);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		adapter = new AddressBookAdapter(curMemberItemList, this);
		lvMemberList.setAdapter(adapter);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on every keystroke, using the trimmed text.
				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvHeader = (TextView) findViewById(R.id.tv_header_center);
		curOrg = App.getCurrentUser().getDefaultOrganization();
		if (curOrg == null) {
			curOrg = App.getCurrentUser().getOrganizations().get(0);
		}
		tvHeader.setText(curOrg.getShortName());
		tvHeader.setOnClickListener(this);

		initPyActionBar();
		retrieveFollowedUsers(true, curOrg.getId());
	}

	/**
	 * An empty key restores the full list with the service placeholder in front. Otherwise it
	 * keeps only member items whose employee matches the key. That result has no headers and no
	 * placeholder, so the index bar finds no section to jump to while a search is active.
	 */
	private void searchMember(String key) {
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			Employee employee1 = new Employee();
			employee1.setName("服务号");
			MemberItem item1 = new MemberItem();
			item1.setEmployee(employee1);
			curMemberItemList.add(0, item1);
			adapter.notifyDataSetChanged();
			return;
		}
		List<MemberItem> members = new ArrayList<MemberItem>();
		for (MemberItem item : allMemberItemList) {
			if (!item.isCategory() && item.getEmployee().isMatched(key)) {
				members.add(item);
			}
		}
		curMemberItemList.clear();
		curMemberItemList.addAll(members);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The touch listener returns true for every event, which claims the whole gesture so MOVE and
	 * UP events keep arriving. Any other action, such as a cancel, hides the letter overlay just
	 * like UP does.
	 */
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(getBaseContext(), 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;

				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;

				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;

				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Holds the most recent load; each call replaces it with a new task without touching the
	 * previous one.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	/**
	 * With forUpdate, contacts are fetched and written into the cache before reading, so the list
	 * always comes from the cache. Without it, the cache is read first and the network is used
	 * only when the cache holds no employees.
	 */
	private void retrieveFollowedUsers(final boolean forUpdate, final int orgId) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				List<OrgStructNode> result = null;
				int userId = App.getCurrentUser().getId();
				ContactSqlHelper helper = ContactSqlHelper
						.getInstance(App.getAppContext());
				if (forUpdate) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
				}
				allEmps = helper.getEmployeeList(userId, orgId);
				if ((allEmps.size() == 0) && !forUpdate) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				// result stays null when only the cache was read; onExecuteSucceeded ignores it
				// and works from allEmps.
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The current user is removed before grouping, and the placeholder is added to the
				// shown list only, so searches and regroups never see it in allMemberItemList. The
				// index bar and row height are then recomputed for the new list.
				removeMyselfFromAllEmpList();
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				Employee employee = new Employee();
				employee.setName("服务号");
				MemberItem item = new MemberItem();
				item.setEmployee(employee);
				curMemberItemList.add(0, item);
				adapter.notifyDataSetChanged();
				// The selection is kept across cache-only loads and dropped when contacts were
				// re-fetched.
				if (forUpdate)
					curSelectedMemberItemList.clear();
				updateCurExistPyList();
				updatePyActionBarView();
				updatepyItemHeight();
			}
		};
		updateContactsTask.execute();
	}

	/**
	 * A null allEmps becomes an empty list so grouping can iterate it safely. Every entry with the
	 * current user's id is removed, duplicates included, through the iterator so the list can be
	 * changed while it is walked.
	 */
	private void removeMyselfFromAllEmpList() {
		if (allEmps == null) {
			allEmps = new ArrayList<Employee>();
		} else {
			Iterator<Employee> itor = allEmps.iterator();
			while (itor.hasNext()) {
				Employee emp = itor.next();
				if (emp.getId() == App.getCurrentUser().getId()) {
					itor.remove();
				}
			}
		}
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	/**
	 * For example, a 1040 px bar gives 1040 / 26 = 40 px per letter.
	 */
	private void updatepyItemHeight() {
		pyItemHeight = pyActionBarHeight / strPY.length;
	}

	/**
	 * Always rebuilds all 26 letters, whether or not a section exists for them; the padding values
	 * are raw pixels.
	 */
	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : strPY) {
			TextView tv;
			tv = new TextView(TeacherAddressAct.this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	/**
	 * Groups the employees matching the current type by getCategoryString, skipping null entries
	 * and empty or null keys. Keys are sorted in natural String order, and each one yields a
	 * header item followed by its members in allEmps order. For example, teachers keyed "Z", "A",
	 * "A" give [A header, a1, a2, Z header, z1].
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps) {
			if (emp != null) {
				boolean tag = false;
				if (type == 1) {
					tag = emp.getUserType().equals("T") ? true : false;
				} else {
					tag = emp.getUserType().equals("P") ? true : false;
				}
				if (tag) {
					String key = emp.getCategoryString();
					if (key == null || key.length() == 0) {
						continue;
					}
					if (map.containsKey(key)) {
						map.get(key).add(new MemberItem(emp));
					} else {
						map.put(key, new ArrayList<MemberItem>());
						map.get(key).add(new MemberItem(emp));
					}
				}
			}
		}

		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for (Object string : objects) {
			categorys.add((String) string);
		}
		Collections.sort(categorys);
		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		return memberItems;
	}

	private void updateView(float yPos) {
		String name = "";
		// Maps the touch position to the letter of that row. For example, with rows 40 px high,
		// y = 100 gives (int)2.5 = 2, which is "C". Negative results clamp to 0. An index at or
		// past 26 leaves name empty, so the label keeps its old letter and no category header
		// matches.
		int i = (int) (yPos / pyItemHeight);
		if (i < 0)
			i = 0;
		if (i < strPY.length)
			name = strPY[i];
		if (!name.equals("")) {
			tvPyName.setText(name);
		}
		// Looks for the header whose name equals the touched letter. Keys come from a map, so at
		// most one header matches; when none does, the list does not move.
		int selection = -1;
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory()) {
				String categoryName = item.getCategoryName();
				if (categoryName.equals(name)) {
					selection = index;
				}
			}
		}
		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}

	/**
	 * Inflates a fresh view on every call and ignores convertView, so no state carries over from
	 * recycled rows. setTag(int, Object) needs a resource id as its key, which is why a string
	 * resource id is used.
	 */
	public class AddressBookAdapter extends BaseAdapter {// 适配器

		/* 存入View Holder到convert view的tag的key值 */
		public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;

		private List<MemberItem> memberItemList;
		private Context context;

		public AddressBookAdapter(List<MemberItem> memberItemList,
				Context context) {
			super();
			this.memberItemList = memberItemList;
			this.context = context;
		}

		public int getCount() {
			return this.memberItemList.size();
		}

		public Object getItem(int position) {
			return this.memberItemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 加载出item的视图
			final MemberItem memberItem = this.memberItemList.get(position);
			MemberItemViewHolder vh;
			int temp = 0;
			// Any item whose employee is named exactly "服务号" is drawn as the service row. Category
			// items have no employee and fail the null check.
			if (memberItem.getEmployee()!=null&&"服务号".equals(memberItem.getEmployee().getName())) {
				
				convertView = View.inflate(this.context,
						R.layout.address_service_item, null);
				vh = new MemberItemViewHolder();
			
				// Marks the service row so the branch below wires only its single click handler.
				temp = 2;
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			} else {
				convertView = View.inflate(this.context,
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

				vh.ivPhone = (ImageView) convertView
						.findViewById(R.id.iv_phone);

				vh.tvExtraAttr = (TextView) convertView
						.findViewById(R.id.tv_extra_attr);
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			}

			if (temp == 2) {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(TeacherAddressAct.this,
								UmengEventKey.SERVICE);
						Intent i = new Intent(TeacherAddressAct.this,
								ServiceAct.class);
						ActivityUtil.startActivity(TeacherAddressAct.this, i);
					}
				});
			} else {
				// A header row shows just the category label, with no background; a member row
				// hides the label and fills in the avatar, name, sex icon, phone icon and extra
				// attribute.
				if (memberItem.isCategory()) {
					vh.tvCategoryModule.setVisibility(View.VISIBLE);
					vh.tvCategoryModule.setText(memberItem.getCategoryName());
					convertView.setBackgroundResource(0);
					vh.llMemberModule.setVisibility(View.GONE);
				} else {
					vh.tvCategoryModule.setVisibility(View.GONE);
					vh.llMemberModule.setVisibility(View.VISIBLE);

					ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee()
							.getUserface());
					vh.tvName.setText(memberItem.getEmployee().getName());

					int sex = memberItem.getEmployee().getSex();
					// A sex value of 0 shows the female icon and 1 shows the male icon; any other
					// value shows a transparent image so the row layout does not shift.
					if (sex == 0) {
						vh.ivSex.setImageResource(R.drawable.female);
					} else if (sex == 1) {
						vh.ivSex.setImageResource(R.drawable.male);
					} else {
						vh.ivSex.setImageResource(R.drawable.transparent_image);
					}

					vh.ivPhone.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(TeacherAddressAct.this,
									UmengEventKey.CALL);
							// ACTION_DIAL opens the dialer with the mobile number filled in; it
							// does not place the call.
							Intent phoneIntent = new Intent("android.intent.action.DIAL",
											Uri.parse("tel:"
													+ memberItem.getEmployee()
															.getMobile()));
									startActivity(phoneIntent);
						}
					});
					if (!memberItem.getEmployee().getShowPhone()) {
						// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
						vh.ivPhone.setVisibility(View.INVISIBLE);
					} else {
						vh.ivPhone.setVisibility(View.VISIBLE);
					}
					// Tapping a member starts a one-to-one private letter, built from a
					// single-user list.
					vh.llMemberModule.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(TeacherAddressAct.this,
									UmengEventKey.SEND_PRIVATELETTER);
							ArrayList<User> users = new ArrayList<User>();
							Employee emp = memberItem.getEmployee();
							users.add(new User(emp.getId(), emp.getName(), emp
									.getUserface()));
							createPlMessage(users);

						}
					});
					vh.tvExtraAttr.setText(memberItem.getEmployee()
							.getExtraAttr());
					convertView
							.setBackgroundResource(R.drawable.topic_item_selector);

					vh.ivAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonOperation.showUserInfo(memberItem
									.getEmployee().getId(), memberItem
									.getEmployee().getName(), context);
						}
					});
				}
			}

			return convertView;
		}

		private class MemberItemViewHolder {
			TextView tvCategoryModule;
			LinearLayout llMemberModule;
			ImageView ivAvatar;
			TextView tvName;
			ImageView ivSex;
			ImageView ivPhone;
			TextView tvExtraAttr;
		}
	}

	/**
	 * A negative unique id serves as both the message id and the group cache id. A single
	 * recipient gives type 1 and opens PersonalLetterListAct with the message as the "pl_group"
	 * extra; more than one recipient sets type 2.
	 */
	private void createPlMessage(ArrayList<User> users) {
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(users);
		plMsg.setOrgId(curOrg.getId());
		plMsg.setOrgName(curOrg.getShortName());
		if (users.size() > 1) {
			plMsg.setType(2);
		} else {
			plMsg.setType(1);
			Intent i = new Intent(this, PersonalLetterListAct.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(this, i);
		}
	}

	/**
	 * Matches the registerReceiver call in onCreate.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	};

	/**
	 * Switching tabs regroups the allEmps already loaded, with no network or cache access, and
	 * then repeats the rebuild steps of onExecuteSucceeded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.tv_header_center:
			showOrgListWindow(v);
			break;
		case R.id.btn_teacher:
			mteacherButton.setTextColor(getResources().getColor(R.color.black));
			mpareentButton.setTextColor(getResources().getColor(
					R.color.address_text_color));
			teacherView.setVisibility(View.VISIBLE);
			parentView.setVisibility(View.GONE);
			// type has to be set before genMemberItemList, because that method reads it to choose
			// "T" or "P".
			type = 1;
			teacherView.setVisibility(View.VISIBLE);
			parentView.setVisibility(View.INVISIBLE);
			removeMyselfFromAllEmpList();
			allMemberItemList.clear();
			allMemberItemList.addAll(genMemberItemList());
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			Employee employee1 = new Employee();
			employee1.setName("服务号");
			MemberItem item1 = new MemberItem();
			item1.setEmployee(employee1);
			curMemberItemList.add(0, item1);
			adapter.notifyDataSetChanged();
			updateCurExistPyList();
			updatePyActionBarView();
			updatepyItemHeight();
			break;
		case R.id.btn_parent:

			mteacherButton.setTextColor(getResources().getColor(
					R.color.address_text_color));
			mpareentButton.setTextColor(getResources().getColor(R.color.black));
			teacherView.setVisibility(View.GONE);
			parentView.setVisibility(View.VISIBLE);
			// 0 selects parents, since every value other than 1 selects user type "P".
			type = 0;
			teacherView.setVisibility(View.INVISIBLE);
			parentView.setVisibility(View.VISIBLE);
			removeMyselfFromAllEmpList();
			allMemberItemList.clear();
			allMemberItemList.addAll(genMemberItemList());
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			Employee employee2 = new Employee();
			employee2.setName("服务号");
			MemberItem item2 = new MemberItem();
			item2.setEmployee(employee2);
			curMemberItemList.add(0, item2);
			adapter.notifyDataSetChanged();
			updateCurExistPyList();
			updatePyActionBarView();
			updatepyItemHeight();
			break;
		case R.id.lin_service_number:

			MobclickAgent.onEvent(TeacherAddressAct.this, UmengEventKey.SERVICE);
			Intent i = new Intent(TeacherAddressAct.this, ServiceAct.class);
			ActivityUtil.startActivity(TeacherAddressAct.this, i);
			break;

		default:
			break;
		}
	}

	/**
	 * Opens a focusable popup under the header listing the user's organizations; picking a
	 * different one reloads contacts for it.
	 */
	private void showOrgListWindow(View view) {
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);
		orgList = App.getCurrentUser().getOrganizations();
		final PopupWindow popupOrgsWindow;
		popupOrgsWindow = new PopupWindow(this);
		LinearLayout windowView = (LinearLayout) View.inflate(this,
				R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView
				.findViewById(R.id.lv_org_list);
		// The adapter gets a copy, but it keeps the same order as orgList, so click positions
		// still index orgList correctly.
		List<Organization> orgs = new ArrayList<Organization>();
		orgs.addAll(orgList);
		lvOrgList.setAdapter(new OrgListAdapter(orgs));
		popupOrgsWindow.setContentView(windowView);
		// 监听
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupOrgsWindow.dismiss();
				Organization selectedOrg = orgList.get(position);
				// Picking the organization already shown only closes the popup.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeader.setText(selectedOrg.getShortName());
					// 根据组织id加载
					retrieveFollowedUsers(true, curOrg.getId());
				}
			}
		});

		int windowWidth = App.screenWidth * 9 / 16;
		// Estimated height in dp: with 4 organizations, (4 - 2) * 28 + 45 + 22 + 56 = 179 dp. A
		// value up to windowMaxHeight becomes WRAP_CONTENT; anything larger is capped at
		// windowMaxHeight.
		int windwoHeight = DensityUtil.dip2px(this, (orgList.size() - 2) * 28
				+ 45 + 22 + 56);
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = windowMaxHeight;
		}

		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		popupOrgsWindow.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(this, 10);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centers the popup horizontally. For example, a 1080 px screen gives width 1080 * 9 / 16
		// = 607 and x = 540 - 303 = 237. y places it 44 dp below the header's top, raised by the
		// 10 dp arrow.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;
		popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Reuses rows through the view tag, and marks as selected the row whose id equals curOrg's id.
	 */
	private class OrgListAdapter extends BaseAdapter {

		private List<Organization> mOrgs;

		public OrgListAdapter(List<Organization> orgs) {
			super();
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
			if (convertView == null) {
				holder = new OrgViewHolder();
				convertView = View.inflate(TeacherAddressAct.this,
						R.layout.org_item_in_window, null);
				holder.tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				convertView.setTag(holder);
			} else {
				holder = (OrgViewHolder) convertView.getTag();
			}

			Organization org = mOrgs.get(position);
			holder.tvOrgName.setText(org.getShortName());
			if (org.getId() == curOrg.getId()) {
				holder.tvOrgName.setSelected(true);
			} else {
				holder.tvOrgName.setSelected(false);
			}
			return convertView;
		}

	}

	private class OrgViewHolder {
		private TextView tvOrgName;
	}
}
