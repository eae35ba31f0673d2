/*
 * Maps Date fields to epoch-millisecond Long columns and back for Room.
 */
package cz.dalrodor.congresshome.lib.db;

import androidx.room.TypeConverter;

import java.util.Date;

/** Room type converters: Date stored as epoch millis. */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // null maps to null in both directions, so an unset date stays an SQL NULL.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
