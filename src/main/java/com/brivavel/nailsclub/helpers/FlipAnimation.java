/*
 * Turns the elapsed fraction into a rotation about the Y axis, pivoted on the view's centre, over
 * 700 ms. At the halfway point it hides fromView and shows toView. reverse swaps the two views and
 * the direction of turn, so it has to be called before the animation starts.
 */
package com.brivavel.nailsclub.helpers;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Gira una tarjeta sobre su eje vertical; a mitad de giro oculta una cara y muestra la otra.
 */
public class FlipAnimation extends Animation {
	private Camera camera;
	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private boolean forward = true;

	public FlipAnimation(View fromView, View toView) {
		this.fromView = fromView;
		this.toView = toView;
		setDuration(700);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		forward = false;
		View temp = toView;
		toView = fromView;
		fromView = temp;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Centre of the animated view, used to move the rotation's pivot from the top-left corner
		// to the middle.
		centerX = width / 2;
		centerY = height / 2;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Runs 0 to 90 in the first half. From halfway it becomes angle minus 180 and climbs from
		// -90 to 0: at 0.75 it is 135 - 180 = -45, so the new face starts edge-on and turns flat.
		float degrees = (float) (180.0 * interpolatedTime);
		if (interpolatedTime >= 0.5f) {
			degrees -= 180.f;
			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}
		if (forward) degrees = -degrees;

		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the view to the origin before rotating and back afterwards makes the turn pivot
		// on the centre.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
