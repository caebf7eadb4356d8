/*
 * A single-method contract whose implementers report whether the top has been reached.
 */
package com.meldarel.market.views;

public interface IScrollHeaderFrameHandler {

	public abstract boolean hasReachTop();
}
