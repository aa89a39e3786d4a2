/*
 * Plain data holder for request ids; Lombok generates accessors whose setters return this for
 * chaining.
 */
package com.norvavo.auto.util.autoapi;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ThreadRequestDto {
   private long id;
   /**
    * Boxed, so it can be null, while the primitive ids default to zero.
    */
   private Long threadAssigned;
   private long testSessionId;
   private long driverId;
   private String clientSideSessionId;

}
