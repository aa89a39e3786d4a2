/*
 * Mutable holder for SDK version, run type and product id, and Lombok adds empty and all-field
 * constructors plus chained setters.
 */
package com.norvavo.auto.util.autoapi;

import com.norvavo.auto.data.enums.RunType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Accessors(chain = true)
public class DriverlessDto {

  private String sdkVersion;
  private RunType executionType;
  private Long productId;

}
