package com.meldarel.market.views.wheel;

/**
 * Interface OnWheelScrollListener. The onScrollingStarted() method is called
 * when wheel view is starting to scroll. And onScrollingFinished() method is
 * called when wheel view is finishing to scroll.
 */
public interface OnWheelScrollListener {

	/**
	 * Called in pairs around each scroll.
	 */
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
