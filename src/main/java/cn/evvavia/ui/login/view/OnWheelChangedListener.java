/*
 * Callback given a wheel view with its old and new values.
 */
package cn.evvavia.ui.login.view;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
