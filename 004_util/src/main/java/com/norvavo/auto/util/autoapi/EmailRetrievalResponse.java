/*
 * Carries the URL of a retrieved email asset; the no-argument constructor leaves it null.
 */
package com.norvavo.auto.util.autoapi;

import java.net.URL;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class EmailRetrievalResponse {
    private URL emailAssetUrl;
}
