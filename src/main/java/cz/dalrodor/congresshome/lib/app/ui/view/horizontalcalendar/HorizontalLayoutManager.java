/*
 * Horizontal LinearLayoutManager whose smooth scrolls use a scroller that lines up the target
 * cell's centre with the centre of the list.
 */
package cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** Horizontal linear layout whose smooth scroll brings the target cell to the centre. */
public class HorizontalLayoutManager extends LinearLayoutManager {

    public HorizontalLayoutManager(Context context, boolean reverseLayout) {
        super(context, HORIZONTAL, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Ignores snapPreference and returns the distance between the two centres, e.g. a
                // box of 0–1000 and a view at 700–900 give 500 - 800 = -300, which moves the cell
                // 300 px to the left.
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
