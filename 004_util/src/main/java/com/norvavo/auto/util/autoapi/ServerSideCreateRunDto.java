/*
 * Wraps one test run id, which may be null since it is a boxed Long.
 */
package com.norvavo.auto.util.autoapi;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
public class ServerSideCreateRunDto {
    private Long testRunId;
}
