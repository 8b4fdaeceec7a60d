/*
 * Renders a VUMeter inside a Robolectric activity at a level read from a system property, saves
 * the drawn view as a PNG under target, and prints its size and path.
 */
package com.fenvetec.vumeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup.LayoutParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: an Activity shows a VUMeter at the level given by -Dlevel (50 when unset), and the
 * meter is written to target/vumeter.png. Run with: mvn test -Dtest=VUMeterExample -Dlevel=75
 */
@RunWith(RobolectricTestRunner.class)
public class VUMeterExample {

	@Test
	public void writePng() throws IOException {
		// setup drives the activity through its start-up lifecycle so it can take a content view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VUMeter meter = new VUMeter(activity);
		activity.setContentView(meter, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		// A missing property falls back to 50, and a non-numeric value throws
		// NumberFormatException before anything is drawn.
		meter.setTargetValue(Float.parseFloat(System.getProperty("level", "50")));
		// Running the pending main-looper tasks gives the meter its laid-out size before the
		// bitmap is sized from it.
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap bitmap = Bitmap.createBitmap(meter.getWidth(), meter.getHeight(),
				Bitmap.Config.ARGB_8888);
		meter.draw(new Canvas(bitmap));
		File file = new File("target/vumeter.png");
		// Try-with-resources closes the stream even if compress throws.
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("VUMeter " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to "
				+ file.getAbsolutePath());
	}
}
