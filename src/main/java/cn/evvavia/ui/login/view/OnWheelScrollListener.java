/*
 * Two callbacks, each given the wheel view, for scrolling start and finish.
 */
package cn.evvavia.ui.login.view;

/**
* @Description:滚轮滚动监听器
*/
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
