// Stand-in for the Facebook SDK's GraphResponse: the body of a Graph answer, parsed when it is JSON.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final String body;
    private final JSONObject jsonObject;

    GraphResponse(String body, JSONObject jsonObject) {
        this.body = body;
        this.jsonObject = jsonObject;
    }

    /** The parsed body, or null when the request failed or its body is not JSON. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + body + "}";
    }
}
