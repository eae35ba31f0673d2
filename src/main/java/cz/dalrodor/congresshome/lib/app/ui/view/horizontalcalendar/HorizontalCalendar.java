/*
 * Wires a HorizontalCalendarView to a DaysAdapter built from the Builder's days, its cell text
 * Config and its default day. The Builder collects the settings, picks the first day when no
 * default is given and constructs the calendar. The calendar then posts a first pass that sizes
 * the cells and selects the default day. selectDate marks a day in the adapter, scrolls it into
 * view and reports it to the listener, so a listener set right after build() still hears the first
 * selection.
 */
package cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A horizontal strip of given days with one selected day; selection is reported to the listener. */
public class HorizontalCalendar {

    /** What a cell stands for; the strip only knows days. */
    public enum Mode { DAYS }

    private final HorizontalCalendarView calendarView;
    private final DaysAdapter adapter;
    private final int datesNumberOnScreen;
    private HorizontalCalendarListener calendarListener;

    private HorizontalCalendar(Builder builder) {
        calendarView = builder.calendarView;
        // Kept at 1 or more, because selectDate divides the view width by it.
        datesNumberOnScreen = Math.max(1, builder.datesNumberOnScreen);
        adapter = new DaysAdapter(this, builder.days, builder.config, builder.defaultSelectedDate);
        // A linear layout manager already on the view is kept; otherwise a non-reversed
        // HorizontalLayoutManager is set, whose smooth scroll centres the cells.
        if (!(calendarView.getLayoutManager() instanceof LinearLayoutManager)) {
            calendarView.setLayoutManager(new HorizontalLayoutManager(calendarView.getContext(), false));
        }
        calendarView.setAdapter(adapter);
        // Posted so that the cells get the laid-out width and the listener, set right after
        // build(), hears the default selection.
        final Calendar initial = builder.defaultSelectedDate;
        calendarView.post(() -> {
            adapter.refreshCellWidth();
            if (initial != null) selectDate(initial, true);
        });
    }

    public void setDays(List<Calendar> days) {
        adapter.setDays(days);
    }

    /** Selects the cell of the given day (same calendar date) and notifies the listener. */
    public void selectDate(Calendar date, boolean immediate) {
        // A negative position means the day is not in the list: nothing changes and the listener
        // is not called.
        int position = adapter.positionOf(date);
        if (position < 0) return;
        adapter.setSelectedPosition(position);
        if (immediate && calendarView.getLayoutManager() instanceof LinearLayoutManager) {
            // Immediate scrolling centres the cell: a width of 1000 px with 5 cells per screen
            // gives cells of 200 px and an offset of (1000 - 200) / 2 = 400 px from the left edge.
            int cellWidth = calendarView.getWidth() / datesNumberOnScreen;
            ((LinearLayoutManager) calendarView.getLayoutManager()).scrollToPositionWithOffset(position, (calendarView.getWidth() - cellWidth) / 2);
        } else {
            // Also taken when the layout manager is not linear; with HorizontalLayoutManager the
            // smooth scroll ends with the cell centred.
            calendarView.smoothScrollToPosition(position);
        }
        // The listener gets the adapter's own Calendar for that position, not the object passed
        // in.
        if (calendarListener != null) calendarListener.onDateSelected(adapter.getDays().get(position), position);
    }

    public HorizontalCalendarView getCalendarView() {
        return calendarView;
    }

    public int getDatesNumberOnScreen() {
        return datesNumberOnScreen;
    }

    public void refresh() {
        // Rebinds every cell, e.g. after Config values have changed.
        adapter.notifyDataSetChanged();
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Builds a HorizontalCalendar on the HorizontalCalendarView found by id. */
    public static class Builder {

        final HorizontalCalendarView calendarView;
        /**
         * Empty until days() is set, and with no days build() selects nothing by default.
         */
        List<Calendar> days = new ArrayList<>();
        Calendar defaultSelectedDate;
        /**
         * Number of cells per screen width; the calendar raises values below 1 to 1.
         */
        int datesNumberOnScreen = 5;
        /**
         * Config holds this builder, so its end() returns to the chain.
         */
        final Config config = new Config(this);

        public Builder(Activity activity, int viewId) {
            calendarView = activity.findViewById(viewId);
        }

        public Builder(View root, int viewId) {
            calendarView = root.findViewById(viewId);
        }

        public Builder days(List<Calendar> days) {
            this.days = days;
            return this;
        }

        public Builder defaultSelectedDate(Calendar date) {
            this.defaultSelectedDate = date;
            return this;
        }

        /** Only {@link Mode#DAYS} exists. */
        public Builder mode(Mode mode) {
            // The argument is ignored.
            return this;
        }

        public Builder datesNumberOnScreen(int count) {
            this.datesNumberOnScreen = count;
            return this;
        }

        public Config configure() {
            return config;
        }

        public HorizontalCalendar build() {
            // When no default is given the first day is selected; when there are no days either,
            // no day is selected at first.
            if (defaultSelectedDate == null && !days.isEmpty()) defaultSelectedDate = days.get(0);
            return new HorizontalCalendar(this);
        }
    }

    /** Cell texts: SimpleDateFormat patterns and sizes in sp for the top, middle and bottom line. */
    public static class Config {

        private final Builder builder;
        public String formatTopText = "dd";
        /**
         * The defaults produce a day number over a short month name and a short weekday name, with
         * the day number in the largest text.
         */
        public float sizeTopText = 24;
        public String formatMiddleText = "MMM";
        public float sizeMiddleText = 14;
        public String formatBottomText = "EEE";
        public float sizeBottomText = 14;

        Config(Builder builder) {
            this.builder = builder;
        }

        public Config formatTopText(String pattern) {
            formatTopText = pattern;
            return this;
        }

        public Config sizeTopText(float sp) {
            sizeTopText = sp;
            return this;
        }

        public Config formatMiddleText(String pattern) {
            formatMiddleText = pattern;
            return this;
        }

        public Config sizeMiddleText(float sp) {
            sizeMiddleText = sp;
            return this;
        }

        public Config formatBottomText(String pattern) {
            formatBottomText = pattern;
            return this;
        }

        public Config sizeBottomText(float sp) {
            sizeBottomText = sp;
            return this;
        }

        /**
         * Returns the owning Builder, so the chain can continue to build().
         */
        public Builder end() {
            return builder;
        }
    }
}
