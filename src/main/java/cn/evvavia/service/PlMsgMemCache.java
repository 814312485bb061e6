package cn.evvavia.service;

/**
 * A letter group IMService knows of, by list id, and whether its data is still being fetched.
 * Equal by list id, so a list of them can be searched with a new PlMsgMemCache(listId).
 */
public class PlMsgMemCache {
	private final int listId;
	private boolean fetching;

	public PlMsgMemCache(int listId) {
		this.listId = listId;
	}

	public PlMsgMemCache(int listId, boolean fetching) {
		this.listId = listId;
		this.fetching = fetching;
	}

	public boolean isFetching() {
		return fetching;
	}

	public void setFetching(boolean fetching) {
		this.fetching = fetching;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PlMsgMemCache && ((PlMsgMemCache) o).listId == listId;
	}

	@Override
	public int hashCode() {
		return listId;
	}
}
