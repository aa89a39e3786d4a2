/*
 * Holds a test result id, driver config and group ids, an end status and failure text; Lombok adds
 * setters that return this for chaining, equality over all five fields, and a constructor taking
 * them in declaration order.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.TestResultEndStatus;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter(AccessLevel.PUBLIC)
@Setter(AccessLevel.PUBLIC)
@Accessors(chain = true)
@ToString
@EqualsAndHashCode
@AllArgsConstructor
public class TestResultParamDto {

    private Long testResultId;

    private Long driverConfigId;

    private Long driverGroupId;

    private TestResultEndStatus status;

    private String failureReason;
}
