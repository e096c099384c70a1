package com.zaltatia.playerinterface;

/**
 * What a stereo controller drives on the video view: playing, seeking and the 2D/3D/VR layout.
 */
public interface StereoPlayerControl {
	int getDuration();

	int getCurrentPosition();

	void seekTo(int pos);

	void start();

	void pause();

	boolean isPlaying();

	boolean isBuffering();

	void setPlayMode(int mode);

	void setVideoMode(Utils.VideoMode mode);

	void setDepth(int depth);

	void rePoistionVR(float xStart, float yStart, float width, float height, boolean isLeft);

	void correctionDistortion(float fov, float aspect);
}
