package com.galvonor.forum;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions between the dates of the forum objects and the timestamps of
 * the database; null stays null.
 */
final class ForumUtil
{
    private ForumUtil()
    {
    }

    static Date timestampToDate(Timestamp timestamp)
    {
        // Only millisecond time is carried over; Timestamp nanoseconds beyond the millisecond are
        // lost.
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    static Timestamp dateToTimestamp(Date date)
    {
        return date == null ? null : new Timestamp(date.getTime());
    }
}
