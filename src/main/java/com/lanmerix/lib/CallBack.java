package com.lanmerix.lib;

/**
 * What CheckVersion calls once the update check lets the game go on.
 */
public interface CallBack {
	/**
	 * Implementations start the game; CheckVersion alone decides when to call this.
	 */
	void startShowGame();
}
