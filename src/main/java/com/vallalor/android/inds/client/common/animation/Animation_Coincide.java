/*
 * Moves a view held in a FrameLayout until its centre lands on a given point, then scales it there
 * about its own centre. The constructor works out the translation from the view's layout margins
 * and size, and startAnimation runs that translation. When the move ends, the view is laid out at
 * the point and the scale starts. A listener set before startAnimation is told when the move
 * starts, when it ends and when the scale finishes.
 */
package com.vallalor.android.inds.client.common.animation;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 重合移动动画
 * 简介：将图像移动到指定位置，并在此位置上放大动画
 * 
 * 进行动画的步骤
 * 1.创建此动画
 * 2.放置监听类的实例
 * 3.调用startAnimation()
 */
public class Animation_Coincide extends Animation_Base {

	// 缩放动画的时长，也是移动动画的最短时长
	private final long scaleDuring = 500;

	// 要平移的图片
	View view_move;
	// 监听
	AnimationCoincideListener listener;
	// 定义第一个平移动画
	TranslateAnimation firstAnimation;
	// 定义第二个缩放动画
	ScaleAnimation secondAnimation;
	// 定义最终的缩放倍数
	float endScale;
	// 定义中点坐标
	Point midPoint;

	/**
	 * 构造函数
	 * 
	 * @param view
	 *            将要移动的View
	 * @param midpoint
	 *            重合点的坐标
	 * @param endscale
	 *            最终要放大的倍数
	 * @param During
	 *            实际动画的总时间
	 */
	public Animation_Coincide(View view, Point midpoint, float endscale,
			long During) {
		view_move = view;
		endScale = endscale;
		midPoint = midpoint;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		final int offset_top = lp.topMargin;
		final int offset_left = lp.leftMargin;
		final int wid = lp.width;
		final int hei = lp.height;

		// Offset from the view's current centre to midpoint, halving the size with integer
		// division: leftMargin 100, width 200 and midpoint.x 300 give offx = 300 - (100 + 100) =
		// 100.
		float offx = midpoint.x - (wid / 2 + offset_left);
		float offy = midpoint.y - (hei / 2 + offset_top);

		firstAnimation = new TranslateAnimation(0, offx, 0, offy);
		firstAnimation.setFillAfter(true);
		firstAnimation.setFillBefore(false);
		// The move gets the total time minus the 500 ms scale, but never less than 500 ms: During
		// 1500 gives 1000 ms, and During 800 gives 500 ms.
		firstAnimation
				.setDuration(During - scaleDuring > scaleDuring ? During
						- scaleDuring
						: scaleDuring);
		firstAnimation.setAnimationListener(firstListener);

		// 注意如果图片在移动之前存在缩放或者平移，需要在缩放之后计算出移动到中点所需要的缩放

	}

	private Animation.AnimationListener firstListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (listener != null) {
				listener.OnStart(view_move);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (listener != null) {
				listener.OnMoved(view_move);
			}
			// 移动到了中点之后重新布局
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view_move
					.getLayoutParams();
			// 参考坐标系为oTop,OLeft,移动图片的中点坐标为midpoint
			lp.leftMargin = midPoint.x - lp.width / 2;
			lp.topMargin = midPoint.y - lp.height / 2;
			// The new margins put the view's centre at midPoint in layout terms. The scale started
			// below replaces the translation as the view's animation, so it grows around that
			// point and not around the old position.
			view_move.setLayoutParams(lp);

			// A pivot of 0.5/0.5 relative to the view scales it from 1 to endScale about its own
			// centre.
			secondAnimation = new ScaleAnimation(1, endScale, 1, endScale,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			secondAnimation.setAnimationListener(secondListener);
			secondAnimation.setDuration(scaleDuring);
			view_move.startAnimation(secondAnimation);
		}

	};

	private Animation.AnimationListener secondListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (listener != null) {
				listener.OnFinished(view_move);
			}
		}

	};

	/**
	 * 设置动画监听
	 * 
	 * @param Listener
	 *            监听类
	 */
	public void setListener(AnimationCoincideListener Listener) {
		listener = Listener;
	}

	// 动画过程的监听接口
	public interface AnimationCoincideListener {

		void OnFinished(View imgView_MoveView);

		void OnMoved(View imgView_MoveView);

		void OnStart(View imgView_MoveView);
	}

	// 开始执行动画
	@Override
	public void startAnimation() {
		view_move.clearAnimation();
		view_move.startAnimation(firstAnimation);
	}
}
