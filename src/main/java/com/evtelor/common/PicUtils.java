package com.evtelor.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PicUtils {
	private static final int RADIUS = 6;
	private static final int PASSES = 3;

	/**
	 * A blurred copy of the picture (three box-blur passes each way), e.g. for a background.
	 */
	public static Drawable BoxBlurFilter(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		bmp.getPixels(in, 0, w, 0, 0, w, h);
		for (int i = 0; i < PASSES; i++) {
			blur(in, out, w, h);
			blur(out, in, h, w);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(in, 0, w, 0, 0, w, h);
		return new BitmapDrawable(result);
	}

	/**
	 * Blurs each row of in (width x height) and writes it transposed into out, so a second call
	 * with width and height swapped blurs the columns and restores the layout.
	 */
	private static void blur(int[] in, int[] out, int width, int height) {
		int div = RADIUS * 2 + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int p = in[row + clamp(i, width)];
				a += (p >>> 24); r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int p1 = in[row + clamp(x + RADIUS + 1, width)];
				int p2 = in[row + clamp(x - RADIUS, width)];
				a += (p1 >>> 24) - (p2 >>> 24);
				r += ((p1 >> 16) & 0xff) - ((p2 >> 16) & 0xff);
				g += ((p1 >> 8) & 0xff) - ((p2 >> 8) & 0xff);
				b += (p1 & 0xff) - (p2 & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
