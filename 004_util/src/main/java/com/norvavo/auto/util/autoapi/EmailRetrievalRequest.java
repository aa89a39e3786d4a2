/*
 * Pairs a test result id with an email address for retrieval; when left unset, the primitive
 * testResultId reads 0.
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
public class EmailRetrievalRequest {
    private long testResultId;
    private String emailAddress;
}
