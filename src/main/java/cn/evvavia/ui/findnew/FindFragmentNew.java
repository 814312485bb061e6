/*
 * Builds a discovery tab with two parts: a three-page banner of fixed images that rotates on its
 * own, and a grid of app entries fetched through FindAppBiz. onActivityCreated sets up the views,
 * builds the banner and starts its timer, then loads the grid in the background. The JSON reply is
 * filtered, padded with blank cells to a multiple of three and handed to a fresh adapter. A
 * single-thread scheduler advances currentItem and posts to a main-thread Handler, which turns the
 * ViewPager; manual swipes update currentItem and the dots through the page listener. Taps on
 * banner pages or grid cells first require a followed organization, then open the matching
 * activity or a web page.
 */
package cn.evvavia.ui.findnew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.FindAppBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.FindAppService;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.goodhabit.GoodHabitFragmentAct;
import cn.evvavia.ui.growup.GrowUpAlbumFragmentAct;
import cn.evvavia.ui.growup.GrowUpFragmentAct;
import cn.evvavia.ui.read.ReadFragmentAct;
import cn.evvavia.ui.schoolletter.SchoolLetterAct;
import cn.evvavia.ui.schoolnews.SchoolNewsFragmentAct;
import cn.evvavia.ui.space.SpaceAct;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.MyGridView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab fragment whose layout comes from getContentViewID; findViewById, mainAct and waitingView
 * come from the base class.
 */
public class FindFragmentNew extends  BaseTabFragment implements View.OnClickListener   {
	
	private ViewPager viewPager; // 广告的ViewPager
	private List<View> listViewDots; // 存放小圆点的View的集合
	private LinearLayout llDots; // 显示小圆点的容器
	private LinearLayout llBelow; // 附近有教育
	private List<BaseModel> listFindTop; // 广告要数据的集合
	/**
	 * Written by the scheduler thread in ScrollTask and by the main thread in the page listener,
	 * and read by the handler; it is used as a page index into listFindTop.
	 */
	private int currentItem = 0; // 当前ViewPager的位置
	private ServiceAdapter alleastAdapter;

