/*
 * Holds the email address of the inbox to clear, with Lombok-generated chainable setters and
 * constructors.
 */
package com.norvavo.auto.util.autoapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class EmailClearInboxRequest {
    private String emailAddress;
}
