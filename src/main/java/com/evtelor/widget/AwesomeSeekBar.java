/*
 * A custom horizontal seek bar built from three inflated images: a background track, a progress
 * fill whose width is set in pixels, and a cursor moved by its left margin. Track sizes are read
 * once after the first layout pass. Both setProgress and touch input end in invalidateProgress,
 * which recomputes the fill width and cursor offset from mProgress, mMaxProgress and the measured
 * track width. Touches become progress through UIHandler, and a standard SeekBar listener hears of
 * each change with a null SeekBar argument.
 */
package com.evtelor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evtelor.R;
import com.evtelor.common.DisplayUtils;

public class AwesomeSeekBar extends RelativeLayout {
    private static final String TAG = "LevelBar";
    private int mSeekBarWidth;
    private int mCursorHeight;
    private int mProgressBarHeight;
    private Context mContext;
    private ImageView mBackgroundBar;
    private ImageView mProgressBar;
    private ImageView mSeekCursor;
    private int mMaxProgress;
    private int mProgress;
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
    private int mLastTouchX;
    private UIHandler mHandler;

    public AwesomeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public AwesomeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(final Context context) {
        mContext = context;
        mHandler = new UIHandler(this);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_seek_bar, this);

        mBackgroundBar = (ImageView) findViewById(R.id.background_bar);
        mProgressBar = (ImageView) findViewById(R.id.progress_bar);
        mSeekCursor = (ImageView) findViewById(R.id.seek_cursor);

        // Measured sizes are zero until layout has run, so they are captured in this one-shot
        // listener, which also redraws with the stored progress and then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mSeekBarWidth = mBackgroundBar.getMeasuredWidth();
                mCursorHeight = mSeekCursor.getMeasuredHeight();
                mProgressBarHeight = mBackgroundBar.getMeasuredHeight();
                invalidateProgress();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Rebuilding the children registers the layout listener again, so the track is measured afresh
     * and the fill is redrawn against the new maximum.
     */
    public void setMax(int max) {
        this.removeAllViews();
        init(mContext);
        mMaxProgress = max;
    }

    public synchronized void setProgress(int progress) {
        mProgress = progress;
        invalidateProgress();
    }

    private void invalidateProgress() {
        // While the sizes are still zero the children are inflated again, which registers a fresh
        // layout listener that redraws once measuring finishes.
        if (mSeekBarWidth == 0 || mCursorHeight == 0) {
            this.removeAllViews();
            init(mContext);
        }
        // For example, progress 25 of max 100 on a 400 px track gives 100 px; the cursor margin is
        // capped at the track width, but the fill width is not.
        int width = (int) ((float) mProgress / (float) mMaxProgress * (float) mSeekBarWidth);
        RelativeLayout.LayoutParams lpCursor = (LayoutParams) mSeekCursor.getLayoutParams();
        lpCursor.setMargins(width > mSeekBarWidth ? mSeekBarWidth : width, 0, 0, 0);
        mSeekCursor.setLayoutParams(lpCursor);

        RelativeLayout.LayoutParams lp = (LayoutParams) mProgressBar.getLayoutParams();
        lp.height = mProgressBarHeight;
        lp.width = width;
        mProgressBar.setLayoutParams(lp);
        Log.d(TAG, "AwesomeSeekBar width =" + width + ", mCursorHeight =" + mCursorHeight + ", mSeekBarWidth =" + mSeekBarWidth);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        mSeekBarChangeListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "AwesomeSeekBar touch x =" + event.getX() + ", action =" + event.getAction());
        switch (event.getAction()) {
            // DOWN only records the position and reports that tracking started; progress changes
            // only on a large enough move or on release.
            case MotionEvent.ACTION_DOWN: {
                mLastTouchX = (int) event.getX();
                if (mSeekBarChangeListener != null) {
                    mSeekBarChangeListener.onStartTrackingTouch(null);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // 改变累计超过一个指定值才改变
                if (Math.abs(event.getX() - mLastTouchX) > DisplayUtils.dp2px(mContext, 8)) {
                    mHandler.removeMessages(0);
                    mLastTouchX = (int) event.getX();
                    Message msg = mHandler.obtainMessage(0);
                    msg.obj = event;
                    // handleMessage is called directly, so the update runs at once on this thread
                    // rather than through the message queue.
                    mHandler.handleMessage(msg);
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                mHandler.removeMessages(0);
                mLastTouchX = (int) event.getX();
                Message msg = mHandler.obtainMessage(0);
                msg.obj = event;
                mHandler.handleMessage(msg);
            }
            break;
        }
        // Returning true for every action keeps the MOVE and UP events coming to this view after
        // DOWN.
        return true;
    }

    /**
     * Maps the touch x onto the range and clamps it to 0..max: for example, x 200 on a 400 px
     * track with max 100 gives 50. Each update is reported as both a change and a stop of
     * tracking.
     */
    private synchronized void updateProgress(MotionEvent event) {
        int touchX = (int) event.getX();

        int progress = (int) ((float) touchX / (float) mSeekBarWidth * (float) mMaxProgress);
        if (progress < 0) {
            progress = 0;
        } else if (progress > mMaxProgress) {
            progress = mMaxProgress;
        }
        setProgress(progress);
        Log.d(TAG, "AwesomeSeekBar touch x =" + touchX + ", mProgress =" + progress + ", mMaxProgress =" + mMaxProgress);
        if (mSeekBarChangeListener != null) {
            mSeekBarChangeListener.onProgressChanged(null, progress, true);
            mSeekBarChangeListener.onStopTrackingTouch(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    private static class UIHandler extends Handler {
        private AwesomeSeekBar seekBar;

        public UIHandler(AwesomeSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void handleMessage(Message msg) {
            MotionEvent event = (MotionEvent) msg.obj;
            seekBar.updateProgress(event);
        }
    }
}
