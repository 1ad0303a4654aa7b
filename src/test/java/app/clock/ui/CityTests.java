/*
 * Two static helpers shared by the city and widget tests, with no state of their own. await drives
 * the Robolectric main looper until a condition holds. saveShot renders a view off-screen and
 * writes it to target/screens/NAME.png.
 */
package app.clock.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test helpers of the cities tests: wait for background work, save a view as target/screens/NAME.png. */
public final class CityTests {
    /**
     * Makes at most 500 rounds, each idling the main looper and then parking 10 ms. A condition
     * therefore gets at least about five seconds of wall time before the final check fails with
     * "timed out".
     */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Measures with EXACTLY specs and lays the view out at w by h pixels before drawing. Without
     * that step the view would draw at zero size. PNG is lossless, so the quality argument of 100
     * has no effect.
     */
    public static void saveShot(View view, String name, int w, int h) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
