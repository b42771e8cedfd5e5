/*
 * Exercises WebServicesHelper's six request methods against an OkHttp MockWebServer. Each method
 * returns the response body as a string or as a parsed JSON object. The methods that take a body
 * send it with a UTF-8 JSON content type. An empty body gives a built-in sample, non-object bodies
 * give null as JSON, and a server that is gone gives null from all six. The helper is built with a
 * null argument, as TestSupport also does.
 */
package com.example.what.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class WebServicesHelperTest {

    /**
     * A new mock server for each test, shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final WebServicesHelper helper = new WebServicesHelper(null);

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void eachVerbSendsItsBodyAndReturnsTheAnswer() throws Exception {
        for (int i = 0; i < 6; i++) {
            // Numbered bodies 0 to 5, served in queue order, so each call's answer shows which
            // response it got.
            server.enqueue(new MockResponse().setBody("{\"n\":" + i + "}"));
        }
        String url = server.url("/api").toString();

        assertEquals("{\"n\":0}", helper.getServiceAPI(url));
        assertEquals(1, helper.getServiceJSON(url).getInt("n"));
        assertEquals("{\"n\":2}", helper.postServiceAPI(url, "{\"a\":1}"));
        assertEquals(3, helper.postServiceJSON(url, "{\"a\":2}").getInt("n"));
        assertEquals("{\"n\":4}", helper.putServiceAPI(url, "{\"a\":3}"));
        assertEquals("{\"n\":5}", helper.deleteServiceAPI(url, "{\"a\":4}"));

        String[] methods = {"GET", "GET", "POST", "POST", "PUT", "DELETE"};
        for (int i = 0; i < 6; i++) {
            // Requests come back in the order sent, matching the methods array.
            RecordedRequest request = server.takeRequest();
            assertEquals(methods[i], request.getMethod());
            // GET requests carry no body, so body checks start at index 2. The body number is i -
            // 1: index 2 sent {"a":1}.
            if (i >= 2) {
                assertEquals("{\"a\":" + (i - 1) + "}", request.getBody().readUtf8());
                assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
            }
        }
    }

    @Test
    public void emptyBodyGivesTheSampleAndOtherBodiesNoJson() {
        // A response with no body; the string method answers with a sample starting
        // {"Banner_list":.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("[1]"));
        server.enqueue(new MockResponse().setBody("<html>"));
        String url = server.url("/").toString();

        assertTrue(helper.getServiceAPI(url).startsWith("{\"Banner_list\":"));
        // "[1]" is a JSON array, not an object, so the JSON method gives null.
        assertNull(helper.getServiceJSON(url));
        // "<html>" is not JSON at all, also null.
        assertNull(helper.postServiceJSON(url, "{}"));
    }

    @Test
    public void unreachableGivesNull() throws Exception {
        String url = server.url("/").toString();
        // Shut down before any call, so every connection fails; each method returns null instead
        // of throwing.
        server.shutdown();

        assertNull(helper.getServiceAPI(url));
        assertNull(helper.getServiceJSON(url));
        assertNull(helper.postServiceAPI(url, "{}"));
        assertNull(helper.postServiceJSON(url, "{}"));
        assertNull(helper.putServiceAPI(url, "{}"));
        assertNull(helper.deleteServiceAPI(url, "{}"));
    }
}
