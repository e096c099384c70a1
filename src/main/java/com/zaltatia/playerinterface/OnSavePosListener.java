/*
 * Path-keyed hooks for storing and reading an int position, plus two argument-less send calls.
 */
package com.zaltatia.playerinterface;

public interface OnSavePosListener {
	void setCurrentPosition(String videoPath, int currentposition);

	int getVideoPosition(String videoPath);

	void setVideoHistoryRecord(String videoPath);

	void sendPlayMsg();

	void sendPlayTimes();
}
