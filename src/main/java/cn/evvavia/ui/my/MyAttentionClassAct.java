/*
 * Lets the user view and edit which classes of their school they follow. On create, two background
 * loads run side by side: one finds the class list of the school that matches the user's first
 * organization, and the other fetches the followed classes shown in the main list. The edit tap
 * builds a selection dialog over all school classes with followed ones pre-checked. Confirming
 * sends the school id plus the selected class ids, then reloads. The dialog and its adapter share
 * mClassList (all classes), mAttentionClass (the working selection), checkedItems (check state per
 * row) and flag (select-all mode).
 */
package cn.evvavia.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.TrustAppBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.ClassInfo;
import cn.evvavia.model.SchoolInfo;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionClassAct extends BaseReceiverAct implements
		View.OnClickListener {
	private ListView mListView;
	private Button btnBack;
	private TextView btnEdit;
	private ClassAdapter mAdapter;
	private List<ClassInfo> mShowClass;
	private List<SchoolInfo> mSchoolInfoList;
	/**
	 * Every class of the user's school, set once school info loads; rows in the dialog follow this
	 * order.
	 */
	private List<ClassInfo> mClassList;
	/**
	 * Working selection edited in the dialog and sent on confirm; the edit tap rebuilds it.
	 */
	private List<ClassInfo> mAttentionClass;
	private MyDialog myDialog;
	private ListView m_myDialog_listview;
	private MyDialogAdapter myDialogAdapter;
	private Button button_ok;
	private Button button_cancel;
	private TextView checkBox;
	/**
	 * Indexed like mClassList: checkedItems[j] is the state of row j.
	 */
	private boolean[] checkedItems;
	/**
	 * True while select-all mode is on; getView then draws every row checked.
	 */
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention_class_act);

		init();
		getFollowClasses();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mListView = (ListView) findViewById(R.id.list_class);
		// An empty adapter keeps the list valid until getFollowClasses swaps in the fetched data.
		mAdapter = new ClassAdapter(this, new ArrayList<ClassInfo>());
		mListView.setAdapter(mAdapter);

		btnEdit = (TextView) findViewById(R.id.edit_class);
		btnEdit.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		mShowClass = new ArrayList<ClassInfo>();
		mAttentionClass = new ArrayList<ClassInfo>();

		// Runs alongside getFollowClasses from onCreate, so the order in which the two finish is
		// not fixed.
		getSchoolInfo();
	}

	private void getSchoolInfo() {
		waitingView.show();
		new EasyLocalTask<Void, List<SchoolInfo>>() {

			@Override
			protected List<SchoolInfo> doInBackground(Void... params) {
				try {
					// Failures are printed and swallowed; the field keeps its earlier value (null
					// at first), which leads to the failure toast.
					mSchoolInfoList = TrustAppBiz.getSchoolInfo();
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return mSchoolInfoList;
			}

			@Override
			protected void onPostExecute(List<SchoolInfo> result) {
				super.onPostExecute(result);
				waitingView.hide();
				if (result == null || result.size() == 0) {
					Toast.makeText(MyAttentionClassAct.this, "获取学校信息失败！",
							Toast.LENGTH_LONG).show();
				} else {
					if (mSchoolInfoList != null && mSchoolInfoList.size() > 0) {
						String[] dataSource = new String[mSchoolInfoList.size()];
						for (int i = 0; i < mSchoolInfoList.size(); i++) {
							dataSource[i] = mSchoolInfoList.get(i)
									.getSchool_name();

							// Compares against the first organization only; if several schools
							// match, the last match's classes win.
							if (App.getCurrentUser().getOrganizations().get(0)
									.getSchoolId() == mSchoolInfoList.get(i)
									.getSchool_id()) {
								mClassList = mSchoolInfoList.get(i)
										.get_class();
							}
						}
					}
				}
			}
		}.execute();
	}

	private void getFollowClasses() {
		waitingView.show();
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Replaces the list, possibly with null or empty, which the success callback
				// checks.
				mShowClass = UserBiz.getFollowClasses();
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				waitingView.hide();

				if (mShowClass == null || mShowClass.size() == 0) {
					App.Logger.t(MyAttentionClassAct.this, "还没关注班级，点击编辑关注吧！");
					// Stores in the local cache whether the user follows any class.
					AppLocalCache.HaveOrgId(false);
				} else {
					mAdapter = new ClassAdapter(MyAttentionClassAct.this,
							mShowClass);
					mListView.setAdapter(mAdapter);
					AppLocalCache.HaveOrgId(true);
				}
			}
		}.execute();
	}

	private void updateFollowClasses() {
		waitingView.show();
		new BizDataAsyncTask<Boolean>() {

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// Example: school 12 with classes 3 and 7 selected gives "12;3;7"; with nothing
				// selected, just "12".
				String classIds = "";
				classIds += App.getCurrentUser().getOrganizations().get(0)
						.getSchoolId();
				for (int i = 0; i < mAttentionClass.size(); i++) {
					classIds += ";" + mAttentionClass.get(i).getClass_id();
				}
				return UserBiz.updateFollowClasses(classIds);
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				waitingView.hide();
				if (result == null) {
					App.Logger.t(MyAttentionClassAct.this, "修改失败！");
				} else {
					if (result == true) {
						App.Logger.t(MyAttentionClassAct.this, "修改成功！");
						// Shows the local selection at once; the getFollowClasses call below then
						// replaces it with the server's list.
						mAdapter = new ClassAdapter(MyAttentionClassAct.this,
								mAttentionClass);
						mListView.setAdapter(mAdapter);

						getFollowClasses();

						// 发送更新当前用户信息的广播
						Intent intent = new Intent("evvavia.action.update_current_user");
						sendBroadcast(intent);
					} else {
						App.Logger.t(MyAttentionClassAct.this, "修改失败！");
					}
				}

			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.edit_class:

			// Edit does nothing until school info has produced a non-empty class list.
			if ((mClassList == null) || (mClassList.size() == 0)) {
				return;
			}

			// Class ids are copied in mClassList order so that index j lines up with checkedItems
			// and the dialog rows.
			int[] classes = new int[mClassList.size()];
			for (int i = 0; i < mClassList.size(); i++) {
				classes[i] = mClassList.get(i).getClass_id();
			}
			checkedItems = new boolean[classes.length];
			mAttentionClass = new ArrayList<ClassInfo>();
			flag = false;
			// 将学校所有班级全部添加到对话框中，并设置已经关注的班级选中状态
			if (mShowClass != null && mShowClass.size() > 0) {
				// 将已经关注的班级设置为已经选中的状态
				checkedItems = new boolean[classes.length];
				// Example: followed ids {5, 9} against school classes [3, 5, 7] give checkedItems
				// [false, true, false] and a selection holding class 5 only. A followed class
				// missing from mClassList is not carried into the selection.
				for (int i = 0; i < mShowClass.size(); i++) {
					for (int j = 0; j < classes.length; j++) {
						if (mShowClass.get(i).getClass_id() == classes[j]) {
							checkedItems[j] = true;
							mAttentionClass.add(mShowClass.get(i));
						}
					}
				}
			}

			// A new dialog is built on every edit, and its constructor rebinds the shared view
			// fields.
			myDialog = new MyDialog(this);
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.show();

			break;

		default:
			break;
		}

	}

	/**
	 * Selection dialog; its buttons act on the outer activity's shared selection state.
	 */
	class MyDialog extends Dialog implements android.view.View.OnClickListener {

		public MyDialog(Context context) {
			super(context, R.style.dialog_style);
			setContentView(R.layout.myattentionclass_dialog);
			m_myDialog_listview = (ListView) findViewById(R.id.myattentionclass_listview);
			button_ok = (Button) findViewById(R.id.myattentionclass_dialog_ok);
			button_cancel = (Button)findViewById(R.id.myattentionclass_dialog_cancal);
			checkBox = (TextView) findViewById(R.id.myattentionclass_check);
			myDialogAdapter = new MyDialogAdapter();
			m_myDialog_listview.setAdapter(myDialogAdapter);

			button_ok.setOnClickListener(this);
			button_cancel.setOnClickListener(this);
			checkBox.setOnClickListener(this);
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.myattentionclass_check:
				// The mode is chosen by the label's current text. Select-all sets flag and copies
				// every class into the selection; the other branch clears both.
				if (checkBox.getText().equals("全选")) {
					flag = true;
					mAttentionClass.clear();
					checkBox.setText(R.string.notselectall);
					mAttentionClass.addAll(mClassList);
					myDialogAdapter.notifyDataSetChanged();
				} else {
					flag = false;
					checkBox.setText(R.string.selectall);
					mAttentionClass.clear();
					myDialogAdapter.notifyDataSetChanged();
				}

				break;
			case R.id.myattentionclass_dialog_ok:
				// The dialog closes right away, while the update result arrives later on its own
				// callback.
				updateFollowClasses();

				myDialog.dismiss();
				break;

			case R.id.myattentionclass_dialog_cancal: 
				myDialog.dismiss();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Lists every class in mClassList, which the edit guard ensures is non-empty before this
	 * adapter is built.
	 */
	class MyDialogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mClassList.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = getLayoutInflater().inflate(
						R.layout.myattentionclass_dialog_item, parent, false);
				holder.textViewname = (TextView) convertView
						.findViewById(R.id.myattention_dialog_name);
				holder.checkBox = (Button) convertView
						.findViewById(R.id.myattention_dialog_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ClassInfo classInfo = mClassList.get(position);
			// When the selection is as large as the class list, the header label switches to its
			// deselect-all text.
			if (mAttentionClass.size() == mClassList.size()) {
				checkBox.setText(R.string.notselectall);
			}
			holder.textViewname.setText(classInfo.getClass_name());
			// Outside select-all mode, a row is checked only if a selected class matches both its
			// id and its name.
			if (flag) {
				holder.checkBox.setBackgroundResource(R.drawable.checkbox_bg_sel);
				checkedItems[position] = true;
			} else {
				checkedItems[position] = false;
				holder.checkBox.setBackgroundResource(R.drawable.checkbox_bg_nor);
				for (int i = 0; i < mAttentionClass.size(); i++) {
					ClassInfo classInfo2 = mAttentionClass.get(i);
					if (classInfo2.getClass_id() == classInfo.getClass_id()
							&& classInfo2.getClass_name().equals(
									classInfo.getClass_name())) {
						holder.checkBox
								.setBackgroundResource(R.drawable.checkbox_bg_sel);
						checkedItems[position] = true;
					}
				}
			}
			final Holder holder1 = holder;
			// Tapping the row and tapping its check button run the same toggle. Checking appends
			// the class; unchecking removes entries by id, leaves select-all mode and resets the
			// label.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!checkedItems[position]) {
						mAttentionClass.add(classInfo);
						checkedItems[position] = true;
						holder1.checkBox
								.setBackgroundResource(R.drawable.checkbox_bg_sel);
					} else {
						for (int i = 0; i < mAttentionClass.size(); i++) {
							if (mAttentionClass.get(i).getClass_id() == classInfo.getClass_id()) {
								mAttentionClass.remove(i);
								checkedItems[position] = false;
								holder1.checkBox
										.setBackgroundResource(R.drawable.checkbox_bg_nor);
								flag = false;
								checkBox.setText(R.string.selectall);
								Log.e("----------",
										classInfo.getClass_id()
												+ "mAttentionClass.size()"
												+ mAttentionClass.size());
							}
						}
					}
				}
			});
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!checkedItems[position]) {
						mAttentionClass.add(classInfo);
						checkedItems[position] = true;
						holder1.checkBox
								.setBackgroundResource(R.drawable.checkbox_bg_sel);
					} else {
						for (int i = 0; i < mAttentionClass.size(); i++) {
							if (mAttentionClass.get(i).getClass_id() == classInfo.getClass_id()) {
								mAttentionClass.remove(i);
								checkedItems[position] = false;
								holder1.checkBox
										.setBackgroundResource(R.drawable.checkbox_bg_nor);
								flag = false;
								checkBox.setText(R.string.selectall);
								Log.e("----------",
										classInfo.getClass_id()
												+ "mAttentionClass.size()"
												+ mAttentionClass.size());
							}
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * View cache stored in each row's tag so recycled rows skip findViewById.
	 */
	class Holder {
		TextView textViewname;
		Button checkBox;
	}

	/**
	 * 班级适配器
	 */
	public class ClassAdapter extends BaseAdapter {

		Context context;
		List<ClassInfo> list;

		public ClassAdapter(Context _context, List<ClassInfo> _list) {
			list = _list;
			context = _context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call; the list is kept by reference, so changes to it
			// show on the next redraw.
			View view = LayoutInflater.from(context).inflate(
					R.layout.select_class_item, null);

			TextView className = (TextView) view.findViewById(R.id.class_name);
			className.setText(list.get(position).getClass_name());
			return view;
		}
	}

}
