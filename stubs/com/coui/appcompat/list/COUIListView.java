// Stand-in for the COUI SDK's COUIListView (vendor UI library): a ListView with drag multi-select.
// A finger that goes down on a row's check box (setCheckItemId) and drags reports each row it enters
// to the listener b_2.q(position, row).
package com.coui.appcompat.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class COUIListView extends ListView {
    /** Drag multi-select callback: the drag entered row position (its view is child). */
    public interface b_2 {
        void q(int position, View child);
    }

    private b_2 multiChoiceListener;
    private int checkItemId = View.NO_ID;
    private boolean dragSelecting;
    private int lastPosition = INVALID_POSITION;

    public COUIListView(Context context) {
        super(context);
    }

    public COUIListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollMultiChoiceListener(b_2 listener) {
        multiChoiceListener = listener;
    }

    /** The id of the check box inside each row; drags that start on it select rows. */
    public void setCheckItemId(int id) {
        checkItemId = id;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (multiChoiceListener != null && checkItemId != View.NO_ID) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastPosition = pointToPosition(x, y);
                    dragSelecting = lastPosition != INVALID_POSITION && isOnCheckItem(lastPosition, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragSelecting) {
                        int position = pointToPosition(x, y);
                        if (position != INVALID_POSITION && position != lastPosition) {
                            if (lastPosition != INVALID_POSITION) {
                                report(lastPosition);
                                lastPosition = INVALID_POSITION;
                            }
                            report(position);
                            lastPosition = position;
                        }
                        // The drag selects; the list does not scroll meanwhile.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragSelecting = false;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnCheckItem(int position, int x, int y) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View check = row == null ? null : row.findViewById(checkItemId);
        if (check == null) {
            return false;
        }
        Rect rect = new Rect();
        check.getHitRect(rect);
        // The check box column spans the row's height.
        return x >= rect.left + row.getLeft() && x <= rect.right + row.getLeft()
                && y >= row.getTop() && y <= row.getBottom();
    }

    private void report(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            multiChoiceListener.q(position, row);
        }
    }
}
