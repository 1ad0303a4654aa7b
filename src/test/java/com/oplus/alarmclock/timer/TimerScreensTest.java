/*
 * Draws the counting page and the alert screen into bitmaps under native graphics and writes them
 * as PNG files under target/screens, relative to the working directory. The only checks are that
 * each file is not empty; the images are there to be looked at. The alert screen is built straight
 * from an intent that holds only a name, not by way of the receiver.
 */
package com.oplus.alarmclock.timer;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Saves target/screens/timer_counting.png and timer_alert.png to be looked at. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerScreensTest extends TimerTestBase {
    static File save(View root, String name) throws Exception {
        // The bitmap takes the view's laid-out size; a root not yet measured has width 0, and
        // createBitmap would throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void countingDownAndAlertScreens() throws Exception {
        tc.timePicker.setTime(0, 1, 30);
        tapStart();
        advance(3_000);
        assertTrue(save(clock.getWindow().getDecorView(), "timer_counting.png").length() > 0);
        // Only timer_name is set, so the screen is drawn without the engine's other extras.
        Intent alert = new Intent(clock, TimerAlertFullScreen.class).putExtra("timer_name", "Tea");
        TimerAlertFullScreen screen = Robolectric.buildActivity(TimerAlertFullScreen.class, alert).setup().get();
        assertTrue(save(screen.getWindow().getDecorView(), "timer_alert.png").length() > 0);
    }
}
