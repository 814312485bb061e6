/*
 * Feeds a WheelView from a fixed array, turning items into text on each call.
 */
package cn.evvavia.ui.login.view;

/**
 * A WheelAdapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index gives null, and WheelView skips null items when it draws and
		// measures.
		if (index < 0 || index >= items.length) {
			return null;
		}
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
