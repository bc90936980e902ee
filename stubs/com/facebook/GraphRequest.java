// Stand-in for the Facebook SDK's GraphRequest: an HTTP request to the Graph base address of the
// system property "graph.url" (by default a server on this machine's loopback).
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The access token is ignored here; the real SDK sends it with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Sends the request off the main thread and calls the callback on the main thread. */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            main.post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        // The real SDK sends requests to the Graph API host; this stub takes its base address from
        // the graph.url property.
        Uri.Builder uri = Uri.parse(System.getProperty("graph.url", "http://127.0.0.1:8089/") + graphPath)
                .buildUpon();
        for (String key : parameters.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    return new GraphResponse(body, new JSONObject(body));
                } catch (Exception notJson) {
                    return new GraphResponse(body, null);
                }
            }
        } catch (Exception e) {
            return new GraphResponse(e.toString(), null);
        }
    }
}
