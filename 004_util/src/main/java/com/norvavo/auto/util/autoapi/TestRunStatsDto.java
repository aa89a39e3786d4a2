/*
 * Carries one test run's id, status, test count and per-session stats, plus the inherited
 * timestamps and durations.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.TestRunStatus;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@AllArgsConstructor
@Accessors(chain = true)
@Setter
@Getter
@EqualsAndHashCode(callSuper=false)
public class TestRunStatsDto extends StatsCreateStartEndDurationsDto {

    /** base types **/
    private long id;
    private TestRunStatus status;
    private long totalTests;

    /** Dto Types **/
    private List<TestSessionStatsDto> testSessions;
}
