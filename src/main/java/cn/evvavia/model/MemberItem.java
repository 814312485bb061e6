/*
 * Represents one row of an address book or member chooser, built either as a category header from
 * a name or as a person row from an Employee. isSelected holds the row's checked state. The row is
 * passed between components as a Parcelable through QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;

/**
 * A row of an address book or member chooser: a category header (its name) or a person.
 */
public class MemberItem extends BaseModel implements Parcelable {

	/**
	 * Only the String constructor sets this to true; every other way of building the row leaves it
	 * false.
	 */
	private boolean isCategory;

	private String categoryName;

	/**
	 * Stays null for a header row unless setEmployee is called.
	 */
	private Employee employee;

	/**
	 * Starts false and changes only through setSelected.
	 */
	private boolean isSelected;

	public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {

		@Override
		public MemberItem[] newArray(int size) {
			return new MemberItem[size];
		}

		@Override
		public MemberItem createFromParcel(Parcel source) {
			return (MemberItem) QuickSetParcelableUtil.read(source, MemberItem.class);
		}
	};

	public MemberItem() {
		super();
	}

	/**
	 * A person row: isCategory stays false and categoryName stays null.
	 */
	public MemberItem(Employee employee) {
		this.employee = employee;
	}

	/**
	 * A category header.
	 */
	public MemberItem(String categoryName) {
		this.isCategory = true;
		this.categoryName = categoryName;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Returns null for a header row, so callers should check isCategory first.
	 */
	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
