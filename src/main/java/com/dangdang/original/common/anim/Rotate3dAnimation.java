/*
 * Animates a view by rotating it in 3D about one axis chosen by rotateAxis, with the pivot at
 * (centerX, centerY). The Camera is built in initialize and then used by applyTransformation on
 * each frame, which turns the camera's rotation into that frame's matrix.
 */
package com.dangdang.original.common.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D旋转的Animation
 */
public class Rotate3dAnimation extends Animation {
	private float fromDegrees;
	private float toDegrees;
	// 旋转的x，y坐标
	private float centerX;
	private float centerY;
	// 深度
	private float depthZ;
	// 反转
	private boolean reverse;
	// 照相机
	private Camera camera;
	// 0代表X轴，1代表y轴，其他代表z轴
	private int rotateAxis;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, int rotateAxis) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		depthZ = 0;
		this.rotateAxis = rotateAxis;
		reverse = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		final float fromDegrees = this.fromDegrees;
		// Linear blend between the two angles; e.g. 0 to 90 at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = transformation.getMatrix();
		// save and restore keep each frame's translate and rotation from piling onto the next
		// frame.
		camera.save();
		if (reverse) {
			camera.translate(0.0f, 0.0f, (depthZ * interpolatedTime));
		} else {
			camera.translate(0.0f, 0.0f, (depthZ * (1.0f - interpolatedTime)));
		}
		if (rotateAxis == 0) {
			camera.rotateX(degrees);
		} else if (rotateAxis == 1) {
			camera.rotateY(degrees);
		} else {
			camera.rotateZ(degrees);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the camera matrix and back after it makes the turn
		// happen about the given center, not the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
		
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
