package cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;

/** The RecyclerView of a HorizontalCalendar; its adapter is always a DaysAdapter. */
public class HorizontalCalendarView extends RecyclerView {

    public HorizontalCalendarView(Context context) {
        super(context);
    }

    public HorizontalCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalCalendarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DaysAdapter getAdapter() {
        return (DaysAdapter) super.getAdapter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted: the adapter may not be notified while the view is laid out.
        if (w != oldw) {
            post(() -> {
                if (getAdapter() != null) getAdapter().refreshCellWidth();
            });
        }
    }
}
