// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;

    public GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
