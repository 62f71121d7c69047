/*
 * Builds a relative layout holding a yellow 256-by-256 square with id 100000 and a zoom control.
 * Each call to add places a blue, red and gray square to the right of, below and above that yellow
 * square. add only sends an empty message to a handler bound to a background HandlerThread, and
 * the handler's callback posts the view work back to the UI thread. The background thread is
 * started in the constructor and quit when the view is detached from its window.
 */
package com.vallalor.android.inds.client.map.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

public class Layout_MapViewer extends RelativeLayout {
	private int clientWidth;
	private Handler handler;
	private AbsoluteLayout.LayoutParams layoutParams_MapView;
	private Context mContext;
	private TestThread loopThread;
	private int clientHeight;
	public Layout_MapViewer(Context context) {
		super(context);
		mContext = context;
		
		// The thread must be started before getLooper() is read, because the handler's callback
		// runs on that thread's looper. It is quit when the layout leaves its window.
		loopThread = new TestThread();
		loopThread.start();
		handler = new Handler(loopThread.getLooper(),new Handler.Callback(){

			@Override
			public boolean handleMessage(Message msg) {
				// Views are changed only on the UI thread, so the three views are added there.
				post(new Runnable() {
					@Override
					public void run() {
				
						ImageView imageView = new ImageView(mContext);
						imageView.setBackgroundColor(Color.BLUE);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(256,256);
						// 100000 is the id given to the yellow square in the constructor, so this
						// rule resolves against a view that is already in this layout, since add
						// can only be called after the constructor has added it.
						lp.addRule(RelativeLayout.RIGHT_OF,100000);
						addView(imageView, lp);
				
						ImageView imageView2 = new ImageView(mContext);
						imageView2.setBackgroundColor(Color.RED);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(256,256);
						lp2.addRule(RelativeLayout.BELOW,100000);
						addView(imageView2, lp2);
				
						ImageView imageView3 = new ImageView(mContext);
						imageView3.setBackgroundColor(Color.GRAY);
						RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(256,256);
						lp3.addRule(RelativeLayout.ABOVE,100000);
						addView(imageView3, lp3);
					}
				});
				return true;
			}});
		
		ImageView imageView = new ImageView(mContext);
		imageView.setId(100000);
		imageView.setBackgroundColor(Color.YELLOW);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(256,256);
		addView(imageView, lp);
		
		ZoomControls zoomControlls = new ZoomControls(mContext);
		// Measuring with zero specs, which are UNSPECIFIED, gives the controls their natural size;
		// addView without params then uses RelativeLayout's default wrap-content params.
		zoomControlls.measure(0, 0);
		addView(zoomControlls);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
	public void add(){
		// Each call adds another set of three views, and the callback never reads the message's
		// what value.
		handler.sendEmptyMessage(0);
	}
	class TestThread extends HandlerThread{
		public TestThread() {
			super("map_ctsi");
		}

	}
	@Override
	protected void onDetachedFromWindow() {
		loopThread.quit();
		super.onDetachedFromWindow();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		l += 100;
		t += 100;
		super.onLayout(changed, 100, 100, 100, 100);
	}

}
