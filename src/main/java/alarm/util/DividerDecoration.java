/*
 * RecyclerView decoration that paints in onDraw, so its lines sit beneath the item views. The
 * paint is black at alpha 30 of 255 with the default zero stroke width, which draws a one-pixel
 * hairline.
 */
package alarm.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a hairline under each list row except the last; with drawLast, under the last too.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final boolean drawLast;
    private final Paint paint = new Paint();

    public DividerDecoration(boolean drawLast) {
        this.drawLast = drawLast;
        paint.setColor(Color.argb(30, 0, 0, 0));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // last is the adapter index of the final item; with no adapter it is 0, so position 0 is
        // then treated as last.
        int last = adapter == null ? 0 : adapter.getItemCount() - 1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            // Skips unbound rows, zero-height rows and the final item unless drawLast; pos >= last
            // also skips anything past it.
            if (pos == RecyclerView.NO_POSITION || (pos >= last && !drawLast) || child.getHeight() == 0) {
                continue;
            }
            // Adding translationY keeps the line under a row while it animates; the line spans the
            // row inset by the parent's horizontal padding.
            float y = child.getBottom() + child.getTranslationY();
            c.drawLine(child.getLeft() + parent.getPaddingLeft(), y, child.getRight() - parent.getPaddingRight(), y, paint);
        }
    }
}