	private List<BaseModel> alleastAppList;
	private MyGridView gvAlleast;
	/**
	 * Set from the first followed non-official organization when a banner page or grid cell is
	 * tapped; while it is null, navigation is blocked.
	 */
	private Organization curOrg;

	
	/**
	 * Refilled on each banner or grid tap with the current user's type-0 organizations, minus the
	 * official one; curOrg is taken from its head.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();

	/**
	 * Owned by imageRotation, which replaces any earlier instance, and shut down and cleared in
	 * onDestroyView.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because the task callbacks in getAppList use waitingView,
		// alleastAppList and gvAlleast, which init assigns.
		init();
		getAppList();
	}

	private void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		gvAlleast = (MyGridView) findViewById(R.id.gv_alleast_service);
		gvAlleast.setOnItemClickListener(itemClick);

		alleastAppList = new ArrayList<BaseModel>();
		// An empty adapter is attached first so the grid exists before the async load;
		// addDataToGridView later swaps in a new adapter.
		alleastAdapter = new ServiceAdapter(alleastAppList, FindFragmentNew.this);
		gvAlleast.setAdapter(alleastAdapter);
		llDots = (LinearLayout) findViewById(R.id.ll_dots); // 显示小圆点的容器
		llBelow = (LinearLayout) findViewById(R.id.ll_show_edu_below); // 附近有教育
		// Stays hidden until initViewPager finds banner data and makes it visible.
		llBelow.setVisibility(View.GONE);
		initTop();
	}
	/**
	 * Runs on the main thread, so ScrollTask's background thread only updates currentItem and
	 * posts an empty message here to change the page.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		}
	};
	/**
	 * Builds the three fixed banner entries from local drawables; each appContent string is what
	 * the banner tap listener compares to pick an activity. The pager must exist before
	 * imageRotation starts, since ScrollTask locks on viewPager and reads listFindTop.
	 */
	private void initTop() {
		FindAppService topOne = new FindAppService();
		topOne.setTitlePicture(R.drawable.find_tit_one);
		topOne.setAppContent("growup");
		FindAppService topTwo = new FindAppService();
		topTwo.setTitlePicture(R.drawable.find_tit_tow);
		topTwo.setAppContent("albumpicture");
		FindAppService topThr = new FindAppService();
		topThr.setTitlePicture(R.drawable.find_tit_thr);
		topThr.setAppContent("read");
		listFindTop = new ArrayList<BaseModel>();
		listFindTop.add(topOne);
		listFindTop.add(topTwo);
		listFindTop.add(topThr);
		initViewPager();
		imageRotation();
	}
	/**
	 * Loads the grid data on a background task and hides the spinner in all three callbacks:
	 * success, exception and failure. autoRefresh also calls this method.
	 */
	private void getAppList(){
		
		waitingView.show();
		new BizDataAsyncTask<String>() {

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				return FindAppBiz.getALLApps();
			}

			@SuppressLint("NewApi")
			@Override
			protected void onExecuteSucceeded(String out) {
				waitingView.hide();
				// An empty reply or the literal text null leaves the current list and grid
				// untouched.
				if(out==null||out.equals("")||out.equals("null"))return;
				try {
					JSONObject object=new JSONObject(out);
					// The list is cleared only after the reply parses as a JSON object; on a parse
					// error the catch falls through to addDataToGridView with the old list.
					alleastAppList.clear();
					// Entries under key a are kept unless their content equals the showedu app
					// name; entries under key t are then appended after them without that filter.
					if(object.has("a")){
						JSONArray array=new JSONArray(object.get("a").toString());
						for(int i=0;i<array.length();i++){
							final FindAppService alleastApp = new FindAppService(array.getJSONObject(i));
							if(!alleastApp.getAppContent().equals(FindAppService.AppName.showedu)){      //应用市场去掉有教育
								alleastAppList.add(alleastApp);
							}
						}
					}
					if(object.has("t")){
						JSONArray array=new JSONArray(object.get("t").toString());
						for(int i=0;i<array.length();i++){
							
							alleastAppList.add(new FindAppService(array.getJSONObject(i)));
						}
						// Removes entries whose display name matches the fixed name, scanning the
						// combined list; this pass runs only when key t is present.
						for(int j=0;j<alleastAppList.size();j++){        //去掉图书城
							FindAppService appService = (FindAppService) alleastAppList.get(j);
							if(appService.getAppName().equals("图书城")){
								alleastAppList.remove(j);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				addDataToGridView();			
			}

			@Override
			protected void onExecuteException(ZYException e) {
				super.onExecuteException(e);
				waitingView.hide();
			}

			@Override
			protected void onExecuteFailure(BizFailure e) {
				waitingView.hide();
			}
		}.execute();
	}
	/**
	 * Pads the list with type-3 placeholder entries so the grid's last row is full. With 7 items,
	 * 7 % 3 = 1, so 3 - 1 = 2 blanks are added, giving 9 cells. An empty list gets no padding.
	 * getView leaves type-3 cells blank, and itemClick ignores them.
	 */
	private void addDataToGridView(){
		int alleastSize = alleastAppList.size();
		if(alleastSize !=0 && alleastSize%3 !=0){
			int addCount = 3-alleastSize%3;
			for(int i=0;i<addCount;i++){
				FindAppService app = new FindAppService();
				app.setAppType(3);
				alleastAppList.add(app);
			}
		}
		// The new adapter wraps the same list instance that the async callback filled.
		alleastAdapter = new ServiceAdapter(alleastAppList, FindFragmentNew.this);
		gvAlleast.setAdapter(alleastAdapter);
	}
	@Override
	public void onFeedback(Intent intent) {
	}

	/**
	 * Creates one full-size ImageView and one dot per banner entry, in the same order, so a page
	 * position also serves as a dot index; only the first dot starts focused.
	 */
	private void initViewPager() {
		if (listFindTop == null || listFindTop.size() == 0)
			return;

		List<ImageView> imageShowEduOfficial = new ArrayList<ImageView>(); // 图片集合
		listViewDots = new ArrayList<View>();
		ImageView imageItem;
		View viewDot;
		llBelow.setVisibility(View.VISIBLE);
		llDots.removeAllViews(); // 清空所有小圆点

		// Dots are 5dp squares with a 10dp left margin, converted to pixels for the current screen
		// density.
		int size = DensityUtil.dip2px(mainAct, 5);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		int margin = DensityUtil.dip2px(mainAct, 10);
		lp.setMargins(margin, 0, 0, 0);

		for (int i = 0; i < listFindTop.size(); i++) {
			final FindAppService tempOfficialEduActive = (FindAppService)listFindTop.get(i);
			imageItem = new ImageView(mainAct);
			imageItem.setScaleType(ImageView.ScaleType.FIT_XY);
			imageItem.setBackgroundResource(tempOfficialEduActive.getTitlePicture());
			
			imageShowEduOfficial.add(imageItem);

			viewDot = View.inflate(mainAct, R.layout.show_edu_dot, null);
			if (i == 0)
				viewDot.setBackgroundResource(R.drawable.dot_focused);

			// 点击图片进入对应应用
			imageItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					

					// The tap does nothing beyond passing a message to App.Logger.t unless a
					// type-0 organization other than the official one exists and AppLocalCache
					// reports an org id.
					List<Organization> organizations = App.getCurrentUser().getOrganizations();
					for (Organization organization : organizations) {
						if (organization.getOrgType() == 0) {
							orgList.add(organization);
						}
					}
					orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID,""));
					if(orgList!=null&&orgList.size()>0)
					curOrg=orgList.get(0);
					if (curOrg == null) {
						App.Logger.t(mainAct, "还没关注班级，点击编辑关注吧！");
						return;
					}
					if(!AppLocalCache.isHaveOrgId()){
						App.Logger.t(mainAct, "还没关注班级，点击编辑关注吧！");
						return;
					}

					// Routes by appContent and logs an analytics event: read and growup open their
					// own activities, and any other value, here only albumpicture, opens the album
					// activity.
					if (tempOfficialEduActive.getAppContent().equals("read")) {
						MobclickAgent.onEvent(mainAct,UmengEventKey.READ);
						Intent intent = new Intent(mainAct,ReadFragmentAct.class);
						startActivity(intent);
					}else{
						if(tempOfficialEduActive.getAppContent().equals("growup")){
							MobclickAgent.onEvent(mainAct,UmengEventKey.GROWUP);
							Intent intent = new Intent(mainAct,GrowUpFragmentAct.class);
							startActivity(intent);
						}else{
							MobclickAgent.onEvent(mainAct,UmengEventKey.GROWUP_ALBUM);
							Intent intent = new Intent(mainAct,GrowUpAlbumFragmentAct.class);
							startActivity(intent);
						}
					}
				}
			});
			llDots.addView(viewDot, lp);
			listViewDots.add(viewDot);
		}

		viewPager = (ViewPager) findViewById(R.id.vp_show_edu_official);

		ViewGroup.LayoutParams linearParams = viewPager.getLayoutParams(); // 取ViewPager当前的布局参数
		// For a width of 1080 px this gives 1080 / 2.9 ≈ 372.4, cast to 372 px.
		linearParams.height = (int) (AppLocalCache.getwidth() / 2.9);// 高度按屏幕宽度比例设置
		viewPager.setLayoutParams(linearParams);// 应用布局参数
		viewPager.setAdapter(new ShowFindTopAdapter(imageShowEduOfficial)); // 设置适配器
		// The listener keeps currentItem in step with manual swipes, so the next timed advance
		// continues from the page on screen.
		viewPager.setOnPageChangeListener(new MyPageChangeListener()); // 设置页面监听

	}

	/**
	 * 轮播
	 */
	private void imageRotation() {
		// Shutting down any existing scheduler first keeps a single rotation timer alive if this
		// method is called again.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 延迟1秒执行，每3秒钟执行一次
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	@Override
	public void onDestroyView() {
		// Stops the timer and drops pending handler messages before the view is torn down, so no
		// queued message calls setCurrentItem on a detached pager.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.find_fragment_new;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void autoRefresh() {
		getAppList();
	}

	/**
	 * oldPosition remembers the focused dot, so each selection changes only two dot backgrounds.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0; 

		public void onPageSelected(int position) {
			currentItem = position;
			listViewDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			listViewDots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {

		}

	}

	/**
	 * Serves the prebuilt ImageViews by position: instantiateItem adds the view and returns it as
	 * the page key, isViewFromObject matches that key by identity, and destroyItem removes the
	 * view.
	 */
	private class ShowFindTopAdapter extends PagerAdapter {
		private List<ImageView> imageShowEduOfficial;

		public ShowFindTopAdapter(List<ImageView> imageShowEduOfficial) {
			this.imageShowEduOfficial = imageShowEduOfficial;
		}

		@Override
		public int getCount() {
			return imageShowEduOfficial.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageShowEduOfficial.get(position));
			return imageShowEduOfficial.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 执行轮播图切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Locks on viewPager and advances currentItem modulo the banner count, so three pages
		 * cycle 0, 1, 2, 0; the page change itself happens later in handler on the main thread.
		 */
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % listFindTop.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}
	/**
	 * Grid adapter over the shared list; the holder is stored under a keyed tag so the plain tag
	 * can carry the row's FindAppService, which itemClick reads back.
	 */
	public class ServiceAdapter extends ZYAdapter{
		public ServiceAdapter(List<BaseModel> baseModels,
				BaseFragment baseFragment) {
			super(baseModels, baseFragment);
		}

		/**
		 * A resource id used only as a unique key for the holder tag.
		 */
		public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(mainAct, R.layout.find_service_list_item, null);
				vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			} else {
				vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
			}

			FindAppService appService = (FindAppService) baseModelList.get(position);

			// itemClick reads this tag to find the tapped entry, so it must be set on every bind,
			// including recycled views.
			convertView.setTag(appService);
			// Placeholder cells of type 3 get no icon or name.
			if(appService.getAppType()!=3){
				ImageHolder.setAvatar(vh.ivIcon, appService.getAppIcon());
				vh.tvName.setText(appService.getAppName());
			}
			
			return convertView;
		}
	}
	/**
	 * Applies the same followed-organization check as the banner, then routes by app type: type 0
	 * maps appContent to a built-in activity, type 1 opens WebAct with the content as url and the
	 * name as title, and any other type, placeholders included, returns without navigating.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FindAppService app = (FindAppService) v.getTag();
			
			List<Organization> organizations = App.getCurrentUser().getOrganizations();
			for (Organization organization : organizations) {
				if (organization.getOrgType() == 0) {
					orgList.add(organization);
				}
			}
			orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID,""));
			if(orgList!=null&&orgList.size()>0)
			curOrg=orgList.get(0);
			if (curOrg == null) {
				App.Logger.t(mainAct, "还没关注班级，点击编辑关注吧！");
				return;
			}
			if(!AppLocalCache.isHaveOrgId()){
				App.Logger.t(mainAct, "还没关注班级，点击编辑关注吧！");
				return;
			}
			Intent intent;
			if(app.getAppType()==0){
				String appName=app.getAppContent();
				if(appName.equals(FindAppService.AppName.habit)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.GOODHABIT);
					intent=new Intent(mainAct,GoodHabitFragmentAct.class);
				}else if(appName.equals(FindAppService.AppName.growup)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.GROWUP);
					intent=new Intent(mainAct,GrowUpFragmentAct.class);
				}else if(appName.equals(FindAppService.AppName.read)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.READ);
					intent=new Intent(mainAct,ReadFragmentAct.class);
				}else if(appName.equals(FindAppService.AppName.space)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.SPACE);
					intent=new Intent(mainAct,SpaceAct.class);
				}else if(appName.equals(FindAppService.AppName.makerspace)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.CLASS_ZONE);
					intent=new Intent(mainAct,BigLectureAct.class);
				}else if(appName.equals(FindAppService.AppName.albumpicture)){
					MobclickAgent.onEvent(mainAct,UmengEventKey.GROWUP_ALBUM);
					intent=new Intent(mainAct,GrowUpAlbumFragmentAct.class);
				}else if(appName.equals(FindAppService.AppName.schoolnews)){
					intent=new Intent(mainAct,SchoolNewsFragmentAct.class);
				}else if(appName.equals(FindAppService.AppName.schoolletter)){
					intent=new Intent(mainAct,SchoolLetterAct.class);
				}else{
					App.Logger.t(mainAct, "应用配置出错，请联系客服。");
					return;
				}
			}else if(app.getAppType()==1){
				intent=new Intent(mainAct,WebAct.class);
				intent.putExtra("url", app.getAppContent());
				intent.putExtra("title", app.getAppName());
				// A type-1 entry with this fixed name builds its intent but returns before
				// starting it.
				if(app.getAppName().equals("图书馆")){
					return;
				}
				
			}else{
				return;
			}
			
			startActivity(intent);
			
		}
	};
	/**
	 * Holds the icon and name views of one grid cell, cached under CONVERT_VIEW_HOLDER_TAG so
	 * recycled cells skip findViewById.
	 */
	public class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
