package com.galtato.anim;

import static org.junit.Assert.assertEquals;

import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Rotate3dAnimationTest {

	/** Where the points land at time ms of a 500 ms turn over a 100x80 view. */
	static float[] at(Rotate3dAnimation a, long ms, float... p) {
		a.initialize(100, 80, 100, 80);
		a.setDuration(500);
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(ms, t);
		t.getMatrix().mapPoints(p);
		return p;
	}

	@Test
	public void turnsAboutTheChosenAxisThroughTheCentre() {
		// axis 0 (vertical): half-way the left and right edges meet at the centre, the axis stays
		float[] p = at(new Rotate3dAnimation(0, 180, 50, 40, 0f, false, 0), 250, 0, 40, 100, 40, 50, 0);
		assertEquals(50, p[0], 0.5);
		assertEquals(50, p[2], 0.5);
		assertEquals(0, p[5], 0.5);
		// at the end it is a left-right mirror
		p = at(new Rotate3dAnimation(0, 180, 50, 40, 0f, false, 0), 500, 10, 5);
		assertEquals(90, p[0], 0.5);
		assertEquals(5, p[1], 0.5);
		// axis 1 (horizontal): the top and bottom meet half-way, and it ends a top-bottom mirror
		p = at(new Rotate3dAnimation(0, 180, 50, 40, 90f, false, 1), 250, 10, 0);
		assertEquals(40, p[1], 0.5);
		p = at(new Rotate3dAnimation(0, 180, 50, 40, 90f, false, 1), 500, 10, 5);
		assertEquals(10, p[0], 0.5);
		assertEquals(75, p[1], 0.5);
		// pushed back 90 at the start, it looks smaller: 50 / (1 + 90/576) from the centre
		p = at(new Rotate3dAnimation(0, 180, 50, 40, 90f, false, 0), 0, 0, 40);
		assertEquals(6.76, p[0], 0.05);
	}
}
