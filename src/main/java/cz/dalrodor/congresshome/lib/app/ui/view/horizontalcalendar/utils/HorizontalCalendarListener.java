package cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils;

import java.util.Calendar;

/** Told which day of a HorizontalCalendar got selected. */
public abstract class HorizontalCalendarListener {

    public abstract void onDateSelected(Calendar date, int position);
}
