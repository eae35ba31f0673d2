/*
 * Shows a list of Calendar days as RecyclerView cells whose three text lines take their patterns
 * and sizes from a HorizontalCalendar.Config. The adapter keeps its own copy of the days and one
 * selected index. setSelectedPosition rebinds only the old and new cells, while setDays clears the
 * selection. Cell width comes from refreshCellWidth, which has an effect only once the calendar
 * view has been laid out. A tap hands the day back to the calendar's selectDate and does not
 * change the selection here.
 */
package cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Day cells of a HorizontalCalendar: three lines of text, the selected cell highlighted, a tap selects. */
public class DaysAdapter extends RecyclerView.Adapter<DaysAdapter.DayViewHolder> {

    private final HorizontalCalendar calendar;
    private final HorizontalCalendar.Config config;
    /**
     * A private copy: the constructor and setDays copy the caller's elements in, so later changes
     * to the caller's list do not reach the adapter, though getDays hands out this list itself.
     */
    private final List<Calendar> days = new ArrayList<>();
    /**
     * -1 means no cell is highlighted; it is also the value after setDays.
     */
    private int selectedPosition = -1;
    /**
     * Zero until refreshCellWidth succeeds; while it is zero, cells keep the width from their
     * layout.
     */
    private int cellWidth;

    /** All but days may be null (an empty placeholder strip). */
    public DaysAdapter(HorizontalCalendar calendar, List<Calendar> days, HorizontalCalendar.Config config, Calendar selectedDate) {
        this.calendar = calendar;
        this.config = config;
        this.days.addAll(days);
        if (selectedDate != null) selectedPosition = positionOf(selectedDate);
    }

    public List<Calendar> getDays() {
        return days;
    }

    public void setDays(List<Calendar> days) {
        this.days.clear();
        this.days.addAll(days);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /** Position of the cell with the same calendar date, or -1. */
    public int positionOf(Calendar date) {
        // Only year and day of year are compared, so two instants on the same day at different
        // hours match, each read in its own Calendar's time zone; if a day appears twice, the
        // first match wins.
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            if (day.get(Calendar.YEAR) == date.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The old index is bounds-checked because setDays may have shrunk the list; -1 skips both
        // notifications.
        if (old >= 0 && old < days.size()) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    /** Cell width = calendar view width / dates on screen. */
    public void refreshCellWidth() {
        // A width of zero means the view is not laid out yet; the old cellWidth is kept and
        // nothing is rebound.
        if (calendar == null || calendar.getCalendarView().getWidth() == 0) return;
        // Integer division: 1080 px over 7 dates gives 154 px cells and leaves 2 px unused.
        cellWidth = calendar.getCalendarView().getWidth() / calendar.getDatesNumberOnScreen();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        // A null config leaves cells as inflated, as empty placeholders.
        if (config == null) return;
        Calendar day = days.get(position);
        if (cellWidth > 0) holder.itemView.getLayoutParams().width = cellWidth;
        bind(holder.top, config.formatTopText, config.sizeTopText, day);
        bind(holder.middle, config.formatMiddleText, config.sizeMiddleText, day);
        bind(holder.bottom, config.formatBottomText, config.sizeBottomText, day);
        boolean selected = position == selectedPosition;
        // 0 is a fully transparent colour, which clears a highlight left on a recycled view.
        holder.itemView.setBackgroundColor(selected ? ContextCompat.getColor(holder.itemView.getContext(), R.color.calendar_day_selected) : 0);
        holder.itemView.setAlpha(selected ? 1f : 0.7f);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time because the bound position may be stale after the
            // list changed; NO_POSITION means the cell is leaving the list. Tapping the already
            // selected cell does nothing.
            int p = holder.getAdapterPosition();
            if (calendar != null && p != RecyclerView.NO_POSITION && p != selectedPosition) calendar.selectDate(days.get(p), false);
        });
    }

    private static void bind(TextView view, String pattern, float sizeSp, Calendar day) {
        // The pattern is a SimpleDateFormat pattern applied in the device's default locale.
        view.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(day.getTime()));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /** One day cell. */
    public static class DayViewHolder extends RecyclerView.ViewHolder {

        final TextView top;
        final TextView middle;
        final TextView bottom;

        DayViewHolder(View itemView) {
            super(itemView);
            top = itemView.findViewById(R.id.calendar_day_top);
            middle = itemView.findViewById(R.id.calendar_day_middle);
            bottom = itemView.findViewById(R.id.calendar_day_bottom);
        }
    }
}
