package cn.evvavia.util;

/**
 * @ClassName: OnSearchCanceledListener
 * @Description: 搜索结果撤销监听函数
 *  
 */
public interface OnSearchCanceledListener {

	/**
	 * Single callback with no arguments; what caused the cancel is not passed.
	 */
	void onSearchCanceled();
}
