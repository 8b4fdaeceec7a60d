/*
 * Checks VUMeter under Robolectric in two ways: its measured size, and pixels sampled from bitmaps
 * it draws. The drawings must place the rim and needle where expected, move the needle with the
 * target value, follow a resize, and stay empty before any size is set. JUnit builds a fresh meter
 * for each test, and every drawing test except the unsized one first lays it out with exact specs.
 */
package com.fenvetec.vumeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VUMeterTest {

	/**
	 * The exact pixel expected on the frame face, compared as a hex string.
	 */
	private static final int FRAME = 0xFFF5E6C8;

	private final VUMeter meter = new VUMeter(RuntimeEnvironment.getApplication());

	private void layout(int width, int height) {
		meter.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		meter.layout(0, 0, meter.getMeasuredWidth(), meter.getMeasuredHeight());
	}

	private Bitmap draw(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		meter.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Samples at fractions of the bitmap size, truncated toward zero, so 0.995 of 280 rows is
	 * pixel row 278.
	 */
	private static int pixel(Bitmap bitmap, float fx, float fy) {
		return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
	}

	private static void assertBlack(Bitmap bitmap, float fx, float fy) {
		int pixel = pixel(bitmap, fx, fy);
		// Passes for any opaque near-black pixel, meaning every colour channel is below 64.
		assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) == 255 && Color.red(pixel) < 64
				&& Color.green(pixel) < 64 && Color.blue(pixel) < 64);
	}

	private static void assertFrame(Bitmap bitmap, float fx, float fy) {
		assertEquals(Integer.toHexString(FRAME), Integer.toHexString(pixel(bitmap, fx, fy)));
	}

	private void measure(int widthSpec, int heightSpec, int width, int height) {
		meter.measure(widthSpec, heightSpec);
		assertEquals(width, meter.getMeasuredWidth());
		assertEquals(height, meter.getMeasuredHeight());
	}

	@Test
	public void measuresDefaultExactAndAtMost() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Unspecified specs yield a default of 500x280, and AT_MOST keeps that width within 800
		// but shrinks the height to 100.
		measure(unspecified, unspecified, 500, 280);
		measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), 640, 100);
		measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), 500, 100);
	}

	@Test
	public void drawsFrameRimAndNeedle() {
		layout(500, 280);
		Bitmap bitmap = draw(500, 280);
		assertBlack(bitmap, 0.005f, 0.5f);
		assertBlack(bitmap, 0.5f, 0.995f);
		assertFrame(bitmap, 0.8f, 0.3f);
		// Needle from (0.5, 1) to the left end (0.105, 0.44): its midpoint.
		assertBlack(bitmap, 0.3025f, 0.72f);
	}

	@Test
	public void targetValueMovesNeedleOnEachBranch() {
		layout(500, 280);
		// level, then the midpoint of the needle from (0.5, 1) to where the tip goes.
		float[][] cases = { { 25, 0.40125f, 0.65f }, { 75, 0.60125f, 0.65f },
				{ 150, 0.7025f, 0.72f }, { -10, 0.3025f, 0.72f } };
		for (float[] c : cases) {
			// Clearing first means wasInvalidated proves that this call, not an earlier one,
			// requested a redraw.
			shadowOf(meter).clearWasInvalidated();
			meter.setTargetValue(c[0]);
			assertTrue(shadowOf(meter).wasInvalidated());
			Bitmap bitmap = draw(500, 280);
			assertBlack(bitmap, c[1], c[2]);
			// The mirrored point on the other side stays clear.
			assertFrame(bitmap, 1 - c[1], c[2]);
		}
	}

	@Test
	public void resizeRebuildsFrame() {
		layout(500, 280);
		// The second layout gives a new size, so the rim must now sit at the 300x200 edges.
		layout(300, 200);
		Bitmap bitmap = draw(300, 200);
		assertBlack(bitmap, 0.99f, 0.5f);
		assertBlack(bitmap, 0.5f, 0.99f);
		assertFrame(bitmap, 0.8f, 0.3f);
	}

	@Test
	public void drawingBeforeSizeLogsAndDrawsNoFrame() {
		ShadowLog.clear();
		Bitmap bitmap = draw(50, 50);
		assertEquals("Background not created.", ShadowLog.getLogsForTag("Log").get(0).msg);
		// Zero is a fully transparent pixel, so nothing was drawn at the centre.
		assertEquals(0, bitmap.getPixel(25, 25));
	}
}
