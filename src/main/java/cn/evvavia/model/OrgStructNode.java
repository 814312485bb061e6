package cn.evvavia.model;

import cn.allrun.model.BaseModel;

/**
 * A node of an organization's tree: a department or a person.
 */
public class OrgStructNode extends BaseModel {

	private boolean isDepartment;

	private Department department;

	private Employee employee;

	public OrgStructNode(boolean isDepartment, Department department) {
		this.isDepartment = isDepartment;
		this.department = department;
	}

	public OrgStructNode(boolean isDepartment, Employee employee) {
		this.isDepartment = isDepartment;
		this.employee = employee;
	}

	public boolean isDepartment() {
		return isDepartment;
	}

	public Department getDepartment() {
		return department;
	}

	public Employee getEmployee() {
		return employee;
	}
}
