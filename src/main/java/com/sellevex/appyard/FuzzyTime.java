/*
 * Turns the gap between two timestamps into a localised "time ago" phrase. Units are checked from
 * years down to seconds and the first one with a positive count wins. That count is formatted into
 * the matching string resource, using the singular form for exactly one and the plural form
 * otherwise.
 */
package com.sellevex.appyard;

import android.content.Context;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import no.appyard.kristiansand.R;

public class FuzzyTime
{
    public static String getTimeFor(Context context, LocalDateTime from, LocalDateTime to)
    {
        // Years, months and days compare calendar dates only, so going from 23:50 to 00:10 the
        // next day gives days=1 with hours=0, and the result is reported as one day.
        long years = ChronoUnit.YEARS.between(from.toLocalDate(), to.toLocalDate());
        long months = ChronoUnit.MONTHS.between(from.toLocalDate(), to.toLocalDate());
        long days = ChronoUnit.DAYS.between(from.toLocalDate(), to.toLocalDate());
        // Hours, minutes and seconds use the full timestamps and truncate toward zero, so a gap of
        // 90 minutes gives hours=1.
        long hours = ChronoUnit.HOURS.between(from, to);
        long minutes = ChronoUnit.MINUTES.between(from, to);
        long seconds = ChronoUnit.SECONDS.between(from, to);

        String toBeReturned;
        // This is tested before months because months counts total months, so a gap of 14 months
        // gives years=1 and takes this branch. The single year string is used for every year
        // count.
        if (years > 0)
            toBeReturned = String.format(context.getString(R.string.yearAgo), years);
        else if (months > 0)
        {
            if (months == 1)
                toBeReturned = String.format(context.getString(R.string.monthAgo), months);
            else
                toBeReturned = String.format(context.getString(R.string.monthsAgo), months);
        }
        else if (days > 0)
        {
            if (days == 1)
                toBeReturned = String.format(context.getString(R.string.dayAgo), days);
            else
                toBeReturned = String.format(context.getString(R.string.daysAgo), days);
        }
        else if (hours > 0)
        {
            if (hours == 1)
                toBeReturned = String.format(context.getString(R.string.hourAgo), hours);
            else
                toBeReturned = String.format(context.getString(R.string.hoursAgo), hours);
        }
        else if (minutes > 0)
        {
            if (minutes == 1)
                toBeReturned = String.format(context.getString(R.string.minuteAgo), minutes);
            else
                toBeReturned = String.format(context.getString(R.string.minutesAgo), minutes);
        }
        else
        {
            // Differences of zero, or a "to" before "from", land here with zero or
            // negative seconds and get the plural string.
            if (seconds == 1)
                toBeReturned = String.format(context.getString(R.string.secondAgo), seconds);
            else
                toBeReturned = String.format(context.getString(R.string.secondsAgo), seconds);
        }
        return toBeReturned;
    }
}
