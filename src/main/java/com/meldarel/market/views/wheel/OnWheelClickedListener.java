package com.meldarel.market.views.wheel;

/**
 * Interface OnWheelClickedListener. The onItemClicked() method is called
 * whenever a wheel item is clicked.
 */
public interface OnWheelClickedListener {
	/**
	 * itemIndex is the position of the clicked item.
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
