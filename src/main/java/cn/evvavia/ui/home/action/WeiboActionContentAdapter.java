/*
 * Base adapter for the content lists on a weibo detail screen. It holds the item the screen is
 * about: a weibo, growth record, habit, reading circle or school circle entry. Each of these is
 * set and read through plain accessors, stays null until set, and is protected so subclasses can
 * read it. Outside code registers a WeiboActionCountChangedListener to hear when forward or
 * comment counts change, or when a growth or reading-circle entry is deleted.
 */
package cn.evvavia.ui.home.action;

import android.content.Context;

import cn.allrun.model.BaseModel;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.HabitDynamic;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.Weibo;

import java.util.List;

/**
 * 微博详情-微博内容
 */
public abstract class WeiboActionContentAdapter extends ZYAdapter {
	
	/**
	 * Set by setWeibo. No setter clears the other context fields, so more than one may be set at
	 * once.
	 */
	protected Weibo weibo;
	
	/**
	 * 成长档案
	 */
	protected CareDynamicInfo careDynamicInfo;
	
	/**
	 * 习惯养成
	 */
	protected HabitDynamic habitDynamic;
	
	/**
	 * 阅读圈
	 */
	protected ReadDynamic readDynamic;
	
	/**
	 * 校园圈
	 */
	protected SchoolCircle schoolCircle;
	
	/**
	 * 接口，用于外部捕获内部对评论或转发的数量变化
	 */
	public interface WeiboActionCountChangedListener {
		/**
		 * 当转发或者评论数量变化时，回调该方法
		 */
		void onActionCountChanged();
		
		/**
		 * 当成长档案动态删除成功时，回调该方法
		 */
		void onDeleteSuccessGrowUpDy(CareDynamicInfo careDynamicInfo);
		
		/**
		 * 阅读圈删除成功
		 */
		void onDeleteSuccessReadDy(ReadDynamic readDy);
	}

	/**
	 * Null until setWeiboActionCountChangedListener is called; setting it again replaces the
	 * earlier listener.
	 */
	protected WeiboActionCountChangedListener weiboActionCountChangedListener;
	
	public WeiboActionContentAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}
	
	/**
	 * 设置数量变化监听
	 */
	public void setWeiboActionCountChangedListener(WeiboActionCountChangedListener weiboActionCountChangedListener) {
		this.weiboActionCountChangedListener = weiboActionCountChangedListener;
		
	}

	/**
	 * 设置微博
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
	 * 设置阅读圈
	 */
	public void setReadDynamic(ReadDynamic readDynamic) {
		this.readDynamic = readDynamic;
	}

	/**
	 * 获取成长动态
	 */
	public CareDynamicInfo getCareDynamicInfo() {
		return careDynamicInfo;
	}

	/**
	 * 设置成长动态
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
	 * 设置习惯养成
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
	 * 设置校园圈
	 */
	public void setSchoolCircle(SchoolCircle schoolCircle) {
		this.schoolCircle = schoolCircle;
	}
	
}
