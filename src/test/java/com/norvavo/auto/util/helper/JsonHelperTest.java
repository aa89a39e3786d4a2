/*
 * Checks that the JsonHelper in util.helper and the one in com.norvavo.auto agree by mixing them:
 * one writes a resource and the other reads or changes it. Both run against a JsonResourceStandIn
 * started once for the class. Its resources map is read directly to confirm updates and deletes,
 * and a path with no resource must make each helper throw.
 */
package com.norvavo.auto.util.helper;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertThrows;

import com.norvavo.stubs.JsonResourceStandIn;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.specification.RequestSpecification;

import java.io.IOException;
import java.util.Map;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Both JsonHelper copies (util.helper and the root package) against a local JSON resource.
 */
public class JsonHelperTest {
    private JsonResourceStandIn service;

    @BeforeClass
    public void startService() throws IOException {
        service = new JsonResourceStandIn().start();
    }

    @AfterClass(alwaysRun = true)
    public void stopService() {
        service.stop();
    }

    private RequestSpecification spec(String path, String body) {
        // The base URI comes from the running service, so spec works only after startService. A
        // null body builds a request without one, as read and delete use.
        RequestSpecBuilder builder = new RequestSpecBuilder().setBaseUri(service.url()).setBasePath(path);
        return body == null ? builder.build() : builder.setBody(body).build();
    }

    @Test
    public void bothHelpersPostReadUpdateAndDelete() {
        JsonHelper.post(spec("/users/1", "{\"name\":\"Ada\",\"role\":\"admin\"}"));
        // read parses the response into a Map, so the name is compared as a String.
        assertEquals(com.norvavo.auto.JsonHelper.read(spec("/users/1", null), Map.class).get("name"), "Ada");

        com.norvavo.auto.JsonHelper.update(spec("/users/1", "{\"role\":\"viewer\"}"));
        assertEquals(JsonHelper.read(spec("/users/1", null), Map.class).get("role"), "viewer");

        com.norvavo.auto.JsonHelper.post(spec("/users/2", "{\"name\":\"Bob\"}"));
        JsonHelper.update(spec("/users/2", "{\"name\":\"Rob\"}"));
        // The post and the update on /users/2 go through different helpers, and the map shows the
        // update replaced the name.
        assertEquals(service.resources.get("/users/2").get("name").getAsString(), "Rob");

        JsonHelper.delete(spec("/users/1", null));
        com.norvavo.auto.JsonHelper.delete(spec("/users/2", null));
        assertFalse(service.resources.containsKey("/users/1") || service.resources.containsKey("/users/2"));
    }

    @Test
    public void anErrorStatusBecomesARuntimeException() {
        // A missing path gives an error status, which both helpers turn into a RuntimeException,
        // for read, update and delete alike.
        assertThrows(RuntimeException.class, () -> JsonHelper.read(spec("/missing", null), Map.class));
        assertThrows(RuntimeException.class, () -> com.norvavo.auto.JsonHelper.read(spec("/missing", null), Map.class));
        assertThrows(RuntimeException.class, () -> JsonHelper.update(spec("/missing", "{}")));
        assertThrows(RuntimeException.class, () -> com.norvavo.auto.JsonHelper.delete(spec("/missing", null)));
    }
}
