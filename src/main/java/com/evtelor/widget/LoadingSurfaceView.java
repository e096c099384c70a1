/*
 * Draws a large, scaled background picture on a SurfaceView from a separate thread and shifts it
 * by an offset supplied from outside, so the picture pans as the device moves. The constructor
 * reads the screen size, scales the bitmap to cover 1.5 times the screen, centres it and starts
 * the render loop straight away. onDeviceMove adds to dx and dy and clamps them to plus or minus
 * border. The render thread reads dx and dy each frame and keeps running until stopDraw clears
 * is_drawing.
 */
package com.evtelor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evtelor.R;

public class LoadingSurfaceView extends SurfaceView {

    /**
     * x and y hold the screen centre. dx and dy hold the accumulated pan offset, which is kept
     * within plus or minus border.
     */
    private float x = 0, y = 0, border = 0, dx = 0, dy = 0;
    /**
     * Top-left corner that centres the scaled bitmap on the screen before any offset is applied.
     */
    private float drawX = 0, drawY = 0;
    private Bitmap bmp;
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private int screenH, screenW;
    private final float SCALE = 1.5f;
    /**
     * Volatile so the render thread sees the write from stopDraw and leaves its loop.
     */
    private volatile boolean is_drawing = false;

    public LoadingSurfaceView(Context context) {
        this(context, null);
    }

    public LoadingSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenH = dm.heightPixels;
        screenW = dm.widthPixels;
        // Falls back to a fixed size when the display metrics report zero, so the bitmap scaling
        // below never divides by or scales to zero.
        if (screenW == 0 || screenH == 0) {
            screenW = 1080;
            screenH = 1920;
        }

        // Integer division happens before the float conversion, so a width of 1081 gives 540.
        x = screenW / 2;
        y = screenH / 2;

        surfaceHolder = getHolder();

        Bitmap tempbmp = BitmapFactory.decodeResource(getResources(), R.drawable.small_loading_pic);
        int tempHeight = tempbmp.getHeight();
        int tempWidth = tempbmp.getWidth();

        // The target is 1.5 times the screen on each axis, and the larger of the two factors is
        // used so the picture covers both. For example, a 1080x1920 screen gives 1620x2880, and a
        // 540x960 picture then scales by 3.0.
        int newHeight = (int) (screenH * SCALE);
        int newWidth = (int) (screenW * SCALE);

        float heightScale = ((float) newHeight) / tempHeight;
        float widthScale = ((float) newWidth) / tempWidth;
        float scale = Math.max(heightScale, widthScale);

        // 缩放图片动作
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        bmp = Bitmap.createBitmap(tempbmp, 0, 0, tempWidth, tempHeight, matrix, true);

        // Border is a quarter of the shorter side, so a 1080x1920 screen gives 270. Each side of
        // the bitmap overhangs the screen by at least a quarter of that dimension, so panning by
        // up to border keeps the screen covered.
        float halfShortSide = Math.min(screenH * 0.5f, screenW * 0.5f);
        border = halfShortSide / 2;

        drawX = x - bmp.getWidth() / 2;
        drawY = y - bmp.getHeight() / 2;

        // Set before draw() so the new thread enters its loop.
        is_drawing = true;
        draw();
    }


    public void stopDraw(){
        is_drawing = false;
    }


    /**
     * Each call starts one thread. Each pass of the thread locks the canvas, draws the bitmap at
     * the centred position plus the offset, posts the frame, then sleeps for the rest of a 33 ms
     * frame.
     */
    private void draw() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (is_drawing){
                        long on = System.currentTimeMillis();
                        long off = 0;
                        try {
                            //必须锁定画布
                            canvas = surfaceHolder.lockCanvas();
                            //绘制你要画的东西
                            canvas.drawBitmap(bmp, drawX + dx, drawY + dy, null);
                        } catch (Exception e) {
                        } finally {
                            //千万别忘了，把数据post给surfaceHolder
                            if (canvas != null) {
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }

                        off = System.currentTimeMillis();
                        long t = 30 + 3;  //每秒30帧
                        try {
                            // For example, a 10 ms frame sleeps 23 ms. A 40 ms frame is clamped to
                            // 0, because Thread.sleep rejects negative values.
                            t -= (off - on);
                            if (t <= 0) {
                                t = 0;
                            }
                            Thread.sleep(t);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            })  .start();

    }

    /**
     * Adds the deltas, then clamps each axis separately. For example, with border 270, a dx of 250
     * plus a move of 40 gives 290, which is cut back to 270.
     */
    public void onDeviceMove(float moveX, float moveY) {
        dx += moveX;
        dy += moveY;
        if (Math.abs(dx) > border) {
            if (dx >= 0) {
                dx = border;
            } else {
                dx = -border;
            }
        }
        if (Math.abs(dy) > border) {
            if (dy >= 0) {
                dy = border;
            } else {
                dy = -border;
            }
        }
    }

}
