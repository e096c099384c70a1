/*
 * Wraps one IjkMediaPlayer at a time in a small state machine. mCurrentState follows what the
 * player has reached, while mTargetState and mSeekWhenPrepared remember a start, pause or seek
 * asked for early, and the prepared callback replays them. setVideoPath must come first; until the
 * player is prepared, start, pause and seekTo only record what was asked, and duration reads -1.
 * Controller calls go through reflection by method name. The GL renderer only clears: the whole
 * surface black, then, in VR play modes, the two eye rectangles from rePoistionVR in grey.
 */
package com.zaltatia.playerinterface;

import android.content.Context;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player's video view. It plays through an IjkMediaPlayer, keeps the play state the activity
 * and the stereo controller ask for, and is the controller's StereoPlayerControl. Its renderer
 * clears the surface and, in VR, each eye's rectangle.
 */
public class GLVideoViewIJK extends GLSurfaceView implements StereoPlayerControl {
	private static final String TAG = "GLVideoViewIJK";

	/**
	 * Values returned by getCurrentState. isInPlaybackState treats PREPARED through
	 * PLAYBACK_COMPLETED as the states in which the player may be driven.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * Real screen size in landscape, which the VR eye rectangles are measured in.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;

	/**
	 * Replaced by each setVideoPath and nulled by release; null means no source is open.
	 */
	private IjkMediaPlayer mMediaPlayer;
	private int mCurrentState = STATE_IDLE;
	/**
	 * The state callers last asked for. release leaves it alone, so a start given before or during
	 * preparing is carried out in onPrepared.
	 */
	private int mTargetState = STATE_IDLE;
	/**
	 * Pending seek in ms; 0 means none.
	 */
	private int mSeekWhenPrepared;
	private boolean mIsBuffering;
	/**
	 * True from stopPlayback until the next setVideoPath.
	 */
	private boolean mIsPlayRelease;

	/**
	 * Held as a plain FrameLayout; its methods are reached only through callController.
	 */
	private FrameLayout mStereoController;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	/**
	 * Written on the UI thread and read on the GL thread in onDrawFrame, hence volatile.
	 */
	private volatile int mPlayMode;
	private Utils.VideoMode mVideoMode;
	private int mDepth;
	private float mFov;
	private float mAspect;
	/**
	 * Laid out as {x, y, width, height}, filled by rePoistionVR and read every frame.
	 */
	private final float[] mEyeLeft = new float[4];
	private final float[] mEyeRight = new float[4];
	/**
	 * Surface size from onSurfaceChanged, used to scale the eye rectangles.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public GLVideoViewIJK(Context context) {
		super(context);
		// GLSurfaceView renders continuously by default, so mode or eye changes show on the next
		// frame without a requestRender.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				gl.glClearColor(0f, 0f, 0f, 1f);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mSurfaceWidth = width;
				mSurfaceHeight = height;
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				// The clear colour is reset every frame because the VR branch below leaves it
				// grey.
				gl.glClearColor(0f, 0f, 0f, 1f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				// Play mode 2 (16 for a 2D source) is VR: the eye rectangles, given in screen
				// pixels from the top left, are scaled to the surface and cleared grey.
				if (mPlayMode == 2 || mPlayMode == 16) {
					// Ratio of surface size to screen size. With no screen size known, the
					// rectangles are used unscaled as surface pixels.
					float sx = mScreenWidth > 0 ? (float) mSurfaceWidth / mScreenWidth : 1f;
					float sy = mScreenHeight > 0 ? (float) mSurfaceHeight / mScreenHeight : 1f;
					gl.glEnable(GL10.GL_SCISSOR_TEST);
					gl.glClearColor(0.1f, 0.1f, 0.1f, 1f);
					for (float[] eye : new float[][] { mEyeLeft, mEyeRight }) {
						// GL's scissor origin is the bottom left, so y is flipped through the
						// rectangle's bottom edge. Example: a 960x540 surface on a 1920x1080
						// screen gives sx = sy = 0.5, and an eye of {100, 200, 800, 600} becomes
						// glScissor(50, 540 - 400 = 140, 400, 300).
						gl.glScissor((int) (eye[0] * sx), mSurfaceHeight - (int) ((eye[1] + eye[3]) * sy),
								(int) (eye[2] * sx), (int) (eye[3] * sy));
						gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					}
					// Disabled again so that the next frame's first clear covers the whole
					// surface.
					gl.glDisable(GL10.GL_SCISSOR_TEST);
				}
			}
		});
	}

	/**
	 * Joins the stereo controller, which MoviePlayerGLActivity builds by class name: it gets this
	 * view as its player before setAnchorView builds its controls (and queues its 100 ms mode
	 * switch), then the movie's title.
	 */
	public void setStereoController(FrameLayout controller) {
		mStereoController = controller;
		// getMethod needs the exact declared parameter types, so these Class arrays must match the
		// controller's signatures.
		callController("setMediaPlayer", new Class<?>[] { StereoPlayerControl.class }, this);
		callController("setAnchorView", new Class<?>[] { View.class }, this);
		// The title is sent only when the shared player state holds a movie name.
		if (Config.gMovieName != null) {
			callController("setTitle", new Class<?>[] { String.class }, Config.gMovieName);
		}
	}

