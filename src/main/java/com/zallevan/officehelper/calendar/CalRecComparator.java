/*
 * Orders calendar records by ascending start time, so earlier records sort first.
 */
package com.zallevan.officehelper.calendar;

import com.zallevan.officehelper.model.CalendarRecord;

import java.util.Comparator;

public class CalRecComparator implements Comparator<CalendarRecord> {

    @Override
    public int compare(CalendarRecord lhs, CalendarRecord rhs) {
        long diff = lhs.getStartTime() - rhs.getStartTime();
        // Reduces the long difference to its sign, because casting it straight to int could flip
        // the sign when the gap is very large.
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

}
