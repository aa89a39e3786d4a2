/*
 * Wraps one email address string with Lombok-generated constructors, chained setters, equals and
 * hashCode.
 */
package com.norvavo.auto.util.autoapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Accessors(chain = true)
public class EmailAddressResponse {

  private String emailAddress;
}
