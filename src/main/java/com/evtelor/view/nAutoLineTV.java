package com.evtelor.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text by character at the view's width (setMText), so mixed Chinese and
 * Latin titles fill each line instead of wrapping early at word boundaries.
 */
public class nAutoLineTV extends TextView {
	private String mText;

	public nAutoLineTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(String text) {
		mText = text == null ? "" : text;
		setText(autoSplit(mText, getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mText != null && w != oldw) {
			post(new Runnable() {
				@Override
				public void run() {
					setText(autoSplit(mText, getWidth() - getPaddingLeft() - getPaddingRight()));
				}
			});
		}
	}

	/**
	 * Puts a line break before each character that would pass width. A width of 0 or less (not laid
	 * out yet) leaves the text as it is.
	 */
	private String autoSplit(String text, int width) {
		if (width <= 0) {
			return text;
		}
		TextPaint paint = getPaint();
		StringBuilder sb = new StringBuilder();
		float lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lineWidth = 0;
			} else {
				float charWidth = paint.measureText(String.valueOf(c));
				if (lineWidth > 0 && lineWidth + charWidth > width) {
					sb.append('\n');
					lineWidth = 0;
				}
				lineWidth += charWidth;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
