/*
 * Checks that DateTime.format picks its shape by how near a date is: today gives "today at" and a
 * time, another day this year gives day, month and time, and another year gives day, month and
 * year with no time.
 */
package com.velralio.velralio.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    @Test
    public void todayThisYearAndOtherYearsEachHaveTheirFormat() {
        DateTime dateTime = new DateTime(RuntimeEnvironment.getApplication().getResources());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        assertEquals("today at 09:05", dateTime.format(day.getTime()));

        // The flag is true unless today is in March; the date then moves to 5 March, else to 5
        // September, so it stays in this year but never in today's month.
        boolean march = day.get(Calendar.MONTH) != Calendar.MARCH;
        day.set(Calendar.MONTH, march ? Calendar.MARCH : Calendar.SEPTEMBER);
        day.set(Calendar.DAY_OF_MONTH, 5);
        day.set(Calendar.HOUR_OF_DAY, 14);
        day.set(Calendar.MINUTE, 7);
        assertEquals((march ? "5 March" : "5 September") + " at 14:07", dateTime.format(day.getTime()));

        assertEquals("5 March 2019", dateTime.format(new GregorianCalendar(2019, Calendar.MARCH, 5, 14, 7).getTime()));
    }
}
