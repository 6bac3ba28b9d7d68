// Stand-in for the over-scroll library, served here only as an AndroidX build: a list dragged
// past its start or end follows the finger, damped, and springs back on release.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private static final float DAMPING = 0.33f;

    /**
     * Returns nothing in this stub, unlike the library, whose setUpOverScroll returns an
     * IOverScrollDecor for the list's bounce effect that callers can keep to detach or adjust it.
     */
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float last = Float.NaN;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                float position = vertical ? event.getRawY() : event.getRawX();
                float offset = vertical ? view.getTranslationY() : view.getTranslationX();
                if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    last = Float.NaN;
                    if (offset != 0) {
                        view.animate().translationX(0).translationY(0).setDuration(200);
                    }
                    return false;
                }
                float delta = Float.isNaN(last) ? 0 : position - last;
                last = position;
                // Past the start the list is pulled forward; past the end, back.
                boolean atStart = vertical ? !view.canScrollVertically(-1) : !view.canScrollHorizontally(-1);
                boolean atEnd = vertical ? !view.canScrollVertically(1) : !view.canScrollHorizontally(1);
                if (offset == 0 && !(atStart && delta > 0) && !(atEnd && delta < 0)) {
                    return false;
                }
                float next = offset + delta * DAMPING;
                if (offset * next < 0) {
                    next = 0;
                }
                if (vertical) {
                    view.setTranslationY(next);
                } else {
                    view.setTranslationX(next);
                }
                return true;
            }
        });
    }
}
