/*
 * Shows the first-launch guide: three full-screen images in a ViewPager, with indicator dots that
 * follow the current page. Swiping past the last page sets off the pager's private right-edge
 * effect, which is read by reflection. onPageScrolled detects it and calls enterMain. If that
 * reflection fails, enterMain runs at once. enterMain reads a stored flag and opens either
 * StartActivity or MainTabActivity, then finishes the guide. Back presses are swallowed.
 */
package com.evtelor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtelor.R;
import com.evtelor.adapter.GuidePagerAdapter;
import com.evtelor.common.L;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    // 定义ViewPager对象
    private ViewPager vp;
    /**
     * The pager's right-edge glow, read by reflection; onPageScrolled treats it being unfinished
     * as an over-scroll past the last page.
     */
    private EdgeEffectCompat rightEdge;
    /**
     * True only while the pager is idle; the tap listener ignores touches mid-scroll.
     */
    private boolean scroll_finish = true;
    /**
     * One-shot guard, so enterMain starts the next activity only once even if several paths call
     * it.
     */
    private boolean enter = true;
    // 定义ViewPager适配器
    private GuidePagerAdapter vpAdapter;
    private List<View> views;
    private Context mCtx = this;
    /**
     * One guide page per drawable; the length also sets the offscreen limit and the last-page
     * index used by the tap check.
     */
    private static final int[] pics = {R.drawable.guide0, R.drawable.guide1, R.drawable.guide2};

    private ImageView select_0;
    private ImageView select_1;
    private ImageView select_2;
    private ImageView select_3;
    /**
     * Dots indexed by page number; it has three entries, so selectPage accepts only indexes 0 to
     * 2.
     */
    private ImageView[] select_imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        select_0 = (ImageView) findViewById(R.id.select_0);
        select_1 = (ImageView) findViewById(R.id.select_1);
        select_2 = (ImageView) findViewById(R.id.select_2);
        select_imgs = new ImageView[]{select_0, select_1, select_2};

        // selected_page starts at -1, so this first call always highlights dot 0.
        selectPage(0);
        initPager();
    }

    private void initPager() {
        vp = (ViewPager) findViewById(R.id.viewpager);
        // 初始化引导图片列表
        views = new ArrayList<View>();
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < pics.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(pics[i]);
            views.add(iv);
        }

        // 初始化Adapter
        vpAdapter = new GuidePagerAdapter(views);
        // Keeps every guide page alive, so swiping back and forth never recreates the image views.
        vp.setOffscreenPageLimit(pics.length);
        vp.setAdapter(vpAdapter);
        // 绑定回调
        vp.addOnPageChangeListener(this);

        try {
            // getDeclaredField looks only at the runtime class's own fields and throws if it is
            // absent; the catch then skips the guide through enterMain.
            Field rightEdgeField = vp.getClass().getDeclaredField("mRightEdge");
            if (rightEdgeField != null) {
                rightEdgeField.setAccessible(true);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(vp);
            }

        } catch (Exception e) {
            L.e(" " + e.getMessage());
            enterMain();
        }
        vp.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    float down_x = -1;
    float down_y = -1;
    long down_time = 0;

    private void setTouchEvent() {
        vp.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps count only on the last page while idle; returning false everywhere leaves
                // scrolling to the pager.
                if (vp.getCurrentItem() != pics.length - 1 || !scroll_finish) {
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down_x = event.getX();
                        down_y = event.getY();
                        down_time = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        float up_x = event.getX();
                        float up_y = event.getY();
                        long up_time = System.currentTimeMillis();

                        // A tap is a release within 20 px of the press on both axes and under 500
                        // ms later.
                        if (Math.abs(up_x - down_x) < 20 && Math.abs(up_y - down_y) < 20 && Math.abs(up_time - down_time) < 500) {
                            DisplayMetrics screen = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(screen);

                            int width = screen.widthPixels;
                            int height = screen.heightPixels;

                            // The hit box is scaled from a 357×630 reference. On a 1080×1920
                            // screen, x runs from 196 to 884 and y from 1600 to 1782.
                            int click_x_min = (int) (65 * (width / 357.0));
                            int click_x_max = width - click_x_min;

                            int click_y_min = (int) (525 * (height / 630.0));
                            int click_y_max = (int) (585 * (height / 630.0));

                            if (up_x > click_x_min && up_x < click_x_max && up_y > click_y_min && up_y < click_y_max) {
                                enterMain();
                            }

                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }

                return false;
            }
        });
    }


    /**
     * Left empty so the back key cannot leave the guide.
     */
    @Override
    public void onBackPressed() {

    }

    private void enterMain() {
        L.e("enterMain");

        if (enter) {

            enter = false;
            SharedPreferences sp = getSharedPreferences("share_data", MODE_PRIVATE);
            // Only a stored value of 100 leads to MainTabActivity; the default 0, or any other
            // value, opens StartActivity.
            int first_open = sp.getInt("first_open", 0);
            if (first_open != 100) {
                L.e("enterMain=StartActivity");
                Intent startIntent = new Intent();
                startIntent.setClass(this, StartActivity.class);
                startActivity(startIntent);
                finish();
            } else {
                L.e("enterMain=MainTabActivity");
                Intent intent = new Intent(mCtx, MainTabActivity.class);
                overridePendingTransition(R.anim.an_fade_out, R.anim.an_fade_in);
                mCtx.startActivity(intent);
                finish();
            }


        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The dot follows getCurrentItem rather than the scrolled position, so it changes only
        // once the pager settles on a new item.
        int current_page = vp.getCurrentItem();
        Log.e("current_page", "" + current_page + "," + position + "," + positionOffset + "," + positionOffsetPixels);

        selectPage(current_page);
        // Nulling rightEdge before calling enterMain keeps later scroll callbacks from re-entering
        // this branch.
        if (rightEdge != null && !rightEdge.isFinished()) {
            rightEdge = null;
            L.e("rightEdge != null && !rightEdge.isFinished()");
            enterMain();
        }
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle, dragging or settling, marks the pager busy for the tap
        // listener.
        scroll_finish = (state == ViewPager.SCROLL_STATE_IDLE);
        Log.e("state", state + "," + scroll_finish);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page-end and pause reporting pair with the start calls in onResume.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    private int selected_page = -1;

    private void selectPage(int index) {
        // Skips the loop when the page has not changed, because onPageScrolled calls this on every
        // scroll frame.
        if (selected_page != index) {
            for (int i = 0; i < select_imgs.length; i++) {
                select_imgs[i].setSelected(false);
            }
            select_imgs[index].setSelected(true);

            selected_page = index;
        }
    }

}