	/**
	 * Looks up a public method by name and parameter types on the controller's runtime class and
	 * invokes it. With no controller, or on any lookup or invocation failure (which is printed),
	 * it returns null.
	 */
	private Object callController(String name, Class<?>[] types, Object... args) {
		if (mStereoController == null) {
			return null;
		}
		try {
			Method method = mStereoController.getClass().getMethod(name, types);
			return method.invoke(mStereoController, args);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void toggleMediaControlsVisiblity() {
		// A null from a failed call counts as not showing, so the controls are then shown.
		if (Boolean.TRUE.equals(callController("isShowing", new Class<?>[0]))) {
			callController("hide", new Class<?>[0]);
		} else {
			callController("show", new Class<?>[0]);
		}
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnBufferedUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	/**
	 * Opens path (a file or a network address; streamType, 2 for network and 3 for local, needs no
	 * different handling) and prepares it; start() before the player is prepared is kept and
	 * carried out then.
	 */
	public void setVideoPath(String path, Utils.VideoMode vmode, int pmode, int streamType) {
		setVideoMode(vmode);
		setPlayMode(pmode);
		// A pending target state and seek survive the release, so a start() or seekTo() issued
		// earlier applies to this source once it is prepared.
		release();
		mIsPlayRelease = false;
		mMediaPlayer = new IjkMediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
		// The buffering listener is attached only here, so it must be set before this call to
		// reach this player.
		if (mOnBufferingUpdateListener != null) {
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
		}
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
			// A failure in setDataSource or prepareAsync puts both states in ERROR. There, start
			// and seekTo only record what was asked.
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + path, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
		}
	}

	/**
	 * Replays deferred requests in order: the pending seek first, then start if one was asked for,
	 * and only then the caller's listener, which therefore sees PREPARED or PLAYING.
	 */
	private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			if (mSeekWhenPrepared != 0) {
				// seekTo now finds a playback state, so it seeks and clears mSeekWhenPrepared.
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// The target is set too, so no deferred start remains. A later start() still restarts
			// the player, because COMPLETED counts as a playback state.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// Without an outer listener the info is reported as not handled.
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			// mTargetState is left untouched so setVideoPath keeps it; stopPlayback resets it
			// separately.
			mCurrentState = STATE_IDLE;
		}
	}

	public void stopPlayback() {
		release();
		mTargetState = STATE_IDLE;
		mIsPlayRelease = true;
	}

	public boolean isPlayRelease() {
		return mIsPlayRelease;
	}

	/**
	 * -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
	 */
	public int getCurrentState() {
		return mCurrentState;
	}

	public void setBufferingState(boolean isBuffering) {
		// Only stored; nothing in this class derives it from the player, so the caller that tracks
		// buffering must keep it current.
		mIsBuffering = isBuffering;
	}

	@Override
	public boolean isBuffering() {
		return mIsBuffering;
	}

	@Override
	public void start() {
		// Before preparation only the target is recorded; onPrepared then calls start again.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// On a player that is not playing, only the target changes, which keeps a later onPrepared
		// from starting playback.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(int pos) {
		// Example: seekTo(30000) while preparing stores 30000, getCurrentPosition returns 30000,
		// and onPrepared seeks there and clears it.
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(pos);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = pos;
		}
	}

	/**
	 * Before the player is prepared, the position a seek asked for.
	 */
	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public int getDuration() {
		// Reads -1 until prepared; the player's long millisecond value is cast to int.
		return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
	}

	@Override
	public void setPlayMode(int mode) {
		// The renderer reads this on its next frame to decide whether to clear the eye rectangles.
		mPlayMode = mode;
	}

	@Override
	public void setVideoMode(Utils.VideoMode mode) {
		mVideoMode = mode;
	}

	@Override
	public void setDepth(int depth) {
		mDepth = depth;
	}

	@Override
	public void rePoistionVR(float xStart, float yStart, float width, float height, boolean isLeft) {
		// isLeft picks which rectangle is overwritten. The values are in the screen pixels the
		// renderer scales by mScreenWidth and mScreenHeight.
		float[] eye = isLeft ? mEyeLeft : mEyeRight;
		eye[0] = xStart;
		eye[1] = yStart;
		eye[2] = width;
		eye[3] = height;
	}

	@Override
	public void correctionDistortion(float fov, float aspect) {
		mFov = fov;
		mAspect = aspect;
	}
}
