/*
 * A single callback that receives the current play mode as an int.
 */
package com.zaltatia.playerinterface;

public interface PlayModeChangeListener {
	void playModeChanged(int currentPlaymode);
}
