// Stands in for the Fast Android Networking HTTP client's request: a form POST over HttpURLConnection.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ANRequest {

    private final String url;
    private final Map<String, String> bodyParameters;

    private ANRequest(String url, Map<String, String> bodyParameters) {
        this.url = url;
        this.bodyParameters = bodyParameters;
    }

    /**
     * Posts on a background thread. The answer, parsed as a JSON array, goes to onResponse on the
     * main thread; a failed connection, an HTTP status of 400 or more, or any other body goes to
     * onError, also on the main thread.
     */
    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        // Each call gets a new daemon thread, unlike the library, which runs requests on shared
        // executors ordered by priority.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                try {
                    // This uses plain HttpURLConnection, whereas the library sends through OkHttp,
                    // so OkHttp interceptors and client settings have no effect here.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        byte[] body = form().getBytes("UTF-8");
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        connection.setFixedLengthStreamingMode(body.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                        status = connection.getResponseCode();
                        if (status >= 400) {
                            deliverError(listener, new ANError("HTTP " + status + " from " + url, status, null));
                            return;
                        }
                        final JSONArray array = new JSONArray(read(connection.getInputStream()));
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(array);
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    deliverError(listener, new ANError(e.toString(), status, e));
                }
            }
        }, "ANRequest");
        thread.setDaemon(true);
        thread.start();
    }

    private static void deliverError(final JSONArrayRequestListener listener, final ANError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private String form() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static class PostRequestBuilder {

        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /** Tags only serve to cancel requests, which nothing does here, so it is not kept. */
        public PostRequestBuilder setTag(Object tag) {
            return this;
        }

        /** Each request gets its own thread here, so there is no queue to order. */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, new LinkedHashMap<>(bodyParameters));
        }
    }
}
