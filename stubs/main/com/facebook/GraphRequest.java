// Stand-in for the Facebook SDK (a sign-in service with a server these machines cannot have): a Graph request.
// The stand-in Graph answers a path with the JSON that a run has put in GRAPH for it; an answer
// that is missing or holds an "error" gives a response without a JSON object, as a failed
// request does in the real SDK. executeAsync answers later, on the main looper, as it does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public static final Map<String, JSONObject> GRAPH = new ConcurrentHashMap<>();

    private final String graphPath;
    private final Callback callback;

    /**
     * Token, parameters and method are ignored here; the real SDK sends them.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject answer = GRAPH.get(graphPath);
        JSONObject json = (answer == null || answer.has("error")) ? null : answer;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(json)));
    }
}
