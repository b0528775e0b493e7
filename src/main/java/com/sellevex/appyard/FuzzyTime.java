package com.sellevex.appyard;

import android.content.Context;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import no.appyard.kristiansand.R;

public class FuzzyTime
{
    /**
     * Picks the largest unit with a non-zero difference and uses the singular string for exactly
     * one. Years, months and days compare dates only, so 23:00 to 01:00 the next day gives 1 day,
     * not 2 hours.
     */
    public static String getTimeFor(Context context, LocalDateTime time_default, LocalDateTime time_adapted)
    {
        long years = ChronoUnit.YEARS.between(time_default.toLocalDate(), time_adapted.toLocalDate());
        long months = ChronoUnit.MONTHS.between(time_default.toLocalDate(), time_adapted.toLocalDate());
        long days = ChronoUnit.DAYS.between(time_default.toLocalDate(), time_adapted.toLocalDate());
        long hours = ChronoUnit.HOURS.between(time_default, time_adapted);
        long minutes = ChronoUnit.MINUTES.between(time_default, time_adapted);
        long seconds = ChronoUnit.SECONDS.between(time_default, time_adapted);

        String toBeReturned;
        // Years use a single string for any count.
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
            // Differences of zero, or a time_adapted before time_default, land here with zero or
            // negative seconds and get the plural string.
            if (seconds == 1)
                toBeReturned = String.format(context.getString(R.string.secondAgo), seconds);
            else
                toBeReturned = String.format(context.getString(R.string.secondsAgo), seconds);
        }
        return toBeReturned;
    }
}
