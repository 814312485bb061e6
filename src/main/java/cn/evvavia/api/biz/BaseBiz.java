/*
 * Page-size constants shared by the business classes that extend it.
 */
package cn.evvavia.api.biz;

public class BaseBiz {
	public final static int DEFAULT_PAGE_COUNT = 10;
	public final static int DEFAULT_PAGE_COUNT_10 = 10;
}
