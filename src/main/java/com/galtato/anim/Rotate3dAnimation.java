package com.galtato.anim;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D 翻转动画：绕竖直轴(axis 0)或水平轴(axis 1)从 fromDegrees 转到 toDegrees，
 * 转轴穿过 (centerX, centerY)；depthZ 为沿 Z 轴推远的距离，reverse 为 true 时随进度推远，否则随进度拉回。
 * 透视按眼睛在屏幕前 CAMERA_DISTANCE 处计算。
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private final int mAxis;
	/** 眼睛到屏幕的距离(像素)：8 英寸 x 72 */
	private static final float CAMERA_DISTANCE = 576f;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse, int axis) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
		mAxis = axis;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		float cos = (float) Math.cos(Math.toRadians(degrees));
		float sin = (float) Math.sin(Math.toRadians(degrees));
		// 深度：reverse 时由近到远，否则由远到近
		float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
		// 转动后的点 (x, y, z') 投影到屏幕：除以 1 + z'/CAMERA_DISTANCE
		Matrix matrix = t.getMatrix();
		if (mAxis == 0) {
			matrix.setValues(new float[] { cos, 0, 0, 0, 1, 0, sin / CAMERA_DISTANCE, 0,
					1 + z / CAMERA_DISTANCE });
		} else {
			matrix.setValues(new float[] { 1, 0, 0, 0, cos, 0, 0, sin / CAMERA_DISTANCE,
					1 + z / CAMERA_DISTANCE });
		}
		// 以 (centerX, centerY) 为转轴中心
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
