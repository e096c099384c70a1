// Stand-in for the Google VR SDK's 360 video widget: plays the source with android.media.MediaPlayer
// on a SurfaceView (the flat frame, no 360 projection), starts once loaded, reports load success or
// error, a frame about every 50 ms while rendering, and completion at the end.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Ties one MediaPlayer to this view's surface. loadVideo releases any earlier player, attaches the
 * display if the surface already exists, and prepares asynchronously. onPrepared sets mPrepared,
 * which gates play, seek, position and duration calls (before it, position and duration read 0).
 * It then starts playback unless pauseVideo came first, and begins the mFrame loop, which reposts
 * itself every 50 ms until pauseRendering, an error, completion or shutdown removes it.
 */
public class VrVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final int FRAME_MS = 50;
    private VrVideoEventListener mListener = new VrVideoEventListener();
    private MediaPlayer mPlayer;
    private boolean mPrepared, mPlayWhenReady = true, mRendering = true, mSurface;
    private final Handler mHandler = new Handler();
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mPrepared && mRendering) {
                mListener.onNewFrame();
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    /** inputFormat: 1 a file or stream, 2 HLS; MediaPlayer reads both itself. */
    public static class Options {
        public int inputFormat = 1;
    }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setEventListener(VrVideoEventListener listener) {
        mListener = listener;
    }

    /** An unreadable source is reported to onLoadError, as the SDK does, not thrown. */
    public void loadVideo(Uri uri, Options options) throws IOException {
        shutdown();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(uri.toString());
        } catch (final IOException | RuntimeException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onLoadError(e.toString());
                }
            });
            return;
        }
        if (mSurface) {
            mPlayer.setDisplay(getHolder());
        }
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPlayWhenReady) {
                    mp.start();
                }
                mListener.onLoadSuccess();
                mHandler.removeCallbacks(mFrame);
                mHandler.post(mFrame);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mFrame);
                mListener.onLoadError("MediaPlayer error " + what + "/" + extra);
                return true;
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mFrame);
                mListener.onNewFrame();
                mListener.onCompletion();
            }
        });
        mPlayer.prepareAsync();
    }

    public void playVideo() {
        mPlayWhenReady = true;
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pauseVideo() {
        mPlayWhenReady = false;
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(long positionMs) {
        if (mPrepared) {
            mPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public void pauseRendering() {
        mRendering = false;
        mHandler.removeCallbacks(mFrame);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFrame);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mListener.onClick();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = true;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // MediaPlayer scales to the surface itself.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurface = false;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
