/*
 * A drag-and-drop demo. A long press on the icon shows a translucent copy at the press point and
 * starts the icon shaking. Later touch moves drag the copy and tint the folder yellow while the
 * finger is inside the folder's margin rectangle. On release, the copy is animated with the icon's
 * centre as target, and when that animation finishes the shaking stops and the copy hides.
 * dispatchTouchEvent and the long-press listener are linked by shared fields: ACTION_DOWN stores
 * touchx and touchy for the listener to use, and the listener sets moved, which makes move and up
 * run.
 */
package com.vallalor.android.inds.client.ztest;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.animation.Animation_Coincide;
import com.vallalor.android.inds.client.util.AndroidUtils;

public class TestActivity extends Activity {

	FrameLayout layout_base;
	ImageView img_icon;
	ImageView img_folder;
	ImageView img_temp;
	Animation animation_shake;

	int touchx;
	int touchy;
	boolean moved = false;

	/**
	 * Offsets the stored down point by 50dp so the 100dp copy is centred on it: a touch at 300,400
	 * with 2px per dip gives margins 200,300. Returning true consumes the long press, so no click
	 * follows it.
	 */
	private View.OnLongClickListener listener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) img_temp
					.getLayoutParams();
			params.leftMargin = touchx
					- AndroidUtils.convertDip2Px(TestActivity.this, 50);
			params.topMargin = touchy
					- AndroidUtils.convertDip2Px(TestActivity.this, 50);
			img_temp.setImageResource(R.drawable.icon_main_customer);
			img_temp.setVisibility(View.VISIBLE);
			img_icon.startAnimation(animation_shake);
			// From here on, ACTION_MOVE in dispatchTouchEvent drags the copy until the next
			// ACTION_UP.
			moved = true;
			return true;
		}
	};

	private void move(int x, int y) {
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) img_temp
				.getLayoutParams();
		params.leftMargin = x - AndroidUtils.convertDip2Px(TestActivity.this, 50);
		params.topMargin = y - AndroidUtils.convertDip2Px(TestActivity.this, 50);

		img_temp.setLayoutParams(params);
		
		FrameLayout.LayoutParams folderparams = (android.widget.FrameLayout.LayoutParams) img_folder
				.getLayoutParams();
		
		// The hit box comes from the folder's margins and layout width and height, not its
		// measured bounds. For margins 20,30 and size 100x100 it is (20,30)-(120,130), so a finger
		// at 50,60 turns the folder yellow.
		Rect r=new Rect(folderparams.leftMargin, folderparams.topMargin, folderparams.leftMargin+folderparams.width, folderparams.topMargin+folderparams.height);
		if(r.contains(x, y)){
			img_folder.setBackgroundColor(Color.YELLOW);
		}else{
			img_folder.setBackgroundColor(Color.TRANSPARENT);
		}

	}

	private void up(int x, int y) {
		// Drops any yellow tint left by the last move before the copy flies back.
		img_folder.setBackgroundColor(Color.TRANSPARENT);
		// The target is the icon's centre in its parent: left 40 and width 100 give mid_x 90.
		int mid_x = img_icon.getLeft() + img_icon.getWidth() / 2;
		int mid_y = img_icon.getTop() + img_icon.getHeight() / 2;
		Point mid_point = new Point(mid_x, mid_y);
		Animation_Coincide animation_Coincide = new Animation_Coincide(img_temp,
				mid_point, 0.5f, 1000);
		animation_Coincide.setListener(new Animation_Coincide.AnimationCoincideListener() {

			@Override
			public void OnStart(View view) {

			}

			@Override
			public void OnMoved(View view) {
			}

			@Override
			public void OnFinished(View view) {
				// Stops the shake and hides the copy only after the animation ends, so the next
				// long press starts from a hidden copy.
				img_icon.clearAnimation();
				img_temp.setVisibility(View.GONE);
			}
		});
		animation_Coincide.startAnimation();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintest);
		animation_shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		img_icon = (ImageView) findViewById(R.id.img_icon);
		img_folder = (ImageView) findViewById(R.id.img_folder);
		layout_base = (FrameLayout) findViewById(R.id.layout_base);
		// Created in code, not from the layout, and kept hidden until a long press shows it.
		img_temp = new ImageView(this);
		img_temp.setVisibility(ImageView.GONE);
		// The int form of setAlpha takes 0 to 255, so 100 leaves the copy about 40% opaque.
		img_temp.setAlpha(100);

		android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				AndroidUtils.convertDip2Px(this, 100),
				AndroidUtils.convertDip2Px(this, 100), Gravity.TOP);
		img_icon.setOnClickListener(onClickListener);
		img_icon.setOnLongClickListener(listener);

		// Added last, so it draws above the icon and folder it is dragged over.
		layout_base.addView(img_temp, params);

	}

	/**
	 * Sees every touch before the views do, the icon's included: the down point, then the drag of
	 * the copy once a long press has shown it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchx = (int) event.getX();
			touchy = (int) event.getY();
			Log.e("touch", touchx + ":" + touchy);
			break;
		case MotionEvent.ACTION_MOVE:
			if (moved)
				move((int) event.getX(), (int) event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (moved)
				up((int) event.getX(), (int) event.getY());
			// Cleared on every release, so a new drag needs a new long press.
			moved = false;
			break;
		}

		// Passing each event on is what lets the icon detect the long press at all.
		return super.dispatchTouchEvent(event);
	}
}
