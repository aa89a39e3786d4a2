/*
 * Parameters for creating a server-side test result, and Lombok's constructor takes all six fields
 * in declared order.
 */
package com.norvavo.auto.util.autoapi;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class CreateServerSideTestResultParamDto {

  private Long testSessionId;
  private Long driverId;
  private String testCaseId;
  private String testCaseName;
  /**
   * Being a Set, it merges duplicate ids.
   */
  private Set<String> itwTestCaseIds;
  private String clientSideSessionId;
}
