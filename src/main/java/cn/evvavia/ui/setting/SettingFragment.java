/*
 * A tab fragment that inflates the setting_fragment layout and does nothing when asked to
 * auto-refresh.
 */
package cn.evvavia.ui.setting;

import cn.evvavia.R;
import cn.evvavia.ui.fragment.BaseTabFragment;

/**
 * @ClassName: SettingFragment
 * @Description: 设置页面模块
 *  
 */
public class SettingFragment extends BaseTabFragment {

	@Override
	public void autoRefresh() {

	}

	@Override
	protected int getContentViewID() {
		return R.layout.setting_fragment;
	}

}
