/*
 * Holds a record's create, start and end timestamps and three durations as text. Lombok generates
 * the setters, which take Strings, while the hand-written getters parse the timestamps into
 * LocalDateTime on each call.
 */
package com.norvavo.auto.util.autoapi;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class StatsCreateStartEndDurationsDto {

    private String createTimeStamp;
    private String startTimeStamp;
    private String endTimeStamp;
    /**
     * The durations keep Lombok's String getters and are never parsed.
     */
    private String createDuration;
    private String runtimeDuration;
    private String totalDuration;

    /**
     * Returns null when unset; any text not in ISO local date-time form makes parse throw
     * DateTimeParseException.
     */
    public LocalDateTime getCreateTimeStamp() {
        if (createTimeStamp != null) {
            return LocalDateTime.parse(createTimeStamp);
        }
        return null;
    }

    public LocalDateTime getStartTimeStamp() {
        if (startTimeStamp != null) {
            return LocalDateTime.parse(startTimeStamp);
        }
        return null;
    }

    public LocalDateTime getEndTimeStamp() {
        if (endTimeStamp != null) {
            return LocalDateTime.parse(endTimeStamp);
        }
        return null;
    }
}
