/*
 * Carries the ids of a created server-side test result, and its Lombok setters return this so
 * updates can be chained.
 */
package com.norvavo.auto.util.autoapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class CreateServerSideTestResultDto {

  private Long testResultId;
  private String testRailTestCaseId;
  private Long applauseTestCaseId;
}
