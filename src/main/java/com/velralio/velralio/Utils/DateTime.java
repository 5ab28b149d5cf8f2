/*
 * Formats a Date relative to the current time. A date on the same calendar day uses the resource
 * pattern date_format_now, the same year uses date_format_at, and anything else gets day, full
 * month name and year.
 */
package com.velralio.velralio.Utils;

import android.content.res.Resources;

import com.velralio.velralio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTime {
    private SimpleDateFormat sameDayFormat = new SimpleDateFormat("dd.MM.yyyy");
    private SimpleDateFormat sameYearFormat = new SimpleDateFormat("yyyy");

    private SimpleDateFormat todayFormat;

    private SimpleDateFormat yearFormat;
    private SimpleDateFormat otherFormat = new SimpleDateFormat("d MMMM yyyy");

    public DateTime(Resources resources){
        this.todayFormat = new SimpleDateFormat(resources.getString(R.string.date_format_now));
        this.yearFormat = new SimpleDateFormat(resources.getString(R.string.date_format_at));
    }

    public String format(Date date) {
        Date now = new Date(System.currentTimeMillis());

        // Days are compared as rendered dd.MM.yyyy strings, so 23:59 and 00:01 of the next day
        // count as different days.
        if (sameDayFormat.format(date).equals(sameDayFormat.format(now)))
        {
            return todayFormat.format(date);
        }
        if (sameYearFormat.format(date).equals(sameYearFormat.format(now)))
        {
            return yearFormat.format(date);
        }

        return otherFormat.format(date);
    }
}
