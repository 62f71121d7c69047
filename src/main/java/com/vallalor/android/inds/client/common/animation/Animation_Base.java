package com.vallalor.android.inds.client.common.animation;

/**
 * 定义基本的动画
 */
public abstract class Animation_Base{
	
	//开始动画
	public abstract void startAnimation();
}
