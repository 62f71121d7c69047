/*
 * Draws a bar that fills from the left in proportion to a clamped percentage.
 */
package com.vallalor.android.inds.client.common.activity.webbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of the browser whose filled part shows the page load, 0 to 100.
 */
public class ProgressBarView extends View {
	private int progress;
	private final Paint paint = new Paint();

	public ProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x33, 0x99, 0xff));
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped, so 150 draws a full bar and -5 an empty one.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division keeps fractions: a width of 720 at 45 fills 324 px.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
