/*
 * Returns the wallpaper only as a BitmapDrawable. Any other drawable type, or a RuntimeException
 * such as a SecurityException from the wallpaper service, gives null, so callers need another
 * background.
 */
package util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** The home-screen wallpaper as the alert's background. */
public final class DragHelper {
    private DragHelper() {
    }

    public static BitmapDrawable getWallpaperDrawable(Context context) {
        try {
            Drawable d = WallpaperManager.getInstance(context).getDrawable();
            return d instanceof BitmapDrawable ? (BitmapDrawable) d : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
