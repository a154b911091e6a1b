package net.quanotec.app.freePai.time;

/**
 * Wheel scrolled listener interface.
 * 
 * <p>
 * The onScrollingStarted() / onScrollingFinished() callback methods are called
 * when scrolling started / finished.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling finished.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
