package cn.allrun.model;

/**
 * The base of every model the app lists, caches and passes between screens. Subclasses parse
 * their own JSON and define their own equality.
 */
public class BaseModel {

	public BaseModel() {
	}
}
