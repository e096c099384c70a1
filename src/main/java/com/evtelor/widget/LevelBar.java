/*
 * A ten-segment level control with plus and minus buttons, tappable segments and a floating tip
 * showing the number of lit segments. It keeps two linked values: mLevel, in the caller's min..max
 * range, and mLevelIn10, the segment count from 1 to 10. setLevel maps the raw value to segments,
 * then redraws and saves it, while clicks go through updateLevel, which maps segments back to a
 * raw value. Holding plus or minus starts a 100 ms repeat driven by UIHandler messages that runs
 * until the press ends or the bar reaches an end. setMin and setMax need to be called before a
 * level is set, as both mappings divide by their difference.
 */
package com.evtelor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.DisplayUtils;

/**
 * Level bar
 */

public class LevelBar extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Message codes for UIHandler: repeat increase, repeat decrease, and stop.
     */
    private static final int MSG_LONG_PRESS_INC = 1001;
    private static final int MSG_LONG_PRESS_DEC = 1002;
    private static final int MSG_LONG_PRESS_END = 1003;
    private static final String TAG = "LevelBar";
    private Context mContext;
    private int mLevelIn10;
    private int mMaxLevel;
    private int mMinLevel;
    private int mLevel;
    private RelativeLayout mLevelTipContainer;
    private TextView mLevelTipText;
    private ImageView[] mLevelList;
    private ImageView mAdd;
    private LevelBarChangeListener mLevelBarChangeListener;
    private UIHandler mHandler;
    /**
     * True while a plus or minus long press is repeating; it is cleared on release, on cancel, or
     * at either end of the bar.
     */
    private boolean isLongPress = false;

    public LevelBar(Context context) {
        super(context);
        init(context);
    }

    public LevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public boolean isLongPress() {
        return isLongPress;
    }

    public void init(final Context context) {
        mContext = context;
        mHandler = new UIHandler(this);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_level_bar, this);

        mLevelTipContainer = (RelativeLayout) findViewById(R.id.level_tip_container);
        mLevelTipText = (TextView) findViewById(R.id.tv_level_tip);
        mAdd = (ImageView) findViewById(R.id.add);
        ImageView sub = (ImageView) findViewById(R.id.sub);
        mAdd.setOnClickListener(this);
        mAdd.setOnTouchListener(this);
        mAdd.setOnLongClickListener(this);
        sub.setOnClickListener(this);
        sub.setOnTouchListener(this);
        sub.setOnLongClickListener(this);
        mLevelList = new ImageView[10];
        mLevelList[0] = (ImageView) findViewById(R.id.level_1);
        mLevelList[1] = (ImageView) findViewById(R.id.level_2);
        mLevelList[2] = (ImageView) findViewById(R.id.level_3);
        mLevelList[3] = (ImageView) findViewById(R.id.level_4);
        mLevelList[4] = (ImageView) findViewById(R.id.level_5);
        mLevelList[5] = (ImageView) findViewById(R.id.level_6);
        mLevelList[6] = (ImageView) findViewById(R.id.level_7);
        mLevelList[7] = (ImageView) findViewById(R.id.level_8);
        mLevelList[8] = (ImageView) findViewById(R.id.level_9);
        mLevelList[9] = (ImageView) findViewById(R.id.level_10);
        // Each segment is tagged with its 1-based position, which onClick reads as the segment
        // count to select.
        int i = 1;
        for (ImageView item : mLevelList) {
            item.setTag(i++);
            item.setOnClickListener(this);
        }

        // The tip needs measured heights, so it is placed once after the first layout, and the
        // listener then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setLevelTip();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void setMax(int max) {
        mMaxLevel = max;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;

        // The raw level is written to shared preferences with a synchronous commit on every call.
        SharedPreferences sp = mContext.getSharedPreferences("player3d", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("player3ddepth", level);
        editor.commit();

        // For example, min 0, max 100 and level 35 give 3.5, truncated to 3 lit segments; any
        // result below 1 still lights one segment.
        int levelIn10 = (int) (((float) (mLevel - mMinLevel) / (float) (mMaxLevel - mMinLevel)) * 10);
        int l = levelIn10 >= 10 ? 10 : (levelIn10 <= 0 ? 1 : levelIn10);
        Log.d(TAG, "levelIn10 =" + levelIn10 + ", l =" + l);
        mLevelIn10 = l;
        for (int i = 0; i < 10; i++) {
            if (i < l) {
                mLevelList[i].setImageResource(R.drawable.level_green);
            } else {
                mLevelList[i].setImageResource(R.drawable.level_gray);
            }
        }

        setLevelTip();
    }

    private void setLevelTip() {
        mLevelTipText.setText(String.valueOf(mLevelIn10));

        RelativeLayout.LayoutParams lp = (LayoutParams) mLevelTipContainer.getLayoutParams();
        int levelHeight = mLevelList[0].getMeasuredHeight();
        // Offsets the tip by the unlit segments plus the plus-button height, less half of the
        // tip's extra height over one segment. For example, with 20 px segments, a 40 px plus
        // button, a 30 px tip and 7 segments lit, top is 3*20+40-5 = 95.
        int top = (10 - mLevelIn10) * levelHeight + mAdd.getMeasuredHeight() - (mLevelTipContainer
                .getMeasuredHeight() - levelHeight) / 2;
        lp.setMargins(0, top, -DisplayUtils.dp2px(mContext, 8), 0);
        mLevelTipContainer.setLayoutParams(lp);
    }

    public void setOnLevelBarChangeListener(LevelBarChangeListener l) {
        mLevelBarChangeListener = l;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick");
        switch (view.getId()) {
            case R.id.add:
                increaseLevel();
                break;
            case R.id.sub:
                decreaseLevel();
                break;
            default:
                if (view.getTag() == null) {
                    return;
                }
                // Tags are Integers, unboxed here into the segment count.
                int levelIn10 = (int) view.getTag();
                updateLevel(levelIn10);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Log.d(TAG, "onLongClick");
        mHandler.removeMessages(MSG_LONG_PRESS_INC);
        mHandler.removeMessages(MSG_LONG_PRESS_DEC);
        switch (view.getId()) {
            case R.id.add:
                isLongPress = true;
                mHandler.sendEmptyMessage(MSG_LONG_PRESS_INC);
                break;
            case R.id.sub:
                isLongPress = true;
                mHandler.sendEmptyMessage(MSG_LONG_PRESS_DEC);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "onTouch " + motionEvent.getAction());
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            isLongPress = false;
            mHandler.removeMessages(MSG_LONG_PRESS_INC);
            mHandler.removeMessages(MSG_LONG_PRESS_DEC);
            mHandler.sendEmptyMessage(MSG_LONG_PRESS_END);
        }
        return false;
    }

    private void decreaseLevel() {
        updateLevel(mLevelIn10 - 1);
    }

    public void increaseLevel() {
        updateLevel(mLevelIn10 + 1);
    }

    private void updateLevel(int levelIn10) {
        // The segment count is clamped to 1..10, so minus never empties the bar, and reaching
        // either end stops a running repeat.
        mLevelIn10 = levelIn10 >= 10 ? 10 : (levelIn10 <= 0 ? 1 : levelIn10);
        if (mLevelIn10 >= 10 || mLevelIn10 <= 1) {
            isLongPress = false;
        }
        // Maps segments back with rounding up: range 15 and 3 segments give (45+9)/10 = 5, which
        // setLevel turns back into 3 segments.
        mLevel = (mLevelIn10 * (mMaxLevel - mMinLevel) + 9) / 10 + mMinLevel;
        Log.d(TAG, "levelIn10 =" + levelIn10 + ", level =" + mLevel);
        // Redrawing and saving happen through setLevel only when a listener is set; without one,
        // only the fields change.
        if (mLevelBarChangeListener != null) {
            mLevelBarChangeListener.onProgressChanged(this, mLevel);
            setLevel(mLevel);
        }
    }

    public void setMin(int min) {
        mMinLevel = min;
    }

    public interface LevelBarChangeListener {
        void onProgressChanged(LevelBar levelBar, int level);
    }

    static class UIHandler extends Handler {
        private LevelBar mBar;

        public UIHandler(LevelBar bar) {
            mBar = bar;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each repeat step reschedules itself 100 ms later while isLongPress holds; once it is
            // false, the next message clears both repeats.
            switch (msg.what) {
                case MSG_LONG_PRESS_INC:
                    if (mBar.isLongPress()) {
                        Log.d(TAG, "long press inc");
                        mBar.increaseLevel();
                        sendEmptyMessageDelayed(MSG_LONG_PRESS_INC, 100);
                    } else {
                        removeMessages(MSG_LONG_PRESS_INC);
                        removeMessages(MSG_LONG_PRESS_DEC);
                    }
                    break;
                case MSG_LONG_PRESS_DEC:
                    if (mBar.isLongPress()) {
                        Log.d(TAG, "long press dec");

                        mBar.decreaseLevel();
                        sendEmptyMessageDelayed(MSG_LONG_PRESS_DEC, 100);
                    } else {
                        removeMessages(MSG_LONG_PRESS_INC);
                        removeMessages(MSG_LONG_PRESS_DEC);
                    }
                    break;
                // Sent on release to clear both repeat codes once more from inside the handler.
                case MSG_LONG_PRESS_END:
                    removeMessages(MSG_LONG_PRESS_INC);
                    removeMessages(MSG_LONG_PRESS_DEC);
                    break;
            }
        }
    }
}
