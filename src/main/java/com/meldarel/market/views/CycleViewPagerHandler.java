/*
 * A Handler bound to the creating thread's Looper that only stores a Context.
 */
package com.meldarel.market.views;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;
	public CycleViewPagerHandler(Context context) {

		this.context = context;
	}
}
