// Small working replacement for ijkplayer (tv.danmaku.ijk.media.player): no native library is
// loaded; the playing is handed on to android.media.MediaPlayer, whose callbacks are passed on
// to the ijk listener types.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;

/**
 * native_profileBegin only logs, where ijkplayer's is a native call. seekTo narrows its long to
 * the int that android.media.MediaPlayer takes, and the buffering listener is the platform's type
 * rather than an IMediaPlayer one.
 */
public class IjkMediaPlayer implements IMediaPlayer {
	private static final String TAG = "IjkMediaPlayer";
	private static boolean sLibrariesLoaded = false;

	private final MediaPlayer mMediaPlayer;

	/**
	 * The decoder is the platform's MediaPlayer, so loading only marks the player ready; the
	 * loader, when given, is not needed.
	 */
	public static synchronized void loadLibrariesOnce(Object libLoader) {
		if (!sLibrariesLoaded) {
			sLibrariesLoaded = true;
			Log.i(TAG, "playing through android.media.MediaPlayer");
		}
	}

	public static void native_profileBegin(String libName) {
		Log.i(TAG, "profile of " + libName + " begins at " + SystemClock.elapsedRealtime() + " ms");
	}

	public IjkMediaPlayer() {
		loadLibrariesOnce(null);
		mMediaPlayer = new MediaPlayer();
	}

	public void setDataSource(String path) throws IOException {
		mMediaPlayer.setDataSource(path);
	}

	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	public void start() {
		mMediaPlayer.start();
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public void seekTo(long msec) {
		mMediaPlayer.seekTo((int) msec);
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mMediaPlayer.getDuration();
	}

	public void release() {
		mMediaPlayer.release();
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(IjkMediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(IjkMediaPlayer.this);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener listener) {
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return listener.onInfo(IjkMediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mMediaPlayer.setOnBufferingUpdateListener(listener);
	}
}
