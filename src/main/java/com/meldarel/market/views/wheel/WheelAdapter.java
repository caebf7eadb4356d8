package com.meldarel.market.views.wheel;

/**
 * Interface WheelAdapter. Classes which implement this WheelAdapter interface
 * will be able to provide different pieces of data for wheel items. When wheel
 * view will request an item at specified position, it will call getItem method.
 * The same for total number of items.
 */
public interface WheelAdapter {

	/**
	 * Returns the text shown at this position.
	 */
	String getItem(int index);

	/**
	 * Total number of wheel items.
	 */
	int getItemsCount();

	int getMaximumLength();
}
