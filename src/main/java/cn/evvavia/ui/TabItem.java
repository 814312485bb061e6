/*
 * Describes the main screen's tabs. Each TabItem pairs an icon drawable, a container view id, a
 * name string and the fragment class for that tab. genTabItems builds the fixed set of four in
 * display order, and the setters let callers change an entry afterwards.
 */
package cn.evvavia.ui;

import cn.evvavia.R;
import cn.evvavia.ui.findnew.FindFragmentNew;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.home.HomeWorkFragment;
import cn.evvavia.ui.message.NewMessageFragment;
import cn.evvavia.ui.my.MyFragment;

import java.util.ArrayList;
import java.util.List;

public class TabItem {

	private int tabIconID;
	private int tabViewID;
	private int tabNameID;
	/**
	 * The type bound accepts only BaseTabFragment subclasses.
	 */
	private Class<? extends BaseTabFragment> tabFragmentClass;

	public TabItem() {

	}
	public TabItem(int tabIconID, int tabViewID, int tabNameID,
			Class<? extends BaseTabFragment> tabFragmentClass) {
		this.tabIconID = tabIconID;
		this.tabViewID = tabViewID;
		this.tabNameID = tabNameID;
		this.tabFragmentClass = tabFragmentClass;
	}
	
	/**
	 * Each call returns a new mutable list in the order message, homework, find, my, so changes
	 * made by one caller do not affect another.
	 */
	public static List<TabItem> genTabItems(){
		List<TabItem> items = new ArrayList<TabItem>();
		items.add(new TabItem(R.drawable.tab_msg_selector, R.id.fl_tab_message,R.string.tab_message, NewMessageFragment.class));
		items.add(new TabItem(R.drawable.tab_homework_selector, R.id.fl_tab_homework,R.string.tab_homework, HomeWorkFragment.class));
		items.add(new TabItem(R.drawable.tab_find_selector, R.id.fl_tab_find,R.string.tab_find, FindFragmentNew.class));
		items.add(new TabItem(R.drawable.tab_my_selector, R.id.fl_tab_my,R.string.tab_my, MyFragment.class));
		return items;
	}

	public int getTabIconID() {
		return tabIconID;
	}

	/**
	 * Despite the parameter name, this sets the icon id.
	 */
	public void setTabIconID(int backgroundID) {
		this.tabIconID = backgroundID;
	}

	public int getTabViewID() {
		return tabViewID;
	}

	public void setTabViewID(int tabViewID) {
		this.tabViewID = tabViewID;
	}

	public int getTabNameID() {
		return tabNameID;
	}

	public void setTabNameID(int tabNameID) {
		this.tabNameID = tabNameID;
	}

	public Class<? extends BaseTabFragment> getTabFragmentClass() {
		return tabFragmentClass;
	}

	public void setTabFragmentClass(
			Class<? extends BaseTabFragment> tabFragmentClass) {
		this.tabFragmentClass = tabFragmentClass;
	}
}
