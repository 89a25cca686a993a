/*
 * Talks to the app's HTTP API. request builds a form body from alternating name/value params,
 * POSTs it to host/path, and parses a 200 answer as a JSON object. download streams a URL into a
 * file. Both use copy, which closes both streams. sendPushClick and sendToken run request on a new
 * thread and only log IOException or JSONException, so their callers never see the outcome.
 */
package api;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

// The app's API: a form POST to <host>/<path>, answered with a JSON object
public class ApiClient {
    // Blocking: call it off the main thread
    public JSONObject request(String host, String path, String... params) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Params are read in pairs, so a trailing name with no value is dropped: ("a","1","b")
        // gives a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0)
                body.append('&');
            // Only values are URL-encoded. A null value is sent empty, and names go in as given.
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        URL url = new URL((host.contains("://") ? host : "https://" + host) + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is written and its stream closed before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200 becomes an IOException that names the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(connection.getInputStream(), answer);
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    // Blocking: fetches url into file; a failed download leaves no file
    public void download(String url, File file) throws IOException {
        try {
            // copy closes both streams. If the copy fails, the partly written file is deleted
            // before the exception is rethrown.
            copy(new URL(url).openStream(), new FileOutputStream(file));
        } catch (IOException e) {
            file.delete();
            throw e;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Owns both streams it is given and closes them even on failure.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; )
                output.write(buffer, 0, n);
        }
    }

    public void sendPushClick(String uid, String host, String pushId, int type, String messageId) {
        send(host, "push_click", "uid", uid, "push_id", pushId, "type", Integer.toString(type), "message_id", messageId);
    }

    public void sendToken(String uid, String host, String token) {
        send(host, "token", "uid", uid, "token", token);
    }

    private void send(String host, String path, String... params) {
        new Thread(() -> {
            try {
                request(host, path, params);
            } catch (IOException | JSONException e) {
                Log.w("ApiClient", path + " not sent", e);
            }
        }).start();
    }
}
