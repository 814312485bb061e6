/*
 * Shows the current user's care albums for one selected organization in a pull-to-refresh grid,
 * with one trailing blank CareAlbum acting as the "create album" cell. Tapping the header title
 * opens a popup of organizations. Picking a different one goes through onFeedback with the
 * "changeOrg" action, which swaps curOrg and reloads. Tapping an existing album stores it in
 * mCareAlbum and shows a menu popup whose play, edit and share buttons all act on that field.
 * Loading runs in an EasyLocalTask that fetches in the background and then builds a fresh adapter
 * in onPostExecute.
 */
package cn.evvavia.ui.growup;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.BaseReceiverFragmentAct;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.ui.share.ShareUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 成长档案Activity 相册显示
 * 
 */
public class GrowUpAlbumFragmentAct extends BaseReceiverFragmentAct implements
		View.OnClickListener {

	private Button btnBack;

	private TextView tvHeaderCenter;

	private CareAlbum sendCareAlbum;

	// 获取当前用户 单位列表
	private List<Organization> orgList = new ArrayList<Organization>();

	// 弹出的orgList的高度
	private static final int windowMaxHeight = App.screenHeight / 2
			+ DensityUtil.dip2px(App.getAppContext(), 100);

	// 当前选择的单位
	private Organization curOrg;

	// 相册列表
	private List<BaseModel> albumList = new ArrayList<BaseModel>();

	private PullToRefreshGridView pullToRefreshGridView;

	private GrowUpAlbumAdapter albumAdapter;

	private WaitingView waitingView;

	protected BroadcastReceiver receiver;

	/**
	 * Album of the last tapped grid cell; the play, edit and share buttons and getAlbumById read
	 * it at click time.
	 */
	private CareAlbum mCareAlbum;

	private PopupWindow mMenuPopup;

	private View mPopupView;

	private ImageButton imageButtonPlay;

	private ImageButton imageButtonEdit;

	private ImageButton imageButtonShare;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_album_fragment);
		initWidget();
	}

	private void initWidget() {

		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setOnClickListener(this);

		// 获取当前用户的全部单位，数据中去掉默认单位:官方单位
		List<Organization> organizations = App.getCurrentUser()
				.getOrganizations();

		for (Organization org : organizations) {
			if (org.getOrgType() == 0) {
				orgList.add(org);
			}
		}
		 // Matching relies on Organization.equals, comparing against an instance built from the
		 // official id and an empty name.
		 orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));

		if (orgList != null && orgList.size() > 0) {
			// The first remaining organization becomes the default selection.
			curOrg = orgList.get(0);
		}

		if (curOrg != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshGridView);

		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {

						getAlbum();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pulling up only ends the refresh indicator; there is no paging.
						pullToRefreshGridView.onRefreshComplete();
					}
				});

		pullToRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The previously tapped album is kept so a tap on a different album can
						// close the open menu first.
						CareAlbum tempCA = mCareAlbum;
						mCareAlbum = (CareAlbum) view.getTag();
						// A cell whose tagged album has a name is an existing album; any other
						// cell is treated as the request to create one.
						if (mCareAlbum != null && mCareAlbum.getName() != null) {
							if (mMenuPopup != null && mPopupView != null) {
								if (tempCA != null
										&& tempCA.getId() != mCareAlbum.getId()) {
									if (mMenuPopup.isShowing()) {
										mMenuPopup.dismiss();
									}
								}
								// The menu is offset from the cell's left and top by 5dp and 85dp.
								// At density 2, a cell with left 100 gives x = 110.
								int x = view.getLeft()
										+ DensityUtil.dip2px(
												GrowUpAlbumFragmentAct.this, 5);
								int y = view.getTop()
										+ DensityUtil.dip2px(
												GrowUpAlbumFragmentAct.this, 85);
								mMenuPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
							}
						} else {
							// 友盟统计
							QiNiuUpload niuUpload = new QiNiuUpload();
							niuUpload.setToken();
							MobclickAgent.onEvent(GrowUpAlbumFragmentAct.this,UmengEventKey.CREATE_ALBUM);
							// 添加行为记录
							BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
							behaviorLogBiz.behavi(GrowUpAlbumFragmentAct.this,
									AppLocalCache.getCurrentOrgId(),BehaviorLogKey.GROWUP_ALBUM);
							Intent gotoAct = new Intent(
									GrowUpAlbumFragmentAct.this,
									GrowUpCreateAlbumAct.class);
							// The create screen receives the organization id as a string under
							// "curOrg".
							gotoAct.putExtra("curOrg", String.valueOf(curOrg.getId()));
							ActivityUtil.startActivity(
									GrowUpAlbumFragmentAct.this, gotoAct);
						}
					}
				});
		initPopup();
		getAlbum();
	}

	private void getAlbum() {

		// Shown here and hidden again in onPostExecute.
		waitingView.show();

		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Clears the old entries first; with no curOrg the list stays empty.
					albumList.removeAll(albumList);
					if (curOrg != null) {
						albumList = CareBiz.getCareAlbumByUid(curOrg.getId());
					}
				} catch (BizFailure e) {

					e.printStackTrace();
				} catch (ZYException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				waitingView.hide();

				// The fetch may hand back null, so an empty list is put in its place before the
				// placeholder is appended.
				if (albumList == null) {
					albumList = new ArrayList<BaseModel>();
				}

				// The trailing blank album becomes the create cell, so 3 fetched albums give 4
				// cells.
				albumList.add(new CareAlbum());

				// A new adapter is bound on every load instead of notifying the old one.
				albumAdapter = new GrowUpAlbumAdapter(albumList,
						GrowUpAlbumFragmentAct.this);
				pullToRefreshGridView.setAdapter(albumAdapter);
				pullToRefreshGridView.onRefreshComplete();

			}
		}.execute();
	}

	/**
	 * 获取关爱活动（相册）信息，根据相册ID
	 */
	private void getAlbumById() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Fetches the full record for the tapped album's id; the result is kept in
					// sendCareAlbum for onPostExecute.
					sendCareAlbum = CareBiz.getAlbumInfoById(mCareAlbum
							.getId());
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				waitingView.hide();

				// With no record a toast is shown. Otherwise the create screen opens with the
				// album under "sendCareAlbum" for editing.
				if (sendCareAlbum == null) {
					App.Logger.t(GrowUpAlbumFragmentAct.this, "获取相册信息失败！");
				} else {
					Intent gotoAct = new Intent(GrowUpAlbumFragmentAct.this,
							GrowUpCreateAlbumAct.class);
					gotoAct.putExtra("sendCareAlbum", sendCareAlbum);
					ActivityUtil.startActivity(GrowUpAlbumFragmentAct.this,
							gotoAct);
				}
			}

		}.execute();
	}

	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	/**
	 * Builds a new popup on every call, anchored under the header title.
	 */
	private void showOrgListWindow(final View view) {

		// 友盟统计
		MobclickAgent.onEvent(this, UmengEventKey.SELECTC);

		final PopupWindow window = new PopupWindow(this);
		View windowView = View.inflate(this, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView
				.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(windowView);

		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The window is closed first. The position maps straight into orgList because
				// OrgListAdapter mirrors it.
				window.dismiss();

				Organization selectedOrg = orgList.get(position);
				// Tapping the current organization does nothing. A change is routed through
				// onFeedback, the same path the "changeOrg" action takes from outside.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					Intent i = new Intent();
					i.putExtra("curorg", curOrg);
					i.setAction("changeOrg");
					onFeedback(i);
				}
			}
		});

		// 设置弹出窗口的高度
		int windwoHeight = DensityUtil.dip2px(this, (orgList.size() - 2) * 28
				+ 45 + 22 + 56);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight="
				+ windowMaxHeight);
		if (windwoHeight <= windowMaxHeight) {
			windwoHeight = LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = windowMaxHeight;
		}
		window.setHeight(windwoHeight);

		// Nine sixteenths of the screen width, e.g. 1080px gives 607px.
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		window.setFocusable(true);

		// 小三角高度
		int arrowHeight = DensityUtil.dip2px(this, 10);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		// Centered horizontally. The top sits 44dp below the anchor's screen top, raised by the
		// 10dp arrow height.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;

		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Reads orgList live and highlights the entry whose id equals curOrg's.
	 */
	private class OrgListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orgList.size();
		}

		@Override
		public Object getItem(int position) {
			return orgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName;

			if (convertView == null) {
				convertView = View.inflate(GrowUpAlbumFragmentAct.this,
						R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				// The TextView is stored as the tag so reused rows skip the lookup.
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());

			if (org.getId() == curOrg.getId()) {
				tvOrgName.setSelected(true);
			} else {
				tvOrgName.setSelected(false);
			}

			return convertView;
		}

	}

	@Override
	public void onFeedback(final Intent intent) {
		// Ensures an adapter exists so the notify calls below work even before the first load
		// finishes.
		if (albumAdapter == null) {
			albumAdapter = new GrowUpAlbumAdapter(albumList, this);
		}
		if (intent.getAction().equals("evvavia.action.refresh.album.list")) {
			// getAlbum is asynchronous; the notify acts on the current adapter, and onPostExecute
			// later binds a new one.
			getAlbum();
			albumAdapter.notifyDataSetChanged();
		} else if (intent.getAction().equals("changeOrg")) {
			if (intent.hasExtra("curorg") && intent.getParcelableExtra("curorg") != null) {
				// The organization arrives as a parcelable extra. The album list is replaced
				// before the reload.
				curOrg = intent.getParcelableExtra("curorg");
				albumList = new ArrayList<BaseModel>();
				getAlbum();
				albumAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Built once in initWidget; the button handlers read mCareAlbum only when clicked.
	 */
	protected void initPopup() {
		mPopupView = LayoutInflater.from(this).inflate(
				R.layout.grow_up_album_popup_layout, null);
		imageButtonPlay = (ImageButton) mPopupView
				.findViewById(R.id.imageButtonPlay);
		imageButtonEdit = (ImageButton) mPopupView
				.findViewById(R.id.imageButtonEdit);
		imageButtonShare = (android.widget.ImageButton) mPopupView
				.findViewById(R.id.imageButtonShare);
		imageButtonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent play = new Intent(GrowUpAlbumFragmentAct.this,
						GrowUpAlbumPreviewAct.class);
				play.putExtra("album", mCareAlbum);
				// Flags of 0 make the preview screen show a saved album by id.
				play.setFlags(0);
				startActivity(play);
			}
		});
		imageButtonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAlbumById();
			}
		});
		imageButtonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.ShareAlbum(GrowUpAlbumFragmentAct.this, mCareAlbum);
			}
		});
		mMenuPopup = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A transparent background, set together with outside touch and focus, lets taps outside
		// close the menu.
		ColorDrawable dw = new ColorDrawable(0);
		mMenuPopup.setBackgroundDrawable(dw);
		mMenuPopup.setOutsideTouchable(true);
		mMenuPopup.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes the screen; the title opens the organization chooser.
			finishWithAnim();
			break;
		case R.id.tv_header_center:
			getOrgList();
			break;

		default:
			break;
		}

	}
}
