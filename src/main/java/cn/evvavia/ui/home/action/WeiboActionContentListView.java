/*
 * List view base for the weibo detail tabs. It keeps the same context objects as
 * WeiboActionContentAdapter, which are set before loading so subclasses can build their requests,
 * and it defines how an empty page is handled. TranspondWeiboListView, for example, reads weibo in
 * both of its loads.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.HabitDynamic;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.Weibo;

/**
 * 微博详情-微博内容
 * 
 */
public abstract class WeiboActionContentListView extends XXListView {

	protected Weibo weibo; // View接收的weibo资源

	protected ReadDynamic readDynamic; // View接收的readDynamic资源
	
	protected CareDynamicInfo careDynamicInfo; // View接收的成长档案资源
	
	protected HabitDynamic habitDynamic; // View接收的习惯养成资源
	
	protected SchoolCircle schoolCircle; // View接收的校园圈资源

	/**
	 * 构造函数
	 */
	public WeiboActionContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty page still ends the list: a refresh empties it and the footer stops loading.
	 */
	protected void onEmptyPage(int operateType) {
		if (operateType == REFRESH_NEW) {
			// Only a fresh refresh drops the old rows; an empty footer page keeps the rows already
			// shown.
			listData.clear();
		}
		// A refresh and a footer load both end paging the same way: the footer flag goes off and
		// its hint text is hidden.
		refreshFooterEnabled = false;
		footerViewHintText.setVisibility(View.GONE);
		// Redraws the list so that a cleared list shows at once.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 传入微博
	 */
	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}
	
	/**
	 * 获取阅读圈
	 */
	public ReadDynamic getReadDynamic() {
		return readDynamic;
	}

	/**
	 * 传入阅读圈
	 */
	public void setReadDynamic(ReadDynamic readDynamic) {
		this.readDynamic = readDynamic;
	}

	/**
	 * 获取成长档案
	 */
	public CareDynamicInfo getCareDynamicInfo() {
		return careDynamicInfo;
	}

	/**
	 * 传入成长档案
	 */
	public void setCareDynamicInfo(CareDynamicInfo careDynamicInfo) {
		this.careDynamicInfo = careDynamicInfo;
	}
	
	/**
	 * 获取习惯养成
	 */
	public HabitDynamic getHabitDynamic() {
		return habitDynamic;
	}

	/**
	 * 传入习惯养成
	 */
	public void setHabitDynamic(HabitDynamic habitDynamic) {
		this.habitDynamic = habitDynamic;
	}

	/**
	 * 获取校园圈
	 */
	public SchoolCircle getSchoolCircle() {
		return schoolCircle;
	}

	/**
	 * 传入校园圈
	 */
	public void setSchoolCircle(SchoolCircle schoolCircle) {
		this.schoolCircle = schoolCircle;
	}

}
